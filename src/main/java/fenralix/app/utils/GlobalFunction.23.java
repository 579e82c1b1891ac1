package fenralix.app.utils;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.data.PageImageDownload;
import fenralix.app.data.PageTemplate;
import fenralix.app.data.PhotoBook;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.newcalendar.NewCalPageTemplate;
import fenralix.app.phonecase.MyPaint;
import fenralix.app.photobook.PhotoBookCurlActivity;
import fenralix.app.photoprint.id.ImageFile;

public class GlobalFunction {
	
	/**
	 * This renders the right half of a photo book spread as the cover. It draws the background,
	 * masked photos, icons and the title, in that order.
	 */
	public static final Bitmap getPhotoBookCoverBitmap(Context context, PhotoBook book, PageTemplate aLoadTemplate)
	{
	  Paint lPtsTextPaint;
      PageTemplate.TextFrame mTextFrame = null;
      
      // text type 5 marks the cover title; without one the last text frame is kept
      for (int i = 0; i < aLoadTemplate.mListTextFrame.size() ; i++) {
			mTextFrame = aLoadTemplate.mListTextFrame.get(i);
			if (mTextFrame.mTextType == 5) {
				break;
			}
	}
      

	  // The cover is the right half of the template spread, so the bitmap is half the page width
	  // and every x is shifted left by that half. For example, a 2000 wide template gives a 1000
	  // px bitmap, and a frame at x=1200 lands at 200.
	  float lPageWidth = aLoadTemplate.getPageWidth() / 2.0f;
	  float lPageHeight = aLoadTemplate.getPageHeight();
      
      try {
    	  int nPageWidth = (int)lPageWidth;
    	  int nPageHeight = (int)lPageHeight;

		  Bitmap bitmap = Bitmap.createBitmap(nPageWidth, nPageHeight, Bitmap.Config.ARGB_8888);
		  Canvas noticeCanvas = new Canvas(bitmap);

			String BgImage = String.format("background/%s", aLoadTemplate.getBackgroundImageName());
			if(aLoadTemplate.mIsLocal == 1)
			{
				InputStream bgImg = context.getAssets().open(BgImage);
				Drawable lDrawItem = new BitmapDrawable(bgImg);
				// The background spans the whole spread from -nPageWidth to nPageWidth, so only
				// its right half falls on the canvas.
				lDrawItem.setBounds(-nPageWidth, 0, nPageWidth, nPageHeight);
			    lDrawItem.draw(noticeCanvas);	
			}
			else
			{
				String photoAlbumPath = GlobalConst.THEME_DOWNLOAD_DIR;
				
				photoAlbumPath += BgImage;
				
				try	//get bitmap from local path
				{
					FileInputStream bgImg = new FileInputStream(photoAlbumPath);
					Drawable lDrawItem = new BitmapDrawable(bgImg);
					lDrawItem.setBounds(-nPageWidth, 0, nPageWidth, nPageHeight);
				    lDrawItem.draw(noticeCanvas);	
				}
				catch (FileNotFoundException e)
				{
					// not downloaded yet: fetch the theme resources and retry
					new PageImageDownload(context, book.m_sThemeName, aLoadTemplate.getXmlUrl()).downloadResource();
					
					FileInputStream bgImg = new FileInputStream(photoAlbumPath);
					Drawable lDrawItem = new BitmapDrawable(bgImg);
					lDrawItem.setBounds(-nPageWidth, 0, nPageWidth, nPageHeight);
				    lDrawItem.draw(noticeCanvas);	
				}
			}

			
			
			for (int i = 0; i < aLoadTemplate.mListImageFrame.size(); i++) {
				PageTemplate.ImageFrame lDrawFrame = aLoadTemplate.mListImageFrame
						.get(i);

				float nX = 0, nY = 79, nWidth = 154, nHeight = 153;
				String photoPath = "";
				if (aLoadTemplate.mPhotoList != null
						&& aLoadTemplate.mPhotoList.size() > i)
					photoPath = aLoadTemplate.mPhotoList.get(i).m_strFilePath;

				if (lDrawFrame != null) {
					nX = lDrawFrame.x - lPageWidth;
					nY = lDrawFrame.y;
					nWidth = lDrawFrame.width;
					nHeight = lDrawFrame.height;

					// widen frames near the spine on "S" type covers
					if (getPhotoBookType(book.m_nCoverType).equals("S")) {
						// A frame within 20 of the left edge moves 12 left and grows 12, clamped
						// at 0. With nX=5 and width 100, the frame becomes x=0 and width 112, so
						// its right edge also moves from 105 to 112.
						if (nX < 20) {
							nX = nX - 12;
							nWidth = nWidth + 12;

							if (nX < 0)
								nX = 0;
						}
					}

				}
				
				int left = (int) nX;
				int top  = (int) nY;
				int right = (int) (nX + nWidth); 
				int bottom = (int) (nY + nHeight);

				Bitmap rotateBitmap = null;
				Bitmap draw_bitmap = null;
				
				// crop
				if (lDrawFrame != null) {

					if (aLoadTemplate.mPhotoList.get(i).mIsEdited == false) {

						Resources r = context.getResources();
						rotateBitmap = Utils.getSafeDecodeBitmapAndRotateAndCrop(photoPath, 1024, PhotoBookCurlActivity.mPageListTemplate.get(0).mPhotoList.get(0).m_nRotation, 1.0f,  nHeight / nWidth);
						
						Drawable lDrawItem = new BitmapDrawable(r, rotateBitmap);

						BitmapDrawable bd = (BitmapDrawable) lDrawItem;
						draw_bitmap = bd.getBitmap();
						
				
					} else {
						PhotoBookFile photoFile = aLoadTemplate.mPhotoList.get(i);

						Bitmap rorateBitmap = Utils.getSafeDecodeBitmapAndRotate(photoPath, 1024, photoFile.m_nRotation);
						// This maps editor units to decoded pixels. If the decoded width is 1024
						// and the shown width (mImageRight - mImageLeft) is 512, the ratio is 2. A
						// photo shifted to mImageLeft=-50 then crops from rect_x=100.
						float imageRatio = (float) rorateBitmap.getWidth() / (photoFile.mImageRight - photoFile.mImageLeft);
						
						int rect_x = (int) (photoFile.mImageLeft * -1.0f * imageRatio);
						int rect_y = (int) (photoFile.mImageTop * -1.0f* imageRatio);
						
						
						int rect_w = (int) (nWidth * imageRatio);
						int rect_h = (int) (nHeight * imageRatio);

						// crop
						if (rect_x < 0)
							rect_x = 0;
						if (rect_y < 0)
							rect_y = 0;
						
						if ((rect_x+rect_w) > rorateBitmap.getWidth())
							rect_w = rorateBitmap.getWidth() - rect_x;
						if ((rect_y+rect_h) > rorateBitmap.getHeight())
							rect_h = rorateBitmap.getHeight() - rect_y;

						draw_bitmap = Bitmap.createBitmap(rorateBitmap, rect_x, rect_y, rect_w, rect_h);

					}
				// for mask
				Paint mPaint = new Paint();
				
				Paint mTransPaint = new Paint();
				mTransPaint.setAntiAlias(true);
				mTransPaint.setFilterBitmap(true);
				mTransPaint.setDither(true);
				mTransPaint.setSubpixelText(true);
				// DST_IN keeps the photo's pixels only where the mask has alpha. The mask is
				// stretched from its own size to the photo's size.
				mTransPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

				mPaint.setAntiAlias(true);
				mPaint.setFilterBitmap(true);
				mPaint.setDither(true);
				mPaint.setSubpixelText(true);

				int nMaskType = aLoadTemplate.mPhotoList.get(i).maskType;
				
				// Mask types 1 to 5 pick a shape; any other value falls back to mask_rect.
				int nResId = R.drawable.mask_rect;
				if(nMaskType==1)
				{
					nResId = R.drawable.mask_ellips;
				}
				else if(nMaskType == 2)
				{
					nResId = R.drawable.mask_star;
				}
				else if(nMaskType == 3)
				{
					nResId = R.drawable.mask_trangle;
				}
				else if(nMaskType == 4)
				{
					nResId = R.drawable.mask_rect2;
				}
				else if(nMaskType == 5)
				{
					nResId = R.drawable.mask_rect3;
				}

				Bitmap maskBitmap = null;
				maskBitmap = ((BitmapDrawable)context.getResources().getDrawable(nResId)).getBitmap();
				
				int imageWidth = maskBitmap.getWidth();
				int imageHeight = maskBitmap.getHeight();
			 
				Rect mPhotoRect = new Rect (0, 0, imageWidth, imageHeight); 
				int bitmapWidth = draw_bitmap.getWidth();
				int bitmapHeight = draw_bitmap.getHeight();

				Rect mMaskRect = new Rect(0, 0, bitmapWidth, bitmapHeight);

				  
				Bitmap resultbitmap = Bitmap.createBitmap(draw_bitmap.getWidth(),
			      draw_bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				
				Canvas maskCanvas = new Canvas(resultbitmap);
			    
				// The canvas is cleared first so that areas outside the mask stay transparent on
				// the cover.
				maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			    maskCanvas.drawBitmap(draw_bitmap, 0, 0, null);
			    maskCanvas.drawBitmap(maskBitmap, mPhotoRect, mMaskRect, mTransPaint);
			    
				Drawable lDrawItem = new BitmapDrawable(resultbitmap);

				lDrawItem.setBounds(left, top, right, bottom);

				lDrawItem.draw(noticeCanvas);
				
				// The masked copy in resultbitmap has already been drawn, so the source crop is no
				// longer needed.
				if(draw_bitmap != null ) draw_bitmap.recycle();
			}

			}
			
			 

          lPtsTextPaint = new Paint();
		  lPtsTextPaint.setTypeface(createFontTypeFace(book.m_sFontPath, context));
		  lPtsTextPaint.setStrokeWidth(1);
		  lPtsTextPaint.setTextAlign(Paint.Align.CENTER);
		  lPtsTextPaint.setStyle(Paint.Style.FILL);
		  lPtsTextPaint.setAntiAlias(true);

				for (PageTemplate.IconFrame lDrawIcon : aLoadTemplate.mListIconFrame) {
					int left = 0;
					int top = 0;
					int right = 0;
					int bottom = 0;
					// An icon that fails to load or runs out of memory is logged and skipped, and
					// the remaining icons are still drawn.
					try {
						// set top, left, right, bottom
						left = (int) (lDrawIcon.x - nPageWidth);
						top = (int) lDrawIcon.y;
						right = (int) (lDrawIcon.x + lDrawIcon.width - nPageWidth);
						bottom = (int) (lDrawIcon.y + lDrawIcon.height);

						Drawable iconDrawable;

						// this icon always comes from the bundled assets
						if(lDrawIcon.filename.equals("ico_01_107.png") || aLoadTemplate.mIsLocal == 1)
						{
							InputStream inputStream = context.getAssets().open("background/" + lDrawIcon.filename);
							iconDrawable = new BitmapDrawable(inputStream);
						}
						else
						{
							try
							{
								String photoAlbumPath = GlobalConst.THEME_DOWNLOAD_DIR + "background/" + lDrawIcon.filename;		 
								
								FileInputStream fis = new FileInputStream(photoAlbumPath);
								iconDrawable = new BitmapDrawable(fis);
							}
							catch(FileNotFoundException e)
							{
								new PageImageDownload(context, book.m_sThemeName, aLoadTemplate.getXmlUrl()).downloadResource();
								String photoAlbumPath = GlobalConst.THEME_DOWNLOAD_DIR + "background/" + lDrawIcon.filename;		 
								FileInputStream fis = new FileInputStream(photoAlbumPath);
								iconDrawable = new BitmapDrawable(fis);
							}
						}

						iconDrawable.setBounds(left, top, right, bottom);
						iconDrawable.draw(noticeCanvas);
						
						BitmapDrawable bd = (BitmapDrawable)iconDrawable;
						// Each icon is decoded fresh for this draw, so its bitmap is released
						// right after being drawn onto the cover.
						if(bd.getBitmap() != null ) bd.getBitmap().recycle();
						

					} catch (RuntimeException e) {
						Log.e("Load icon error", lDrawIcon.filename);
						e.printStackTrace();
					} catch (java.lang.Exception e) {
						Log.e("Load icon error", lDrawIcon.filename);
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			
			if (mTextFrame != null) 
			{
				// The wrapped title is written back to the book, so this call changes
				// m_sPhotoBookTitle as a side effect.
				book.m_sPhotoBookTitle = getReLineText(context, book.m_sPhotoBookTitle, mTextFrame.mFontName, Color.rgb(mTextFrame.colorR, mTextFrame.colorG, mTextFrame.colorB),  mTextFrame.mFontSize, mTextFrame.width, mTextFrame.height, mTextFrame.mTextAlign);
				
				Bitmap titleBitmap = getFontTextBitmap(context, book.m_sPhotoBookTitle, mTextFrame.mFontName, Color.rgb(mTextFrame.colorR, mTextFrame.colorG, mTextFrame.colorB), mTextFrame.mFontSize, mTextFrame.width, mTextFrame.height, mTextFrame.mTextAlign);
				
			    noticeCanvas.drawBitmap(titleBitmap, (mTextFrame.x - lPageWidth), mTextFrame.y, lPtsTextPaint);			
			}
	

		// The cover is returned only if every step succeeds. Any exception outside the icon loop
		// makes the method return null.
		return bitmap;
	}
	catch (java.lang.Exception e)
	{
		e.printStackTrace();
	}

	return null;
	}
	
	/**
	 * This builds a quarter-size calendar preview. It draws the layout background, cropped photos,
	 * low-resolution markers and then the type's shadow.
	 */
	public static Bitmap getNewCalendarPreviewBitmap(Context context, String aLoadTemplate, NewCalPageTemplate template, ArrayList<ImageFile> myImageList, int nCalendarType) {
		float fThumbWidth = (float) (template.getPreviewPageWidth());
		float fThumbHeight = (float) (template.getPreviewPageHeight());
		
		// If either preview dimension is zero, the full page size is used instead.
		if(fThumbWidth==0 || fThumbHeight ==0)
		{
			fThumbWidth = (float) (template.getPageWidth());
			fThumbHeight = (float) (template.getPageHeight());
		}
		
		MyPaint lPtsTextPaint = new MyPaint();
		
		int nImageWidth;
		int nImageHeight;
		int offset_x;
		int offset_y;
		String shadowPath = "";
		
		// Each calendar type enlarges the canvas to leave room for its shadow image. The offsets
		// place the page inside that larger area, in layout units before the quarter scaling.
		switch(nCalendarType){
		case 21:
		case 22:
			shadowPath = "calendar_desk_86_preview_shadow.png";
        	nImageWidth = (int) (fThumbWidth + 10);
        	nImageHeight = (int) (fThumbHeight + 65);
        	offset_x = 10;
			offset_y = 25;
			break;
		case 23:
		case 24:
			if(template.mPageType==1 || template.mPageType==9) 
			{
				shadowPath = "calendar_wall_landscape_a_preview_shadow.png";
	        	nImageWidth = (int) (fThumbWidth);
	        	nImageHeight = (int) (fThumbHeight + 15);
	        	offset_x = 0;
				offset_y = 15;		
			}
			else
			{
				shadowPath = "calendar_wall_landscape_b_preview_shadow.png";
	        	nImageWidth = (int) (fThumbWidth);
	        	nImageHeight = (int) (fThumbHeight + 25);
	        	offset_x = 0;
				offset_y = 0;		
			}
			break;
		case 25:
			shadowPath = "calendar_desk_68_preview_shadow.png";
        	nImageWidth = (int) (fThumbWidth);
        	nImageHeight = (int) (fThumbHeight + 190);
        	offset_x = 0;
			offset_y = 65;
			break;
		case 26:
			shadowPath = "calendar_desk_84_preview_shadow.png";
        	nImageWidth = (int) (fThumbWidth);
        	nImageHeight = (int) (fThumbHeight + 20);
        	offset_x = 0;
			offset_y = 10;
			break;
		case 27:
			shadowPath = "calendar_wood_86_preview_shadow.png";
        	nImageWidth = (int) (fThumbWidth);
        	nImageHeight = (int) (fThumbHeight + 40);
        	offset_x = 0;
			offset_y = 5;
			break;
		case 28:
			shadowPath = "calendar_wood_84_preview_shadow.png";
        	nImageWidth = (int) (fThumbWidth);
        	nImageHeight = (int) (fThumbHeight + 15);
        	offset_x = 0;
			offset_y = 2;
			break;
		case 32:
			shadowPath = "calendar_schedule_86_preview_shadow.png";
        	nImageWidth = (int) (fThumbWidth);
        	nImageHeight = (int) (fThumbHeight + 10);
        	offset_x = 0;
			offset_y = 10;
			break;
		case 29:
			shadowPath = "calendar_wood_wall_preview_shadow.png";
        	nImageWidth = (int) (fThumbWidth + 25);
        	nImageHeight = (int) (fThumbHeight + 130);
        	offset_x = 10;
			offset_y = 130;
			break;
		case 34:
		case 30:
		case 31:
			shadowPath = "calendar_wall_portrait_preview_shadow.png";
        	nImageWidth = (int) (fThumbWidth);
        	nImageHeight = (int) (fThumbHeight + 30);
        	offset_x = 0;
			offset_y = 30;
			break;
		case 33:		
			shadowPath = "calendar_mini_45_preview_shadow.png";
        	nImageWidth = (int) (fThumbWidth + 0);
        	nImageHeight = (int) (fThumbHeight + 30);
        	offset_x = 0;
			offset_y = 15;	
			break;
		default:
			shadowPath = "";
        	nImageWidth = (int) (fThumbWidth);
        	nImageHeight = (int) (fThumbHeight);
        	offset_x = 0;
			offset_y = 0;
			break;
		}
		
		// the preview is drawn at a quarter of the layout size
		nImageWidth *= 0.25f;
		nImageHeight *= 0.25f;

		Bitmap bitmap = Bitmap.createBitmap(nImageWidth, nImageHeight,
				Bitmap.Config.ARGB_8888);
		Canvas noticeCanvas = new Canvas(bitmap);

		Drawable lDrawItem = null;

		// A missing or unreadable background is ignored, and the preview is still built on a
		// transparent canvas.
		try {
			String backgroundImage = GlobalConst.CALENDAR_LAYOUT_PATH + aLoadTemplate;
			
			FileInputStream fis = new FileInputStream(backgroundImage);

			lDrawItem = new BitmapDrawable(fis);

			lDrawItem.setBounds((int) (offset_x ), (int) (offset_y ),
					(int) (1.0 * fThumbWidth) + offset_x, (int) (1.0 * fThumbHeight) + offset_y);	
			lDrawItem.setBounds((int) (0.25f * offset_x), (int) (0.25f * offset_y), (int) (0.25f * (fThumbWidth+offset_x)), (int) (0.25f * (fThumbHeight+offset_y)));

			lDrawItem.draw(noticeCanvas);
		} catch (Exception e) {

		}
		
		for (int i=0 ;i< myImageList.size();i++) {
			ImageFile mPhotoTemplate= myImageList.get(i);
			
			// photos whose file does not exist are skipped
			if(mPhotoTemplate!=null){
				
				if(mPhotoTemplate.m_bSNS) {
					// This changes the path stored in the list item itself, so each call on the
					// same list appends "_.jpg" again.
					mPhotoTemplate.m_strFilePath = mPhotoTemplate.m_strFilePath +  "_.jpg";
				}
			
					File imagefile = new File(mPhotoTemplate.m_strFilePath);
					if(!imagefile.exists())
						continue;
					
					// Frames are matched to photos by index, so mListImageFrame needs at least as
					// many entries as myImageList.
					NewCalPageTemplate.ImageFrame lDrawFrame = template.mListImageFrame.get(i);
	
					Bitmap cropBitmap = null;
		
					mPhotoTemplate.setInitRotationAndImageSize();
					mPhotoTemplate.setCropRect(lDrawFrame.width, lDrawFrame.height);
					// crop
					if(imagefile != null) {
					
						Bitmap rorateBitmap = Utils.getSafeDecodeBitmapAndRotate(mPhotoTemplate.m_strFilePath, 256,mPhotoTemplate.m_nRotation);
						if (rorateBitmap != null) {
							int rect_x, rect_y, rect_w, rect_h;
							
							//crop
							float fRatio = 1.0f;
							// This scales the crop rect from getRWidth() units to the decoded
							// bitmap, which is limited to 256. With an RWidth of 2048 and a
							// decoded width of 256, the ratio is 0.125, so a crop left of 400
							// becomes 50.
							fRatio = (float) rorateBitmap.getWidth()/ (float)mPhotoTemplate.getRWidth();
							
							rect_x =(int) (mPhotoTemplate.mCropLeft * fRatio);
							rect_y = (int) (mPhotoTemplate.mCropTop* fRatio);
							rect_w = (int) ((mPhotoTemplate.mCropRight-mPhotoTemplate.mCropLeft) * fRatio);
							rect_h = (int) ((mPhotoTemplate.mCropBottom-mPhotoTemplate.mCropTop)* fRatio);
	
							// crop
							if (rect_x < 0)
								rect_x = 0;
							if (rect_y < 0)
								rect_y = 0;
	
							if ((rect_x + rect_w) > rorateBitmap
									.getWidth())
								rect_w = rorateBitmap.getWidth() - rect_x;
							if ((rect_y + rect_h) > rorateBitmap
									.getHeight())
								rect_h = rorateBitmap.getHeight()- rect_y;
								
								// After clamping, a zero size would make createBitmap throw, so
								// the photo is skipped instead.
								if(rect_w == 0 || rect_h == 0)
									continue;
	
							cropBitmap = Bitmap.createBitmap(rect_w,
									rect_h, Bitmap.Config.ARGB_8888);
							Canvas mResultCanvas = new Canvas(
									cropBitmap);
	
							if (rorateBitmap != null) {
								mResultCanvas.drawBitmap(rorateBitmap, 
										 new Rect (rect_x, rect_y, rect_x+rect_w, rect_y+rect_h),
										 new Rect (0, 0, rect_w, rect_h),
										 lPtsTextPaint);
								rorateBitmap.recycle();
							}
						} else {
							// nothing is drawn for a photo that could not be decoded
							continue;
						}
					} // imagefile != null
	
					int left = (int) lDrawFrame.x;
					int top = (int) lDrawFrame.y;
					int right = (int) (lDrawFrame.x + lDrawFrame.width);
					int bottom = (int) (lDrawFrame.y + lDrawFrame.height);
	
					// Only left and top are clamped, so a frame that extends past the page still
					// draws up to its right and bottom edges.
					if (left < 0)
						left = 0;
					if (top < 0)
						top = 0;
	
					if (cropBitmap != null) {
						lDrawItem = new BitmapDrawable(cropBitmap);
	
						lDrawItem.setBounds((int)((left+offset_x) * 0.25f), (int)((top+offset_y)  * 0.25f),
								(int)((right+offset_x) * 0.25f), (int)((bottom+offset_y) * 0.25f));
						lDrawItem.draw(noticeCanvas);
						cropBitmap.recycle();
					}
	
					// warning icon for low resolution photos
					InputStream lowStream;
					if(mPhotoTemplate!=null && mPhotoTemplate.mIsLow) {
						try {
							AssetManager assets = context.getAssets();

							lowStream = new BufferedInputStream(assets.open("utils/low_dimension_alert.png"));
							Drawable lDrawItem2 = new BitmapDrawable(lowStream);
							Bitmap lowBitmap = BitmapFactory.decodeStream(assets.open("utils/low_dimension_alert.png"));

							if(lowBitmap!=null) {
								// A 150x150 warning icon is centred on the frame in layout units
								// and then quartered like everything else. A frame from 0 to 400
								// gives cx=125, with bounds from 125 to 275.
								int cx = left + (right - left) / 2 - 75;
								int cy = top + (bottom - top) / 2 - 75;
								lDrawItem2.setBounds((int) ((cx + offset_x) * 0.25f), (int) ((cy + offset_y) * 0.25f),
										(int) ((cx + 150 + offset_x) * 0.25f), (int) ((cy + 150 + offset_y) * 0.25f));
								lDrawItem2.draw(noticeCanvas);

								lowBitmap.recycle();
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
	
					}
			}
		}
		
		InputStream shadowStream;

		try {
			// The shadow is drawn last over the page and photos, stretched across the whole
			// enlarged canvas.
			shadowStream = context.getAssets().open("calendar/shadow/" + shadowPath);
			Drawable lDrawItem2 = new BitmapDrawable(shadowStream);
			
			lDrawItem2.setBounds(0, 0, nImageWidth, nImageHeight);
			lDrawItem2.draw(noticeCanvas);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;

	}
}
