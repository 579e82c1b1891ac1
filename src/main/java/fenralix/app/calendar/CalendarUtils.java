/*
 * Renders calendar pages and covers as Android bitmaps and saves them as PNG files. Each render
 * starts with a page-sized canvas and draws onto it in order: background, then photos in their
 * frames, then icons from the local download folders, then text. The page is then shrunk onto a
 * smaller canvas and a shadow overlay is drawn over it. Frame geometry comes from a
 * CalPageTemplate and the title and font come from CalendarInfo. saveCalendarBitmap picks the
 * cover renderer or the page renderer from the page type and writes the result to disk.
 */
package fenralix.app.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import fenralix.app.R;
import fenralix.app.data.CalPageTemplate;
import fenralix.app.data.CalendarInfo;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CalendarUtils {

	/**
	 * Icon images named by a template's IconFrame filename are read from this subfolder of the
	 * calendar download directory.
	 */
	public final static String getLocalIconDirectory(){
		return GlobalConst.CALENDAR_DOWNLOAD_DIR + "icon/";
	}
	
	/**
	 * Background images named by getBackgroundImageName are read from this subfolder.
	 */
	public final static String getLocalBgDirectory(){
		return GlobalConst.CALENDAR_DOWNLOAD_DIR + "bg/";
	}
	
	/**
	 * Returns the shadowed cover image, or null when the background or any icon file is missing or
	 * an Exception is thrown. Layout comes from a template built here from calInfo, while the
	 * photo list and shadow size come from pageTemplate.
	 */
	public final static Bitmap getCalendarCoverBitmap(Context context, CalendarInfo calInfo, CalPageTemplate pageTemplate){
		
		// A fresh template with the calendar's cover type, theme and years supplies the frame
		// geometry and page size; the caller's template supplies only the photo and mCoverType.
		CalPageTemplate notUseTemplate = new CalPageTemplate(context, 1, calInfo.m_nCoverType, calInfo.m_sThemeName, calInfo.m_nCoverYear, calInfo.m_nEpilogYear);
		CalPageTemplate.ImageFrame photoFrame = null;
		CalPageTemplate.TextFrame year_textFrame = null;
		// Only the first image frame and the first text frame are used; any others in the template
		// are ignored.
		if(notUseTemplate.mListImageFrame.size() > 0)
			photoFrame = notUseTemplate.mListImageFrame.get(0);
		
		if(notUseTemplate.mListTextFrame.size() > 0)
			year_textFrame = notUseTemplate.mListTextFrame.get(0);
		
		int cover_type = calInfo.m_nCoverType;
		// default photo frame when the template has none
		float s_x= 98; float s_y= 79; float s_width= 154; float s_height= 153;
		// With no image frame, no photo is drawn at all, so the default rectangle above only
		// matters when a frame exists.
		if(photoFrame != null)
		{
			s_x = photoFrame.x*(float)1;
			s_y = photoFrame.y*(float)1;
			s_width = photoFrame.width*(float)1; 
			s_height= photoFrame.height*(float)1;
		}
		
		float pwidth= 0, pheight= 0;
		
		pwidth = (notUseTemplate.getPageWidth())*(float)1 ;
		pheight = (notUseTemplate.getPageHeight())*(float)1;

		String sBackground_t = "";
		
		// An empty photo list leaves the path empty, but mPhotoList.get(0) is still read below
		// when a photo frame exists.
		if(pageTemplate.mPhotoList != null && pageTemplate.mPhotoList.size() > 0)
			sBackground_t = pageTemplate.mPhotoList.get(0).m_strFilePath;
		
		
		try{
			//BITMAP start
			Bitmap bitmap = Bitmap.createBitmap((int)pwidth, (int)pheight, Bitmap.Config.ARGB_8888);
			
			//CANVAS for Bitmap
			Canvas canvas = new Canvas(bitmap);
			
			Drawable d;
			
			// The background is stretched to the full page. If its file is absent the whole cover
			// is abandoned, because the return exits the method before any later step.
			String bgFilePath = getLocalBgDirectory() + notUseTemplate.getBackgroundImageName();
			try {
				FileInputStream bgIn = new FileInputStream(bgFilePath);
				try {
					d  =  new BitmapDrawable(bgIn);
				} finally {
					bgIn.close();
				}
			} catch (FileNotFoundException e) {					
				return null;
			}
			d.setBounds(0, 0, (int)pwidth, (int)pheight);
		    d.draw(canvas); // call the draw(Canvas) method of the underlying Drawable

		    BitmapDrawable bd = null;
		    if (photoFrame!=null)
		    {
		    	// Frame corners truncated to whole pixels; for the default frame that is
		    	// (98,79)-(252,232).
		    	int x1 = (int)(s_x), y1 = (int)(s_y), x2 = (int)(s_x + s_width), y2 = (int)(s_y + s_height);
			    // Photos never edited are decoded with a 1024 limit, rotated and cropped to the
			    // frame size, then stretched into the frame. Their pixels are recycled once drawn,
			    // because the canvas keeps its own copy.
			    if (!pageTemplate.mPhotoList.get(0).mIsEdited) {
					bd = new BitmapDrawable(context.getResources(), Utils.getSafeDecodeBitmapAndRotateAndCrop(sBackground_t, 1024, pageTemplate.mPhotoList.get(0).m_nRotation, s_width, s_height));
					Bitmap photoBitmap = bd.getBitmap();
					
			    	bd.setBounds(x1, y1, x2, y2);
				    bd.draw(canvas); //call the draw (Canvas) method of the underlying Drawable
				    
				    if(photoBitmap != null){
				    	photoBitmap.recycle();
				    }
			    } else {
					PhotoBookFile photoFile = pageTemplate.mPhotoList.get(0);
					// Edited photos use the crop rectangle saved on the file, in pixels of the
					// 800-limited decode, and scale that region into the frame.
					Bitmap rotBitmap = Utils.getSafeDecodeBitmapAndRotate(sBackground_t, 800, photoFile.m_nRotation);
					
					canvas.drawBitmap(rotBitmap, new Rect((int)photoFile.mCropLeft,(int)photoFile.mCropTop,(int)photoFile.mCropRight,(int)photoFile.mCropBottom)
							, new Rect(x1 ,y1,x2,y2), null);
			    }
			    
		    }

			Bitmap icon;
		    // Each icon is decoded, stretched to its frame and recycled after drawing. The catches
		    // below log a failed icon and move on, except that a missing icon file returns null
		    // for the whole cover.
		    for(CalPageTemplate.IconFrame f : notUseTemplate.mListIconFrame)
		    {
		    	BitmapDrawable db;
		    	try {
					int isx = (int)(f.x*1 ), isy = (int)(f.y*1 ), iex = (int)(f.x*1 + f.width*1 ), iey = (int)(f.y*1 + f.height*1 );
				
					
					String fileName = getLocalIconDirectory() + f.filename;
					try {
						FileInputStream iconIn = new FileInputStream(fileName);
						try {
							d  =  new BitmapDrawable(iconIn);
						} finally {
							iconIn.close();
						}
					} catch (FileNotFoundException e) {
						return null;
					}
					d.setBounds(isx , isy , iex , iey );
					
					db = (BitmapDrawable)d;
					
				    d.draw(canvas); //call the draw (Canvas) method of the underlying Drawable
	
				    icon = db.getBitmap() ;
				    if(icon != null)
				    	icon.recycle();
				    
		    	} catch (RuntimeException e) { 
		    		Log.e("Load icon error", f.filename); 
		    		e.printStackTrace(); 
		    	} catch (Exception e) { 
		    		Log.e("Load icon error", f.filename); 
		    		e.printStackTrace(); 
		    	} catch (java.lang.OutOfMemoryError e) { 
		    		e.printStackTrace(); 
		    	}
		    }
			
			Paint p = new Paint();
			p.setTypeface(GlobalFunction.createFontTypeFace(calInfo.m_sFontPath, context));
			
			p.setStrokeWidth(1.0f); 
			p.setTextAlign(Paint.Align.CENTER); 
			p.setStyle(Paint.Style.FILL);
			p.setAntiAlias(true);
			
			if(year_textFrame!=null)
			{
				p.setColor(Color.rgb(year_textFrame.colorR, year_textFrame.colorG, year_textFrame.colorB));
				p.setTextSize(1.0f*year_textFrame.fontsize);
				// The "nanumpen" font is drawn 4 points larger than the frame's size; for example,
				// a frame size of 20 becomes 24.
				if(calInfo.m_sFontPath.equals("nanumpen")){
					p.setTextSize(1.0f*(year_textFrame.fontsize+4));
				}
				else{
					p.setTextSize(1.0f*year_textFrame.fontsize);
				}
				
				Log.e("cover title font size", year_textFrame.fontsize+"");
				
				// The title is anchored at the frame centre with CENTER alignment, so x is the
				// horizontal middle and y is the baseline.
				int x = (int) ((year_textFrame.x ) + (year_textFrame.width ) / 2);
				int y = (int) ((year_textFrame.y ) + (year_textFrame.height ) / 2);
				
				canvas.drawText(calInfo.m_sPhotoBookTitle, x, y, p);
			}
			
			/////////////////// image shadow
			int shadow_x1, shadow_y1, shadow_x2, shadow_y2;
			int zoom_width, zoom_height;
			Bitmap zoom_shadow;
			// Cover type 11 gets the larger shadow canvas (671x477), with the page squeezed into
			// (6,12)-(619,451). Any other type gets 345x384 with the page at (5,5)-(305,362).
			if(pageTemplate.mCoverType == 11){
				zoom_width = (int) (671* 1);
				zoom_height = (int) (477* 1);
				zoom_shadow = Utils.zoomBitmapFromResource(context, R.drawable.calendar_shadow_standard, zoom_width, zoom_height);
				shadow_x1 = (int) (6* 1);
				shadow_y1 = (int) (12* 1);
				shadow_x2 = (int) (619* 1);
				shadow_y2 = (int) (451* 1);
			}
			else{
				zoom_width = (int) (345* 1);
				zoom_height = (int) (384* 1);
				zoom_shadow = Utils.zoomBitmapFromResource(context, R.drawable.calendar_shadow_mini, zoom_width, zoom_height);
				shadow_x1 = (int) (5* 1);
				shadow_y1 = (int) (5* 1);
				shadow_x2 = (int) (305* 1);
				shadow_y2 = (int) (362* 1);
			}
			Bitmap zoom_bm;
			// If the shadow canvas can't be allocated, every size and offset is halved and
			// allocation is retried once; a second failure propagates as an Error.
			try{
				zoom_bm = Bitmap.createBitmap(zoom_width, zoom_height, Bitmap.Config.ARGB_8888);
			}catch(java.lang.OutOfMemoryError e){
				e.printStackTrace();
				zoom_width /= 2;
				zoom_height /= 2;
				shadow_x1 /= 2;
				shadow_y1 /= 2;
				shadow_x2 /= 2;
				shadow_y2 /= 2;
				zoom_bm = Bitmap.createBitmap(zoom_width, zoom_height, Bitmap.Config.ARGB_8888);
			}
			Canvas zoom_canvas = new Canvas(zoom_bm);
			// The full page bitmap is scaled into the inset rectangle, the shadow image is drawn
			// over the whole canvas, and the page bitmap is recycled. Only the composite is
			// returned.
			Drawable zoom_d = new BitmapDrawable(bitmap);
			zoom_d.setBounds(shadow_x1 , shadow_y1 , shadow_x2 , shadow_y2 );
			zoom_d.draw(zoom_canvas);
			if(zoom_shadow != null){
				zoom_d = new BitmapDrawable(zoom_shadow);
				zoom_d.setBounds(0, 0, zoom_width, zoom_height);
				zoom_d.draw(zoom_canvas);
			}
			
			if(zoom_shadow != null)
				zoom_shadow.recycle();
			if(bitmap != null)
				bitmap.recycle();
			//BITMAP done
			return zoom_bm;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	
	}
	
	
	/**
	 * Renders the page at whichPage from CalendarCurlActivity's shared template list at full size
	 * (scale 1).
	 */
	public final static Bitmap getCalendarPage(Context context, CalendarImageAdapter adapter, CalendarInfo calInfo, int whichPage){
		float fScale = 1.0f;
		CalPageTemplate pageTemplate = CalendarCurlActivity.mPageListTemplate.get(whichPage);
		return getCalendarPage(context, adapter, calInfo, whichPage, pageTemplate, fScale);	
	}
	
	/**
	 * fScale divides every template coordinate, so 2 renders at half size. Returns the shadowed
	 * page, or null if an Exception occurs.
	 */
	public final static Bitmap getCalendarPage(Context context, CalendarImageAdapter adapter, CalendarInfo calInfo, int whichPage, CalPageTemplate pageTemplate, float fScale){
		try{
			Log.e("load page", "load page = " + whichPage);
			// For example, a 700x500 template page at fScale 2 gives a 350x250 bitmap.
			int pWidth = (int)(pageTemplate.getPageWidth()/fScale);
			int pHeight = (int)(pageTemplate.getPageHeight()/fScale);
			
			Bitmap bitmap;
			// On OutOfMemoryError the scale is doubled and allocation is retried up to twice (1,
			// 2, then 4). The third failure is an Error, so it leaves the method instead of
			// reaching the Exception catch below.
			try{
				bitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);

			}
			catch(OutOfMemoryError e)
			{
				e.printStackTrace();
				fScale *= 2;
				pWidth = (int)(pageTemplate.getPageWidth()/fScale);
				pHeight = (int)(pageTemplate.getPageHeight()/fScale);
				try{
					bitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);
				}
				catch(OutOfMemoryError e2)
				{
					e2.printStackTrace();
					fScale *= 2;
					pWidth = (int)(pageTemplate.getPageWidth()/fScale);
					pHeight = (int)(pageTemplate.getPageHeight()/fScale);
					bitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);
				}
			}
			Canvas canvas = new Canvas(bitmap);

			Drawable d = null;
			// The background is optional: it is loaded at the page size, stretched to fill the
			// page and recycled after drawing.
			if(pageTemplate.getBackgroundImageName() != null && !pageTemplate.getBackgroundImageName().equals("") ){
				Bitmap bgBmp = GlobalFunction.loadImageFromFile(getLocalBgDirectory() + pageTemplate.getBackgroundImageName(), pWidth, pHeight);
				d = new BitmapDrawable(bgBmp);
				d.setBounds(0, 0, pWidth, pHeight);
				d.draw(canvas); 
				BitmapDrawable bd = (BitmapDrawable)d;
				Bitmap bbb = bd.getBitmap();
				if(bbb != null)
					bbb.recycle();
			}

			int image_index = 0;
			// Photos are matched to frames by position, so mPhotoList needs at least as many
			// entries as there are image frames. A shorter list throws and the whole page returns
			// null.
			for(CalPageTemplate.ImageFrame photofr : pageTemplate.mListImageFrame)
			{
				String sClip = pageTemplate.mPhotoList.get(image_index).m_strFilePath;
				BitmapDrawable bd ;
				
				PhotoBookFile file = pageTemplate.mPhotoList.get(image_index);
				if(!file.mIsEdited){
					// Frame corners are scaled, then clamped so the photo can't be drawn outside
					// the bitmap.
					int x1 = (int)(photofr.x /fScale), y1 = (int)(photofr.y /fScale), x2 = (int)((photofr.x + photofr.width)/fScale), y2 = (int)((photofr.y + photofr.height)/fScale);
					if(x1 < 0) x1 = 0;
					if(y1 < 0) y1 = 0;
					if(x2 > pWidth) x2 = pWidth;
					if(y2 > pHeight) y2 = pHeight;
					
					Bitmap photoBitmap = null;
										
					// Border offset to adjust the position when has border!
					if(pageTemplate.mHasBorder){	
						try{
							bd = new BitmapDrawable(context.getResources(), Utils.getSafeDecodeBitmapAndRotate(sClip, 400, pageTemplate.mPhotoList.get(image_index).m_nRotation));
						}catch(OutOfMemoryError e){
							e.printStackTrace();
							bd = new BitmapDrawable(context.getResources(), Utils.getSafeDecodeBitmapAndRotate(sClip, 400, pageTemplate.mPhotoList.get(image_index).m_nRotation));
						}
						photoBitmap = bd.getBitmap();
							
						if(photoBitmap != null)
						{
							// Rectangle of the center of image
							float bitmapAspect = (float) photoBitmap.getHeight()/ (float)(y2-y1) ;
							float boundAspect = (float)photoBitmap.getWidth()/(float)(x2-x1) ;
								
							// Fits the whole photo inside the frame and centres it. Example: frame
							// 200x100, photo 400x400 gives bitmapAspect 4 and boundAspect 2, so
							// the else branch runs: dx1 = 200 - 400/4 = 100, and x moves in by 50
							// each side to a centred 100x100 area.
							if(boundAspect > bitmapAspect)
							{
								int dy1 = (y2-y1) - (int)((float)photoBitmap.getHeight() / boundAspect);
								y1 += dy1/2;
								y2 -= dy1/2;
							}
							else
							{
								int dx1 = (x2-x1) - (int)((float)photoBitmap.getWidth() / bitmapAspect);
								x1 += dx1/2;
								x2 -= dx1/2;
							}
							
							// border color
							if(pageTemplate.m_nBorderColorIdx > -1){
								// An index of -1 means no border colour. Otherwise the fitted area
								// is filled with the colour and then shrunk by 6 px each side (3
								// px when scaled), so the photo drawn next leaves a coloured
								// margin.
								Paint	paint = new Paint();
								Rect border_tr = new Rect(x1,y1,x2,y2);
								paint.setStyle(Paint.Style.FILL_AND_STROKE);
								if(fScale == 1.0f)
									paint.setStrokeWidth(3);
								else
									paint.setStrokeWidth(4);
								paint.setColor(PhotoBookContents.BORDER_COLORS[pageTemplate.m_nBorderColorIdx]);
								canvas.drawRect(border_tr, paint);
								if(fScale == 1.0f){
									x1 += 6;
									x2 -= 6;
									y1 += 6;
									y2 -= 6;
								}
								else{
									x1 += 3;
									x2 -= 3;
									y1 += 3;
									y2 -= 3;
								}
							}
						}
					}
					else{		
						// Without a border, the photo is decoded and cropped to the frame's
						// height-to-width ratio so that stretching it into the frame keeps its
						// proportions. The OutOfMemoryError catch repeats the same decode once.
						float width_height_ratio = photofr.height / photofr.width;
					
						try{
							bd = new BitmapDrawable(context.getResources(), Utils.getSafeDecodeBitmapAndRotateAndCrop(sClip, 500, pageTemplate.mPhotoList.get(image_index).m_nRotation, 1, width_height_ratio));
						}catch(OutOfMemoryError e){
							e.printStackTrace();
							bd = new BitmapDrawable(context.getResources(), Utils.getSafeDecodeBitmapAndRotateAndCrop(sClip, 500, pageTemplate.mPhotoList.get(image_index).m_nRotation, 1, width_height_ratio));
						}
						
						photoBitmap = bd.getBitmap();
					}
					d = bd;
					
					// Draw image
					bd.setBounds(x1, y1, x2, y2);
					bd.draw(canvas); //call the draw (Canvas) method of the underlying Drawable
					
					if(photoBitmap != null)
						photoBitmap.recycle();
				}
				else{
					// Edited photos keep their own frame rectangle (scaled by fScale) and crop
					// rectangle, so template frame geometry and clamping are not used here.
					Bitmap photoBitmap = Utils.getSafeDecodeBitmapAndRotate(sClip, 800, file.m_nRotation);
					
					// This border needs both a colour index and mHasBorder, and insets the frame
					// the same way as the unedited path.
					int x1 = (int)(file.mFrameLeft /fScale), y1 = (int)(file.mFrameTop /fScale), x2 = (int)(file.mFrameRight/fScale), y2 = (int)(file.mFrameBottom/fScale);
					
					if(pageTemplate.m_nBorderColorIdx > -1 && pageTemplate.mHasBorder){
						Paint	paint = new Paint();
						Rect border_tr = new Rect(x1,y1,x2,y2);
						paint.setStyle(Paint.Style.FILL_AND_STROKE);
						if(fScale == 1.0f)
							paint.setStrokeWidth(3);
						else
							paint.setStrokeWidth(4);
						paint.setColor(PhotoBookContents.BORDER_COLORS[pageTemplate.m_nBorderColorIdx]);
						canvas.drawRect(border_tr, paint);
						if(fScale == 1.0f){
							x1 += 6;
							x2 -= 6;
							y1 += 6;
							y2 -= 6;
						}
						else{
							x1 += 3;
							x2 -= 3;
							y1 += 3;
							y2 -= 3;
						}
					}
					
					// Crop coordinates are not scaled, because they index pixels of the
					// 800-limited decode and not page space.
					int srcX1 = (int)(file.mCropLeft), srcY1 = (int)(file.mCropTop), srcX2 = (int)(file.mCropRight), srcY2 = (int)(file.mCropBottom);
					canvas.drawBitmap(photoBitmap, new Rect(srcX1,srcY1,srcX2,srcY2), new Rect(x1 ,y1,x2,y2), null);
					if(photoBitmap != null)
						photoBitmap.recycle();
				}
				
				image_index++;

			}
            BitmapDrawable bd;
            Bitmap icon;
            
			// Icons are drawn over the photos. A missing file raises an IOException caught by the
			// outer catch, which logs it and skips that icon.
			for(CalPageTemplate.IconFrame f : pageTemplate.mListIconFrame)
		    {
		    		try{
						// Icon bounds are scaled exactly like photo frames but not clamped.
						int isx = (int)(f.x/fScale ), isy = (int)(f.y/fScale ), iex = (int)((f.x + f.width)/fScale), iey = (int)((f.y + f.height)/fScale);
					
						String fileName = getLocalIconDirectory() + f.filename;
						try{
							FileInputStream iconIn = new FileInputStream(fileName);
							try{
								d  =  new BitmapDrawable(iconIn);
							}finally{
								iconIn.close();
							}
						}catch(OutOfMemoryError e){
							e.printStackTrace();
						}
						d.setBounds(isx , isy , iex , iey );
					
						bd = (BitmapDrawable)d;
						
					    d.draw(canvas); //call the draw (Canvas) method of the underlying Drawable
		
					    icon = bd.getBitmap() ;
					    if(icon != null)
					    	icon.recycle();
					    
		    		}catch(Exception e){
		    			Log.e("Load icon error", "s_" + f.filename);
		    			e.printStackTrace();
		    		}
			   }
			
			Paint p = new Paint();
			p.setTypeface(GlobalFunction.createFontTypeFace(calInfo.m_sFontPath, context));
			p.setStrokeWidth(1.0f); 
			p.setTextAlign(Paint.Align.CENTER); 
			if(fScale == 1.0f)
				p.setStyle(Paint.Style.FILL);
			p.setAntiAlias(true);
			
			// Page type 1 writes the calendar title into every text frame. Other types write
			// pageTemplate.m_strLeft into the first frame only.
			if(pageTemplate.mPageType == 1){
				if(pageTemplate.mListTextFrame.size() > 0){
					for(CalPageTemplate.TextFrame f : pageTemplate.mListTextFrame){
						// An empty title skips all text frames.
						if(!calInfo.m_sPhotoBookTitle.equals("")){

							p.setColor(Color.rgb(f.colorR, f.colorG, f.colorB));
							int fontSize;
							// When scaled, a font size of 11 becomes 7 and any other size drops by
							// 5; the "nanumpen" font then adds 4.
							if(fScale == 1.0f)
								fontSize = f.fontsize;
							else
							{
								if(f.fontsize == 11) fontSize = 7;
								else
									fontSize = f.fontsize-5;
							}
							if(calInfo.m_sFontPath.equals("nanumpen")){
								p.setTextSize(fontSize+4);
							}
							else
								p.setTextSize(fontSize);
							// vertical text
							if(f.mTextType == 6)
							{
								// Type 6 frames rotate the canvas 90 degrees around the frame
								// centre. Adding half the text height to the baseline centres the
								// glyphs across the rotated line. save/restore keeps the rotation
								// off later drawing.
								int t_x = (int) ((f.x + f.width/(float)2)/fScale);
								int t_y = (int) ((f.y + f.height/(float)2)/fScale);
								
								Rect rectText = new Rect();
								p.getTextBounds(calInfo.m_sPhotoBookTitle, 0, calInfo.m_sPhotoBookTitle.length(), rectText);
								canvas.save();
								canvas.rotate(90.0f, t_x, t_y);
								canvas.drawText(calInfo.m_sPhotoBookTitle, t_x, t_y + rectText.height()/2, p);
								canvas.restore();
								Log.e("Vertical Text", "x="+t_x+",y="+t_y+","+"Scale="+fScale);
							}
							else
							{
								int x = (int) ((f.x + f.width/(float)2)/fScale);
								int y = (int) ((f.y + f.height/(float)2)/fScale);
								canvas.drawText(calInfo.m_sPhotoBookTitle, x, y, p);
							}
						}
					}
				}
 			}
			else{
				// The break at index 1 limits drawing to the first text frame.
				for(int t_idx = 0 ; t_idx < pageTemplate.mListTextFrame.size() ; t_idx++){
					
					if(t_idx > 0)
						break;
					String fontPath = calInfo.m_sFontPath;
					p.setTypeface(GlobalFunction.createFontTypeFace(fontPath, context));
				
					CalPageTemplate.TextFrame f = pageTemplate.mListTextFrame.get(t_idx);
					String sCover = f.text;
					String sText = pageTemplate.m_strLeft;
					String fontFilePath = pageTemplate.m_fontLeft;
					// On type 3 pages, every frame except text type 5 uses nanumgothic.ttf instead
					// of m_fontLeft.
					if(pageTemplate.mPageType == 3)
					{
						if(f.mTextType != 5)
							fontFilePath = "nanumgothic.ttf";
					}
					p.setTypeface(GlobalFunction.createFontTypeFace(fontFilePath, context));
					Log.e("Write Text", sText);
					if(!sText.equals("")){
							p.setColor(Color.rgb(f.colorR, f.colorG, f.colorB));
						
							int fontSize = f.fontsize;
							// At scale 1 only a size 8 on type 3 pages changes (to 6). When
							// scaled, 16, 13 and 8 map to 9, 7 and 4, and other sizes are kept.
							if(fScale == 1.0f)
							{
								if(pageTemplate.mPageType == 3 && f.fontsize == 8)
									fontSize = 6;
							}
							else
							{
								if(f.fontsize == 16) fontSize = 9;
					            else
					            	if(f.fontsize == 13) fontSize = 7;
					            else
					            	if(f.fontsize == 8) fontSize = 4;
	
							}
							if(fontFilePath.contains("nanumpen")){
								p.setTextSize(fontSize+4);
							}						
							else
								p.setTextSize(fontSize);
							
							// The anchor follows the frame's alignment: left edge, right edge or
							// centre horizontally, always the vertical middle for the baseline.
							p.setTextAlign(f.mTextAlign);
							int baseX;
							int baseY;
							if(f.mTextAlign == Paint.Align.LEFT){
								baseX = (int) ((f.x )/fScale);
								baseY = (int) ((f.y + f.height/(float)2)/fScale);
							}
							else if(f.mTextAlign == Paint.Align.RIGHT){
								baseX = (int) ((f.x + f.width)/fScale);
								baseY = (int) ((f.y + f.height/(float)2)/fScale);
							}else{
								baseX = (int) ((f.x + f.width/(float)2)/fScale);
								baseY = (int) ((f.y + f.height/(float)2)/fScale);
							}
							
							// Text is split on "\n" if that yields several lines, otherwise on
							// "\r". The first line sits on the frame's middle and each later line
							// goes further down.
							if(sText.split("\n").length > 1 || sText.split("\r").length > 1) {
								String lines[];
								if(sText.split("\n").length > 1)
									lines = sText.split("\n");
								else
									lines = sText.split("\r");
								
								// draw each line, moving down by the line spacing
								for ( int k=0; k<lines.length; k++ ) {
									canvas.drawText (lines[k], baseX, baseY, p);
									// Line spacing is 10 px (5 scaled) on type 3 pages and 20 px
									// (12 scaled) elsewhere.
									if(pageTemplate.mPageType == 3){
										if(fScale == 1.0f) baseY += 10;							
										else baseY += 5;	
									}
									else{
										if(fScale == 1.0f) baseY += 20;							
										else baseY += 12;		
									}
								}
							} else { 
								canvas.drawText(sText, baseX, baseY, p); 
							}
					}
				}
			}
			
			/////////////////// image shadow
			int shadow_x1, shadow_y1, shadow_x2, shadow_y2;
			int zoom_width, zoom_height;
			Bitmap zoom_shadow;
			// Same shadow layout as the cover, with each constant divided by fScale; at fScale 2
			// the standard canvas is 335x238.
			if(pageTemplate.mCoverType == 11){
				zoom_width = (int) (671/fScale);
				zoom_height = (int) (477/fScale);
				zoom_shadow = Utils.zoomBitmapFromResource(context, R.drawable.calendar_shadow_standard, zoom_width, zoom_height);
				shadow_x1 = (int) (6/fScale);
				shadow_y1 = (int) (12/fScale);
				shadow_x2 = (int) (619/fScale);
				shadow_y2 = (int) (451/fScale);
			}
			else{
				zoom_width = (int) (345/fScale);
				zoom_height = (int) (384/fScale);
				zoom_shadow = Utils.zoomBitmapFromResource(context, R.drawable.calendar_shadow_mini, zoom_width, zoom_height);
				shadow_x1 = (int) (5/fScale);
				shadow_y1 = (int) (5/fScale);
				shadow_x2 = (int) (305/fScale);
				shadow_y2 = (int) (362/fScale);
			}
			Bitmap zoom_bm;
			// An allocation failure halves every size once more, on top of fScale.
			try{
				zoom_bm = Bitmap.createBitmap(zoom_width, zoom_height, Bitmap.Config.ARGB_8888);
			}catch(java.lang.OutOfMemoryError e){
				e.printStackTrace();
				zoom_width /= 2;
				zoom_height /= 2;
				shadow_x1 /= 2;
				shadow_y1 /= 2;
				shadow_x2 /= 2;
				shadow_y2 /= 2;
				zoom_bm = Bitmap.createBitmap(zoom_width, zoom_height, Bitmap.Config.ARGB_8888);
			}
			Canvas zoom_canvas = new Canvas(zoom_bm);
			// The page bitmap is recycled after compositing, so callers only ever own the returned
			// shadowed bitmap.
			Drawable zoom_d = new BitmapDrawable(bitmap);
			zoom_d.setBounds(shadow_x1 , shadow_y1 , shadow_x2 , shadow_y2 );
			zoom_d.draw(zoom_canvas);
			if(zoom_shadow != null){
				zoom_d = new BitmapDrawable(zoom_shadow);
				zoom_d.setBounds(0, 0, zoom_width, zoom_height);
				zoom_d.draw(zoom_canvas);
			}
			
			if(zoom_shadow != null)
				zoom_shadow.recycle();
			
			if(bitmap != null)
				bitmap.recycle();
			return zoom_bm;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
		
	}
	
	/**
	 * Returns true only when the image was rendered and written. A null render or any Exception
	 * yields false.
	 */
	public final static boolean saveCalendarBitmap(Context context, CalendarInfo calInfo, CalPageTemplate pageTemplate, String outputFile){
		try{
			Bitmap bitmap;
			// Page type 1 goes through the cover renderer. Other pages render at full scale with
			// the given template; whichPage 0 is only logged and the adapter argument is not read.
			if(pageTemplate.mPageType == 1)
				bitmap = getCalendarCoverBitmap(context, calInfo, pageTemplate);
			else
				bitmap = getCalendarPage(context, null, calInfo, 0, pageTemplate, 1);
			if(bitmap == null)
				return false;
			File file = new File(outputFile);
			FileOutputStream fos = new FileOutputStream(file);
			try{
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			}finally{
				// The finally block recycles the bitmap and closes the stream even when compress
				// or flush throws.
				if(bitmap != null)
					bitmap.recycle();
				fos.close();
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
}
