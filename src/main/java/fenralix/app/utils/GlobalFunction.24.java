package fenralix.app.utils;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.newcalendar.NewCalPageTemplate;
import fenralix.app.phonecase.MyPaint;
import fenralix.app.photoprint.id.ImageFile;

public class GlobalFunction {
	
	public static Bitmap getNewCalendars8PreviewBitmap(Context context, String strCalendarId, NewCalPageTemplate pageTemplate, ArrayList<ImageFile> listImages, int step, boolean showGridIcon) {
		float scale = 0.25f;
		float pageWidth = pageTemplate.getPreviewPageWidth();
		float pageHeight = pageTemplate.getPreviewPageHeight();
		
		// A template with no preview size falls back to its full page size.
		if(pageWidth == 0 || pageHeight == 0) {
			pageWidth = pageTemplate.getPageWidth();
			pageHeight = pageTemplate.getPageHeight();
		}

		MyPaint p = new MyPaint();		
		
		int shadowHeight = 130, shadowWidth = 0, shadowLeftMargin = 0, shadowTopMargin = 15;
		
		// Pick the shadow image and its margins for the calendar step
		String shadowFilename;
		// Each step sets how far the canvas grows for its shadow and where the page sits inside
		// it. Steps not listed here get no extra height or offset.
		if(step == 21 || step == 22) {
			shadowFilename = "calendar_desk_86_preview_shadow.png";
			shadowHeight = 65;
			shadowTopMargin = 25;
			shadowWidth = 10;
			shadowLeftMargin = 10;
		}
		else if(step == 26) {
			shadowFilename = "calendar_desk_84_preview_shadow.png";
			shadowHeight = 20;
			shadowTopMargin = 10;
		}
		else if(step == 27) {
			shadowFilename = "calendar_wood_86_preview_shadow.png";
			shadowHeight = 40;
			shadowTopMargin = 5;
		}
		else if(step == 28) {
			shadowFilename = "calendar_wood_84_preview_shadow.png";
			shadowHeight = 15;
			shadowTopMargin = 2;
		}
		else if(step == 32) {
			shadowFilename = "calendar_schedule_86_preview_shadow.png";
			shadowHeight = 10;
			shadowTopMargin = 10;
		}
		else if(step == 23 || step == 24) {				
			// Wall landscape templates use shadow "a" for page types 1 and 9 and shadow "b" for
			// the rest.
			if(pageTemplate.mPageType == 1 || pageTemplate.mPageType == 9) {
				shadowFilename = "calendar_wall_landscape_a_preview_shadow.png";
				shadowHeight = 15;	
			}
			else {
				shadowFilename = "calendar_wall_landscape_b_preview_shadow.png";
				shadowHeight = 25;	
				shadowTopMargin = 0;
			}
		}
		else if(step == 25) {
			shadowFilename = "calendar_desk_68_preview_shadow.png";
			shadowHeight = 190;
			shadowTopMargin = 65;
		}
		else if(step == 30 || step == 31 || step == 34) {
			shadowFilename = "calendar_wall_portrait_preview_shadow.png";
			shadowHeight = 30;
			shadowTopMargin = 30;
		}
		else if(step == 29) {
			// Step 29 keeps the default shadowHeight of 130.
			shadowFilename = "calendar_wood_wall_preview_shadow.png";		
			shadowTopMargin = 130;
			shadowWidth = 25;
			shadowLeftMargin = 10;
		}
		else if(step == 33) {
			shadowFilename = "calendar_mini_45_preview_shadow.png";		
			shadowHeight = 30;
		}
		else {
			shadowFilename = "";
			shadowHeight = 0;
			shadowTopMargin = 0;
		}
		
		// The canvas grows by the shadow margins so the page can sit offset inside it. Example:
		// pageWidth 1000 and shadowWidth 10 at scale 0.25 give a preview 252 pixels wide.
		int previewWidth = (int) ((pageWidth+shadowWidth)*scale);
		int previewHeight = (int) ((pageHeight+shadowHeight)*scale);
		Bitmap overall = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overall);
		
