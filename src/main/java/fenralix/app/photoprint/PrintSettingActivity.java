/*
 * Shows the photos of one print order as a list where each row edits that photo's print size, copy
 * count, fit mode, border and date stamp, then saves the order or hands it to another screen. The
 * order is the CartInfo in mPrintInfo, taken from the static cartInfo or from the PRINT_INFO
 * extra. Row listeners and dialogs change its photoList in place, and the whole object travels
 * onward in PRINT_INFO extras. On creation, photos whose source file is gone are pruned and saved,
 * and the list is built on the main thread through ViewInitProcess and ViewShowHandler, after the
 * first-run guide if it shows. Previews are rendered by ShowImageProcess tasks tracked in
 * mListImageProcess, so only the newest task per ImageView paints.
 */
package fenralix.app.photoprint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.CartInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.PrintPhoto;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.Alert1Dlg;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.Confirm4Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoFaceAlertDlg;
import fenralix.app.dialog.PhotoPrintFaceDetectDlg;
import fenralix.app.dialog.PhotoPrintFaceGuideDlg;
import fenralix.app.dialog.PhotoPrintHelpDlg;
import fenralix.app.dialog.PhotoPrintSizeDlg;
import fenralix.app.dialog.PrintCountDlg;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.ViewFlipperAction;

/**
 * Implements the flipper callback only so swipe actions can be forwarded to an open guide dialog;
 * see onFlipperActionCallback.
 */
public class PrintSettingActivity extends PhotoPrintBaseActivity implements View.OnClickListener, ViewFlipperAction.ViewFlipperCallback {

	private static final String SCREEN_LABEL = "사진인화 작게보기";

	/**
	 * Request code passed to startActivityForResult when adding photos; onActivityResult acts only
	 * on results carrying this code with RESULT_OK.
	 */
	public static final int REQ_ADD_PHOTO = 30;

	String[] m_sPrintSize = { "3x4 inch", "3x5 inch", "D4", "4x6 inch", "5x7 inch", "6x8 inch",
			"8x10 inch", "A4", "10x14 inch", "11x14 inch", "12x17 inch" };

	ListView m_lstSettings;
	SettingItemAdapter m_adapterSettings;

	/**
	 * Read in onCreate when the fromcart extra is true. Its object becomes mPrintInfo itself, with
	 * no copy, so every edit on this screen changes this shared instance too.
	 */
	public static CartInfo cartInfo;
	/**
	 * The order being edited. Every row reads its photo from photoList by position, so the list
	 * order is the display order.
	 */
	CartInfo mPrintInfo;
	/**
	 * True when the screen was opened from the cart. It decides where back navigation goes and is
	 * forwarded as the fromcart extra to every screen started from here.
	 */
	Boolean mFromCart;

	/**
	 * Created during activity construction, so it is bound to the main looper. That lets
	 * ViewInitProcess, which sends its message from a background thread, have InitView run on the
	 * UI thread.
	 */
	private final Handler ViewShowHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			LoadingDialog loading = null;
			// A failure to build or show the loading dialog (out of memory, or a window token no
			// longer valid) is swallowed so InitView still runs; loading then stays null and is
			// not dismissed.
			try { loading = new LoadingDialog(PrintSettingActivity.this); loading.show(); } catch (OutOfMemoryError e) { } catch (WindowManager.BadTokenException e) { }

			InitView();
			
