package fenralix.app.utils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import java.io.FileInputStream;

import fenralix.app.R;
import fenralix.app.data.PhotoPackPhotoInfo;
import fenralix.app.data.PhotoPackPhotoInfo.BgInfo;
import fenralix.app.data.PhotoPackPhotoInfo.FrameInfo;
import fenralix.app.data.PhotoPackPhotoInfo.IconInfo;
import fenralix.app.phonecase.MyPaint;
import fenralix.app.photoprint.id.ImageFile;

/**
 * Static helpers that compose photo-pack images on a Canvas and convert paper sizes into pixel
 * limits.
 */
public class GlobalFunction {
	
	/**
	 * Builds the full photo-pack image at fScale times the layout size. Layers are drawn in order:
	 * backgrounds, frames holding the photo, icons, then the basket shape. Returns null if any
	 * step throws an Exception or OutOfMemoryError outside the basket step.
	 */
	public static Bitmap getPhotoPackBitmap(Context mContext, PhotoPackPhotoInfo photoInfo, ImageFile subImageFile, String basketName) 
	{
    	MyPaint paint = new MyPaint();
		
		Bitmap lastImage = null;
		try
		{
			// Every layout coordinate is multiplied by this factor, so a layout 400 wide gives a
			// 1000 px bitmap.
			float fScale = 2.5f;
			int nWidth = (int)(photoInfo.getWidth() * fScale);
			int nHeight = (int)(photoInfo.getHeight() * fScale);
			Bitmap retBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
			Canvas mCanvas  = new Canvas(retBitmap);
			
			// Each background is stretched to its scaled rect. A background that fails to decode
			// is skipped rather than failing the whole image.
			for(int i=0; i < photoInfo.getBgArray().size(); i++)
			{
				BgInfo bgInfo = (BgInfo) photoInfo.getBgArray().get(i);
				float	tmpX = bgInfo.getX() * fScale;
				float 	tmpY = bgInfo.getY() * fScale;
				float 	tmpWidth = bgInfo.getWidth() * fScale;
				float 	tmpHeight = bgInfo.getHeight() * fScale;
				String strPath = bgInfo.getBgPath();

				Bitmap image = Utils.getSafeDecodeBitmap(strPath, 1024);
				if (image != null)
				{
					mCanvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), 
											new Rect((int)tmpX, (int)tmpY, (int)(tmpX + tmpWidth), (int)(tmpY + tmpHeight)), paint);
					image.recycle();
				}
			}
			
			for(int i=0; i < photoInfo.getFrameArray().size(); i++)
			{
				FrameInfo frameInfo = (FrameInfo) photoInfo.getFrameArray().get(i);
				// Frame coordinates stay unscaled here and are multiplied by fScale when the
				// destination rect is built below.
				float 	tmpX = frameInfo.getX();
				float 	tmpY = frameInfo.getY();
				float 	tmpWidth = frameInfo.getWidth();
				float	tmpHeight = frameInfo.getHeight();		
				Canvas tmpCanvas;
				Bitmap zoomBitmap;
				int  sx, sy, sw, sh_;
				
				if (subImageFile == null)
				{
					// Without a photo, the whole placeholder resource fills the frame.
					Bitmap imgBg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_no_image);
					zoomBitmap = imgBg;
					sx = 0;
					sy = 0;
					sw = zoomBitmap.getWidth();
					sh_  = zoomBitmap.getHeight();
				}
				else
				{
					Bitmap srcBitmap = Utils.getSafeDecodeBitmapAndRotate(subImageFile.m_strFilePath, 1024, subImageFile.getRotation());
					// The crop rect is stored against an image getRWidth() wide and is rescaled to
					// the decoded bitmap. For example, decoded width 1024 and RWidth 2048 give a
					// ratio of 0.5, so mCropLeft 200 becomes sx 100.
					float fZoomRatio = (float)srcBitmap.getWidth() / (float)subImageFile.getRWidth();
					zoomBitmap = srcBitmap;
					sx = (int)(subImageFile.mCropLeft * fZoomRatio);
					sy = (int)(subImageFile.mCropTop * fZoomRatio);
					sw = (int)((subImageFile.mCropRight - subImageFile.mCropLeft) * fZoomRatio);
					sh_ = (int)((subImageFile.mCropBottom - subImageFile.mCropTop) * fZoomRatio);
				}
						