		try {
			Drawable drawable;
			String backgroundFilename = pageTemplate.getBackgroundImageName();
			FileInputStream f_input = new FileInputStream(GlobalConst.CALENDAR_BACKGROUND_PATH + backgroundFilename);
			drawable = new BitmapDrawable(f_input);
			// The background fills the page area only, offset by the shadow margins. A missing
			// background file leaves that area transparent.
			drawable.setBounds((int)(shadowLeftMargin * scale), (int)(shadowTopMargin * scale), (int)((pageWidth + shadowLeftMargin) * scale), (int)((pageHeight + shadowTopMargin) * scale));
			drawable.draw(canvas);
		} catch (Exception e) {
		}
		//Add images
		for(int i=0;i<listImages.size();i++) {
			ImageFile image = listImages.get(i);
			if(image == null) {
				// An empty slot is filled with a gray placeholder at the frame position, shifted
				// by the shadow margins.
				NewCalPageTemplate.ImageFrame frameRect = pageTemplate.mListImageFrame.get(i);
				Rect rect = new Rect((int)frameRect.x + shadowLeftMargin, (int)frameRect.y + shadowTopMargin, 
						(int)(frameRect.x + frameRect.width) + shadowLeftMargin, 
						(int)(frameRect.y + frameRect.height) + shadowTopMargin);
				
				Drawable drawable = context.getResources().getDrawable(R.drawable.bg_color_gray);
				drawable.setBounds((int)(rect.left * scale), (int)(rect.top* scale),
						(int)(rect.right * scale), (int)(rect.bottom * scale));
				drawable.draw(canvas);				
			}
			else {
				if(image.m_bSNS)
					image.m_strFilePath = image.m_strFilePath+"_.jpg";
				File myfile = new File(image.m_strFilePath);
				if(myfile.exists()) {
					NewCalPageTemplate.ImageFrame frameRect = pageTemplate.mListImageFrame.get(i);
					image.setInitRotationAndImageSize();
					image.setCropRect(frameRect.width, frameRect.height);
					Bitmap bmp = Utils.getSafeDecodeBitmapAndRotate(image.m_strFilePath, 256, image.m_nRotation);
					if(bmp != null) {
						// Crop coordinates are in the units of getRWidth(), so ratio rescales them
						// to the decoded bitmap. Example: RWidth 4000 and a 256-wide bitmap give
						// ratio 0.064, so mCropLeft 1000 becomes x 64.
						float ratio = (float)bmp.getWidth()/image.getRWidth();
						int x = (int)(image.mCropLeft * ratio);					
						int y = (int)(image.mCropTop * ratio);	
						int w = (int)((image.mCropRight-image.mCropLeft) * ratio);					
						int h = (int)((image.mCropBottom-image.mCropTop) * ratio);
						// Clamp the crop to the decoded bitmap so the source rect stays inside it
						// after rounding.
						if(x < 0) x = 0;
						if(y < 0) y = 0;
						if((x+w) > bmp.getWidth()) w = bmp.getWidth()-x;
						if((y+h) > bmp.getHeight()) h = bmp.getHeight()-y;
						// Bitmap.createBitmap throws on a zero width or height, so an empty crop
						// skips this frame.
						if((w == 0)||(h == 0)) continue;
						
						Bitmap dest = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
						Canvas dest_canvas = new Canvas(dest);
						if(bmp != null) {
							dest_canvas.drawBitmap(bmp, new Rect(x,y,x+w,y+h), new Rect(0, 0, w, h), p);
							bmp.recycle();
						}					
											
						int draw_left = (int) frameRect.x;
						int draw_top = (int) frameRect.y;
						int draw_right = (int) (frameRect.x + frameRect.width);
						int draw_bottom = (int) (frameRect.y + frameRect.height);
						if(draw_left < 0) draw_left = 0;
						if(draw_top < 0 ) draw_top = 0;
						
						if(dest != null) {
							Drawable d = new BitmapDrawable(dest);
							// Page coordinates are shifted by the shadow margins before scaling,
							// the same as the background, so photos line up with it.
							d.setBounds((int)((draw_left + shadowLeftMargin) * scale), (int)((draw_top + shadowTopMargin) * scale), 
									(int)((draw_right + shadowLeftMargin) * scale), (int)((draw_bottom + shadowTopMargin) * scale));
							d.draw(canvas);
							dest.recycle();
						}
						if(image != null && image.mIsLow) {
							try {
								AssetManager assetMgr = context.getAssets();
								
								BufferedInputStream bis = new BufferedInputStream(assetMgr.open("utils/low_dimension_alert.png"));
								Drawable wd = new BitmapDrawable(bis);
								
								Bitmap tmpBmp = BitmapFactory.decodeStream(assetMgr.open("utils/low_dimension_alert.png")); 
								if(tmpBmp != null) {
									// The alert is a 150 by 150 square in page units, centred on
									// the frame. At scale 0.25 it is drawn about 37 pixels wide.
									int nLeft = draw_left + (draw_right - draw_left) / 2 - 75;
									int nTop = draw_top + (draw_bottom - draw_top) / 2 - 75;
									int nRight = nLeft + 150;
									int nBottom = nTop + 150;
									
									wd.setBounds((int) ((nLeft + shadowLeftMargin) * scale), (int)((nTop + shadowTopMargin) * scale),
											(int) ((nRight + shadowLeftMargin) * scale), (int)((nBottom + shadowTopMargin) * scale));
									wd.draw(canvas);
									tmpBmp.recycle();
								}
							} catch(IOException ioe) {
								ioe.printStackTrace();
							}
						}
					}
				}
			}
		}
		//Add icon to image
		try {
			// Grid icons are drawn after the photos so they sit on top of them.
			for(NewCalPageTemplate.IconFrame iconFrame : pageTemplate.mListGridFrame) {
				try {
					// With showGridIcon false only the icon whose id is "calendar_gridicon" is
					// left out.
					if(!showGridIcon && iconFrame.id.equals("calendar_gridicon"))//Don't show Gridicon
						continue;
					Rect rect = new Rect((int)((iconFrame.x + shadowLeftMargin)*scale), (int)((iconFrame.y + shadowTopMargin)*scale),
											(int)((iconFrame.x + iconFrame.width + shadowLeftMargin)*scale), (int)((iconFrame.y + iconFrame.height + shadowTopMargin)*scale));
					Drawable drawable = null;
					try {
						FileInputStream f_input = new FileInputStream(GlobalConst.CALENDAR_GRID_PATH + iconFrame.filename);
						drawable = new BitmapDrawable(f_input);
					} catch(FileNotFoundException e) {
						Log.d("PJSLOG", "file not found");
						// A missing icon file skips that icon alone, and the loop goes on to the
						// next one.
						continue;
					} catch(OutOfMemoryError e) {
						e.printStackTrace();
					}
					drawable.setBounds(rect);
					drawable.draw(canvas);
					// The icon bitmap is used for one draw only, so it is recycled right away.
					if(((BitmapDrawable)drawable).getBitmap() != null)
						((BitmapDrawable)drawable).getBitmap().recycle();
				} catch(Exception e) {
					Log.e("Load icon error","s_" + iconFrame.filename);
					e.printStackTrace();
				}						
			}
	    } catch(Exception e) {}		
		//Add shadow to overall bitmap.
		try { 										 
			String strResFile = "calendar/shadow/" + shadowFilename;
			AssetManager assetMgr = context.getAssets();
			InputStream is = assetMgr.open(strResFile);
			Drawable d = new BitmapDrawable(is);			
			d.setBounds(0, 0, previewWidth, previewHeight);
			d.draw(canvas);			
		} catch(IOException ioe) {
			ioe.printStackTrace();
		}		 	
		
		
		return overall;
	}

	/**
	 * Builds the preview at half scale: photos or gray placeholders, a gray border, and a spine
	 * shadow down the centre.
	 */
	public static Bitmap getDicaBookPreviewBitmap(Context context, String strBookId, DicaBookPageTemplate pageTemplate, ArrayList<ImageFile> listImages, int step, String strColor, String mCurFontColor) {
		// Center shadow resource for the book type
		int imgShadowResID;
		// Page type 1 uses the cover shadow and other types use the inner page shadow. Type "H"
		// selects the hardcover variant.
		if(pageTemplate.mPageType == 1) {			
			if(getDicaBookType(step).equals("H"))
				 imgShadowResID = R.drawable.hardcover_center_shadow;
			else
				 imgShadowResID = R.drawable.softcover_center_shadow;
		} else {
			if(getDicaBookType(step).equals("H"))
				 imgShadowResID = R.drawable.hardpage_center_shadow;
			else
				 imgShadowResID = R.drawable.softpage_center_shadow;
		}		
		float scale = 0.5f;
		float pageWidth = pageTemplate.getPreviewPageWidth();
		float pageHeight = pageTemplate.getPreviewPageHeight();
		if(pageWidth == 0 || pageHeight == 0) {
			pageWidth = pageTemplate.getPageWidth();
			pageHeight = pageTemplate.getPageHeight();
		}
		// Returns null when neither the preview size nor the page size is set, because a
		// zero-sized bitmap cannot be created.
		if((pageWidth == 0)||(pageHeight == 0))
			return null;
		
		MyPaint p = new MyPaint();
		int previewWidth = (int) ((pageWidth)*scale);
		int previewHeight = (int) ((pageHeight)*scale);
		Bitmap overall = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overall);
		
		//Add images
		for(int i=0;i<listImages.size();i++) {
			DicaBookPageTemplate.ImageFrame frameRect = pageTemplate.mListImageFrame.get(i);
			int draw_left = (int) frameRect.x;
			int draw_top = (int) frameRect.y;
			int draw_right = (int) (frameRect.x + frameRect.width);
			int draw_bottom = (int) (frameRect.y + frameRect.height);
			if(draw_left < 0) draw_left = 0;
			if(draw_top < 0 ) draw_top = 0;
			
			ImageFile image = listImages.get(i);			
			if(image == null) {
				MyPaint emptyPaint = new MyPaint();
				emptyPaint.setColor(Color.parseColor("#b3b3b3"));
				canvas.drawRect(draw_left*scale, draw_top*scale, (int)(draw_right*scale), (int)(draw_bottom*scale), emptyPaint);				
			}
			else {
				if(image.m_bSNS)
					image.m_strFilePath = image.m_strFilePath+"_.jpg";
				File myfile = new File(image.m_strFilePath);				
				if(myfile.exists()) {
					image.setInitRotationAndImageSize();
					image.setCropRect(frameRect.width, frameRect.height);
					Bitmap bmp = Utils.getSafeDecodeBitmapAndRotate(image.m_strFilePath, 256, image.m_nRotation);
					if(bmp != null) {
						float ratio = (float)bmp.getWidth()/image.getRWidth();						
						

						int x = (int)(image.mCropLeft * ratio);					
						int y = (int)(image.mCropTop * ratio);	
						int w = (int)((image.mCropRight-image.mCropLeft) * ratio);					
						int h = (int)((image.mCropBottom-image.mCropTop) * ratio);
						if(x < 0) x = 0;
						if(y < 0) y = 0;
						if((x+w) > bmp.getWidth()) w = bmp.getWidth()-x;
						if((y+h) > bmp.getHeight()) h = bmp.getHeight()-y;
						if((w == 0)||(h == 0)) continue;
						
						Bitmap dest = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
						Canvas dest_canvas = new Canvas(dest);
						if(bmp != null) {
							dest_canvas.drawBitmap(bmp, new Rect(x,y,x+w,y+h), new Rect(0, 0, w, h), p);
							bmp.recycle();
						}
						
						if(dest != null) {
							Drawable d = new BitmapDrawable(dest);							
							d.setBounds((int)(draw_left*scale), (int)(draw_top*scale), (int)(draw_right*scale), (int)(draw_bottom*scale));
							d.draw(canvas);
							dest.recycle();
						}
						
						if(image.mIsLow) {
							try {
								AssetManager assetMgr = context.getAssets();
								
								BufferedInputStream bis = new BufferedInputStream(assetMgr.open("utils/low_dimension_alert.png"));
								Drawable wd = new BitmapDrawable(bis);
								
								Bitmap tmpBmp = BitmapFactory.decodeStream(assetMgr.open("utils/low_dimension_alert.png")); 
								if(tmpBmp != null) {
									int nLeft = draw_left + (draw_right - draw_left) / 2 - 75;
									int nTop = draw_top + (draw_bottom - draw_top) / 2 - 75;
									int nRight = nLeft + 150;
									int nBottom = nTop + 150;
									
									wd.setBounds((int) (nLeft*scale), (int)(nTop*scale),
											(int) (nRight*scale), (int)(nBottom*scale));
									wd.draw(canvas);
									tmpBmp.recycle();
								}
							} catch(IOException ioe) {
								ioe.printStackTrace();
							}
						}
					}
				}				
			}			
		}
		// Border around the page
		MyPaint linePaint = new MyPaint();
		linePaint.setColor(Color.parseColor("#b3b3b3"));
		linePaint.setStrokeWidth(1);
		// The border is drawn on the canvas edges, after the photos, so it stays visible over
		// images that reach the page edge.
		canvas.drawLine(0,0,overall.getWidth(),0,linePaint);
		canvas.drawLine(overall.getWidth(),0,overall.getWidth(),overall.getHeight(),linePaint);
		canvas.drawLine(0,overall.getHeight(),overall.getWidth(),overall.getHeight(),linePaint);
		canvas.drawLine(0,0,0,overall.getHeight(),linePaint);
		
		// The spine shadow is 5.15% of the preview width and spans the full height, centred.
		// Example: width 1000 gives W 51, drawn from x 474 to 525.
		int W = (int)(overall.getWidth() * 0.0515f);
		int H = overall.getHeight();
		
		// The shadow drawable is stretched to the spine rect and drawn after the border, so it
		// covers the border where they meet.
		Bitmap bmpShadow = BitmapFactory.decodeResource(context.getResources(), imgShadowResID); 
		canvas.drawBitmap(bmpShadow, new Rect(0,0,bmpShadow.getWidth(),bmpShadow.getHeight()), new Rect((overall.getWidth() - W)/2,0,(overall.getWidth() - W)/2 + W,H),p);
		
		bmpShadow.recycle();
										
		return overall;	
	}
	
	
}
