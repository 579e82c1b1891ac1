/*
 * Shows a swipeable, one-page-per-photo viewer over a list of file indexes and lets the user add
 * or remove each photo in a shared static selection. onCreate reads the indexes, the selection
 * limit, the minimum sizes and an optional page-slot table from the launching Intent, then opens
 * the gallery on the requested index. The adapter resolves each index against either the device
 * gallery list or one SNS source's file list, as chosen by m_nFromSNS. Selecting runs format,
 * pixel, byte-size and resolution checks and either records the photo at once or defers to a
 * PhotoCheckDlg whose dismiss handler records it. Removal and addition both update
 * selectedThumbIds, the per-file counts and m_arrGridIndex, which onBackPressed hands back as the
 * result.
 */
package fenralix.app.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.dialog.PhotoCheckDlg;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.OneFlingGallery;
import fenralix.app.utils.Utils;

public class ImageZoomViewerDuplicationActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shows one page per entry of m_arrFileIndexs; its item-selected listener keeps m_nCurPos in
	 * step with swipes.
	 */
	private OneFlingGallery mGallery;

	ZoomFilpImageAdapter mAdapter;
	/**
	 * File index to open on, from the "Sel" extra; onCreate matches it against m_arrFileIndexs to
	 * find the starting position.
	 */
	int id;

	/**
	 * 0 means indexes point into GalleryContents.galleryFiles; any other value picks the SNS
	 * source at that index in PhotoImageContents.SNS and is also stored as each SelThumb's Type.
	 */
	int m_nFromSNS;

	int m_nCurPos = 0;
	/**
	 * Maximum selection size from the Intent; 0 turns the limit off, and 1 closes the viewer as
	 * soon as one photo is committed directly.
	 */
	int IMG_COUNT = 0;

	/**
	 * Maps gallery positions to file indexes in the active source; the adapter is given this same
	 * list, so click handlers can resolve a position through either one.
	 */
	ArrayList<Integer> m_arrFileIndexs = new ArrayList<>();

	/**
	 * Per page, per slot flags telling whether a slot already holds a photo; MinWidHet has the
	 * same shape and gives each slot's minimum size.
	 */
	public ArrayList<ArrayList<Boolean>> select_Image_status = new ArrayList<>();
	public ArrayList<ArrayList<MinWidthHeightInfo>> MinWidHet = new ArrayList<>();

	/**
	 * Minimum size used outside page mode; it is compared after the photo's sides are swapped so
	 * the width is the shorter one.
	 */
	private int MIN_WIDTH = 0;
	private int MIN_HEIGHT = 0;

	/**
	 * True only when the Intent carried a "SelectStatus" table; it switches selection to
	 * slot-based page mode. m_bAllowException is passed to every check dialog as ALLOW_LOW.
	 */
	boolean m_bPageProduct = false;
	boolean m_bAllowException = true;

	/**
	 * Grid positions of files whose selection changed, each stored once; returned to the caller as
	 * "gridArray".
	 */
	ArrayList<Integer> m_arrGridIndex = new ArrayList<>();

	/**
	 * Scales every loaded image to 300dp wide while keeping its aspect ratio before Picasso
	 * displays it.
	 */
	Transformation transformation = new Transformation() {
		@Override
		public Bitmap transform(Bitmap source) {
			int targetWidth = GlobalFunction.dip2px(ImageZoomViewerDuplicationActivity.this, 300.0F);

			// Computed in float to keep the ratio; e.g. a 4000x3000 source with a 900px target
			// gives 900 / 4000 * 3000 = 675.
			int targetHeight = (int) ((float) targetWidth / source.getWidth() * source.getHeight());
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			// createScaledBitmap can hand back the source itself when the size already matches, so
			// recycling it then would destroy the result.
			if (result != source) {
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// Picasso adds this key to the cache key of each request; it is constant because the
			// output depends only on the source and the fixed 300dp width.
			return "transformation" + " desiredWidth";
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setFinishOnTouchOutside(false);

		// Must come before setContentView, as window features cannot be requested after content is
		// set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_image_zoom_duplication_viewer);

		getWindow().setGravity(Gravity.CENTER);

		m_nFromSNS = getIntent().getIntExtra("FromSNS", 0);

		IMG_COUNT = getIntent().getIntExtra("IMG_COUNT", 0);
		// The "ImageList" extra is required; the position search below reads its size directly.
		m_arrFileIndexs = (ArrayList<Integer>) getIntent().getSerializableExtra("ImageList");

		select_Image_status = (ArrayList<ArrayList<Boolean>>) getIntent().getSerializableExtra("SelectStatus");

		if (select_Image_status == null) {
			m_bPageProduct = false;
		} else {
			m_bPageProduct = true;
		}

		// In page mode this must have the same page and slot counts as select_Image_status,
		// because it is indexed by the slot chosen there.
		MinWidHet = (ArrayList<ArrayList<MinWidthHeightInfo>>) getIntent().getSerializableExtra("MinWidHet");

		id = getIntent().getIntExtra("Sel", 0);

		MIN_WIDTH = getIntent().getIntExtra("MIN_WIDTH", 0);
		MIN_HEIGHT = getIntent().getIntExtra("MIN_HEIGHT", 0);

		m_bAllowException = getIntent().getBooleanExtra("ALLOW_EXCEPTION", true);

		// Finds the position of the requested index; e.g. a list of 7, 3, 9 with id 3 starts at
		// position 1, and an index not in the list leaves position 0.
		for (int i = 0; i < m_arrFileIndexs.size(); i++) {
			if (id == m_arrFileIndexs.get(i)) {
				m_nCurPos = i;
				break;
			}
		}

		m_arrGridIndex.clear();

		// Must run before setGalleryAdapter, since it is what looks up mGallery.
		initView();

		setGalleryAdapter();
		setChangeGallery(m_nCurPos);

	}

	private void initView() {

		findViewById(R.id.btnClose).setOnClickListener(this);

		findViewById(R.id.btnGoPrev).setOnClickListener(this);
		findViewById(R.id.btnGoNext).setOnClickListener(this);

		mGallery = (OneFlingGallery) findViewById(R.id.gallery);
		mGallery.setAlwaysDrawnWithCacheEnabled(true);
		// Hides the previous button on the first page and the next button on the last, so a
		// single-photo list hides both.
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				m_nCurPos = position;

				mGallery.clearDisappearingChildren();
				mGallery.clearAnimation();

				findViewById(R.id.btnGoPrev).setVisibility(View.VISIBLE);
				findViewById(R.id.btnGoNext).setVisibility(View.VISIBLE);

				if (position == 0) {
					findViewById(R.id.btnGoPrev).setVisibility(View.GONE);
				}
				if (position == m_arrFileIndexs.size() - 1) {
					findViewById(R.id.btnGoNext).setVisibility(View.GONE);
				}

				// Rebinds visible pages so the selection overlay and count reflect the current
				// state.
				mAdapter.notifyDataSetChanged();
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	/**
	 * Moves the gallery to pos; the selection listener then updates the arrow buttons.
	 */
	private void setChangeGallery(int pos) {
		if (mGallery != null) {
			mGallery.setSelection(pos);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Creates the adapter only once; later calls, such as from DownloadThumbnail, just rebind the
	 * existing pages.
	 */
	private void setGalleryAdapter() {
		if (mAdapter == null) {
			mAdapter = new ZoomFilpImageAdapter(this, m_arrFileIndexs);
			mGallery.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {

		Intent i = new Intent();
		i.putExtra("gridArray", m_arrGridIndex);

		if (m_bPageProduct) {
			i.putExtra("SelectStatus", select_Image_status);
			setResult(Activity.RESULT_OK, i);
			finish();
		} else {
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnClose:
			onBackPressed();
			break;
		case R.id.btnGoPrev:
			// The prefix operators update m_nCurPos before the gallery moves; the arrows are
			// hidden at the first and last position.
			setChangeGallery(--m_nCurPos);
			break;
		case R.id.btnGoNext:
			setChangeGallery(++m_nCurPos);
			break;
		}
	}

	/**
	 * Fetches an SNS photo's small image into a local file when it is not already there, showing
	 * applyLayout during the fetch and refreshing the adapter afterwards.
	 */
	private class DownloadThumbnail extends AsyncTask<Void, Void, Void> {

		public String imageUrl;
		public String filePath;
		public int success;

		public DownloadThumbnail(String url, String path) {
			imageUrl = url;
			filePath = path;
		}

		protected void onPreExecute() {
			success = 0;
			if (findViewById(R.id.applyLayout) != null)
				findViewById(R.id.applyLayout).setVisibility(View.VISIBLE);
		}

		protected Void doInBackground(Void... params) {

			File f = new File(filePath);
			// An existing file is kept as is, so repeated selections of one photo download it only
			// once.
			if (!f.exists())
				Utils.downloadImage_with_Get(imageUrl, filePath);
			return null;

		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			setGalleryAdapter();

			if (findViewById(R.id.applyLayout) != null)
				findViewById(R.id.applyLayout).setVisibility(View.GONE);

			runOnUiThread(new Runnable() {
				public void run() {

				}
			});
		}
	}

	/**
	 * Binds one page per file index, with the photo, a selected overlay, a "+N" count, a remove
	 * button and a select button.
	 */
	public class ZoomFilpImageAdapter extends BaseAdapter {

		private Context context;

		private ArrayList<Integer> arrImage;

		private int MARGIN = 0;

		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;

		public ZoomFilpImageAdapter(Context c, ArrayList<Integer> arrImage) {
			super();
			context = c;
			this.arrImage = arrImage;

			// Images are not cached in memory or on disk, are reset before loading and are
			// downsampled by powers of two.
			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.stub).showImageForEmptyUri(R.drawable.no_image_camera)
					.showImageOnFail(R.drawable.no_image_camera).cacheInMemory(false).cacheOnDisc(false).considerExifParams(true)
					.resetViewBeforeLoading(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888)
					.displayer(new SimpleBitmapDisplayer()).handler(new Handler()).build();

			imageLoader.init(new ImageLoaderConfiguration.Builder(this.context.getApplicationContext()).defaultDisplayImageOptions(options)
					.memoryCache(new WeakMemoryCache()).discCacheSize(100 * 1024 * 1024).build());

			MARGIN = Utils.convertDipToPixels(context, 18.0F);
		}

		public int getCount() {
			return arrImage.size();
		}

		public Object getItem(int position) {
			return arrImage.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			// Views are recycled, so every overlay, listener and tag below is set again on each
			// bind, in both the selected and unselected branches.
			if (convertView == null) {
				LayoutInflater ll = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = ll.inflate(R.layout.item_zoom_image_duplication, null);
			}

			int selection_count = 0;
			String image_path = "";

			// Builds a lookup key from the source type and thumbnail id to test whether this photo
			// is in selectedThumbIds.
			PhotoImageContents.SelThumb selected_thumb = new PhotoImageContents.SelThumb();
			selected_thumb.Type = m_nFromSNS;

			if (m_nFromSNS == 0) {
				GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(arrImage.get(position));
				selection_count = file.m_nSelectedCount;
				// Gallery files are loaded through a file URI, SNS files straight from their
				// original URL.
				image_path = "file://" + file.m_strFullPath;

				selected_thumb.ThumbIds = file.m_lThumbnailId;
			} else {
				SNSContents.SNSImageFile image_file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(arrImage.get(position));
				selection_count = image_file.m_nSelectedCount;
				image_path = image_file.m_strOriginalUrl;

				selected_thumb.ThumbIds = image_file.m_lThumbnailId;
			}

			ImageView selected_imageView = convertView.findViewById(R.id.iv_image);
			Picasso.get().load(image_path).transform(transformation).into(selected_imageView);

			int pos = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selected_thumb);

			// A non-negative pos means the photo is selected; the count badge appears only when it
			// was picked more than once, e.g. three picks show "+3".
			if (pos >= 0) {
				convertView.findViewById(R.id.iv_fill).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.iv_close).setVisibility(View.VISIBLE);

				if (selection_count > 1) {
					convertView.findViewById(R.id.tv_count).setVisibility(View.VISIBLE);
					((TextView) convertView.findViewById(R.id.tv_count)).setText("+" + selection_count);
				} else {
					convertView.findViewById(R.id.tv_count).setVisibility(View.GONE);
				}
			} else {
				convertView.findViewById(R.id.iv_fill).setVisibility(View.GONE);
				convertView.findViewById(R.id.iv_close).setVisibility(View.GONE);
				convertView.findViewById(R.id.tv_count).setVisibility(View.GONE);
			}

			ImageView closeview = convertView.findViewById(R.id.iv_close);
			// The tag carries the bound position so the handler resolves the photo shown on this
			// page, not one from an earlier binding of a recycled view.
			closeview.setTag(position);
			closeview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes one selection of this photo: the matching entry leaves
					// selectedThumbIds, the file's count drops and its selected flag clears at
					// zero, and in page mode the slot that entry held is freed.
					int real_position = (int) v.getTag();
					boolean isDirty = false;

					PhotoImageContents.SelThumb selected_thumb = new PhotoImageContents.SelThumb();
					selected_thumb.Type = m_nFromSNS;

					GalleryContents.GalleryFile file = null;
					SNSContents.SNSImageFile image_file = null;

					int grid_index = 0;

					if (m_nFromSNS == 0) {
						file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(real_position));

						selected_thumb.ThumbIds = file.m_lThumbnailId;
						grid_index = file.m_nGridPosition;
					} else {
						image_file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(m_arrFileIndexs.get(real_position));

						selected_thumb.ThumbIds = image_file.m_lThumbnailId;
						grid_index = image_file.m_nGridPosition;
					}

					// A negative result means this photo has no entry, and the click changes
					// nothing.
					int pos = PhotoImageContents.getLastContains(PhotoImageContents.selectedThumbIds, selected_thumb);

					if (pos >= 0) {

						PhotoImageContents.SelThumb real_selected_thumb = PhotoImageContents.selectedThumbIds.get(pos);

						PhotoImageContents.RemoveLast(PhotoImageContents.selectedThumbIds, real_selected_thumb);

						// The entry's Type equals m_nFromSNS, so whichever of file and image_file
						// this branch uses is the one set above.
						if (real_selected_thumb.Type == 0) {
							file.m_nSelectedCount--;
							if (file.m_nSelectedCount == 0)
								file.m_bSelected = false;
						} else {
							image_file.m_nSelectedCount--;
							if (image_file.m_nSelectedCount == 0)
								image_file.m_bSelected = false;
						}

						if (m_bPageProduct) {
							// Frees the exact page slot recorded when the entry was added, so the
							// next selection can take it.
							select_Image_status.get(real_selected_thumb.PageNo).set(real_selected_thumb.ImageNo, false);
						}

						if (!m_arrGridIndex.contains(grid_index)) {
							m_arrGridIndex.add(grid_index);
						}

						isDirty = true;
					}

					if (isDirty) {
						mAdapter.notifyDataSetChanged();
					}
				}
			});

			Button btn_select = convertView.findViewById(R.id.bv_select);
			btn_select.setBackgroundColor(getResources().getColor(R.color.primary_black));
			btn_select.setText("사진선택");
			btn_select.setTag(position);
			btn_select.setOnClickListener(new View.OnClickListener() {

				// These fields belong to the listener and are overwritten at the start of each
				// click before any check reads them.
				int width = 0;
				int height = 0;
				String filePath = "";
				String filePath1 = "";

				String fileExtension = "";
				long fileSizeinByte = 0;

				@Override
				public void onClick(View v) {

					final int real_position = (int) v.getTag();

					final PhotoImageContents.SelThumb selected_thumb = new PhotoImageContents.SelThumb();
					selected_thumb.Type = m_nFromSNS;

					final GalleryContents.GalleryFile file;
					final SNSContents.SNSImageFile image_file;

					if (m_nFromSNS == 0) {
						file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(real_position));

						selected_thumb.ThumbIds = file.m_lThumbnailId;
						image_file = null;
					} else {
						image_file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(m_arrFileIndexs.get(real_position));

						selected_thumb.ThumbIds = image_file.m_lThumbnailId;
						file = null;
					}

					/*
					 * 이 부분에서 사진 사이즈 구한다.
					 */

					if (selected_thumb.Type == 0) { // 갤러리 사진들

						// Reads the real size and photo date from the file only when they were not
						// loaded before.
						if (file.m_nWidth == 0 || file.m_nHeight == 0) {
							file.setImageSizeFromFile();

							file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
						}

						width = file.m_nWidth;
						height = file.m_nHeight;

						fileExtension = file.m_strFileExtension;

						filePath = filePath1 = file.m_strFullPath;

						fileSizeinByte = file.m_lSize;

					} else {

						width = image_file.m_nWidth;
						height = image_file.m_nHeight;

						fileExtension = image_file.m_strFileExtension;

						// filePath is the local download location for the SNS photo, while
						// filePath1, the original URL, is what the dialog is given.
						filePath = GlobalConst.PHOTO_FROM_SNS_DIR[selected_thumb.Type] + image_file.m_strName;
						filePath1 = image_file.m_strOriginalUrl;

						// Starts the small-image download in the background; the checks below do
						// not wait for it.
						DownloadThumbnail thumb_download = new DownloadThumbnail(image_file.m_strSmallUrl, filePath + "_.jpg");
						thumb_download.execute();

						// Fixed at exactly 30MB, so the "greater than 30MB" size check never
						// rejects an SNS photo.
						fileSizeinByte = 30 * 1024 * 1024;

					}

					// A negative dimension marks the format as unknown, so the format check below
					// rejects it with the "PNG" reason.
					if (width < 0 || height < 0) {
						fileExtension = "UNKNOWN";
					}

					if (IMG_COUNT != 0) {

						// With a limit of 10 and 10 entries already selected, an alert is shown
						// and nothing is added.
						if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
							ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
							return;
						}
					}

					// Page mode puts each photo into the first free slot, scanning pages in order
					// and slots within each page.
					if (m_bPageProduct) {

						int PageNo = 0;
						int ImageNo = 0;

						boolean IsSelected = false;

						// find the first page slot that has no photo yet
						for (int i = 0; i < select_Image_status.size(); i++) {
							for (int j = 0; j < select_Image_status.get(i).size(); j++) {
								if (!select_Image_status.get(i).get(j)) {
									PageNo = i;
									ImageNo = j;
									IsSelected = true;
									break;
								}
							}

							// Ends the page loop once a slot is found; if none is free, page 0,
							// slot 0 is used.
							if (IsSelected) {
								break;
							}
						}

						final int finalPageNo = PageNo;
						final int finalImageNo = ImageNo;

						// The minimum resolution comes from the chosen slot, so different slots
						// can require different sizes.
						int minWidth = MinWidHet.get(finalPageNo).get(finalImageNo).MinWidth;
						int minHeight = MinWidHet.get(finalPageNo).get(finalImageNo).MinHeight;

						PhotoCheckDlg dlg = new PhotoCheckDlg(ImageZoomViewerDuplicationActivity.this);
						dlg.mFromSNS = (selected_thumb.Type != 0);

						dlg.recommand_width = minWidth;
						dlg.recommand_height = minHeight;
						dlg.photo_width = width;
						dlg.photo_height = height;
						dlg.ALLOW_LOW = m_bAllowException;

						// Commits the photo only if the dialog reports mIsDirty, recording its
						// slot and marking it low; pages are refreshed either way.
						DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								if (((PhotoCheckDlg) dialog).mIsDirty) {
									int grid_index = 0;

									if (selected_thumb.Type == 0) {
										file.m_nSelectedCount++;
										file.m_bSelected = true;
										grid_index = file.m_nGridPosition;
									} else {
										image_file.m_nSelectedCount++;
										image_file.m_bSelected = true;
										grid_index = image_file.m_nGridPosition;
									}

									selected_thumb.PageNo = finalPageNo; // 여기서 낮은해상도 선택된 것에 대해 페이지 저장 해 준다.
									selected_thumb.ImageNo = finalImageNo;
									selected_thumb.IsLow = true;

									if (!m_arrGridIndex.contains(grid_index)) {
										m_arrGridIndex.add(grid_index);
									}

									PhotoImageContents.selectedThumbIds.add(selected_thumb);
									select_Image_status.get(finalPageNo).set(finalImageNo, true);
								}

								mAdapter.notifyDataSetChanged();
							}
						};
						dlg.setOnDismissListener(listener);

						// Checks run in order (format, sides over 13000px, bytes over 30MB, below
						// minimum) and the first that fails shows the dialog with its reason code
						// and stops; e.g. a 14000x500 JPEG gets "HIGH".
						if (!fileExtension.toLowerCase().equals("jpg") && !fileExtension.toLowerCase().equals("jpeg")
								&& !fileExtension.toLowerCase().equals("png") && !fileExtension.toLowerCase().equals("heic")
								&& !fileExtension.toLowerCase().equals("heif")) {

							dlg.mSelThumsArray.add(filePath1);
							dlg.mSelReasons.add("PNG");
							dlg.selectOneMode = true;
							dlg.show();

							return;
						}

						if (width > 13000 || height > 13000) {

							dlg.mSelThumsArray.add(filePath1);
							dlg.mSelReasons.add("HIGH");
							dlg.selectOneMode = true;
							dlg.show();

							return;
						}

						if (fileSizeinByte > 30 * 1024 * 1024) {

							dlg.mSelThumsArray.add(filePath1);
							dlg.mSelReasons.add("SIZE");
							dlg.selectOneMode = true;
							dlg.show();

							return;
						}

						if (width < minWidth || height < minHeight) {

							dlg.mSelThumsArray.add(filePath1);
							dlg.mSelReasons.add("LOW");
							dlg.selectOneMode = true;
							dlg.show();

							return;

						}

						{

							// Every check passed, so the photo is committed at once as not low and
							// takes the chosen slot.
							int grid_index = 0;

							if (selected_thumb.Type == 0) {
								file.m_nSelectedCount++;
								file.m_bSelected = true;
								grid_index = file.m_nGridPosition;
							} else {
								image_file.m_nSelectedCount++;
								image_file.m_bSelected = true;
								grid_index = image_file.m_nGridPosition;
							}

							selected_thumb.PageNo = finalPageNo; // 여기서 정상해상도 선택된 것에 대해 페이지 저장 해 준다.
							selected_thumb.ImageNo = finalImageNo;
							selected_thumb.IsLow = false;

							if (!m_arrGridIndex.contains(grid_index)) {
								m_arrGridIndex.add(grid_index);
							}

							PhotoImageContents.selectedThumbIds.add(selected_thumb);
							select_Image_status.get(finalPageNo).set(finalImageNo, true);
						}
					}

					else
					{

						{
							// Swaps so width is the shorter side; e.g. 4000x3000 becomes
							// 3000x4000, so a photo meets the minimum in either orientation.
							if (width > height) {
								int t = width;
								width = height;
								height = t;
							}

							PhotoCheckDlg dlg = new PhotoCheckDlg(ImageZoomViewerDuplicationActivity.this);
							dlg.mFromSNS = (selected_thumb.Type != 0);

							dlg.recommand_width = MIN_WIDTH;
							dlg.recommand_height = MIN_HEIGHT;
							dlg.photo_width = width;
							dlg.photo_height = height;
							dlg.ALLOW_LOW = m_bAllowException;

							// Unlike page mode, this listener refreshes only when it commits and
							// assigns no page slot.
							DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									if (((PhotoCheckDlg) dialog).mIsDirty) {
										int grid_index = 0;

										if (selected_thumb.Type == 0)
										{
											file.m_nSelectedCount++;
											file.m_bSelected = true;
											grid_index = file.m_nGridPosition;
										} else {
											image_file.m_nSelectedCount++;
											image_file.m_bSelected = true;
											grid_index = image_file.m_nGridPosition;
										}

										if (!m_arrGridIndex.contains(grid_index)) {
											m_arrGridIndex.add(grid_index);
										}

										selected_thumb.IsLow = true;

										PhotoImageContents.selectedThumbIds.add(selected_thumb);

										mAdapter.notifyDataSetChanged();

									}
								}
							};
							dlg.setOnDismissListener(listener);

							if (!fileExtension.toLowerCase().equals("jpg") && !fileExtension.toLowerCase().equals("jpeg")
									&& !fileExtension.toLowerCase().equals("png") && !fileExtension.toLowerCase().equals("heic")
									&& !fileExtension.toLowerCase().equals("heif")) {

								dlg.mSelThumsArray.add(filePath1);
								dlg.mSelReasons.add("PNG");
								dlg.selectOneMode = true;
								dlg.show();

								return;
							}

							if (width > 13000 || height > 13000) {

								dlg.mSelThumsArray.add(filePath1);
								dlg.mSelReasons.add("HIGH");
								dlg.selectOneMode = true;
								dlg.show();

								return;
							}

							if (fileSizeinByte > 30 * 1024 * 1024) {

								dlg.mSelThumsArray.add(filePath1);
								dlg.mSelReasons.add("SIZE");
								dlg.selectOneMode = true;
								dlg.show();

								return;
							}

							if (width < MIN_WIDTH || height < MIN_HEIGHT) {

								dlg.mSelThumsArray.add(filePath1);
								dlg.mSelReasons.add("LOW");
								dlg.selectOneMode = true;
								dlg.show();

								return;

							}
						}

						{
							// Every check passed outside page mode, so the photo is added at once
							// with no slot and IsLow left unset.
							int grid_index = 0;

							if (selected_thumb.Type == 0)
							{
								file.m_nSelectedCount++;
								file.m_bSelected = true;
								grid_index = file.m_nGridPosition;
							} else {
								image_file.m_nSelectedCount++;
								image_file.m_bSelected = true;
								grid_index = image_file.m_nGridPosition;
							}

							if (!m_arrGridIndex.contains(grid_index)) {
								m_arrGridIndex.add(grid_index);
							}

							PhotoImageContents.selectedThumbIds.add(selected_thumb);
						}
					}

					// Only the direct commits reach here, since each dialog case returns earlier;
					// with a limit of one, the first commit closes the viewer.
					if (IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1) {
						onBackPressed();
						return;
					}

					// Rebinds pages so the new selection overlay and count show at once.
					mAdapter.notifyDataSetChanged();

				}
			});

			return convertView;
		}

	}

}
