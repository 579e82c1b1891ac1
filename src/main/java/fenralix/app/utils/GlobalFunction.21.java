package fenralix.app.utils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;

import fenralix.app.R;
import fenralix.app.instagrambook.InstagramBook;
import fenralix.app.instagrambook.InstagramBookFile;
import fenralix.app.instagrambook.InstagramBookPage;
import fenralix.app.instagrambook.InstagramBookPageImageDownload;
import fenralix.app.instagrambook.InstagramBookPageTemplate;
import fenralix.app.instagrambook.InstagramBookPageTemplate.IconFrame;
import fenralix.app.instagrambook.InstagramBookPageTemplate.ImageFrame;
import fenralix.app.instagrambook.InstagramBookPageTemplate.TextFrame;

public class GlobalFunction {
	/**
	 * Renders one template page into a new bitmap, with template coordinates divided by nIdx (a
	 * 1200-unit-wide page at nIdx 2 gives 600 px). The page is then placed on a larger canvas with
	 * margins and a shadow. Returns null if any Exception is thrown. The caller owns the returned
	 * bitmap.
	 */
	public static final Bitmap getInstagramBookPage(Context context,
			InstagramBook book, InstagramBookPageTemplate page, float nIdx) {
		try {
			int nPageWidth = (int) (page.getPageWidth() / nIdx);
			int nPageHeight = (int) (page.getPageHeight() / nIdx);

			// on out of memory the page is drawn at half, then at a quarter of the size
			Bitmap bmContentsBitmap = null;
			try {
				bmContentsBitmap = Bitmap.createBitmap(nPageWidth,
						nPageHeight, Bitmap.Config.ARGB_8888);

			} catch (OutOfMemoryError e) {
				e.printStackTrace();

				// nIdx is doubled rather than just the size, so every frame below is scaled the
				// same way as the smaller page. An OutOfMemoryError on the third attempt is an
				// Error, not an Exception, so it escapes this method.
				nIdx = nIdx * 2;
				nPageWidth = (int) (page.getPageWidth() / nIdx);
				nPageHeight = (int) (page.getPageHeight() / nIdx);

				try {
					bmContentsBitmap = Bitmap.createBitmap(nPageWidth,
							nPageHeight, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e2) {
					e2.printStackTrace();

					nIdx = nIdx * 2;
					nPageWidth = (int) (page.getPageWidth() / nIdx);
					nPageHeight = (int) (page.getPageHeight() / nIdx);

					bmContentsBitmap = Bitmap.createBitmap(nPageWidth,
							nPageHeight, Bitmap.Config.ARGB_8888);
				}
			}

			Canvas canvas = new Canvas(bmContentsBitmap);

			Drawable backgroundDrawable = null;

			try {

				// Local pages and page types 0 and 2 stream the background at its stored size. The
				// others decode it sized to the page.
				if (page.mIsLocal == 1 || page.mPageType == 0
						|| page.mPageType == 2) {
					String strImagePath = String.format("background/%s",
							page.getBackgroundImageName());
					InputStream is = new FileInputStream(
							GlobalConst.INSTAGRAM_DOWNLOAD_DIR + strImagePath);

					backgroundDrawable = new BitmapDrawable(is);
				} else
					backgroundDrawable = new BitmapDrawable(
							loadImageFromFile(
									GlobalConst.INSTAGRAM_DOWNLOAD_DIR
											+ String.format("background/%s",
													page.getBackgroundImageName()),
									nPageWidth, nPageHeight));
			} catch (FileNotFoundException e) {
				// A missing background triggers a download of the theme resources, then one retry.
				new InstagramBookPageImageDownload(context,
						book.m_sThemeName, page.getXmlUrl()).downloadResource(context);
				backgroundDrawable = new BitmapDrawable(loadImageFromFile(
						GlobalConst.INSTAGRAM_DOWNLOAD_DIR
								+ String.format("background/%s",
										page.getBackgroundImageName()),
						nPageWidth, nPageHeight));

			}

			backgroundDrawable.setBounds(0, 0, nPageWidth, nPageHeight);
			backgroundDrawable.draw(canvas);

			// The background is already painted into the canvas, so its bitmap can be freed. The
			// variable is reused below.
			if (((BitmapDrawable) backgroundDrawable).getBitmap() != null) {
				((BitmapDrawable) backgroundDrawable).getBitmap().recycle();
			}

			int nFrameIndex = 0;
			Iterator<ImageFrame> listImageFrameItr = page.mListImageFrame
					.iterator();

			while (listImageFrameItr.hasNext()) {

				ImageFrame ruleFrame = listImageFrameItr.next();
				// Frames and photos are paired by index. mPhotoList needs at least as many entries
				// as mListImageFrame, or get() throws and the method returns null.
				String strImagePath = page.mPhotoList.get(nFrameIndex).m_strFilePath;

				InstagramBookFile bookFile = page.mPhotoList.get(nFrameIndex);

				
					if (bookFile.mIsEdited == false) {
						// Frame x becomes the left edge and y the top edge passed to
						// setBounds(left, top, right, bottom). The result is clamped to the page.
						int nTop = (int) (ruleFrame.x / nIdx);
						int nLeft = (int) (ruleFrame.y / nIdx);

						int nBottom = (int) ((ruleFrame.x + ruleFrame.width) / nIdx);
						int nRight = (int) ((ruleFrame.y + ruleFrame.height) / nIdx);

						if (nTop < 0) {
							nTop = 0;
						}
						if (nLeft < 0) {
							nLeft = 0;
						}
						if (nBottom > nPageWidth) {
							nBottom = nPageWidth;
						}
						if (nRight > nPageHeight) {
							nRight = nPageHeight;
						}

						// Aspect used for the crop. A 300 wide by 200 high frame gives 0.667.
						float nPhotoRatio = ruleFrame.height / ruleFrame.width;

						BitmapDrawable bmPhotoDrawalbe = null;
						Bitmap bitmap = null;

						try {
							// Retried once with the same arguments on OutOfMemoryError. A second
							// failure escapes the method.
							bmPhotoDrawalbe = new BitmapDrawable(
									context.getResources(),
									Utils.getSafeDecodeBitmapAndRotateAndCrop(
											strImagePath, 500,
											page.mPhotoList
													.get(nFrameIndex).m_nRotation,
											1.0f, nPhotoRatio));
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							bmPhotoDrawalbe = new BitmapDrawable(
									context.getResources(),
									Utils.getSafeDecodeBitmapAndRotateAndCrop(
											strImagePath, 500,
											page.mPhotoList
													.get(nFrameIndex).m_nRotation,
											1.0f, nPhotoRatio));
						}

						bitmap = ((BitmapDrawable) bmPhotoDrawalbe).getBitmap();

						int nResId = R.drawable.mask_rect;
						if (page.mPhotoList.get(nFrameIndex).maskType == 1) {
							nResId = R.drawable.mask_ellips;
						}
						Bitmap bmMask = ((BitmapDrawable) context
								.getResources().getDrawable(nResId))
								.getBitmap();

						// The mask is stretched to the photo size.
						Bitmap bmResultMask = Bitmap.createBitmap(
								bitmap.getWidth(), bitmap.getHeight(),
								Bitmap.Config.ARGB_8888);
						Canvas maskCanvas = new Canvas(bmResultMask);

						int bitmapWidth = bmMask.getWidth();
						int bitmapHeight = bmMask.getHeight();
						int imageWidth = bitmap.getWidth();
						int imageHeight = bitmap.getHeight();

						android.graphics.Rect rectBitmap = new android.graphics.Rect(
								0, 0, (int) bitmapWidth, (int) bitmapHeight);
						android.graphics.Rect rectImage = new android.graphics.Rect(
								0, 0, (int) imageWidth, (int) imageHeight);

						maskCanvas.drawBitmap(bmMask, rectBitmap, rectImage,
								null);

						Bitmap bmResultBitmap = Bitmap.createBitmap(
								bitmap.getWidth(), bitmap.getHeight(),
								Bitmap.Config.ARGB_8888);
						Canvas bitmapCanvas = new Canvas(bmResultBitmap);

						Matrix m = new Matrix();

						Paint paint = new Paint();
						paint.setAntiAlias(true);
						paint.setFilterBitmap(true);
						paint.setDither(true);
						paint.setSubpixelText(true);

						paint.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.DST_IN));

						// Order matters: clear, draw the photo, then apply the mask with DST_IN.
						// This keeps photo pixels only where the mask has alpha, which cuts the
						// photo to the rect or ellipse shape.
						bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
						bitmapCanvas.drawBitmap(bitmap, m, null);
						bitmapCanvas.drawBitmap(bmResultMask, 0.0f, 0.0f,
								paint);

						BitmapDrawable drawable = new BitmapDrawable(
								bmResultBitmap);

						drawable.setBounds(nTop, nLeft, nBottom, nRight);
						drawable.draw(canvas);
						// The masked bitmap is already drawn into the page canvas, so it is freed
						// here.
						if (bmResultBitmap != null)
							bmResultBitmap.recycle();

						backgroundDrawable = drawable;
					} else {
					int nPhotoSrcWidth = 800;
					Utils.getSafeDecodeBitmapAndRotate(strImagePath,
							nPhotoSrcWidth, bookFile.m_nRotation);

					float photoLeft = ruleFrame.x/ nIdx;
					float photoTop = ruleFrame.y/ nIdx;
					float photoW = ruleFrame.width
							 / nIdx;
					float photoH = ruleFrame.height
							 / nIdx;

					Bitmap bmCropResultBitmap = Utils
							.getSafeDecodeBitmapAndRotate(
									bookFile.m_strFilePath,
									nPhotoSrcWidth, bookFile.m_nRotation);

					// Decoded pixels per unit of the edited image width. With a decoded width of
					// 800 and mImageRight - mImageLeft = 400 the ratio is 2, and mImageLeft = -50
					// gives a = 100.
					float nRatio = (float) (bmCropResultBitmap.getWidth())
							/ (bookFile.mImageRight - bookFile.mImageLeft);

					// crop rectangle of the edited image in decoded bitmap pixels
					int a = (int) (bookFile.mImageLeft
							* -1.0f * nRatio);
					int b = (int) (bookFile.mImageTop
							* -1.0f * nRatio);
					// photoW * nIdx is the frame width in template units, so w is the frame width
					// in decoded pixels.
					int w = (int) (photoW * nRatio * nIdx);
					int h = (int) (photoH * nRatio * nIdx);
					// Clamped so the subset passed to Bitmap.createBitmap lies inside the source.
					// Bitmap.createBitmap throws if it does not, or if w or h is not positive.
					if (a < 0) {
						a = 0;
					}
					if (b < 0) {
						b = 0;
					}
					if (a + w > bmCropResultBitmap.getWidth()) {
						w = bmCropResultBitmap.getWidth() - a;
					}
					if (b + h > bmCropResultBitmap.getHeight()) {
						h = bmCropResultBitmap.getHeight() - b;
					}
					bmCropResultBitmap = Bitmap.createBitmap(
							bmCropResultBitmap, a, b, w, h);

					int nResId = R.drawable.mask_rect;
					if (page.mPhotoList.get(nFrameIndex).maskType == 1) {
						nResId = R.drawable.mask_ellips;
					}
					Bitmap bmMask = ((BitmapDrawable) context.getResources()
							.getDrawable(nResId)).getBitmap();

					Bitmap bmResultMask = Bitmap.createBitmap(
							bmCropResultBitmap.getWidth(),
							bmCropResultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas maskCanvas = new Canvas(bmResultMask);

					int bitmapWidth = bmMask.getWidth();
					int bitmapHeight = bmMask.getHeight();
					int imageWidth = bmCropResultBitmap.getWidth();
					int imageHeight = bmCropResultBitmap.getHeight();

					android.graphics.Rect rectBitmap = new android.graphics.Rect(
							0, 0, (int) bitmapWidth, (int) bitmapHeight);
					android.graphics.Rect rectImage = new android.graphics.Rect(
							0, 0, (int) imageWidth, (int) imageHeight);

					maskCanvas.drawBitmap(bmMask, rectBitmap, rectImage, null);

					Bitmap bmResultBitmap = Bitmap.createBitmap(
							bmCropResultBitmap.getWidth(),
							bmCropResultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas bitmapCanvas = new Canvas(bmResultBitmap);

					Matrix m = new Matrix();

					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					paint.setDither(true);
					paint.setSubpixelText(true);

					paint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.DST_IN));

					bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
					bitmapCanvas.drawBitmap(bmCropResultBitmap, m, null);
					bitmapCanvas.drawBitmap(bmResultMask, 0.0f, 0.0f, paint);

					BitmapDrawable drawable = new BitmapDrawable(bmResultBitmap);

					// Edited photos are placed at the frame position without clamping to the page.
					drawable.setBounds((int) (photoLeft), (int) (photoTop),
							(int) (photoLeft + photoW),
							(int) (photoTop + photoH));
					drawable.draw(canvas);
					bmResultBitmap.recycle();

					backgroundDrawable = drawable;
				}
				nFrameIndex++;
			}

			// 아이콘 그리기.
			Iterator<IconFrame> iconFrameItr = page.mListIconFrame.iterator();

			while (iconFrameItr.hasNext()) {
				IconFrame iconFrame = iconFrameItr.next();
				try {
					// Icons use the same mapping as photos: x is the left edge and y is the top.
					int nTop = (int) (iconFrame.x / nIdx);
					int nLeft = (int) (iconFrame.y / nIdx);

					int nBottom = (int) ((iconFrame.x + iconFrame.width) / nIdx);
					int nRight = (int) ((iconFrame.y + iconFrame.height) / nIdx);

					try {
						backgroundDrawable = new BitmapDrawable(
								new FileInputStream(
										GlobalConst.INSTAGRAM_DOWNLOAD_DIR +
													"icon/"
																+ iconFrame.filename));
					} catch (FileNotFoundException e) {
						// a failed retry is logged below and the icon is skipped
						new InstagramBookPageImageDownload(context,
								book.m_sThemeName, page.getXmlUrl()).downloadResource(context);
							
						backgroundDrawable = new BitmapDrawable(
								new FileInputStream(
										GlobalConst.INSTAGRAM_DOWNLOAD_DIR +
															"icon/"
																	+ iconFrame.filename));
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				
					// The icon bitmap is freed after drawing. Any exception in this loop only
					// skips this icon.
					backgroundDrawable.setBounds(nTop, nLeft, nBottom, nRight);
					backgroundDrawable.draw(canvas);
					
					if(((BitmapDrawable) backgroundDrawable).getBitmap() != null){
						((BitmapDrawable) backgroundDrawable).getBitmap().recycle();
					}
				} catch (Exception e) {
					Log.e("Load icon error", "s_" + iconFrame.filename);
					e.printStackTrace();
				}
				
			}

			Iterator<TextFrame> listTextFrameItr = page.mListTextFrame.iterator();

			while (listTextFrameItr.hasNext()) {

				TextFrame textFrame = listTextFrameItr.next();

				// Text kinds 10, 3 and 4 are not drawn on the page bitmap.
				if(textFrame.mTextKind == 10 
						|| textFrame.mTextKind == 3 
						|| textFrame.mTextKind == 4)
				{
					continue;
				}
				
				float width = textFrame.width;
				float height = textFrame.height;
				float x = textFrame.x;
				float y = textFrame.y;
				String text = textFrame.text;
				int textSize = textFrame.mFontSize;
				int r = textFrame.colorR;
				int g = textFrame.colorG;
				int b = textFrame.colorB;
				String fontName = textFrame.mFontName;
				String fontStyle = textFrame.mFontStyle;
				
				if(textFrame.mTextType == 5
						|| textFrame.mTextType == 6)
				{
					// these types keep the frame's own font
				}else if(textFrame.mTextType == 7)
				{
					Log.w("GlobalFunction", "GlobalConst.TEXT_TYPE_AUTHOR" + textFrame.text);
					fontName = "nanumgothic";
				}
				else if(textFrame.mTextType == 8)
				{
					// The current date is also written back into the frame, so the model holds the
					// drawn text.
					text = textFrame.text = getDateString(new Date());
					fontName = "nanumgothic";
				}else if(textFrame.mTextType == 11)
				{
					fontName = "nanumgothic";
				}

				Bitmap text_bitmap = getFontStyleTextBitmap(context, text,
						fontName, fontStyle, Color.rgb(r, g, b), textSize,
						width, height, textFrame.mTextAlign);

				if (textFrame.mVerticalAlign.
						equals("middle")) {

				} else if (textFrame.mVerticalAlign
						.equals("bottom")) {

				}

				// type 6 is vertical text: the bitmap is turned by 90 degrees
				if(textFrame.mTextType == 6)
				{
					Matrix matrix = new Matrix();
		            matrix.postRotate(90);  
		            // Rotation swaps the bitmap's width and height, and the bounds below swap them
		            // too.
		            Bitmap rotatedBitmap = Bitmap.createBitmap(text_bitmap, 0, 0, text_bitmap.getWidth(), text_bitmap.getHeight(), matrix, true);
		            text_bitmap.recycle();
		            text_bitmap = rotatedBitmap;
				}
				Drawable buttonDrawable = new BitmapDrawable(text_bitmap);
						
				if(textFrame.mTextType == 6){
					
					float top = y;
					float left = x;
					
					float centerH = left + (width/2.0f);
					float centerV = top + (height/2.0f);
					
					// The rotated text is centred on the frame and shifted 4 units left. A frame
					// at x 100, y 50, width 40, height 200 gives bounds 16, 130, 216, 170, each
					// divided by nIdx.
					buttonDrawable.setBounds((int)((centerH-(height/2.0f)-4.0f)/nIdx), (int)((centerV-(width/2.0f))/nIdx), (int)((centerH+(height/2.0f)-4.0f)/nIdx), (int)((centerV+(width/2.0f))/nIdx));
					
					}else{
					// Width comes from the frame. Height comes from the rendered text bitmap.
					buttonDrawable.setBounds((int) ((x / nIdx)), (int) (0.0f+(y / nIdx)), 
							(int) ((x / nIdx) + (width / nIdx)), (int) (0.0f+(y / nIdx)+text_bitmap.getHeight()/nIdx));		
				}
				

				buttonDrawable.draw(canvas);

				text_bitmap.recycle();	
			} // text frame end

			Bitmap bmFgShadow = null;
			int nCanvasWidth = 0;
			int nCanvasHeight = 0;
			int nCanvasOffsetX = 0;
			int nCanvasOffsetY = 0;
			int nContentsRight = 0;
			int nContentsBottom = 0;
			// result canvas size, page position on it and shadow overlay
			
			if (page.mPageType == 1) {
				
				if (page.mCoverType == 3 || 
						page.mCoverType == 5 || 
						page.mCoverType == 8 || 
						page.mCoverType == 6) {
				
				// Margins are fixed fractions of the contents size. Contents 1194 px wide give a
				// left offset of 1194 / 597 * 2 = 4 px.
				nCanvasOffsetX = (int)((float)bmContentsBitmap.getWidth() / 597.0f * 2.0f); // 왼쪽
				nCanvasOffsetY = 0;
				nContentsRight = bmContentsBitmap.getWidth() + nCanvasOffsetX;
				nContentsBottom = bmContentsBitmap.getHeight() + nCanvasOffsetY;
				// Canvas width is the contents plus the left margin plus a right margin.
				nCanvasWidth = bmContentsBitmap.getWidth() + ((int)((float)bmContentsBitmap.getWidth() / 597.0f * 2.0f)) + (int)((float)bmContentsBitmap.getWidth() / 804.0f * 1.0f);
				nCanvasHeight = bmContentsBitmap.getHeight() + (int)((float)bmContentsBitmap.getHeight() / 458.0f * 3.0f);
				
				bmFgShadow = Utils.zoomBitmapFromResource(context, R.drawable.photobook_cover_88_shadow, nCanvasWidth, nCanvasHeight);
				
				}else{
					nCanvasOffsetX = (int)((float)bmContentsBitmap.getWidth() / 597.0f * 2.0f); // 왼쪽
					nCanvasOffsetY = (int)((float)bmContentsBitmap.getHeight() / 417.0f * 2.0f);
					nContentsRight = bmContentsBitmap.getWidth() + nCanvasOffsetX;
					nContentsBottom = bmContentsBitmap.getHeight() + nCanvasOffsetY;
					nCanvasWidth = bmContentsBitmap.getWidth()  + nCanvasOffsetX + (int)((float)bmContentsBitmap.getWidth() / 597.0f * 1.0f);
					nCanvasHeight = bmContentsBitmap.getHeight()  + nCanvasOffsetY + (int)((float)bmContentsBitmap.getHeight() / 417.0f * 6.0f);
					
					bmFgShadow = Utils.zoomBitmapFromResource(context, R.drawable.photobook_cover_shadow, nCanvasWidth, nCanvasHeight);
				}
			}else{

				// If the cover type matches none of these branches, all sizes stay 0 and the
				// result bitmap cannot be created. Bitmap.createBitmap throws
				// IllegalArgumentException, and the method returns null.
				if(book.m_nCoverType == 2)
				{
					//템플릿 실제그림 출력위치 z보정
					nCanvasOffsetX = (int)((float)bmContentsBitmap.getWidth() / 637.0f * 22.0f); // 왼쪽
					nCanvasOffsetY = (int)((float)bmContentsBitmap.getHeight() / 437.0f * 11.0f);
					nContentsRight = bmContentsBitmap.getWidth() + nCanvasOffsetX;
					nContentsBottom = bmContentsBitmap.getHeight() + nCanvasOffsetY;
					nCanvasWidth = bmContentsBitmap.getWidth()  + nCanvasOffsetX + (int)((float)bmContentsBitmap.getWidth() / 637.0f * 26.0f);
					nCanvasHeight = bmContentsBitmap.getHeight() + nCanvasOffsetY + (int)((float)bmContentsBitmap.getHeight() / 437.0f * 19.0f);
				}else if(book.m_nCoverType == 7 
						|| book.m_nCoverType == 1
						|| book.m_nCoverType == 9
						|| book.m_nCoverType == 4)
				{
					//템플릿 실제그림 출력위치 z보정
					nCanvasOffsetX = (int)((float)bmContentsBitmap.getWidth() / 597.0f * 2.0f); // 왼쪽
					nCanvasOffsetY = (int)((float)bmContentsBitmap.getHeight() / 417.0f * 1.0f);
					nContentsRight = bmContentsBitmap.getWidth() + nCanvasOffsetX;
					nContentsBottom = bmContentsBitmap.getHeight() + nCanvasOffsetY;
					nCanvasWidth = bmContentsBitmap.getWidth()  + nCanvasOffsetX + (int)((float)bmContentsBitmap.getWidth() / 597.0f * 1.0f);
					nCanvasHeight = bmContentsBitmap.getHeight() + nCanvasOffsetY + (int)((float)bmContentsBitmap.getHeight() / 417.0f * 6.0f);
				}else if(book.m_nCoverType == 6 
						|| book.m_nCoverType == 3
						|| book.m_nCoverType == 5
						|| book.m_nCoverType == 8)
				{
					//템플릿 실제그림 출력위치 z보정
					nCanvasOffsetX = (int)((float)bmContentsBitmap.getWidth() / 844.0f * 22.0f); // 왼쪽
					nCanvasOffsetY = (int)((float)bmContentsBitmap.getHeight() / 427.0f * 13.0f);
					nContentsRight = bmContentsBitmap.getWidth() + nCanvasOffsetX;
					nContentsBottom = bmContentsBitmap.getHeight() + nCanvasOffsetY;
					nCanvasWidth = bmContentsBitmap.getWidth()  + nCanvasOffsetX + (int)((float)bmContentsBitmap.getWidth() / 844.0f * 22.0f);
					nCanvasHeight = bmContentsBitmap.getHeight() + nCanvasOffsetY + (int)((float)bmContentsBitmap.getHeight() / 427.0f * 14.0f);
				}
				
				Bitmap bmPageMargin = null;

				// The margin shadow file depends on the cover type and on the theme of the first
				// page. m_vtPageList must not be empty.
				if(book.m_nCoverType == 2 || book.m_nCoverType == 3 || book.m_nCoverType == 5
						|| book.m_nCoverType == 8 || book.m_nCoverType == 6)
				{
						
					String strFileName = null;
						
					if (book.m_nCoverType == 2){											
						strFileName = String.format(
								"shadow/photobook_paper_shadow_app%s.png",
								((InstagramBookPage) book.m_vtPageList.get(0)).mThemeName);
					}else{
						
						strFileName = String.format(
								"shadow/" +
											"photobook_paper_88_shadow_app%s.png",
								((InstagramBookPage) book.m_vtPageList.get(0)).mThemeName);
					}

					BitmapDrawable drawable = null;

					try {
						// Local themes read the shadow from assets. Others read it from the theme
						// download directory.
						if (((InstagramBookPage) book.m_vtPageList.get(0)).mIsLocal == 1) {

							InputStream is = context.getAssets().open("photobook/" + strFileName);
							BufferedInputStream bis = new BufferedInputStream(is);

							drawable = new BitmapDrawable(bis);

						} else {
							InputStream is = new FileInputStream(GlobalConst.THEME_DOWNLOAD_DIR
									+ strFileName);

							drawable = new BitmapDrawable(is);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					// A missing shadow file leaves bmPageMargin null, and no overlay is drawn.
					bmPageMargin = drawable != null ? drawable.getBitmap() : null;
				}else{
					
					try {
						bmPageMargin = BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.photobook_paper_shadow);
					} catch (OutOfMemoryError e) {
						bmPageMargin = null;
					}
				}

				bmFgShadow = bmPageMargin;
			}
			///////////////////////// 페이지 그리기./////////////////
			Bitmap bmResultBitmap = null;
			try{
				bmResultBitmap = Bitmap.createBitmap(nCanvasWidth,
						nCanvasHeight, Bitmap.Config.ARGB_8888);
			}catch(OutOfMemoryError e){
				// Every size and offset is halved together, so the contents keep their relative
				// place on the smaller canvas. A second OutOfMemoryError escapes the method.
				nCanvasWidth /= 2;
				nCanvasHeight /= 2;
				nCanvasOffsetX /= 2;
				nCanvasOffsetY /= 2;
				nContentsRight /= 2;
				nContentsBottom /= 2;
				
				bmResultBitmap = Bitmap.createBitmap(nCanvasWidth,
						nCanvasHeight, Bitmap.Config.ARGB_8888);
			}
			Canvas resultCanvas = new Canvas(bmResultBitmap);

			Drawable drwa = new BitmapDrawable(bmContentsBitmap);
			// The contents bitmap is scaled into these bounds, which also covers the halved case.
			drwa.setBounds(nCanvasOffsetX, nCanvasOffsetY, nContentsRight, nContentsBottom);
			drwa.draw(resultCanvas);
			
			// The shadow is stretched over the whole result and drawn after the contents, so it
			// lies on top of them.
			if (bmFgShadow != null) {
				BitmapDrawable drawable = new BitmapDrawable(bmFgShadow);
				drawable.setBounds(0, 0, bmResultBitmap.getWidth(), bmResultBitmap.getHeight());
				drawable.draw(resultCanvas);
			}
			// Only bmResultBitmap leaves this method. The shadow and contents bitmaps are freed
			// once they have been drawn.
			if (bmFgShadow != null) {
				bmFgShadow.recycle();
			}
			if (bmContentsBitmap != null) {
				bmContentsBitmap.recycle();
			}

			return bmResultBitmap;
		} catch (Exception e) {
			e.printStackTrace();

		}

		return null;
	}
}