			if (loading != null) loading.dismiss();
			return true;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_setting);
		
		// From the cart the order is the static cartInfo; otherwise it is deserialized from the
		// PRINT_INFO extra, which gives this screen its own copy.
		mFromCart = getIntent().getBooleanExtra("fromcart", false);
		if (mFromCart) {
			if (cartInfo != null) {
				mPrintInfo = cartInfo;
			}
		} else {
			mPrintInfo = (CartInfo)getIntent().getSerializableExtra("PRINT_INFO");
		}
		Log.e("TEST", "Info="+mPrintInfo+"\t Cart="+mFromCart);
		
		// The database is opened only so the pruned order can be persisted below, and it is closed
		// right after.
		DbAdapter mDbAdapter = new DbAdapter(this);
		mDbAdapter.open();
		boolean checkUpdate = false;
		int delCount = 0;
		try {
			// Walks from the end so that remove(i) does not shift the indices still to be visited.
			// For example, with 3 photos where index 1 is missing, index 2 is checked first, then
			// 1 is removed, then 0.
			for (int i = mPrintInfo.photoList.size() - 1; i >= 0; i--) {
				PrintPhoto photo = mPrintInfo.photoList.get(i);
				File fullFile = new File(photo.m_strFullPath);
				if (!FileManager.isFileExist(fullFile)){
					mPrintInfo.photoList.remove(i);
					delCount++;
					checkUpdate = true;
				}
			}
		} catch (Exception e1) { e1.printStackTrace(); }
		// Saves only when at least one photo was dropped, then tells the user that moved, changed
		// or deleted originals can't be printed and how many were removed.
		if (checkUpdate) {
			mDbAdapter.savePrintInfo(mPrintInfo);
			ShowAlertDialog("원본 파일이 이동/수정/삭제된 파일은 인화하실 수 없으며 목록에서 자동 삭제 되었습니다\n\n삭제 사진 "+delCount+"장");
		}
		mDbAdapter.close();
		// Refreshes each photo's m_strTakenDate from getTokenDate. The date-stamp button later
		// checks this string to decide whether a date can be printed at all.
		try {
			int size = mPrintInfo.photoList.size();
			for (int i = size-1; i >= 0; i--) {
				mPrintInfo.photoList.get(i).m_strTakenDate = mPrintInfo.photoList.get(i).getTokenDate();
			}
		} catch (Exception e) { }
		
		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(this);

		findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
		findViewById(R.id.btnNext).setOnClickListener(this);

		findViewById(R.id.btnDelAll).setOnClickListener(this);
		findViewById(R.id.btnSetAll).setOnClickListener(this);
		
		findViewById(R.id.btnAddPhoto).setOnClickListener(this);

		// open guide
		SharedPreferences sharedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
		// The guide preference defaults to true, so the guide shows unless the key was stored as
		// false. The list is built only after the guide is dismissed, so no previews render behind
		// it.
		if (sharedPref.getBoolean("fenralix_photoprint_guide", true)) {
			mPhotoGuideDlg = new PrintGuideDlg(this);
			mPhotoGuideDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					new ViewInitProcess().execute();
				}
			});
			mPhotoGuideDlg.show();
		} else {
			new ViewInitProcess().execute();
		}

		
	}

	@Override
	public void onTrimMemory(int level) {
		// Auto-saves when the UI is hidden, unless edit_auto_save_check was stored as false; the
		// default is true.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			//AutoSave
			SharedPreferences sharedPref = this.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
			Boolean bIsAutoSave = sharedPref.getBoolean("edit_auto_save_check", true);
			if (bIsAutoSave) {
				DoAutoSave(mPrintInfo);
			}
		}
	}

	/**
	 * Builds a fresh adapter each time it is called. That happens once at start and again after
	 * photos are added, so rows rebind to the current mPrintInfo.
	 */
	private void InitView(){
		m_lstSettings= (ListView) findViewById(R.id.layoutSettings);
		// Returns quietly if the layout has no such list, leaving the screen without rows.
		if (m_lstSettings == null) return;
		m_lstSettings.setItemsCanFocus(false);	//FOCUS ITEM 인식 방지
		m_lstSettings.setCacheColorHint(0);	//Caching Color
		// getView starts a preview task for each bound row, so attaching the adapter triggers the
		// first renders.
		m_adapterSettings = new SettingItemAdapter();
		m_lstSettings.setAdapter(m_adapterSettings);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnBack:
			// 수정된 내용을 적용하기 위해서는 카트에 담아야 한다고 안내
			if (mFromCart) {
				// The dialog sets mIsDirty when the user picks the move option. The cart and
				// non-cart branches differ only in the message text.
				Confirm2Dlg dlg = new Confirm2Dlg(PrintSettingActivity.this, "편집을 취소하고 장바구니로 이동하시겠습니까?\n" +
						"수정된 내용을 적용하려면 -> 키를 눌러 장바구니에 저장해야 합니다.\n" ,
						"이동", "취소");
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Confirm2Dlg cDlg = (Confirm2Dlg)dialog;
						if(cDlg.mIsDirty) {
							// From the cart, onBackPressed goes straight to CartActivity.
							// Otherwise it shows its own yes/no dialog, so this path asks twice
							// before finishing.
							onBackPressed();
						}
					}
				});
			} else {
				Confirm2Dlg dlg = new Confirm2Dlg(PrintSettingActivity.this, "편집을 취소하고 메뉴로 이동하시겠습니까?\n" +
						"수정된 내용을 적용하려면 -> 키를 눌러 장바구니에 저장해야 합니다.\n" ,
						"이동", "취소");
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Confirm2Dlg cDlg = (Confirm2Dlg)dialog;
						if(cDlg.mIsDirty) {
							onBackPressed();
						}
					}
				});
			}
			break;
		case R.id.btnNext:
			SharedPreferences sharedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
			// When face checking is turned off (the stored key is false), the order is saved with
			// no detection pass.
			if (!sharedPref.getBoolean("photoprint_face_check", true)) {
				DoSave(mPrintInfo);
			} else {
				// mFaceDetectionGuide is set to true the first time the face guide is dismissed.
				// After that, the detection dialog opens directly.
				if (mPrintInfo.mFaceDetectionGuide) {
					PhotoPrintFaceDetectDlg dlg = new PhotoPrintFaceDetectDlg(PrintSettingActivity.this,mPrintInfo);
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							PhotoPrintFaceDetectDlg pDlg = (PhotoPrintFaceDetectDlg) dialog;
							// The user chose not to see detection again. After the notice is
							// closed the key is stored as false, so later presses skip detection,
							// and the order is saved.
							if (pDlg.isUnshow) {
								Alert1Dlg dlg = new Alert1Dlg(PrintSettingActivity.this, "알림", "메인 페이지에서 메뉴버튼을 누르신후 설정/SNS메뉴에서 다시 켤수 있습니다.");
								dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										//읽음처리
										SharedPreferences sharedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
										SharedPreferences.Editor edit = sharedPref.edit();
										edit.putBoolean("photoprint_face_check", false);
										edit.commit();
										DoSave(mPrintInfo);
									}
								});
								dlg.show();
							} else if (pDlg.isError) {
								// On a detection error nothing is saved and the user stays on this
								// screen to retry.
								Toast.makeText(PrintSettingActivity.this, "네트워크가 불안정합니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
							} else if (pDlg.mIsDetected) {
								// mCompletedCount is the index of the photo the dialog stopped on.
								// It is kept in mCheckedCount for the alert below and so that
								// gotoNext can resume after it.
								mCheckedCount = pDlg.mCompletedCount;
								// Result 1 means a photo needs the user's attention. Result 2
								// means detection finished and the order can be saved. Any other
								// value with mIsDetected set closes the flow without saving.
								if (pDlg.mResult == 1) {
									PrintPhoto photo = mPrintInfo.photoList.get(mCheckedCount);
									PhotoFaceAlertDlg aDlg = new PhotoFaceAlertDlg(PrintSettingActivity.this, photo);
									aDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											PhotoFaceAlertDlg alertDlg = (PhotoFaceAlertDlg) dialog;
											// mResult true means the user accepted the photo as it
											// is. With mCheckedAllApply every remaining photo is
											// accepted and the order is saved; otherwise only this
											// photo is marked and detection continues after it.
											if (alertDlg.mResult) {
												if (alertDlg.mCheckedAllApply) {
													//전체적용(체크된 사진은 확인을 한경우)
													DoSave(mPrintInfo);
												} else {
													//그외(체크된 사진만 다시확인한경우)
													mPrintInfo.photoList.get(mCheckedCount).mFaceChecked = true;
													// gotoNext restarts detection from mCheckedCount +
													// 1, so the photo just accepted is not examined
													// again.
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															gotoNext();
														}
													});
												}
											} else {
												//인화옵션이미지변경 페이지로 가기
												Intent intent = new Intent(PrintSettingActivity.this, PrintOption1Activity.class);
												// The user wants to change the photo, so the
												// single-photo editor opens at that index with the
												// whole order, and this screen finishes.
												intent.putExtra("PRINT_INFO", mPrintInfo);
												intent.putExtra("fromcart", mFromCart);
												intent.putExtra("curIndex", mCheckedCount);
												startActivity(intent);
												finish();
												overridePendingTransition(0, 0);
											}
										}
									});
									aDlg.show();
								} else if (pDlg.mResult == 2) {
									// Result 2 ends detection with nothing left to review, so the
									// order is saved.
									DoSave(mPrintInfo);
								}
							} else {
								// Nothing was flagged, so the order is saved directly.
								DoSave(mPrintInfo);
							}
						}
					});
					dlg.show();
				} else {
					// Kept in a field so onFlipperActionCallback can route swipes to this dialog
					// while it is open.
					mPhotoPrintFaceGuideDlg = new PhotoPrintFaceGuideDlg(PrintSettingActivity.this);
					mPhotoPrintFaceGuideDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							//얼굴인식 보정 처리 시작
							mPrintInfo.mFaceDetectionGuide = true;
							// isConfirm starts detection. Otherwise the user skipped it, and
							// isUnShow says whether they also turned it off for good.
							PhotoPrintFaceGuideDlg gDlg = (PhotoPrintFaceGuideDlg)dialog;
							if (gDlg.isConfirm) {
								// mCopy is the same object as mPrintInfo; no copy is made, so
								// changes the detection dialog makes to it are seen through
								// mPrintInfo.
								final CartInfo mCopy = mPrintInfo;
								PhotoPrintFaceDetectDlg dlg = new PhotoPrintFaceDetectDlg(PrintSettingActivity.this, mCopy);
								dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										PhotoPrintFaceDetectDlg pDlg = (PhotoPrintFaceDetectDlg)dialog;
										if (pDlg.isUnshow) {
											Alert1Dlg dlg = new Alert1Dlg(PrintSettingActivity.this, "알림", "메인 페이지에서 메뉴버튼을 누르신후 설정/SNS메뉴에서 다시 켤수 있습니다.");
											dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface dialog) {
													SharedPreferences sharedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
													SharedPreferences.Editor edit = sharedPref.edit();
													edit.putBoolean("photoprint_face_check", false);
													edit.commit();
													DoSave(mPrintInfo);
												}
											});
											dlg.show();
										} else if (pDlg.isError) {
											Toast.makeText(PrintSettingActivity.this, "네트워크가 불안정합니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
										} else if (pDlg.mIsDetected) {
											mCheckedCount = pDlg.mCompletedCount;
											if (pDlg.mResult == 1) {
												PrintPhoto photo = mPrintInfo.photoList.get(mCheckedCount);
												PhotoFaceAlertDlg aDlg = new PhotoFaceAlertDlg(PrintSettingActivity.this, photo);
												aDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
													@Override
													public void onDismiss(DialogInterface dialog) {
														PhotoFaceAlertDlg alertDlg = (PhotoFaceAlertDlg) dialog;
														if (alertDlg.mResult) {
															if (alertDlg.mCheckedAllApply) {
																//전체적용(체크된 사진은 확인을 한경우)
																DoSave(mPrintInfo);
															} else {
																//그외(체크된 사진만 다시확인한경우)
																mPrintInfo.photoList.get(mCheckedCount).mFaceChecked = true;
																runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		gotoNext();
																	}
																});
															}
														} else {
															//인화옵션이미지변경 페이지로 가기
															Intent intent = new Intent(PrintSettingActivity.this, PrintOption1Activity.class);
															intent.putExtra("PRINT_INFO", mPrintInfo);
															intent.putExtra("fromcart", mFromCart);
															intent.putExtra("curIndex", mCheckedCount);
															startActivity(intent);
															finish();
															overridePendingTransition(0, 0);
														}
													}
												});
												aDlg.show();
											} else if (pDlg.mResult == 2) {
												DoSave(mPrintInfo);
											}
										} else {
											DoSave(mPrintInfo);
										}
									}
								});
								dlg.show();

							} else { //cancel 다시보지않기버턴 눌렀을 경우
								// Skipping with the don't-show-again choice shows a notice and
								// stores the key as false before saving. A plain skip saves at
								// once.
								if (gDlg.isUnShow) {
									Alert1Dlg dlg = new Alert1Dlg(PrintSettingActivity.this, "알림", "메인 페이지에서 메뉴버튼을 누르신후\n설정/SNS메뉴에서 다시 켤수 있습니다.");
									dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											SharedPreferences sharedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
											SharedPreferences.Editor edit = sharedPref.edit();
											edit.putBoolean("photoprint_face_check", false);
											edit.commit();
											DoSave(mPrintInfo);
										}
									});
									dlg.show();
								} else {
									DoSave(mPrintInfo);
								}
							}
						}
					});
					mPhotoPrintFaceGuideDlg.show();
				}//mFaceDetectionGuide
			}
			break;
		case R.id.btnDelAll:
			// With no photos there is nothing to delete, and the handler returns before building
			// the dialog.
			if (mPrintInfo.photoList.size() < 1) return;
			
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PrintSettingActivity.this);
			alertBuilder.setMessage("전체사진을 삭제하시겠습니까?").setCancelable(false)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Clears the order and the shared selection of thumbnail ids, so
								// the selection screen opens with nothing ticked. This screen then
								// finishes.
								mPrintInfo.photoList.clear();
								PhotoImageContents.selectedThumbIds.clear();

								Intent intent = new Intent(PrintSettingActivity.this, PhotoSelectMainActivity.class);
								intent.putExtra("PRINT_INFO", mPrintInfo);
								intent.putExtra("fromcart", mFromCart);
								PrintSettingActivity.this.startActivity(intent);
								PrintSettingActivity.this.finish();
								PrintSettingActivity.this.overridePendingTransition(0, 0);
							}
						})
						.setNegativeButton("취소", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
			alertBuilder.create().show();
			break;
		case R.id.btnSetAll:
			if (mPrintInfo.photoList.size() < 1) return;
			
			// Opens the apply-to-all option screen with the whole order and finishes this one; a
			// non-empty list is required.
			Intent intent = new Intent(this, PrintOption2Activity.class);
			intent.putExtra("PRINT_INFO", mPrintInfo);
			intent.putExtra("fromcart", mFromCart);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.btnAddPhoto:
			// The size dialog leaves mSelectedSize at -1 when nothing was chosen, and then nothing
			// happens.
			PhotoPrintSizeDlg dlg = new PhotoPrintSizeDlg(PrintSettingActivity.this);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					PhotoPrintSizeDlg sizeDlg = (PhotoPrintSizeDlg)dialog;
					if (sizeDlg.mSelectedSize != -1) {
						Intent intent = new Intent(PrintSettingActivity.this, PhotoSelectMainActivity.class);
						intent.putExtra("PRINT_INFO", mPrintInfo);
						int selectSize = sizeDlg.mSelectedSize;
						// Dialog positions 0 to 6 pass through unchanged. Position 7 becomes size
						// code 10, and later positions drop by one (8 becomes 7, 9 becomes 8).
						// This matches the step order used by the size buttons: 0 to 6, then 10,
						// then 7 upward.
						if (selectSize > 6) {
							if (selectSize == 7) {
								selectSize = 10;
							} else {
								selectSize--;
							}
						}
						intent.putExtra("PRINT_SIZE", selectSize);
						intent.putExtra("fromcart", mFromCart);
						intent.putExtra("addPhoto", true);
						// This screen is not finished here. The selection screen returns the
						// updated order to onActivityResult under REQ_ADD_PHOTO.
						PrintSettingActivity.this.startActivityForResult(intent, REQ_ADD_PHOTO);
						PrintSettingActivity.this.overridePendingTransition(0, 0);
					}
				}
			});
			dlg.show();

			break;
		}
	}

	PrintGuideDlg mPhotoGuideDlg;
	PhotoPrintFaceGuideDlg mPhotoPrintFaceGuideDlg;
	/**
	 * Reopens the detection dialog partway through the list, so one review pass can accept photos
	 * one at a time, each acceptance resuming from the next index. Its outcome handling matches
	 * the first pass in onClick.
	 */
	private void gotoNext() {
		PhotoPrintFaceDetectDlg dlg = new PhotoPrintFaceDetectDlg(PrintSettingActivity.this,mPrintInfo);
		// Setting mCompletedCount before show makes the dialog start at the photo after the one
		// just accepted. For example, after accepting index 2 the scan resumes at index 3.
		dlg.mCompletedCount = mCheckedCount + 1;
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				PhotoPrintFaceDetectDlg pDlg = (PhotoPrintFaceDetectDlg) dialog;
				if (pDlg.isUnshow) {
					Alert1Dlg dlg = new Alert1Dlg(PrintSettingActivity.this, "알림", "메인 페이지에서 메뉴버튼을 누르신후\n설정/SNS메뉴에서 다시 켤수 있습니다.");
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							SharedPreferences sharedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = sharedPref.edit();
							edit.putBoolean("photoprint_face_check", false);
							edit.commit();
							DoSave(mPrintInfo);
						}
					});
					dlg.show();
				} else if (pDlg.isError) {
					Toast.makeText(PrintSettingActivity.this, "네트워크가 불안정합니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
				} else if (pDlg.mIsDetected) {
					// Each pass overwrites mCheckedCount, so a later acceptance resumes after the
					// newest flagged photo.
					mCheckedCount = pDlg.mCompletedCount;
					if (pDlg.mResult == 1) {
						PrintPhoto photo = mPrintInfo.photoList.get(mCheckedCount);
						PhotoFaceAlertDlg aDlg = new PhotoFaceAlertDlg(PrintSettingActivity.this, photo);
						aDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								PhotoFaceAlertDlg alertDlg = (PhotoFaceAlertDlg) dialog;
								if (alertDlg.mResult) {
									if (alertDlg.mCheckedAllApply) {
										//전체적용(체크된 사진은 확인을 한경우)
										DoSave(mPrintInfo);
									} else {
										//그외(체크된 사진만 다시확인한경우)
										mPrintInfo.photoList.get(mCheckedCount).mFaceChecked = true;
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												gotoNext();
											}
										});
									}
								} else {
									//인화옵션이미지변경 페이지로 가기
									Intent intent = new Intent(PrintSettingActivity.this, PrintOption1Activity.class);
									intent.putExtra("PRINT_INFO", mPrintInfo);
									intent.putExtra("fromcart", mFromCart);
									intent.putExtra("curIndex", mCheckedCount);
									startActivity(intent);
									finish();
									overridePendingTransition(0, 0);
								}
							}
						});
						aDlg.show();
					} else if (pDlg.mResult == 2) {
						DoSave(mPrintInfo);
					}
				} else {
					DoSave(mPrintInfo);
				}
			}
		});
		dlg.show();
	}


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful add-photo result is handled; any other result leaves the current order
		// and list untouched.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_ADD_PHOTO) {
				mPrintInfo = (CartInfo) data.getSerializableExtra("PRINT_INFO");
				for (int i = mPrintInfo.photoList.size()-1; i >= 0; i--) {
					mPrintInfo.photoList.get(i).m_strTakenDate = mPrintInfo.photoList.get(i).getTokenDate();
					// Photos added on the selection screen get the same taken-date refresh as in
					// onCreate and the order-wide paper type, so every photo in the order shares
					// one m_nPaperType.
					mPrintInfo.photoList.get(i).m_nPaperType = mPrintInfo.m_nPaperType;
				}
				// Rebuilds the list with a new adapter so rows for the added photos are created.
				new ViewInitProcess().execute();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// From the cart, back goes straight to CartActivity with no confirmation, and edits reach
		// the cart only through the static shared object.
		if (mFromCart){
			Intent intent = new Intent(PrintSettingActivity.this, CartActivity.class);
			startActivity(intent);
			finish();
			PrintSettingActivity.this.overridePendingTransition(0, 0);
			return;
		}
		// Outside the cart, back asks first and finishes only when the user answers yes, which
		// sets mIsDirty.
		Confirm2Dlg cDlg = new Confirm2Dlg(PrintSettingActivity.this, "편집을 취소하고\n메인화면으로 이동하시겠습니까?", "예", "아니오");
		cDlg.show();
		cDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Confirm2Dlg dlg = (Confirm2Dlg)dialog;
				if(dlg.mIsDirty) {
					finish();
				}
			}
		});



	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	ArrayList<ShowImageProcess> mListImageProcess = new ArrayList<ShowImageProcess>();
	/**
	 * A recycled row reuses its ImageView, so an earlier task for the same view may still be
	 * running for another photo. Cancelling it and setting isFinished keeps a late result from
	 * painting the wrong preview over the new one.
	 */
	private void AddNewImageProcess(ShowImageProcess process){
		// Same Image New Drawing
		for (int i = mListImageProcess.size() - 1; i >= 0; i--) {
			ShowImageProcess oldProcess = mListImageProcess.get(i);
			// Compares the view objects, so only tasks aimed at this exact ImageView are stopped;
			// tasks for other rows keep running.
			if (oldProcess.curImageView.equals(process.curImageView)) {
				oldProcess.isFinished = true;
				oldProcess.cancel(true);
				mListImageProcess.remove(i);
			}
		}

		// The task is added after execute; onPostExecute removes it again when it completes.
		process.execute();	//start task
		mListImageProcess.add(process);
	}

	/**
	 * Caches one row's child views in the row's tag, so rebinding a recycled row does not search
	 * the layout again.
	 */
	public class ViewHolder {
		public ImageView imgPhoto ;

		public ImageView imgPrintBorder;
		public ImageView imgCompenType;
		public TextView txtPrintCount;
		public TextView txtPrintSize;
		public TextView txtPrintBorder;

		public RelativeLayout layoutBtnTakenDate;
		public TextView txtTakenDate;
		public ImageView imgTakenDate;

		public LinearLayout layoutPrintCount;
		public Button btnPrintCountDown;
		public Button btnPrintCountUp;
		public Button btnPrintSizeUp;
		public Button btnPrintSizeDown;
		public LinearLayout layoutBtnCompenType;
		public RelativeLayout layoutBtnDelete;

		public RelativeLayout layoutBtnPrintBorder, layoutBtnViewLarge;

		public RelativeLayout layoutBtnSetBorder;
		public ImageView imgSetBorder;
		public TextView txtSetBorder;
	}

	/**
	 * Counts consecutive touch-downs on the same count button. Reaching touchMaxCount opens the
	 * direct-entry count dialog in place of another step.
	 */
	private int touchCount = 0;
	private int touchMaxCount = 5;
	private View beforeView = null;
	/**
	 * Set when the fifth touch opens the dialog. The click that follows that touch sees it, clears
	 * it and skips its step, so the dialog does not also change the count.
	 */
	private boolean countDownUpFlag = false;
	/**
	 * No timing is involved: any five touch-downs in a row on the same button trigger it, and
	 * touching another view restarts the count at 1. For example, five taps on plus add 4 and then
	 * open the dialog.
	 */
	View.OnTouchListener ContinousTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (beforeView == null){
					beforeView = v;
					touchCount = 1;
				} else {
					if (beforeView == v) {
						touchCount++;
						if(touchCount == touchMaxCount){	// if 5 times click the button, temp button click action.
							beforeView = null;
							touchCount = 0;
							countDownUpFlag = true;
							// The button's tag is the row's count TextView, and that view's tag is
							// the row index; both are set at the end of getView.
							TextView txtCount = (TextView)v.getTag();
							final int index = (Integer)txtCount.getTag();
							final PrintPhoto photo = mPrintInfo.photoList.get(index);
							PrintCountDlg dlg = new PrintCountDlg(PrintSettingActivity.this, photo.m_nPageCount);
							dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									PrintCountDlg aDlg = (PrintCountDlg)dialog;
									if (aDlg.mIsDirty) {
										showPrintCountConfirmDlg(index, aDlg.mCount, txtCount);
									}
								}
							});
							dlg.show();
						}
					} else {
						beforeView = v;
						touchCount = 1;
					}
				}
			}
			// Returns false so the normal click still fires and can apply or skip its step
			// according to countDownUpFlag.
			return false;
		}
	};

	/**
	 * Asks the user to confirm the chosen count before applying it. The message and the row text
	 * use grouped digits, so 1234 shows as 1,234, while the plus and minus buttons show plain
	 * digits.
	 */
	private void showPrintCountConfirmDlg(final int index, final int count, final TextView txtCount) {
		Confirm4Dlg cDlg = new Confirm4Dlg(PrintSettingActivity.this, String.format("%,d장으로 변경하시겠습니까?", count));
		cDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Confirm4Dlg cDlg1 = (Confirm4Dlg)dialog;
				if (cDlg1.mIsDirty) {
					PrintPhoto photo = mPrintInfo.photoList.get(index);
					photo.m_nPageCount = count;
					// Only the row's TextView is updated; the list is not rebound.
					txtCount.setText(String.format("%,d", photo.m_nPageCount));
				}
			}
		});
		cDlg.show();
	}

	/** 이미지 뷰 작업 için async task */
	private class ShowImageProcess extends AsyncTask<Void, Void, Void> {
		/**
		 * The view and photo are set by the caller before execute; curImageView is also the key
		 * AddNewImageProcess uses to cancel older tasks.
		 */
		public ImageView curImageView;
		public PrintPhoto curPrintPhoto;
		/**
		 * Set by AddNewImageProcess when a newer task takes over this view, so a result that still
		 * arrives is not painted.
		 */
		public Boolean isFinished = false;

		Bitmap bitmap;

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// Any exception leaves bitmap null, and onPostExecute then sets a null bitmap,
				// which leaves the row blank.
				bitmap = PrintOptionImageUtils.makePrintPreviewBitmap(PrintSettingActivity.this, curPrintPhoto, false);

			} catch(Exception e){ }

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// A cancelled task paints nothing and does not remove itself; AddNewImageProcess has
			// already taken it out of the list.
			if (isCancelled()) return;

			try {
				if (!isFinished)
					curImageView.setImageBitmap(bitmap);	// 여기서 getView의 Invalidate 다시 함!
				// Removes the finished task whether or not it painted, so the list holds only
				// tasks that are still pending.
				mListImageProcess.remove(this);	// 생성한 것 제거
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Its background step only posts to ViewShowHandler, so InitView and the loading dialog run on
	 * the main thread once the message is handled.
	 */
	private class ViewInitProcess extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			ViewShowHandler.sendEmptyMessage(0);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Rows map one-to-one onto mPrintInfo.photoList. Each bind reattaches every listener with the
	 * current index, so the captured indices stay correct after deletions trigger
	 * notifyDataSetChanged.
	 */
	class SettingItemAdapter extends BaseAdapter
	{
		DecimalFormat commaFormatter = new DecimalFormat("#,##0");

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			Log.e("TEST", "getView");
			ViewHolder holder;

			// A new row is inflated and its views are cached in a ViewHolder; a recycled row
			// reuses the holder from its tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.print_setting_item, null);

				holder = new ViewHolder();
				holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);

				holder.imgPrintBorder = (ImageView) convertView.findViewById(R.id.imgPrintBorder);
				holder.imgCompenType = (ImageView) convertView.findViewById(R.id.imgCompenType);
				holder.txtPrintCount = (TextView) convertView.findViewById(R.id.txtPrintCount);
				holder.txtPrintSize = (TextView) convertView.findViewById(R.id.txtPrintSize);
				holder.txtPrintBorder = (TextView) convertView.findViewById(R.id.txtPrintBorder);

				holder.layoutPrintCount = (LinearLayout) convertView.findViewById(R.id.layoutPrintCount);
				holder.btnPrintCountDown = (Button) convertView.findViewById(R.id.btnPrintCountDown);
				holder.btnPrintCountUp = (Button) convertView.findViewById(R.id.btnPrintCountUp);
				holder.btnPrintSizeUp = (Button) convertView.findViewById(R.id.btnPrintSizeUp);
				holder.btnPrintSizeDown = (Button) convertView.findViewById(R.id.btnPrintSizeDown);
				holder.layoutBtnCompenType = (LinearLayout) convertView.findViewById(R.id.btnCompenType);
				holder.layoutBtnDelete = (RelativeLayout) convertView.findViewById(R.id.btnDelete);

				holder.layoutBtnPrintBorder = (RelativeLayout) convertView.findViewById(R.id.btnPrintBorder);
				holder.layoutBtnViewLarge = (RelativeLayout) convertView.findViewById(R.id.btnViewLarge);

				holder.layoutBtnTakenDate = (RelativeLayout) convertView.findViewById(R.id.btnTakenDate);
				holder.txtTakenDate = (TextView) convertView.findViewById(R.id.txtTakenDate);
				holder.imgTakenDate = (ImageView) convertView.findViewById(R.id.imgTakenDate);

				holder.layoutBtnSetBorder = (RelativeLayout) convertView.findViewById(R.id.btnSetBorder);
				holder.imgSetBorder = (ImageView) convertView.findViewById(R.id.imgSetBorder);
				holder.txtSetBorder = (TextView) convertView.findViewById(R.id.txtSetBorder);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// Recycles the bitmap still shown by the reused row before a new preview is
				// requested. The ImageView is cleared a few steps later, so the recycled bitmap is
				// not drawn again.
				Drawable drawable = holder.imgPhoto.getDrawable();
				if (drawable != null && drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}

			// index is the adapter position, which is also the photo's index in photoList.
			PrintPhoto photo = mPrintInfo.photoList.get(index);
			
			// Print Size
			String sSize = GlobalFunction.getPrintSizeString(photo.m_nPrintSize);
			holder.txtPrintSize.setText(sSize);
						
			// The X and Y rates are recomputed from the current size code on every bind, so they
			// always follow m_nPrintSize before the preview renders.
			photo.m_fXRate = GlobalFunction.getImageXRate(photo.m_nPrintSize);
			photo.m_fYRate = GlobalFunction.getImageYRate(photo.m_nPrintSize);

			try {
				// Clears the old preview right away so the reused row does not show another photo
				// while the new task runs.
				holder.imgPhoto.setImageBitmap(null);
				ShowImageProcess process = new ShowImageProcess();
				process.curImageView = holder.imgPhoto;
				process.curPrintPhoto = photo;
				AddNewImageProcess(process);
				
			} catch(Exception e){
				e.printStackTrace();
			}

			final ViewHolder holder_ = holder;
			// Tapping the count area opens direct entry; a changed value still goes through the
			// confirm dialog before it is applied.
			holder.layoutPrintCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final PrintPhoto photo = mPrintInfo.photoList.get(index);
					final PrintCountDlg dlg = new PrintCountDlg(PrintSettingActivity.this, photo.m_nPageCount);
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							PrintCountDlg aDlg = (PrintCountDlg)dialog;
							if (aDlg.mIsDirty) {
								showPrintCountConfirmDlg(index, aDlg.mCount, holder_.txtPrintCount);
							}
						}
					});
					dlg.show();
				}
			});
			
			holder.btnPrintSizeUp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PrintPhoto photo = mPrintInfo.photoList.get(index);
					
					// Size codes step in the order 0 to 6, 10, 7, 8, 9, and 9 is the top. From 6
					// the next size is 10, and from 10 it is 7.
					if (photo.m_nPrintSize == 9) return;
					int size = photo.m_nPrintSize + 1;
					if (photo.m_nPrintSize == 6) size = 10;
					if (photo.m_nPrintSize == 10) size = 7;
					
					// The larger size is applied only if the photo's pixel size can be printed at
					// it; otherwise an alert describes the size and nothing changes.
					if (!PrintOptionImageUtils.isCanPrintImage(0, 0, photo.m_nWidth, photo.m_nHeight, size)) {
						String msg = "사이즈를 조절할 수 없습니다.\n("+GlobalFunction.getPrintSizeStringAndComment(size);
						ShowAlertCancelDialog(msg);
						return;
					}
					photo.m_nPrintSize = size;
					// Clears the face-check mark, so a face detection pass examines this photo
					// again at its new size.
					photo.mFaceChecked = false;
					
					photo.m_fXRate = GlobalFunction.getImageXRate(photo.m_nPrintSize);
					photo.m_fYRate = GlobalFunction.getImageYRate(photo.m_nPrintSize);
					
					String sSize = GlobalFunction.getPrintSizeString(photo.m_nPrintSize);
					holder.txtPrintSize.setText(sSize);

					// Resets the crop for the new size before the preview is redrawn.
					PrintOptionImageUtils.setCropCoordinate(photo); // 자르기 정보 초기화
					
					ShowImageProcess process = new ShowImageProcess();
					process.curImageView = holder_.imgPhoto;
					process.curPrintPhoto = photo;
					AddNewImageProcess(process);
				}
			});
			
			holder.btnPrintSizeDown.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					PrintPhoto photo = mPrintInfo.photoList.get(index);					
					// Code 0 is the bottom of the order. Stepping down reverses the up order: from
					// 7 the size goes to 10, and from 10 to 6.
					if (photo.m_nPrintSize == 0) return;
					
					int size = photo.m_nPrintSize - 1;
					if (photo.m_nPrintSize == 7) size = 10;
					if (photo.m_nPrintSize == 10) size = 6;
					
					photo.m_nPrintSize = size;
					photo.mFaceChecked = false;

					photo.m_fXRate = GlobalFunction.getImageXRate(photo.m_nPrintSize);
					photo.m_fYRate = GlobalFunction.getImageYRate(photo.m_nPrintSize);
					
					String sSize = GlobalFunction.getPrintSizeString(photo.m_nPrintSize);
					holder.txtPrintSize.setText(sSize);
					
					PrintOptionImageUtils.setCropCoordinate(photo); // 자르기 정보 초기화

					ShowImageProcess process = new ShowImageProcess();
					process.curImageView = holder_.imgPhoto;
					process.curPrintPhoto = photo;
					AddNewImageProcess(process);
				}
			});
			
			// Copy counts stay between 1 and 9999 through the plus and minus buttons.
			holder.txtPrintCount.setText(String.valueOf(photo.m_nPageCount));
			holder.btnPrintCountUp.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Skips this step when the same touch just opened the direct-entry dialog; see
					// countDownUpFlag.
					if (!countDownUpFlag) {
						PrintPhoto photo = mPrintInfo.photoList.get(index);
						// At 9999 it steps back one before adding one, so the count stays at 9999.
						if (photo.m_nPageCount == 9999) photo.m_nPageCount--;
						photo.m_nPageCount++;
						holder.txtPrintCount.setText(String.valueOf(photo.m_nPageCount));
					} else {
						countDownUpFlag = false;
					}					
				}
			});
			holder.btnPrintCountDown.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					if (!countDownUpFlag) {
						PrintPhoto photo = mPrintInfo.photoList.get(index);
						// Never goes below 1. For example, 1 stays 1 and 3 becomes 2.
						int count = photo.m_nPageCount > 1 ? (photo.m_nPageCount - 1) : 1;
						photo.m_nPageCount = count;
						holder.txtPrintCount.setText(String.valueOf(photo.m_nPageCount));
					} else {
						countDownUpFlag = false;
					}
				}
			});

			// These tags chain each button to its row's count view and row index, which
			// ContinousTouchListener reads on its fifth touch.
			holder.txtPrintCount.setTag(index);
			holder.btnPrintCountUp.setTag(holder.txtPrintCount);
			holder.btnPrintCountUp.setOnTouchListener(ContinousTouchListener);
			holder.btnPrintCountDown.setTag(holder.txtPrintCount);
			holder.btnPrintCountDown.setOnTouchListener(ContinousTouchListener);
			

			// Type 1 shows the fit-to-paper label; every other value shows fit-to-image.
			if (photo.m_nPrintType == 1){
				holder.imgPrintBorder.setImageResource(R.drawable.pale_print_fit_icon);
				holder.txtPrintBorder.setText("인화지맞춤");
			} else {
				holder.imgPrintBorder.setImageResource(R.drawable.pale_print_no_fit_icon);
				holder.txtPrintBorder.setText("이미지맞춤");
			}
			
			holder.layoutBtnPrintBorder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final AlertDialog.Builder dlgOptions = new AlertDialog.Builder(PrintSettingActivity.this);
					dlgOptions.setTitle("옵션 선택");					
					dlgOptions.setItems(GlobalConst.PRINT_OPTIONS, new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PrintPhoto photo = mPrintInfo.photoList.get(index);
								
							// The chosen option index is stored plus one, so the first option
							// gives type 1. The crop is then reset because the fit mode changes
							// the printed area.
							photo.m_nPrintType = which + 1;
							if (photo.m_nPrintType == 1){
								holder.imgPrintBorder.setImageResource(R.drawable.pale_print_fit_icon);
								holder.txtPrintBorder.setText("인화지맞춤");
							} else {
								holder.imgPrintBorder.setImageResource(R.drawable.pale_print_no_fit_icon);
								holder.txtPrintBorder.setText("이미지맞춤");
							}
							
							PrintOptionImageUtils.setCropCoordinate(photo); // 자르기 정보 초기화

							ShowImageProcess process = new ShowImageProcess();
							process.curImageView = holder_.imgPhoto;
							process.curPrintPhoto = photo;
							AddNewImageProcess(process);
						}
					});
					dlgOptions.create().show();
				}
			});

			// Border 1 shows the bordered icon; every other value shows none.
			if (photo.m_nBorder == 1){
				holder.imgSetBorder.setImageResource(R.drawable.grey_print_border);
				holder.txtSetBorder.setText("테두리있음");
			} else {
				holder.imgSetBorder.setImageResource(R.drawable.grey_print_no_border);
				holder.txtSetBorder.setText("테두리없음");
			}

			holder.layoutBtnSetBorder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final AlertDialog.Builder dlgOptions = new AlertDialog.Builder(PrintSettingActivity.this);
					dlgOptions.setTitle("테두리 설정");
					dlgOptions.setItems(GlobalConst.PRINT_BORDER_TYPES, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PrintPhoto photo = mPrintInfo.photoList.get(index);

							// The first option (which 0) stores 1, the bordered state, and the
							// second stores 0. The crop is kept and only the preview is redrawn.
							photo.m_nBorder = (which + 1)%2;
							if (photo.m_nBorder == 1){
								holder.imgSetBorder.setImageResource(R.drawable.grey_print_border);
								holder.txtSetBorder.setText("테두리있음");
							} else {
								holder.imgSetBorder.setImageResource(R.drawable.grey_print_no_border);
								holder.txtSetBorder.setText("테두리없음");
							}

							ShowImageProcess process = new ShowImageProcess();
							process.curImageView = holder_.imgPhoto;
							process.curPrintPhoto = photo;
							AddNewImageProcess(process);
						}
					});
					dlgOptions.create().show();
				}
			});
			
			holder.layoutBtnDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A custom confirmation dialog; only its OK button deletes.
					final Dialog alert = new Dialog(PrintSettingActivity.this, R.style.FullHeightDialog);
					alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
					alert.setContentView(R.layout.dlg_alert_delete);

					Button btnOK = (Button)alert.findViewById(R.id.ok_action);
					btnOK.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							alert.dismiss();

							try {
								PrintPhoto photo = mPrintInfo.photoList.get(index);
								
								// Removes by object, using the index captured when the row was
								// bound; any exception here is swallowed.
								mPrintInfo.photoList.remove(photo);

								// Deleting the last photo clears the thumbnail selection and goes
								// back to the selection screen, the same as deleting all.
								if (mPrintInfo.photoList.size() == 0) {
									PhotoImageContents.selectedThumbIds.clear();

									Intent intent = new Intent(PrintSettingActivity.this, PhotoSelectMainActivity.class);
									intent.putExtra("PRINT_INFO", mPrintInfo);
									intent.putExtra("fromcart", mFromCart);
									PrintSettingActivity.this.startActivity(intent);
									PrintSettingActivity.this.finish();
									PrintSettingActivity.this.overridePendingTransition(0, 0);
								}
								
								// Rebinds the visible rows so each gets its new index after the
								// removal.
								SettingItemAdapter.this.notifyDataSetChanged();
							} catch(Exception e) { }								
						}
					});

					Button btnCancel = (Button)alert.findViewById(R.id.cancel_action);
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
					alert.show();
				}
			});

			holder.layoutBtnViewLarge.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the single-photo editor at this row's index with the whole order and
					// finishes this screen.
					Intent intent = new Intent(PrintSettingActivity.this, PrintOption1Activity.class);
					intent.putExtra("PRINT_INFO", mPrintInfo);
					intent.putExtra("fromcart", mFromCart);
					intent.putExtra("curIndex", index);
					startActivity(intent);
					PrintSettingActivity.this.finish();
					PrintSettingActivity.this.overridePendingTransition(0, 0);
				}
			});

			// m_nTakenDate 1 means the taken date is printed on the photo; 0 means it is not.
			if (photo.m_nTakenDate == 1){
				holder.imgTakenDate.setImageResource(R.drawable.pale_print_date_icon);
			} else {
				holder.imgTakenDate.setImageResource(R.drawable.pale_print_nodate_icon);
			}

			holder.layoutBtnTakenDate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences sharedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
					// The help dialog shows before the date choice until the user dismisses it
					// with mIsDirty set, which stores the key as false so later taps go straight
					// to the choice.
					if (sharedPref.getBoolean("photoprint_taken_date", true)) {
						PhotoPrintHelpDlg dlg = new PhotoPrintHelpDlg(PrintSettingActivity.this);
						dlg.mHelpCount = 3;
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								PhotoPrintHelpDlg pDlg = (PhotoPrintHelpDlg) dialog;
								if (pDlg.mIsDirty) {
									//설정저장
									SharedPreferences sharedPref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
									SharedPreferences.Editor edit = sharedPref.edit();
									edit.putBoolean("photoprint_taken_date", false);
									edit.commit();
								}
								// A date can be stamped only when the photo has a non-empty
								// m_strTakenDate; otherwise an alert explains that the EXIF data
								// has no taken date.
								if (mPrintInfo.photoList.get(index).m_strTakenDate != null && !mPrintInfo.photoList.get(index).m_strTakenDate.equals("")) {
									AlertDialog.Builder dlgOptions = new AlertDialog.Builder(PrintSettingActivity.this);
									dlgOptions.setTitle("촬영일 설정");
									dlgOptions.setItems(GlobalConst.PRINT_TAKEN_DATES, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											PrintPhoto photo = mPrintInfo.photoList.get(index);
											// The first option turns date stamping on and any
											// other turns it off; the preview is then redrawn to
											// show or hide the date.
											if (which == 0) {
												photo.m_nTakenDate = 1;
											} else {
												photo.m_nTakenDate = 0;
											}
											if (photo.m_nTakenDate == 1){
												holder.imgTakenDate.setImageResource(R.drawable.pale_print_date_icon);
											} else {
												holder.imgTakenDate.setImageResource(R.drawable.pale_print_nodate_icon);
											}

											ShowImageProcess process = new ShowImageProcess();
											process.curImageView = holder_.imgPhoto;
											process.curPrintPhoto = photo;
											AddNewImageProcess(process);
										}
									});
									dlgOptions.create().show();
								} else {
									AlertDlg dlg = new AlertDlg(PrintSettingActivity.this, "선택하신 사진의 EXIF 정보에\n촬영일이 없어 입력할수 없습니다.");
									dlg.show();
								}
							}
						});
						dlg.show();
					} else {
						// Same date choice as after the help dialog, used once help has been
						// turned off.
						if (mPrintInfo.photoList.get(index).m_strTakenDate != null && !mPrintInfo.photoList.get(index).m_strTakenDate.equals("")) {
							AlertDialog.Builder dlgOptions = new AlertDialog.Builder(PrintSettingActivity.this);
							dlgOptions.setTitle("촬영일 설정");
							dlgOptions.setItems(GlobalConst.PRINT_TAKEN_DATES, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									PrintPhoto photo = mPrintInfo.photoList.get(index);
									if (which == 0) {
										photo.m_nTakenDate = 1;
									} else {
										photo.m_nTakenDate = 0;
									}
									if (photo.m_nTakenDate == 1){
										holder.imgTakenDate.setImageResource(R.drawable.pale_print_date_icon);
									} else {
										holder.imgTakenDate.setImageResource(R.drawable.pale_print_nodate_icon);
									}

									ShowImageProcess process = new ShowImageProcess();
									process.curImageView = holder_.imgPhoto;
									process.curPrintPhoto = photo;
									AddNewImageProcess(process);
								}
							});
							dlgOptions.create().show();
						} else {
							AlertDlg dlg = new AlertDlg(PrintSettingActivity.this, "선택하신 사진의 EXIF 정보에\n촬영일이 없어 입력할수 없습니다.");
							dlg.show();
						}
					}
				}
			});
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			// Read on every layout pass, so rows follow photoList after any add or delete.
			return mPrintInfo.photoList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the photo; callers read photos from photoList
			// directly.
			return position;
		}
	}

	@Override
	public void onFlipperActionCallback(int action) {

		// The face guide takes priority once it has been created, since neither field is cleared
		// on dismiss. After that, swipes never reach the print guide.
		if (mPhotoPrintFaceGuideDlg != null) {
			mPhotoPrintFaceGuideDlg.onFlipperActionCallback(action);
		} else if (mPhotoGuideDlg != null) {
			mPhotoGuideDlg.onFlipperActionCallback(action);
		}
	}
}
