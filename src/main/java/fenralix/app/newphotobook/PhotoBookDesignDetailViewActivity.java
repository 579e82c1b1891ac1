/*
 * Shows one photo book design in detail and leads on to option selection. onCreate reads the
 * product code, product name and DesignInfo from the intent and shows the hard or soft cover image
 * plus a preview for each design item. It then starts a background load of the server's book
 * configurations behind a non-cancelable loading dialog. The use buttons open
 * PhotoBookOptionSelectActivity with the product, design, name and the configuration matching the
 * product's size and cover type, then close this screen.
 */
package fenralix.app.newphotobook;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoBookDesignDetailViewActivity extends BaseActivity implements View.OnClickListener {
	private static final String SCREEN_LABEL = "포토북 디자인상세보기";

	int										m_nProduct;
	String									m_nProductName;
	LoadingDialog							loadingDlg;
	ArrayList<BookConfig>					mAllBookConfigInfos			= new ArrayList<BookConfig>();
	DesignInfo								designInfo;
	LinearLayout							layoutImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calendar_design_detail);

		// A missing Product extra falls back to 3.
		m_nProduct = getIntent().getIntExtra("Product", 3);
		m_nProductName = getIntent().getStringExtra("Product_Name");

		designInfo = (DesignInfo) getIntent().getSerializableExtra("Design");

		// header
		((Button) findViewById(R.id.btnBack)).setOnClickListener(this);

		// bottom layer
		((Button) findViewById(R.id.btnUse)).setOnClickListener(this);
		((Button) findViewById(R.id.btnBottomUse)).setOnClickListener(this);

		String imgUrl = designInfo.hard_img;
		// Products whose book type is "S" show the soft cover image; all others show the hard
		// cover image.
		if (GlobalFunction.getPhotoBookType(m_nProduct).equals("S"))
			imgUrl = designInfo.soft_img;

		ImageView image = (ImageView) findViewById(R.id.imgMain);
		imageLoader.displayImage(imgUrl, image, options);
		image.setAdjustViewBounds(true);

		((TextView) findViewById(R.id.txtTitle)).setText(designInfo.name);
		((TextView) findViewById(R.id.txtImgCnt)).setText(designInfo.need_img);
		((TextView) findViewById(R.id.txtSize)).setText("파일크기 " + designInfo.size + "MB");
		((TextView) findViewById(R.id.txtDetail)).setText("");

		layoutImage = (LinearLayout) findViewById(R.id.layoutImage);
		for (int i = 0; i < designInfo.items.size(); i++) {
			ImageView imgView = null;
			// Cover items are kept only when their size equals the product's photo book code, and
			// items without a thumbnail are skipped. The rest load from the server's preview
			// folder in list order.
			if(designInfo.items.get(i).type.equals("cover")
					&& designInfo.items.get(i).size.equals(GlobalFunction.getPhotoBookCode(m_nProduct)) == false)
				continue;
			
			if(designInfo.items.get(i).thumb.isEmpty())
				continue;
			
			imgUrl = Utils.getServer(PhotoBookDesignDetailViewActivity.this) + "/download/photobook_s8/preview/" + designInfo.items.get(i).thumb;
	
			imgView = new ImageView(PhotoBookDesignDetailViewActivity.this);
			imageLoader.displayImage(imgUrl, imgView, options);
			imgView.setAdjustViewBounds(true);
			imgView.setPadding(50, 30, 50, 30);
			layoutImage.addView(imgView);
		}
		
		TaskDesignListLoad designListTask = new TaskDesignListLoad();
		designListTask.execute();
	}

	private class TaskDesignListLoad extends AsyncTask<Void, Integer, Void> {
		@Override
		public void onPreExecute() {
			loadingDlg = new LoadingDialog(PhotoBookDesignDetailViewActivity.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();
		}

		@Override
		public void onPostExecute(Void result) {
			if (isCancelled()) {
				// manage canceled task
				return;
			}

			// hide() keeps the dialog object, and onDestroy dismisses it later; a cancelled task
			// leaves it showing.
			loadingDlg.hide();
		}

		@Override
		protected Void doInBackground(Void... params) {
			PhotoBookDesignServerXML designServer = new PhotoBookDesignServerXML(PhotoBookDesignDetailViewActivity.this, m_nProduct);
			// The list is replaced by the parsed server list, which onClick checks for null before
			// use.
			mAllBookConfigInfos = designServer.mAllServerBookConfigInfos;
			return null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadingDlg != null) loadingDlg.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnUse:
		case R.id.btnBottomUse:			
			Intent intent = new Intent(PhotoBookDesignDetailViewActivity.this, PhotoBookOptionSelectActivity.class);
			intent.putExtra("Product", m_nProduct);
			intent.putExtra("Design", designInfo);
			if (mAllBookConfigInfos != null) {
				for (int i = 0; i < mAllBookConfigInfos.size(); i++) {
					BookConfig config = mAllBookConfigInfos.get(i);
					// Each match overwrites the BookConfig extra, so with several matches the last
					// one is sent; with none, the extra is absent.
					if (config.size.equals(GlobalFunction.getPhotoBookSize(m_nProduct))
							&& config.cover.equals(GlobalFunction.getPhotoBookType(m_nProduct))) {
						intent.putExtra("BookConfig", config);
					}
				}
			}
			intent.putExtra("Product_Name", m_nProductName);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back from the header button or the system reports RESULT_CANCELED and closes the screen
		// without a transition animation.
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(0, 0);
	}
}
