/*
 * Shows a progress screen while a photo book is prepared for editing, then opens
 * DicaBookEditActivity with the results. onCreate reads the book from the intent. Unless the book
 * comes from the cart, it also reads the layout and the parallel URL and file-path lists. It then
 * builds a face detector and starts a MakeProduct task. The task works in stages: it downloads SNS
 * images, loads design data, resolves cart designs, fetches missing decoration, sample-text and
 * background files, builds page templates and runs face detection on each photo. A timer handler
 * moves the shown percentage one step at a time toward the last value the task published.
 */
package fenralix.app.olddicabook;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.File;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.FaceArea;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dicabook.CoverRange;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookDesignSelectActivity;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.dicabook.LeatherCover;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DicaBookMakeProductActivity extends BaseActivity {

	/**
	 * Created and started in onCreate; onDestroy and a confirmed back-press dialog both cancel it.
	 */
	MakeProduct makeProduce;

	TextView txtUpdateName;
	TextView txtCount;
	TextView txtPercent;

	ProgressBar mProgressBar;

	DicaBookInfo mCurDicaBook;	

	ArrayList<CoverRange> mAllCoverRangeInfos;
	ArrayList<DesignCategoryInfo> mDesignCategoryInfos;
	ArrayList<ArrayList<DesignInfo>> mDesignByCategory;

	/**
	 * When true the book is reopened from the cart: no layout or image lists are read from the
	 * intent, and designs are resolved from the book's stored book_content strings.
	 */
	boolean m_bFrom_Cart = false;

	LayoutInfo mLayoutInfo;

	/**
	 * Parallel lists: the image at Url_List entry i is downloaded to File_Path entry i.
	 */
	ArrayList<String> Url_List = new ArrayList<>();
	ArrayList<String> File_Path = new ArrayList<>();

	/**
	 * Shared with the background task; release and detect both synchronize on this object, so the
	 * task checks isDestroyed under the same lock before detecting.
	 */
	FaceDetector mFaceDetector;

	public DicaBookMakeProductActivity() {
		mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
		mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();

		Url_List = new ArrayList<String>();
		File_Path = new ArrayList<String>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		setContentView(R.layout.make_newcalendar);

		Intent intent = getIntent();
		mCurDicaBook = (DicaBookInfo) intent.getSerializableExtra("DicaBook");
		m_bFrom_Cart = intent.getBooleanExtra("fromcart", false);

		// Without these extras the field initialisers leave both lists empty, so the SNS download
		// stage is skipped.
		if (!m_bFrom_Cart) 
		{
			mLayoutInfo = (LayoutInfo)intent.getSerializableExtra("Layout");
			Url_List = (ArrayList<String>) intent.getSerializableExtra("Url_List");
			File_Path = (ArrayList<String>) intent.getSerializableExtra("File_Path");
		}

		txtUpdateName = (TextView) findViewById(R.id.txtUpdateName);
		txtCount = (TextView) findViewById(R.id.txtCount);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		txtPercent = (TextView) findViewById(R.id.txtPercent);

		// 얼굴인식
		mFaceDetector = new FaceDetector.Builder(this)
			.setTrackingEnabled(false)
			.setLandmarkType(FaceDetector.ALL_LANDMARKS)
			.setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
			.build();

		makeProduce = new MakeProduct();
		makeProduce.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling only raises a flag; doInBackground checks isCancelled between steps, so a
		// download already under way runs to its end.
		makeProduce.cancel(true);
		synchronized (mFaceDetector) {
			mFaceDetector.release();
		}
	}

	@Override
	public void onBackPressed() {
		// Confirming sets mIsDirty. That reopens design selection for the same size with a "^H"
		// suffix, cancels the task and clears the selected photo thumbnails.
		Confirm2Dlg confirm = new Confirm2Dlg(this, "상품만들기를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
		confirm.show();
		confirm.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				Confirm2Dlg c = (Confirm2Dlg) dialogInterface;
				if (c.mIsDirty) {
					Intent i = new Intent(DicaBookMakeProductActivity.this, DicaBookDesignSelectActivity.class);
					i.putExtra("Product", GlobalFunction.getDicaBookProduct(GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType) + "^H"));
					startActivity(i);
					finish();
					overridePendingTransition(0, 0);
					makeProduce.cancel(true);
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
		});
	}

	/**
	 * Each progress update carries three values: a stage code, the steps done in the current stage
	 * and that stage's total.
	 */
	private class MakeProduct extends AsyncTask<Void, Integer, Void> {

		private class Percent {
				public static final int HANDLER_SHOW_PERCENT = 0;
				public static final int TIME_DELAY = 10;
			}

			private boolean isSuccessed = false;
			private int nCount = 0;
			/**
			 * mCurProgress and mCurPercent are reset at each stage, so the bar restarts from 0 for
			 * every stage; mLastPercent is the target that onProgressUpdate sets.
			 */
			private int mCurProgress = 0;
			private int mCurPercent = 0;
			private int mLastPercent = 0;

			// 진행률 표시 애니메이션 Handler
			private final Handler mShowPercentHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case Percent.HANDLER_SHOW_PERCENT:
						mProgressBar.setProgress(mCurPercent);
						txtPercent.setText(mCurPercent + "%");
						break;
					}

					return true;
				}
			});

			// 진행률 표시 애니메이션 Timer Handler
			private final Handler mTimerHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// Locks the task because doInBackground resets mCurPercent under the same
					// monitor between stages.
					synchronized (MakeProduct.this) {
						if (mCurPercent < mLastPercent) {
							mCurPercent++;
							mShowPercentHandler.sendEmptyMessage(Percent.HANDLER_SHOW_PERCENT);
						}
					}

					// Looping while the task runs
					if (!isCancelled() && getStatus() != AsyncTask.Status.FINISHED)
						mTimerHandler.sendEmptyMessageDelayed(Percent.HANDLER_SHOW_PERCENT, Percent.TIME_DELAY);

					return true;
				}
			});

			@Override
			protected void onPreExecute() {
				int nMax = 100;
				mProgressBar.setMax(nMax);
				mProgressBar.setProgress(0);
			}

			@Override
			protected Void doInBackground(Void... args) {
				DicaBookInfo dicabook = mCurDicaBook;

				// Sign Percent Looping
				mTimerHandler.sendEmptyMessageDelayed(Percent.HANDLER_SHOW_PERCENT, 3);

				// Stage 0 runs the step count off File_Path while reading Url_List by the same
				// index. With 4 files it reports 1/4 to 4/4, checking for cancellation before each
				// download.
				if(!m_bFrom_Cart && Url_List.size() > 0){
					nCount = File_Path.size();
					mCurPercent = mCurProgress = 0;
					for(int i=0;i<nCount;i++){
						publishProgress(0, ++mCurProgress, nCount);

						if (isCancelled())
							return null;

						// 파일 다운로드
						Utils.downloadImage_with_Get(Url_List.get(i), File_Path.get(i));
					}
				}

				// Product, Design 다운로드
				DicaBookDesignServerXML dbsxml = new DicaBookDesignServerXML(DicaBookMakeProductActivity.this, dicabook.m_nProductType);
				mAllCoverRangeInfos = dbsxml.mAllServerRangeInfos;
				mDesignCategoryInfos = dbsxml.mDesignCategoryInfos;

				// Builds one list per category in the same order as mDesignCategoryInfos, so index
				// i matches in both; a design whose category code matches no category ends up in
				// no list.
				for (DesignCategoryInfo info : mDesignCategoryInfos) {
					// Design 중 CategoryCode 에 해당하는 것만 모은다.
					ArrayList<DesignInfo> list = new ArrayList<DesignInfo>();
					for (DesignInfo design : dbsxml.mAllServerDesignInfos) {
						if (info.code.equals(design.category_code))
							list.add(design);
					}

					mDesignByCategory.add(list);
				}

				// Only the first design whose book_content matches is taken. Its leather cover
				// info is attached, and the compose value is copied from the first cover entry
				// whose code equals the stored leather code.
				if (m_bFrom_Cart) {
					for (DesignInfo design : dbsxml.mAllServerDesignInfos) {
						if (mCurDicaBook.m_sDesign_BookContent.equals(design.book_content)) {
							mCurDicaBook.m_Design = design;
							mCurDicaBook.m_LeatherCover = dbsxml.mLeatherCoverInfo;

							for (LeatherCover.Cover_Info li : mCurDicaBook.m_LeatherCover.cover_infos) {
								if (mCurDicaBook.m_sLeatherCode.equals(li.code)) {
									mCurDicaBook.m_sLeatherCompose = li.compose;
									break;
								}
							}
							break;
						}
					}

					for (DesignInfo design : dbsxml.mAllServerDesignInfos) {

						// A null or empty cover-design content falls back to the main design,
						// whose content then matches in this same pass.
						if (mCurDicaBook.m_sCoverDesign_BookContent == null || mCurDicaBook.m_sCoverDesign_BookContent.equals("")) {
							mCurDicaBook.m_CoverDesign = mCurDicaBook.m_Design;
							mCurDicaBook.m_sCoverDesign_BookContent = mCurDicaBook.m_Design.book_content;
						}

						if (mCurDicaBook.m_sCoverDesign_BookContent.equals(design.book_content)) {
							mCurDicaBook.m_CoverDesign = design;
							break;
						}
					}
				}
				
				// Decoration 이미지 다운로드
				String strDecoPath_Server = Utils.getServer(DicaBookMakeProductActivity.this) + "download/dicabook/deco/";
				String strDecoPath_Local = GlobalConst.DICABOOK_DECO_PATH_OLD;
				GlobalFunction.MakeDirectory(strDecoPath_Local);

				// Every design item counts as a step, even when its deco_xml is empty or the file
				// is already on disk and nothing is downloaded.
				nCount = dicabook.m_Design.items.size();
				synchronized (this) {
					mCurPercent = mCurProgress = 0;
				}
				for (int i = 0; i < dicabook.m_Design.items.size(); i++) {
					int nDecoIdx = 2;

					String strDecoImgName = dicabook.m_Design.items.get(i).deco_xml;

					File decoFile = new File(strDecoPath_Local + strDecoImgName);
					if (!strDecoImgName.equals("") && !decoFile.exists())
						Utils.downloadFile(strDecoPath_Server + strDecoImgName, strDecoPath_Local + strDecoImgName);

					publishProgress(nDecoIdx, ++mCurProgress, nCount);

					if (isCancelled())
						return null;
				}

				// Sample Text 이미지 다운로드
				GlobalFunction.MakeDirectory(GlobalConst.SAMPLE_TEXT_DIR);

				File sampleTextfile = new File(GlobalConst.SAMPLE_TEXT_PATH);
				if (!sampleTextfile.exists()) {
					String strServer_Path = Utils.getServer(DicaBookMakeProductActivity.this) + "/download/textbox/horizontal_11pt.xml";
					Utils.downloadFile(strServer_Path, GlobalConst.SAMPLE_TEXT_PATH);
				}

				// The sample-text check counts as one more step on top of the deco items.
				publishProgress(2, ++mCurProgress, nCount);

				// TemplateData 생성
				DicaBookEditActivity.mPageListTemplate = dicabook.initDicaBook(DicaBookMakeProductActivity.this, !m_bFrom_Cart);

				// Server Image 받게...
				int nBackgroundIdx = 1;
				// onProgressUpdate only tells stage 0 apart from the others, so every code here
				// shows the same label.
				int nLayoutIdx = 2;
				int nDecoIdx = 3;
				int nImageIdx = 4;

				String strBgPath_Server = Utils.getServer(DicaBookMakeProductActivity.this) + "download/dicabook/background_s5/";
				String strBgPath_Local = GlobalConst.DICABOOK_BACKGROUND_PATH_OLD;
				String strLayoutPath_Local = GlobalConst.DICABOOK_LAYOUT_PATH_OLD;

				GlobalFunction.MakeDirectory(strBgPath_Local);
				GlobalFunction.MakeDirectory(strLayoutPath_Local);

				synchronized (this) {
					mCurPercent = mCurProgress = 0;
				}
				// The total is one step per page (its background) plus one per icon frame and per
				// photo. Two pages, each with 1 background icon, 2 deco icons and 3 photos, give 2
				// + 2×6 = 14.
				nCount = DicaBookEditActivity.mPageListTemplate.size();
				for (int i = 0; i < DicaBookEditActivity.mPageListTemplate.size(); i++) {
					DicaBookPageTemplate tPageTemplate = DicaBookEditActivity.mPageListTemplate.get(i);
					nCount += tPageTemplate.mListBackgroundIconFrame.size();
					nCount += tPageTemplate.mListLayoutIconFrame.size();
					nCount += tPageTemplate.mListDecoIconFrame.size();
					nCount += tPageTemplate.mPhotoList.size();
				}

				for (int i = 0; i < DicaBookEditActivity.mPageListTemplate.size(); i++) {
					DicaBookPageTemplate tPageTemplate = DicaBookEditActivity.mPageListTemplate.get(i);

					// background
					String strBgImage = tPageTemplate.getBackgroundImageName();
					File bgFile = new File(strBgPath_Local + strBgImage);
					if (!bgFile.exists())
						Utils.downloadFile(strBgPath_Server + strBgImage, strBgPath_Local + strBgImage);

					publishProgress(nBackgroundIdx, ++mCurProgress, nCount);

					if (isCancelled())
						return null;

					// background decoration
					for (int j = 0; j < tPageTemplate.mListBackgroundIconFrame.size(); j++) {
						String strDecoImgName = tPageTemplate.mListBackgroundIconFrame.get(j).filename;
						File decoFile = new File(strDecoPath_Local + strDecoImgName);
						if (!decoFile.exists())
							Utils.downloadFile(strDecoPath_Server + strDecoImgName, strDecoPath_Local + strDecoImgName);

						// Background icon frames report the same stage code as layout icon frames.
						publishProgress(nLayoutIdx, ++mCurProgress, nCount);

						if (isCancelled())
							return null;
					}

					// layout decoration
					for (int j = 0; j < tPageTemplate.mListLayoutIconFrame.size(); j++) {
						String strDecoImgName = tPageTemplate.mListLayoutIconFrame.get(j).filename;
						File decoFile = new File(strDecoPath_Local + strDecoImgName);
						if (!decoFile.exists())
							Utils.downloadFile(strDecoPath_Server + strDecoImgName, strDecoPath_Local + strDecoImgName);

						publishProgress(nLayoutIdx, ++mCurProgress, nCount);

						if (isCancelled())
							return null;
					}

					// custom decoration
					for (int j = 0; j < tPageTemplate.mListDecoIconFrame.size(); j++) {
						String strDecoImgName = tPageTemplate.mListDecoIconFrame.get(j).filename;
						File decoFile = new File(strDecoPath_Local + strDecoImgName);
						if (!decoFile.exists())
							Utils.downloadFile(strDecoPath_Server + strDecoImgName, strDecoPath_Local + strDecoImgName);

						publishProgress(nDecoIdx, ++mCurProgress, nCount);

						if (isCancelled())
							return null;
					}

					// photo image...				
					for (int j = 0; j < tPageTemplate.mPhotoList.size(); j++) {
						// Null entries and photos with a null or empty path are skipped but still
						// count a step, so the count still reaches nCount.
						DicaBookFile tPhotoFile = tPageTemplate.mPhotoList.get(j);

						if (tPhotoFile == null) {
							publishProgress(nImageIdx, ++mCurProgress, nCount);
							continue;
						}

						if (tPhotoFile.m_strFilePath == null) {
							publishProgress(nImageIdx, ++mCurProgress, nCount);
							continue;
						}

						if (tPhotoFile.m_strFilePath.isEmpty()) {
							publishProgress(nImageIdx, ++mCurProgress, nCount);
							continue;
						}

						// Decodes a reduced bitmap (512 passed as the size bound) with the photo's
						// rotation applied, so face positions come out in rotated coordinates.
						Bitmap faceImage = Utils.getSafeDecodeBitmapAndRotate(tPhotoFile.m_strFilePath, 512, tPhotoFile.m_nRotation);

						Frame frame = new Frame.Builder().setBitmap(faceImage).build();

						SparseArray<Face> faceList;
						// A task still running after onDestroy released the detector skips detection.
						synchronized (mFaceDetector) {
							faceList = isDestroyed() ? new SparseArray<Face>() : mFaceDetector.detect(frame);
						}

						int nWidth;
						int nHeight;
						// For 90° or 270° the stored width and height swap places to match the
						// rotated bitmap.
						if (tPhotoFile.m_nRotation % 180 == 0) {
							nWidth = tPhotoFile.m_Width;
							nHeight = tPhotoFile.m_Height;
						} else {
							nWidth = tPhotoFile.m_Height;
							nHeight = tPhotoFile.m_Width;
						}

						// scale from the decoded bitmap back to the original photo size
						float fRatio = (float) nWidth / (float) faceImage.getWidth();

						// Auto-edit size is set only when at least one face is found, and faces
						// are appended to any already in mFaceList.
						if (faceList.size() > 0) {
							tPhotoFile.mAutoEditInfo.mWidth = nWidth;
							tPhotoFile.mAutoEditInfo.mHeight = nHeight;

							for (int k = 0; k < faceList.size(); k++) {
								Face face = faceList.valueAt(k);

								float fRealLeft = face.getPosition().x * fRatio;
								float fRealTop = face.getPosition().y * fRatio;

								// A face partly outside the image can have a negative position; it
								// is clamped to 0 while width and height stay as detected.
								if (fRealLeft < 0)
									fRealLeft = 0;

								if (fRealTop < 0)
									fRealTop = 0;

								float fRealWidth = face.getWidth() * fRatio;
								float fRealHeight = face.getHeight() * fRatio;

								FaceArea faceArea = new FaceArea(fRealLeft, fRealTop, fRealWidth, fRealHeight);

								tPhotoFile.mAutoEditInfo.mFaceList.add(faceArea);
							}

							tPageTemplate.mPhotoList.set(j, tPhotoFile);
						}

						publishProgress(nImageIdx, ++mCurProgress, nCount);
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				mProgressBar.setProgress(100);

				// finish() follows, so Back from the editor does not return to this progress
				// screen.
				Intent i = new Intent(DicaBookMakeProductActivity.this, DicaBookEditActivity.class);
				i.putExtra("DicaBook", mCurDicaBook);
				i.putExtra("fromcart", m_bFrom_Cart);	
				i.putExtra("CoverRange", mAllCoverRangeInfos);
				i.putExtra("Category", mDesignCategoryInfos);
				i.putExtra("DesignByCategory", mDesignByCategory);
				if(!m_bFrom_Cart) i.putExtra("Layout", mLayoutInfo);
				startActivity(i);
				finish();

				// Animation Remove
				overridePendingTransition(0, 0);
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				switch (progress[0]) {
				case 0:
					txtUpdateName.setText("SNS이미지를 다운받고 있습니다.");
					break;

				default:
					txtUpdateName.setText("회원님만의 상품을 만들고 있습니다.");
					break;
				}

				// Integer division: 3 of 8 gives 37. progress[2] must be nonzero.
				mLastPercent = progress[1] * 100 / progress[2];
				txtCount.setText( progress[1] + "/" + progress[2]);
				// Redraws at once with the current percentage; the timer then steps it toward
				// mLastPercent.
				mShowPercentHandler.sendEmptyMessage(Percent.HANDLER_SHOW_PERCENT);
			}
	}
}
