package fenralix.app.utils;

import android.content.Context;
import android.content.res.Resources;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import fenralix.app.R;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.photobook.PhotoBookContents;

public class GlobalFunction {
	
	
	/**
	 * Renders the front-cover thumbnail in layers: background, leather overlay, low decorations,
	 * photos, high decorations, text, then the shadow. Each layer covers the ones before it.
	 * Template coordinates are divided by DPI_FLAG, so a 2000x1000 template at 4 becomes 500x250.
	 * Any Exception outside the per-frame handlers returns null.
	 */
	public static final Bitmap getDicaBookCoverPage(Context context, DicaBookInfo btd, DicaBookPageTemplate pageTemplate, float DPI_FLAG) {
		float width, height;
		Bitmap bitmap = null;

		// offsets of the cover area inside the template (x, y)
		int offset = 0;
		int iconOffsetX = 42;

		// Only version-2 hard covers with page type 1 get a margin: offset is 42 for "10x8^H",
		// otherwise 56, and iconOffsetX is 42. Every other book draws unshifted.
		if (btd.m_nVersion == 2 && getDicaBookType(pageTemplate.mProductType).equals("H") && pageTemplate.mPageType == 1) {
			if (getDicaBookCode(pageTemplate.mProductType).equals("10x8^H")) {
				offset = 42;
			} else {
				offset = 56;
			}

		} else {
			iconOffsetX = 0;
			offset = 0;
		}

		for (int i = 0; i < pageTemplate.mListTextFrame.size(); i++) {
			if (pageTemplate.mListTextFrame.get(i).mTextType == 5) {
				break;
			}
		}

		width = pageTemplate.getPageWidth();
		height = pageTemplate.getPageHeight();

		try {
			// Sizes are truncated, so width 1001 at DPI_FLAG 2 gives 500. A size of zero throws,
			// and the method then returns null.
			bitmap = Bitmap.createBitmap((int) (width / DPI_FLAG), (int) (height / DPI_FLAG), Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);

			Drawable d1 = null;
			Drawable d3 = null;
			String fileName;

			if (isProBook(btd.m_nProductType)) {
				fileName = ("leather_cover_");
				fileName += getDicaBookSize(btd.m_nProductType);
				fileName += "_";
				fileName += btd.m_nLeatherType;
				fileName +=".jpg";
			} else {
				fileName = ((pageTemplate.getBackgroundImageName()));
			}
			
			// An empty value means no overlay. It is set only for leather ("L") templates that are
			// not pro books.
			String leatherTypeBack = ("");

			if (getDicaBookType(pageTemplate.mProductType).equals("L") && !isProBook(pageTemplate.mProductType)) {
				fileName = GlobalConst.DICABOOK_SHADOW_PATH + fileName;
				if (isDicaBookSquare(pageTemplate.mProductType)) {
					leatherTypeBack = GlobalConst.DICABOOK_SHADOW_PATH + "leather_cover_icon_" + pageTemplate.mLeatherCompose + "_10x10.png";
				} else {
					leatherTypeBack = GlobalConst.DICABOOK_SHADOW_PATH + "leather_cover_icon_" + pageTemplate.mLeatherCompose  + "_" + getDicaBookSize(pageTemplate.mProductType) + ".png";
				}
			} else {
				if (isProBook(pageTemplate.mProductType)) {
					fileName = GlobalConst.DICABOOK_SHADOW_PATH + fileName;
				} else {
					fileName = GlobalConst.DICABOOK_BACKGROUND_PATH + fileName;
				}
			}

			// A missing file is skipped, and this catch covers only a file that vanishes between
			// exists() and opening.
			try {
				File file = new File(fileName);
				if (file.exists()) {
					FileInputStream fin = new FileInputStream(fileName);
					d1 = new BitmapDrawable(fin);
					// The background and the overlay both fill the whole canvas and ignore the
					// offsets.
					d1.setBounds(0, 0, (int) (width / DPI_FLAG), (int) (height / DPI_FLAG));
					d1.draw(canvas);
				}
				
				if (!leatherTypeBack.equals("")) {
					file = new File(leatherTypeBack);
					if (file.exists()) {
						FileInputStream fin = new FileInputStream(leatherTypeBack);
						d3 = new BitmapDrawable(fin);
						d3.setBounds(0, 0, (int) (width / DPI_FLAG), (int) (height / DPI_FLAG));
						d3.draw(canvas);
					}
				}
			} catch (FileNotFoundException e) {
			}

			// last loaded drawable; its bitmap is recycled after each icon frame
			Drawable d2 = (d3 != null) ? d3 : d1;

			// Background icons come first, are not filtered by id, and always load from
			// DICABOOK_DECO_PATH.
			for (int i = 0; i < pageTemplate.mListBackgroundIconFrame.size(); i++) {
				DicaBookPageTemplate.IconFrame iconFrame = pageTemplate.mListBackgroundIconFrame.get(i);
				String strPath = GlobalConst.DICABOOK_DECO_PATH + iconFrame.filename;

				// Each frame has its own try, so a failure, including OutOfMemoryError, skips only
				// that frame.
				try {
					// For example, x 100 with iconOffsetX 42 at DPI_FLAG 2 gives x1 71, and width
					// 60 gives x2 101.
					int x1 = (int) ((iconFrame.x + iconOffsetX) / DPI_FLAG);
					int y1 = (int) ((iconFrame.y + offset) / DPI_FLAG);
					int x2 = (int) ((iconFrame.x + iconFrame.width + iconOffsetX) / DPI_FLAG);
					int y2 = (int) ((iconFrame.y + iconFrame.height + offset) / DPI_FLAG);

					try {
						File file = new File(strPath);
						if (file.exists()) {
							String filePath = GlobalConst.DICABOOK_DECO_PATH + iconFrame.filename;
							FileInputStream fin = new FileInputStream(filePath);
							d2 = new BitmapDrawable(fin);
							d2.setBounds(x1, y1, x2, y2);
							d2.draw(canvas);
						}
					} catch (FileNotFoundException e) {
					}

					if (d2 != null) {
						BitmapDrawable bd = ((BitmapDrawable) d2);
						if (bd != null && bd.getBitmap() != null) {
							bd.getBitmap().recycle();
						}
					}
				} catch (RuntimeException e) {
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				} catch (Exception e) {
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			// Only "deco_low" and "layout_deco_low" ids are drawn here, beneath the photos. The
			// "high" ids come after the photos.
			for (int i = 0; i < pageTemplate.mListLayoutIconFrame.size(); i++) {
				DicaBookPageTemplate.IconFrame iconFrame = pageTemplate.mListLayoutIconFrame.get(i);
				if (!iconFrame.id.equals("deco_low") && !iconFrame.id.equals("layout_deco_low")) {
					continue;
				}
				String strPath = GlobalConst.DICABOOK_DECO_PATH + iconFrame.filename;

				try {
					int x1 = (int) ((iconFrame.x + iconOffsetX) / DPI_FLAG);
					int y1 = (int) ((iconFrame.y + offset) / DPI_FLAG);
					int x2 = (int) ((iconFrame.x + iconFrame.width + iconOffsetX) / DPI_FLAG);
					int y2 = (int) ((iconFrame.y + iconFrame.height + offset) / DPI_FLAG);

					try {
						File file = new File(strPath);

						// Version 1 books check for and open decorations under the old deco path.
						if (btd.m_nVersion == 1) {
							strPath = GlobalConst.DICABOOK_DECO_PATH_OLD + iconFrame.filename;
							file = new File(strPath);
						}
						if (file.exists()) {
							String filePath = GlobalConst.DICABOOK_DECO_PATH + iconFrame.filename;
							FileInputStream fin = new FileInputStream(filePath);
							if (btd.m_nVersion == 1) {
								filePath = GlobalConst.DICABOOK_DECO_PATH_OLD + iconFrame.filename;
								fin = new FileInputStream(filePath);
							}
							d2 = new BitmapDrawable(fin);
							d2.setBounds(x1, y1, x2, y2);
							d2.draw(canvas);
						}
					} catch (FileNotFoundException e) {
					}

					if (d2 != null) {
						BitmapDrawable bd = ((BitmapDrawable) d2);
						if (bd != null && bd.getBitmap() != null) {
							bd.getBitmap().recycle();
						}
					}
				} catch (RuntimeException e) {
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				} catch (Exception e) {
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			// Only "deco_low" is drawn here; "deco_high" is drawn after the photos.
			for (int i = 0; i < pageTemplate.mListDecoIconFrame.size(); i++) {
				DicaBookPageTemplate.IconFrame iconFrame = pageTemplate.mListDecoIconFrame.get(i);
				if (!iconFrame.id.equals("deco_low")) {
					continue;
				}
				String strPath = GlobalConst.DICABOOK_DECO_PATH + iconFrame.filename;

				try {
					int x1 = (int) ((iconFrame.x + iconOffsetX) / DPI_FLAG);
					int y1 = (int) ((iconFrame.y + offset) / DPI_FLAG);
					int x2 = (int) ((iconFrame.x + iconFrame.width + iconOffsetX) / DPI_FLAG);
					int y2 = (int) ((iconFrame.y + iconFrame.height + offset) / DPI_FLAG);

					try {
						File file = new File(strPath);

						if (btd.m_nVersion == 1) {
							strPath = GlobalConst.DICABOOK_DECO_PATH_OLD + iconFrame.filename;
							file = new File(strPath);
						}
						if (file.exists()) {
							String filePath = GlobalConst.DICABOOK_DECO_PATH + iconFrame.filename;
							FileInputStream fin = new FileInputStream(filePath);
							if (btd.m_nVersion == 1) {
								filePath = GlobalConst.DICABOOK_DECO_PATH_OLD + iconFrame.filename;
								fin = new FileInputStream(filePath);
							}
							d2 = new BitmapDrawable(fin);
							d2.setBounds(x1, y1, x2, y2);
							d2.draw(canvas);
						}
					} catch (FileNotFoundException e) {
					}

					if (d2 != null) {
						BitmapDrawable bd = ((BitmapDrawable) d2);
						if (bd != null && bd.getBitmap() != null) {
							bd.getBitmap().recycle();
						}
					}
				} catch (RuntimeException e) {
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				} catch (Exception e) {
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			for (int i = 0; i < pageTemplate.mListImageFrame.size(); i++) {
				DicaBookPageTemplate.ImageFrame imageFrame = pageTemplate.mListImageFrame.get(i);
				float leftMargin = 98;
				float topMargin = 79;
				float frameWidth = 154;
				float frameHeight = 153;
				if (imageFrame != null) {
					leftMargin = (imageFrame.x + iconOffsetX) / DPI_FLAG;
					topMargin = (imageFrame.y + offset) / DPI_FLAG;
					frameWidth = imageFrame.width / DPI_FLAG;
					frameHeight = imageFrame.height / DPI_FLAG;
				}

				String photoPath = ("");
				// Photos pair with image frames by index. A frame with no photo, or with an empty
				// path, stays empty.
				if ((pageTemplate.mPhotoList.size() > i) && (pageTemplate.mPhotoList.get(i) != null)) {
					photoPath = (pageTemplate.mPhotoList.get(i).m_strFilePath);
				}

				if (imageFrame != null && !photoPath.equals("")) {
					Bitmap bmp = null;
					DicaBookFile dicaBookFile = null;
					dicaBookFile = pageTemplate.mPhotoList.get(i);
					if (dicaBookFile != null && dicaBookFile.mIsEdited == true) {
						// ratio turns template units into decoded pixels. For example, a 1000 px
						// decoded width over a span of 500 gives 2, and frame x 150 with
						// mImageLeft 100 gives a crop x of 100.
						Bitmap srcBmp = Utils.getSafeDecodeBitmapAndRotate(photoPath, 1024, dicaBookFile.m_nRotation);
						float ratio = srcBmp.getWidth() / (dicaBookFile.mImageRight - dicaBookFile.mImageLeft);
						int x = (int) ((imageFrame.x - dicaBookFile.mImageLeft) * ratio);
						int y = (int) ((imageFrame.y - dicaBookFile.mImageTop) * ratio);
						int w = (int) (imageFrame.width * ratio);
						int h = (int) (imageFrame.height * ratio);

						// The clamping keeps the crop inside the decoded bitmap. This call is
						// outside the per-frame try, so a crop that still fails (such as w <= 0)
						// makes the whole method return null.
						if (x < 0)
							x = 0;
						if (y < 0)
							y = 0;

						if (x + w > srcBmp.getWidth())
							w = srcBmp.getWidth() - x;
						if (y + h > srcBmp.getHeight())
							h = srcBmp.getHeight() - y;
						bmp = Bitmap.createBitmap(srcBmp, x, y, w, h);
					} else if (dicaBookFile != null && dicaBookFile.mIsAutoEdited == true) {
						Bitmap srcBmp = null;

						srcBmp = Utils.getSafeDecodeBitmapAndRotate(photoPath, 1024, dicaBookFile.m_nRotation);

						float wh;
						// At 90 or 270 degrees the decoded width matches the original height, so
						// the ratio uses m_Height. For example, m_Height 3000 with a decoded width
						// of 768 gives a ratio of 0.256.
						if (dicaBookFile.m_nRotation % 180 == 0) {
							wh = dicaBookFile.m_Width;
						} else {
							wh = dicaBookFile.m_Height;
						}

						float ratio = srcBmp.getWidth() / wh;

						int x = (int) (dicaBookFile.mAutoEditInfo.mLeft * ratio);
						int y = (int) (dicaBookFile.mAutoEditInfo.mTop * ratio);
						int w = (int) ((dicaBookFile.mAutoEditInfo.mRight - dicaBookFile.mAutoEditInfo.mLeft) * ratio);
						int h = (int) ((dicaBookFile.mAutoEditInfo.mBottom - dicaBookFile.mAutoEditInfo.mTop) * ratio);
						if (x < 0)
							x = 0;
						if (y < 0)
							y = 0;

						if (x + w > srcBmp.getWidth())
							w = srcBmp.getWidth() - x;
						if (y + h > srcBmp.getHeight())
							h = srcBmp.getHeight() - y;
						bmp = Bitmap.createBitmap(srcBmp, x, y, w, h);
					} else {
						// dicaBookFile is non-null here, because photoPath is non-empty only when
						// get(i) is non-null. The crop follows the frame's height/width ratio, so
						// a 154x153 frame gives about 0.994.
						float imageRatio = frameHeight / frameWidth;
						Resources res = context.getResources();
						Bitmap bm = Utils.getSafeDecodeBitmapAndRotateAndCrop(photoPath, 1024, dicaBookFile.m_nRotation, 1.0f, imageRatio);
						BitmapDrawable bd = new BitmapDrawable(res, bm);
						bmp = bd.getBitmap();
					}

					Paint paint = new Paint();
					Paint canvasPaint = new Paint();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					paint.setDither(true);
					paint.setSubpixelText(true);
					// DST_IN keeps photo pixels only where the mask is opaque, weighted by the
					// mask's alpha. The mask is stretched to the photo's size.
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
					canvasPaint.setAntiAlias(true);
					canvasPaint.setFilterBitmap(true);
					canvasPaint.setDither(true);
					canvasPaint.setSubpixelText(true);
					// maskType 0 to 5 each select a shape, and any other value falls back to
					// mask_rect.
					int resId = R.drawable.mask_rect;
					if (pageTemplate.mPhotoList.get(i).maskType == 0) {
						resId = R.drawable.mask_rect;

					} else if (pageTemplate.mPhotoList.get(i).maskType == 1) {

						resId = R.drawable.mask_ellips;
					} else if (pageTemplate.mPhotoList.get(i).maskType == 2) {
						resId = R.drawable.mask_star;
					} else if (pageTemplate.mPhotoList.get(i).maskType == 3) {
						resId = R.drawable.mask_trangle;

					} else if (pageTemplate.mPhotoList.get(i).maskType == 4) {
						resId = R.drawable.mask_rect2;
					} else if (pageTemplate.mPhotoList.get(i).maskType == 5) {
						resId = R.drawable.mask_rect3;
					}

					Drawable front = context.getResources().getDrawable(resId);

					Bitmap bmp_front = ((BitmapDrawable) front).getBitmap();
					int maskWidth = bmp_front.getWidth();
					int maskHeight = bmp_front.getHeight();

					Rect src = new Rect(0, 0, maskWidth, maskHeight);
					Rect dst = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
					Bitmap sticker = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvasSticker = new Canvas(sticker);
					// The sticker starts fully transparent, so the area outside the mask stays
					// see-through.
					canvasSticker.drawColor(0x00000000, android.graphics.PorterDuff.Mode.CLEAR);
					canvasSticker.drawBitmap(bmp, 0, 0, null);
					canvasSticker.drawBitmap(bmp_front, src, dst, paint);

					Drawable drawable = new BitmapDrawable(sticker);

					// With a border index above -1 the photo is inset 4 on every side. The 4-wide
					// stroke below is centred 2 inside the frame, so it spans exactly that gap.
					// The stroke is drawn only for manually edited photos.
					if ((dicaBookFile.m_nBorderColorIdx > -1)) {
						int margin = 4;

						drawable.setBounds((int) (leftMargin + margin), (int) (topMargin + margin), (int) (leftMargin + frameWidth - margin), (int) (topMargin + frameHeight - margin));
					} else {
						drawable.setBounds((int) leftMargin, (int) topMargin, (int) (leftMargin + frameWidth), (int) (topMargin + frameHeight));
					}

					drawable.draw(canvas);

					if (bmp != null) {
						bmp.recycle();
					}

					if (dicaBookFile != null && dicaBookFile.mIsEdited == true && (dicaBookFile.m_nBorderColorIdx > -1)) {
						Paint drawPaint = new Paint();
						int margin = 2;
						Rect backFrame = new Rect((int) leftMargin + margin, (int) topMargin + margin, (int) (leftMargin + frameWidth) - margin, (int) (topMargin + frameHeight) - margin);
						drawPaint.setStyle(Paint.Style.STROKE);
						drawPaint.setStrokeWidth(4);
						// m_nBorderColorIdx must be a valid index into BORDER_COLORS.
						drawPaint.setColor(PhotoBookContents.BORDER_COLORS[dicaBookFile.m_nBorderColorIdx]);
						drawPaint.setAntiAlias(true);

						// Only maskType 1 gets an oval border; every other mask gets a rectangle.
						if (pageTemplate.mPhotoList.get(i).maskType == 1) {

							canvas.drawOval(new RectF(backFrame), drawPaint);

						} else {

							canvas.drawRect(backFrame, drawPaint);
						}
					}
					d2 = drawable;
				}
			}

			Paint paint;
			
			paint = new Paint();

			paint.setTypeface(createFontTypeFace(btd.m_sFontPath, context));
			
	
			paint.setStrokeWidth(1);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			

			// High layout decorations are drawn after the photos so they sit on top of them.
			for (int i = 0; i < pageTemplate.mListLayoutIconFrame.size(); i++) {
				DicaBookPageTemplate.IconFrame iconFrame = pageTemplate.mListLayoutIconFrame.get(i);
				if (!iconFrame.id.equals("deco_high") && !iconFrame.id.equals("layout_deco_high")) {
					continue;
				}
				String strPath = GlobalConst.DICABOOK_DECO_PATH + iconFrame.filename;

				try {
					int x1 = (int) ((iconFrame.x + iconOffsetX) / DPI_FLAG);
					int y1 = (int) ((iconFrame.y + offset) / DPI_FLAG);
					int x2 = (int) ((iconFrame.x + iconFrame.width + iconOffsetX) / DPI_FLAG);
					int y2 = (int) ((iconFrame.y + iconFrame.height + offset) / DPI_FLAG);

					try {
						File file = new File(strPath);

						if (btd.m_nVersion == 1) {
							strPath = GlobalConst.DICABOOK_DECO_PATH_OLD + iconFrame.filename;
							file = new File(strPath);
						}
						if (file.exists()) {
							String filePath = GlobalConst.DICABOOK_DECO_PATH + iconFrame.filename;
							FileInputStream fin = new FileInputStream(filePath);
							if (btd.m_nVersion == 1) {
								filePath = GlobalConst.DICABOOK_DECO_PATH_OLD + iconFrame.filename;
								fin = new FileInputStream(filePath);
							}
							d2 = new BitmapDrawable(fin);
							d2.setBounds(x1, y1, x2, y2);
							d2.draw(canvas);
						}
					} catch (FileNotFoundException e) {
					}

					if (d2 != null) {
						BitmapDrawable bd = ((BitmapDrawable) d2);
						if (bd != null && bd.getBitmap() != null) {
							bd.getBitmap().recycle();
						}
					}

				} catch (RuntimeException e) {
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				} catch (Exception e) {
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			for (int i = 0; i < pageTemplate.mListDecoIconFrame.size(); i++) {
				DicaBookPageTemplate.IconFrame iconFrame = pageTemplate.mListDecoIconFrame.get(i);
				if (!iconFrame.id.equals("deco_high")) {
					continue;
				}
				String strPath = GlobalConst.DICABOOK_DECO_PATH + iconFrame.filename;

				try {
					int x1 = (int) ((iconFrame.x + iconOffsetX) / DPI_FLAG);
					int y1 = (int) ((iconFrame.y + offset) / DPI_FLAG);
					int x2 = (int) ((iconFrame.x + iconFrame.width + iconOffsetX) / DPI_FLAG);
					int y2 = (int) ((iconFrame.y + iconFrame.height + offset) / DPI_FLAG);

					try {
						File file = new File(strPath);

						if (btd.m_nVersion == 1) {
							strPath = GlobalConst.DICABOOK_DECO_PATH_OLD + iconFrame.filename;
							file = new File(strPath);
						}
						if (file.exists()) {
							String filePath = GlobalConst.DICABOOK_DECO_PATH + iconFrame.filename;
							FileInputStream fin = new FileInputStream(filePath);
							if (btd.m_nVersion == 1) {
								filePath = GlobalConst.DICABOOK_DECO_PATH_OLD + iconFrame.filename;
								fin = new FileInputStream(filePath);
							}
							d2 = new BitmapDrawable(fin);
							d2.setBounds(x1, y1, x2, y2);
							d2.draw(canvas);
						}
					} catch (FileNotFoundException e) {
					}

					if (d2 != null) {
						BitmapDrawable bd = ((BitmapDrawable) d2);
						if (bd != null && bd.getBitmap() != null) {
							bd.getBitmap().recycle();
						}
					}

				} catch (RuntimeException e) {
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				} catch (Exception e) {
					Log.e("Load icon error", iconFrame.filename);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			for (int i = 0; i < pageTemplate.mListTextFrame.size(); i++) {

				DicaBookPageTemplate.TextFrame textFrame = pageTemplate.mListTextFrame.get(i);
				// This writes back into the template. text becomes the re-wrapped string and y is
				// shifted by the vertical alignment, so a later render of the same template starts
				// from these changed values.
				if (textFrame != null && !textFrame.text.equals("") && !textFrame.id.equals("book_textbox_seneca")) {
					
					textFrame.text = getReLineText(context, textFrame.text, textFrame.mFontName,Color.rgb(textFrame.colorR, textFrame.colorG, textFrame.colorB), textFrame.mFontSize,textFrame.width, textFrame.height, textFrame.mTextAlign);
					Bitmap bmpText = getFontTextBitmap(context, textFrame.text, textFrame.mFontName,Color.rgb(textFrame.colorR, textFrame.colorG, textFrame.colorB), textFrame.mFontSize,textFrame.width, textFrame.height, textFrame.mTextAlign);

					Drawable dTitleWrite = new BitmapDrawable(bmpText);
					

					if (textFrame.mVerticalAlign.equals("middle")) {
						// bmpText's height is compared directly with the frame height. For
						// example, a frame 100 high with text 40 high moves y down by 30 for
						// "middle" or 60 for "bottom".
						textFrame.y += (textFrame.height - bmpText.getHeight()) / 2.0f;
					} else if (textFrame.mVerticalAlign.equals("bottom")) {
						textFrame.y += (textFrame.height - bmpText.getHeight());
					}
					// The width comes from the frame, and the height from the rendered text
					// bitmap.
					dTitleWrite.setBounds((int) ((textFrame.x + iconOffsetX) / DPI_FLAG), (int) ((textFrame.y + offset) / DPI_FLAG), 
							(int) ((textFrame.x + iconOffsetX) / DPI_FLAG + (textFrame.width) / DPI_FLAG),
							(int) ((textFrame.y + offset) / DPI_FLAG + bmpText.getHeight() / DPI_FLAG));
			
					dTitleWrite.draw(canvas);
				}
			}

			// hard_page.png is kept for any product type not listed below.
			String shadowFileName = "hard_page.png";

			if (getDicaBookType(btd.m_nProductType).equals("H")) {
				if (isDicaBookSquare(btd.m_nProductType)) {
					shadowFileName = "basket_dicabook_cover_hard_10x10.png";
				} else if (btd.m_nProductType == 9) {
					shadowFileName = "basket_dicabook_cover_hard_10x8.png";
				} else if (btd.m_nProductType == 7) {
					shadowFileName = "basket_dicabook_cover_hard_7x5.png";
				}
			} else if (getDicaBookType(btd.m_nProductType).equals("S")) {
				if (isDicaBookSquare(btd.m_nProductType)) {
					shadowFileName = "basket_dicabook_cover_soft_10x10.png";
				} else if (btd.m_nProductType == 16) {
					shadowFileName = "basket_dicabook_cover_soft_10x8.png";
				} else if (btd.m_nProductType == 15) {
					shadowFileName = "basket_dicabook_cover_soft_7x5.png";
				} else if (btd.m_nProductType == 18) {
					shadowFileName = "basket_simplebook_cover_soft_4x6.png";
				} else if (btd.m_nProductType == 19) {
					shadowFileName = "basket_simplebook_cover_soft_5x7.png";
				} else if (btd.m_nProductType == 20) {
					shadowFileName = "basket_simplebook_cover_soft_B5.png";
				} else if (btd.m_nProductType == 21) {
					shadowFileName = "basket_simplebook_cover_soft_A4.png";
				}
			} else {
				if (isDicaBookSquare(btd.m_nProductType)) {
					shadowFileName = "basket_dicabook_cover_leather_10x10.png";
				} else if (btd.m_nProductType == 10) {
					shadowFileName = "basket_dicabook_cover_leather_10x8.png";
				} else if (btd.m_nProductType == 8) {
					shadowFileName = "basket_dicabook_cover_leather_7x5.png";
				}
			}
			
			// The pro-book check runs last, so its name replaces any type-based choice.
			if (isProBook(btd.m_nProductType)) {
				shadowFileName = "basket_probook_cover_" + getDicaBookSize(btd.m_nProductType) + ".png";
			}

			// the front cover is the right half of the spread
			Bitmap outBitmap = null;
			// This reserves room on the right and bottom for the shadow. At DPI_FLAG 2 it is 2 px,
			// and at any DPI_FLAG above 5 it is 0.
			int add_shadow =(int) (5/DPI_FLAG);
			if (btd.m_nVersion == 1) {
				// Integer halving means a 1001-wide canvas copies columns 500 to 1000.
				int outputWidth = (int) (width / DPI_FLAG) / 2;
				int outputHeight = (int) (height / DPI_FLAG);
				outBitmap = Bitmap.createBitmap(outputWidth+add_shadow, outputHeight+add_shadow, Bitmap.Config.ARGB_8888);
				final Canvas cv = new Canvas(outBitmap);
				Rect src = new Rect(outputWidth, 0, outputWidth * 2, outputHeight);
				Rect dst = new Rect(0, 0, outputWidth, outputHeight);
				cv.drawBitmap(bitmap, src, dst, null);
			} else {
				// Version 2 first trims iconOffsetX from left and right and offset from top and
				// bottom. For example, a 1200x800 canvas at DPI_FLAG 1 with offsets 42 and 56
				// becomes 1116x688, and the front half is then 558 wide.
				Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, (int) (iconOffsetX / DPI_FLAG), (int) (offset / DPI_FLAG), (int) (bitmap.getWidth() - iconOffsetX * 2 / DPI_FLAG), (int) (bitmap.getHeight() - offset * 2 / DPI_FLAG));
				int outputWidth = tmpBitmap.getWidth() / 2;
				int outputHeight = tmpBitmap.getHeight();
				outBitmap = Bitmap.createBitmap(outputWidth+add_shadow, outputHeight+add_shadow, Bitmap.Config.ARGB_8888);
				final Canvas cv = new Canvas(outBitmap);
				Rect src = new Rect(outputWidth, 0, outputWidth * 2, outputHeight);
				Rect dst = new Rect(0, 0, outputWidth, outputHeight);
				cv.drawBitmap(tmpBitmap, src, dst, null);
			}

			String shadowBitmap = GlobalConst.DICABOOK_SHADOW_PATH + shadowFileName;

			// If the shadow file is missing the cover is returned without it. Otherwise the shadow
			// stretches over the whole output, including the extra margin.
			Drawable dbitmap = Drawable.createFromPath(shadowBitmap);

			if (dbitmap != null) {
				dbitmap.setBounds(0, 0, outBitmap.getWidth(), outBitmap.getHeight());
				dbitmap.draw(new Canvas(outBitmap));
			}
			return outBitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