				// These clamps keep the source rect inside zoomBitmap. If sw or sh_ still ends up
				// 0 or negative, createBitmap below throws and the method returns null.
				if (sx < 0)
					sx = 0;
					
				if (sy < 0)
					sy = 0;
					
				if (sx + sw > zoomBitmap.getWidth())
					sw = zoomBitmap.getWidth() - sx;
					
				if (sy + sh_ > zoomBitmap.getHeight())
					sh_ = zoomBitmap.getHeight() - sy;
						
				Bitmap tmpBitmap = Bitmap.createBitmap(sw, sh_, Bitmap.Config.ARGB_8888);
				tmpCanvas = new Canvas(tmpBitmap);
				if (zoomBitmap != null)
				{
					tmpCanvas.drawBitmap(zoomBitmap, new Rect(sx, sy, sx + sw, sy + sh_), new Rect(0, 0, sw, sh_), paint);
					// zoomBitmap is released once its cropped part has been copied, so it must not
					// be read after this point.
					zoomBitmap.recycle();
				}

				int mx = (int)(tmpX * fScale);
				int my = (int)(tmpY * fScale);
				
				int mw = (int)((tmpX + tmpWidth) * fScale);
				int mh = (int)((tmpY + tmpHeight) * fScale);
					
				// Only the left and top edges are clamped; mw and mh keep their computed values.
				if (mx < 0)
					mx = 0;
				
				if (my < 0)
					my = 0;
				
				if (photoInfo.mHasBorder && subImageFile != null && tmpBitmap != null)
				{
					// crop the photo to the frame's aspect ratio, centered
					float fRatioH = (float)tmpBitmap.getHeight() / (float)(mh - my);
					float fRatioW = (float)tmpBitmap.getWidth() / (float)(mw - mx);
					if (fRatioW > fRatioH)
					{
						tmpBitmap = Bitmap.createBitmap(tmpBitmap, (int)((tmpBitmap.getWidth() - (mw - mx) * fRatioH) / 2), 0, (int)((mw - mx) * fRatioH), tmpBitmap.getHeight());
					}
					else
					{
						tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0, (int)((tmpBitmap.getHeight() - (mh - my) * fRatioW) / 2), tmpBitmap.getWidth(), (int)((mh - my) * fRatioW));
					}
					
