package fenralix.app.utils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import fenralix.app.R;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.longsticker.LongStickerPageTemplate;

public class GlobalFunction {
	
	/**
	 * Composes one long-sticker page scaled by rate. The layers go in this order: background,
	 * deco_low icons, photo frames, deco_high icons, then the cutline on top. In preview mode,
	 * empty frames show no plus icon. Returns null if any Exception escapes.
	 */
	public static Bitmap getLongStickerPage(Context context, LongStickerPageTemplate template, float rate, boolean a_bPreView)
	{
		float nWidth = (float)template.getPageWidth() * rate;
		float nHeight = (float)template.getPageHeight() * rate;
		
		try
		{
			// The size is truncated. A 600x1800 page at rate 0.5 gives 300x900. A zero size
			// throws, and the method then returns null.
			Bitmap bmp = Bitmap.createBitmap((int)nWidth, (int)nHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			
			String strBGFileName = template.mBackgroundFile;
			try
			{
				// A missing background file leaves the page transparent underneath.
				FileInputStream fis = new FileInputStream(GlobalConst.LOCAL_LONGSTICKER_BACKGROUND_DIR + strBGFileName);
				BitmapDrawable bmpdraw = new BitmapDrawable(fis);
				bmpdraw.setBounds(0, 0, (int)nWidth, (int)nHeight);
				bmpdraw.draw(canvas);
			}
			catch(FileNotFoundException e)
			{
			}
			
			// Icons whose id contains deco_low are drawn before the photos, so the photos cover
			// them. deco_high icons are drawn after the photos.
			for(LongStickerPageTemplate.IconFrame iconInfo : template.mListIconFrame)
			{
				if(iconInfo.id.contains("deco_low") == false)
					continue;
				
				try
				{
					int nLeft = (int)(iconInfo.x * rate);
					int nTop = (int)(iconInfo.y * rate);
					int nRight = (int)((iconInfo.x + iconInfo.width) * rate);
					int nBottom = (int)((iconInfo.y + iconInfo.height) * rate);
					
					Drawable draw = null;
					try
					{
						FileInputStream fis = new FileInputStream(GlobalConst.LOCAL_LONGSTICKER_ICON_DIR + iconInfo.filename);
						draw = new BitmapDrawable(fis);
					}
					catch(FileNotFoundException e)
					{
						Log.d("PJSLOG", "file not found");
						continue;
					}
						
					draw.setBounds(nLeft, nTop, nRight, nBottom);		
					draw.draw(canvas);
					// The icon bitmap was decoded just for this draw, so it is freed at once.
					if(((BitmapDrawable)draw).getBitmap() != null)
						((BitmapDrawable)draw).getBitmap().recycle();
				}
				catch(RuntimeException e)
				{
					Log.e("Load icon error", iconInfo.filename);
					e.printStackTrace();
				}
				catch(Exception e)
				{
					Log.e("Load icon error", iconInfo.filename);
					e.printStackTrace();
				}
				catch(OutOfMemoryError e)
				{
					e.printStackTrace();
				}
				
			}
			
			Paint paint = null;
			for(int i = 0; i < template.mListImageFrame.size(); i++)
			{
				LongStickerPageTemplate.ImageFrame itemBitmap = template.mListImageFrame.get(i);
				
				float left = 0.0f;
				float top = 0.0f;
				float right = 0.0f;
				float bottom = 0.0f;
				
				if(itemBitmap != null)
				{
					// Here right and bottom hold the frame's scaled width and height, not its
					// edges. Every rectangle below adds left or top to get the far edge.
					left = itemBitmap.x * rate;
					top = itemBitmap.y * rate;
					right = itemBitmap.width * rate;
					bottom = itemBitmap.height * rate;
				}
				
				String strPath = "";
				// When there are fewer photos than frames, the frame gets a placeholder. This is a
				// grey rectangle with a white one inset 2 on the left and top and 4 on the right
				// and bottom.
				if(template.mPhotoList.size() <= i)
				{
					
					paint = new Paint();
					paint.setColor(Color.parseColor("#dedede"));
					
					RectF boardRect = new RectF();
					boardRect.set(left, top, right + left, bottom + top);
					canvas.drawRect(boardRect, paint);
					
					paint.setColor(Color.WHITE);
					
					RectF secondBoardRect = new RectF();
					secondBoardRect.set(left + 2.0f, top + 2.0f, right + left - 4.0f, bottom + top - 4.0f);
					canvas.drawRect(secondBoardRect, paint);
					
					if(a_bPreView == false)
					{
						BitmapDrawable drawableCenter = (BitmapDrawable)context.getResources().getDrawable(R.drawable.icon_yello_circle_plus);
						Bitmap bmpCenter = drawableCenter.getBitmap();
						int centerWidth = bmpCenter.getWidth();
						int centerHeight = bmpCenter.getHeight();
						Rect bmpRect = new Rect(0, 0, centerWidth, centerHeight);
						// The plus icon goes into a fixed 30x30 box centred on the frame, whatever
						// the icon size or rate. A frame at left 100 with width 200 gets x from
						// 185 to 215.
						Rect canvasRect = new Rect(  (int)(left + (right / 2) - 15.0f)
												   , (int)(top + (bottom / 2) - 15.0f)
												   , (int)(left + (right / 2) + 15.0f)
												   , (int)(top + (bottom / 2) + 15.0f));
						canvas.drawBitmap(bmpCenter, bmpRect, canvasRect, null);
					}
					
					continue;
				}
				else if(template.mPhotoList.get(i) != null && template.mPhotoList.size() > i)
				{
					strPath = template.mPhotoList.get(i).m_strFilePath;
				}
				
				// A null entry in the photo list gets the same placeholder as a missing one.
				DicaBookFile dicabookPhoto = template.mPhotoList.get(i);
				if(dicabookPhoto == null)
				{
					
					paint = new Paint();
					paint.setColor(Color.parseColor("#dedede"));
					
					RectF boardRect = new RectF();
					boardRect.set(left, top, right + left, bottom + top);
					canvas.drawRect(boardRect, paint);
					
					paint.setColor(Color.WHITE);
					
					RectF secondBoardRect = new RectF();
					secondBoardRect.set(left + 2.0f, top + 2.0f, right + left - 4.0f, bottom + top - 4.0f);
					canvas.drawRect(secondBoardRect, paint);
					
					if(a_bPreView == false)
					{
						BitmapDrawable drawableCenter = (BitmapDrawable)context.getResources().getDrawable(R.drawable.icon_yello_circle_plus);
						Bitmap bmpCenter = drawableCenter.getBitmap();
						int centerWidth = bmpCenter.getWidth();
						int centerHeight = bmpCenter.getHeight();
						Rect bmpRect = new Rect(0, 0, centerWidth, centerHeight);
						Rect canvasRect = new Rect(  (int)(left + (right / 2) - 15.0f)
												   , (int)(top + (bottom / 2) - 15.0f)
												   , (int)(left + (right / 2) + 15.0f)
												   , (int)(top + (bottom / 2) + 15.0f));
						canvas.drawBitmap(bmpCenter, bmpRect, canvasRect, null);
					}
					
					continue;
				}
				
				Bitmap resizeBitmap = null;
				if(itemBitmap != null)
				{

					dicabookPhoto = template.mPhotoList.get(i);
					if(dicabookPhoto == null)
						continue;
					
					if(dicabookPhoto.mIsEdited == false)
					{
						// The crop aspect is the frame's height over its width. A 200x300 frame
						// gives 1.5.
						resizeBitmap = Utils.getSafeDecodeBitmapAndRotateAndCrop(strPath, 1024, dicabookPhoto.m_nRotation, 1.0f, bottom / right);
						Drawable dr = new BitmapDrawable(context.getResources(), resizeBitmap);
						resizeBitmap = ((BitmapDrawable)dr).getBitmap();
					}
					else
					{
						Bitmap bmpPhoto = Utils.getSafeDecodeBitmapAndRotate(strPath, 1024, dicabookPhoto.m_nRotation);
						
						// Edited photos are placed in template units from mImageLeft to
						// mImageRight, so this ratio maps template units to decoded pixels. For
						// example, a decoded width of 2000 over a span of 500 gives 4.0, and a
						// frame at x 600 with mImageLeft 500 starts at pixel 400. The frame values
						// here are unscaled by rate.
						float nBmpRate = (float)bmpPhoto.getWidth()/(float)(dicabookPhoto.mImageRight - dicabookPhoto.mImageLeft);
						int nX = (int)((itemBitmap.x - dicabookPhoto.mImageLeft) * nBmpRate);
						int nY = (int)((itemBitmap.y - dicabookPhoto.mImageTop) * nBmpRate);
						int nWidth1 = (int)(itemBitmap.width * nBmpRate);
						int nHeight1 = (int)(itemBitmap.height * nBmpRate);
						
						
						// Clamp the crop to the decoded bitmap, because createBitmap throws on a
						// region outside it. That exception would reach the outer catch and drop
						// the whole page.
						int nTempX = nX;
						if(nTempX < 0)
							nTempX = 0;

						int nTempY = nY;
						if(nTempY < 0)
							nTempY = 0;
						
						int nTempWidth = nWidth1;
						if(nTempX + nTempWidth > bmpPhoto.getWidth())
							nTempWidth = bmpPhoto.getWidth() - nTempX;
						
						int nTempHeight = nHeight1;
						if(nTempY + nTempHeight > bmpPhoto.getHeight())
							nTempHeight = bmpPhoto.getHeight() - nTempY;
							
						resizeBitmap = Bitmap.createBitmap(bmpPhoto, nTempX, nTempY, nTempWidth, nTempHeight);
					}
				
					Paint dstPaint = new Paint();
					Paint newPaint = new Paint();
					
					dstPaint.setAntiAlias(true);
	
					dstPaint.setFilterBitmap(true);
	
					dstPaint.setDither(true);
	
					dstPaint.setSubpixelText(true);
					
					// DST_IN keeps the photo only where the mask has alpha. This cuts the photo to
					// the mask's shape.
					dstPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
					
					newPaint.setAntiAlias(true);
					
					newPaint.setFilterBitmap(true);
					
					newPaint.setDither(true);
					
					newPaint.setSubpixelText(true);
					
					// mask shape chosen by maskType, rectangle by default
					int nMaskID = 0;
					nMaskID = R.drawable.mask_rect;
					if(dicabookPhoto.maskType == 0)
					{
						nMaskID = R.drawable.mask_rect;
					}
					else if(dicabookPhoto.maskType == 1)
					{
						nMaskID = R.drawable.mask_ellips;
					}
					else if(dicabookPhoto.maskType == 2)
					{
						nMaskID = R.drawable.mask_star;
					}
					else if(dicabookPhoto.maskType == 3)
					{
						nMaskID = R.drawable.mask_trangle;
					}
					else if(dicabookPhoto.maskType == 4)
					{
						nMaskID = R.drawable.mask_rect2;
					}
					else if(dicabookPhoto.maskType == 5)
					{
						nMaskID = R.drawable.mask_rect3;
					}
					
					BitmapDrawable maskDraw = (BitmapDrawable)context.getResources().getDrawable(nMaskID);
					
					Bitmap maskBmp = maskDraw.getBitmap();
					int maskWidth = maskBmp.getWidth();
					int maskHeight = maskBmp.getHeight();
					
					Rect maskImageRect = new Rect(0, 0, maskWidth, maskHeight);
					
					int nPhotoWidth = resizeBitmap.getWidth();
					int nPhotoHeight = resizeBitmap.getHeight();
					
					Rect photoRect = new Rect(0, 0, nPhotoWidth, nPhotoHeight);
					
					Bitmap bmpNew = Bitmap.createBitmap(resizeBitmap.getWidth(), resizeBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvasNew = new Canvas(bmpNew);
					
					// The new bitmap starts fully transparent, so areas outside the mask stay
					// see-through on the page.
					canvasNew.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					
					canvasNew.drawBitmap(resizeBitmap, 0, 0, null);
					// The mask is stretched to the photo's size, whatever its own pixel size.
					canvasNew.drawBitmap(maskBmp, maskImageRect, photoRect, dstPaint);
					
					Drawable maksPhotoDraw = new BitmapDrawable(bmpNew);
					maksPhotoDraw.setBounds((int)left, (int)top, (int)(right + left) , (int)(bottom + top));
					maksPhotoDraw.draw(canvas);
					if(resizeBitmap != null)
					{
						resizeBitmap.recycle();
					}
				}
			}
			
			for(LongStickerPageTemplate.IconFrame iconInfo : template.mListIconFrame)
			{
				if(iconInfo.id.contains("deco_high") == false)
					continue;
				
				try
				{
					int nLeft = (int)(iconInfo.x * rate);
					int nTop = (int)(iconInfo.y * rate);
					int nRight = (int)((iconInfo.x + iconInfo.width) * rate);
					int nBottom = (int)((iconInfo.y + iconInfo.height) * rate);
					
					Drawable draw = null;
					try
					{
						FileInputStream fis = new FileInputStream(GlobalConst.LOCAL_LONGSTICKER_ICON_DIR + iconInfo.filename);
						draw = new BitmapDrawable(fis);
					}
					catch(FileNotFoundException e)
					{
						continue;
					}
					
					draw.setBounds(nLeft, nTop, nRight, nBottom);
					
					draw.draw(canvas);
					if(((BitmapDrawable)draw).getBitmap() != null)
						((BitmapDrawable)draw).getBitmap().recycle();
				}
				catch(RuntimeException e)
				{
					Log.e("Load icon error", iconInfo.filename);
					e.printStackTrace();
				}
				catch(Exception e)
				{
					Log.e("Load icon error", iconInfo.filename);
					e.printStackTrace();
				}
				catch(OutOfMemoryError e)
				{
					e.printStackTrace();
				}
				
			}
			
			// The cutline is stretched over the whole page and drawn last, so it overlays
			// everything.
			BitmapDrawable draw = (BitmapDrawable)context.getResources().getDrawable(R.drawable.cutline_longsticker);
			Bitmap bmp1 = draw.getBitmap();
			int nCutlineWidth = bmp1.getWidth();
			int nCutlineHeight = bmp1.getHeight();
			
			Rect cutRect = new Rect(0, 0, nCutlineWidth, nCutlineHeight);
			
			int nBitmapWidth = bmp.getWidth();
			int nBitmapHeight = bmp.getHeight();
			Rect toRect = new Rect(0, 0, nBitmapWidth, nBitmapHeight);
			
			canvas.drawBitmap(bmp1, cutRect, toRect, null);
			
			return bmp;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}	
}
