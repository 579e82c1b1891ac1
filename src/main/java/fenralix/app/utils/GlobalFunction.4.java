package fenralix.app.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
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
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import fenralix.app.R;
import fenralix.app.data.PageImageDownload;
import fenralix.app.data.PageTemplate;
import fenralix.app.data.PhotoBook;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.data.PhotoBookPage;
import fenralix.app.photobook.PhotoBookContents;

public class GlobalFunction {

	/**
	 * Renders one template page: background, masked photos with optional borders, icons and text.
	 * It then composites the result onto a shadow or paper overlay and returns the new bitmap, or
	 * null on failure.
	 */
	public static final Bitmap getPhotoBookPage(Context context, 
			PhotoBook photoBook, PageTemplate pageTemplate, float compressRatio) {
		try {
			// Template units are divided by compressRatio to get output pixels. For example, 2000
			// wide at ratio 2 gives 1000. Every frame below is scaled by the same ratio, so the
			// ratio must stay as doubled here.
			int pageW = (int)(pageTemplate.getPageWidth()/compressRatio);
			int pageH = (int)(pageTemplate.getPageHeight()/compressRatio);
			// On out of memory, halve the resolution and try again (twice at most)
			Bitmap pageImage;
			try {
				pageImage = Bitmap.createBitmap(pageW, pageH, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				compressRatio *= 2;
				pageW = (int)(pageTemplate.getPageWidth()/compressRatio);
				pageH = (int)(pageTemplate.getPageHeight()/compressRatio);
				try {
					pageImage = Bitmap.createBitmap(pageW, pageH, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e2) {
					e2.printStackTrace();
					compressRatio *= 2;
					pageW = (int)(pageTemplate.getPageWidth()/compressRatio);
					pageH = (int)(pageTemplate.getPageHeight()/compressRatio);
					// A third OutOfMemoryError is an Error, not an Exception, so it is not caught
					// at 627 and leaves the method.
					pageImage = Bitmap.createBitmap(pageW, pageH, Bitmap.Config.ARGB_8888);
				}
			}

			Canvas pageCanvas = new Canvas(pageImage);

			String backgroundImageName = String.format("background/%s", 	
				pageTemplate.getBackgroundImageName());
			
			Drawable bgDrawable;

			BufferedInputStream bis = null;
			try {
				// Assets are used when the template is local, or when it has no border and its
				// page type is 0 or 2; every other case reads from the theme download directory.
				if (pageTemplate.mIsLocal == 1 || ((pageTemplate.mHasBorder || pageTemplate.mPageType != 0 && pageTemplate.mPageType != 2) == false)) {
					AssetManager am = context.getAssets();
					Log.e("load page background", backgroundImageName);
					InputStream is = am.open(backgroundImageName);
					bis = new BufferedInputStream(is);
					bgDrawable = new BitmapDrawable(bis);
				} else {
					String fileName = GlobalConst.THEME_DOWNLOAD_DIR
							+ backgroundImageName;
					Bitmap bgImage = loadImageFromFile(fileName, pageW, pageH);
					bgDrawable = new BitmapDrawable(bgImage);				
				}
			} catch (FileNotFoundException e) {
				// The theme resources are downloaded and the file is read again. If it is still
				// missing, the exception reaches the outer catch and the method returns null.
				String themeName = photoBook.m_sThemeName;
				String xmlUrl = pageTemplate.getXmlUrl();
				PageImageDownload downloader = new PageImageDownload(context, themeName, xmlUrl);
				downloader.downloadResource();

				String fileName = GlobalConst.THEME_DOWNLOAD_DIR
						+ backgroundImageName;
				Bitmap bgImage = loadImageFromFile(fileName, pageW, pageH);
				bgDrawable = new BitmapDrawable(bgImage);
			}
			
			bgDrawable.setBounds(0, 0, pageW, pageH);
			bgDrawable.draw(pageCanvas);
			
			// The background pixels are already on pageCanvas, so its bitmap is freed at once.
			if(((BitmapDrawable) bgDrawable).getBitmap() != null){
				((BitmapDrawable) bgDrawable).getBitmap().recycle();
			}
			if (bis != null){
				bis.close();
			}

			int i = 0;
			// i walks mPhotoList in step with the frames. mPhotoList needs at least as many
			// entries as mListImageFrame, otherwise get(i) throws and the method returns null.
			for (PageTemplate.ImageFrame imageFrame : pageTemplate.mListImageFrame) {

				String photoFileName = pageTemplate.mPhotoList.get(i).m_strFilePath;

				PhotoBookFile photoFile = pageTemplate.mPhotoList.get(i);
				Bitmap photoImage;
				BitmapDrawable photoDrawable;
				
				if(photoFile.mIsEdited) {

						PhotoBookFile pbf = photoFile;
						Utils.getSafeDecodeBitmapAndRotate(photoFileName, 800, pbf.m_nRotation);

						float x = imageFrame.x / compressRatio;
						float y = imageFrame.y / compressRatio;
						float w = imageFrame.width / compressRatio;
						float h = imageFrame.height / compressRatio;
						
						Bitmap bitmap = Utils.getSafeDecodeBitmapAndRotate(pbf.m_strFilePath, 800, pbf.m_nRotation);

						// fScale maps edit coordinates to decoded pixels. For example, a decoded
						// width of 800 over a span of 400 gives 2, and an mImageLeft of -50 then
						// gives a crop left of 100. A positive offset gives a negative start,
						// which is clamped to 0 below.
						float fScale = bitmap.getWidth() / (pbf.mImageRight - pbf.mImageLeft);
						int left = (int) (pbf.mImageLeft * fScale * -1f);
						int top = (int) (pbf.mImageTop * fScale * -1f);
						// Multiplying by compressRatio undoes the division at 122, so w2 is
						// imageFrame.width * fScale, in decoded pixels.
						int w2 = (int) (w * fScale * compressRatio);
						int h2 = (int) (fScale * h * compressRatio);
						if(left< 0 ) left = 0;
						if(top< 0 ) top = 0;
						// The crop width and height are cut back so the region never runs past the
						// right or bottom edge of the decoded bitmap.
						bitmap = Bitmap.createBitmap(bitmap, left, top, (left + w2 > bitmap.getWidth() ? bitmap.getWidth() - left : w2), (top + h2 > bitmap.getHeight() ? bitmap.getHeight() - top : h2));
						
						int maskID = pageTemplate.mPhotoList.get(i).maskType == 1 ? R.drawable.mask_ellips : R.drawable.mask_rect;
						Bitmap mask = ((BitmapDrawable)context.getResources().getDrawable(maskID)).getBitmap();
						

						// The mask is stretched to the cropped photo's size whatever its own size.
						Bitmap maskedImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas sourceCanvas = new Canvas(maskedImage);		
					
						int w3 = mask.getWidth();
						int h3 = mask.getHeight();		
						Rect maskRect = new Rect(0, 0, w3, h3);
							
						int w4 = bitmap.getWidth();
						int h4 = bitmap.getHeight();
						Rect maskedRect = new Rect(0, 0, w4, h4);					
						sourceCanvas.drawBitmap(mask, maskRect, maskedRect, null );
							
								
						Bitmap resultImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas resultCanvas = new Canvas(resultImage);
						Matrix m = new Matrix();
						Paint paint2 = new Paint();
						paint2.setAntiAlias(true);
						paint2.setFilterBitmap(true);
						paint2.setDither(true);
						paint2.setSubpixelText(true);
						// DST_IN keeps the photo's pixels only where the stretched mask has alpha,
						// scaled by that alpha, so an ellipse mask leaves transparent corners.
						paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));			
											
						resultCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
						resultCanvas.drawBitmap(bitmap, m, null);
						resultCanvas.drawBitmap(maskedImage,0, 0, paint2);
			    
						photoDrawable = new BitmapDrawable(resultImage);
						if(pageTemplate.m_nBorderColorIdx>-1 && pageTemplate.mHasBorder) {
							int left2 = (int) x;
							if(left2< 0 ) left2 = 0;
							int y2 = (int) y;
							int top2 = y2 < 0 ? 0 : y2;
							int right2 = (int) (w + x);
							if(right2> pageW) right2 = pageW;
							// The photo is inset 4 px on each side. The border stroke at 194 is 4
							// wide and centred on a rect inset 2 px, so it covers exactly that 0
							// to 4 px gap.
							photoDrawable.setBounds(left2 + 4, top2 + 4, right2 - 4, (y2 + h > pageH ? pageH : (int) (y + h)) - 4);
						} else {
							photoDrawable.setBounds((int) x, (int) y, (int) (w + x), (int) (h + y));
						}

						photoDrawable.draw(pageCanvas);
						
						// Freed right after drawing; the pixels now live in pageImage.
						if(resultImage!=null)  resultImage.recycle();

						if(pageTemplate.m_nBorderColorIdx>-1 && pageTemplate.mHasBorder) {
							Paint boderPaint = new Paint();
							
							int left2 = (int) x;
							if(left2< 0 ) left2 = 0;
							int y2 = (int) y;
							int top2 = y2 < 0 ? 0 : y2;
							int right2 = (int) (w + x);
							if(right2> pageW) right2 = pageW;
							int bottom2 = y2 + h > pageH ? pageH : (int) (y + h);
							Rect r = new Rect(left2 + 2, top2 + 2, right2 - 2, bottom2 - 2);
							
							boderPaint.setStyle(Paint.Style.STROKE);
							boderPaint.setStrokeWidth(4);
							boderPaint.setColor(PhotoBookContents.BORDER_COLORS[pageTemplate.m_nBorderColorIdx]);
							boderPaint.setAntiAlias(true);
							if(pageTemplate.mPhotoList.get(i).maskType == 1) {
								RectF oval = new RectF(r);
								pageCanvas.drawOval(oval, boderPaint);
							} else {
								pageCanvas.drawRect(r, boderPaint);
							}
						}
				} else {
					// The frame is converted to page pixels and clamped to the page, so the bounds
					// never leave pageImage.
					int left = (int) (imageFrame.x / compressRatio);
					int top = (int) (imageFrame.y / compressRatio);
					int right = (int) ((imageFrame.x + imageFrame.width) / compressRatio);
					int bottom = (int) ((imageFrame.y + imageFrame.height) / compressRatio);
					if(left< 0 ) left = 0;
					if(top< 0 ) top = 0;
					if(right> pageW) right = pageW;
					if(bottom> pageH) bottom = pageH;

					if (pageTemplate.mHasBorder) {
						// The retry repeats the same decode. A second OutOfMemoryError leaves the
						// method uncaught.
						try {
							Resources res = context.getResources();
							Bitmap image = Utils.getSafeDecodeBitmapAndRotate(photoFileName, 400, pageTemplate.mPhotoList.get(i).m_nRotation);
							photoDrawable = new BitmapDrawable(res, image);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							Resources res = context.getResources();
							Bitmap image = Utils.getSafeDecodeBitmapAndRotate(photoFileName, 400, pageTemplate.mPhotoList.get(i).m_nRotation);
							photoDrawable = new BitmapDrawable(res, image);
						}
						photoImage = photoDrawable.getBitmap();
						if (photoImage != null) {
							// Crop the photo to the aspect ratio of the frame, centered
							float y0 = photoImage.getHeight();
							float y1 = bottom - top;
							float yScale = y0/y1;
							float x0 = photoImage.getWidth();
							float x1 = right - left;
							float xScale = x0/x1;
							if(xScale > yScale) {
								float imageWidth = photoImage.getWidth();
								float nWidth = x1 * yScale;
								photoImage = Bitmap.createBitmap(photoImage, (int)((imageWidth - nWidth)/2), 0, (int) nWidth, photoImage.getHeight());
								photoDrawable = new BitmapDrawable(photoImage);
							} else {
								float imageHeight = photoImage.getHeight();
								float nHeight = y1 * xScale;
								photoImage = Bitmap.createBitmap(photoImage, 0, (int)((imageHeight - nHeight)/2), photoImage.getWidth(), (int) nHeight);
								photoDrawable = new BitmapDrawable(photoImage);							
							}
						}
					}
					else {
						// This is the frame's height-to-width ratio, passed with width 1.0 as the
						// crop aspect.
						float h = imageFrame.height / imageFrame.width;
						try {
							Resources res = context.getResources();
							Bitmap image = Utils.getSafeDecodeBitmapAndRotateAndCrop(photoFileName, 500, pageTemplate.mPhotoList.get(i).m_nRotation, 1.0f, h);
							photoDrawable = new BitmapDrawable(res, image);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							Resources res = context.getResources();
							Bitmap image = Utils.getSafeDecodeBitmapAndRotateAndCrop(photoFileName, 500, pageTemplate.mPhotoList.get(i).m_nRotation, 1.0f, h);
							photoDrawable = new BitmapDrawable(res, image);
						}
						photoImage = photoDrawable.getBitmap();
					}
					
					int id = pageTemplate.mPhotoList.get(i).maskType == 1 ? R.drawable.mask_ellips : R.drawable.mask_rect;
					Bitmap mask = ((BitmapDrawable)context.getResources().getDrawable(id)).getBitmap();
					
					Bitmap maskedImage = Bitmap.createBitmap(photoImage.getWidth(), photoImage.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas sourceCanvas = new Canvas(maskedImage);		
				
					int w = mask.getWidth();
					int h = mask.getHeight();		
					Rect maskRect = new Rect(0, 0, w, h);
						
					int w2 = photoImage.getWidth();
					int h2 = photoImage.getHeight();
					Rect maskedRect = new Rect(0, 0, w2, h2);					
					sourceCanvas.drawBitmap(mask, maskRect, maskedRect, null );
							
							
					Bitmap resultImage = Bitmap.createBitmap(photoImage.getWidth(), photoImage.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas resultCanvas = new Canvas(resultImage);
					Matrix m = new Matrix();
					Paint paint2 = new Paint();
					paint2.setAntiAlias(true);
					paint2.setFilterBitmap(true);
					paint2.setDither(true);
					paint2.setSubpixelText(true);
					paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));			
											
					resultCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
					resultCanvas.drawBitmap(photoImage, m, null);
					resultCanvas.drawBitmap(maskedImage,0, 0, paint2);
			    
					photoDrawable = new BitmapDrawable(resultImage);
					if(pageTemplate.m_nBorderColorIdx>-1 && pageTemplate.mHasBorder) {
						photoDrawable.setBounds(left + 4, top + 4, right - 4, bottom - 4);
					} else {
						photoDrawable.setBounds(left, top, right, bottom);
					}

					photoDrawable.draw(pageCanvas);
					
					if(resultImage!=null) resultImage.recycle();

					if(pageTemplate.m_nBorderColorIdx>-1 && pageTemplate.mHasBorder) {
						Paint boderPaint = new Paint();
						
						if(left< 0 ) left = 0;
						if(top< 0 ) top = 0;
						if(right> pageW) right = pageW;
						// left, top and right were already clamped at 212-214. The only change
						// here is the 2 px inset on the bottom, matching the rect at 194.
						bottom -= 2;
						Rect r = new Rect(left + 2, top + 2, right - 2, bottom);
						
						boderPaint.setStyle(Paint.Style.STROKE);
						boderPaint.setStrokeWidth(4);
						boderPaint.setColor(PhotoBookContents.BORDER_COLORS[pageTemplate.m_nBorderColorIdx]);
						boderPaint.setAntiAlias(true);
						if(pageTemplate.mPhotoList.get(i).maskType == 1) {
							RectF oval = new RectF(r);
							pageCanvas.drawOval(oval, boderPaint);
						} else {
							pageCanvas.drawRect(r, boderPaint);
						}
					}
				}
				i++;
			}

			for (PageTemplate.IconFrame iconFrame : pageTemplate.mListIconFrame) {
				Drawable iconDrawable;
				int left, top, right, bottom;
				try {
					left = (int) (iconFrame.x / compressRatio);
					top = (int) (iconFrame.y / compressRatio);
					right = (int) ((iconFrame.x + iconFrame.width) / compressRatio);
					bottom = (int) ((iconFrame.y + iconFrame.height) / compressRatio);
					
					boolean ismaker = false;
					// This one icon is always read from assets, whatever mIsLocal says.
					if(iconFrame.filename.equals("ico_01_107.png")) ismaker = true;
					if (ismaker || pageTemplate.mIsLocal == 1) {
						AssetManager am = context.getAssets();
						InputStream is = am.open("background/" + iconFrame.filename);
						BufferedInputStream bis2 = new BufferedInputStream(is);
						iconDrawable = new BitmapDrawable(bis2);
					} else {
						try {
							String fileName = GlobalConst.THEME_DOWNLOAD_DIR + "background/" + iconFrame.filename;
							FileInputStream is = new FileInputStream(fileName);
							iconDrawable = new BitmapDrawable(is);
						} catch (FileNotFoundException e) {
							String themeName = photoBook.m_sThemeName;
							String xmlUrl = pageTemplate.getXmlUrl();
							PageImageDownload downloader = new PageImageDownload(context, themeName, xmlUrl);
							downloader.downloadResource();
							String fileName = GlobalConst.THEME_DOWNLOAD_DIR + "background/" + iconFrame.filename;
							FileInputStream is = new FileInputStream(fileName);
							iconDrawable = new BitmapDrawable(is);
						} catch (OutOfMemoryError ep) {
							ep.printStackTrace();
							continue;
						}	
					}
					
					try {
						iconDrawable.setBounds(left, top, right, bottom);
						iconDrawable.draw(pageCanvas);

						if(((BitmapDrawable) iconDrawable).getBitmap() != null){
							((BitmapDrawable) iconDrawable).getBitmap().recycle();
						}
					} catch(Exception ex) {	
						Log.e("Load icon error", "s_" + iconFrame.filename);
						ex.printStackTrace();
					}
				}
				catch (Exception e) {
					Log.e("Load icon error", "s_" + iconFrame.filename);
					e.printStackTrace();				
				}
			}

			// Draw the text frames
			Bitmap bitmapText = null;
			Drawable drawText;

			for (PageTemplate.TextFrame textFrame : pageTemplate.mListTextFrame) {
				// 날자와 시간은 표시 하고 있을 떄만 표시 한다.
				if (textFrame.mTextKind == 10
						|| textFrame.mTextKind == 3 || textFrame.mTextKind == 4) {
					if (pageTemplate.viewDate == 0)
						continue;
				}

				float fWidth = 0, fHeight = 0, fX = 0, fY = 0;
				String text = "";
				int nFontSize = 18;
				int r = 0, g = 0, b = 0;
				String fontName = "nanumgothic";
				Paint.Align textAlign;
				
				fWidth = textFrame.width;
				fHeight = textFrame.height;
				fX = textFrame.x;
				fY = textFrame.y;
				text = textFrame.text;
				nFontSize = textFrame.mFontSize;
				r = textFrame.colorR;
				g = textFrame.colorG;
				b = textFrame.colorB;
				textAlign = textFrame.mTextAlign;

				// Types 5 and 6 take the book title, 7 the book content and 8 today's date. The
				// value is written back into textFrame.text, so the template is changed. Types 7,
				// 8 and 11 keep the "nanumgothic" font.
				switch (textFrame.mTextType) {
				case 5:
				case 6:
					text = photoBook.m_sPhotoBookTitle;
					textFrame.text = text;
					fontName = textFrame.mFontName;
					break;
				case 7:
					text = photoBook.m_sPhotoBookContent; 
					textFrame.text = text;
					Log.w("GlobalFunction", "GlobalConst.TEXT_TYPE_AUTHOR"+text);
					break;					
				case 8:
					text = getDateString(new Date());
					textFrame.text = text;
					break;
				case 11:
					break;
				default:
					fontName = textFrame.mFontName;
					break;
				}

				int color = Color.rgb(r, g, b);

				// The text is wrapped to the frame width before rendering, and the wrapped text is
				// what gets drawn.
				text = getReLineText(context, text, fontName,
						color, nFontSize, fWidth, fHeight, textAlign);
				bitmapText = getFontTextBitmap(context, text, fontName, 
						color, nFontSize, fWidth, fHeight, textAlign);

				// dValign is added after dividing by compressRatio, so it is in output pixels, not
				// template units.
				float dValign = 0;
				if(textFrame.mVerticalAlign.equals("middle")) {
					dValign = 18f;					
				} else if (textFrame.mVerticalAlign.equals("bottom")) {
					dValign = 0;
				}
				
				// Vertical title: rotate the rendered text by 90 degrees
				if(textFrame.mTextType == 6) {
					Matrix m = new Matrix();
					m.postRotate(90);
					Bitmap bitmapText90 = Bitmap.createBitmap(bitmapText, 0, 0, bitmapText.getWidth(), bitmapText.getHeight(),
							m, true);
					bitmapText.recycle();
					bitmapText =  bitmapText90;
				}
				drawText = new BitmapDrawable(bitmapText);
				if(textFrame.mTextType == 6) {
					// Width and height are swapped around the frame centre. Example: a 100x20
					// frame at 0,0 gives x 36..56 and y -40..60 before scaling.
					float x1 = fWidth/2 + fX;
					float y1 = fHeight/2 + fY;
					drawText.setBounds((int) ((x1-fHeight/2-4)/compressRatio), (int) ((y1-fWidth/2)/compressRatio),
							(int) ((x1+fHeight/2-4)/compressRatio), (int) ((y1+fWidth/2 )/compressRatio));
				} else {
					// The bottom edge follows the rendered bitmap's height, not the frame height.
					drawText.setBounds((int) (fX/compressRatio), (int) (fY/compressRatio+dValign),
							(int) (fX/compressRatio + fWidth/compressRatio), (int) (fY/compressRatio + bitmapText.getHeight()/compressRatio + dValign));
				}
				drawText.draw(pageCanvas);
				bitmapText.recycle();

			}

			// The page is drawn offset by translate_x/translate_y inside a larger canvas, and the
			// shadow or paper overlay is stretched over the whole canvas. Example, page type 1
			// with a 1194x834 page: translate 4,4, page drawn to 1198x838, output 1200x850.
			int translate_x, translate_y, page_right, page_bottom, output_width, output_height;
			// Page type 1 reads mCoverType from the template. Other page types read m_nCoverType
			// from the book.
			if (pageTemplate.mPageType == 1)
			{
				if (pageTemplate.mCoverType != 3 &&
						pageTemplate.mCoverType != 5 && 
						pageTemplate.mCoverType != 8 &&
						pageTemplate.mCoverType != 6)
				{
					translate_x = (int) (((float)pageImage.getWidth() / 597f) * 2);
					translate_y = (int) (((float)pageImage.getHeight() / 417f) * 2);

					page_right = pageImage.getWidth() + translate_x;
					page_bottom = pageImage.getHeight() + translate_y;
					output_width = (int) (((float)pageImage.getWidth() / 597f) * 1) + page_right;
					output_height = (int) (((float)pageImage.getHeight() / 417f) * 6) + page_bottom;
					
					bitmapText = Utils.zoomBitmapFromResource(context, R.drawable.photobook_cover_shadow, output_width,
							output_height);
				}
				else
				{
					translate_x = (int) (((float)pageImage.getWidth() / 597f) * 2);
					translate_y = 0;

					page_right = pageImage.getWidth() + translate_x;
					page_bottom = pageImage.getHeight() + translate_y;
					output_width = (int) (((float)pageImage.getWidth() / 804f) * 1) + page_right;
					output_height = (int) (((float)pageImage.getHeight() / 458f) * 3) + page_bottom;
				 
					bitmapText = Utils.zoomBitmapFromResource(context, R.drawable.photobook_cover_88_shadow, output_width,
							output_height);
				}
			}
			else
			{
				if (photoBook.m_nCoverType == 2)
				{
					translate_x = (int) (((float)pageImage.getWidth() / 637f) * 22);
					translate_y = (int) (((float)pageImage.getHeight() / 437f) * 11);
					page_right = pageImage.getWidth() + translate_x;
					page_bottom = pageImage.getHeight() + translate_y;
					output_width = (int) (((float)pageImage.getWidth() / 637f) * 26) + page_right;
					output_height = (int) (((float)pageImage.getHeight() / 437f) * 19) + page_bottom;
				}
				else if (photoBook.m_nCoverType == 7 ||
						photoBook.m_nCoverType == 1 ||
						photoBook.m_nCoverType == 9 ||
						photoBook.m_nCoverType == 4)
				{
					translate_x = (int) (((float)pageImage.getWidth() / 597f) * 2);
					translate_y = (int) (((float)pageImage.getHeight() / 417f) * 1);
					page_right = pageImage.getWidth() + translate_x;
					page_bottom = pageImage.getHeight() + translate_y;
					output_width = (int) (((float)pageImage.getWidth() / 597f) * 1) + page_right;
					output_height = (int) (((float)pageImage.getHeight() / 417f) * 6) + page_bottom;
				}
				else if (photoBook.m_nCoverType == 6 ||
						photoBook.m_nCoverType == 3 || 
						photoBook.m_nCoverType == 5 || 
						photoBook.m_nCoverType == 8)
				{
					translate_x = (int) (((float)pageImage.getWidth() / 844f) * 22);
					translate_y = (int) (((float)pageImage.getHeight() / 427f) * 13);
					page_right = pageImage.getWidth() + translate_x;
					page_bottom = pageImage.getHeight() + translate_y;
					output_width = (int) (((float)pageImage.getWidth() / 844f) * 22) + page_right;
					output_height = (int) (((float)pageImage.getHeight() / 427f) * 14) + page_bottom;
				}
				else
				{
					// Cover types not listed leave every size at 0. createBitmap then throws
					// IllegalArgumentException, and the method returns null from the outer catch.
					translate_x = 0;
					translate_y = 0;
					page_right = 0;
					page_bottom = 0;
					output_width = 0;
					output_height = 0;
				}

				if (photoBook.m_nCoverType == 2 ||
						photoBook.m_nCoverType == 3 ||
						photoBook.m_nCoverType == 5 ||
						photoBook.m_nCoverType == 8 ||
						photoBook.m_nCoverType == 6)
				{
					String paperFileName;
					if(photoBook.m_nCoverType == 2)
						paperFileName = String.format("shadow/photobook_paper_shadow_app%s.png", ((PhotoBookPage) photoBook.m_vtPageList.get(0)).mThemeName);
					else
						paperFileName = String.format("shadow/photobook_paper_88_shadow_app%s.png", ((PhotoBookPage) photoBook.m_vtPageList.get(0)).mThemeName);
						
					Drawable drawPaper;
					try {
						if(((PhotoBookPage) photoBook.m_vtPageList.get(0)).mIsLocal == 1) {
							AssetManager am = context.getAssets();
							InputStream is = am.open("photobook/" + paperFileName);
							BufferedInputStream bis2 = new BufferedInputStream(is);
							drawPaper = new BitmapDrawable(bis2);                    		
						} else {
							String fileName = GlobalConst.THEME_DOWNLOAD_DIR + paperFileName;
							FileInputStream is = new FileInputStream(fileName);
							drawPaper = new BitmapDrawable(is);
						}
					} catch (IOException e) {
						e.printStackTrace();
						drawPaper = null;
					}

					bitmapText = ((BitmapDrawable) drawPaper).getBitmap();
				}
				else
				{
					try {
						bitmapText = BitmapFactory.decodeResource(context.getResources(),
								R.drawable.photobook_paper_shadow);
					} catch (OutOfMemoryError e) {
						bitmapText = null;
					}
				}
			}

			// On out of memory, halve the composite size once and try again
			Bitmap COMPOSITE_TEMP_IMAGE;
			// All geometry is halved together so the page keeps its place inside the overlay.
			try {
				COMPOSITE_TEMP_IMAGE = Bitmap.createBitmap(output_width, output_height, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				output_width /= 2;
				output_height /= 2;
				translate_x /= 2;
				translate_y /= 2;
				page_right /= 2;
				page_bottom /= 2;
				COMPOSITE_TEMP_IMAGE = Bitmap.createBitmap(output_width, output_height, Bitmap.Config.ARGB_8888);
			}
			Canvas composite_canvas = new Canvas(COMPOSITE_TEMP_IMAGE);

			Drawable composite_drawble;
		    
			composite_drawble = new BitmapDrawable(pageImage);
			composite_drawble.setBounds(translate_x, translate_y, page_right, page_bottom);
			composite_drawble.draw(composite_canvas);

			if (bitmapText != null)
			{
				Drawable overlayDrawable = new BitmapDrawable(bitmapText);
				overlayDrawable.setBounds(0, 0, output_width, output_height);
				overlayDrawable.draw(composite_canvas);
			}

			// pageImage is freed too. The caller gets only the composite.
			if (bitmapText != null)
				bitmapText.recycle();
			if (pageImage != null)
				pageImage.recycle();
			return COMPOSITE_TEMP_IMAGE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}	

}