					// The border is a filled shape over the whole frame rect. The photo rect is
					// then inset by the truncated border width on every side, so only a ring of
					// border colour stays visible. m_nBorderColorIdx is passed to setColor as an
					// ARGB colour value.
					if (photoInfo.m_fBorderWidth > 0)
					{
						Paint cPaint = new Paint();
						Rect 	re = new Rect(mx, my, mw, mh);
			            
						cPaint.setStyle(Style.FILL_AND_STROKE);
						cPaint.setStrokeWidth(2);
						cPaint.setColor(photoInfo.m_nBorderColorIdx);
						
						// maskType 1 draws an oval border, matching the elliptical mask chosen
						// below.
						if (photoInfo.maskType == 1)
							mCanvas.drawOval(new RectF(re), cPaint);
						else
							mCanvas.drawRect(re, cPaint);
						
						mx += (int)photoInfo.m_fBorderWidth;
						my += (int)photoInfo.m_fBorderWidth;
						mw -= (int)photoInfo.m_fBorderWidth;
						mh -= (int)photoInfo.m_fBorderWidth;
					}
				}
				
				if(tmpBitmap != null)
				{
					int nResourceID = R.drawable.mask_rect;
					// The placeholder always gets the rectangular mask; the ellipse applies only
					// to a real photo.
					if(subImageFile != null && photoInfo.maskType == 1)
					{
						nResourceID = R.drawable.mask_ellips;
					}
					
			        Drawable d = mContext.getResources().getDrawable(nResourceID);            
					Bitmap maskBmp = ((BitmapDrawable) d).getBitmap();
					Bitmap resizedBitmap2 = Bitmap.createBitmap(tmpBitmap.getWidth(), tmpBitmap.getHeight(), Bitmap.Config.ARGB_8888);  
		            Canvas canvas2 = new Canvas(resizedBitmap2);  
		            // The mask is stretched to exactly the photo's size so the DST_IN pass lines
		            // up pixel for pixel.
		            canvas2.drawBitmap(maskBmp, new Rect(0, 0, maskBmp.getWidth(), maskBmp.getHeight()),  new Rect(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight()), null);
		            Bitmap targetBmp = Bitmap.createBitmap(tmpBitmap.getWidth(), tmpBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		            Canvas canvas = new Canvas(targetBmp); 
		            
					Matrix m = new Matrix();	
					Paint paintCur = new Paint(); 
					paintCur.setAntiAlias(true);
					paintCur.setFilterBitmap(true);  
					paintCur.setDither(true);
					paintCur.setSubpixelText(true);  
					// DST_IN keeps the photo's pixels scaled by the mask's alpha. The photo must
					// therefore be drawn before the mask, onto a cleared bitmap.
					paintCur.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
				       
					canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);  
					canvas.drawBitmap(tmpBitmap, m, null);  
					canvas.drawBitmap(resizedBitmap2, 0, 0, paintCur);
					
					// The drawable scales the masked photo into the frame bounds on the main
					// canvas.
					BitmapDrawable curBitmapDrawable = new BitmapDrawable(targetBmp);
					curBitmapDrawable.setBounds(mx, my, mw, mh);
					curBitmapDrawable.draw(mCanvas);
					
					// These bitmaps are released only after they have been drawn onto mCanvas.
					targetBmp.recycle();
					targetBmp.recycle();
					resizedBitmap2.recycle();
					resizedBitmap2.recycle();
					
				}
			}
			
			// Icons are drawn after the frames so they sit on top of the photos. They are decoded
			// with a 512 limit instead of 1024.
			for(int i=0; i < photoInfo.getIconArray().size(); i++)
			{
				IconInfo iconInfo = (IconInfo) photoInfo.getIconArray().get(i);
				float 	tmpX = iconInfo.getX() * fScale;
				float 	tmpY = iconInfo.getY() * fScale;
				float 	tmpWidth = iconInfo.getWidth() * fScale;
				float 	tmpHeight = iconInfo.getHeight() * fScale;
				String strPath = iconInfo.getIconPath();
				Bitmap image = Utils.getSafeDecodeBitmap(strPath, 512);
				if (image != null)
				{
					mCanvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), 
											new Rect((int)tmpX, (int)tmpY, (int)(tmpX + tmpWidth), (int)(tmpY + tmpHeight)), paint);
					image.recycle();
				}
			}
			
			// A failure in the basket step is only logged, and the image is still returned without
			// the basket.
			try 
			{
				int w = retBitmap.getWidth();
				int h = retBitmap.getHeight();
				
				// basketName is expected as "WxH": equal parts select the square basket, otherwise
				// the polaroid one. A name without "x" throws here and the basket step is skipped.
				String[] arrWidthHeightStr = basketName.split("x");
				Paint cFirstPaint = new Paint();
				Paint cSecondPaint = new Paint();
				cFirstPaint.setAntiAlias(true); 
				cFirstPaint.setFilterBitmap(true);  
				cFirstPaint.setDither(true);
				cFirstPaint.setSubpixelText(true);	
				// With DST_IN, the copy keeps the composed image only where the basket bitmap is
				// opaque.
				cFirstPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
				cSecondPaint.setAntiAlias(true); 
				cSecondPaint.setFilterBitmap(true);  
				cSecondPaint.setDither(true);
				cSecondPaint.setSubpixelText(true);	
				int nBaseRes = R.drawable.basket_square;
				if(!arrWidthHeightStr[0].equals(arrWidthHeightStr[1]))
				{
					nBaseRes = R.drawable.basket_polaroid;
				}
				BitmapDrawable bitmapDrawable = (BitmapDrawable) mContext.getResources().getDrawable(nBaseRes);					
			    Bitmap basketBmp = bitmapDrawable.getBitmap();
			    Rect rectSrc = new Rect(0, 0, basketBmp.getWidth(), basketBmp.getHeight());
			    Rect rectDsc = new Rect(0,0,w,h);
			    Bitmap targetBMP = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			    Canvas canvas = new Canvas(targetBMP);
			    canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			    // The masked copy is drawn back over retBitmap with normal blending, so pixels
			    // outside the basket shape keep their previous content.
			    canvas.drawBitmap(retBitmap, 0, 0, null);
			    canvas.drawBitmap(basketBmp, rectSrc, rectDsc, cFirstPaint);
			    BitmapDrawable curBitmapDrawable = new BitmapDrawable(targetBMP);
				curBitmapDrawable.setBounds(0, 0, w, h);
				curBitmapDrawable.draw(mCanvas);
				
				if(targetBMP != null)
				{
					targetBMP.recycle();
				}
			}
			catch	(Exception e)
			{
				e.printStackTrace();
			}
			
			lastImage = retBitmap;
		}
		catch	(OutOfMemoryError e)
		{
			e.printStackTrace();
		}
    	catch (Exception e)
		{
			e.printStackTrace();
			lastImage = null;
		}
		
		return lastImage;
	}
	
	/**
	 * Same composition as getPhotoPackBitmap, except the basket comes from a downloaded file. It
	 * is painted on top as an overlay rather than used as a mask.
	 */
	public static Bitmap getPhotoPackThumbBitmap(Context mContext, PhotoPackPhotoInfo photoInfo, ImageFile subImageFile, String basketName) 
	{
    	MyPaint paint = new MyPaint();
		
		Bitmap lastImage = null;
		try
		{
			float fScale = 2.5f;
			int nWidth = (int)(photoInfo.getWidth() * fScale);
			int nHeight = (int)(photoInfo.getHeight() * fScale);
			Bitmap retBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
			Canvas mCanvas  = new Canvas(retBitmap);
			
			for(int i=0; i < photoInfo.getBgArray().size(); i++)
			{
				BgInfo bgInfo = (BgInfo) photoInfo.getBgArray().get(i);
				float	tmpX = bgInfo.getX() * fScale;
				float 	tmpY = bgInfo.getY() * fScale;
				float 	tmpWidth = bgInfo.getWidth() * fScale;
				float 	tmpHeight = bgInfo.getHeight() * fScale;
				String strPath = bgInfo.getBgPath();

				Bitmap image = Utils.getSafeDecodeBitmap(strPath, 1024);
				if (image != null)
				{
					mCanvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), 
											new Rect((int)tmpX, (int)tmpY, (int)(tmpX + tmpWidth), (int)(tmpY + tmpHeight)), paint);
					image.recycle();
				}
			}
			
			for(int i=0; i < photoInfo.getFrameArray().size(); i++)
			{
				FrameInfo frameInfo = (FrameInfo) photoInfo.getFrameArray().get(i);
				float 	tmpX = frameInfo.getX();
				float 	tmpY = frameInfo.getY();
				float 	tmpWidth = frameInfo.getWidth();
				float	tmpHeight = frameInfo.getHeight();		
				Canvas tmpCanvas;
				Bitmap zoomBitmap;
				int  sx, sy, sw, sh_;
				
				if (subImageFile == null)
				{
					Bitmap imgBg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_no_image);
					zoomBitmap = imgBg;
					sx = 0;
					sy = 0;
					sw = zoomBitmap.getWidth();
					sh_  = zoomBitmap.getHeight();
				}
				else
				{
					Bitmap srcBitmap = Utils.getSafeDecodeBitmapAndRotate(subImageFile.m_strFilePath, 1024, subImageFile.getRotation());
					float fZoomRatio = (float)srcBitmap.getWidth() / (float)subImageFile.getRWidth();
					zoomBitmap = srcBitmap;
					sx = (int)(subImageFile.mCropLeft * fZoomRatio);
					sy = (int)(subImageFile.mCropTop * fZoomRatio);
					sw = (int)((subImageFile.mCropRight - subImageFile.mCropLeft) * fZoomRatio);
					sh_ = (int)((subImageFile.mCropBottom - subImageFile.mCropTop) * fZoomRatio);
				}
						
				if (sx < 0)
					sx = 0;
					
				if (sy < 0)
					sy = 0;
					
				if (sx + sw > zoomBitmap.getWidth())
					sw = zoomBitmap.getWidth() - sx;
					
				if (sy + sh_ > zoomBitmap.getHeight())
					sh_ = zoomBitmap.getHeight() - sy;
						
				Bitmap tmpBitmap = Bitmap.createBitmap(sw, sh_, Bitmap.Config.ARGB_8888);
				tmpCanvas = new Canvas(tmpBitmap);
				if (zoomBitmap != null)
				{
					tmpCanvas.drawBitmap(zoomBitmap, new Rect(sx, sy, sx + sw, sy + sh_), new Rect(0, 0, sw, sh_), paint);
					zoomBitmap.recycle();
				}

				int mx = (int)(tmpX * fScale);
				int my = (int)(tmpY * fScale);
				
				int mw = (int)((tmpX + tmpWidth) * fScale);
				int mh = (int)((tmpY + tmpHeight) * fScale);
					
				if (mx < 0)
					mx = 0;
				
				if (my < 0)
					my = 0;
				
				if (photoInfo.mHasBorder && subImageFile != null && tmpBitmap != null)
				{
					// crop the photo to the frame's aspect ratio, centered
					float fRatioH = (float)tmpBitmap.getHeight() / (float)(mh - my);
					float fRatioW = (float)tmpBitmap.getWidth() / (float)(mw - mx);
					if (fRatioW > fRatioH)
					{
						tmpBitmap = Bitmap.createBitmap(tmpBitmap, (int)((tmpBitmap.getWidth() - (mw - mx) * fRatioH) / 2), 0, (int)((mw - mx) * fRatioH), tmpBitmap.getHeight());
					}
					else
					{
						tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0, (int)((tmpBitmap.getHeight() - (mh - my) * fRatioW) / 2), tmpBitmap.getWidth(), (int)((mh - my) * fRatioW));
					}
					
					if (photoInfo.m_fBorderWidth > 0)
					{
						Paint cPaint = new Paint();
						Rect 	re = new Rect(mx, my, mw, mh);
			            
						cPaint.setStyle(Style.FILL_AND_STROKE);
						cPaint.setStrokeWidth(2);
						cPaint.setColor(photoInfo.m_nBorderColorIdx);
						
						if (photoInfo.maskType == 1)
							mCanvas.drawOval(new RectF(re), cPaint);
						else
							mCanvas.drawRect(re, cPaint);
						
						mx += (int)photoInfo.m_fBorderWidth;
						my += (int)photoInfo.m_fBorderWidth;
						mw -= (int)photoInfo.m_fBorderWidth;
						mh -= (int)photoInfo.m_fBorderWidth;
					}
				}
				
				if(tmpBitmap != null)
				{
					int nResourceID = R.drawable.mask_rect;
					if(subImageFile != null && photoInfo.maskType == 1)
					{
						nResourceID = R.drawable.mask_ellips;
					}
					
			        Drawable d = mContext.getResources().getDrawable(nResourceID);            
					Bitmap maskBmp = ((BitmapDrawable) d).getBitmap();
					Bitmap resizedBitmap2 = Bitmap.createBitmap(tmpBitmap.getWidth(), tmpBitmap.getHeight(), Bitmap.Config.ARGB_8888);  
		            Canvas canvas2 = new Canvas(resizedBitmap2);  
		            canvas2.drawBitmap(maskBmp, new Rect(0, 0, maskBmp.getWidth(), maskBmp.getHeight()),  new Rect(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight()), null);
		            Bitmap targetBmp = Bitmap.createBitmap(tmpBitmap.getWidth(), tmpBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		            Canvas canvas = new Canvas(targetBmp); 
		            
					Matrix m = new Matrix();	
					Paint paintCur = new Paint(); 
					paintCur.setAntiAlias(true);
					paintCur.setFilterBitmap(true);  
					paintCur.setDither(true);
					paintCur.setSubpixelText(true);  
					paintCur.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
				       
					canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);  
					canvas.drawBitmap(tmpBitmap, m, null);  
					canvas.drawBitmap(resizedBitmap2, 0, 0, paintCur);
					
					BitmapDrawable curBitmapDrawable = new BitmapDrawable(targetBmp);
					curBitmapDrawable.setBounds(mx, my, mw, mh);
					curBitmapDrawable.draw(mCanvas);
					
					targetBmp.recycle();
					targetBmp.recycle();
					resizedBitmap2.recycle();
					resizedBitmap2.recycle();
					
				}
			}
			
			for(int i=0; i < photoInfo.getIconArray().size(); i++)
			{
				IconInfo iconInfo = (IconInfo) photoInfo.getIconArray().get(i);
				float 	tmpX = iconInfo.getX() * fScale;
				float 	tmpY = iconInfo.getY() * fScale;
				float 	tmpWidth = iconInfo.getWidth() * fScale;
				float 	tmpHeight = iconInfo.getHeight() * fScale;
				String strPath = iconInfo.getIconPath();
				Bitmap image = Utils.getSafeDecodeBitmap(strPath, 512);
				if (image != null)
				{
					mCanvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), 
											new Rect((int)tmpX, (int)tmpY, (int)(tmpX + tmpWidth), (int)(tmpY + tmpHeight)), paint);
					image.recycle();
				}
			}
			
			String[] arrWidthHeightStr = basketName.split("x");
			// The basket is drawn only when basketName splits into at least two parts.
			if(arrWidthHeightStr.length > 1)
			{
				String basketFileName = "square.png";
				if(!arrWidthHeightStr[0].equals(arrWidthHeightStr[1]))
				{
					basketFileName = "polaroid.png";
				}
				
				// A missing basket file throws here, and the whole method then returns null.
				FileInputStream in = new FileInputStream(GlobalConst.PHOTOPACK_DOWNLOAD_DIR  + basketFileName);
				BitmapDrawable basketBitmapDrawable = new BitmapDrawable(in);
				// The basket is stretched over the full canvas and drawn on top of everything
				// else.
				basketBitmapDrawable.setBounds(0, 0, nWidth, nHeight);
				basketBitmapDrawable.draw(mCanvas);
				
				if(basketBitmapDrawable.getBitmap() != null)
				{
					basketBitmapDrawable.getBitmap().recycle();
				}
			}
			
			lastImage = retBitmap;
		}
		catch	(OutOfMemoryError e)
		{
			e.printStackTrace();
		}
    	catch (Exception e)
		{
			e.printStackTrace();
			lastImage = null;
		}
		
		return lastImage;
	}
	
	/**
	 * Scales nSizeIdx by the linear size ratio between sizeID and mainPaperID, then converts it
	 * with the paper and texture widths. Paper names "B5"/"A4" become "WxH" strings first. Parse
	 * or split errors propagate to the caller. Example: nSizeIdx 100, sizeID "4x6" (area 24), main
	 * "A4" (area 97.11): sqrt(0.2471)*100 = 49.7, rounded up to 50. With paperWidthMM 100 and
	 * textureWidth 1000, the result is 50*100/(1000/4) = 20.
	 */
	public static final int getLimitWidthPX(int nSizeIdx, float textureWidth, float textureHeight, String mainPaperID, float paperWidthMM, float paperHeightMM, String sizeID)
	{
		int result = 0;
		// Only a negative width is replaced; zero is kept as given.
		if (textureWidth < 0)
			textureWidth = 1094;

		if (mainPaperID.equals("B5"))
			mainPaperID = "6.9x9.8";
		else if (mainPaperID.equals("A4"))
			mainPaperID = "8.3x11.7";
		
		if (sizeID.equals("B5"))
			sizeID = "6.9x9.8";
		else if (sizeID.equals("A4"))
			sizeID = "8.3x11.7";
		else if (sizeID.contains("did"))
			sizeID = sizeID.replaceAll("did", "");
		
		String[] szParts = mainPaperID.split("x");
		String[] szPaperSizeParts = sizeID.split("x");
		float fOneArea = Float.parseFloat(szPaperSizeParts[0]) * Float.parseFloat(szPaperSizeParts[1]);
		float fPaperOneArea = Float.parseFloat(szParts[0]) * Float.parseFloat(szParts[1]);
		int	pxLength = (int)Math.ceil(nSizeIdx * Math.sqrt(fOneArea / fPaperOneArea));
		result = (int)(pxLength * paperWidthMM / (textureWidth / Float.parseFloat(szPaperSizeParts[0])));
		
		return result;
	}
	
	/**
	 * Same as getLimitWidthPX but uses the height part of sizeID and the height arguments; only a
	 * negative textureHeight is replaced.
	 */
	public static final int getLimitHeightPX(int nSizeIdx, float textureWidth, float textureHeight, String mainPaperID, float paperWidthMM, float paperHeightMM, String sizeID)
	{
		int result = 0;
		if (textureHeight < 0)
			textureHeight = 788;
		
		if (mainPaperID.equals("B5"))
			mainPaperID = "6.9x9.8";
		else if (mainPaperID.equals("A4"))
			mainPaperID = "8.3x11.7";
		
		if (sizeID.equals("B5"))
			sizeID = "6.9x9.8";
		else if (sizeID.equals("A4"))
			sizeID = "8.3x11.7";
		else if (sizeID.contains("did"))
			sizeID = sizeID.replaceAll("did", "");
		
		String[] szParts = mainPaperID.split("x");
		String[] szPaperSizeParts = sizeID.split("x");
		float fOneArea = Float.parseFloat(szPaperSizeParts[0]) * Float.parseFloat(szPaperSizeParts[1]);
		float fPaperOneArea = Float.parseFloat(szParts[0]) * Float.parseFloat(szParts[1]);
		int	pxLength = (int)Math.ceil(nSizeIdx * Math.sqrt(fOneArea / fPaperOneArea));
		result = (int)(pxLength  * paperHeightMM / (textureHeight / Float.parseFloat(szPaperSizeParts[1])));
		return result;
	}
	
	/**
	 * Unknown keys give an empty string; a null key throws NullPointerException.
	 */
	public static final String getDicaBookLeatherColor(String colorKey)
	{
		String result = "";
		switch(colorKey)
		{
		case "blk":
			result = "black";
			break;
		case "brn":
			result = "brown";
			break;
		case "beg":
			result = "beige";
			break;
		case "whi":
			result = "white";
			break;
		case "grn":
			result = "green";
			break;
		case "gry":
			result = "gray";
			break;
		case "blu":
			result = "blue";
			break;
		case "nav":
			result = "navy";
			break;
		}
		
		return result;
	}
	
	/**
	 * Sizes not listed give 1; a null argument throws NullPointerException.
	 */
	public static final int getOutputProduct(String originProductSizeStr)
	{
		int outputProduct = 1;
		switch(originProductSizeStr)
		{
		case "A2":
			outputProduct = 13;
			break;
		case "A3":
			outputProduct = 12;
			break;
		case "A4":
			outputProduct = 11;
			break;
		case "14x4":
			outputProduct = 2;
			break;
		case "18x5":
			outputProduct = 3;
			break;
			
		case "5x7":
			outputProduct = 21;
			break;
		}
		
		return outputProduct;
	}
}
