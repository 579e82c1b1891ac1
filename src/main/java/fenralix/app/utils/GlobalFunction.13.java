package fenralix.app.utils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import fenralix.app.R;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.sticker.StickerPageTemplate;

public class GlobalFunction {
	
	/**
	 * Renders a sticker page at scalingFactor into a new ARGB_8888 bitmap. Layers are drawn bottom
	 * to top: tattoo backing (type 7), background, deco_low icons, masked photos, deco_high icons,
	 * then the overlay and border for types 5, 8, 7 and 9 to 11. Type 12 instead returns a masked
	 * copy of the page.
	 */
	public static Bitmap getStickerPage(Context ctx, StickerPageTemplate p, float scalingFactor, int type)
    {
		Bitmap image = null;
        try
        {
            // The size is truncated when it is cast to int. For example, 333 × 0.5 = 166.5 becomes
            // 166.
            float width = (float)p.getPageWidth() * scalingFactor;
            float height = (float)p.getPageHeight() * scalingFactor;

            image = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            
            // tattoo sticker: transparent backing first
            if (type == 7) {
            	Drawable tattoo = null;
            	try {
					tattoo = new BitmapDrawable(((BitmapDrawable)ctx.getResources().getDrawable(R.drawable.sticker_transparent_back)).getBitmap());
				} catch(Exception ex) {
				}
            	tattoo.setBounds(0, 0, (int)width, (int)height);
            	tattoo.draw(canvas);
            } 
            
            // draw background
            String bgpath = p.getBackgroundImageName();
            Drawable bg = null;
            
            try {
                File fFile = new File(GlobalConst.STICKER_BACKGROUND_DIR + bgpath);
                FileInputStream fis = new FileInputStream(fFile);
                bg = new BitmapDrawable(fis);
            } catch(FileNotFoundException ex) {
            }
            
            bg.setBounds(0, 0, (int)width, (int)height);
            bg.draw(canvas);
            
            // draw icons below the photos
            for (StickerPageTemplate.IconFrame icon : p.mListIconFrame)
            {
            	// Icons are split by id. Those containing "deco_low" are drawn here, below the
            	// photos, and those containing "deco_high" are drawn in the later loop, above
            	// them. An id containing both is drawn twice, and one containing neither is never
            	// drawn.
            	if(icon.id.contains("deco_low") == false)
	                continue;
                Drawable drawable = null;

            	try {
	                // Both edges are scaled and truncated separately, so the drawn size can differ
	                // from the scaled width by a pixel. For example, x = 3 and width = 3 at 0.5
	                // give left 1 and right 3.
	                int left = (int)((float)icon.x * scalingFactor);
	                int top = (int)((float)icon.y * scalingFactor);
	                int right = (int)((float)(icon.x + icon.width) * scalingFactor);
	                int bottom = (int)((float)(icon.y + icon.height) * scalingFactor);

	                try {
	            		File fFile = new File(GlobalConst.STICKER_ICON_DIR + icon.filename);
	            		FileInputStream fis = new FileInputStream(fFile);
	            		drawable = new BitmapDrawable(fis);
	            	} catch(FileNotFoundException ex) {
	            		Log.d("PJSLOG", "file not found");
	            		// A missing icon file is only logged, and the remaining icons are still
	            		// drawn.
	            		continue;
	            	}

	                if(drawable != null)
	                {
	                    drawable.setBounds(left, top, right, bottom);
	                    drawable.draw(canvas);
	                    // Once drawn, the icon's pixels live in the page bitmap, so its own bitmap
	                    // is recycled at once. The drawable must not be drawn again.
	                    if (((BitmapDrawable) drawable).getBitmap() != null) {
	                    	((BitmapDrawable) drawable).getBitmap().recycle();
	                    }
	                }
            	} catch (RuntimeException  e) {
            		Log.e("Load icon error",icon.filename);
        			e.printStackTrace();
        		} catch (Exception e) {
            		Log.e("Load icon error",icon.filename);
        			e.printStackTrace();
        		} catch (OutOfMemoryError e) {
        			e.printStackTrace();
        		}
            }
            
            // draw photos
            for (int i = 0; i < p.mListImageFrame.size(); i++) {
            	Drawable imagePhoto = null;
            	StickerPageTemplate.ImageFrame imageFrame = p.mListImageFrame.get(i);
                float x = 0;
                float y = 0;
                float width1 = 0;
                float height1 = 0;

                if (imageFrame != null)
                {
                    x = imageFrame.x * scalingFactor;
                    y = imageFrame.y * scalingFactor;
                    width1 = imageFrame.width * scalingFactor;
                    height1 = imageFrame.height * scalingFactor;
                }
            	
                // An empty path is passed to the decoder when the photo entry is missing.
                String path = "";
                if(p.mPhotoList.get(i)!= null && p.mPhotoList.size() > i)
                	path = p.mPhotoList.get(i).m_strFilePath;
                
                StickerPageTemplate.ImageFrame frame = p.mListImageFrame.get(i);
                DicaBookFile photo = p.mPhotoList.get(i);
                // A missing frame or photo leaves that slot empty and nothing is drawn for it.
                if (frame == null || p.mPhotoList.get(i) == null) continue;

                Bitmap fBitmap = null;
                // An unedited photo is decoded at the 1024 limit, rotated, and cropped to the
                // frame's aspect ratio, height1 / width1 (a 200 x 100 frame gives 0.5). An edited
                // photo is cropped to the part of it that the frame covers.
                if (!p.mPhotoList.get(i).mIsEdited) {
    				fBitmap = Utils.getSafeDecodeBitmapAndRotateAndCrop(path, 1024, photo.m_nRotation, 1.0f, (float)height1/(float)width1);
    				imagePhoto = new BitmapDrawable(ctx.getResources(), fBitmap); 
                } else {
    				fBitmap = Utils.getSafeDecodeBitmapAndRotate(path, 1024, photo.m_nRotation);
    				
    				int draw_width = fBitmap.getWidth();
        	        float scale = draw_width / (photo.mImageRight - photo.mImageLeft);
                    // Example: a 1000 px wide decode of a photo spanning 500 units (mImageLeft
                    // 100, mImageRight 600) gives scale 2, so a frame at x = 150 starts the crop
                    // at 100 px.
                    int crop_x = (int)((frame.x - photo.mImageLeft) * scale);
                    int crop_y = (int)((frame.y - photo.mImageTop) * scale);
                    int crop_width = (int)(frame.width * scale);
                    int crop_height = (int)(frame.height * scale);

                    // Bitmap.createBitmap requires the crop rectangle to lie inside the source. A
                    // negative start is moved to 0 without shortening the width, and the width or
                    // height is then cut back to the bitmap's edge.
                    if(crop_x < 0)
                    	crop_x = 0;
                    
                    if(crop_y < 0)
                    	crop_y = 0;
                    
                    if(crop_x + crop_width > fBitmap.getWidth())
                    	crop_width = fBitmap.getWidth() - crop_x;
                    
                    if(crop_y + crop_height > fBitmap.getHeight())
                    	crop_height = fBitmap.getHeight() - crop_y;

    				fBitmap = Bitmap.createBitmap(fBitmap, crop_x, crop_y, crop_width, crop_height);
                }

                Paint rectPaint = new Paint();
                Paint srcPaint = new Paint();
                
                rectPaint.setAntiAlias(true);
                rectPaint.setFilterBitmap(true);
                rectPaint.setDither(true);
                rectPaint.setSubpixelText(true);
                // DST_IN keeps the pixels already on tempCanvas only where the mask is opaque,
                // scaled by the mask's alpha, so the photo takes the mask's shape and everything
                // outside it turns transparent.
                rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                
                srcPaint.setAntiAlias(true);
                srcPaint.setFilterBitmap(true);
                srcPaint.setDither(true);
                srcPaint.setSubpixelText(true);
                
                // maskType 1 to 5 selects a shaped mask. 0 and any other value use mask_rect.
                int picMask = R.drawable.mask_rect;
                
                if (photo.maskType != 0) {
                	if ( photo.maskType == 1 ) {
    					picMask = R.drawable.mask_ellips;
                	} else if ( photo.maskType == 2 ) {
    					picMask = R.drawable.mask_star;
                	} else if ( photo.maskType == 3 ) {
    					picMask = R.drawable.mask_trangle;
                	} else if ( photo.maskType == 4 ) {
    					picMask = R.drawable.mask_rect2;
                	} else if ( photo.maskType == 5 ) {
    					picMask = R.drawable.mask_rect3;
                	}
                }
                
                Bitmap mOvercoatBitmap = ((BitmapDrawable)ctx.getResources().getDrawable(picMask)).getBitmap();
                
                int left = 0;
                int top = 0;
                int right = mOvercoatBitmap.getWidth();
                int bottom = mOvercoatBitmap.getHeight();
                
                Rect temp = new Rect(left, top, right, bottom);
                
                int left1 = 0;
                int top1 = 0;
                int right1 = fBitmap.getWidth();
                int bottom1 = fBitmap.getHeight();

                Rect temp1 = new Rect(left1, top1, right1, bottom1);

                Bitmap tempBitmap = Bitmap.createBitmap(fBitmap.getWidth(), fBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas tempCanvas = new Canvas(tempBitmap);
                // Clearing starts the composite from fully transparent pixels, so the mask pass
                // works only on the photo.
                tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                tempCanvas.drawBitmap(fBitmap, 0, 0, null);
                // The mask is stretched from its own size to the full photo bitmap, so the shape
                // follows the photo's size whatever the mask's resolution.
                tempCanvas.drawBitmap(mOvercoatBitmap, temp, temp1, rectPaint);

                BitmapDrawable tempd = new BitmapDrawable(tempBitmap);
                // The masked photo is stretched into the frame rectangle on the page, with its
                // corners truncated to whole pixels.
                tempd.setBounds((int)x, (int)y, (int)(x+width1), (int)(y+height1));
                tempd.draw(canvas);
                
                // fBitmap is not needed after being copied into tempBitmap.
                if(fBitmap != null)
            		fBitmap.recycle();
            }
            
            // draw icons above the photos
            for (StickerPageTemplate.IconFrame icon : p.mListIconFrame)
            {
            	// These icons are drawn after the photos, so they cover them.
            	if(icon.id.contains("deco_high") == false)
	                continue;
                Drawable drawable = null;

            	try {
	                int left = (int)((float)icon.x * scalingFactor);
	                int top = (int)((float)icon.y * scalingFactor);
	                int right = (int)((float)(icon.x + icon.width) * scalingFactor);
	                int bottom = (int)((float)(icon.y + icon.height) * scalingFactor);

	                try {
	            		File fFile = new File(GlobalConst.STICKER_ICON_DIR + icon.filename);
	            		FileInputStream fis = new FileInputStream(fFile);
	            		drawable = new BitmapDrawable(fis);
	            	} catch(FileNotFoundException ex) {
	            		continue;
	            	}

	                if(drawable != null)
	                {
	                    drawable.setBounds(left, top, right, bottom);
	                    drawable.draw(canvas);
	                    if (((BitmapDrawable) drawable).getBitmap() != null) {
	                    	((BitmapDrawable) drawable).getBitmap().recycle();
	                    }
	                }
            	} catch (RuntimeException  e) {
            		Log.e("Load icon error",icon.filename);
        			e.printStackTrace();
        		} catch (Exception e) {
            		Log.e("Load icon error",icon.filename);
        			e.printStackTrace();
        		} catch (OutOfMemoryError e) {
        			e.printStackTrace();
        		}
            }
            
            // custom sticker overlay and border
            if (type == 5) {
            	File f = new File(GlobalConst.CUSTOM_STICKER_INDEX);
            	if(f.exists() == true)
            	{
                	try {
                		int mWidth = image.getWidth();
                		int mHeight = image.getHeight();
                		
                		File fFile = new File(GlobalConst.CUSTOM_STICKER_INDEX);
                		FileInputStream fis = new FileInputStream(fFile);
                		BitmapDrawable drawable = new BitmapDrawable(fis);
                		drawable.setBounds(0, 0, mWidth, mHeight);
                        drawable.draw(canvas);
                        if(drawable.getBitmap() != null)
                        {
                        	drawable.getBitmap().recycle();
                        }
                    } catch(Exception e) {
                    	Log.e("error", "Load icon error");
                    	e.printStackTrace();
                    } catch(OutOfMemoryError e) {
                    	e.printStackTrace();
                    }
            	}
                
                
                // Strokes are centred on the page edges, so only about half of each 3 px line
                // falls inside the bitmap.
                Paint linePaint = new Paint();
    			linePaint.setColor(Color.parseColor("#D1D1D1"));
    			linePaint.setStrokeWidth(3);
    			
    			canvas.drawLine(0,0,image.getWidth(), 0, linePaint);
    			canvas.drawLine(0,0,0, image.getHeight(), linePaint);
    			canvas.drawLine(image.getWidth(), 0,image.getWidth(), image.getHeight(), linePaint);
    			canvas.drawLine(0, image.getHeight(),image.getWidth(), image.getHeight(), linePaint);
        	}
            
            // tin case sticker overlay and border
            if (type == 11
            		|| type == 10
            		|| type == 9) {
            	File f = new File(GlobalConst.TINCASE_STICKER_INDEX);
            	if(f.exists() == true)
            	{
                	try {
                		int mWidth = image.getWidth();
                		int mHeight = image.getHeight();
                		
                		File fFile = new File(GlobalConst.TINCASE_STICKER_INDEX);
                		FileInputStream fis = new FileInputStream(fFile);
                		BitmapDrawable drawable = new BitmapDrawable(fis);
                		drawable.setBounds(0, 0, mWidth, mHeight);
                        drawable.draw(canvas);
                        if(drawable.getBitmap() != null)
                        {
                        	drawable.getBitmap().recycle();
                        }
                    } catch(Exception e) {
                    	Log.e("error", "Load icon error");
                    	e.printStackTrace();
                    } catch(OutOfMemoryError e) {
                    	e.printStackTrace();
                    }
            	}
                
                
                Paint linePaint = new Paint();
    			linePaint.setColor(Color.parseColor("#D1D1D1"));
    			linePaint.setStrokeWidth(3);
    			
    			canvas.drawLine(0,0,image.getWidth(), 0, linePaint);
    			canvas.drawLine(0,0,0, image.getHeight(), linePaint);
    			canvas.drawLine(image.getWidth(), 0,image.getWidth(), image.getHeight(), linePaint);
    			canvas.drawLine(0, image.getHeight(),image.getWidth(), image.getHeight(), linePaint);
            }
            
            // card sticker overlay and border
            if (type == 8) {
            	File f = new File(GlobalConst.CARD_STICKER_INDEX);
            	if(f.exists() == true)
            	{
                	try {
                		int mWidth = image.getWidth();
                		int mHeight = image.getHeight();
                		
                		File fFile = new File(GlobalConst.CARD_STICKER_INDEX);
                		FileInputStream fis = new FileInputStream(fFile);
                		BitmapDrawable drawable = new BitmapDrawable(fis);
                		drawable.setBounds(0, 0, mWidth, mHeight);
                        drawable.draw(canvas);
                        if(drawable.getBitmap() != null)
                        {
                        	drawable.getBitmap().recycle();
                        }
                    } catch(Exception e) {
                    	Log.e("error", "Load icon error");
                    	e.printStackTrace();
                    } catch(OutOfMemoryError e) {
                    	e.printStackTrace();
                    }
            	}
            	
                Paint linePaint = new Paint();
    			linePaint.setColor(Color.parseColor("#D1D1D1"));
    			linePaint.setStrokeWidth(3);
    			
    			canvas.drawLine(0,0,image.getWidth(), 0, linePaint);
    			canvas.drawLine(0,0,0, image.getHeight(), linePaint);
    			canvas.drawLine(image.getWidth(), 0,image.getWidth(), image.getHeight(), linePaint);
    			canvas.drawLine(0, image.getHeight(),image.getWidth(), image.getHeight(), linePaint);
            }
            
            // tattoo sticker overlay and border
            if (type == 7) {
            	File f = new File(GlobalConst.TATTOO_STICKER_INDEX);
            	if(f.exists() == true)
            	{
                	try {
                		int mWidth = image.getWidth();
                		int mHeight = image.getHeight();
                		
                		File fFile = new File(GlobalConst.TATTOO_STICKER_INDEX);
                		FileInputStream fis = new FileInputStream(fFile);
                		BitmapDrawable drawable = new BitmapDrawable(fis);
                		drawable.setBounds(0, 0, mWidth, mHeight);
                        drawable.draw(canvas);
                        if(drawable.getBitmap() != null)
                        {
                        	drawable.getBitmap().recycle();
                        }
                    } catch(Exception e) {
                    	Log.e("error", "Load icon error");
                    	e.printStackTrace();
                    } catch(OutOfMemoryError e) {
                    	e.printStackTrace();
                    }
            	}
            	
                Paint linePaint = new Paint();
    			linePaint.setColor(Color.parseColor("#D1D1D1"));
    			linePaint.setStrokeWidth(3);
    			
    			canvas.drawLine(0,0,image.getWidth(), 0, linePaint);
    			canvas.drawLine(0,0,0, image.getHeight(), linePaint);
    			canvas.drawLine(image.getWidth(), 0,image.getWidth(), image.getHeight(), linePaint);
    			canvas.drawLine(0, image.getHeight(),image.getWidth(), image.getHeight(), linePaint);
            }
            

            // smarttok: draw preview, then cut the page out with the smarttok mask
            if (type == 12) {
            	Drawable drawable = null;
                try {
	        		int mWidth = image.getWidth();
	        		int mHeight = image.getHeight();
	        		// The preview file in STICKER_SDHADOW_DIR is used if present. Otherwise, or if
	        		// loading it throws, the bundled resource is used.
	        		try {
	        			File fFile = new File(GlobalConst.STICKER_SDHADOW_DIR+"smarttok_preview.png");
	        			if(fFile.exists())
	        				drawable = Drawable.createFromPath(GlobalConst.STICKER_SDHADOW_DIR+"smarttok_preview.png");
	        			else
	        				drawable = ctx.getResources().getDrawable(R.drawable.smarttok_preview);
	        		} catch(Exception e) {
	        			drawable = ctx.getResources().getDrawable(R.drawable.smarttok_preview);
	            	}
	                
	                drawable.setBounds(0, 0, mWidth, mHeight);
	                drawable.draw(canvas);
	                if(drawable != null)
	                {
	                	if (((BitmapDrawable) drawable).getBitmap() != null) {
	                		((BitmapDrawable) drawable).getBitmap().recycle();
	                	}
	                }
	                
	                Paint rectPaint = new Paint();
	                Paint srcPaint = new Paint();
	                
	                rectPaint.setAntiAlias(true);
	                rectPaint.setFilterBitmap(true);
	                rectPaint.setDither(true);
	                rectPaint.setSubpixelText(true);
	                rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	                
	                srcPaint.setAntiAlias(true);
	                srcPaint.setFilterBitmap(true);
	                srcPaint.setDither(true);
	                srcPaint.setSubpixelText(true);
	                
	                Bitmap mOvercoatBitmap = ((BitmapDrawable)ctx.getResources().getDrawable(R.drawable.smarttok_mask)).getBitmap();
	                
	                int left = 0;
	                int top = 0;
	                int right = mOvercoatBitmap.getWidth();
	                int bottom = mOvercoatBitmap.getHeight();
	                
	                Rect temp = new Rect(left, top, right, bottom);
	                
	                int left1 = 0;
	                int top1 = 0;
	                int right1 = image.getWidth();
	                int bottom1 = image.getHeight();

	                Rect temp1 = new Rect(left1, top1, right1, bottom1);

	                Bitmap tempBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

	                Canvas tempCanvas = new Canvas(tempBitmap);
	                tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	                tempCanvas.drawBitmap(image, 0, 0, null);
	                // The smarttok mask is stretched over the whole page and applied with DST_IN,
	                // so only the part of the page under the mask's opaque area is kept in the
	                // returned bitmap.
	                tempCanvas.drawBitmap(mOvercoatBitmap, temp, temp1, rectPaint);

	                return tempBitmap;
                } catch (RuntimeException  e) {
            		Log.e("error", "Load icon error");
        			e.printStackTrace();
        		} catch (Exception e) {
            		Log.e("error", "Load icon error");
        			e.printStackTrace();
        		} catch (OutOfMemoryError e) {
        			e.printStackTrace();
        		}
                return image;
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	image = null;
        }
        return image;
    }  	
	
}
