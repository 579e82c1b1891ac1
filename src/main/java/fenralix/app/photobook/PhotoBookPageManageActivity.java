/*
 * Lets the user reorder the pages of a photo book by dragging page thumbnails in a grid, then
 * returns the new order to the calling screen. After the optional guide dialog closes, the
 * activity waits until the grid has a width and swaps in a loading layout. It then creates one
 * ImageView per template in the shared PhotoBookCurlActivity.mPageListTemplate list and starts a
 * background task for each to render its thumbnail. Each finished task updates a progress label.
 * When the task for the last index reports, the grid is shown. Drag events permute
 * m_arrArrangedIndex, and Save returns that list as the result.
 */
package fenralix.app.photobook;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alleno.ui.dragablegrid.DraggableGridView;
import com.alleno.ui.dragablegrid.OnRearrangeListener;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PageImageDownload;
import fenralix.app.data.PageTemplate;
import fenralix.app.data.PhotoBook;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoBookPageManageActivity extends BaseActivity{
	DraggableGridView m_draggableGrid;	
	
	/**
	 * Maps each grid position to the template index it started from. initView fills it with 0..n-1
	 * in the same order it adds views, and onRearrange keeps it in step with the grid.
	 */
	ArrayList<Integer> m_arrArrangedIndex=new ArrayList<Integer>();
	
	/**
	 * Book read from the "PHOTO_BOOK" intent extra. Thumbnails use its title, content text,
	 * taken-date flag and cover type.
	 */
	PhotoBook mCurPhotoBook=null;
	public Vector<Bitmap> listPageBitmap=new Vector<Bitmap>();	
	Bitmap mBmpCoverShadow;
	Bitmap mBmpPageShadow;
	
    private static final String SCREEN_LABEL="포토북 페이지 순서변경";    

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photobook_photomanage);	
		
		mCurPhotoBook=(PhotoBook)getIntent().getSerializableExtra("PHOTO_BOOK");
		
		m_draggableGrid=(DraggableGridView)findViewById(R.id.dragableGrid);

		// The shadow bitmaps are decoded once here and shared by every thumbnail render, including
		// those on background threads. They are only read and drawn, never recycled.
		mBmpCoverShadow = BitmapFactory.decodeResource(getResources(), R.drawable.thema_cover_shadow);
		mBmpPageShadow = BitmapFactory.decodeResource(getResources(), R.drawable.thema_page_shadow);
		
		setListeners();
		
		SharedPreferences sp = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
		// The guide shows unless the "photo_manage_guide" preference has been set to false. Both
		// branches end by sending message 0 to mGetWidHandler, so loading starts only after the
		// guide is dismissed or skipped.
		if(sp.getBoolean("photo_manage_guide", true)){
  			DlgPhotoManageGuide guide=new DlgPhotoManageGuide(PhotoBookPageManageActivity.this,"PhotoBook");
  			guide.show();
  			guide.setOnDismissListener(new DialogInterface.OnDismissListener() {
  				@Override
  				public void onDismiss(DialogInterface dialog) {
					// The preference is written only when the dialog reports mIsDirty, so the
					// guide comes back next time unless that flag was set.
					if (((DlgPhotoManageGuide)dialog).mIsDirty) {
						SharedPreferences sp = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
						SharedPreferences.Editor editor=sp.edit();
						editor.putBoolean("photo_manage_guide", false);
						editor.commit();			
					}		
					mGetWidHandler.sendEmptyMessage(0);
  				}
  			});
		} else {
			mGetWidHandler.sendEmptyMessage(0);
		}
		
	}
	
	/**
	 * Polls every 50 ms until the grid has been laid out with a positive width, then starts the
	 * loading sequence through mShowGridView message 0.
	 */
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(m_draggableGrid.getWidth()<=0)
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			else
				mShowGridView.sendEmptyMessage(0);
			return true;
		}
	});
	
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	
	public void initView()
	{
		// Message 0 makes the progress label read "(0/size)" before any task finishes.
		mShowLoadingNumber.sendEmptyMessage(0);
		
		// View i, task i and list entry i are created together, so grid order, template order and
		// m_arrArrangedIndex all begin aligned.
		for(int i=0; i<PhotoBookCurlActivity.mPageListTemplate.size(); i++)
		{
			ImageView imageView = new ImageView(PhotoBookPageManageActivity.this);
			
			m_draggableGrid.addView(imageView);
			
			PhotoBookPageManageActivity.ImageDownloaderTask downloadTask = new ImageDownloaderTask(imageView, i);
			downloadTask.execute(PhotoBookCurlActivity.mPageListTemplate.get(i));
			
			m_arrArrangedIndex.add(i);
		}
	}

	/**
	 * Renders one page thumbnail off the UI thread and places it in its ImageView. The view is
	 * held weakly, so a pending task does not keep a discarded view alive.
	 */
	class ImageDownloaderTask extends AsyncTask<PageTemplate, Void,Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		int index = 0;
						
		public ImageDownloaderTask(ImageView imageView, int i) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			index = i;
		}
				
		@Override
		protected Bitmap doInBackground(PageTemplate... params) {
			return getThumbnail(getContentResolver(), params[0], index);
		}
				
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task is treated like a failed render, so the view gets the no_image
			// placeholder instead of a possibly partial bitmap.
			if (isCancelled()) {
				bitmap = null;
			}
			
			if(imageViewReference != null)
			{
				ImageView imageView = imageViewReference.get();
				if(imageView != null)
				{
					if(bitmap != null)
					{
						imageView.setImageBitmap(bitmap);
					}
					else
					{
						imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(R.drawable.no_image));
					}
				}
			}
			
			// Progress is reported even when rendering failed, so the count can still reach the
			// page total and show the grid. The value sent is index+1, not a completion count.
			mShowLoadingNumber.sendEmptyMessage(index+1);
		}
	}
	
	/**
	 * msg.what carries the number shown as pages done. When it equals the template count, which
	 * happens when the task for the last index reports, it asks mShowGridView to reveal the grid.
	 */
	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
		String strLoading = "포토북 페이지를 배치하는 중입니다 ";
		
		
		@Override
		public boolean handleMessage(Message msg) {			
			final int pagenum=msg.what;
						
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(findViewById(R.id.txtLoading) != null && PhotoBookCurlActivity.mPageListTemplate != null)
						((TextView)findViewById(R.id.txtLoading)).setText(strLoading + "(" + pagenum + "/" + PhotoBookCurlActivity.mPageListTemplate.size() + ")");
				}
			});
			
			
			if(msg.what == PhotoBookCurlActivity.mPageListTemplate.size())
			{
				mShowGridView.sendEmptyMessage(2);
			}
			
			return false;
		}
	});
	
	/**
	 * Builds a thumbnail at one fifth of the page size. It draws, in order, the background, the
	 * masked photos, the icons, the text, and the center or cover shadow. It then adds a footer
	 * band with the page label below the page. It returns null if an IOException occurs while
	 * reading images.
	 */
	public Bitmap getThumbnail(ContentResolver cr, PageTemplate pt, int position) { 
		// This paint is used only for the footer page labels: white, size 15, centred on the x
		// coordinate passed to drawText.
		Paint textPaint = new Paint();
		textPaint.setStrokeWidth(1);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(15);
		textPaint.setColor(Color.WHITE);
		
		Bitmap background_bitmap = null;
		final int THUMBNAIL_SCALE = 5;

		// Integer thumbnail size. For example, a 1000x700 page gives a 200x140 bitmap.
		int tmpwidth = (int)(pt.getPageWidth()/THUMBNAIL_SCALE);
		int tmpheight = (int)(pt.getPageHeight()/THUMBNAIL_SCALE);

		background_bitmap = Bitmap.createBitmap(tmpwidth, tmpheight, Bitmap.Config.ARGB_8888);
		Canvas background_canvas= new Canvas(background_bitmap);
		
		try {
			Drawable mBackIcon=null;
			
			// 테마 백그라운드 이미지 ///////////////////////////////////////////////////////////////////////////
			String backImagePath = String.format("background/%s", pt.getBackgroundImageName());
			AssetManager assets = this.getAssets();
			

			// Non-local templates read the background from the theme download directory when they
			// have a border or a page type other than 0 or 2. All other cases read it from the
			// bundled assets. Both use the same "background/<name>" path.
			if (pt.mIsLocal != 1 && (pt.mHasBorder || (pt.mPageType != 0 && pt.mPageType != 2))) {
				String localPath = GlobalConst.THEME_DOWNLOAD_DIR+backImagePath;
				FileInputStream fis = new FileInputStream(localPath);
				try {
					mBackIcon = new BitmapDrawable(fis);
				} finally {
					fis.close();
				}

			} else {
				Log.e("load page background", backImagePath);
				InputStream is = assets.open(backImagePath);
				try {
					mBackIcon = new BitmapDrawable(is);
				} finally {
					is.close();
				}
			}
			mBackIcon.setBounds(0, 0, tmpwidth, tmpheight);
			mBackIcon.draw(background_canvas);
			/////////////////////////////////////////////////////////////////////////////////////////////////////
			
			/////////////////////////////////////////////////////////////////////////////////////////////////////////////			
			int frame_count = 0;
			// mPhotoList is indexed in parallel with mListImageFrame through frame_count. A null
			// entry means an empty frame and is drawn with the blank drawable.
			for (PageTemplate.ImageFrame frame : pt.mListImageFrame) {
				String url;
				Drawable dFromBitmap = null;
				// 사진이 없으면 빈 이미지 사용
				if (pt.mPhotoList.get(frame_count) == null) {
					dFromBitmap = getResources().getDrawable(R.drawable.blank);
					url = null;
				} else {
					url = pt.mPhotoList.get(frame_count).m_strFilePath;
				}
				
				// The frame rectangle is scaled down and clamped to the thumbnail bounds, so
				// photos never draw outside the page.
				int int_frame_x = (int)((frame.x)/THUMBNAIL_SCALE);
				int int_frame_y = (int)((frame.y)/THUMBNAIL_SCALE);
				int int_frame_x2 = (int)((frame.x+frame.width)/THUMBNAIL_SCALE);
				int int_frame_y2 = (int)((frame.y+frame.height)/THUMBNAIL_SCALE);
				
				int_frame_x = (int_frame_x < 0)?0:int_frame_x;
				int_frame_y = (int_frame_y < 0)?0:int_frame_y;
				
				int_frame_x2 = (int_frame_x2 > tmpwidth)?tmpwidth:int_frame_x2;
				int_frame_y2 = (int_frame_y2 > tmpheight)?tmpheight:int_frame_y2;

				// 콘텐츠사진 ///////////////////////////////////////////////////////////////////////////////////////
				Bitmap bitmap = null;
				
				// Bordered pages decode the photo at size 200 with its rotation, and retry once if
				// memory runs out. They then crop the photo here to the frame's aspect ratio.
				if (pt.mHasBorder) {
					try {
						if(pt.mPhotoList.get(frame_count) != null)
							dFromBitmap = new BitmapDrawable(getResources(), Utils.getSafeDecodeBitmapAndRotate(url, 200, pt.mPhotoList.get(frame_count).m_nRotation));
					} catch (OutOfMemoryError e) {
						if(pt.mPhotoList.get(frame_count) != null)
							dFromBitmap = new BitmapDrawable(getResources(), Utils.getSafeDecodeBitmapAndRotate(url, 200, pt.mPhotoList.get(frame_count).m_nRotation));
					}
					
					bitmap = ((BitmapDrawable)dFromBitmap).getBitmap();
					
					// scale,crop photo bitmap
					if (pt.mPhotoList.get(frame_count) != null && bitmap != null) {
						float photo_ratio;
						float photo_pixel_height;
						float photo_pixel_crop_size;
						
						// 사진이 프레임보다 가로로 더 넓을 때, 높이에 맞추고 좌우를 자름
						if((float)bitmap.getWidth()/(float)(int_frame_x2-int_frame_x) > (float)bitmap.getHeight()/(float)(int_frame_y2-int_frame_y)) {
							photo_ratio = (float)bitmap.getHeight()/(float)(int_frame_y2-int_frame_y);
							photo_pixel_height = photo_ratio * (int_frame_x2-int_frame_x);	
							photo_pixel_crop_size = (bitmap.getWidth() - photo_pixel_height)/2.0f;
							bitmap = Bitmap.createBitmap(
									bitmap,
									(int)photo_pixel_crop_size,
									0,
									(int)(photo_pixel_height),
									bitmap.getHeight()
									);
							dFromBitmap = new BitmapDrawable(bitmap);
							
						}
						// 그 외에는 너비에 맞추고 위아래를 자름
						else {
							photo_ratio = (float)bitmap.getWidth()/(float)(int_frame_x2-int_frame_x);
							photo_pixel_height = photo_ratio * (int_frame_y2-int_frame_y);	
							photo_pixel_crop_size = (bitmap.getHeight() - photo_pixel_height)/2.0f;
							
							bitmap = Bitmap.createBitmap(
									bitmap,
									0,
									(int)photo_pixel_crop_size,
									bitmap.getWidth(),
									(int)(photo_pixel_height)
									);
							dFromBitmap = new BitmapDrawable(bitmap);
						}
					
						//paint stroke
						if(pt.m_nBorderColorIdx > -1) {
							// With a border color set, the whole frame area (an oval when maskType
							// is 1) is first filled in that color.
							Paint pnt = new Paint();
							Rect r= new Rect(int_frame_x, int_frame_y, int_frame_x2, int_frame_y2);
							pnt.setStyle(Paint.Style.FILL_AND_STROKE);
							pnt.setStrokeWidth(2);
							pnt.setColor(PhotoBookContents.BORDER_COLORS[pt.m_nBorderColorIdx]);
		
							if(pt.mPhotoList.get(frame_count).maskType == 1){
				            	RectF oval = new RectF(r);
				            	background_canvas.drawOval(oval, pnt);
				            }else{
				            	background_canvas.drawRect(r, pnt);
				            }
							
							// Shrinking the frame by 1 px on each side makes the photo drawn next
							// leave a 1 px ring of the fill color visible as the border.
							int_frame_x += 1;
							int_frame_y += 1;
							int_frame_x2 -= 1;
							int_frame_y2 -= 1;
						}
					}
				} else {
					// Unbordered pages pass the frame's height/width ratio to the decoder, which
					// crops while decoding, so no separate crop step is needed.
					float photo_ratio =  (float)frame.height/(float)frame.width;
					try {
						if(pt.mPhotoList.get(frame_count) != null)
							dFromBitmap = new BitmapDrawable(getResources(), Utils.getSafeDecodeBitmapAndRotateAndCrop(url, 200, pt.mPhotoList.get(frame_count).m_nRotation, 1.0f, photo_ratio));
					} catch (OutOfMemoryError e) {
						if(pt.mPhotoList.get(frame_count) != null)
							dFromBitmap = new BitmapDrawable(getResources(), Utils.getSafeDecodeBitmapAndRotateAndCrop(url, 200, pt.mPhotoList.get(frame_count).m_nRotation, 1.0f, photo_ratio));
					}
					
					bitmap = ((BitmapDrawable)dFromBitmap).getBitmap();
				}

				Bitmap bmpMask = null;
				Bitmap b = null;
				if (bitmap != null) {
					int imageId;

					// 마스킹 처리
					imageId = ((pt.mPhotoList.get(frame_count) != null && pt.mPhotoList.get(frame_count).maskType == 1)?R.drawable.mask_ellips:R.drawable.mask_rect); //마스크 이미지 만듬
					// Elliptical mask for maskType 1, rectangular mask otherwise. An empty frame
					// uses the rectangular mask on the blank bitmap.
					bmpMask = ((BitmapDrawable)getResources().getDrawable(imageId)).getBitmap();
					
					// The mask is stretched to exactly the photo's size so the two line up pixel
					// for pixel in the DST_IN pass.
					Bitmap b2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas c2 = new Canvas(b2);
					
					int currWidth = bmpMask.getWidth();
					int currHeight = bmpMask.getHeight();
					
					Rect img_pRect= new Rect(0, 0, currWidth, currHeight);
					Rect mask_pRect=new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());									
					c2.drawBitmap(bmpMask, img_pRect, mask_pRect, null);
					
					b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);										
					Canvas c = new Canvas(b);					
					Matrix m = new Matrix();

					Paint maskPaint = new Paint();
					maskPaint.setAntiAlias(true);
					maskPaint.setFilterBitmap(true);
					maskPaint.setDither(true);
					maskPaint.setSubpixelText(true);
					// DST_IN keeps the photo's pixels only where the mask is opaque, scaled by the
					// mask's alpha. This is how the oval shape cuts the photo.
					maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

					// The new ARGB bitmap is cleared to transparent first so areas outside the
					// mask stay see-through on the page.
					c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					
					c.drawBitmap(bitmap, m, null);
					c.drawBitmap(b2, 0, 0, maskPaint);
					bitmap = b;
				} else {
					bitmap = null;
				}

				if(bitmap != null)
				{
					// The masked bitmap is stretched into the clamped (and possibly inset) frame
					// rectangle and recycled once drawn, since only the page canvas keeps the
					// result.
					Drawable frameContents = new BitmapDrawable(bitmap);
					frameContents.setBounds(int_frame_x, int_frame_y, int_frame_x2, int_frame_y2);
					
					frameContents.draw(background_canvas);
					bitmap.recycle();
				}
				
				frame_count++;
			}

			// 아이콘 처리
			for (PageTemplate.IconFrame frame : pt.mListIconFrame) {
				try {
					// The cast applies before the division, so each edge is truncated to an
					// integer before the integer divide by 5.
					int icon_x = (int)frame.x / THUMBNAIL_SCALE;
					int icon_y = (int)frame.y / THUMBNAIL_SCALE;
					int icon_x2 = (int)(frame.x + frame.width) / THUMBNAIL_SCALE;
					int icon_y2 = (int)(frame.y + frame.height) / THUMBNAIL_SCALE;
					
					BitmapDrawable iconDrawable;
					// Icons come from assets for the one named file or for local templates.
					// Otherwise they come from the downloaded theme directory.
					if (frame.filename.equals("ico_01_107.png") || pt.mIsLocal == 1) {
						InputStream is = getAssets().open("background/" + frame.filename);
						try {
							iconDrawable = new BitmapDrawable(new BufferedInputStream(is));
						} finally {
							is.close();
						}
					} else {
						try {
							FileInputStream fis = new FileInputStream(GlobalConst.THEME_DOWNLOAD_DIR + "background/" + frame.filename);
							try {
								iconDrawable = new BitmapDrawable(fis);
							} finally {
								fis.close();
							}
						} catch (FileNotFoundException e) {
							// 아이콘 파일이 없으면 테마 리소스를 받은 뒤 다시 읽음
							String themeName = pt.mThemeName;
							// When the icon file is missing, the theme's resources are downloaded
							// synchronously on this background thread, and the icon is read once
							// more. A second miss throws to the outer catch.
							String xmlUrl = pt.getXmlUrl();
							new PageImageDownload(this, themeName, xmlUrl).downloadResource();
							FileInputStream fis = new FileInputStream(GlobalConst.THEME_DOWNLOAD_DIR + "background/" + frame.filename);
							try {
								iconDrawable = new BitmapDrawable(fis);
							} finally {
								fis.close();
							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							iconDrawable = null;
						}
					}
					
					// The icon is first scaled to its full-page frame size, then squeezed into the
					// one-fifth bounds by the drawable. If the memory-error branch left
					// iconDrawable null, the exception raised here is caught below and only this
					// icon is skipped.
					Bitmap iconBitmap = Bitmap.createScaledBitmap(Bitmap.createBitmap(iconDrawable.getBitmap()), (int)frame.width, (int)frame.height, true);
					Drawable iconImage = new BitmapDrawable(iconBitmap);
					iconImage.setBounds(icon_x, icon_y, icon_x2, icon_y2);
					iconImage.draw(background_canvas);
				} catch (Exception e) {
					// Any failure on one icon is logged and skipped, so the rest of the page still
					// renders.
					Log.e("Load icon error", "s_" + frame.filename);
					e.printStackTrace();
				}
			}

			// 텍스트 처리
				for (PageTemplate.TextFrame frame : pt.mListTextFrame) {
					// Text kinds 10, 3 and 4 are skipped unless the template shows dates and the
					// book has the taken-date option on.
					if((frame.mTextKind == 10 || frame.mTextKind == 3 || frame.mTextKind == 4)
							&& (pt.viewDate == 0 || !mCurPhotoBook.m_bPhotoTakenDate)) //촬영일 표기 표지 & 사진찍은 날짜 
					continue;					
					
					float frame_x = frame.x;
					float frame_y = frame.y;
					float frame_width = frame.width;
					float frame_height = frame.height;
					String frame_text = frame.text;
					int frame_fontSize = frame.mFontSize;
					int frame_colorR = frame.colorR;
					int frame_colorG = frame.colorG;
					int frame_colorB = frame.colorB;
					String frame_fontName = frame.mFontName;
					Paint.Align frame_textAlign = frame.mTextAlign; 
					
					// Types 5 and 6 take the book title, 7 the book content, and 8 today's date.
					// The value is also written back into frame.text, which changes the shared
					// template object.
					if(frame.mTextType == 5 || frame.mTextType == 6)
						frame_text = frame.text = mCurPhotoBook.m_sPhotoBookTitle;
					else if(frame.mTextType == 7) {
						frame_text = frame.text = mCurPhotoBook.m_sPhotoBookContent;
						Log.w("PBPageManage", "GlobalConst.TEXT_TYPE_AUTHOR"+frame.text);
					} else if(frame.mTextType == 8) {
						frame_text = frame.text = GlobalFunction.getDateString(new Date());
					}
					
					// The text is wrapped to the full-size frame first and then rendered to a
					// bitmap of that size. The bitmap is reduced to one fifth only when its bounds
					// are set below.
					String textLines = GlobalFunction.getReLineText(this, frame_text, frame_fontName, Color.rgb(frame_colorR, frame_colorG, frame_colorB), frame_fontSize, frame_width, frame_height, frame_textAlign);
					
					Bitmap bitmap = GlobalFunction.getFontTextBitmap(this, textLines, frame_fontName, Color.rgb(frame_colorR, frame_colorG, frame_colorB), frame_fontSize, frame_width, frame_height, frame_textAlign);

					
					float f_padding = 0.0f;
					// Middle-aligned text is pushed down a fixed 18 px in thumbnail space rather
					// than being centred by measurement.
					if(frame.mVerticalAlign.equals("middle")) { 
						f_padding = 18.0f;
					}

					// 세로 텍스트는 90도 회전
					if(frame.mTextType == 6)
					{
						// Type 6 is vertical text. The rendered bitmap is rotated 90 degrees and
						// the unrotated one is recycled right away.
						Matrix matrix = new Matrix();
						matrix.postRotate(90);
	
						Bitmap rotatedBitMap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						bitmap.recycle();
						bitmap = rotatedBitMap;
					}
					///////////////////////////////////////////////
					
					Drawable textImage = new BitmapDrawable(bitmap);
					// After rotation, the bitmap's width and height match the frame's height and
					// width. The bounds therefore swap them around the frame centre and divide by
					// 5.
					if(frame.mTextType == 6) {
						float center_x = frame_x + frame_width/2.0f;
						float center_y = frame_y + frame_height/2.0f;
						textImage.setBounds((int)((center_x - frame_height/2.0f)/THUMBNAIL_SCALE), (int)((center_y - frame_width/2.0f)/THUMBNAIL_SCALE), (int)(center_x + frame_height/2.0f)/THUMBNAIL_SCALE, (int)(center_y + frame_width/2.0f)/THUMBNAIL_SCALE);
					} else {
						// Horizontal text uses the frame's width, but its height comes from the
						// rendered bitmap, so wrapped text is not stretched to the frame height.
						textImage.setBounds((int)(frame_x/THUMBNAIL_SCALE), (int)(frame_y/THUMBNAIL_SCALE+f_padding), (int)(frame_x/THUMBNAIL_SCALE+frame_width/THUMBNAIL_SCALE), (int)(frame_y/THUMBNAIL_SCALE+bitmap.getHeight()/THUMBNAIL_SCALE+f_padding));
					}
					textImage.draw(background_canvas);
					bitmap.recycle();
				}

			// 페이지 가운데 그림자
			int page_shadow_left  = 0;
			int page_shadow_right = background_canvas.getWidth();
			Bitmap backgroundShadow;
			
			// Page type 1 (the cover) uses the cover shadow positioned by cover type. Every other
			// type centres the page shadow at its own width.
			if(pt.mPageType != 1) {
				backgroundShadow = mBmpPageShadow;
				page_shadow_left  = (int)(background_canvas.getWidth()/2.0f - backgroundShadow.getWidth()/2.0f);
				page_shadow_right = (int)(background_canvas.getWidth()/2.0f + backgroundShadow.getWidth()/2.0f);
			} else {
				backgroundShadow = mBmpCoverShadow;
				
				switch(mCurPhotoBook.m_nCoverType)
				{
				case 0 :
					// The cover shadow spans from width/2 - sw/5 to width/2 + 3sw/5. For example,
					// a 200 px page with a 50 px shadow gives 90 to 130.
					page_shadow_left  = (int)(background_canvas.getWidth()/2.0f - backgroundShadow.getWidth()/5.0f);
					page_shadow_right = (int)(background_canvas.getWidth()/2.0f + backgroundShadow.getWidth()/5.0f*3);
					break;
				case 1 :
					page_shadow_left  = (int)(background_canvas.getWidth()/2.0f - backgroundShadow.getWidth()/5.0f);
					page_shadow_right = (int)(background_canvas.getWidth()/2.0f + backgroundShadow.getWidth()/5.0f*3);
					break;
				case 2 :
					page_shadow_left  = (int)(background_canvas.getWidth()/2.0f - backgroundShadow.getWidth()/5.0f);
					page_shadow_right = (int)(background_canvas.getWidth()/2.0f + backgroundShadow.getWidth()/5.0f*3);
					break;
				case 3 :
					page_shadow_left  = (int)(background_canvas.getWidth()/2.0f - backgroundShadow.getWidth()/4.0f);
					page_shadow_right = (int)(background_canvas.getWidth()/2.0f + backgroundShadow.getWidth()/4.0f*3);
					break;
				case 4 :
					page_shadow_left  = (int)(background_canvas.getWidth()/2.0f - backgroundShadow.getWidth()/7.0f);
					page_shadow_right = (int)(background_canvas.getWidth()/2.0f + backgroundShadow.getWidth()/7.0f*3);
					break;
				case 5 :
					page_shadow_left  = (int)(background_canvas.getWidth()/2.0f - backgroundShadow.getWidth()/4.0f);
					page_shadow_right = (int)(background_canvas.getWidth()/2.0f + backgroundShadow.getWidth()/4.0f*3);
					break;
				case 6 :
					page_shadow_left  = (int)(background_canvas.getWidth()/2.0f - backgroundShadow.getWidth()/7.0f);
					page_shadow_right = (int)(background_canvas.getWidth()/2.0f + backgroundShadow.getWidth()/7.0f*3);
					break;
				case 7 :
					page_shadow_left  = (int)(background_canvas.getWidth()/2.0f - backgroundShadow.getWidth()/5.0f);
					page_shadow_right = (int)(background_canvas.getWidth()/2.0f + backgroundShadow.getWidth()/5.0f*3);
					break;
				case 8 :
					page_shadow_left  = (int)(background_canvas.getWidth()/2.0f - backgroundShadow.getWidth()/4.0f);
					page_shadow_right = (int)(background_canvas.getWidth()/2.0f + backgroundShadow.getWidth()/4.0f*3);
					break;
				case 9 :
					page_shadow_left  = (int)(background_canvas.getWidth()/2.0f - backgroundShadow.getWidth()/4.0f);
					page_shadow_right = (int)(background_canvas.getWidth()/2.0f + backgroundShadow.getWidth()/4.0f*3);
					break;
				default :
					page_shadow_left  = (int)(background_canvas.getWidth()/2.0f - backgroundShadow.getWidth()/5.0f);
					page_shadow_right = (int)(background_canvas.getWidth()/2.0f + backgroundShadow.getWidth()/5.0f*3);
					break;
				}
			}
			
			// The shadow is stretched to the full page height, and only its horizontal extent
			// changes by case.
			Drawable backgroundPageShadow = new BitmapDrawable(backgroundShadow);			
			backgroundPageShadow.setBounds(page_shadow_left, 0, page_shadow_right, background_canvas.getHeight());
			backgroundPageShadow.draw(background_canvas);
		
			Bitmap orgBitmap = background_bitmap;
			// The final bitmap is 1.25 times the page height. For a 140 px page, the page fills
			// rows 0 to 140 and the footer takes rows 140 to 175.
			background_bitmap = Bitmap.createBitmap(
					background_canvas.getWidth(), 
					background_canvas.getHeight() + background_canvas.getHeight() / 4 ,
					Bitmap.Config.ARGB_8888);
			
			Canvas tempCanvas  = new Canvas(background_bitmap);
			
			// 탬플릿 테두리 및 페이지 번호 ////////////////////////////////////////////////////////////////////////
			{
				Drawable frameContents = new BitmapDrawable(orgBitmap);
				frameContents.setBounds(0, 0, background_canvas.getWidth(), background_canvas.getHeight());
				frameContents.draw(tempCanvas);
			}

			{
				// The top footer band is one eighth of the page height. For 140 px that is rows
				// 140 to 157.
				Rect theme_rect= new Rect(0, background_canvas.getHeight(), background_canvas.getWidth(), background_canvas.getHeight() + background_canvas.getHeight() / 8);
				Paint theme_paint = new Paint();
				theme_paint.setStyle(Paint.Style.FILL_AND_STROKE);
				theme_paint.setColor(Color.rgb(221, 221, 221));
				tempCanvas.drawRect(theme_rect, theme_paint);
			}
			
			{
				// The second band fills the last eighth, inset 5 px on each side. The label
				// baseline sits 4 px above its bottom.
				Rect theme_rect= new Rect(5, background_canvas.getHeight() + background_canvas.getHeight() / 8, background_canvas.getWidth() - 5, background_canvas.getHeight() + background_canvas.getHeight() / 4);
				Paint theme_paint = new Paint();
				theme_paint.setStyle(Paint.Style.FILL_AND_STROKE);
				theme_paint.setColor(Color.rgb(171, 171, 171));
				tempCanvas.drawRect(theme_rect, theme_paint);
			}
			
			///////////////////////////////////////////////////////////////////////////////////////////////////////
			// Page Num //////////////////////////////////////////////////////////////////////////////
			if(position == 0)
			{
				// Positions 0, 1 and the last index get fixed labels. Inner spreads get two
				// numbers instead.
				tempCanvas.drawText("커버", (background_canvas.getWidth()/2), background_canvas.getHeight() + background_canvas.getHeight() / 4 - 4, textPaint);
			}
			else if(position == 1)
			{
				tempCanvas.drawText("프롤로그", (background_canvas.getWidth()/2), background_canvas.getHeight() + background_canvas.getHeight() / 4 - 4, textPaint);
			}
			else if(position == PhotoBookCurlActivity.mPageListTemplate.size()-1)
			{
				tempCanvas.drawText("에필로그", (background_canvas.getWidth()/2), background_canvas.getHeight() + background_canvas.getHeight() / 4 - 4, textPaint);
			}
			else
			{
				// Each inner spread shows two page numbers at one quarter and three quarters of
				// the width. Position 2 gives "01" and "02", and position 3 gives "03" and "04".
				String strLeft = String.format("%02d", (position-1)*2-1);
				String strRight = String.format("%02d", (position-1)*2);
				
				tempCanvas.drawText(strLeft, (background_canvas.getWidth()/4), background_canvas.getHeight() + background_canvas.getHeight() / 4 - 4, textPaint);
				tempCanvas.drawText(strRight, (background_canvas.getWidth()/4*3), background_canvas.getHeight() + background_canvas.getHeight() / 4 - 4, textPaint);
			}
			
			// The page-only bitmap has been copied into the taller one, so it is recycled here.
			orgBitmap.recycle();
		} catch (IOException e) {
			// On a read failure the bitmap is recycled and null is returned. onPostExecute then
			// shows the no_image placeholder.
			e.printStackTrace();
			background_bitmap.recycle();
			background_bitmap = null;
		}
		
		return background_bitmap;	
	}
	
    private void setListeners()
    {
		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		// Back and Cancel both finish with RESULT_CANCELED, so no order is returned.
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();				
			}
		});
		
    	findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) { 
				Intent intent=new Intent();
				// The list is sent under "REORDER_LIST": entry k is the original index of the page
				// now at grid position k.
				intent.putExtra("REORDER_LIST", m_arrArrangedIndex);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
    	
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) { 
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		
		m_draggableGrid.setOnRearrangeListener(new OnRearrangeListener() {			
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				// The moved entry is removed and reinserted at the new position. Moving 0 to 2 in
				// [0,1,2,3] gives [1,2,0,3].
				Integer oldValue=m_arrArrangedIndex.remove(oldIndex);
				if(oldIndex<newIndex) m_arrArrangedIndex.add(newIndex, oldValue);
			    else        m_arrArrangedIndex.add(newIndex, oldValue);
			}

			@Override
			public void onRearrange(boolean isDelete, int deletedIndex) {
				
			}
		});
    } 
    
    
	/**
	 * Message 0 swaps in the loading layout and queues 1. Message 1 builds the grid with initView.
	 * Message 2 shows the grid and hides the loading layout.
	 */
	private final Handler mShowGridView = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what==0) 
			{
				findViewById(R.id.layoutMain).setVisibility(View.GONE);
				findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
				mShowGridView.sendEmptyMessage(1);
				mloadingImageHandler.sendEmptyMessage(0);
			}
			else if(msg.what == 1)
			{
				initView();
			}
			else if (msg.what==2)
			{
				// The layouts are checked for null before switching, because message 2 may arrive
				// after the views are gone.
				if(findViewById(R.id.layoutMain) != null && findViewById(R.id.layoutLoading) != null)
				{
					findViewById(R.id.layoutMain).setVisibility(View.VISIBLE);
					findViewById(R.id.layoutLoading).setVisibility(View.GONE);
					mloadingImageHandler.removeMessages(0);
				}				
			}
			return true;
		}
	});
}
