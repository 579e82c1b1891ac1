package fenralix.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import fenralix.app.R;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.newphotobook.NewPhotoBookPageTemplate;
import fenralix.app.newphotobook.NewPhotoBookPageTemplate.IconFrame;
import fenralix.app.newphotobook.NewPhotoBookPageTemplate.ImageFrame;
import fenralix.app.newphotobook.NewPhotoBookPageTemplate.TextFrame;
import fenralix.app.newphotobook.PhotoBookInfo;
import fenralix.app.photobook.PhotoBookContents;

public class GlobalFunction {



	/**
	 * Renders one page of the book into a bitmap scaled down by fRatio, with an extra margin
	 * around it for non-cover pages. pageTemplate supplies the content; pageTemplate1 supplies the
	 * mirrored under-layer and the page size used for the hard-cover crop. Returns null if any
	 * Exception is thrown, or for a hard-cover cover page whose edit width equals the page width.
	 */
	public static final Bitmap getNewPhotoBookPage(Context context, PhotoBookInfo photoBookInfo, NewPhotoBookPageTemplate pageTemplate, NewPhotoBookPageTemplate pageTemplate1, float fRatio) {
		
		
		String strPageBackImageName;
		
		boolean bCoverPage = false;
		for (int i=0; i<pageTemplate.mListTextFrame.size(); i++) {
			if (pageTemplate.mListTextFrame.get(i).mTextType == 5) {
				bCoverPage = true;
				break;
			}
		}
		
		int margin_x=28;
		int margin_y=10;
		
		// Page type 1 gets no margin and a cover shadow image; every other type keeps the 28 x 10
		// margin before scaling.
		if (pageTemplate.mPageType == 1) {
			margin_x = 0;
			margin_y = 0;
			// "H" picks the hard_* shadow file; a non-square product adds the _h suffix.
			if (getPhotoBookType(pageTemplate.mProductType).equals("H")) {
				if (isPhotoBookSquare(pageTemplate.mProductType))
					strPageBackImageName = "hard_cover.png";
				else {
					strPageBackImageName = "hard_cover_h.png";
				}
			} else {
				if (isPhotoBookSquare(pageTemplate.mProductType))
					strPageBackImageName = "soft_cover.png";
				else {
					strPageBackImageName = "soft_cover_h.png";
				}
			}
				
		} else {
			if (getPhotoBookType(pageTemplate.mProductType).equals("H")) {
				if (isPhotoBookSquare(pageTemplate.mProductType))
					strPageBackImageName = "hard_page.png";
				else {
					strPageBackImageName = "hard_page_h.png";
				}
			} else {
				if (isPhotoBookSquare(pageTemplate.mProductType))
					strPageBackImageName = "soft_page.png";
				else {
					strPageBackImageName = "soft_page_h.png";
				}
			}
		}
		
	
		// total margin of both sides; margin_x / 2 is the margin on one side
		margin_x = (int) (margin_x * 2 / fRatio);
		// Example: margin_y 10 with fRatio 2 gives 10 in total, 5 above and 5 below the page.
		margin_y = (int) (margin_y * 2 / fRatio);
		
		float nPageW = pageTemplate.getPageWidth() / fRatio;
		float nPageH = pageTemplate.getPageHeight() / fRatio;
		
		try {

			// The canvas holds the page plus both margins; every layer below is shifted by half a
			// margin so the page sits centred.
			Bitmap bmapPage = Bitmap.createBitmap((int)(nPageW + margin_x), (int)(nPageH + margin_y), Bitmap.Config.ARGB_8888);
			Canvas canvasPage = new Canvas(bmapPage);
			
			if (getPhotoBookType(photoBookInfo.m_nProductType).equals("H")) {
				// Only non-cover pages of a hard-cover product get the mirrored under-layer. It is
				// drawn first, so everything else covers it.
				if (pageTemplate.mPageType != 1) {
					
					Bitmap bitmapOriginal = loadImageFromFile(GlobalConst.PHOTOBOOK_BACKGROUND_PATH + pageTemplate1.getBackgroundImageName(), (int)(nPageW + margin_x), (int)(nPageH + margin_y));
				
					float fEdittedX=0, fEdittedY =0;
					
					if (getPhotoBookType(photoBookInfo.m_nProductType).equals("H")) {
						// The edit area is centred on the page: page width 1000 and edit width 900
						// give an offset of 50 on each side.
						fEdittedX = (pageTemplate1.getPageWidth() - photoBookInfo.mEditWidth) / 2.0f;
						fEdittedY = (pageTemplate1.getPageHeight() - photoBookInfo.mEditHeight) / 2.0f;
					}
					
					// A zero offset means the edit area spans the full width, so no crop is made.
					if (fEdittedX != 0) {
						float fZoomRatio;
						// The larger page-to-bitmap ratio is used as the zoom, so the crop is
						// measured in bitmap pixels.
						if (pageTemplate1.getPageWidth() / bitmapOriginal.getWidth() > pageTemplate1.getPageHeight() / bitmapOriginal.getHeight())
							fZoomRatio = (float)pageTemplate1.getPageWidth() / (float)bitmapOriginal.getWidth(); 
						else
							fZoomRatio = (float)pageTemplate1.getPageHeight() / (float)bitmapOriginal.getHeight();
						
						int nCropLeft = (int)(fEdittedX / fZoomRatio);
						int nCropTop = (int)(fEdittedY / fZoomRatio);
						int nCropW = (int)(photoBookInfo.mEditWidth / fZoomRatio);
						int nCropH = (int)(photoBookInfo.mEditHeight / fZoomRatio);
						
						bitmapOriginal = Bitmap.createBitmap(bitmapOriginal, nCropLeft, nCropTop, nCropW, nCropH);
						
					} 
					
					Bitmap bitmapFliped = Bitmap.createBitmap((int)(nPageW + margin_x), (int)(nPageH + margin_y), Bitmap.Config.ARGB_8888);
					Canvas canvasFliped = new Canvas(bitmapFliped);
					
					Drawable drawable1 = new BitmapDrawable(bitmapOriginal);
					drawable1.setBounds(0, 0, (int)(nPageW + margin_x), (int)(nPageH + margin_y));
					drawable1.draw(canvasFliped);
					
					Matrix mfliped = new Matrix();
					// Scaling by -1 about the canvas centre mirrors the image left to right but
					// keeps it inside the same bounds.
					mfliped.preScale(-1, 1, (int)(nPageW + margin_x) / 2,(int)(nPageH + margin_y) / 2);
					canvasPage.drawBitmap(bitmapFliped, mfliped, null);
					
				}
			}
			
			
			String strPageBGPath = pageTemplate.getBackgroundImageName();
			BitmapDrawable nullPngCheck = null;
			try {
				if((new File(GlobalConst.PHOTOBOOK_BACKGROUND_PATH + strPageBGPath)).exists()) {
					FileInputStream fis = new FileInputStream(GlobalConst.PHOTOBOOK_BACKGROUND_PATH + strPageBGPath);
					nullPngCheck = new BitmapDrawable(fis);
					
					// The background fills the page area only, inset by half the margin on every
					// side.
					nullPngCheck.setBounds(margin_x/2, margin_y/2, (int)(nPageW + margin_x/2), (int)(nPageH + margin_y/2));
					nullPngCheck.draw(canvasPage);
				}
				
			} catch (FileNotFoundException e) {
				// without a background image the page stays blank
			}
			
			// Drawing order sets the stacking: background icons, "low" layout and deco icons,
			// photos, "high" icons, text, and finally the shadow.
			for (IconFrame iconFrame_ : pageTemplate.mListBackgroundIconFrame) {

				Drawable drawable_ = null;
				try {

					int x = (int) (iconFrame_.x / fRatio);
					int y = (int) (iconFrame_.y / fRatio);
					// width and height here are the right and bottom edges, not sizes. Example: x
					// 100, width 50, fRatio 2 gives left 50 and right 75.
					int width = (int) ((iconFrame_.x + iconFrame_.width)
							/ fRatio);
					int height = (int) ((iconFrame_.y + iconFrame_.height)
							/ fRatio);

					FileInputStream fis = null;
					String strIconImgPath = GlobalConst.PHOTOBOOK_DECO_PATH
							+ iconFrame_.filename;

					if ((new File(strIconImgPath)).exists()) {
						try {
							fis = new FileInputStream(strIconImgPath);
							drawable_ = (Drawable) new BitmapDrawable(fis);
							drawable_.setBounds(x + margin_x/2, y + margin_y/2, width + margin_x/2, height + margin_y/2);
							drawable_.draw(canvasPage);
						} catch (FileNotFoundException e) {
							// the icon is skipped silently
						}
					}

					// Each icon bitmap is decoded fresh from file and used for one draw only, so
					// it is recycled at once.
					if (((BitmapDrawable) drawable_) != null
							&& ((BitmapDrawable) drawable_).getBitmap() != null)
						((BitmapDrawable) drawable_).getBitmap().recycle();
					
				} catch (RuntimeException e) {

					Log.e("Load icon error", iconFrame_.filename);
					e.printStackTrace();
				} catch (Exception e) {

					Log.e("Load icon error", iconFrame_.filename);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {

					e.printStackTrace();
				}
			}
			
			

			for (IconFrame iconFrame_ : pageTemplate.mListLayoutIconFrame) {

				if (!iconFrame_.id.contains("low"))
					continue;

				Drawable drawable_ = null;
				try {

					int x = (int) (iconFrame_.x / fRatio);
					int y = (int) (iconFrame_.y / fRatio);
					int width = (int) ((iconFrame_.x + iconFrame_.width)
							/ fRatio);
					int height = (int) ((iconFrame_.y + iconFrame_.height)
							/ fRatio);

					FileInputStream fis = null;
					String strIconImgPath = GlobalConst.PHOTOBOOK_DECO_PATH
							+ iconFrame_.filename;

					if ((new File(strIconImgPath)).exists()) {
						try {
							fis = new FileInputStream(strIconImgPath);
							drawable_ = (Drawable) new BitmapDrawable(fis);
							drawable_.setBounds(x + margin_x/2, y + margin_y/2, width + margin_x/2, height + margin_y/2);
							drawable_.draw(canvasPage);
						} catch (FileNotFoundException e) {
							// the icon is skipped silently
						}
					}

					if (((BitmapDrawable) drawable_) != null
							&& ((BitmapDrawable) drawable_).getBitmap() != null)
						((BitmapDrawable) drawable_).getBitmap().recycle();

				} catch (RuntimeException e) {

					Log.e("Load icon error", iconFrame_.filename);
					e.printStackTrace();
				} catch (Exception e) {

					Log.e("Load icon error", iconFrame_.filename);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {

					e.printStackTrace();
				}
			}
			

			for (IconFrame iconFrame_ : pageTemplate.mListDecoIconFrame) {

				if (!iconFrame_.id.contains("low"))
					continue;

				Drawable drawable_ = null;
				try {

					int x = (int) (iconFrame_.x / fRatio);
					int y = (int) (iconFrame_.y / fRatio);
					int width = (int) ((iconFrame_.x + iconFrame_.width)
							/ fRatio);
					int height = (int) ((iconFrame_.y + iconFrame_.height)
							/ fRatio);

					FileInputStream fis = null;
					String strIconImgPath = GlobalConst.PHOTOBOOK_DECO_PATH
							+ iconFrame_.filename;

					if ((new File(strIconImgPath)).exists()) {
						try {
							fis = new FileInputStream(strIconImgPath);
							drawable_ = (Drawable) new BitmapDrawable(fis);
							drawable_.setBounds(x + margin_x/2, y + margin_y/2, width + margin_x/2, height + margin_y/2);
							drawable_.draw(canvasPage);
						} catch (FileNotFoundException e) {
							// the icon is skipped silently
						}
					}

					if (((BitmapDrawable) drawable_) != null
							&& ((BitmapDrawable) drawable_).getBitmap() != null)
						((BitmapDrawable) drawable_).getBitmap().recycle();

				} catch (RuntimeException e) {

					Log.e("Load icon error", iconFrame_.filename);
					e.printStackTrace();
				} catch (Exception e) {

					Log.e("Load icon error", iconFrame_.filename);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {

					e.printStackTrace();
				}
			}
			
			for (int i=0;i<pageTemplate.mListImageFrame.size(); i++){
				
				
				ImageFrame iFrame = pageTemplate.mListImageFrame.get(i);
				
				float x=98, y=79;
				float w=154, h=153;

				if(iFrame != null)
				{
					x = (float)iFrame.x / fRatio;
					y = (float)iFrame.y / fRatio;
					w = (float) iFrame.width / fRatio;
					h = (float)iFrame.height / fRatio;
				}
				
				String strImgPath;
				
				// Image frame i takes photo i from mPhotoList. A missing entry or an empty path
				// leaves the frame empty.
				if(pageTemplate.mPhotoList.size() > i && pageTemplate.mPhotoList.get(i) != null)
					strImgPath = pageTemplate.mPhotoList.get(i).m_strFilePath;
				else
					strImgPath = "";
				
				if(iFrame == null || strImgPath.equals(""))
					continue;
				
				// Reaching here means the entry at i was not null.
				PhotoBookFile photoFileItem = pageTemplate.mPhotoList.get(i);
				
				Bitmap bitmapOriginal;
				if (photoFileItem != null && photoFileItem.mIsEdited) {
					bitmapOriginal = Utils.getSafeDecodeBitmapAndRotate(strImgPath, 1024, photoFileItem.m_nRotation);
					// fZoomRatio is decoded pixels per template unit across the placed image. The
					// crop is the frame's position relative to the image's top-left corner.
					float fZoomRatio = bitmapOriginal.getWidth() / (photoFileItem.mImageRight - photoFileItem.mImageLeft);
					
					int nCropLeft = (int)((iFrame.x - photoFileItem.mImageLeft) * fZoomRatio);
					int nCropTop = (int)((iFrame.y - photoFileItem.mImageTop) * fZoomRatio);
					int nCropW = (int)(iFrame.width  * fZoomRatio);
					int nCropH = (int)(iFrame.height * fZoomRatio);
					
					// The crop rectangle is clamped to the bitmap. Example: bitmap width 1000,
					// left 900 and width 200 shrink the width to 100.
					nCropLeft = nCropLeft < 0 ? 0 : nCropLeft;
					nCropTop = nCropTop < 0 ? 0 : nCropTop;
					nCropW = nCropLeft + nCropW > bitmapOriginal.getWidth() ? (bitmapOriginal.getWidth() - nCropLeft) : nCropW;
					nCropH = nCropTop + nCropH > bitmapOriginal.getHeight() ? (bitmapOriginal.getHeight() - nCropTop) : nCropH;
				
					
					bitmapOriginal = Bitmap.createBitmap(bitmapOriginal, nCropLeft, nCropTop, nCropW, nCropH);
				} else if (photoFileItem != null && photoFileItem.mIsAutoEdited) {
					// auto edit mode.
					bitmapOriginal = Utils.getSafeDecodeBitmapAndRotate(strImgPath, 1024, photoFileItem.m_nRotation);
					// At 90 or 270 degrees the decoded width matches the original height. Example:
					// m_Height 2000 and a decoded width of 1000 give 0.5.
					float fZoomRatio = bitmapOriginal.getWidth() / (float) (photoFileItem.m_nRotation % 180 == 0 ?  photoFileItem.m_Width : photoFileItem.m_Height);
					
					int nCropLeft = (int)(photoFileItem.mAutoEditInfo.mLeft * fZoomRatio);
					int nCropTop = (int)(photoFileItem.mAutoEditInfo.mTop * fZoomRatio);
					int nCropW = (int)((photoFileItem.mAutoEditInfo.mRight - photoFileItem.mAutoEditInfo.mLeft) * fZoomRatio);
					int nCropH = (int)((photoFileItem.mAutoEditInfo.mBottom - photoFileItem.mAutoEditInfo.mTop)  * fZoomRatio);
					
					nCropLeft = nCropLeft < 0 ? 0 : nCropLeft;
					nCropTop = nCropTop < 0 ? 0 : nCropTop;
					nCropW = nCropLeft + nCropW > bitmapOriginal.getWidth() ? (bitmapOriginal.getWidth() - nCropLeft) : nCropW;
					nCropH = nCropTop + nCropH > bitmapOriginal.getHeight() ? (bitmapOriginal.getHeight() - nCropTop) : nCropH;
				
					
					bitmapOriginal = Bitmap.createBitmap(bitmapOriginal, nCropLeft, nCropTop, nCropW, nCropH);
				}  else {
					// A photo with no edits is centre-cropped to the frame's aspect ratio h / w.
					float nRatio = h / w;
					Resources res = context.getResources();
					Bitmap bmpCached = Utils.getSafeDecodeBitmapAndRotateAndCrop(strImgPath,1024, photoFileItem.m_nRotation, 1f, nRatio);
					Drawable drawable_img = new BitmapDrawable(res, bmpCached);
					BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable_img;
					bitmapOriginal = bitmapDrawable.getBitmap();
				}
				
				Paint paint_ = new Paint();
				Paint paintRound = new Paint();
				
				paint_.setAntiAlias(true);
				paint_.setFilterBitmap(true);
				paint_.setDither(true);
				paint_.setSubpixelText(true);

				// DST_IN keeps the photo only where the mask is opaque, so the mask's alpha shapes
				// the photo.
				paint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

				paintRound.setAntiAlias(true);
				paintRound.setFilterBitmap(true);
				paintRound.setDither(true);
				paintRound.setSubpixelText(true);

				
				// A mask type of 0, or any value not listed, gives the plain rectangle mask.
				int nRoundh = R.drawable.mask_rect;
				if (photoFileItem.maskType != 0) {
					if (photoFileItem.maskType == 1) {
						nRoundh = R.drawable.mask_ellips;
					}
					else if (photoFileItem.maskType == 2){
						nRoundh = R.drawable.mask_star;
					}
					else if (photoFileItem.maskType == 3){
						nRoundh = R.drawable.mask_trangle;
					}
					else if (photoFileItem.maskType == 4){
						nRoundh = R.drawable.mask_rect2;
					}
					else if (photoFileItem.maskType == 5){
						nRoundh = R.drawable.mask_rect3;
					}
				}
				
				
				Bitmap bmapMask = ((BitmapDrawable)context.getResources().getDrawable(nRoundh)).getBitmap();
				
				int mask_w = bmapMask.getWidth();
				int mask_h = bmapMask.getHeight();
				Rect bm_rect = new Rect(0, 0, mask_w, mask_h);
				
				int cropBmW = bitmapOriginal.getWidth();
				int cropBmH = bitmapOriginal.getHeight();
				Rect crop_rect = new Rect(0, 0, cropBmW, cropBmH);

				Bitmap mskBitmap = Bitmap.createBitmap(bitmapOriginal.getWidth(), bitmapOriginal.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas maskCanvas = new Canvas(mskBitmap);
                // The photo is drawn into a cleared bitmap, and then the mask is stretched over it
                // to the photo's full size.
                maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                maskCanvas.drawBitmap(bitmapOriginal, 0, 0, null);
                maskCanvas.drawBitmap(bmapMask, bm_rect, crop_rect, paint_);

				
			
				Drawable drawable_img = new BitmapDrawable(mskBitmap);
				
			
				// Framed photos are inset 4 px on each side. The 4 px stroke, centred 2 px in,
				// then runs up to the photo edge without covering it.
				if(photoFileItem.m_nBorderColorIdx > -1)
					drawable_img.setBounds((int) (x + 4 + margin_x/2), (int) (y + 4 + margin_y/2), (int) (w + x - 4 + margin_x/2), (int) (h + y - 4 + margin_y/2));
				else
					drawable_img.setBounds((int) (x  + margin_x/2), (int) (y + margin_y/2), (int) (w + x + margin_x/2), (int) (h + y + margin_y/2));
				
				drawable_img.draw(canvasPage);
				
				
				// mskBitmap holds its own copy of the pixels, so the source can be recycled once
				// it has been drawn.
				if (bitmapOriginal != null)
					bitmapOriginal.recycle();
				
				
				// Only manually edited photos get a border. The ellipse mask gets an oval outline;
				// all others get a rectangle.
				if (photoFileItem != null && photoFileItem.mIsEdited && photoFileItem.m_nBorderColorIdx > -1) {
					
					Paint paintBorder = new Paint();
					
					Rect dstRect_ = new Rect((int)x + margin_x/2 + 2, (int)y + margin_y/2 + 2, (int)(x + w + margin_x/2) - 2, (int)(y + h + margin_y/2) - 2);
					
					paintBorder.setStyle(Paint.Style.STROKE);
					paintBorder.setStrokeWidth(4);
					// m_nBorderColorIdx must be a valid index into BORDER_COLORS.
					paintBorder.setColor(PhotoBookContents.BORDER_COLORS[photoFileItem.m_nBorderColorIdx]);
					paintBorder.setAntiAlias(true);
					
					if (pageTemplate.mPhotoList.get(i).maskType == 1) {
						RectF rectf = new RectF(dstRect_);
						canvasPage.drawOval(rectf, paintBorder);
					}
					else
						canvasPage.drawRect(dstRect_, paintBorder);
					
					
				}

			}
			
			Paint paint = new Paint();

			Typeface tf = createFontTypeFace(photoBookInfo.m_sFontPath,
					context);

			paint.setTypeface(tf);
			paint.setStrokeWidth((float) 1);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);

			for (IconFrame iconFrame_ : pageTemplate.mListLayoutIconFrame) {

				if (!iconFrame_.id.contains("high"))
					continue;

				Drawable drawable_ = null;
				try {

					int x = (int) (iconFrame_.x / fRatio);
					int y = (int) (iconFrame_.y / fRatio);
					int width = (int) ((iconFrame_.x + iconFrame_.width)
							/ fRatio);
					int height = (int) ((iconFrame_.y + iconFrame_.height)
							/ fRatio);

					FileInputStream fis = null;
					String strIconImgPath = GlobalConst.PHOTOBOOK_DECO_PATH
							+ iconFrame_.filename;

					if ((new File(strIconImgPath)).exists()) {
						try {
							fis = new FileInputStream(strIconImgPath);
							drawable_ = (Drawable) new BitmapDrawable(fis);
							drawable_.setBounds(x + margin_x/2, y + margin_y/2, width + margin_x/2, height + margin_y/2);
							drawable_.draw(canvasPage);
						} catch (FileNotFoundException e) {
							// the icon is skipped silently
						}
					}

					if (((BitmapDrawable) drawable_) != null
							&& ((BitmapDrawable) drawable_).getBitmap() != null)
						((BitmapDrawable) drawable_).getBitmap().recycle();

				} catch (RuntimeException e) {

					Log.e("Load icon error", iconFrame_.filename);
					e.printStackTrace();
				} catch (Exception e) {

					Log.e("Load icon error", iconFrame_.filename);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {

					e.printStackTrace();
				}
			}
			
			for (IconFrame iconFrame_ : pageTemplate.mListDecoIconFrame) {
				
				if (!iconFrame_.id.contains("high"))
					continue;
				
				Drawable drawable_ = null;
				try {
					
					int x = (int) (iconFrame_.x / fRatio);
					int y = (int) (iconFrame_.y / fRatio);
					int width = (int) ((iconFrame_.x + iconFrame_.width)
							/ fRatio);
					int height = (int) ((iconFrame_.y + iconFrame_.height)
							/ fRatio);
					
					FileInputStream fis = null;
					String strIconImgPath = GlobalConst.PHOTOBOOK_DECO_PATH
							+ iconFrame_.filename;
					
					if ((new File(strIconImgPath)).exists()) {
						try {
							fis = new FileInputStream(strIconImgPath);
							drawable_ = (Drawable) new BitmapDrawable(fis);
							drawable_.setBounds(x + margin_x/2, y + margin_y/2, width + margin_x/2, height + margin_y/2);
							drawable_.draw(canvasPage);
						} catch (FileNotFoundException e) {
							// the icon is skipped silently
						}
					}

					if (((BitmapDrawable) drawable_) != null
							&& ((BitmapDrawable) drawable_).getBitmap() != null)
						((BitmapDrawable) drawable_).getBitmap().recycle();
					
				} catch (RuntimeException e) {
					
					Log.e("Load icon error", iconFrame_.filename);
					e.printStackTrace();
				} catch (Exception e) {
					
					Log.e("Load icon error", iconFrame_.filename);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					
					e.printStackTrace();
				}
			}
			
			Matrix matrix;

			for (TextFrame textFrame_ : pageTemplate.mListTextFrame) {

				if (textFrame_ == null)
					continue;
				
				if (textFrame_.text.equals(""))
					continue;
				
				int nFontSize = textFrame_.mFontSize;
				
				if (textFrame_.id.equals("book_textbox_seneca")) {
					String strCurSize = getPhotoBookSize(pageTemplate.mProductType);
					
					String strMaxH;
					
					if (isPhotoBookSquare(pageTemplate.mProductType)) {
						strMaxH = getPhotoBookSize(3);
					} else {
						strMaxH = getPhotoBookSize(2);
					}
					
					String[] strMaxSize = strMaxH.split("x");
					String[] strCurrentSize = strCurSize.split("x");
					
					// the sizes are only parsed; a malformed size string aborts the page
					Float.parseFloat(strCurrentSize[0]);
					Float.parseFloat(strCurrentSize[1]);
					
					Float.parseFloat(strMaxSize[0]);
					Float.parseFloat(strMaxSize[1]);
					
					nFontSize = textFrame_.mFontSize;
					
				}
				
				
				// The wrapped text replaces the template's own text, so the template holds the
				// wrapped form from now on.
				textFrame_.text = getReLineText(
						context,
						textFrame_.text,
						textFrame_.mFontName,
						Color.rgb(textFrame_.colorR, textFrame_.colorG,
								textFrame_.colorB),
						nFontSize, textFrame_.width,
						textFrame_.height,
						textFrame_.mTextAlign);
				
				Bitmap textBitmap = getFontTextBitmap(
						context,
						textFrame_.text,
						textFrame_.mFontName,
						Color.rgb(textFrame_.colorR, textFrame_.colorG,
								textFrame_.colorB),
						nFontSize, textFrame_.width,
						textFrame_.height,
						textFrame_.mLineHeight,
						textFrame_.mTextAlign);
				
				// Type 6 and the "seneca" box are rotated 90 degrees clockwise, which swaps the
				// bitmap's width and height.
				if (textFrame_.mTextType == 6 || textFrame_.id.equals("book_textbox_seneca")) {
					
					matrix = new Matrix();
					matrix.postRotate(90);
					
					textBitmap = Bitmap.createBitmap(textBitmap, 0, 0,
							textBitmap.getWidth(),
							textBitmap.getHeight(), matrix, true);
					
					Drawable drawable_ = new BitmapDrawable(
							textBitmap);
					
					// The rotated text is centred horizontally on the frame. Example: frame x 100,
					// width 200, rotated width 60, fRatio 1 gives left 170 and right 230.
					float x = ((textFrame_.x + textFrame_.width / (float)2 - textBitmap.getWidth()
							/ 2) / fRatio);
					float y = ((textFrame_.y + textBitmap.getWidth()
							/ 2 - textFrame_.width / (float)2) / fRatio);
					
					
					drawable_.setBounds((int)(x + margin_x/2), (int)(y + margin_y/2),
							(int) ((textFrame_.x + textFrame_.width / (float)2 + textBitmap.getWidth()/2) / fRatio + margin_x/2),
							(int)((textFrame_.y + textBitmap.getWidth()/2 + textFrame_.width / (float)2) / fRatio + margin_y/2));
					
					drawable_.draw(canvasPage);
					
				} else {
					float x = (textFrame_.x / fRatio);
					float y = (textFrame_.y / fRatio);
					
					Drawable drawable_ = new BitmapDrawable(
							textBitmap);
					
					// The right edge follows the frame width; the bottom follows the rendered text
					// height.
					drawable_.setBounds((int)(x  + margin_x/2), (int)(y + margin_y/2),
							(int) ((textFrame_.x / fRatio) + (textFrame_.width / fRatio) + margin_x/2),
							(int) (y + (textBitmap.getHeight()/fRatio) + margin_y/2));
					
					// On page type 3, writer boxes and boxes with an empty id are laid out but not
					// drawn.
					if (pageTemplate.mPageType == 3 && 
							(textFrame_.id.equals("book_textbox_writer") || textFrame_.id.equals(""))) {
						
					} else {
						drawable_.draw(canvasPage);
					}
					
					
				}
			}
			
			
			// From here on, only the page type decides whether the hard-cover crop is applied.
			bCoverPage = pageTemplate.mPageType == 1;
			
			
			// For a hard cover, the whole composed page is cropped to the centred edit area. On a
			// cover the margins are zero, so the output is exactly the scaled edit size.
			if (getPhotoBookType(photoBookInfo.m_nProductType).equals("H") && bCoverPage) {
				float fEdittedX=0, fEdittedY =0;
				
				if (getPhotoBookType(photoBookInfo.m_nProductType).equals("H")) {
					fEdittedX = (pageTemplate1.getPageWidth() - photoBookInfo.mEditWidth) / 2.0f;
					fEdittedY = (pageTemplate1.getPageHeight() - photoBookInfo.mEditHeight) / 2.0f;
				}
				
				if (fEdittedX != 0) {
					float fZoomRatio;
					// This uses the same zoom choice as the under-layer crop, measured against the
					// composed page.
					if (pageTemplate1.getPageWidth() / bmapPage.getWidth() > pageTemplate1.getPageHeight() / bmapPage.getHeight())
						fZoomRatio = (float)pageTemplate1.getPageWidth() / (float)bmapPage.getWidth(); 
					else
						fZoomRatio = (float)pageTemplate1.getPageHeight() / (float)bmapPage.getHeight();
					
					int nCropLeft = (int)(fEdittedX / fZoomRatio);
					int nCropTop = (int)(fEdittedY / fZoomRatio);
					int nCropW = (int)(photoBookInfo.mEditWidth / fZoomRatio);
					int nCropH = (int)(photoBookInfo.mEditHeight / fZoomRatio);
					
					Bitmap bmapEdittedPage = Bitmap.createBitmap(bmapPage, nCropLeft, nCropTop, nCropW, nCropH);
				
					Drawable drawable_ = new BitmapDrawable(
							bmapEdittedPage);
					
					float fScaledW = photoBookInfo.mEditWidth / fRatio;
					float fScaledH = photoBookInfo.mEditHeight / fRatio;

					Bitmap bmapScaledPage = Bitmap.createBitmap((int)(fScaledW) + margin_x, (int)(fScaledH) + margin_y, Bitmap.Config.ARGB_8888);
					Canvas canvasScaledPage = new Canvas(bmapScaledPage);
					
					int nScaledW = (int)(fScaledW + margin_x);
					int nScaledH = (int)(fScaledH + margin_y);
					
					drawable_.setBounds(0, 0, nScaledW, nScaledH);
					drawable_.draw(canvasScaledPage);
					
					// createFromPath returns null when the file is absent or cannot be decoded;
					// the shadow is then skipped.
					Drawable drawable_1 = Drawable.createFromPath(GlobalConst.PHOTOBOOK_SHADOW_PATH
								+ strPageBackImageName);
					
					if (drawable_1 != null) {
						drawable_1.setBounds(0, 0, nScaledW, nScaledH);
						drawable_1.draw(canvasScaledPage);
					}
					
					return bmapScaledPage;
				}
				
				// a hard cover without a narrower edit area yields no page
				return null;
			}
			
			// The shadow goes on last, over the whole canvas including the margins.
			Drawable drawable_shadow = Drawable.createFromPath(GlobalConst.PHOTOBOOK_SHADOW_PATH
						+ strPageBackImageName);
			
			if (drawable_shadow != null) {
				drawable_shadow.setBounds(0, 0, (int)(nPageW + margin_x), (int)(nPageH + margin_y));
				drawable_shadow.draw(canvasPage);
			}
			
			return bmapPage;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
		
	}

}
