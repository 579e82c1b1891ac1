package fenralix.app.utils;
import android.content.Context;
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
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.photobook.PhotoBookContents;

/**
 * Static helpers for rendering book pages to bitmaps.
 */
public class GlobalFunction { 

	/**
	 * Renders one book page from its template: background, decoration icons, photos,
	 * text frames and the page shadow. Returns null when rendering fails.
	 */
	public static final Bitmap getDicaBookPage(Context context, DicaBookInfo book, DicaBookPageTemplate page, DicaBookPageTemplate oriPage, float rate)	{
		// Rendering changes its inputs. Text frames keep their wrapped text, and pro covers keep
		// the copper and frame changes, so a second call starts from altered values.
		Bitmap retBitmap = null;
		boolean isTaly = false;
		for(int i=0;i<page.mListTextFrame.size();i++)
		{
			if(page.mListTextFrame.get(i).mTextType == 5)
			{
				isTaly = true;
				break;
			}
		}
		
		int pageOffsetX = 0;
		int pageOffsetY = 0;
		// Only version 2 hard covers are shifted, by 42 horizontally and by 42 or 56 vertically
		// depending on the book code. Photos, decorations and text on them add these offsets.
		if(book.m_nVersion == 2 && getDicaBookType(page.mProductType).equals("H") && page.mPageType == 1)
		{
			if(getDicaBookCode(page.mProductType).equals("10x8^H"))
				pageOffsetY = 42;
			else
				pageOffsetY = 56;
			pageOffsetX = 42;
		}
		String pageType = "page";
		if(page.mPageType == 1)
		{
			pageType = "cover";
		}
		String shadowFilename = "hard_page_10x10.png";
		int bgMarginX=28;
		int bgMarginY=10;
		// These branches pick the shadow overlay and the margins around the page. Any product type
		// that matches no branch keeps the defaults of 28/10 and hard_page_10x10.png.
		if(page.mPageType == 1)
		{
			if(getDicaBookType(book.m_nProductType).equals("H"))
			{
				if(isDicaBookSquare(book.m_nProductType))
				{
					bgMarginX = 10;
					bgMarginY = 10;
					shadowFilename = "hard_cover_"+getDicaBookSize(page.mProductType)+".png";
				}else if(book.m_nProductType == 9)
				{
					bgMarginX = 10;
					bgMarginY = 10;
					shadowFilename = "hard_cover_10x8.png";
				}else if(book.m_nProductType == 7)
				{
					bgMarginX = 8;
					bgMarginY = 8;
					shadowFilename = "hard_cover_7x5.png";
				}
			}else if(getDicaBookType(book.m_nProductType).equals("S"))
			{
				if(isDicaBookSquare(book.m_nProductType))
				{
					bgMarginX = 10;
					bgMarginY = 10;
					shadowFilename = "soft_cover_"+getDicaBookSize(page.mProductType)+".png";
				}else if(book.m_nProductType == 16)
				{
					bgMarginX = 10;
					bgMarginY = 10;
					shadowFilename = "soft_cover_10x8.png";
				}else if(book.m_nProductType == 15)
				{
					bgMarginX = 8;
					bgMarginY = 8;
					shadowFilename = "soft_cover_7x5.png";
				}
			}else if(!isProBook(book.m_nProductType)) 	{
				if(isDicaBookSquare(book.m_nProductType))
					shadowFilename = "leather_cover_icon_"+page.mLeatherCompose+"_10x10.png";
				else
					shadowFilename = "leather_cover_icon_"+page.mLeatherCompose+"_"+getDicaBookSize(page.mProductType)+".png";
				bgMarginX = 0;
				bgMarginY = 0;
			}else{
				bgMarginX = 28;
				bgMarginY = 10; 
				shadowFilename = "";
			}
		}else	{
			if(getDicaBookType(book.m_nProductType).equals("H"))
			{
				if(isDicaBookSquare(book.m_nProductType))	{
					shadowFilename = "hard_page_10x10.png";
				}else if(book.m_nProductType == 9)
				{
					shadowFilename = "hard_page_10x8.png";
				}else if(book.m_nProductType == 7)
				{
					bgMarginX = 18;
					bgMarginY = 7;
					shadowFilename = "hard_page_7x5.png";
				} 
			}else if(getDicaBookType(book.m_nProductType).equals("S"))
			{
				if(isDicaBookSquare(book.m_nProductType))	{
					shadowFilename = "soft_page_10x10.png";
				}else if(book.m_nProductType == 16)
				{
					shadowFilename = "soft_page_10x8.png";
				}else if(book.m_nProductType == 15)
				{
					bgMarginX = 18;
					bgMarginY = 7;
					shadowFilename = "soft_page_7x5.png";
				}
			}else 	{
				if(isDicaBookSquare(book.m_nProductType))	{
					shadowFilename = "leather_page_"+getDicaBookLeatherColor(book.m_sLeatherCode)+"_10x10.png";
				}else	{
					shadowFilename = "leather_page_"+getDicaBookLeatherColor(book.m_sLeatherCode)+"_"+getDicaBookSize(book.m_nProductType)+".png";
				}
				if(isProBook(page.mProductType) && page.mPageType != 1)		{
					pageType = "page";
					// This parseInt runs before the try block below. A non-numeric copper colour
					// therefore propagates to the caller instead of making the method return null.
					shadowFilename = pageType+"_"+getDicaBookSize(page.mProductType)+"_"+Integer.parseInt(book.m_sLeatherCopper_Color)+".png";
				}
			}
		}
		// Sizes in output pixels are template units divided by rate. The doubled margin is
		// computed from the unrounded value, so it can differ from twice margin_x. For example,
		// with bgMarginY 7 and rate 2, margin_y is 3 but doubleMarginY is 7, leaving one extra
		// pixel at the bottom.
		int margin_x = (int) (bgMarginX / rate);
		int margin_y = (int) (bgMarginY / rate);
		int doubleMarginX = (int) (bgMarginX * 2 / rate);
		int doubleMarginY = (int) (bgMarginY * 2 / rate);
		float fPageWidth = page.getPageWidth() / rate;
		float fPageHeight = page.getPageHeight() / rate;
		int pageWidth = (int) fPageWidth;
		// The output bitmap is the page plus a margin on each side. With a page width of 1000,
		// bgMarginX 28 and rate 2, this gives 500 + 28 = 528 pixels.
		int nWidth = pageWidth + doubleMarginX;
		int pageHeight = (int) fPageHeight;
		int nHeight = pageHeight + doubleMarginY;
		try{
			retBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(retBitmap);
			// Inner pages of version 2 hard books get a mirrored copy of the template's
			// background. It is drawn first, so the page's own background and everything else
			// paint over it.
			if(book.m_nVersion == 2 &&
					(getDicaBookType(book.m_nProductType).equals("H") && page.mPageType != 1)
				)
			{ 
				Bitmap bg = loadImageFromFile(GlobalConst.DICABOOK_BACKGROUND_PATH + oriPage.getBackgroundImageName(), nWidth, nHeight);
				if(pageOffsetX!=0)
				{
					float fScale = 1;
					if(oriPage.getPageWidth()/bg.getWidth() > oriPage.getPageHeight()/bg.getHeight())
						fScale = page.getPageWidth()/bg.getWidth();
					else
						fScale = page.getPageHeight()/bg.getHeight();
					bg = Bitmap.createBitmap(bg, (int)(pageOffsetX/fScale), (int)(pageOffsetY/fScale), (int)((page.getPageWidth()-pageOffsetX*2)/fScale), (int)((page.getPageHeight()-pageOffsetY*2)/fScale));
				}
				
				Bitmap bitmap2 = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas2 = new Canvas(bitmap2);
				BitmapDrawable drawable2 = new BitmapDrawable(bg);
				drawable2.setBounds(0, 0, nWidth, nHeight);
				drawable2.draw(canvas2);
				// Draw the background mirrored horizontally
				Matrix matrixMirror = new Matrix();
				// The pivot sits at the centre of the output bitmap, so the flip keeps the image
				// in place. With fPageWidth 500 and doubleMarginX 28, the pivot x is 264.
				matrixMirror.preScale(-1,1,(int)(doubleMarginX + fPageWidth)/2,(int)(doubleMarginY + fPageHeight)/2);
				canvas.drawBitmap(bitmap2, matrixMirror, null);
			}
			String pageStr = page.getBackgroundImageName();
			String path = GlobalConst.DICABOOK_BACKGROUND_PATH + pageStr;
			// Every page except a leather cover reads its background from the background folder,
			// or from the old folder for version 1. Leather covers read it from the shadow folder,
			// and pro books use a name built from size and leather type.
			if ( page.mPageType != 1 || !getDicaBookType(page.mProductType).equals("L")) {
				if(book.m_nVersion == 1)
					path = GlobalConst.DICABOOK_BACKGROUND_PATH_OLD + pageStr;
			}else
			{
				if(isProBook(book.m_nProductType)){
					pageStr = "leather_"+pageType+"_"+getDicaBookSize(book.m_nProductType)+"_"+book.m_nLeatherType + ".jpg";
				}
				// Leather cover backgrounds are always read from the current shadow folder
				path = GlobalConst.DICABOOK_SHADOW_PATH + pageStr;
			}
			// Shared by the background, the icon frames and the photo frames below
			Drawable drawable = null;
			File pageFile = new File(path);
			try {
				if (pageFile.exists()){
					FileInputStream inputStream = new FileInputStream(path);
					drawable = new BitmapDrawable(inputStream);
					// The background fills the page inside the margins. Only a pro book's cover
					// stretches it over the margins as well.
					drawable.setBounds(margin_x, margin_y, pageWidth+margin_x, pageHeight+margin_y); // l, t, r, b
					if(isProBook(book.m_nProductType)){
						if(page.mPageType == 1)
							drawable.setBounds(0, 0, nWidth, nHeight);
					}
					drawable.draw(canvas);
				}
			} catch (FileNotFoundException e) {}
			
			for(DicaBookPageTemplate.IconFrame frame: page.mListBackgroundIconFrame)
			{
				try{
					// On pro covers this block overwrites the copper frame's position and height,
					// and it can also write the copper size back into the book. The changes
					// persist in the template and the book after the call returns. If the position
					// or a size string is null or non-numeric, the exception is only logged and
					// the frame keeps whatever values it already had.
					if(isProBook(book.m_nProductType) && page.mPageType == 1)	{
						try {
							// Fall back to the frame's own size when no copper size is set
							if(book.m_sLeatherCopper_Width == null || book.m_sLeatherCopper_Height == null
									|| book.m_sLeatherCopper_Width.equals("") || book.m_sLeatherCopper_Height.equals(""))
							{
								book.m_sLeatherCopper_Height = String.format("%f", Float.valueOf(frame.height));
								book.m_sLeatherCopper_Width = String.format("%f", Float.valueOf(frame.width));
							}
							if(book.m_sLeatherCopper_Pos.equals("2"))
							{
								frame.x = page.getPageWidth() - frame.width;
								frame.y = page.getPageHeight() - frame.height;
							}
							else
							{
								// The copper sits centred in the right half of the cover. For a
								// page width of 1000 and a frame width of 200, x = 500 + (500 -
								// 200) / 2 = 650. Its height follows the copper's own aspect
								// ratio, so the copper is never stretched.
								frame.x = page.getPageWidth()/2.0f + (page.getPageWidth()/2.0f-frame.width)/2.0f;
								frame.height = frame.width/Float.parseFloat(book.m_sLeatherCopper_Width)*Float.parseFloat(book.m_sLeatherCopper_Height);
								frame.y = (page.getPageHeight()-frame.height)/2.0f;
							}
						} catch ( Exception e ) {
							e.printStackTrace();
						}
					}
					// Background icons ignore pageOffsetX/Y, unlike the layout and deco icons
					// further down.
					int l = (int)((frame.x) / rate);
					int top = (int)((frame.y) / rate);
					int r = (int)((frame.x + frame.width) / rate);
					int b = (int)((frame.y + frame.height) / rate);
					if(isProBook(book.m_nProductType) && page.mPageType == 1)	{
						// parseInt normalises the option number, so "03" becomes
						// "coverfrom_3_...". A non-numeric option throws, and the outer per-frame
						// catch then skips only this icon.
						frame.filename = "coverfrom_"+ String.format("%d", Integer.valueOf(Integer.parseInt(book.m_sLeatherCopper_Opt))) + "_"+ book.m_sLeatherTooling_Opt+".png";
					}
					path = GlobalConst.DICABOOK_DECO_PATH + frame.filename;
					if(book.m_nVersion == 1)
						path = GlobalConst.DICABOOK_DECO_PATH_OLD + frame.filename;
					pageFile = new File(path);
					if (pageFile.exists())	{
						try {
							FileInputStream inputStream = new FileInputStream(GlobalConst.DICABOOK_DECO_PATH + frame.filename);
							if(book.m_nVersion == 1)
								inputStream = new FileInputStream(GlobalConst.DICABOOK_DECO_PATH_OLD + frame.filename);
							drawable = new BitmapDrawable(inputStream);
							drawable.setBounds(l + margin_x, top + margin_y, r + margin_x , b + margin_y); // l, t, r, b
							drawable.draw(canvas);
						} catch (FileNotFoundException e) {}
					}
					// The icon's decoded bitmap is released once it has been drawn, because its
					// pixels now live on the page canvas.
					if((BitmapDrawable)drawable != null && ((BitmapDrawable)drawable).getBitmap() != null)	
						((BitmapDrawable)drawable).getBitmap().recycle();
				}catch ( Exception e ) {
					Log.e( "Load icon error", frame.filename);
					e.printStackTrace(); 
				} catch ( OutOfMemoryError e ) {
					e.printStackTrace(); 
				}
			}

			// Layer order is background, then low decorations, photos, high decorations, text,
			// shadow, and finally the crop. Moving a loop changes what overlaps what.
			for(DicaBookPageTemplate.IconFrame frame: page.mListLayoutIconFrame)
			{
				String iconID = frame.id;
				if(iconID.equals("deco_low") || iconID.equals("layout_deco_low"))
				{
					String shapefilename = frame.filename; 
					try{
						int l = (int)((frame.x + pageOffsetX) / rate);
						int top = (int)((frame.y + pageOffsetY) / rate);  
						int r = (int)((frame.x + frame.width + pageOffsetX) / rate);
						int b = (int)((frame.y + frame.height + pageOffsetY) / rate);
						path = GlobalConst.DICABOOK_DECO_PATH + shapefilename;
						if(book.m_nVersion == 1)
							path = GlobalConst.DICABOOK_DECO_PATH_OLD + shapefilename;
						pageFile = new File(path);
						if (pageFile.exists())	{
							try {
								FileInputStream inputStream = new FileInputStream(GlobalConst.DICABOOK_DECO_PATH + shapefilename);
								if(book.m_nVersion == 1)
									inputStream = new FileInputStream(GlobalConst.DICABOOK_DECO_PATH_OLD + shapefilename);
								drawable = new BitmapDrawable(inputStream);
								drawable.setBounds(l + margin_x, top + margin_y, r + margin_x , b + margin_y); // l, t, r, b
								drawable.draw(canvas);
							} catch (FileNotFoundException e) {}
						}
						if((BitmapDrawable)drawable != null && ((BitmapDrawable)drawable).getBitmap() != null)	
							((BitmapDrawable)drawable).getBitmap().recycle();
					} catch ( Exception e ) {
						Log.e( "Load icon error", shapefilename);
						e.printStackTrace();
						continue;
					} catch ( OutOfMemoryError e ) {
						e.printStackTrace(); 
					}
				}
			}

			for(DicaBookPageTemplate.IconFrame frame: page.mListDecoIconFrame)
			{
				String iconID = frame.id;
				if(iconID.equals("deco_low"))
				{
					String shapefilename = frame.filename; 
					try{
						int l = (int)((frame.x + pageOffsetX) / rate);
						int top = (int)((frame.y + pageOffsetY) / rate);  
						int r = (int)((frame.x + frame.width + pageOffsetX) / rate);
						int b = (int)((frame.y + frame.height + pageOffsetY) / rate);
						path = GlobalConst.DICABOOK_DECO_PATH + shapefilename;
						if(book.m_nVersion == 1)
							path = GlobalConst.DICABOOK_DECO_PATH_OLD + shapefilename;
						pageFile = new File(path);
						if (pageFile.exists())	{
							try {
								FileInputStream inputStream = new FileInputStream(GlobalConst.DICABOOK_DECO_PATH + shapefilename);
								if(book.m_nVersion == 1)
									inputStream = new FileInputStream(GlobalConst.DICABOOK_DECO_PATH_OLD + shapefilename);
								drawable = new BitmapDrawable(inputStream);
								drawable.setBounds(l + margin_x, top + margin_y, r + margin_x , b + margin_y); // l, t, r, b
								drawable.draw(canvas);
							} catch (FileNotFoundException e) {}
						}
						if((BitmapDrawable)drawable != null && ((BitmapDrawable)drawable).getBitmap() != null)	
							((BitmapDrawable)drawable).getBitmap().recycle();
					} catch ( Exception e ) {
						Log.e( "Load icon error", shapefilename);
						e.printStackTrace();
						continue;
					} catch ( OutOfMemoryError e ) {
						e.printStackTrace(); 
					}
				}
			}

			// Image frames are paired with mPhotoList by position, with order counting from 1. A
			// frame with no photo is left empty but still advances the index.
			int order = 1;
			for(DicaBookPageTemplate.ImageFrame frame: page.mListImageFrame)
			{
				DicaBookPageTemplate.ImageFrame imageFrame = frame;
				float x = 98; float y = 79; float width = 154; float height = 153;
				if(imageFrame != null)
				{
					x = (imageFrame.x + pageOffsetX) / rate; 
					y = (imageFrame.y + pageOffsetY) / rate;
					width = imageFrame.width / rate;
					height = imageFrame.height / rate;
				}
				
				int imageIndex = order-1;
				String imgPath = "";
				Bitmap bitmap = null;
				if(page.mPhotoList.size()>imageIndex && page.mPhotoList.get(imageIndex) != null)
				{
					imgPath = page.mPhotoList.get(imageIndex).m_strFilePath;
				}
				
				if(imageFrame != null && !imgPath.equals(""))
				{
					DicaBookFile imageInfo = page.mPhotoList.get(imageIndex);
					if(imageInfo != null && imageInfo.mIsEdited)
					{
						 // fdevRate converts template units into pixels of the decoded photo. For
						 // a 1024-pixel bitmap over an image spanning 512 units, it is 2. A frame
						 // 50 units right of the image's left edge then starts at dx 100. The
						 // clamps keep the crop inside the bitmap, but a frame wholly outside the
						 // image gives dw ≤ 0. createBitmap then throws, and the whole page
						 // returns null.
						 bitmap = Utils.getSafeDecodeBitmapAndRotate( imgPath, 1024, imageInfo.m_nRotation );
						 // compute the deviation
						 float fdevRate = bitmap.getWidth()/(imageInfo.mImageRight-imageInfo.mImageLeft);
						 int dx = (int) ((imageFrame.x - imageInfo.mImageLeft)* fdevRate);
						 int dy = (int) ((imageFrame.y - imageInfo.mImageTop) * fdevRate);
						 int dw = (int) (imageFrame.width* fdevRate);
						 int dh = (int) (imageFrame.height* fdevRate);
						 if(dx<0) dx= 0;
						 if(dy<0) dy= 0;
						 if (dx+dw > bitmap.getWidth()) dw = bitmap.getWidth()-dx;
						 if (dy+dh > bitmap.getHeight()) dh = bitmap.getHeight()-dy;

						 bitmap = Bitmap.createBitmap(bitmap, dx, dy, dw, dh);
					}else if(imageInfo != null && imageInfo.mIsAutoEdited)
					{
						bitmap = Utils.getSafeDecodeBitmapAndRotate( imgPath, 1024, imageInfo.m_nRotation );
						// The stored width is in the original orientation, so a 90 or 270 degree
						// rotation swaps width and height before the scale is taken.
						float fWidth = (imageInfo.m_nRotation % 180) == 0 ? imageInfo.m_Width : imageInfo.m_Height;
						 // compute the deviation
						float fdevRate = bitmap.getWidth() / fWidth;
						 int dx = (int)(imageInfo.mAutoEditInfo.mLeft * fdevRate); 
						 int dy = (int)(imageInfo.mAutoEditInfo.mTop * fdevRate);
						 int dw = (int)((imageInfo.mAutoEditInfo.mRight - imageInfo.mAutoEditInfo.mLeft) * fdevRate);
						 int dh = (int)((imageInfo.mAutoEditInfo.mBottom - imageInfo.mAutoEditInfo.mTop)* fdevRate);
						 if(dx<0) dx= 0;
						 if(dy<0) dy= 0;
						 if (dx+dw > bitmap.getWidth()) dw = bitmap.getWidth()-dx;
						 if (dy+dh > bitmap.getHeight()) dh = bitmap.getHeight()-dy;

						 bitmap = Bitmap.createBitmap(bitmap, dx, dy, dw, dh);
					}
					else
					{
						// Unedited photos are cropped to the frame's aspect ratio, height / width,
						// so filling the frame does not distort them.
						bitmap = ((BitmapDrawable)(new BitmapDrawable(context.getResources(), Utils.getSafeDecodeBitmapAndRotateAndCrop(imgPath, 1024, imageInfo.m_nRotation, 1.0f, height / width)))).getBitmap();
					} 
					
					Paint paint = new Paint();
					Paint paint2 = new Paint();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					paint.setDither(true);
					paint.setSubpixelText(true);
					// DST_IN keeps the photo's pixels only where the mask is opaque. The mask is
					// stretched over the whole photo from src to dst.
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
					paint2.setAntiAlias(true);
					paint2.setFilterBitmap(true);
					paint2.setDither(true);
					paint2.setSubpixelText(true);
					// Mask types outside 0–5 fall back to the plain rectangle.
					int srcID = R.drawable.mask_rect;
					if(page.mPhotoList.get(imageIndex).maskType == 0)
						srcID = R.drawable.mask_rect;
					else if(page.mPhotoList.get(imageIndex).maskType == 1)
						srcID = R.drawable.mask_ellips;
					else if(page.mPhotoList.get(imageIndex).maskType == 2)
						srcID = R.drawable.mask_star;
					else if(page.mPhotoList.get(imageIndex).maskType == 3)
						srcID = R.drawable.mask_trangle;
					else if(page.mPhotoList.get(imageIndex).maskType == 4)
						srcID = R.drawable.mask_rect2;
					else if(page.mPhotoList.get(imageIndex).maskType == 5)
						srcID = R.drawable.mask_rect3;

					Drawable maskDrawable = context.getResources().getDrawable(srcID);
					Bitmap bitmap2 = ((BitmapDrawable) maskDrawable).getBitmap();
					int bwidth = bitmap2.getWidth();
					int bheight = bitmap2.getHeight();
					Rect src = new Rect(0, 0, bwidth, bheight );
					int iw = bitmap.getWidth();
					int ih = bitmap.getHeight();
					Rect dst = new Rect(0, 0, iw, ih );
					// Apply the frame mask to the photo
					Bitmap tempBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas tempCanvas = new Canvas(tempBitmap);
					tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
					tempCanvas.drawBitmap(bitmap, 0, 0, null);			
					tempCanvas.drawBitmap(bitmap2, src, dst, paint);
					drawable = new BitmapDrawable(tempBitmap);
					// leave room for the border
					if(imageInfo.m_nBorderColorIdx > -1)	{
						drawable.setBounds((int) (x + 4 + margin_x), (int) (y + 4 + margin_y), (int) (width + x - 4 + margin_x), (int) (height + y - 4 + margin_y));
					}else
						drawable.setBounds((int) (x + margin_x), (int) (y + margin_y), (int) (width + x + margin_x), (int) (height + y + margin_y));
					drawable.draw(canvas);
					if(bitmap!=null)	{
						bitmap.recycle();
						bitmap = null;
					} 
					
					if(imageInfo != null && imageInfo.mIsEdited && (imageInfo.m_nBorderColorIdx > -1)){
						paint2 = new Paint();
						Rect pRect = new Rect((int) x + margin_x + 2, (int) y + margin_y + 2, (int) (x + width + margin_x) - 2, (int) (y + height + margin_y) - 2);
						paint2.setStyle(Paint.Style.STROKE);
						paint2.setStrokeWidth(4);
						paint2.setColor(PhotoBookContents.BORDER_COLORS[imageInfo.m_nBorderColorIdx]);
						paint2.setAntiAlias(true);
						// Ellipse-masked photos get an oval border that follows the mask.
						if(page.mPhotoList.get(imageIndex).maskType == 1)
						{
							RectF ovalRect = new RectF(pRect);
							canvas.drawOval(ovalRect, paint2);
						}	else
							canvas.drawRect(pRect, paint2);
					}
				} 
				order ++;
			}

			Paint paint = new Paint();
			paint.setTypeface(createFontTypeFace(book.m_sFontPath, context));
			paint.setStrokeWidth(1);
			paint.setTextAlign( Paint.Align.CENTER);
			paint.setStyle( Paint.Style.FILL);
			paint.setAntiAlias(true);

			for(DicaBookPageTemplate.IconFrame frame: page.mListLayoutIconFrame)
			{
				String iconID = frame.id;
				if(iconID.equals("deco_high") || iconID.equals("layout_deco_high"))
				{
					String shapefilename = frame.filename; 
					try{
						int l = (int)((frame.x + pageOffsetX) / rate);
						int top = (int)((frame.y + pageOffsetY) / rate);  
						int r = (int)((frame.x + frame.width + pageOffsetX) / rate);
						int b = (int)((frame.y + frame.height + pageOffsetY) / rate);
						path = GlobalConst.DICABOOK_DECO_PATH + shapefilename;
						if(book.m_nVersion == 1)
							path = GlobalConst.DICABOOK_DECO_PATH_OLD + shapefilename;
						pageFile = new File(path);
						if (pageFile.exists())	{
							try {
								FileInputStream inputStream = new FileInputStream(GlobalConst.DICABOOK_DECO_PATH + shapefilename);
								if(book.m_nVersion == 1)
									inputStream = new FileInputStream(GlobalConst.DICABOOK_DECO_PATH_OLD + shapefilename);
								drawable = new BitmapDrawable(inputStream);
								drawable.setBounds(l + margin_x, top + margin_y, r + margin_x , b + margin_y); // l, t, r, b
								drawable.draw(canvas);
							} catch (FileNotFoundException e) {}
						}
						if((BitmapDrawable)drawable != null && ((BitmapDrawable)drawable).getBitmap() != null)	
							((BitmapDrawable)drawable).getBitmap().recycle();
					} catch ( Exception e ) {
						Log.e( "Load icon error", shapefilename);
						e.printStackTrace();
						continue;
					} catch ( OutOfMemoryError e ) {
						e.printStackTrace(); 
					}
				}
					
			}

			for(DicaBookPageTemplate.IconFrame frame: page.mListDecoIconFrame)
			{
				String iconID = frame.id;
				if(iconID.equals("deco_high"))
				{
					String shapefilename = frame.filename; 
					try{
						int l = (int)((frame.x + pageOffsetX) / rate);
						int top = (int)((frame.y + pageOffsetY) / rate);  
						int r = (int)((frame.x + frame.width + pageOffsetX) / rate);
						int b = (int)((frame.y + frame.height + pageOffsetY) / rate);
						path = GlobalConst.DICABOOK_DECO_PATH + shapefilename;
						if(book.m_nVersion == 1)
							path = GlobalConst.DICABOOK_DECO_PATH_OLD + shapefilename;
						pageFile = new File(path);
						if (pageFile.exists())	{
							try {
								FileInputStream inputStream = new FileInputStream(GlobalConst.DICABOOK_DECO_PATH + shapefilename);
								if(book.m_nVersion == 1)
									inputStream = new FileInputStream(GlobalConst.DICABOOK_DECO_PATH_OLD + shapefilename);
								drawable = new BitmapDrawable(inputStream);
								drawable.setBounds(l + margin_x, top + margin_y, r + margin_x , b + margin_y); // l, t, r, b
								drawable.draw(canvas);
							} catch (FileNotFoundException e) {}
						}
						if((BitmapDrawable)drawable != null && ((BitmapDrawable)drawable).getBitmap() != null)	
							((BitmapDrawable)drawable).getBitmap().recycle();
					} catch ( Exception e ) {
						Log.e( "Load icon error", shapefilename);
						e.printStackTrace();
						continue;
					} catch ( OutOfMemoryError e ) {
						e.printStackTrace(); 
					}
				}
			}
			
			for(DicaBookPageTemplate.TextFrame _frame : page.mListTextFrame) {
				if(_frame == null || _frame.text.equals(""))
					continue;
				int fontSize = _frame.mFontSize;
				if(_frame.id.equals("book_textbox_seneca"))	{
					String curSize = getDicaBookSize(page.mProductType);
					String oriSize = getDicaBookSize(1);
					String[] cur = curSize.split("x");
					String[] ori = oriSize.split("x");
					float devW = Float.parseFloat(cur[0]) / Float.parseFloat(ori[0]);
					float devH = Float.parseFloat(cur[1]) / Float.parseFloat(ori[1]);
				}else	{
					fontSize = _frame.mFontSize;
				}
				// The wrapped text is stored back into the frame, and the same parameters are used
				// to render the bitmap so it matches the wrapped lines.
				_frame.text = getReLineText( context, _frame.text, _frame.mFontName, Color.rgb(_frame.colorR, _frame.colorG, _frame.colorB), fontSize, _frame.width, _frame.height, _frame.mTextAlign);
				Bitmap bitmap = getFontTextBitmap( context, _frame.text, _frame.mFontName, Color.rgb(_frame.colorR, _frame.colorG, _frame.colorB), fontSize, _frame.width, _frame.height, _frame.mTextAlign);
				// Type 6 frames and the spine textbox are rotated 90 degrees. They are centred on
				// the frame's horizontal centre, and their drawn height equals the frame's width.
				if(_frame.mTextType == 6 || _frame.id.equals("book_textbox_seneca"))
				{
					// Vertical text: rotate the rendered text by 90 degrees
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					Bitmap dsBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
					BitmapDrawable taleyDrawable = new BitmapDrawable(dsBitmap); 
					taleyDrawable.setBounds((int)((_frame.x + _frame.width/2.0f - dsBitmap.getWidth()/2 + pageOffsetX)/rate + margin_x), (int)((_frame.y + dsBitmap.getWidth()/2 - _frame.width/2.0f + pageOffsetY)/rate + margin_y), (int)((_frame.x + _frame.width/2.0f + dsBitmap.getWidth()/2 + pageOffsetX)/rate + margin_x), (int)((_frame.y + dsBitmap.getWidth()/2 + _frame.width/2.0f + pageOffsetY)/rate + margin_y));
					taleyDrawable.draw(canvas);
				}else	{
					// Keep the text inside the page vertically
					float top = _frame.y;
					// The text is kept at least 7.5 units above the page bottom and at least 15
					// from the top. The top rule is applied last, so it wins when the text is
					// taller than the space.
					if(bitmap.getHeight() + top > page.getPageHeight() - 7.5f )
						top = page.getPageHeight() - 7.5f - bitmap.getHeight();
					if(top < 15)
						top = 15;
					BitmapDrawable textDrawable = new BitmapDrawable(bitmap);
					textDrawable.setBounds((int)((_frame.x + pageOffsetX) / rate + margin_x),(int)((top + pageOffsetY) / rate + margin_y), (int)((_frame.x + pageOffsetX) / rate + _frame.width / rate + margin_x), (int)((top + pageOffsetY) / rate + bitmap.getHeight() / rate + margin_y)); // l, t, r, b
					textDrawable.draw(canvas);
				}
			}

			path = GlobalConst.DICABOOK_SHADOW_PATH;
			if(book.m_nVersion == 1)
				path = GlobalConst.DICABOOK_SHADOW_PATH_OLD;
			// createFromPath returns null for a missing file, and the shadow is then skipped. With
			// the empty pro-cover name, the path is only the folder. The shadow covers the whole
			// bitmap, margins included, and is drawn over everything else.
			Drawable shadowDrawable = Drawable.createFromPath(path + shadowFilename);
			if ( shadowDrawable != null) {
				shadowDrawable.setBounds(0, 0, (int)(fPageWidth + doubleMarginX), (int)(fPageHeight + doubleMarginY)); // l, t, r, b
				shadowDrawable.draw( canvas );
			}

			// Hard covers of version 2 books are cut to the printable area
			if(book.m_nVersion == 2 && (getDicaBookType(page.mProductType).equals("H") && page.mPageType == 1))
			{
				// Each size crops fixed fractions of the bitmap. For 10x10 and a 534-pixel width,
				// left is 534 * 42 / 1068 = 21 and width is 492, leaving 21 on the right.
				// Multiplying before dividing keeps integer precision.
				int cropLeft;
				int cropTop;
				int cropWidth;
				int cropHeight;
				if(getDicaBookSize(page.mProductType).equals("10x10"))
				{
					cropLeft = retBitmap.getWidth() * 42 / 1068;
					cropTop = retBitmap.getHeight() * 50 / 580;
					cropWidth = retBitmap.getWidth() * 984 / 1068;
					cropHeight = retBitmap.getHeight() * 480 / 580;
				}else if(getDicaBookSize(page.mProductType).equals("8x8"))
				{
					cropLeft = retBitmap.getWidth() * 33 / 1037;
					cropTop = retBitmap.getHeight() * 44 / 562;
					cropWidth = retBitmap.getWidth() * 971 / 1037;
					cropHeight = retBitmap.getHeight() * 474 / 562;
				}else if(getDicaBookSize(page.mProductType).equals("6x6"))
				{
					cropLeft = retBitmap.getWidth() * 42 / 1029;
					cropTop = retBitmap.getHeight() * 56 / 562;
					cropWidth = retBitmap.getWidth() * 945 / 1029;
					cropHeight = retBitmap.getHeight() * 450 / 562;
				}else if(getDicaBookSize(page.mProductType).equals("10x8"))
				{
					cropLeft = retBitmap.getWidth() * 42 / 1068;
					cropTop = retBitmap.getHeight() * 50 / 484;
					cropWidth = retBitmap.getWidth() * 984 / 1068;
					cropHeight = retBitmap.getHeight() * 384 / 484;
				}else	
				{
					cropLeft = retBitmap.getWidth() * 42 / 1068;
					cropTop = retBitmap.getHeight() * 48 / 444;
					cropWidth = retBitmap.getWidth() * 984 / 1068;
					cropHeight = retBitmap.getHeight() * 348 / 444;
				}
				// The cropped result is a new bitmap.
				return Bitmap.createBitmap(retBitmap, cropLeft, cropTop, cropWidth, cropHeight);
			}
			return retBitmap;
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
		return null;
		
	}

}
