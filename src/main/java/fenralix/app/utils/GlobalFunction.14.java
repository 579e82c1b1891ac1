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

public class GlobalFunction {

	/**
	 * Builds one page bitmap in layers: background, "deco_low" icons, photos in their image
	 * frames, "deco_high" icons, then text. Template coordinates are page units, multiplied by
	 * scale to get pixels.
	 */
	public static Bitmap getMagnetPage(Context context, StickerPageTemplate mStickerPageTemplate, float scale, String strMagnetBackground) {
		float width = mStickerPageTemplate.getPageWidth()*scale;
		float height = mStickerPageTemplate.getPageHeight();
		Drawable icon = null;
		try {
			// The bitmap is pageWidth*scale by pageHeight*scale; a 600x800 page at scale 0.5 gives
			// 300x400.
			Bitmap decorationBitmap = Bitmap.createBitmap((int)(width), (int)(height*scale), Bitmap.Config.ARGB_8888);
			Canvas decorationCanvas = new Canvas(decorationBitmap);
			try {
				String backgroundFile = GlobalConst.LOCAL_MAGNET_BACKGROUND_DIR + strMagnetBackground;
				FileInputStream fis = new FileInputStream(backgroundFile);
				icon = new BitmapDrawable(fis);
			} catch (FileNotFoundException e) {			}
			// The background is stretched to cover the whole page bitmap.
			icon.setBounds(0,0, (int)(width), (int)(height*scale));
			icon.draw(decorationCanvas);
			// Only "deco_low" frames are drawn here, so they sit beneath the photos; the
			// "deco_high" pass below draws over them. Loop order sets the stacking.
			for (StickerPageTemplate.IconFrame iconFrame : mStickerPageTemplate.mListIconFrame)
			{
				if(iconFrame.id.contains("deco_low")){
					try {
						try {
							float x = iconFrame.x;
							float y = iconFrame.y;
							float left = iconFrame.x;
							float w = iconFrame.width;
							float top = iconFrame.y;
							float h = iconFrame.height;
							
							String filename = GlobalConst.LOCAL_MAGNET_ICON_DIR + iconFrame.filename;
							FileInputStream testFileIS = new FileInputStream(filename);
							Bitmap bm = BitmapFactory.decodeStream(testFileIS);				
							// The flip string may contain "flipx" and/or "rotate180"; null or
							// empty draws the icon as decoded.
							if (iconFrame.flip != null && iconFrame.flip.equals("") == false){
								bm = createFlippedBitmap(bm, iconFrame.flip.contains("flipx"), iconFrame.flip.contains("rotate180"));
							}
							icon = new BitmapDrawable(bm);
						} catch (FileNotFoundException e) {
							Log.d("PJSLOG", "file not found");
							// A missing icon file skips only this frame; the rest of the page
							// still renders.
							continue;
						}
						// save/restore keeps this icon's rotation from carrying over to later
						// layers.
						decorationCanvas.save();
						// Example: x=100, y=50, width=40, height=20, scale 2 gives dw=40, dh=20,
						// cx=240, cy=120. The bounds are then left 200, top 100, right 280, bottom
						// 140. rectT holds the right edge and rectR the top edge, in the order
						// setBounds takes them.
						final float dw = iconFrame.width*scale/2;
						final float dh = iconFrame.height*scale/2;
						final float cx = (iconFrame.x*scale + iconFrame.width*scale/2.0f);
						final float cy = (iconFrame.y*scale + iconFrame.height*scale/2.0f);
						final float rectT = (float)(cx + dw);
						final float rectL = (float)(cx - dw);
						final float rectB = (float)(cy + dh);
						final float rectR = (float)(cy - dh);
						
						float centerX = (rectT + rectL)/2;
						float centerY = (rectB + rectR)/2;
						// Translating to the centre, rotating and translating back turns the icon
						// about its own centre, not the canvas origin. The angle is in radians, so
						// pi/2 becomes 90 degrees.
						decorationCanvas.translate(centerX, centerY);
						decorationCanvas.rotate(iconFrame.angle*180/(float)Math.PI);
						decorationCanvas.translate(-centerX, -centerY);
						
						icon.setBounds((int)(rectL), (int)(rectR), (int)(rectT), (int)(rectB));
						icon.draw(decorationCanvas);
						decorationCanvas.restore();
						
						// The icon bitmap was decoded only for this draw; its pixels are already
						// on decorationBitmap.
						if(((BitmapDrawable)icon).getBitmap() != null)
						{
							((BitmapDrawable)icon).getBitmap().recycle();
						}
					}catch(RuntimeException e)
					{
						// Errors are caught per frame, including OutOfMemoryError, so one bad icon
						// does not abort the page.
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					}catch (Exception e){
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					}catch(OutOfMemoryError e) 
					{						
						e.printStackTrace();
					}
				}
			}
			
			/*
			 * 이 위로 백그라운드 및 아이콘 그리기
			 */
					for (int i=0;i<mStickerPageTemplate.mListImageFrame.size();i++)
					{
						// Photos pair with image frames by index i.
						StickerPageTemplate.ImageFrame imageFrame = mStickerPageTemplate.mListImageFrame.get(i);
						
						float x = 0;
						float y = 0;
						float pageWidth = 0;
						float pageheight = 0;
						
						if (imageFrame != null) {
							x = imageFrame.x*scale;
							y = imageFrame.y*scale;
							pageWidth = imageFrame.width*scale;
							pageheight = imageFrame.height*scale;
						}
						
						String strFileName;
						if (mStickerPageTemplate.mPhotoList.get(i) != null && mStickerPageTemplate.mPhotoList.size() > i)
						{
							strFileName = mStickerPageTemplate.mPhotoList.get(i).m_strFilePath;
						}
						else
							strFileName = "";					
						
						Bitmap mBmp = null;
						DicaBookFile mPhotoFile = mStickerPageTemplate.mPhotoList.get(i);
						if (imageFrame != null && mStickerPageTemplate.mPhotoList.get(i) != null) {
							if(mStickerPageTemplate.mPhotoList.get(i).mIsEdited == false)
							{
								// The crop ratio is the frame's height/width; a 300x200 frame
								// passes about 0.667.
								BitmapDrawable view = new BitmapDrawable(context.getResources(), Utils.getSafeDecodeBitmapAndRotateAndCrop(strFileName, 1024, mStickerPageTemplate.mPhotoList.get(i).m_nRotation, 1.0f, pageheight/pageWidth));
								mBmp  = ((BitmapDrawable)view).getBitmap();
							}
							else
							{
								Bitmap bm = Utils.getSafeDecodeBitmapAndRotate(strFileName, 1024, mPhotoFile.m_nRotation);
								// editedRatio converts page units to photo pixels. A 1000 px wide
								// photo spanning mImageLeft 100 to mImageRight 600 gives 2. A
								// frame x of 150 then gives templateLeft (150-100)*2 = 100.
								// templateRight holds the top offset, taken from y.
								float editedRatio =  (float)bm.getWidth()/(mPhotoFile.mImageRight-mPhotoFile.mImageLeft)   ;

								int templateLeft = (int)((imageFrame.x-mPhotoFile.mImageLeft)*editedRatio);
								int templateRight = (int)((imageFrame.y-mPhotoFile.mImageTop)*editedRatio);
								int templateWidth = (int)(imageFrame.width*editedRatio);
								int templateHeight = (int)(imageFrame.height*editedRatio);
								
								// The crop origin is clamped to 0 when the frame starts left of or
								// above the photo.
								if(templateLeft < 0)
								{
									templateLeft =0;
								}
								
								if(templateRight<0)
								{
									templateRight = 0;
								}
								
								
								
								// The crop is trimmed to stay inside bm, since Bitmap.createBitmap
								// throws when the region exceeds the source.
								if(templateLeft + templateWidth > bm.getWidth())
								{
									templateWidth = bm.getWidth() - templateLeft;
								}
								//이미지 사이즈를 벗어나는 경우에는 좌우 잘라버림
								
								if(templateRight + templateHeight > bm.getHeight())
								{
									templateHeight = bm.getHeight() - templateRight;
								}
								
						        mBmp = Bitmap.createBitmap(bm, templateLeft, templateRight, templateWidth, templateHeight);
							}
							Paint paint = new Paint();	
							Paint pt = new Paint();
							// smooths out edges of what is drawn without affecting shape. 
							paint.setAntiAlias(true);
							// filter bitmaps that are scaled to a larger size
							paint.setFilterBitmap(true);
							// helps to stop color banding when a color is scaled
							paint.setDither(true);
							// **** Subpixel functionality
							paint.setSubpixelText(true);
							
							// DST_IN keeps the photo only where the mask has alpha.
							paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
							pt.setAntiAlias(true);
							pt.setFilterBitmap(true);
							pt.setDither(true);
							pt.setSubpixelText(true);
							
							
							// maskType 0 to 5 picks the shape; any other value keeps mask_rect.
							int curType = mPhotoFile.maskType;
							int maskdrawId = R.drawable.mask_rect;
							if(curType == 0)
								maskdrawId = R.drawable.mask_rect;
							else if(curType == 1)
								maskdrawId = R.drawable.mask_ellips;
							else if(curType == 2)
								maskdrawId = R.drawable.mask_star;
							else if(curType == 3)
								maskdrawId = R.drawable.mask_trangle;
							else if(curType == 4)
								maskdrawId = R.drawable.mask_rect2;
							else if(curType == 5)
								maskdrawId = R.drawable.mask_rect3;
							Bitmap mask = ((BitmapDrawable)context.getResources().getDrawable(maskdrawId)).getBitmap();
							final int width2 = mask.getWidth();
							final int height2 = mask.getHeight();
							final Rect rectDest2 = new Rect(0, 0, width2, height2);
						
							final int width1 = mBmp.getWidth();
			                final int height1 = mBmp.getHeight();
			                final Rect rect = new Rect(0, 0, width1, height1);
							
							Bitmap masked = Bitmap.createBitmap(mBmp.getWidth(), mBmp.getHeight(), Bitmap.Config.ARGB_8888);	
							Canvas maskcan = new Canvas(masked);
							maskcan.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
				            maskcan.drawBitmap(mBmp, 0.0f, 0.0f, null);
				            // The mask is scaled from its own size to the photo's size.
				            maskcan.drawBitmap(mask, rectDest2, rect, paint);
				            BitmapDrawable maskBitmap = new BitmapDrawable(masked);
							// The masked photo is stretched into the frame rectangle in page
							// pixels.
							maskBitmap.setBounds((int)x, (int)y, (int)(pageWidth+x), (int)(pageheight+y));
							maskBitmap.draw(decorationCanvas);
				            
							if(mBmp != null)
							{
								mBmp.recycle();
								mBmp = null;
							}
						}

					}
			for (StickerPageTemplate.IconFrame iconFrame : mStickerPageTemplate.mListIconFrame)
			{
				if(iconFrame.id.contains("deco_high")){
					try {
						try {
							
							float x = iconFrame.x;
							float y = iconFrame.y;
							float left = iconFrame.x;
							float w = iconFrame.width;
							float top = iconFrame.y;
							float h = iconFrame.height;
							
							Bitmap bm = null;
							String filename = GlobalConst.LOCAL_MAGNET_ICON_DIR + iconFrame.filename;
							FileInputStream testFileIS = new FileInputStream(filename);
							bm = BitmapFactory.decodeStream(testFileIS);
							if (iconFrame.flip != null && iconFrame.flip.equals("") == false){
								bm = createFlippedBitmap(bm, iconFrame.flip.contains("flipx"), iconFrame.flip.contains("rotate180"));
							}
							icon = new BitmapDrawable(bm);
						} catch (FileNotFoundException e) {
							continue;
						}
						decorationCanvas.save();
						final float dw = iconFrame.width*scale/2;
						final float dh = iconFrame.height*scale/2;
						final float cx = (iconFrame.x*scale + iconFrame.width*scale/2.0f);
						final float cy = (iconFrame.y*scale + iconFrame.height*scale/2.0f);
						final float rectT = (float)(cx + dw);
						final float rectL = (float)(cx - dw);
						final float rectB = (float)(cy + dh);
						final float rectR = (float)(cy - dh);
						float centerX = (rectT + rectL)/2;
						float centerY = (rectB + rectR)/2;
						decorationCanvas.translate(centerX, centerY);
						decorationCanvas.rotate(iconFrame.angle*180/(float)Math.PI);
						decorationCanvas.translate(-centerX, -centerY);
						icon.setBounds((int)(rectL), (int)(rectR), (int)(rectT), (int)(rectB));
						icon.draw(decorationCanvas);
						decorationCanvas.restore();
						
						if(((BitmapDrawable)icon).getBitmap() != null)
						{
							((BitmapDrawable)icon).getBitmap().recycle();
						}
					}catch(RuntimeException e)
					{
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					}catch (Exception e){
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					}catch(OutOfMemoryError e) 
					{						
						e.printStackTrace();
					}
				}
				
			}
			// Text is drawn last, so it sits above every other layer.
			for (StickerPageTemplate.TextFrame textFrame : mStickerPageTemplate.mListTextFrame)
			{
				if(textFrame != null && !textFrame.text.equals("")){
					// The rewrapped text is written back into the template frame.
					textFrame.text = getReLineText(context, textFrame.text, textFrame.mFontName, Color.rgb(textFrame.colorR, textFrame.colorG, textFrame.colorB), textFrame.mFontSize, textFrame.width, textFrame.height, textFrame.mTextAlign);
					Bitmap bm_font = getFontTextBitmap(context, textFrame.text, textFrame.mFontName, Color.rgb(textFrame.colorR, textFrame.colorG, textFrame.colorB), textFrame.mFontSize, textFrame.width, textFrame.height, textFrame.mTextAlign);			
					BitmapDrawable text = new BitmapDrawable(bm_font);
					if(textFrame.mVerticalAlign.equals("middle"))
					{
						// This shifts the template's own y, and the shift remains after return.
						// Example: height 100 with a 40-high text bitmap adds 30 for "middle" and
						// 60 for "bottom".
						textFrame.y +=(textFrame.height - bm_font.getHeight()) / 2;
					}
					else if(textFrame.mVerticalAlign.equals("bottom"))
					{
						textFrame.y += textFrame.height - bm_font.getHeight();
					}
					decorationCanvas.save();
					final float dw = textFrame.width*scale/2;
					final float dh = textFrame.height*scale/2;
					final float cx = (textFrame.x*scale + textFrame.width*scale/2.0f);
					final float cy = (textFrame.y*scale + textFrame.height*scale/2.0f);
					final float rectT = (float)(cx + dw);
					final float rectL = (float)(cx - dw);
					final float rectB = (float)(cy + dh);
					final float rectR = (float)(cy - dh);
					float centerX = (rectT + rectL)/2;
					float centerY = (rectB + rectR)/2;
					decorationCanvas.translate(centerX, centerY);
					decorationCanvas.rotate(textFrame.mTextAngle*180/(float)Math.PI);
					decorationCanvas.translate(-centerX, -centerY);
					text.setBounds((int)(rectL), (int)(rectR), (int)(rectT), (int)(rectB));
					text.draw(decorationCanvas);
					decorationCanvas.restore();				
				}
			}
			return decorationBitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
