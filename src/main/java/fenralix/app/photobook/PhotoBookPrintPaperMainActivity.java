/*
 * Lists the print paper choices for a photo book and returns the chosen index as the string extra
 * "PrintPaper". onCreate reads the int "CoverSize" (default 3) and the string "PrintPaper". It
 * derives size and type strings from the cover via GlobalFunction, and getCount uses them to
 * decide whether the last paper row is offered. Tapping a row's button finishes with that row's
 * index. The back button and system back both finish with RESULT_OK and the unchanged index.
 */
package fenralix.app.photobook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Transformation;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

public class PhotoBookPrintPaperMainActivity extends BaseActivity implements
		View.OnClickListener{
	
	private static final String SCREEN_LABEL = "포토북 용지선택";
	private static final int REQUEST_CODE_FOR_THEME_DETAIL = 0x0a;
	
	int cover = 3;
	String coverSize = "";
	String coverType;

	ListView listView;
	PrintPaperAdapter printPaperAdapter;
	int mSelPrintPaper; //선택된 인쇄용지 인덱스
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photobook_printpaper_main);

		cover = getIntent().getIntExtra("CoverSize", 3);
		coverSize = GlobalFunction.getPhotoBookSize(cover);
		coverType = GlobalFunction.getPhotoBookType(cover);
		// The extra must be a decimal string; if it is missing or not a number, Integer.valueOf
		// throws and onCreate fails.
		mSelPrintPaper = Integer.valueOf(getIntent().getStringExtra("PrintPaper")); 

		findViewById(R.id.btnBack).setOnClickListener(this);
		
		listView = (ListView)findViewById(R.id.layoutList);
		printPaperAdapter = new PrintPaperAdapter();
		listView.setAdapter(printPaperAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();
	};
	
	@Override
	public void onResume()
	{
	    super.onResume();

	}

	
	private class PrintPaperAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Drawable.ConstantState mSelBg;

		public PrintPaperAdapter() {
			mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			int nTotalItemCount = GlobalConst.PRINT_PAPER_NAMES.length;
			// && binds tighter than ||, so all papers show for 8x8 with type "H" or any 10x10 or
			// 12x12 cover; e.g. an 8x8 cover of another type gets length minus one rows.
			if(coverSize.equals("8x8") && coverType.equals("H") ||
			   coverSize.equals("10x10") || coverSize.equals("12x12"))
				return nTotalItemCount;
			else
				return nTotalItemCount-1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (convertView == null) {
				v = mInflater.inflate(R.layout.photobook_printpaper_main_item, null);
				// Captures the layout's own button background from the first inflated row, before
				// any row is restyled to btn_black. The selected row later gets a fresh copy via
				// newDrawable instead of sharing one Drawable instance.
				if (mSelBg == null) {
					Drawable bg = v.findViewById(R.id.btnPrintPaper).getBackground();
					mSelBg = bg != null ? bg.getConstantState() : null;
				}
			} else {
				v = convertView;
			}

			ImageView imgTheme = (ImageView)v.findViewById(R.id.imgTheme);
			TextView paperType = (TextView)v.findViewById(R.id.paperType);
			TextView paperPrice = (TextView)v.findViewById(R.id.paperPrice);
			TextView paperDetail = (TextView)v.findViewById(R.id.paperDetail);
			if(position == 0){
				imgTheme.setBackgroundResource(R.drawable.img_paper01);
				paperType.setText("고급유광지");
				paperPrice.setText("");
				paperDetail.setText("화사하고 밝은 느낌의 용지");
			}else if(position == 1){
				imgTheme.setBackgroundResource(R.drawable.img_paper02);
				paperType.setText("고급무광지");
				paperPrice.setText("");
				paperDetail.setText("빛반사가 적고 은은한 느낌의 용지");
			}else if(position == 2){
				imgTheme.setBackgroundResource(R.drawable.img_paper03);
				paperType.setText("프리미엄");
				// Only the premium row shows a surcharge, priced by GlobalFunction for this cover
				// with paper index 2.
				paperPrice.setText("(+"+ GlobalFunction.getPhotoBookPaperPrice(PhotoBookPrintPaperMainActivity.this, cover, 2) +"원)");
				paperDetail.setText("친환경 고급용지로 풍부한 색상\n재현력이 돋보입니다.");
			}

			Button btnPrintPaper = (Button)v.findViewById(R.id.btnPrintPaper);
			if(position == mSelPrintPaper){
				btnPrintPaper.setBackgroundDrawable(mSelBg != null ? mSelBg.newDrawable() : null);
				btnPrintPaper.setText("선택용지");
			}else{
				btnPrintPaper.setBackgroundResource(R.drawable.btn_black);
				btnPrintPaper.setText("사용하기");
			}
			// The tag carries the row position, since one listener is created per bind and reads
			// it back on click.
			btnPrintPaper.setTag(position);
			
			btnPrintPaper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int nSel = (Integer)v.getTag();
					// Selecting returns at once; the list is not redrawn to mark the new choice.
					mSelPrintPaper = nSel;
					
					Intent intent = new Intent();
					intent.putExtra("PrintPaper", String.valueOf(mSelPrintPaper));
					setResult(RESULT_OK, intent);
					finish();
				}
			});

			return v;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnBack:
			doBackProcess();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		doBackProcess();
	}

	private void doBackProcess() {
		Intent intent = new Intent();
		intent.putExtra("PrintPaper", String.valueOf(mSelPrintPaper));
		setResult(RESULT_OK, intent);
		finish();
	}

	

	/**
	 * Scales the source to the screen width minus 20dp while keeping its aspect ratio, e.g. a
	 * 1080px screen with 20dp as 60px gives width 1020, and a 500x250 source becomes 1020x510.
	 */
	Transformation transformation = new Transformation() {

	    @Override
	    public Bitmap transform(Bitmap source) {

	        Display display = getWindowManager().getDefaultDisplay(); 
	         int screenWidth = display.getWidth() - GlobalFunction.dip2px(PhotoBookPrintPaperMainActivity.this, 20);

	        int targetHeight = (int) ((float) screenWidth / source.getWidth() * source.getHeight());

	        Bitmap result = Bitmap.createScaledBitmap(source, screenWidth, targetHeight, false);
	        // When the returned bitmap differs from the source, Picasso expects the transformation
	        // to recycle the source itself.
	        if (result != source) {
	            // Same bitmap is returned if sizes are the same
	            source.recycle();
	        }
	        return result;
	    }

	    @Override
	    public String key() {
	        // The key includes the display width, so scaled results cached for one width are not
	        // reused for another.
	        return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
	    }
	};
}
