package fenralix.app.utils;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Iterator;

import fenralix.app.R;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.output.OutputPageTemplate;

/**
 * Static helpers that render an output page template into one ARGB bitmap, for printing or
 * preview.
 */
public class GlobalFunction {

	/**
	 * Draws the layers in this order, each painting over the last: background, "deco_low" icons,
	 * photos, "deco_high" icons, then the cutline overlay. Returns null if any Exception escapes
	 * the steps below.
	 */
	public static Bitmap getOutPutPage(Context context, OutputPageTemplate pageTemplate, float scale) 
	{
		float scale2 = pageTemplate.getPageWidth() * 1.0f;
		float scale3 = pageTemplate.getPageHeight() * 1.0f;
		// Template units times scale, truncated; a 1000 x 1400 page at scale 0.5 gives a 500 x 700
		// bitmap.
		int pageWidth = (int)(scale2 * scale);
		int pageHeight = (int)(scale3 * scale);

		try {
			Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// background image
			BitmapDrawable bitmapDrawable = null;
			String filenameBackground = null;

			filenameBackground = pageTemplate.getBackgroundImageName();

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(GlobalConst.OUTPUT_BACKGROUND_PATH + filenameBackground);
				bitmapDrawable = new BitmapDrawable(fis);
			} catch (FileNotFoundException e) {
				// a missing background makes the drawing below fail and the page is not built
			}
			
			bitmapDrawable.setBounds(0, 0, pageWidth, pageHeight);
			bitmapDrawable.draw(canvas);

			BitmapDrawable oDrawable = null;
			// Icons are matched by substring, so any id containing "deco_low" belongs to this
			// lower layer.
			for (Iterator<OutputPageTemplate.IconFrame> iter = pageTemplate.mListDecoIconFrame.iterator(); iter.hasNext(); ) {
				OutputPageTemplate.IconFrame iconFrame = iter.next();
				if (iconFrame.id.contains("deco_low") == false) {
					continue;
				}
				try {
					// Edges are scaled separately and truncated; x 100, width 50 at scale 2 gives
					// left 200, right 300.
					int left   = (int) (iconFrame.x * scale);
					int top    = (int) (iconFrame.y * scale);
					int right  = (int) ((iconFrame.x + iconFrame.width)  * scale);
					int bottom = (int) ((iconFrame.y + iconFrame.height) * scale);

					try {
						fis = new FileInputStream(GlobalConst.OUTPUT_DECO_PATH + iconFrame.filename);
						oDrawable = new BitmapDrawable(fis);
					} catch (FileNotFoundException e) {
						Log.d("PJSLOG", "file not found");
						// A missing icon file skips only that icon; the rest of the page is still
						// drawn.
						continue;
					}

					oDrawable.setBounds(left, top, right, bottom);
					oDrawable.draw(canvas);

					// The icon's pixels are already on the canvas, so its decoded bitmap is
					// released right away.
					if (oDrawable.getBitmap() != null) oDrawable.getBitmap().recycle();
				} catch (RuntimeException e) {
					try {
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				} catch (Exception e) {
					try {
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				} catch (OutOfMemoryError e) {
					try {
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				}
			}

			BitmapDrawable drawable = null;
			// Frame i pairs with photo i, so mPhotoList needs at least as many entries as
			// mListImageFrame. mPhotoList.get runs before the size check, so a shorter list throws
			// and the whole page returns null.
			for (int pageIndex = 0; pageIndex < pageTemplate.mListImageFrame.size(); pageIndex++) {
				OutputPageTemplate.ImageFrame frame = pageTemplate.mListImageFrame.get(pageIndex);

				float pleft = 0.0f, ptop = 0.0f, pwidth = 0.0f, pheight = 0.0f;
				if (frame != null) {
					pleft = frame.x * scale;
					ptop = frame.y * scale;
					pwidth = frame.width * scale;
					pheight = frame.height * scale;
				}

				String filePath = "";
				if (pageTemplate.mPhotoList.get(pageIndex) != null && pageTemplate.mPhotoList.size() > pageIndex) {
					filePath = pageTemplate.mPhotoList.get(pageIndex).m_strFilePath;
				}

				if (frame != null) {
					DicaBookFile mBookFile = pageTemplate.mPhotoList.get(pageIndex);
					if (mBookFile != null) 
					{
						Bitmap bitmap2 = null;
						if (mBookFile.mIsEdited == false)
						{
							Resources res = context.getResources();
							// An unedited photo gets the frame's height-to-width ratio, so a 300 x
							// 200 frame passes 0.667. A zero-width frame gives an infinite or NaN
							// float ratio, not an exception.
							Bitmap crop = Utils.getSafeDecodeBitmapAndRotateAndCrop(
														filePath,
														1024,
														mBookFile.m_nRotation,
														1.0f, 
														pheight / pwidth);
							drawable = new BitmapDrawable(res, crop);
							bitmap2 = drawable.getBitmap();
						}
						else 
						{
							Bitmap bitmap3 = Utils.getSafeDecodeBitmapAndRotate(filePath, 1024, mBookFile.m_nRotation);
							// Pixels per template unit across the photo's stored extent. A 1024 px
							// wide decode spanning 512 units gives 2, so a frame 10 units right of
							// mImageLeft starts at pixel 20.
							float bitmapScale = bitmap3.getWidth() / (mBookFile.mImageRight - mBookFile.mImageLeft);
							int left = (int)((frame.x - (mBookFile.mImageLeft)) * bitmapScale);
							int top = (int)((frame.y - (mBookFile.mImageTop)) * bitmapScale);
							int width  = (int)(frame.width * bitmapScale);
							int height = (int)(frame.height * bitmapScale);

							// These clamps keep the crop rectangle inside bitmap3, as createBitmap
							// requires. If left is already past the right edge, width ends up zero
							// or negative, createBitmap throws, and the page returns null.
							if (left < 0) {
								left = 0;
							}
	
							if (top < 0) {
								top = 0;
							}
	
							if ((left + width) > (bitmap3.getWidth())) {
								width = bitmap3.getWidth() - left;
	
							}
	
							if ((top + height) > (bitmap3.getHeight())) {
								height = bitmap3.getHeight() - top;
							}	
							bitmap2 = Bitmap.createBitmap(bitmap3, left, top, width, height);
						}
						
						// The crop is copied onto a cleared transparent ARGB_8888 bitmap and then
						// stretched to the frame's scaled bounds, whatever its own aspect ratio.
						Bitmap outputImage = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas cavas = new Canvas(outputImage);
						cavas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						cavas.drawBitmap(bitmap2, 0, 0, null);
						drawable = new BitmapDrawable(outputImage);

						drawable.setBounds((int)pleft , (int)ptop, (int)(pleft + pwidth), (int)(ptop + pheight));
						drawable.draw(canvas);
						
						// Only the decoded or cropped source is recycled here, after it has been
						// drawn.
						if (bitmap2 != null) bitmap2.recycle();
					}
				}
			}

			// Drawn after the photos so these icons sit on top of them.
			for (Iterator<OutputPageTemplate.IconFrame> iter = pageTemplate.mListDecoIconFrame.iterator(); iter.hasNext(); ) {
				OutputPageTemplate.IconFrame iconFrame = iter.next();
				if (iconFrame.id.contains("deco_high") == false) {
					continue;
				}
				try {
					int left = (int) (iconFrame.x * scale);
					int top = (int) (iconFrame.y * scale);
					int right = (int) ((iconFrame.x + iconFrame.width) * scale);
					int bottom = (int) ((iconFrame.y + iconFrame.height) * scale);

					try {
						fis = new FileInputStream(GlobalConst.OUTPUT_DECO_PATH + iconFrame.filename);
						oDrawable = new BitmapDrawable(fis);
					} catch (FileNotFoundException e) {
						Log.d("PJSLOG", "file not found");
						continue;
					}

					oDrawable.setBounds(left, top, right, bottom);
					oDrawable.draw(canvas);

					if (oDrawable.getBitmap() != null) oDrawable.getBitmap().recycle();
				} catch (RuntimeException e) {
					try {
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				} catch (Exception e) {
					try {
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				} catch (OutOfMemoryError e) {
					try {
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				}
			}

			/*=== Draw the Cutline ===*/
			String productKey = getOutputProductCode(pageTemplate.mProductType);
			Bitmap cutline = null;
			// The product code picks the overlay. Type 22 is checked only when no code matches,
			// and anything else falls back to the slogan cutline.
			if ( productKey.equals("slogan") )
			{
				cutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.cutline_slogan);
			}
			else if ( productKey.equals("poster") )
			{
				// Only page order 0 gets the plain poster cutline; every other page gets the
				// barcode variant.
				if (pageTemplate.m_nPageOrder == 0)
					cutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.cutline_poster);
				else 
					cutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.cutline_poster_barcode);
			}
			else if ( productKey.equals("postcard") )
			{
				cutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.cutline_postcard);
			}
			else if (pageTemplate.mProductType == 22)
			{
				// design id product
				cutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.cutline_designid);
			}
			else
			{
				cutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.cutline_slogan);
			}

			if (cutline != null)
			{
				// Marks the overlay as having alpha so its transparent parts leave the layers
				// below visible.
				cutline.setHasAlpha(true);
				drawable = new BitmapDrawable(cutline);
				// Stretched to the full page, like the background.
				drawable.setBounds(0, 0, pageWidth, pageHeight);
				drawable.draw(canvas);
				if (drawable.getBitmap() != null) drawable.getBitmap().recycle();
			}

			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same layer pipeline as getOutPutPage, but it reads files from the DESIGNID paths and always
	 * uses the poster cutline.
	 */
	public static Bitmap getDesignIdPage(Context context, OutputPageTemplate pageTemplate, float scale) 
	{
		float scale2 = pageTemplate.getPageWidth() * 1.0f;
		float scale3 = pageTemplate.getPageHeight() * 1.0f;
		int pageWidth = (int)(scale2 * scale);
		int pageHeight = (int)(scale3 * scale);

		try {
			Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// background image
			BitmapDrawable bitmapDrawable = null;
			String filenameBackground = null;

			filenameBackground = pageTemplate.getBackgroundImageName();

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(GlobalConst.DESIGNID_BACKGROUND_PATH + filenameBackground);
				bitmapDrawable = new BitmapDrawable(fis);
			} catch (FileNotFoundException e) {
				// a missing background makes the drawing below fail and the page is not built
			}
			
			// With no background file, bitmapDrawable is null here, and the resulting exception
			// makes the method return null.
			bitmapDrawable.setBounds(0, 0, pageWidth, pageHeight);
			bitmapDrawable.draw(canvas);

			BitmapDrawable oDrawable = null;
			for (Iterator<OutputPageTemplate.IconFrame> iter = pageTemplate.mListDecoIconFrame.iterator(); iter.hasNext(); ) {
				OutputPageTemplate.IconFrame iconFrame = iter.next();
				if (iconFrame.id.contains("deco_low") == false) {
					continue;
				}
				try {
					int left   = (int) (iconFrame.x * scale);
					int top    = (int) (iconFrame.y * scale);
					int right  = (int) ((iconFrame.x + iconFrame.width)  * scale);
					int bottom = (int) ((iconFrame.y + iconFrame.height) * scale);

					try {
						fis = new FileInputStream(GlobalConst.DESIGNID_DECO_PATH + iconFrame.filename);
						oDrawable = new BitmapDrawable(fis);
					} catch (FileNotFoundException e) {
						Log.d("PJSLOG", "file not found");
						continue;
					}

					oDrawable.setBounds(left, top, right, bottom);
					oDrawable.draw(canvas);

					if (oDrawable.getBitmap() != null) oDrawable.getBitmap().recycle();
				} catch (RuntimeException e) {
					try {
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				} catch (Exception e) {
					try {
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				} catch (OutOfMemoryError e) {
					try {
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				}
			}

			BitmapDrawable drawable = null;
			// Frame i pairs with photo i. mPhotoList must be at least as long as mListImageFrame,
			// or get throws and the page returns null.
			for (int pageIndex = 0; pageIndex < pageTemplate.mListImageFrame.size(); pageIndex++) {
				OutputPageTemplate.ImageFrame frame = pageTemplate.mListImageFrame.get(pageIndex);

				float pleft = 0.0f, ptop = 0.0f, pwidth = 0.0f, pheight = 0.0f;
				if (frame != null) {
					pleft = frame.x * scale;
					ptop = frame.y * scale;
					pwidth = frame.width * scale;
					pheight = frame.height * scale;
				}

				String filePath = "";
				if (pageTemplate.mPhotoList.get(pageIndex) != null && pageTemplate.mPhotoList.size() > pageIndex) {
					filePath = pageTemplate.mPhotoList.get(pageIndex).m_strFilePath;
				}

				if (frame != null) {
					DicaBookFile mBookFile = pageTemplate.mPhotoList.get(pageIndex);
					if (mBookFile != null) 
					{
						Bitmap bitmap2 = null;
						if (mBookFile.mIsEdited == false)
						{
							Resources res = context.getResources();
							Bitmap crop = Utils.getSafeDecodeBitmapAndRotateAndCrop(
														filePath,
														1024,
														mBookFile.m_nRotation,
														1.0f, 
														pheight / pwidth);
							drawable = new BitmapDrawable(res, crop);
							bitmap2 = drawable.getBitmap();
						}
						else 
						{
							Bitmap bitmap3 = Utils.getSafeDecodeBitmapAndRotate(filePath, 1024, mBookFile.m_nRotation);
							// Pixels per template unit of the edited photo's stored extent; 1024
							// px over 512 units gives 2.
							float bitmapScale = bitmap3.getWidth() / (mBookFile.mImageRight - mBookFile.mImageLeft);
							int left = (int)((frame.x - (mBookFile.mImageLeft)) * bitmapScale);
							int top = (int)((frame.y - (mBookFile.mImageTop)) * bitmapScale);
							int width  = (int)(frame.width * bitmapScale);
							int height = (int)(frame.height * bitmapScale);

							if (left < 0) {
								left = 0;
							}
	
							if (top < 0) {
								top = 0;
							}
	
							// Clamps keep the crop inside bitmap3. A left beyond the right edge
							// still yields a non-positive width, createBitmap throws, and the page
							// returns null.
							if ((left + width) > (bitmap3.getWidth())) {
								width = bitmap3.getWidth() - left;
	
							}
	
							if ((top + height) > (bitmap3.getHeight())) {
								height = bitmap3.getHeight() - top;
							}	
							bitmap2 = Bitmap.createBitmap(bitmap3, left, top, width, height);
						}
						
						Bitmap outputImage = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas cavas = new Canvas(outputImage);
						cavas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						cavas.drawBitmap(bitmap2, 0, 0, null);
						drawable = new BitmapDrawable(outputImage);

						drawable.setBounds((int)pleft , (int)ptop, (int)(pleft + pwidth), (int)(ptop + pheight));
						drawable.draw(canvas);
						
						if (bitmap2 != null) bitmap2.recycle();
					}
				}
			}

			for (Iterator<OutputPageTemplate.IconFrame> iter = pageTemplate.mListDecoIconFrame.iterator(); iter.hasNext(); ) {
				OutputPageTemplate.IconFrame iconFrame = iter.next();
				if (iconFrame.id.contains("deco_high") == false) {
					continue;
				}
				try {
					int left = (int) (iconFrame.x * scale);
					int top = (int) (iconFrame.y * scale);
					int right = (int) ((iconFrame.x + iconFrame.width) * scale);
					int bottom = (int) ((iconFrame.y + iconFrame.height) * scale);

					try {
						fis = new FileInputStream(GlobalConst.DESIGNID_DECO_PATH + iconFrame.filename);
						oDrawable = new BitmapDrawable(fis);
					} catch (FileNotFoundException e) {
						Log.d("PJSLOG", "file not found");
						continue;
					}

					oDrawable.setBounds(left, top, right, bottom);
					oDrawable.draw(canvas);

					if (oDrawable.getBitmap() != null) oDrawable.getBitmap().recycle();
				} catch (RuntimeException e) {
					try {
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				} catch (Exception e) {
					try {
						Log.e("Load icon error", iconFrame.filename);
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				} catch (OutOfMemoryError e) {
					try {
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				}
			}

			/*=== Draw the Cutline ===*/
			getOutputProductCode(pageTemplate.mProductType);
			Bitmap cutline = null;
			// The poster cutline is used regardless of product type or page order.
			cutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.cutline_poster);

			if (cutline != null)
			{
				cutline.setHasAlpha(true);
				drawable = new BitmapDrawable(cutline);
				drawable.setBounds(0, 0, pageWidth, pageHeight);
				drawable.draw(canvas);
				if (drawable.getBitmap() != null) drawable.getBitmap().recycle();
			}

			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
