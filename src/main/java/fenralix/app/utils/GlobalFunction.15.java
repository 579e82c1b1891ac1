package fenralix.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import fenralix.app.R;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.sticker.StickerPageTemplate;
import fenralix.app.sticker.StickerPageTemplate.IconFrame;
import fenralix.app.sticker.StickerPageTemplate.ImageFrame;
import fenralix.app.sticker.StickerPageTemplate.PageElement;
import fenralix.app.sticker.StickerPageTemplate.TextFrame;

public class GlobalFunction {

	/**
	 * Builds a thumbnail of one page at fWidthRadio scale. The background is drawn first, then the
	 * frames in list order, then a size overlay on top. Template units are multiplied by
	 * fWidthRadio, so a 1000-unit-wide page at 0.3 gives a 300 px bitmap. Any exception outside
	 * the per-frame handlers makes the whole call return null.
	 */
	public static Bitmap getMagnetPageThumb(Context mContext, StickerPageTemplate mPageTemplate, float fWidthRadio, String strBackImgPath, String strSize)
	{
		Bitmap b_result = null;
		float fThumbWidth = mPageTemplate.getPageWidth() * fWidthRadio;
		float fThumbHeight = mPageTemplate.getPageHeight() * fWidthRadio;
		
		try{
			// Sizes are truncated to int, and a zero size makes createBitmap throw, which returns
			// null.
			b_result = Bitmap.createBitmap((int)fThumbWidth, (int)fThumbHeight, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b_result);
			
			Drawable mainDrawable = null;
			try {
				FileInputStream fiStream;
				String selImgPath = GlobalConst.LOCAL_MAGNET_BACKGROUND_DIR+strBackImgPath;
				fiStream = new FileInputStream(selImgPath);
				mainDrawable = new BitmapDrawable(fiStream);
			} catch (FileNotFoundException e) {
				
			}
			mainDrawable.setBounds(0, 0, (int)fThumbWidth, (int)fThumbHeight);
			mainDrawable.draw(c);
		  		
			int nCount = 0;
			for(PageElement aDDrawable:mPageTemplate.mListPageFrame)
			{
				if(aDDrawable.pageType == 1)
				{ 
					ImageFrame imgFrame = (ImageFrame) aDDrawable;
					// Only image frames advance nCount, so the nth image frame takes mPhotoList
					// entry n-1; text and icon frames consume no photo.
					nCount++;
					try{
						float imgWidth = 0;
						float imgHeight = 0;
						float imgXpos = 0;
						float imgYpos = 0;
												
						if (imgFrame != null) {
							imgXpos = imgFrame.x * fWidthRadio;
							imgYpos = imgFrame.y * fWidthRadio;
							imgWidth = imgFrame.width * fWidthRadio;
							imgHeight = imgFrame.height * fWidthRadio;
						}
						
						String selPath = "";
						if(mPageTemplate.mPhotoList.get(nCount - 1) != null)
						{
							if(mPageTemplate.mPhotoList.size() > (nCount - 1))
								selPath = mPageTemplate.mPhotoList.get(nCount - 1).m_strFilePath;
						}
						
						DicaBookFile aBokkFile = mPageTemplate.mPhotoList.get(nCount - 1);
						if(imgFrame == null)
							continue;
						
						BitmapDrawable resDrawable = null;

						int nFixedPhotoResolution = 1024;
						
						Bitmap resBmp = null;
						if( aBokkFile != null )
						{
							if(aBokkFile.mIsEdited == false) {
								// A 200 by 100 frame gives ratio 2.0, so the crop matches the
								// frame's aspect rather than the photo's.
								float imgRatio = imgHeight / imgWidth;
								resBmp = Utils.getSafeDecodeBitmapAndRotateAndCrop(selPath, nFixedPhotoResolution, aBokkFile.m_nRotation, 1.0f, imgRatio);
								resDrawable = new BitmapDrawable(mContext.getResources(), resBmp);
								
								if (resDrawable != null)
									resBmp = resDrawable.getBitmap();
							} else {
								resBmp = Utils.getSafeDecodeBitmapAndRotate(selPath, nFixedPhotoResolution, aBokkFile.m_nRotation);

								// Maps template units to pixels of the decoded photo, whose extent
								// is mImageLeft..mImageRight in template units. A 1024 px bitmap
								// spanning 512 units gives 2.0, and a frame at x 300 over an image
								// starting at 200 then crops from pixel 200.
								float fRatio = resBmp.getWidth()/(aBokkFile.mImageRight - aBokkFile.mImageLeft);
								int modifiedX = (int)((imgFrame.x - aBokkFile.mImageLeft) * fRatio);
								int modifiedY = (int)((imgFrame.y - aBokkFile.mImageTop) * fRatio);
								int modifiedWidth = (int)(imgFrame.width * fRatio);
								int modifiedHeight = (int)(imgFrame.height * fRatio);

								// Clamping keeps the crop rectangle inside the bitmap. Otherwise
								// createBitmap throws and this photo is skipped by the catch
								// below.
								if (modifiedX < 0)
									modifiedX = 0;
								if (modifiedY < 0)
									modifiedY = 0;
								
								if((modifiedX + modifiedWidth) > resBmp.getWidth())
									modifiedWidth = resBmp.getWidth() - modifiedX;
								
								if((modifiedY + modifiedHeight) > resBmp.getHeight())
									modifiedHeight = resBmp.getHeight() - modifiedY;
								
								resBmp = Bitmap.createBitmap(resBmp, modifiedX, modifiedY, modifiedWidth, modifiedHeight);
							}
							
							Paint paint = null;
						    Paint maskPaint = null;
						    
						    paint = new Paint();
						    paint.setAntiAlias(true);
						    paint.setFilterBitmap(true);
						    paint.setDither(true);
						    paint.setSubpixelText(true);
						    // DST_IN keeps the photo pixels already on the canvas only where the
						    // mask is opaque, so the photo must be drawn before the mask.
						    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
						    
						    maskPaint = new Paint(); 
						    maskPaint.setAntiAlias(true);
						    maskPaint.setFilterBitmap(true);
						    maskPaint.setDither(true);
						    maskPaint.setSubpixelText(true);
						    
						    // Pick the mask shape for the photo
						    int nResId = R.drawable.mask_rect;
						    // Any maskType outside 0 to 5 keeps the rectangular mask set above.
						    if(aBokkFile.maskType == 0)
						        nResId = R.drawable.mask_rect;
						    else
						    if(aBokkFile.maskType == 1)
						        nResId = R.drawable.mask_ellips;
						    else
						    if(aBokkFile.maskType == 2)
						        nResId = R.drawable.mask_star;
						    else
						    if(aBokkFile.maskType == 3)
						        nResId = R.drawable.mask_trangle;
						    else
						    if(aBokkFile.maskType == 4)
						        nResId = R.drawable.mask_rect2;
						    else
						    if(aBokkFile.maskType == 5)
						        nResId = R.drawable.mask_rect3;
						        						    
						    BitmapDrawable d = (BitmapDrawable) mContext.getResources().getDrawable(nResId);
						    Bitmap b = d.getBitmap();
						    int bw = b.getWidth();
						    int bh = b.getHeight();
						    
						    Rect mBaseRect = new Rect(0, 0, bw, bh);
						    
						    int mBottomWidth = resBmp.getWidth();
						    int mBottomHeight = resBmp.getHeight();
						    // The mask bitmap is stretched to the full size of the cropped photo.
						    Rect mResultRect = new Rect(0, 0, mBottomWidth, mBottomHeight);
						    
						    Bitmap bmpResult = Bitmap.createBitmap(resBmp.getWidth(), resBmp.getHeight(), Bitmap.Config.ARGB_8888);
						    Canvas canvas = new Canvas(bmpResult);
						    canvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

						    canvas.drawBitmap(resBmp, 0, 0, null);
						    // Keep only the photo pixels inside the mask
						    canvas.drawBitmap(b, mBaseRect, mResultRect, paint);
						    
						    Drawable aPhotoItem = new BitmapDrawable(bmpResult);
						    
							// The masked photo is scaled into the frame rectangle on the page.
							aPhotoItem.setBounds((int)imgXpos, (int)imgYpos, (int)(imgXpos+imgWidth), (int)(imgYpos+imgHeight));
							aPhotoItem.draw(c);
							
							if( resBmp != null )
								resBmp.recycle();
						}
					}catch(Exception e) {
						// A failing photo is logged and skipped; the remaining frames are still
						// drawn.
						e.printStackTrace();
					}
				}else if(aDDrawable.pageType == 3){
					TextFrame aTDrawable = (TextFrame)aDDrawable;
					if( aTDrawable != null && aTDrawable.text.equals("") == false )
					{
						// Writes the re-wrapped text back into the template frame, so the template
						// is changed by this call.
						aTDrawable.text = getReLineText(mContext, aTDrawable.text, aTDrawable.mFontName, Color.rgb(aTDrawable.colorR, aTDrawable.colorG, aTDrawable.colorB), aTDrawable.mFontSize, aTDrawable.width, aTDrawable.height, aTDrawable.mTextAlign);
						float nPageRatio = 4.0f;
						Bitmap textBMP = getFontTextBitmapWithScale(mContext, aTDrawable.text, aTDrawable.mFontName, Color.rgb(aTDrawable.colorR, aTDrawable.colorG, aTDrawable.colorB), aTDrawable.mFontSize, aTDrawable.width, aTDrawable.height, aTDrawable.mTextAlign, nPageRatio);

						// The text is rendered at 4x and then scaled by fWidthRadio / 4. A 400 px
						// render at ratio 0.5 ends up 50 px wide.
						textBMP = Utils.getResizedBitmap(mContext, (int)(textBMP.getWidth()/nPageRatio*fWidthRadio), (int)(textBMP.getHeight()/nPageRatio*fWidthRadio), textBMP, 0);

						// Stores the rendered height back into the frame in template units.
						aTDrawable.height = textBMP.getHeight() / fWidthRadio;

						Drawable aItem = new BitmapDrawable(textBMP);

						if ((aTDrawable.height * fWidthRadio) < textBMP.getHeight())
							aTDrawable.height = textBMP.getHeight() / fWidthRadio;

						if (aTDrawable.mVerticalAlign.equals("middle")) {
							aTDrawable.y = aTDrawable.y + (aTDrawable.height - textBMP.getHeight() / fWidthRadio) / 2;
						} else if (aTDrawable.mVerticalAlign.equals("bottom")) {
							aTDrawable.y = aTDrawable.y + (aTDrawable.height - textBMP.getHeight() / fWidthRadio);
						}

						
						c.save();          
						float angle = aTDrawable.mTextAngle;
						float left = aTDrawable.x * fWidthRadio;
						float top = aTDrawable.y * fWidthRadio;
						float right = left + (aTDrawable.width * fWidthRadio);
						float bottom = top + (aTDrawable.height * fWidthRadio);
						
						float newLeft = left;
						float newRight = right;
						float newTop = top;
						float newBottom = bottom;
						float offsetX = left + (aTDrawable.width * fWidthRadio)/2;
						float offsetY = top + (aTDrawable.height * fWidthRadio)/2;
						newLeft = offsetX - (aTDrawable.width * fWidthRadio)/2;
						newRight = offsetX + (aTDrawable.width * fWidthRadio)/2;
						newTop = offsetY - (aTDrawable.height * fWidthRadio)/2;
						newBottom = offsetY + (aTDrawable.height * fWidthRadio)/2;
						
						float pivotX = (float)((left + right)/2);
						float pivotY = (float)((top + bottom)/2); 
					    
						// Rotate around the frame centre (angle is in radians)
						c.translate(pivotX, pivotY);
						c.rotate((float) (angle * 180/ Math.PI));
						c.translate(-pivotX, -pivotY);
							
						aItem.setBounds((int)newLeft, (int)newTop, (int)newRight, (int)newBottom);
						aItem.draw(c);

						c.restore();
					}
				} else if(aDDrawable.pageType == 2){
					try{
						IconFrame iFrame = (IconFrame)aDDrawable;
						BitmapDrawable iconDrawable = null;
						try{
							FileInputStream fiStream;
							String selImgPath = GlobalConst.LOCAL_MAGNET_ICON_DIR+iFrame.filename;
							fiStream = new FileInputStream(selImgPath);
							Bitmap aBitmap = BitmapFactory.decodeStream(fiStream);
							// The flip string may hold "flipx", "rotate180" or both, and each one
							// found is applied.
							if( iFrame.flip != null && iFrame.flip.equals("") == false )
							{
								boolean bFlipX = iFrame.flip.contains("flipx");
								boolean bRotate180 = iFrame.flip.contains("rotate180");
								aBitmap = createFlippedBitmap(aBitmap, bFlipX, bRotate180);
							}
							iconDrawable = new BitmapDrawable(aBitmap);
						}catch(FileNotFoundException e){
							Log.d("PJSLOG", "file not found");
							// A missing icon file skips only that icon.
							continue;
						}

						c.save();          
						float angle = iFrame.angle;
						float left = iFrame.x * fWidthRadio;
						float top = iFrame.y * fWidthRadio;
						float right = left + (iFrame.width * fWidthRadio);
						float bottom = top + (iFrame.height * fWidthRadio);

						float newLeft = left;
						float newRight = right;
						float newTop = top;
						float newBottom = bottom;
						float offsetX = left + (iFrame.width * fWidthRadio)/2;
						float offsetY = top + (iFrame.height * fWidthRadio)/2;
						newLeft = offsetX - (iFrame.width * fWidthRadio)/2;
						newRight = offsetX + (iFrame.width * fWidthRadio)/2;
						newTop = offsetY - (iFrame.height * fWidthRadio)/2;
						newBottom = offsetY + (iFrame.height * fWidthRadio)/2;

						float pivotX = (float)((left + right)/2);
						float pivotY = (float)((top + bottom)/2);
						
						c.translate(pivotX, pivotY);
						// Canvas.rotate takes degrees, so an angle of pi/2 radians becomes 90. The
						// surrounding translates make the rotation pivot on the icon centre.
						c.rotate((float) (angle * 180/ Math.PI));
						c.translate(-pivotX, -pivotY);

						iconDrawable.setBounds((int)newLeft, (int)newTop, (int)newRight, (int)newBottom);
						iconDrawable.draw(c);

						c.restore();
						
						// The pixels are already on the page canvas, so the icon bitmap is no
						// longer needed.
						if( iconDrawable != null && iconDrawable.getBitmap() != null ){
							iconDrawable.getBitmap().recycle();
						}
					}catch(RuntimeException e) {
						e.printStackTrace();
					}catch(Exception e) {
						e.printStackTrace();
					}catch(OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
			
			// A size such as "5.5x8" selects basket_55x80_magnet_form.png. A string without "x"
			// draws no overlay.
			String[] arrSize = strSize.split("x");
			if (arrSize.length > 1)
			{
				String old_path = GlobalConst.LOCAL_MAGNET_DOWNLOAD_DIR + String.format("basket_%dx%d_magnet_form.png", (int)(Float.parseFloat(arrSize[0])*10), (int)(Float.parseFloat(arrSize[1])*10) );
			    
			    FileInputStream fiStream;
				// If the overlay file is missing, the outer catch returns null for the whole
				// thumbnail.
				fiStream = new FileInputStream(old_path);
				Drawable aDrawable = new BitmapDrawable(fiStream);
				aDrawable.setBounds(0, 0, (int)fThumbWidth, (int)fThumbHeight);
				aDrawable.draw(c);
			    
			    if( aDrawable != null && ((BitmapDrawable) aDrawable).getBitmap() != null ){
			    	((BitmapDrawable) aDrawable).getBitmap().recycle();
			    	aDrawable = null;
			    }
			}
			
			return b_result;
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
