/*
 * Shows a progress screen while photo card design files are fetched and the card's pages are
 * built, then opens PhotoCardEditActivity with the result. An AsyncTask downloads a configuration
 * XML and parses it into a DesignInfo. It then downloads each layout XML and thumbnail that is not
 * yet on disk. For a new card it also fills one page per selected photo and renders and saves a
 * preview for each page. Progress updates store the phase and step in checkType and checkProcVal,
 * and a Handler-driven checker compares them once per interval; if they have not moved, the user
 * is asked whether to retry. The templates reach the editor through the static
 * PhotoCardEditActivity.pageListTemplate, while the card itself goes in the Intent.
 */
package fenralix.app.photocard;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoCardMakeProductActivity extends BaseActivity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_make_product);

		initView();
	}
	/**
	 * A card opened from the cart arrives serialized in the Intent, while a new card only needs
	 * its paper type here. Both snapshots are set to -1 so the checker's immediate first run
	 * cannot match the default counters of 0.
	 */
	private void initView() {
		fromCart = getIntent().getBooleanExtra("fromcart", false);
		if (fromCart)
		{
			photoCard = (PhotoCard)getIntent().getSerializableExtra("card");
		}
		else
		{
			paperType = getIntent().getIntExtra("paperType", 0);
		}
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		txtUpdateName = (TextView)findViewById(R.id.txtUpdateName);
		txtPercent = (TextView)findViewById(R.id.txtPercent);
		txtCount = (TextView)findViewById(R.id.txtCount);
		designUpdate = new DesignUpdate();
		designUpdate.execute();
		oldCheckType = -1;
		oldCheckVal = -1;
		checkStartFlag = true;
		mHandler = new Handler();
		startRepeatingTask();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopRepeatingTask();
	}
	private Handler mHandler;
	Boolean checkStartFlag = false;
	/**
	 * Period in milliseconds between status checks; progress must change at least once per period
	 * to avoid the retry prompt.
	 */
	private int mInterval = 50000; // 50 seconds
	// 진행 상태가 주기 동안 변하지 않으면 재시도 여부를 묻는다.
	Runnable mStatusChecker = new Runnable() {
		// Compares the current phase and step with the values saved on the previous run, and a
		// match means no progress arrived during a whole interval. The snapshot is then refreshed,
		// and in finally the next run is posted only while checkStartFlag is set.
		@Override
		public void run() {
			try {
				if (oldCheckType == checkType && checkProcVal == oldCheckVal) {
					final Confirm2Dlg Dlg;
					Dlg = new Confirm2Dlg(PhotoCardMakeProductActivity.this, "네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", "예", "아니오");
					Dlg.show();
					// Stopping here clears checkStartFlag before finally runs, so no further check
					// is posted while the dialog is open.
					stopRepeatingTask();
					Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// Choosing retry cancels the running task and starts a new one. Both
							// snapshots are reset to -1 so the restarted checker's immediate first
							// run does not prompt again.
							if (Dlg.mIsDirty) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (designUpdate != null
												&& designUpdate.getStatus() != AsyncTask.Status.FINISHED)
											designUpdate.cancel(true);
										designUpdate = new DesignUpdate();
										designUpdate.execute();
										oldCheckType = -1;
										oldCheckVal = -1;
										startRepeatingTask();
									}
								});
							} else {
								// Declining leaves the screen: a card from the cart returns to
								// CartActivity, while a new card finishes and clears the selected
								// photos.
								if (fromCart)
								{
									designUpdate.cancel(true);
									Intent intent = new Intent(PhotoCardMakeProductActivity.this, CartActivity.class);
									startActivity(intent);
									finish();
								}
								else
								{
									finish();
									overridePendingTransition(0, 0);
									designUpdate.cancel(true);
									PhotoImageContents.selectedThumbIds.clear();
								}
								return;
							}
						}
					});
				}
				oldCheckType = checkType;
				oldCheckVal = checkProcVal;
			} finally {
				if (checkStartFlag) {
					mHandler.postDelayed(mStatusChecker, mInterval);
				}
			}
		}
	};
	/**
	 * Runs one check at once on the calling thread; each later check is posted by the runnable
	 * itself.
	 */
	void startRepeatingTask() {
		checkStartFlag = true;
		mStatusChecker.run();
	}

	/**
	 * Removes any pending check and clears the flag, so a check that is already running does not
	 * post another.
	 */
	void stopRepeatingTask() {
		mHandler.removeCallbacks(mStatusChecker);
		checkStartFlag = false;
	}
	@Override
	public void onClick(View view){
		switch (view.getId()) {
			default:
				break;
		}
	}
	
	// 새로운 상품을 만들거나 장바구니에서 받아온 상품을 불러온다.
	int checkType, checkProcVal, oldCheckType, oldCheckVal;
	/**
	 * The current download task; it is replaced on retry and cancelled from the dialogs and the
	 * back button.
	 */
	private DesignUpdate designUpdate;
	private class DesignUpdate extends
			AsyncTask<Void, Integer, Void> {
		/**
		 * Set only at the end of doInBackground; every early return leaves it false, which
		 * onPostExecute reports as a failure.
		 */
		private boolean isSuccessed = false;

		@Override
		protected void onPreExecute() {
			progressBar
					.setMax(100);
			progressBar.setProgress(0);
		}
		@Override
		protected Void doInBackground(Void... param) {
			// xml조립
			DesignInfo dicabook_design_config = new DesignInfo();
			{
				// 서버에서 xml 받아오기
				String url_xml = Utils.getServer(PhotoCardMakeProductActivity.this)
						+ "/download/photocard_s1/config.asp";
				Log.i("url_xml", url_xml);
				// The configuration is saved to the download directory and read back from that
				// file. If reading or parsing throws, the exception is only logged and the design
				// info keeps whatever had been parsed before it.
				Utils.downloadFile(url_xml, GlobalConst.PHOTOCARD_DOWNLOAD_DIR
						+ "config.asp");
				// 집적 받아 온 xml 파현
				{
					FileInputStream configfile = null;
					try {
						configfile = new FileInputStream(
								GlobalConst.PHOTOCARD_DOWNLOAD_DIR + "config.asp");

						DocumentBuilderFactory dbf = DocumentBuilderFactory
								.newInstance();
						org.w3c.dom.Document doc = dbf.newDocumentBuilder()
								.parse(configfile);

						Element root = doc.getDocumentElement();

						// root의 모든 자식 Node를 가져온다.
						NodeList contentNodes = root.getChildNodes();

						// fenralix_product_list가 없으면 root의 자식 Node를 그대로 사용한다.
						NodeList fenralix_product_list = contentNodes;
						// 자식 Node목록을 iterate하면서 fenralix_product_list의 전체 indexing 하는 NodeList를 가져온다.
						for (int i = 0; i < contentNodes.getLength(); ++i) {
							Node contentNode = contentNodes.item(i);

							if (contentNode.getNodeType() == Node.ELEMENT_NODE
									&& contentNode.getNodeName().equals("fenralix_product_list")) {
								// 현재 노드가 fenralix_product_list 이다.
								fenralix_product_list = contentNode.getChildNodes();
								break;
							}
						}

						// fenralix_product_list의 자식들이 모두 'product' 태그이다.
						for (int i = 0; i < fenralix_product_list.getLength(); ++i) {
							if (fenralix_product_list.item(i).getNodeType() == Node.ELEMENT_NODE
									&& fenralix_product_list.item(i).getNodeName().equals("product")) {
								// 연관된 item node 집합을 가져온다.
								NodeList nodes = fenralix_product_list.item(i).getChildNodes();
								for (int j = 0; j < nodes.getLength(); ++j) {
									Node node = nodes.item(j);

									if (node.getNodeType() == Node.ELEMENT_NODE
											&& node.getNodeName().equals("book_type")) {
										dicabook_design_config.book_type = node.getTextContent();
									}
									else if (node.getNodeType() == Node.ELEMENT_NODE
											&& node.getNodeName().equals("book_size")) {
										dicabook_design_config.book_size = node.getTextContent();
									}
									else if (node.getNodeType() == Node.ELEMENT_NODE
											&& node.getNodeName().equals("name")) {
										dicabook_design_config.name = node.getTextContent();
									}
									else if (node.getNodeType() == Node.ELEMENT_NODE
											&& node.getNodeName().equals("size")) {
										// size는 사용하지 않는다.
									}
									else if (node.getNodeType() == Node.ELEMENT_NODE
											&& node.getNodeName().equals("version")) {
										dicabook_design_config.version = Integer.parseInt(node.getTextContent());
									}
									else if (node.getNodeType() == Node.ELEMENT_NODE
											&& node.getNodeName().equals("origin_price")) {
										dicabook_design_config.origin_price = Integer.parseInt(node.getTextContent());
									}
									else if (node.getNodeType() == Node.ELEMENT_NODE
											&& node.getNodeName().equals("book_content")) {
										dicabook_design_config.book_content = node.getTextContent();
									}
									else if (node.getNodeType() == Node.ELEMENT_NODE
											&& node.getNodeName().equals("sale_price")) {
										dicabook_design_config.sale_price = Integer.parseInt(node.getTextContent());
									}
									else if (node.getNodeType() == Node.ELEMENT_NODE
											&& node.getNodeName().equals("need_img")) {
										dicabook_design_config.need_img = node.getTextContent();
									}
									else if (node.getNodeType() == Node.ELEMENT_NODE
											&& node.getNodeName().equals("item")) {
										// This is the same node as node, fetched again by index
										// and cast to Element so its xml and thumb attributes can
										// be read.
										Element elt = (Element)(fenralix_product_list.item(i).getChildNodes().item(j));

										DesignInfo.ConfigItemInfo item = new DesignInfo.ConfigItemInfo();

										item.layout_xml = elt.getAttribute("xml");
										item.thumb = elt.getAttribute("thumb");

										dicabook_design_config.items.add(item);
									}
								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e1) {
						e1.printStackTrace();
					} catch (SAXException e2) {
						e2.printStackTrace();
					} finally {
						if (configfile != null) {
							try {
								configfile.close();
							} catch (IOException e3) {
								e3.printStackTrace();
							}
						}
					}
				}
			}			
			
			String PATH_XML = GlobalConst.PHOTOCARD_XML_DIR;
			String PATH_PREVIEW = GlobalConst.PHOTOCARD_PREVIEW_DIR;
			String PATH_BACKGROUND = GlobalConst.PHOTOCARD_BACK_DIR;
			String PATH_ICON = GlobalConst.PHOTOCARD_ICON_DIR;

			GlobalFunction.MakeDirectory(PATH_XML);
			GlobalFunction.MakeDirectory(PATH_PREVIEW);
			GlobalFunction.MakeDirectory(PATH_BACKGROUND);
			GlobalFunction.MakeDirectory(PATH_ICON);

			int cur = 0;
			// Each item has two steps, one for its layout XML and one for its thumbnail; for
			// example, 3 items give a max of 6, and phase 0 counts 1 through 6. With no items the
			// loop never runs.
			int max = 2 * dicabook_design_config.items.size();
			for (DesignInfo.ConfigItemInfo item : dicabook_design_config.items) {
				// xml 리스트에서 xml 파일들을 순회하면서 다운로드 받는다.
				String xml_file = item.layout_xml;
				File f = new File(PATH_XML + xml_file);
				// A file is fetched only when its name resolves inside the target directory and it
				// is not already present, so files kept from earlier runs are reused.
				if (isInsideDir(PATH_XML, xml_file) && f.exists() == false) {
					// 파일 다운로드.
					String xml_url = Utils.getServer(PhotoCardMakeProductActivity.this)
							+ "/download/photocard_s1/xml/" + xml_file;
					Utils.downloadFile(xml_url, PATH_XML + xml_file);
				}
				publishProgress(0, ++cur, max);
				if (isCancelled())
					return null;
				// preview 리스트에서 preview 파일들을 순회하면서 다운로드 받는다.
				String preview_file = item.thumb;
				f = new File(PATH_PREVIEW + preview_file);
				if (isInsideDir(PATH_PREVIEW, preview_file) && f.exists() == false) {
					// 파일 다운로드.
					String preview_url = Utils.getServer(PhotoCardMakeProductActivity.this)
							+ "/download/photocard_s1/preview/" + preview_file;
					Utils.downloadFile(preview_url, PATH_PREVIEW
							+ preview_file);
				}
				publishProgress(0, ++cur, max);
				
				// 취소되었는지 검사
				if (isCancelled())
					return null;
			}
			
			// Without any design items a card with selected photos cannot be laid out, so the task
			// returns with isSuccessed still false.
			if (fromCart == false) {
				// 디자인 정보를 받지 못했으면 실패로 처리한다.
				if (dicabook_design_config.items.isEmpty()
						&& PhotoImageContents.selectedThumbIds.size() > 0)
					return null;
				// 상품정보를 만들고
				photoCard = new PhotoCard();
				photoCard.m_nPaper = paperType;
				// Each selected photo gets a page with the first item's layout, and an odd count
				// adds one more page. For example, 3 photos give 4 designs and so 4 templates,
				// which keeps the index i used for photos below within range.
				for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
					photoCard.m_DesignList.add(dicabook_design_config.items.get(0).layout_xml);
				}
				if (PhotoImageContents.selectedThumbIds.size() % 2 == 1) {
					photoCard.m_DesignList.add(dicabook_design_config.items.get(0).layout_xml);
				}
				photoCard.m_nPrice = dicabook_design_config.sale_price;

				// This first call fills the new card's empty page list from m_DesignList and
				// returns one template per design.
				PhotoCardEditActivity.pageListTemplate = photoCard
						.initPhotoCard(PhotoCardMakeProductActivity.this);

				// 본문 이미지들을 설정하고
				for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
					DicaBookFile aFile = new DicaBookFile();
					PhotoImageContents.SelThumb tempThumb = PhotoImageContents.selectedThumbIds
							.get(i);
					// Type 0은 갤러리 사진
					if (tempThumb.Type == 0) {
						GalleryContents.GalleryFile tempGalleryFile = GalleryContents
								.getGalleryFileByThumbId(tempThumb.ThumbIds);
						aFile.m_nThumbId = tempGalleryFile.m_lThumbnailId;
						aFile.m_strFilePath = tempGalleryFile.m_strFullPath;
						aFile.m_nRotation = Utils
								.GetExifOrientation(tempGalleryFile.m_strFullPath);
						if (tempGalleryFile.m_nWidth == 0
								|| tempGalleryFile.m_nHeight == 0) {
							// 갤러리 사진의 경우 정보가 없어서 여기서 읽어와야함
							tempGalleryFile.setImageSizeFromFile();
							tempGalleryFile.m_strPhotoDate = GlobalFunction
									.getPhotoDate(tempGalleryFile.m_strFullPath);
						}
						aFile.m_Width = tempGalleryFile.m_nWidth;
						aFile.m_Height = tempGalleryFile.m_nHeight;
					} else {
						SNSContents.SNSImageFile tempSNSFile = PhotoImageContents.SNS
								.elementAt(tempThumb.Type).SNSFiles.get(
										tempThumb.ThumbIds.intValue());

						aFile.m_nThumbId = tempSNSFile.m_lThumbnailId;
						aFile.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[tempThumb.Type]
								+ tempSNSFile.m_strName;
						aFile.m_nRotation = Utils
								.GetExifOrientation(tempSNSFile.m_strOriginalUrl);
						aFile.m_Width = tempSNSFile.m_nWidth;
						aFile.m_Height = tempSNSFile.m_nHeight;
					}
					ArrayList<DicaBookFile> byPageList = new ArrayList<DicaBookFile>();
					byPageList.add(aFile);
					// The photo is added to the i-th template's photo list before the templates
					// are rebuilt from the card's stored pages.
					PhotoCardEditActivity.pageListTemplate.get(i).mPhotoList.add(aFile);
				}

				// 페이지화 시키고
				PhotoCardEditActivity.pageListTemplate = photoCard
						.initPhotoCard(PhotoCardMakeProductActivity.this);

				// The second initPhotoCard call above found the page list filled and took its
				// rebuild branch, dropping photos whose files no longer exist. Phase 1 then counts
				// pages in max, so 4 templates give steps 1 through 4.
				max = PhotoCardEditActivity.pageListTemplate.size(); 
				// 각각의 페이지를 만든다.
				for (int i = 0; i < PhotoCardEditActivity.pageListTemplate.size(); i++) {
					PhotoCardPageTemplate cur_page = PhotoCardEditActivity.pageListTemplate.get(i);

					String bk_file = cur_page.mBackgroundFile;
					File f = new File(PATH_BACKGROUND + bk_file);
					// The page's background and icon files are fetched before the page is
					// rendered, using the same check as the layout files.
					if (isInsideDir(PATH_BACKGROUND, bk_file) && f.exists() == false) {
						// 파일 다운로드.
						String bk_url = Utils.getServer(PhotoCardMakeProductActivity.this)
								+ "/download/photocard_s1/background/" + bk_file;
						Utils.downloadFile(bk_url, PATH_BACKGROUND
								+ bk_file);
					}
					for (int j=0; j<cur_page.mListIconFrame.size(); j++) {
						String icon_file = cur_page.mListIconFrame.get(j).filename;
						
						f = new File(PATH_ICON + icon_file);
						if (isInsideDir(PATH_ICON, icon_file) && f.exists() == false) {
							// 파일 다운로드.
							String icon_url = Utils.getServer(PhotoCardMakeProductActivity.this)
									+ "/download/photocard_s1/icon/" + icon_file;
							Utils.downloadFile(icon_url, PATH_ICON
									+ icon_file);
						}
					}

					// 해당 페이지에 대한 프리뷰 이미지를 가져오고
					try {
						Bitmap bitmap = GlobalFunction.getPhotoCardPage(
								PhotoCardMakeProductActivity.this, cur_page, 2.0f,
								false);
						// 프리뷰 이미지를 저장한다.
						File file;
						file = new File(String.format("%s%s",
								GlobalConst.PHOTOCARD_PREVIEW_DIR,
								cur_page.mPreviewFileName));
						// If a file with the page's preview name already exists, a new name is
						// taken from the current time so the earlier image is not overwritten.
						if(file != null
								&& file.exists()){
							cur_page.mPreviewFileName = System.currentTimeMillis() + ".png";
							file = new File(String.format("%s%s",
									GlobalConst.PHOTOCARD_PREVIEW_DIR,
									cur_page.mPreviewFileName));
						}
						FileOutputStream fos = new FileOutputStream(file);
						try {
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
							bitmap.recycle();
							fos.flush();
						} finally {
							fos.close();
						}
						if (bitmap != null)
							bitmap.recycle();
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure while rendering or saving a page ends the task without
						// success, which leads to the failure toast.
						return null;
					}
					publishProgress(1, i+1, max);
					
					// 취소되었는지 검사
					if (isCancelled())
						return null;
				}
			}
			else
			{
				// A card from the cart already holds its pages, so initPhotoCard takes its rebuild
				// branch and no previews are rendered here.
				PhotoCardEditActivity.pageListTemplate = photoCard.initPhotoCard(PhotoCardMakeProductActivity.this);
			}
			isSuccessed = true;
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// A cancelled task opens nothing, since the screen has already been left or a new task
			// has replaced this one.
			if (isCancelled())
				return;
			// On success the card goes in the Intent, while the templates reach the editor through
			// the static field set in doInBackground.
			if (isSuccessed) {
				txtUpdateName.setText("업데이트 완료");
				txtPercent.setText("100%");
				Intent intent = new Intent(PhotoCardMakeProductActivity.this, PhotoCardEditActivity.class);
				intent.putExtra("card", photoCard);
				intent.putExtra("fromcart", fromCart);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			} else {
				Toast.makeText(
						PhotoCardMakeProductActivity.this,
						"디자인 업데이트에 실패하였습니다.\n인테넷연결상태와 폰의 여유용량을 확인해주세요.",
						Toast.LENGTH_LONG)
						.show();
				// Only a launch from the cart reports RESULT_CANCELED to its caller.
				if (fromCart) setResult(RESULT_CANCELED);
				finish();
			}
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			// values holds the phase, the current step and the step count, in that order. The
			// bar's maximum is reset on every update because phases 0 and 1 count different
			// totals.
			progressBar.setMax(values[2]);
			progressBar.setProgress(values[1]);
			switch (values[0]) {
			case 0:// 레이아웃 업데이트
				txtUpdateName.setText("레이아웃 업데이트중");
				break;
			case 1:// 회원님만의 상품 만듬
				txtUpdateName.setText("회원님만의 상품을 만들고 있습니다.");
				break;
			case 2:// 업데이트 완료
				txtUpdateName.setText("업데이트 완료");
				break;
			}
			// Integer division rounds down, so step 3 of 8 shows 37%. The step count is never
			// zero, because progress is published only from inside loops that have at least one
			// step.
			int percentVal = values[1] * 100 / values[2];
			txtPercent.setText(String.valueOf(percentVal + "%"));
			txtCount.setText(String.valueOf(values[1] + "/" + values[2]));
			// Storing the phase and step here is what lets mStatusChecker tell whether any
			// progress arrived since its last run.
			checkType = values[0];
			checkProcVal = values[1];
		}
	}
	/**
	 * Resolves both paths with getCanonicalPath, which removes . and .. parts, then requires the
	 * target to start with the directory plus a separator. The separator keeps a sibling such as
	 * xml2 from matching xml, and a name like ../a resolves outside and fails. A null name or an
	 * IOException yields false, so that file is skipped.
	 */
	private static boolean isInsideDir(String dir, String name) {
		if (name == null)
			return false;
		try {
			String basePath = new File(dir).getCanonicalPath();
			if (!basePath.endsWith(File.separator))
				basePath += File.separator;
			String targetPath = new File(dir + name).getCanonicalPath();
			return targetPath.startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	@Override
	public void onBackPressed() {
		final Confirm2Dlg Dlg;
		Dlg = new Confirm2Dlg(this, "업데이트를 취소하고\n메인 페이지로 이동하시겠습니까?", "예", "아니오");
		Dlg.show();
		Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (((Confirm2Dlg)dialog).mIsDirty) {
					finish();
					overridePendingTransition(0, 0);
					designUpdate.cancel(true);
					PhotoImageContents.selectedThumbIds.clear();
					return;
				}
			}
		});
	}
	private boolean fromCart = false;
	private int paperType;
	private PhotoCard photoCard;
	private ProgressBar progressBar;
	private TextView txtUpdateName;
	private TextView txtPercent;
	private TextView txtCount;
}
