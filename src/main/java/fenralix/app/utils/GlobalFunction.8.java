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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import fenralix.app.R;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.kidsgom.KidsBookInfo;
import fenralix.app.kidsgom.KidsBookPageTemplate;
import fenralix.app.photobook.PhotoBookContents;

public class GlobalFunction {
	
	
	/**
	 * Renders one kids-book page into a new ARGB_8888 bitmap, with template units divided by
	 * fScale to get pixels. Layers go bottom to top: the mirrored cover background, the page
	 * background, the background icons, the "low" layout and deco icons, the photos, the "high"
	 * layout and deco icons, the text, and then the shadow. Moving a loop changes what covers
	 * what. Any Exception makes the method return null.
	 */
	public static final Bitmap getKidsBookPage(Context context, KidsBookInfo kidsbook, KidsBookPageTemplate pageTemplate, KidsBookPageTemplate coverPageTemplate, float fScale) {
		KidsBookPageTemplate.TextFrame textFrame = null;
		for ( int i = 0; i< pageTemplate.mListTextFrame.size(); i++) {
			textFrame = pageTemplate.mListTextFrame.get(i);
			if( textFrame.mTextType == 5 ) {
				break;
			}
				
		}
		String shadowImage = "hard_page.png";
		
		int add = 0;
		int add2 = 0;
		// Only product types 1 and 2 pick a shadow image and add margins. Cover pages (mPageType
		// 1) get no margin. Any other product type keeps "hard_page.png" with zero margins.
		if( kidsbook.m_nProductType == 1 ) {
			shadowImage = "hard_page.png";
			add = 28;
			add2 = 10;
			if( pageTemplate.mPageType == 1) {
				shadowImage = "hard_cover.png";
				add2 = 0;
				add = 0;
			}
		} else if( kidsbook.m_nProductType == 2 ) {
			shadowImage = "soft_page.png";
			add = 28;
			add2 = 10;
			if( pageTemplate.mPageType == 1) {
				shadowImage = "soft_cover.png";
				add2 = 0;
				add = 0;
			}
		}


		// Margins are in pixels. With fScale 2 on a non-cover page, left is 14, top is 5, right is
		// 28 and bottom is 10. The right and bottom values are doubled because they widen the
		// canvas: the page sits offset by the left margin and keeps an equal gap on the far side.
		int marginLeft  = (int)( add / fScale );
		int marginTop = (int)( add2 / fScale );
		
		int marginRight = (int)( add * 2 / fScale );
		int marginBottom = (int)( add2 * 2 / fScale );
		
		float fWidth = 0.0f;
		float fHeight = 0.0f;
		
		float fValue =  0.0f;
		fValue = pageTemplate.getPageWidth();
		
		fWidth = fValue / fScale;
		
		fValue = pageTemplate.getPageHeight();
		fHeight = fValue / fScale;
		    
	    try {
	    	
		    int nWidth = (int) ( fWidth );
		    int nHeight = (int) ( fHeight );
		    Bitmap bitmap = null;
		    
		    bitmap = Bitmap.createBitmap(nWidth+marginRight, nHeight+marginBottom, Bitmap.Config.ARGB_8888);
		    Canvas sharedCanvas = new Canvas(bitmap);
		    
		    int left;
		    int top;
		    
		    // Inner pages of product type 1 first lay the cover's background, mirrored, behind the
		    // page, filling the whole canvas including the margins.
		    if( kidsbook.m_nProductType == 1 && pageTemplate.mPageType != 1) {
		    	
		    	Bitmap bitmapBackBg = loadImageFromFile(GlobalConst.KIDSBOOK_BACKGROUND_PATH + coverPageTemplate.getBackgroundImageName(),nWidth+marginRight, nHeight+marginBottom);
		    	float fTrimOffsetX = 0;
		    	float fTrimOffsetY = 0;
		    	
		    	if( getKidsBookType(kidsbook.m_nProductType).equals("H") ) {
		    		fTrimOffsetX = (coverPageTemplate.getPageWidth()-kidsbook.mEditWidth)/2.0f;
		    		fTrimOffsetY = (coverPageTemplate.getPageHeight()-kidsbook.mEditHeight)/2.0f;
		    	}
		    	
		    	// The background is trimmed only when the cover page is wider than the edit area,
		    	// which happens only for type "H".
		    	if (fTrimOffsetX != 0) {
					float fRatio = 0;
					
					// fRatio is cover-template units per background pixel. The larger of the two
					// axis ratios is used so the trimmed rectangle stays inside the bitmap.
					fRatio = coverPageTemplate.getPageWidth() / bitmapBackBg.getWidth() ;
					if ( coverPageTemplate.getPageWidth() / bitmapBackBg.getWidth() > coverPageTemplate.getPageHeight() / bitmapBackBg.getHeight()) {
						fRatio = coverPageTemplate.getPageWidth() / bitmapBackBg.getWidth() ;
					} else {
						fRatio = coverPageTemplate.getPageHeight() / bitmapBackBg.getHeight();
					}
					fTrimOffsetX = (int) (fTrimOffsetX / fRatio);
					 fTrimOffsetY = (int)(fTrimOffsetY / fRatio);
					 int fTrimWidth = (int) (kidsbook.mEditWidth / fRatio); 
					 int fTrimHeight = (int)( kidsbook.mEditHeight / fRatio );
			    	 
				     bitmapBackBg = Bitmap.createBitmap(bitmapBackBg, (int) fTrimOffsetX, (int) fTrimOffsetY,  (int) fTrimWidth, (int) fTrimHeight );
				}
		    	
		    	Bitmap bitmap2 = Bitmap.createBitmap(nWidth+marginRight, nHeight+marginBottom, Bitmap.Config.ARGB_8888);
				Canvas mCanvas = new Canvas(bitmap2);
		    	
		    	Drawable drawableBg = new BitmapDrawable(bitmapBackBg);
		    	drawableBg.setBounds(0,0, nWidth+marginRight, nHeight+marginBottom);
		    	drawableBg.draw(mCanvas);
		    	// the cover background is drawn mirrored horizontally
		    	Matrix sy = new Matrix();
                // A scale of -1 about the canvas centre flips the image left to right without
                // shifting it.
                sy.preScale(-1, 1, (nWidth + marginRight) / 2, (nHeight + marginBottom) / 2);
                
                sharedCanvas.drawBitmap(bitmap2, sy, null);
		    }
	
		    
		    String strBackgroundImage = pageTemplate.getBackgroundImageName();
		    Drawable   d = null;
	    	try{
	   	   		 // The file is checked for existence before opening, so a missing background
	   	   		 // leaves the canvas as it is.
	   	   		 if( new File( GlobalConst.KIDSBOOK_BACKGROUND_PATH + strBackgroundImage ).exists() ) {
	   	    		 d = new BitmapDrawable(new FileInputStream(GlobalConst.KIDSBOOK_BACKGROUND_PATH + strBackgroundImage));
	
	   	    		 d.setBounds((int) (0 + marginLeft), (int) (0 + marginTop), (int) (nWidth + marginLeft),  (int) (nHeight + marginTop));
					 d.draw(sharedCanvas);
	   	    	 }
	    	} catch ( FileNotFoundException e ) {
	    		// missing background file: nothing is drawn
	    	}
	    	
		    for( final KidsBookPageTemplate.IconFrame frame : pageTemplate.mListBackgroundIconFrame ) {
		    	try {
		    		left = (int) ( frame.x / fScale);
		    		top = (int) ( frame.y / fScale);
		    		
		    		int right =  (int) ( (frame.x + frame.width) / fScale);
		    		int bottom = (int) ( (frame.y + frame.height) / fScale);
		    	
		    		try {
		   	   		 if( new File( GlobalConst.KIDSBOOK_DECO_PATH + frame.filename ).exists() ) {
		   	    		d = new BitmapDrawable(new FileInputStream(GlobalConst.KIDSBOOK_DECO_PATH +frame.filename));

		   	    		d.setBounds((int) (left+marginLeft),(int) (top+marginTop), (int) ( right+marginLeft) ,(int) ( bottom+marginTop) );
						 d.draw(sharedCanvas);
		   	    	 }
		    		} catch ( FileNotFoundException e ) {
		    			// missing icon file: nothing is drawn
		    		}
		   	   		 
					// d keeps the last drawable assigned, so when this frame's file is absent it
					// still refers to an earlier one. Recycling happens only after drawing, so
					// every bitmap is freed right after use.
					if( d != null && ((BitmapDrawable) d).getBitmap() != null ) {
						 ((BitmapDrawable) d).getBitmap().recycle();
					}
		    	}catch (RuntimeException re) {

		   	   		 Log.e("Load icon error", frame.filename );
		   	   		 re.printStackTrace();
		   	   		
		   	   	} catch ( Exception e ) {

		   	   		 Log.e("Load icon error", frame.filename );
		   	   		 e.printStackTrace();
		   	   		
		   	   	}
		   	   	catch (OutOfMemoryError error) {

		   	   		error.printStackTrace();
				}
		    }
		    
		    for( final KidsBookPageTemplate.IconFrame frame : pageTemplate.mListLayoutIconFrame ) {
		    	
		    	// Only ids containing "low" are drawn here, beneath the photos. Ids containing
		    	// "high" are drawn after the photos.
		    	if( !frame.id.contains("low") ) {
		    		continue;
		    	}
		    	
		    	try {
		    		left = (int) ( frame.x / fScale);
		    		top = (int) ( frame.y / fScale);
		    		
		    		int right =  (int) ( (frame.x + frame.width) / fScale);
		    		int bottom = (int) ( (frame.y + frame.height) / fScale);
		    	
		    		try {
		   	   		 if( new File( GlobalConst.KIDSBOOK_DECO_PATH + frame.filename ).exists() ) {
		   	    		d = new BitmapDrawable(new FileInputStream(GlobalConst.KIDSBOOK_DECO_PATH +frame.filename));

		   	    		d.setBounds((int) (left+marginLeft),(int) (top+marginTop), (int) ( right+marginLeft) ,(int) ( bottom+marginTop) );
						 d.draw(sharedCanvas);
		   	    	 }
		    		} catch ( FileNotFoundException e ) {
		    			// missing icon file: nothing is drawn
		    		}
		   	   		 
					if( d != null && ((BitmapDrawable) d).getBitmap() != null ) {
						 ((BitmapDrawable) d).getBitmap().recycle();
					}
		    	}catch (RuntimeException re) {

		   	   		 Log.e("Load icon error", frame.filename );
		   	   		 re.printStackTrace();
		   	   		
		   	   	} catch ( Exception e ) {

		   	   		 Log.e("Load icon error", frame.filename );
		   	   		 e.printStackTrace();
		   	   		
		   	   	}
		   	   	catch (OutOfMemoryError error) {

		   	   		error.printStackTrace();
				}
		    }
		    
		    for( final KidsBookPageTemplate.IconFrame frame : pageTemplate.mListDecoIconFrame ) {
		    	
		    	if( !frame.id.contains("low") ) {
		    		continue;
		    	}
		    	
		    	try {
		    		left = (int) ( frame.x / fScale);
		    		top = (int) ( frame.y / fScale);
		    		
		    		int right =  (int) ( (frame.x + frame.width) / fScale);
		    		int bottom = (int) ( (frame.y + frame.height) / fScale);
		    	
		    		try {
		   	   		 if( new File( GlobalConst.KIDSBOOK_DECO_PATH+ frame.filename ).exists() ) {
		   	    		 d = new BitmapDrawable(new FileInputStream(GlobalConst.KIDSBOOK_DECO_PATH + frame.filename));
		   	    		 
		   	    		d.setBounds((int) (left+marginLeft),(int) (top+marginTop), (int) ( right+marginLeft) ,(int) ( bottom+marginTop) );
						 d.draw(sharedCanvas);
		   	    	 } 
		    		} catch ( FileNotFoundException e ) {
		    			// missing icon file: nothing is drawn
		    		}
		   	   		 
					if( d != null && ((BitmapDrawable) d).getBitmap() != null ) {
						 ((BitmapDrawable) d).getBitmap().recycle();
					}
		    	}catch (RuntimeException re) {

		   	   		 Log.e("Load icon error", frame.filename );
		   	   		 re.printStackTrace();
		   	   		
		   	   	} catch ( Exception e ) {

		   	   		 Log.e("Load icon error", frame.filename );
		   	   		 e.printStackTrace();
		   	   		
		   	   	}
		    	catch (OutOfMemoryError error ) {

		   	   		error.printStackTrace();
				}
		    }
		    
		    
		    for (int i = 0; i < pageTemplate.mListImageFrame.size(); i++) {
		    	
		    	final KidsBookPageTemplate.ImageFrame frame = pageTemplate.mListImageFrame.get(i);
		    	float sx = 98.0f;
		 	   	float sy = 79.0f;
		 	   	
		 	   	float width = 154.0f;
		 	   	float height = 153.0f;
		 	   	
		 	   	if (frame != null) {
		 	   		sx = frame.x / fScale;
		 	   		sy = frame.y / fScale;
		 	   	
		 	   		width = frame.width / fScale;
		 	   		height = frame.height / fScale;
		 	   	}

		 	   	int photo_idx = i;
		
		 	   	// On a page whose m_nPageOrder is 1, every image frame takes the photo at index 1.
		 	   	if( pageTemplate.m_nPageOrder == 1 ) {
		 	   		photo_idx = 1;
		 	   	}
		 	   	
		 	   	String strPhotoPath = "";
		 	   	if( pageTemplate.mPhotoList.get(photo_idx) != null 
		 	   			&& pageTemplate.mPhotoList.size() > i ) {
		 	   		strPhotoPath = pageTemplate.mPhotoList.get(photo_idx).m_strFilePath;
		 	   	}
		 	  
		 		// A frame with an empty photo path is skipped and draws nothing.
		 		if( frame != null && !strPhotoPath.equals("") ) {
		 		    Bitmap b = null;
		 		    PhotoBookFile file = pageTemplate.mPhotoList.get(photo_idx);
		            // Unedited photos are rotated and centre-cropped to the frame's height/width
		            // ratio. Edited photos are cropped from the stored image rectangle instead.
		            if (file != null && !file.mIsEdited) {
		            	
		            	Resources resource = context.getResources();
		 	   			b = Utils.getSafeDecodeBitmapAndRotateAndCrop(strPhotoPath, 1024, file.m_nRotation, 1.0f, height / width);
		 	   			
		 	   			BitmapDrawable photoDrawable = new BitmapDrawable(resource,  b);
		 	   			b = photoDrawable.getBitmap();
		 	   		} else {
		 	   			b = Utils.getSafeDecodeBitmapAndRotate(strPhotoPath, 1024, file.m_nRotation);
			 	   		
			 		   	// Source pixels per edit unit. For example, a 1024 px wide decode over an
			 		   	// edit span of 512 gives a scale of 2. With mImageLeft = -50, xOff is 100,
			 		   	// so the crop starts 100 px into the photo.
			 		   	float scale = b.getWidth() / ( file.mImageRight - file.mImageLeft );
			 		 	int xOff, yOff, w, h;
			 		   	xOff = (int) (-1*file.mImageLeft*scale);
			 		   	yOff = (int) (-1*file.mImageTop*scale);
			 		   	w = (int) (frame.width*scale);
			 		   	h = (int) (frame.height*scale);
			 		   	
			 		   	// An image edge that starts inside the frame gives a negative offset, so
			 		   	// the crop is clamped to the bitmap's origin.
			 		   	if ( xOff < 0 ) xOff = 0;
			 		   	if ( yOff < 0 ) yOff = 0;
			 		   	
			 		   	// The crop size is clamped so createBitmap never reads past the decoded
			 		   	// bitmap.
			 		   	if ( xOff + w > b.getWidth() ) 		w = b.getWidth() - xOff;
			 		   	if ( yOff + h  > b.getHeight() ) 		h = b.getHeight() - yOff;
			 	   		
			 	   		b = Bitmap.createBitmap(b, xOff, yOff, w, h);
		 	   			
		 	   		}
		 	   		
	 	   			Paint ppaint =new Paint();
	 		   	    Paint paint1=new Paint();
	 		   	    ppaint.setAntiAlias(true);
	 		   	    ppaint.setFilterBitmap(true);
	 		   	    ppaint.setDither(true);
	 		   	    ppaint.setSubpixelText(true);
	 		   	    // DST_IN keeps the photo only where the mask is opaque, which cuts it to the
	 		   	    // mask shape.
	 		   	    ppaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

	 		   	    paint1.setAntiAlias(true);
	 		   	    paint1.setFilterBitmap(true);
	 		   	    paint1.setDither(true);
	 		   	    paint1.setSubpixelText(true);
	 		   	    
	 		   	    int nResource = R.drawable.mask_rect;
	 		   	
	 				// A maskType outside 0..5 falls back to the plain rectangle mask.
	 				if (file.maskType == 0) {
	 					nResource = R.drawable.mask_rect;
	 				} else 	if (file.maskType == 1) {
	 					nResource = R.drawable.mask_ellips;
	 				} else 	if (file.maskType == 2) {
	 					nResource = R.drawable.mask_star;
	 				} else 	if (file.maskType == 3) {
	 					nResource = R.drawable.mask_trangle;
	 				} else 	if (file.maskType == 4) {
	 					nResource = R.drawable.mask_rect2;
	 				} else 	if (file.maskType == 5) {
	 					nResource = R.drawable.mask_rect3;
	 				}
	 			
	 		   	    Bitmap b1 =((BitmapDrawable) (context.getResources().getDrawable(nResource))).getBitmap();
	 		   	    
	 		   	    int marginWidth = b1.getWidth();
	 		   	    int marginHeight =b1.getHeight(); 
	 		   	    
	 		   	    Rect rec = new Rect(0, 0, marginWidth, marginHeight);
	 		   	    
	 		   	    int photoWidth = b.getWidth();
	 		   	    int photoHeight = b.getHeight();
	 		   	    
	 		   	    Rect reactb = new Rect(0, 0, photoWidth, photoHeight);
	 		   	    
	 		   	    Bitmap pic = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
	 		   	    Canvas canvas = new Canvas(pic);
	 		   	    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
	 		   	 
	 		   	    canvas.drawBitmap(b, 0, 0, null); // draw image
	 		   	    // The mask is stretched from its own size to the photo's size, so any mask
	 		   	    // resource fits any photo.
	 		   	    canvas.drawBitmap(b1, rec, reactb, ppaint);// draw mask
	 		   	   
	 		   	    d = new BitmapDrawable(pic);
	 	   			
	 	   			// A photo with a border index is inset 4 px on every side. The border stroke
	 	   			// drawn for edited photos is 4 wide and centred on a rect inset 2, so it
	 	   			// covers 0 to 4 px inside the frame edge and meets the photo exactly.
	 	   			if( file.m_nBorderColorIdx > -1 ) {

	 	   				float border = 4;
	 	 				d.setBounds((int)(sx + border + marginLeft), (int)(sy + border + marginTop), 
	 	 						(int) (width+ sx - border + marginLeft), (int) (height+ sy - border + marginTop));
	 		 	   	} else {
	 		 	   		d.setBounds((int) (sx + marginLeft), (int) (sy + marginTop), 
	 		 					(int) (width + sx + marginLeft), (int) (height + sy + marginTop));
	 		 	   	}
	 	   			
	 		 	   	d.draw(sharedCanvas);
	 	   			
	 	   			// The masked copy pic already holds the pixels, so the decoded photo can be
	 	   			// freed.
	 	   			if( b != null ) {
	 	   				b.recycle();
	 	   			}
	 	   			
	 	   			if( file != null && file.mIsEdited ) {
	 		 	   		if( file.m_nBorderColorIdx > -1 ) {
	 		 	   		
	 		 	   			Paint onePaint = new Paint();
	 				   		Rect r = new Rect((int) sx + marginLeft + 2, (int) sy + marginTop + 2,  (int) ((sx + width) + marginLeft) - 2,(int)((sy + height) + marginTop) - 2);
	 				   		
	 				   		onePaint.setStyle(Paint.Style.STROKE);
	 				   		onePaint.setStrokeWidth(4);
	 				   		// m_nBorderColorIdx must be a valid index into BORDER_COLORS.
	 				   		onePaint.setColor(PhotoBookContents.BORDER_COLORS[ file.m_nBorderColorIdx ]);
	 				   		onePaint.setAntiAlias(true);
	 		 	   		
	 				   		// Only the ellipse mask (type 1) gets an oval border. Every other mask
	 				   		// shape gets a rectangle.
	 				   		if (pageTemplate.mPhotoList.get(i).maskType == 1) {
	 				   			RectF oval = new RectF(r);
	 				   			sharedCanvas.drawOval(oval, onePaint);
	 			   			} else {
	 			   				sharedCanvas.drawRect(r, onePaint);	
	 			   			}
	 		 	   		}
	 	   			}
		 		}
		    }
		    
		    
		    Paint mTextPaint = new Paint();
		    mTextPaint.setTypeface(createFontTypeFace(kidsbook.m_sFontPath, context));

		    mTextPaint.setStrokeWidth(1.0f);
		    mTextPaint.setTextAlign(Paint.Align.CENTER);
		    mTextPaint.setStyle(Paint.Style.FILL);
		    mTextPaint.setAntiAlias(true);
		    
		    for( final KidsBookPageTemplate.IconFrame frame : pageTemplate.mListLayoutIconFrame ) {
		    	
		    	if (!frame.id.contains("high")) {
		    		continue;
		    	}
		    	
		    	try {
			    	left = (int) ( frame.x / fScale);
			    	top = (int) ( frame.y / fScale);
		    		
		    		int right =  (int) ( (frame.x + frame.width) / fScale);
		    		int bottom = (int) ( (frame.y + frame.height) / fScale);
		    	
		    		try {
		   	   		 if( new File( GlobalConst.KIDSBOOK_DECO_PATH + frame.filename ).exists() ) {
		   	    		d = new BitmapDrawable(new FileInputStream(GlobalConst.KIDSBOOK_DECO_PATH + frame.filename));
		   	    		d.setBounds((int) (left+marginLeft),(int) (top+marginTop), (int) ( right+marginLeft) ,(int) ( bottom+marginTop) );
						 d.draw(sharedCanvas);
		   	    	 }
		    		} catch ( FileNotFoundException e ) {
		    			// missing icon file: nothing is drawn
		    		}
					
					 if( d != null && ((BitmapDrawable) d).getBitmap() != null ) {
						 ((BitmapDrawable) d).getBitmap().recycle();
					 }
		   	   		 
		    	}catch (RuntimeException re) {

		   	   		 Log.e("Load icon error", frame.filename );
		   	   		 re.printStackTrace();
		   	   		
		   	   	} catch ( Exception e ) {

		   	   		 Log.e("Load icon error", frame.filename );
		   	   		 e.printStackTrace();
		   	   		
		   	   	}
		    	catch (OutOfMemoryError error) {

		   	   		error.printStackTrace();
				}
		    }
		    
		    for( final KidsBookPageTemplate.IconFrame frame : pageTemplate.mListDecoIconFrame ) {
		    	
		    	if( !frame.id.contains("high")) {
		    		continue;
		    	}
		    	try {
		    		left = (int) ( frame.x / fScale);
		    		top = (int) ( frame.y / fScale);
		    		
		    		int right =  (int) ( (frame.x + frame.width) / fScale);
		    		int bottom = (int) ( (frame.y + frame.height) / fScale);
		    	
		    		try {
		   	   		if( new File( GlobalConst.KIDSBOOK_DECO_PATH + frame.filename ).exists() ) {
		   	    		d = new BitmapDrawable(new FileInputStream(GlobalConst.KIDSBOOK_DECO_PATH + frame.filename));
		   	    		d.setBounds((int) (left+marginLeft),(int) (top+marginTop), (int) ( right+marginLeft) ,(int) ( bottom+marginTop) );
						 d.draw(sharedCanvas);
		   	    	 }
		    		} catch ( FileNotFoundException e ) {
		    			// missing icon file: nothing is drawn
		    		}
		   	   		 
					if( d != null && ((BitmapDrawable) d).getBitmap() != null ) {
						 ((BitmapDrawable) d).getBitmap().recycle();
					}
		    	}catch (RuntimeException re) {

		   	   		 Log.e("Load icon error", frame.filename );
		   	   		 re.printStackTrace();
		   	   		
		   	   	} catch ( Exception e ) {

		   	   		 Log.e("Load icon error", frame.filename );
		   	   		 e.printStackTrace();
		   	   		
		   	   	}
		   	   	catch (OutOfMemoryError error) {

		   	   		error.printStackTrace();
				}
		    }
		    
		    for( final KidsBookPageTemplate.TextFrame frame : pageTemplate.mListTextFrame ) {
		    	if( frame != null && !frame.text.equals("")) {
		    		// The re-lined text is written back into the template's frame.
		    		frame.text = getReLineText(context, frame.text, frame.mFontName, Color.rgb(frame.colorR, frame.colorG, frame.colorB), frame.mFontSize, frame.width, frame.height, frame.mTextAlign);
		    		
		    		Bitmap bitmapText = getFontTextBitmap(context, frame.text, frame.mFontName, Color.rgb(frame.colorR, frame.colorG, frame.colorB), frame.mFontSize, frame.width, frame.height,frame.mLineHeight, frame.mTextAlign );
		    		
		    		if( frame.mRoundEdge ) {
		    			String[] split = frame.text.split("\n");
						Drawable   picDrawable = new BitmapDrawable(bitmapText);
		    		    // The round-edge background takes the frame's full height, and the text
		    		    // bitmap is centred vertically inside it.
		    		    Bitmap mutableBitmap = Bitmap.createBitmap(bitmapText.getWidth(), (int)frame.height, Bitmap.Config.ARGB_8888 );
		    			 
		    			Drawable roundEdge = context.getResources().getDrawable(R.drawable.kids_text_round);

		    			Canvas canvs = new Canvas(mutableBitmap);
		    			roundEdge.setBounds(0,0,canvs.getWidth(),canvs.getHeight());
		    		    roundEdge.draw(canvs);
		    		      
		    		    picDrawable.setBounds(0,(mutableBitmap.getHeight() - bitmapText.getHeight())/2, mutableBitmap.getWidth(), mutableBitmap.getHeight()/2 + bitmapText.getHeight()/2);
		    		    picDrawable.draw(canvs);
		    		     
		    		    bitmapText = mutableBitmap;
		    		}
		    		
		    		// Text of type 6, and the frame with id "book_textbox_seneca", are drawn
		    		// rotated. All other text is drawn upright.
		    		if( frame.mTextType != 6 && !frame.id.equals("book_textbox_seneca") ) {
		    		
		    			float y = frame.y;
		    			// Vertical alignment is computed in template units before scaling. Any
		    			// value other than "middle" or "bottom" leaves the text at the top.
		    			if( frame.mVerticalAlign.equals("middle") ) {
		    				y += (frame.height - bitmapText.getHeight())/2.0f;
		    			} else if( frame.mVerticalAlign.equals("bottom") ) {
		    				y += (frame.height - bitmapText.getHeight());
		    			}
		    			
		    			Drawable   picDrawable = new BitmapDrawable(bitmapText);
		    			   	    
		    		   	picDrawable.setBounds((int) (frame.x / fScale + marginLeft) , (int)( y / fScale + marginTop ),
		    		   			(int) ( frame.x / fScale + frame.width / fScale + marginLeft ), (int) ( y / fScale + bitmapText.getHeight() / fScale + marginTop) );
		    		  
		    		   	picDrawable.draw(sharedCanvas);
			    	
		    		} else {
		    		
		    			// vertical text: rotated by 90 degrees around the frame centre
		    			Matrix matrix = new Matrix();
			
						matrix.postRotate(90);
			
						Bitmap mutable = Bitmap.createBitmap(bitmapText, 0, 0, bitmapText.getWidth(), bitmapText.getHeight(),
		    			          matrix, true);
		    		
		    			Drawable   picDrawable = new BitmapDrawable(mutable);
		    			   	    
		    		   	picDrawable.setBounds((int) ((frame.x + frame.width/2.0f - mutable.getWidth()/2) / fScale + marginLeft), (int) ((frame.y + mutable.getWidth()/2 - frame.width/2.0f) / fScale + marginTop),
		    		   			(int) ( (frame.x + frame.width/2.0f + mutable.getWidth()/2) / fScale + marginLeft), (int) ( (frame.y + mutable.getWidth()/2 + frame.width/2.0f) / fScale + marginTop));
		    		  
		    		   	picDrawable.draw(sharedCanvas);
		    		}
		    	}
		    }
			
			// Every page except an "H" cover gets the shadow over the whole canvas, including the
			// margins, and is returned at full size.
			if( !getKidsBookType(kidsbook.m_nProductType).equals("H") 
					|| pageTemplate.mPageType != 1 ) {
				
				Drawable   shadow = Drawable.createFromPath(GlobalConst.SHADOW_IMAGE_PATH+shadowImage);
				
				if (shadow != null) {
				 	shadow.setBounds(0, 0, (int) (fWidth + marginRight), (int) (fHeight + marginBottom));
				 	shadow.draw(sharedCanvas);
				}
				
				return bitmap;
			} else {

		    	float fTrimOffsetX = 0;
		    	float fTrimOffsetY = 0;
		    	
		    	if( getKidsBookType(kidsbook.m_nProductType).equals("H") ) {
		    		fTrimOffsetX = (coverPageTemplate.getPageWidth()-kidsbook.mEditWidth)/2.0f;
		    		fTrimOffsetY = (coverPageTemplate.getPageHeight()-kidsbook.mEditHeight)/2.0f;
		    	}
		    	
		    	if (fTrimOffsetX != 0) {
		    		// trim the cover page to the edit area
		    		float fRatio = 0;
		    		// Same ratio rule as the background trim, but measured against the rendered
		    		// page bitmap. For example, a page width of 1000 over 500 px gives a ratio of
		    		// 2, so a 50-unit offset becomes 25 px.
		    		if ( coverPageTemplate.getPageWidth() / bitmap.getWidth() > coverPageTemplate.getPageHeight() / bitmap.getHeight()) {
		    			fRatio = coverPageTemplate.getPageWidth() / bitmap.getWidth();
		    		} else {
		    			fRatio = coverPageTemplate.getPageHeight() / bitmap.getHeight();
		    		}
		    		Bitmap bitmapTrim = Bitmap.createBitmap(bitmap, (int) (fTrimOffsetX / fRatio), (int) (fTrimOffsetY / fRatio),
		    				(int) (kidsbook.mEditWidth / fRatio), (int) (kidsbook.mEditHeight / fRatio));

			    	Drawable drawableMarkBg = new BitmapDrawable(bitmapTrim);
			    	float fValuePdf = kidsbook.mEditWidth / fScale;
			    	
			    	// The output is the edit area scaled to pixels. Cover margins are 0, so this
			    	// equals the edit size divided by fScale.
			    	nWidth = (int) (fValuePdf + marginRight);
					
			    	fValuePdf = kidsbook.mEditHeight / fScale;
			    	nHeight = (int) (fValuePdf + marginBottom);
					
			    	Bitmap bitmapOverWrite = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
					Canvas mCanvas = new Canvas(bitmapOverWrite);
					
			    	drawableMarkBg.setBounds(0,0, nWidth, nHeight);
			    	drawableMarkBg.draw(mCanvas);
					
					Drawable   shadow = Drawable.createFromPath(GlobalConst.SHADOW_IMAGE_PATH+shadowImage);
					if (shadow != null) {
						
					 	// The shadow is fitted to the trimmed size, not the full cover size.
					 	shadow.setBounds(0, 0, nWidth,nHeight);
					 	shadow.draw(mCanvas);
					}
			    	
			    	return bitmapOverWrite;
				}
			}
	    } catch ( Exception e ) {
	    	e.printStackTrace();
	    } 
		    
		return null;
	}
	
}
