package fenralix.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import java.io.File;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.bigprint.BigPrintPageTemplate;
import fenralix.app.phonecase.MyPaint;
import fenralix.app.photoprint.id.ImageFile;

public class GlobalFunction {

	/*
	 * Renders a big-print page into a bitmap from a page template, its
	 * background, icon and shadow images, and the user's photos.
	 */
	public static Bitmap getBigPrintBitmap(int mode, Context context, BigPrintPageTemplate temp,
			ArrayList<ImageFile> mImageFileAddList,
			String shadowName, int printType, int paperType) {
		// Mode 0 renders at quarter scale, and other modes at full scale. Any exception or
		// out-of-memory error is only printed, and the method returns null, so callers must handle
		// null.
		String shadowFileName = shadowName.toLowerCase();
		Bitmap dstBitmap = null;
		try {
			float setLeft;
			float setRight;
			float setTop;
			float setBottom;
			
			// margins around the page, scaled to the paper type
			if (paperType == 0) {
				// Margins are fixed amounts on a reference sheet, scaled to the page size. For
				// example, a landscape page 1492 by 1054 on paperType 0 gets left and right
				// margins of 1492/746*27 = 54 and top and bottom margins of 1054/527*26.5 = 53.
				// Any other paper type has no margins.
				if (temp.getPageWidth() > temp.getPageHeight()) {	// landscape
					setLeft = 27.0f;
					setRight = 27.0f;
					setBottom = 26.5f;
					setTop = 26.5f;

					setLeft = (temp.getPageWidth() / 746.0f) * setLeft;
					setRight = (temp.getPageWidth() / 746.0f) * setRight;
					setTop = (temp.getPageHeight() / 527.0f) * setBottom;
					setBottom = (temp.getPageHeight() / 527.0f) * setBottom;
				} else {		// portrait
					setLeft = 26.5f;
					setRight = 26.5f;
					setBottom = 27.0f;
					setTop = 27.0f;

					setLeft = (temp.getPageWidth() / 527.0f) * setLeft;
					setRight = (temp.getPageWidth() / 527.0f) * setRight;
					setTop = (temp.getPageHeight() / 746.0f) * setBottom;
					setBottom = (temp.getPageHeight() / 746.0f) * setBottom;
				}
			} else if (paperType == 1) {
				if (temp.getPageWidth() > temp.getPageHeight()) {	// landscape
					setLeft = 42.0f;
					setRight = 42.0f;
					setBottom = 41.0f;
					setTop = 41.0f;

					setLeft = (temp.getPageWidth() / 716.0f) * setLeft;
					setRight = (temp.getPageWidth() / 716.0f) * setRight;
					setTop = (temp.getPageHeight() / 506.0f) * setBottom;
					setBottom = (temp.getPageHeight() / 506.0f) * setBottom;
				} else {	// portrait
					setLeft = 41.0f;
					setRight = 41.0f;
					setBottom = 42.0f;
					setTop = 42.0f;

					setLeft = (temp.getPageWidth() / 506.0f) * setLeft;
					setRight = (temp.getPageWidth() / 506.0f) * setRight;
					setTop = (temp.getPageHeight() / 716.0f) * setBottom;
					setBottom = (temp.getPageHeight() / 716.0f) * setBottom;
				}
			} else if (paperType == 2) {
				if (temp.getPageWidth() > temp.getPageHeight()) {	// landscape
					setLeft = 56.0f;
					setRight = 56.0f;
					setBottom = 54.0f;
					setTop = 54.0f;

					setLeft = (temp.getPageWidth() / 688.0f) * setLeft;
					setRight = (temp.getPageWidth() / 688.0f) * setRight;
					setTop = (temp.getPageHeight() / 484.0f) * setBottom;
					setBottom = (temp.getPageHeight() / 484.0f) * setBottom;
				} else {	// portrait
					setLeft = 54.0f;
					setRight = 54.0f;
					setBottom = 56.0f;
					setTop = 56.0f;

					setLeft = (temp.getPageWidth() / 484.0f) * setLeft;
					setRight = (temp.getPageWidth() / 484.0f) * setRight;
					setTop = (temp.getPageHeight() / 688.0f) * setBottom;
					setBottom = (temp.getPageHeight() / 688.0f) * setBottom;
				}
			} else {
				setLeft = 0.0f;
				setRight = 0.0f;
				setTop = 0.0f;
				setBottom = 0.0f;
			}

			String bgFileName = temp.getBackgroundImageName();
			
			float scale = 0.0f;
			float bitmapWidth = 0.0f;
			float bitmapHeight = 0.0f;
			int scaleSize = 0;
			// scaleSize is passed as the decode size to every image load below.
			if ( mode == 0 ) {
				scale = 0.25f;
				// Example: the page above in mode 0 gives a bitmap of (1492+108)*0.25 = 400 by
				// (1054+106)*0.25 = 290. Casting to int truncates any fraction.
				bitmapWidth = (temp.getPageWidth() + setLeft + setRight) * scale;
				bitmapHeight = (temp.getPageHeight() + setTop + setBottom) * scale;
				
				scaleSize = 512;
			}
			else {
				scale = 1.0f;
				bitmapWidth = (temp.getPageWidth() + setLeft + setRight) * scale;
				bitmapHeight = (temp.getPageHeight() + setTop + setBottom) * scale;
				
				scaleSize = 1024;
			}
			int bmpWidthInt = (int) bitmapWidth;
			int bmpHeightInt = (int) bitmapHeight;
			
			dstBitmap = Bitmap.createBitmap(bmpWidthInt, bmpHeightInt, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(dstBitmap);
			
			float rleft = setLeft * scale;
			float rtop = setTop * scale;
			float rwidth = temp.getPageWidth() * scale;
			float rheight = temp.getPageHeight() * scale;
			Bitmap tempBitmap = null;
			MyPaint paint = new MyPaint();
			Rect src;
			Rect dest;
			tempBitmap = Utils.getSafeDecodeBitmap(GlobalConst.BIGPRINT_BACKGROUND_DIR + bgFileName, scaleSize);
			if (tempBitmap != null) {
				src = new Rect(0, 0, tempBitmap.getWidth(), tempBitmap.getHeight());
				dest = new Rect((int)rleft, (int)rtop, (int)(rleft + rwidth), (int)(rtop + rheight));
				c.drawBitmap(tempBitmap, src, dest, paint);
				tempBitmap.recycle();
			}
			
			Paint pnt = new Paint();
			int color = Color.parseColor("#b3b3b3");
			pnt.setColor(color);
	        if ( mode == 0 ) {
	        	float left = rleft;
	        	float top = rtop;
	        	float right = rleft + rwidth;
	        	float bottom = rtop + rheight;
				c.drawRect(left, top, right, bottom, pnt);
	        }
		
	        // Layer order depends on loop order. Icons with "low" in their id go beneath the
	        // photos and "high" ones above. An id containing both is drawn twice.
	        for (int i = 0; i < temp.mListIconFrame.size(); i++) {
				BigPrintPageTemplate.IconFrame iconFrame = temp.mListIconFrame.get(i);
				if (iconFrame.id.contains("low")) {		// icons drawn below the photos
					float ux = (iconFrame.x + setLeft) * scale;
					float uy = (iconFrame.y + setTop) * scale;
					float uw = iconFrame.width * scale;
					float uh = iconFrame.height * scale;
					
					tempBitmap = Utils.getSafeDecodeBitmap(GlobalConst.BIGPRINT_ICON_DIR + iconFrame.filename, scaleSize);
					if (tempBitmap != null) {
						src = new Rect(0, 0, tempBitmap.getWidth(), tempBitmap.getHeight());
						dest = new Rect((int)ux, (int)uy, (int)(ux + uw), (int)(uy + uh));
						c.drawBitmap(tempBitmap, src, dest, paint);
						tempBitmap.recycle();
					}
				}
			}
	        
	        for (int i = 0; i < temp.mListDecoIconFrame.size(); i++) {
				BigPrintPageTemplate.IconFrame iconFrame = temp.mListDecoIconFrame.get(i);
				if (iconFrame.id.contains("low")) {		// icons drawn below the photos
					float ux = (iconFrame.x + setLeft) * scale;
					float uy = (iconFrame.y + setTop) * scale;
					float uw = iconFrame.width * scale;
					float uh = iconFrame.height * scale;
					
					tempBitmap = Utils.getSafeDecodeBitmap(GlobalConst.BIGPRINT_ICON_DIR + iconFrame.filename, scaleSize);
					if (tempBitmap != null) {
						src = new Rect(0, 0, tempBitmap.getWidth(), tempBitmap.getHeight());
						dest = new Rect((int)ux, (int)uy, (int)(ux + uw), (int)(uy + uh));
						c.drawBitmap(tempBitmap, src, dest, paint);
						tempBitmap.recycle();
					}
				}
			}
			
			for (int i = 0; i < temp.mListImageFrame.size(); i++) {
				float ux, uy, uw, uh;
				
				// A frame starting left of the page is clamped to the page edge and loses the
				// hidden part. For example, x -20 and width 200 draw 180 units from the left
				// margin. A frame running past the right edge is cut at the page width. For
				// example, x 1400 and width 200 on a page 1492 wide keep 92.
				if (temp.mListImageFrame.get(i).x < 0) {
					ux = rleft;
					uw = (temp.mListImageFrame.get(i).width + temp.mListImageFrame.get(i).x) * scale;
					if ((temp.mListImageFrame.get(i).width + temp.mListImageFrame.get(i).x) > temp
							.getPageWidth()) {
						uw = temp.getPageWidth() * scale;
					}
				} else {
					ux = (temp.mListImageFrame.get(i).x + setLeft) * scale;
					uw = temp.mListImageFrame.get(i).width * scale;
					if ((temp.mListImageFrame.get(i).width + temp.mListImageFrame.get(i).x) > temp
							.getPageWidth()) {
						uw = (temp.getPageWidth() - temp.mListImageFrame.get(i).x) * scale;
					}
				}
				if (temp.mListImageFrame.get(i).y < 0) {
					uy = rtop;
					uh = (temp.mListImageFrame.get(i).height + temp.mListImageFrame.get(i).y)
							* scale;
					if ((temp.mListImageFrame.get(i).height + temp.mListImageFrame.get(i).y) > temp
							.getPageHeight()) {
						uh = temp.getPageHeight() * scale;
					}
				} else {
					uy = (temp.mListImageFrame.get(i).y + setTop) * scale;
					uh = temp.mListImageFrame.get(i).height * scale;
					if ((temp.mListImageFrame.get(i).height + temp.mListImageFrame.get(i).y) > temp
							.getPageHeight()) {
						uh = (temp.getPageHeight() - temp.mListImageFrame.get(i).y) * scale;
					}
				}

				// Photos are matched to frames by index. Once the photo list runs out, the
				// remaining frames are left undrawn.
				if (i < mImageFileAddList.size()) {
					ImageFile imageFile = mImageFileAddList.get(i);
					if (imageFile == null) {
						if (mode == 0) {
							int colorImgPaste = Color.parseColor("#b3b3b3");
							pnt.setColor(colorImgPaste);
				        	int left = (int) ux;
				        	int top = (int) uy;
				        	int right = (int) (ux + uw);
				        	int bottom = (int) (uy + uh);
							c.drawRect(left, top, right, bottom, pnt);
							
							int colorImgPasteGround = Color.parseColor("#e6e6e6");
							pnt.setColor(colorImgPasteGround);
							// In the preview, an empty slot shows a one-pixel darker border around
							// a lighter fill.
							c.drawRect(left + 1, top + 1, right - 2, bottom - 2, pnt);
							continue;
						} else {
							int colorImgGround = Color.parseColor("#b5b5b5");
							pnt.setColor(colorImgGround);
							c.drawRect((int) ux, (int) uy, (int) (ux + uw), (int) (uy + uh), pnt);
							
							tempBitmap = Utils.getSafeDecodeBitmapFromRes(context, R.drawable.gray_blank_image, 512);
							src = new Rect(0, 0, tempBitmap.getWidth(), tempBitmap.getHeight());
							
							// The blank placeholder is drawn as a square with side equal to the
							// shorter frame edge, centred along the longer edge.
							if (uw > uh) {
								ux = ux + ((uw - uh) / 2);
								uw = uh;
							} else if (uw < uh) {
								uy = uy + ((uh - uw) / 2);
							}
							dest = new Rect((int)ux, (int)uy, (int)(ux + uw), (int)(uy + uw));
							
							c.drawBitmap(tempBitmap, src, dest, paint);
							tempBitmap.recycle();
						}
					} else {
						if(imageFile.m_bSNS)
							imageFile.m_strFilePath = imageFile.m_strFilePath + "_.jpg";
						String path = imageFile.m_strFilePath;
						// A missing photo file leaves the frame showing only what was drawn
						// beneath it.
						if (new File(path).exists() == false) {
							continue;
						}

						// Only the preview resets rotation and crop to fit this frame. Other modes
						// use the crop the image file already holds.
						if (mode == 0) {
							imageFile.setInitRotationAndImageSize();
							imageFile.setCropRect(temp.mListImageFrame.get(i).width, temp.mListImageFrame.get(i).height);
						}

						tempBitmap = Utils.getSafeDecodeBitmapAndRotate(path, scaleSize, imageFile.getRotation());
						// Crop edges are kept in the image's own size, so they are rescaled to the
						// decoded bitmap. For example, decoded width 512 and getRWidth 2048 give a
						// rate of 0.25, so a crop left of 400 becomes 100.
						float decodeSizeRate = (float) tempBitmap.getWidth() / imageFile.getRWidth();
						int rcLeft  = (int)(imageFile.mCropLeft * decodeSizeRate);
						int rcTop   = (int)(imageFile.mCropTop * decodeSizeRate);
						int rcWidth = (int)((imageFile.mCropRight - imageFile.mCropLeft) * decodeSizeRate);
						int rcHeight= (int)((imageFile.mCropBottom - imageFile.mCropTop) * decodeSizeRate);
						
						// Clamps the crop rectangle to the decoded bitmap so the source rect stays
						// inside it.
						if (rcLeft < 0)	{rcLeft = 0;}
						if (rcTop  < 0)	{rcTop  = 0;}
						if (rcLeft + rcWidth > tempBitmap.getWidth()) {
							rcWidth = tempBitmap.getWidth() - rcLeft;
						}
						if (rcTop + rcHeight > tempBitmap.getHeight()) {
							rcHeight = tempBitmap.getHeight() - rcTop;
						}
						
						if (tempBitmap != null) {
							src = new Rect(rcLeft, rcTop, rcLeft + rcWidth, rcTop + rcHeight);
							dest = new Rect((int)ux, (int)uy, (int)(ux + uw), (int)(uy + uh));
							c.drawBitmap(tempBitmap, src, dest, paint);
							tempBitmap.recycle();
						}
					}
				} else {
					break;
				}

			}
			
			for (int i = 0; i < temp.mListIconFrame.size(); i++) {
				BigPrintPageTemplate.IconFrame iconFrame = temp.mListIconFrame.get(i);
				if (iconFrame.id.contains("high")) {	// icons drawn above the photos
					float ux = (iconFrame.x + setLeft) * scale;
					float uy = (iconFrame.y + setTop) * scale;
					float uw = iconFrame.width * scale;
					float uh = iconFrame.height * scale;

					tempBitmap = Utils.getSafeDecodeBitmap(GlobalConst.BIGPRINT_ICON_DIR + iconFrame.filename, scaleSize);
					if (tempBitmap != null) {
						src = new Rect(0, 0, tempBitmap.getWidth(),	tempBitmap.getHeight());
						dest = new Rect((int) ux, (int) uy, (int) (ux + uw), (int) (uy + uh));
						c.drawBitmap(tempBitmap, src, dest, paint);
						tempBitmap.recycle();
					}
				}
			}
			
			for (int i = 0; i < temp.mListDecoIconFrame.size(); i++) {
				BigPrintPageTemplate.IconFrame iconFrame = temp.mListDecoIconFrame.get(i);
				if (iconFrame.id.contains("high")) {	// icons drawn above the photos
					float ux = (iconFrame.x + setLeft) * scale;
					float uy = (iconFrame.y + setTop) * scale;
					float uw = iconFrame.width * scale;
					float uh = iconFrame.height * scale;

					tempBitmap = Utils.getSafeDecodeBitmap(GlobalConst.BIGPRINT_ICON_DIR + iconFrame.filename, scaleSize);
					if (tempBitmap != null) {
						src = new Rect(0, 0, tempBitmap.getWidth(),	tempBitmap.getHeight());
						dest = new Rect((int) ux, (int) uy, (int) (ux + uw), (int) (uy + uh));
						c.drawBitmap(tempBitmap, src, dest, paint);
						tempBitmap.recycle();
					}
				}
			}
			
			if ( mode == 1 ) {
				int l = (int)setLeft;
				int t = (int)setTop;
				int w = (int)(bitmapWidth - (setLeft * 2.0f));
				int h = (int)(bitmapHeight - (setTop * 2.0f));
				// Takes the page area out and puts it back at the same place after filling the
				// canvas, so only the margins keep the fill. With scale 1.0 in this mode, the
				// unscaled margins match pixels.
				Bitmap mImg = Bitmap.createBitmap(dstBitmap, l, t, w, h);
				
				int bgColor3 = -1052689;
				c.drawColor(bgColor3);
				Rect src3 = new Rect(0, 0, mImg.getWidth(), mImg.getHeight());
				Rect dest3 = new Rect(
						l, 
						t,
						(int)(bitmapWidth - setLeft), 
						(int)(bitmapHeight - setTop));
				c.drawBitmap(mImg, src3, dest3, paint);
				
				if (mImg != null) {
					mImg.recycle();
				}
			}
			
			// The shadow is stretched over the whole bitmap, margins included, and drawn after the
			// margin fill so it lies on top.
			tempBitmap = Utils.getSafeDecodeBitmap(GlobalConst.BIGPRINT_SHADOW_DIR + shadowFileName, scaleSize);
			if (tempBitmap != null) {
				src = new Rect(0, 0, tempBitmap.getWidth(), tempBitmap.getHeight());
				dest = new Rect(0, 0, bmpWidthInt, bmpHeightInt);
				c.drawBitmap(tempBitmap, src, dest, paint);
				tempBitmap.recycle();
			}
			
			// trim the margins off the finished page
			if ( mode == 2 ) {
				if ( printType == 0 || printType == 10 ) {
					// Top and bottom are cut equally because every paper type sets them to the
					// same value.
					int l = (int)setLeft; 
					int t = (int)setTop; 
					int w = (int)(bitmapWidth - setLeft * 2.0f); 
					int h = (int)(bitmapHeight - 2.0f * setTop);
					Bitmap mImg = Bitmap.createBitmap(dstBitmap, l, t, w, h);
					return mImg;
				}
				// Keeps the left and top margins but cuts less from the right and bottom. For
				// paperType 0 landscape 1492 wide, the right margin is 40 against 54 on the left.
				// Paper types outside 0 to 2 keep zero margins.
				if ( printType == 1 ) {
					// narrower margins on the right and bottom
					if ( paperType == 0 ) {
						if (temp.getPageWidth() > temp.getPageHeight()) {	// landscape	
							setRight = (temp.getPageWidth() / 746.0f) * 20.0f;
							setBottom = (temp.getPageHeight() / 527.0f) * 21.0f;
						} else {	// portrait	
							setRight = (temp.getPageWidth() / 527.0f) * 21.0f;
							setBottom = (temp.getPageHeight() / 746.0f) * 21.0f;
						}
					}
					else if (paperType == 1){
						if (temp.getPageWidth() > temp.getPageHeight()) {	// landscape	
							setRight = (temp.getPageWidth() / 716.0f) * 33.0f;
							setBottom = (temp.getPageHeight() / 506.0f) * 31.0f;
						} else {	// portrait	
							setRight = (temp.getPageWidth() / 506.0f) * 31.0f;
							setBottom = (temp.getPageHeight() / 716.0f) * 34.0f;
						}
					}
					else if (paperType == 2){
						if (temp.getPageWidth() > temp.getPageHeight()) {	// landscape	
							setRight = (temp.getPageWidth() / 688.0f) * 44.0f;
							setBottom = (temp.getPageHeight() / 484.0f) * 43.0f;
						} else {	// portrait	
							setRight = (temp.getPageWidth() / 484.0f) * 43.0f;
							setBottom = (temp.getPageHeight() / 688.0f) * 47.0f;
						}
					}
					
					int l = (int)setLeft; 
					int t = (int)setTop; 
					int w = (int)(bitmapWidth - setLeft - setRight); 
					int h = (int)(bitmapHeight - setTop - setBottom);
					Bitmap mImg = Bitmap.createBitmap(dstBitmap, l, t, w, h);
					return mImg;
				}
			}
			
			return dstBitmap;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
