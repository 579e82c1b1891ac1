/*
 * Downloads the photocard design config from the server in the background and parses its product
 * fields and item entries into designInfo. Only after that does it wire the buttons and show the
 * sale price and the struck-through original price. If no item was parsed, it shows a toast and
 * closes. The paper choice made through PhotocardOptionDlg is kept in paperType, which also swaps
 * the preview and label. When the gallery returns RESULT_OK, the maker screen starts with
 * paperType; any other result closes this screen as well.
 */
package fenralix.app.photocard;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.PhotocardOptionDlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.gallery.GalleryActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class PhotocardOptionActivity extends BaseActivity implements OnClickListener{

	/**
	 * Passed to the dialog and to the maker screen. 0 shows the first preview with the matte
	 * label; any other value shows the second preview with the glossy label.
	 */
	private int paperType = 0;
	/**
	 * Filled on the worker thread by geDesignData and read by initView only after onPostExecute
	 * sees success, so prices are never shown from an empty config.
	 */
	DesignInfo designInfo = new DesignInfo();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_photocard_option);

		// No click listener exists until this task succeeds, so every button stays inert while the
		// config downloads.
		new geDesignData().execute();

	}

	/**
	 * Called only from onPostExecute once at least one item was parsed. Prices use the default
	 * locale's grouping, so a sale_price of 12000 shows as 12,000원 where the separator is a comma.
	 */
	private void initView() {

		findViewById(R.id.imageBack).setOnClickListener(this);
		findViewById(R.id.imageInfo).setOnClickListener(this);
		findViewById(R.id.btnMake).setOnClickListener(this);
		findViewById(R.id.imagePaper).setOnClickListener(this);
		findViewById(R.id.txtPaper).setOnClickListener(this);

		((TextView) findViewById(R.id.txtDiscountPrice)).setText(String.format("%,d원", designInfo.sale_price));

		((TextView) findViewById(R.id.txtSellingPrice)).setText(String.format("%,d원", designInfo.origin_price));
		((TextView) findViewById(R.id.txtSellingPrice)).setPaintFlags(((TextView) findViewById(R.id.txtSellingPrice)).getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			break;
		case R.id.imageInfo:
			intent = new Intent(PhotocardOptionActivity.this, WebViewActivity.class);
			intent.putExtra("TITLE", "상품안내");
			intent.putExtra("URL", Utils.getServer(PhotocardOptionActivity.this) + "/service/menu/main/detail/detail_photocard.asp");
			startActivity(intent);
			break;
		case R.id.btnMake:
			intent = new Intent(PhotocardOptionActivity.this, GalleryActivity.class);
			// The result comes back to onActivityResult, which ignores request code 0 and looks
			// only at the result code.
			intent.putExtra("TYPE", 26);
			startActivityForResult(intent, 0);
			// startActivityForResult only queues the gallery launch, so this clears the static
			// thumbnail selection before the gallery opens.
			PhotoImageContents.selectedThumbIds.clear();
			break;
		case R.id.imagePaper:
		case R.id.txtPaper:
			// The dialog opens with the current paperType preselected.
			PhotocardOptionDlg dlg = new PhotocardOptionDlg(PhotocardOptionActivity.this, paperType);
			dlg.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					PhotocardOptionDlg dlg = (PhotocardOptionDlg) dialog;
					// Read on every dismiss, so the preview and label are redrawn even when the
					// value did not change.
					paperType = dlg.paperType;
					if (paperType == 0) {
						((ImageView) findViewById(R.id.imagePreview)).setImageResource(R.drawable.photocard_option_preview1);
						((TextView) findViewById(R.id.txtPaper)).setText("고급 무광용지");
					} else {
						((ImageView) findViewById(R.id.imagePreview)).setImageResource(R.drawable.photocard_option_preview2);
						((TextView) findViewById(R.id.txtPaper)).setText("고급 유광용지");
					}

				}

			});
			dlg.show();

			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as leaving the gallery with back, closes this
		// screen too.
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent(PhotocardOptionActivity.this, PhotoCardMakeProductActivity.class);
			intent.putExtra("paperType", paperType);
			
			startActivity(intent);
			// Finishing here takes this screen off the back stack, so leaving the maker does not
			// return to it.
			finish();
		}else
		{
			finish();
		}
	}

	/**
	 * Downloads config.asp into the photocard directory and parses it into designInfo. Without
	 * design data the screen says the update failed and closes.
	 */
	private class geDesignData extends AsyncTask<Void, Integer, Void> {
		/**
		 * Written on the worker thread and read in onPostExecute. It stays false when any of the
		 * caught exceptions occurs.
		 */
		private boolean isSuccessed = false;

		@Override
		protected Void doInBackground(Void... key) {

			String url = Utils.getServer(PhotocardOptionActivity.this)+"/download/photocard_s1/config.asp";
			Log.i("url_xml", url);
			// Parsing below reads from this same local path, not from the network.
			Utils.downloadFile(url, GlobalConst.PHOTOCARD_DOWNLOAD_DIR + "config.asp");

			try {
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = builderFactory.newDocumentBuilder();
				FileInputStream is = new FileInputStream(GlobalConst.PHOTOCARD_DOWNLOAD_DIR + "config.asp");
				Document doc;
				try {
					doc = db.parse(is);
				} finally {
					// Closing in finally releases the file even when parse throws.
					is.close();
				}
				Element docEl = doc.getDocumentElement();
				NodeList nl = docEl.getChildNodes();
				// Narrows nl to the children of the first fenralix_product_list element. If there is
				// none, products are searched among the root's children.
				for (int i = 0; i < nl.getLength(); i++) {
					if (nl.item(i).getNodeType() == Node.ELEMENT_NODE && nl.item(i).getNodeName().equals("fenralix_product_list")) {
						nl = nl.item(i).getChildNodes();
						break;
					}
				}

				// Each product element is read in turn. Scalar fields keep the last value seen and
				// items accumulate, so two products with two items each give four items and the
				// second product's name.
				NodeList products = null;

				for (int i = 0; i < nl.getLength(); i++) {
					if (nl.item(i).getNodeType() == Node.ELEMENT_NODE && nl.item(i).getNodeName().equals("product")) {
						products = nl.item(i).getChildNodes();
						for (int m = 0; m < products.getLength(); m++) {
							Node node = products.item(m);
							if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book_type")) {
								designInfo.book_type = node.getTextContent();
							} else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book_size")) {
								designInfo.book_size = node.getTextContent();
							} else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("name")) {
								designInfo.name = node.getTextContent();
							} else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("size")) {
								// size is ignored
							} else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("version")) {
								designInfo.version = Integer.parseInt(node.getTextContent());
							} else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("origin_price")) {
								designInfo.origin_price = Integer.parseInt(node.getTextContent());
							} else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("book_content")) {
								designInfo.book_content = node.getTextContent();
							} else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("sale_price")) {
								designInfo.sale_price = Integer.parseInt(node.getTextContent());
							} else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("need_img")) {
								designInfo.need_img = node.getTextContent();
							} else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("item")) {
								// The cast holds because the node was already checked to be an
								// element.
								Element item = (Element) products.item(m);
								DesignInfo.ConfigItemInfo configItemInfo = new DesignInfo.ConfigItemInfo();
								// getAttribute yields an empty string, not null, when xml or thumb
								// is absent.
								configItemInfo.layout_xml = item.getAttribute("xml");
								configItemInfo.thumb = item.getAttribute("thumb");
								designInfo.items.add(configItemInfo);
							}
						}

					}
				}
				// Design data not had counts as a failed update, as in the maker screen.
				isSuccessed = !designInfo.items.isEmpty();

			} catch (IOException e) {
				// All three failures are only logged. isSuccessed stays false, so onPostExecute
				// shows the toast and closes.
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread, which is why the view setup in initView happens here and
			// not in doInBackground.
			if (isSuccessed) {
				initView();
			} else {
				Toast.makeText(PhotocardOptionActivity.this, "디자인 업데이트에 실패하였습니다.\n인테넷연결상태와 폰의 여유용량을 확인해주세요.", Toast.LENGTH_LONG).show();
				finish();
			}
		}

		@Override
		protected void onPreExecute() {

		}
	}
}
