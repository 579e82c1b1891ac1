/*
 * Builds the Android bitmaps used while preparing a photo print: rotating photos to portrait,
 * padding them to a paper aspect ratio, drawing crop frames and shaded overlays, and rendering
 * previews with an optional taken-date stamp and white border. The two preview builders decode the
 * photo through Utils.getSafeDecodeBitmap, rotate landscape images with getRotatedBitmap, pad
 * print type 2 with makePreviewBitmap_withImageFullInSetting, scale the result into a 600x800 box,
 * and map the crop rectangle stored on PrintPhoto into that scaled space. setCropCoordinate seeds
 * the PrintPhoto crop fields in portrait source pixels, and showCropLine moves them during drags
 * and renders the frame overlay. isValidPrintImage and isCanPrintImage check a crop's pixel size
 * against per-print-size minimums. Several helpers recycle the bitmap they are given, so callers
 * must use only the returned bitmap afterwards.
 */
package fenralix.app.photoprint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import fenralix.app.R;
import fenralix.app.data.PrintPhoto;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PrintOptionImageUtils {
	/**
	 * Stroke width in pixels for the crop-frame lines drawn by showCropLine; it is public, static
	 * and not final, so any caller that changes it affects every later frame.
	 */
	public static int 			DRAW_WIDTH = 4;
	
	/**
	 * Bitmap을 회전시키는 함수
	 * @param bitmap Bitmap
	 * @param bRotate 회전여부
	 * @return 회전된 Bitmap
	 */
	public static Bitmap getRotatedBitmap(Bitmap bitmap, boolean bRotate)
	{
		// Portrait bitmaps, and square ones unless bRotate is set, come back unchanged and are not
		// recycled, so callers can detect rotation by comparing references. Landscape bitmaps are
		// turned 90 degrees clockwise, so 4000x3000 becomes 3000x4000.
		if(bitmap.getHeight() > bitmap.getWidth() || (bitmap.getHeight() == bitmap.getWidth() && bRotate == false))
			return bitmap;
		
		Matrix mtx = new Matrix();
        mtx.postRotate(90);
        
        Bitmap rotatedBitmap = null;
        try {
        	rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
		} catch (OutOfMemoryError e) {
			// If memory runs out, the rotation is retried at half scale: 4000x3000 then becomes
			// 1500x2000. An out-of-memory error on the retry is not caught here and reaches the
			// caller.
			mtx.postScale(0.5f, 0.5f);
			rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
		}
        // The source is recycled only after the rotated copy exists, and any exception from
        // recycle is printed and ignored.
        try {
        	bitmap.recycle();	
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return rotatedBitmap;
	}
	
	/**
	 * 원본크기변경없이 이미지의 전부가 보이게 배치하는 함수
	 * @param bitmap Bitmap
	 * @param fXRate x축 방향으로의 순수인화크기
	 * @param fYRate y축 방향으로의 순수인화크기
	 * @return 가공된 Bitmap
	 */
	public static Bitmap makePreviewBitmap_withImageFull(Bitmap bitmap, float fXRate, float fYRate)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int drawWidth = 0;
		int drawHeight = 0;
		int lineWidth = 2;
		
		// Compares the image's height/width ratio with the paper's fYRate/fXRate. A taller image
		// is widened to the paper ratio at full height; otherwise it is heightened at full width.
		// Example: 300x600 on 4x6 paper gives 2 > 1.5, so the canvas is 400x600 with 50 px of
		// white on each side.
		if((float)height/(float)width > fYRate/fXRate)
		{
			drawWidth = (int)((float)height * fXRate/fYRate);
			drawHeight = height;
			lineWidth = (int)((float)height / 35);
		}
		else
		{
			drawWidth = width;
			drawHeight = (int)((float)width * fYRate/fXRate);
			lineWidth = (int)((float)width / 35);
		}
		
		Canvas canvas = new Canvas();
		Bitmap bmp = null;
		Paint p = new Paint();
		try {
			bmp = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.ARGB_8888);
			canvas.setBitmap( bmp );
		} catch (OutOfMemoryError e) {
			// The fallback allocates a half-size bitmap and scales the canvas by 0.5, so the
			// full-size rectangles below still map onto it. A second out-of-memory error is not
			// caught.
			bmp = Bitmap.createBitmap(drawWidth / 2, drawHeight / 2, Bitmap.Config.ARGB_8888);
			canvas.setBitmap( bmp );
			canvas.scale(0.5f, 0.5f);
		}		
		canvas.drawColor(Color.WHITE);
		
		Rect srcRect = new Rect(0, 0, width, height);
		// Centers the unscaled source in the canvas, offset by half the spare width and half the
		// spare height; one of the two is always zero.
		Rect imageRect = new Rect((drawWidth - width) /2, (drawHeight - height) /2, (drawWidth + width) /2, (drawHeight + height) /2);
		Rect previewRect = new Rect(0, 0, drawWidth, drawHeight);
		
		canvas.drawBitmap(bitmap, srcRect, imageRect, p);
		
		// The input is recycled after drawing, and exceptions from recycle are swallowed, so the
		// caller must keep only the returned bitmap.
		try {
			bitmap.recycle();
		} catch (Exception e) {
		}
		
		return bmp;		
	}
	/**
	 * 원본크기변경없이 이미지의 전부가 보이게 배치하는 함수
	 * @param bitmap Bitmap
	 * @param fXRate x축 방향으로의 순수인화크기
	 * @param fYRate y축 방향으로의 순수인화크기
	 * @return 가공된 Bitmap
	 */
	public static Bitmap makePreviewBitmap_withImageFullInSetting(Bitmap bitmap, float fXRate, float fYRate,boolean bWhite)
	{
		// Uses the same padding geometry as makePreviewBitmap_withImageFull, but has no
		// out-of-memory fallback and fills the margin white when bWhite is true and gray
		// otherwise. The input bitmap is recycled.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int drawWidth = 0;
		int drawHeight = 0;
		int lineWidth = 2;
		
		if((float)height/(float)width > fYRate/fXRate)
		{
			drawWidth = (int)((float)height * fXRate/fYRate);
			drawHeight = height;
			lineWidth = (int)((float)height / 35);
		}
		else
		{
			drawWidth = width;
			drawHeight = (int)((float)width * fYRate/fXRate);
			lineWidth = (int)((float)width / 35);
		}
		
		Canvas canvas = new Canvas();
		Bitmap bmp = null;
		Paint p = new Paint();
		
		bmp = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.ARGB_8888);
		canvas.setBitmap( bmp );
		if(bWhite)
			canvas.drawColor(Color.WHITE);
		else
			canvas.drawColor(Color.GRAY);
		
		Rect srcRect = new Rect(0, 0, width, height);
		Rect imageRect = new Rect((drawWidth - width) /2, (drawHeight - height) /2, (drawWidth + width) /2, (drawHeight + height) /2);
		Rect previewRect = new Rect(0, 0, drawWidth, drawHeight);
		
		canvas.drawBitmap(bitmap, srcRect, imageRect, p);
		
		try {
			bitmap.recycle();
		} catch (Exception e) {
		}
		
		return bmp;		
	}
	
	/**
	 * 원본크기변경없이 인화영역이 전부가 보이게 배치하는 함수
	 * @param bitmap Bitmap
	 * @param fXRate x축 방향으로의 순수인화크기
	 * @param fYRate y축 방향으로의 순수인화크기
	 * @return 가공된 Bitmap
	 */
	public static Bitmap makePreviewBitmap_withPaperFull(Bitmap bitmap, float fXRate, float fYRate)
	{
		// The output keeps the source size and gets a translucent red rectangle around the largest
		// centered area that has the paper's aspect ratio. The input is recycled.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int drawWidth = 0;
		int drawHeight = 0;
		int lineWidth = 2;
		
		// Example: 300x600 on 4x6 paper has a ratio of 2 > 1.5, so the frame is 300 wide and
		// 300*6/4 = 450 high, spanning y = 75 to 525, with a stroke of 300/35 = 8 px.
		if((float)height/(float)width > fYRate/fXRate)
		{
			drawWidth = width;
			drawHeight = (int)((float)width * fYRate/fXRate);
			lineWidth = (int)((float)width / 35);
		}
		else
		{
			drawWidth = (int)((float)height * fXRate/fYRate);
			drawHeight = height;
			lineWidth = (int)((float)height / 35);
		}
		
		Canvas canvas = new Canvas();
		Bitmap bmp = null;
		Paint p = new Paint();
		bmp = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		canvas.setBitmap( bmp );
		
		Rect srcRect = new Rect(0, 0, width, height);
		
		// The source and destination rects are the same, so the photo is copied 1:1 before the
		// frame is stroked over it.
		canvas.drawBitmap( bitmap, srcRect, srcRect, p );
		Rect outLine = new Rect( (width - drawWidth)/2, (height - drawHeight)/2, (width + drawWidth)/2, (height + drawHeight)/2 );
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(lineWidth);
		// ARGB red with alpha 0x99, so the photo stays visible under the frame line.
		p.setColor(0x99FF0000);
		canvas.drawRect( outLine, p );
		
		try {
			bitmap.recycle();
		} catch (Exception e) {
		}
		
		return bmp;		
	}
	
	/**
	 * 인화미리보기 이미지를 생성하는 함수
	 * @param photo PrintPhoto
	 * @return 생성된 Bitmap
	 */
	public static Bitmap makePrintPreviewBitmap(Context context, PrintPhoto photo, boolean bAutoSet)
	{
		// Builds the on-screen preview. It decodes at reduced size, turns the image to portrait,
		// pads print type 2, scales into 600x800, and computes or maps the crop. For type 1 it
		// then cuts out the crop. Finally it draws the date stamp, the border, a disapproval sign
		// for crops too small to print, and a black outline.
		Canvas canvas;
		Bitmap printPreviewBitmap;
		
		//원본파일의 가로, 세로를 결정한다.
		int realWidth = photo.m_nWidth;
		int realHeight = photo.m_nHeight;
		boolean bRotated = false;
		
		// The stored source size is swapped to portrait to match the bitmap that getRotatedBitmap
		// produces, so the rates computed later compare the same axes.
		if(realWidth > realHeight)
		{
			realWidth = photo.m_nHeight;
			realHeight = photo.m_nWidth;
			bRotated = true;
		}
		
		//전부보이기 인화영역 크기 변경
		if(photo.m_nPrintType == 2 )
		{
			// Grows the source size to the paper ratio in the same way the padded bitmap grows.
			// Example: 3000x4000 on 4x6 paper gives 3000/4 = 750 > 4000/6 ≈ 667, so realHeight
			// becomes 3000*6/4 = 4500.
			if((float)realWidth/photo.m_fXRate > (float)realHeight/photo.m_fYRate)
				realHeight = (int)((float)realWidth * photo.m_fYRate/photo.m_fXRate);
			else
				realWidth = (int)((float)realHeight * photo.m_fXRate/photo.m_fYRate);
		}
		
		//크기 줄임
		Bitmap decodedBitmap = Utils.getSafeDecodeBitmap(photo.m_strFullPath, 200);
		printPreviewBitmap = getRotatedBitmap(decodedBitmap, bRotated);
		// getRotatedBitmap returns its argument unchanged when it does not rotate, so reference
		// inequality means the image was turned. That later decides how the date text is oriented.
		boolean isRotatedImage = !printPreviewBitmap.equals(decodedBitmap);
		
		int fullWidth = 0;
		int fullHeight = 0;
		//전부다 보이기 리사이징
		if(photo.m_nPrintType == 2)
		{
			// Keeps the unpadded image size so the date stamp can later be moved off the blank
			// padding.
			fullWidth = printPreviewBitmap.getWidth();
			fullHeight = printPreviewBitmap.getHeight();
			printPreviewBitmap = makePreviewBitmap_withImageFullInSetting(printPreviewBitmap, photo.m_fXRate, photo.m_fYRate,true);
		}
		
		float fCropLeft = photo.m_cropLeft;
		float fCropRight = photo.m_cropRight;
		float fCropBottom = photo.m_cropBottom;
		float fCropTop = photo.m_cropTop;
		
		//정비율을 파악하고 너비를 결정한다
		float fImgRealRate = (float)printPreviewBitmap.getWidth()/printPreviewBitmap.getHeight();
		// Fits the bitmap inside a 600x800 box while keeping its aspect. Images narrower than 3:4
		// are pinned to height 800; others are pinned to width 600. Example: a 3000x4000 bitmap
		// has a rate of 0.75, which is not below 0.75, so it becomes 600x800.
		float fPreviewRate = (float)600/800;
		float fWidth = 0;
		float fHeight = 0;
		if(fPreviewRate > fImgRealRate)
		{
			fHeight = 800;
			fWidth = (float)printPreviewBitmap.getWidth()/printPreviewBitmap.getHeight() * fHeight;
		}
		else
		{
			fWidth = 600;
			fHeight = (float)printPreviewBitmap.getHeight()/printPreviewBitmap.getWidth() * fWidth;	
		}
		int nWidth = (int)fWidth;
		int nHeight = (int)fHeight;
		
		Bitmap resizeBitmap;
		try {
			// If scaling runs out of memory, the unscaled bitmap is used. rate1 and rate2 divide
			// by the actual result size, so the crop mapping still holds.
			resizeBitmap = Bitmap.createScaledBitmap(printPreviewBitmap, nWidth, nHeight, true);	
		} catch (OutOfMemoryError e) {
			resizeBitmap = printPreviewBitmap;
		}
		// Factors from preview pixels to portrait source pixels. Example: 3000/600 = 5 and
		// 4000/800 = 5.
		float rate1 = (float)realWidth/(float)resizeBitmap.getWidth();
		float rate2 = (float)realHeight/(float)resizeBitmap.getHeight();
		
		// createScaledBitmap can return the same instance when the size already matches, so the
		// old bitmap is recycled only when a new one was made.
		if(!resizeBitmap.equals(printPreviewBitmap))
			printPreviewBitmap.recycle();
		printPreviewBitmap = resizeBitmap;
		
		// With no stored crop (m_cropLeft is -1) or with bAutoSet, a centered crop of the paper
		// ratio is built in preview pixels. The fCrop values first hold half-extents and are then
		// turned into edges. Example: 600x800 on 4x6 paper gives 150 > 133.3, so the half-height
		// is 400 and the half-width is 266.7, and the edges are left 33.3, right 566.7, top 0,
		// bottom 800.
		if(photo.m_cropLeft == -1 || bAutoSet)
		{
			if(fWidth/photo.m_fXRate > fHeight/photo.m_fYRate)
			{
				fCropTop = fHeight/2;
				fCropBottom = fHeight/2;
				fCropLeft = fHeight/2*photo.m_fXRate/photo.m_fYRate;
				fCropRight = fHeight/2*photo.m_fXRate/photo.m_fYRate;
			}
			else
			{
				fCropTop = fWidth/2*photo.m_fYRate/photo.m_fXRate;
				fCropBottom = fWidth/2*photo.m_fYRate/photo.m_fXRate;
				fCropLeft = fWidth/2;
				fCropRight = fWidth/2;
			}
			fCropLeft = fWidth/2- fCropLeft;
			fCropRight = fWidth/2+ fCropRight;
			fCropTop = fHeight/2- fCropTop;
			fCropBottom = fHeight/2+ fCropBottom;
		}
		else
		{
			// Otherwise the stored crop, which is in source pixels, is divided by the rates to
			// land in preview pixels.
			fCropLeft = fCropLeft/rate1;
			fCropRight = fCropRight/rate1;
			fCropBottom = fCropBottom/rate2;
			fCropTop = fCropTop/rate2;
		}
		
		// Print type 1 keeps only the crop. createScaledBitmap yields a bitmap of the crop size,
		// and drawBitmap then paints the crop region over it at 1:1. Example: edges 33 to 566 give
		// a 533x800 result.
		if(photo.m_nPrintType == 1)
		{
			int tmpWidth = (int)(fCropRight-fCropLeft);
			int tmpHeight = (int)(fCropBottom-fCropTop);
			Bitmap printPreviewBitmap1 = Bitmap.createScaledBitmap(printPreviewBitmap, tmpWidth, tmpHeight, true);
			canvas = new Canvas( printPreviewBitmap1 );
			canvas.drawBitmap(printPreviewBitmap, new Rect((int)fCropLeft, (int)fCropTop, (int)fCropRight, (int)fCropBottom), new Rect(0, 0, tmpWidth, tmpHeight), null);
			printPreviewBitmap = printPreviewBitmap1;
		}
		
		canvas = new Canvas( printPreviewBitmap );
		Paint bright = new Paint();
		bright.setARGB(128, 0, 0, 0);
		
		Log.e("Make Preview", "crop left="+fCropLeft+", crop top = "+fCropTop+", crop right = "+fCropRight+", crop bottom = "+fCropBottom);
		
		//인화정보 입력부분 (촬영날자)
		String takenDate = photo.m_strTakenDate;
		// The date stamp is drawn only when m_nTakenDate is 1 and the date string is not empty.
		if(photo.m_nTakenDate == 1 && !takenDate.equals(""))
		{
			Paint paint = new Paint();
			android.graphics.Typeface myTypeface = GlobalFunction.createFontTypeFace("arial.ttf", context);
			paint.setTypeface(myTypeface);
			paint.setStrokeWidth(7);
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setTextSize(27);
			int color = Color.rgb(255, 255, 255);
			paint.setColor(color);
			int shadowColor = Color.rgb(95, 95, 95);
			float shadowRadius = 1;
			float shadowOffsetX = 2;
			float shadowOffsetY = 2;
			paint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
			float rectWidth = fCropRight - fCropLeft;
			float rectHeight = fCropBottom - fCropTop;
			
			// The text size is round(0.96 * crop height / 25), and the insets are 4% of the crop's
			// width and height. Example: a crop height of 800 gives 768/25 = 30.72, so 31 px text,
			// and a bottom inset of 32.
			float fPadding = (float)(rectHeight*0.96);	
			float fWPadding = (float)(rectWidth*0.04);
			float fPVPadding = (float)(rectHeight *0.04);	
			
			// A type 2 preview contains blank padding, so the gap between the crop frame and the
			// actual image is added to the inset, keeping the stamp on the photo. Negative gaps
			// count as zero.
			if(photo.m_nPrintType == 2)
			{
				float fHPadding;
				float fVPadding;
				//프레임의 가로 비률이 작으면
				if((float)fullHeight/(float)fullWidth > rectHeight/rectWidth)
				{
					// The image is relatively taller than the crop, so it fills the crop's height
					// and leaves side gaps. Example: a 300x600 image in a 400x600 crop gives (400
					// - 300)/2 = 50.
					fVPadding = (float)(rectWidth - (float)fullWidth * (float)((float)rectHeight/(float)fullHeight))/2;
					fHPadding = 0;
				}
				else
				{
					fHPadding = (float)(rectHeight - (float)fullHeight * (float)((float)rectWidth/(float)fullWidth))/2;
					fVPadding = 0;
				}					
				fWPadding += fVPadding < 0 ? 0 : fVPadding;
				fPVPadding += fHPadding < 0 ? 0 : fHPadding;
			}
			
			int nTextSize = Math.round(Math.min(fPadding, fPadding)/25);			
			
			paint.setTextSize(nTextSize);
			
			Rect drStrRect = new Rect();
			paint.getTextBounds(takenDate, 0, takenDate.length(), drStrRect);
			// exactCenterY of the text bounds is negative, about half the glyph height above the
			// baseline. Its absolute value raises the baseline so the glyphs clear the inset line.
			int nya = Math.abs((int)drStrRect.exactCenterY());	
			
			//90* 회전된 그림에 글자를 추가할 때
			if(isRotatedImage)
			{
				// After rotate(90), x runs down the bitmap and y runs leftward. The negative y
				// therefore lands near the left edge, and the right-aligned text ends near the
				// bottom-left corner, reading along the original landscape orientation. Without
				// rotation, it ends near the bottom-right corner.
				canvas.save();
				canvas.rotate(90);
				canvas.drawText(takenDate, (float)printPreviewBitmap.getHeight() - fPVPadding, .0f - fWPadding - nya, paint);
				canvas.restore();
			}
			//회전 되지 않은 그림에 글자를 추가할 때
			else
				canvas.drawText(takenDate, (float)printPreviewBitmap.getWidth() - fWPadding, (float)printPreviewBitmap.getHeight() - fPVPadding - nya, paint);
		}
		
		//테두리 사용여부
		if(photo.m_nBorder == 1)
		{
			// The border thickness follows the paper width m_fXRate: below 5 gives 4, below 8
			// gives 5, otherwise 7, and the result is tripled, so a width of 4 gives 12 px. The
			// lines sit half a stroke inside each edge so the whole stroke stays on the bitmap.
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			int nStrokeWidth = 0;
			if(photo.m_fXRate < 5)
				nStrokeWidth = 4;
			else if(photo.m_fXRate < 8)
				nStrokeWidth = 5;
			else
				nStrokeWidth = 7;
			nStrokeWidth = nStrokeWidth * 3;
			paint.setStrokeWidth(nStrokeWidth);
			
			float width = printPreviewBitmap.getWidth();
			float height = printPreviewBitmap.getHeight();
			//윗줄 그리기
			canvas.drawLine(0, nStrokeWidth/2.0f, width, nStrokeWidth/2.0f, paint);
			//오른쪽줄 그리기
			canvas.drawLine(width-nStrokeWidth/2.0f, 0, width-nStrokeWidth/2.0f, height, paint);
			//아래줄 그리기
			canvas.drawLine(0, height-nStrokeWidth/2.0f, width, height-nStrokeWidth/2.0f, paint);
			//왼쪽줄 그리기
			canvas.drawLine(nStrokeWidth/2.0f, 0, nStrokeWidth/2.0f, height, paint);
		}
		// 인화 가능 표시 - 시작
		boolean bCanPrint = isValidPrintImage(fCropLeft*rate1, fCropTop*rate2, fCropRight*rate1, fCropBottom*rate2, photo.m_nPrintSize);
		// The preview-space crop is converted back to source pixels with rate1 and rate2 before
		// the size check. If the crop is too small, the disapproval drawable is stretched to
		// 600x800 and drawn at the origin. An out-of-memory error there only skips the sign.
		if( !bCanPrint ){
			try {
				Bitmap disapprove_sign_img = BitmapFactory.decodeResource(context.getResources(), R.drawable.disapprove_sign);
				Bitmap scaled_sign_img = Bitmap.createScaledBitmap(disapprove_sign_img, 600, 800, false);
				canvas.drawBitmap(scaled_sign_img, 0, 0, null);
				scaled_sign_img.recycle();
				disapprove_sign_img.recycle();
			} 
			catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			
		}
		// 인화 가능 표시 - 끝.
		
		Paint blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);
		// Because stroke/2 is integer 1, the top and bottom outlines sit 1 px inside the edge,
		// while the side lines sit stroke pixels in.
		int stroke = 2;
		blackPaint.setStrokeWidth(stroke);
		//위
		canvas.drawLine(0, stroke/2, printPreviewBitmap.getWidth(), stroke/2, blackPaint);
		//오른
		canvas.drawLine(printPreviewBitmap.getWidth()-stroke, 0, printPreviewBitmap.getWidth()-stroke, printPreviewBitmap.getHeight(), blackPaint);
		//아래
		canvas.drawLine(0, printPreviewBitmap.getHeight()-stroke/2, printPreviewBitmap.getWidth(), printPreviewBitmap.getHeight()-stroke/2, blackPaint);
		//왼
		canvas.drawLine(stroke, 0, stroke, printPreviewBitmap.getHeight(), blackPaint);	
		
		return printPreviewBitmap;
	}
	
	
	/**
	 * 인화미리보기 이미지를 생성하는 함수
	 * @param photo PrintPhoto
	 * @return 생성된 Bitmap
	 */
	public static Bitmap makePrintPreviewUploadBitmap(Context context, PrintPhoto photo, boolean bAutoSet)
	{
		// Follows the same path as makePrintPreviewBitmap up to the crop mapping, but decodes at
		// 256. The date is drawn on the uncropped preview at crop-relative positions, and only
		// then is type 1 cut out. The border enlarges the bitmap instead of covering the image.
		// Returns null when the crop overruns the preview, and draws the border and black outline
		// only when m_nBorder is not 0.
		Canvas canvas;
		Bitmap printPreviewBitmap;
		
		//원본파일의 가로, 세로를 결정한다.
		int realWidth = photo.m_nWidth;
		int realHeight = photo.m_nHeight;
		boolean bRotated = false;
		
		if(realWidth > realHeight)
		{
			realWidth = photo.m_nHeight;
			realHeight = photo.m_nWidth;
			bRotated = true;
		}
		
		//전부보이기 인화영역 크기 변경
		if(photo.m_nPrintType == 2 )
		{
			// The same portrait-ratio growth as in makePrintPreviewBitmap, so rate1 and rate2 map
			// into the padded image's source space.
			if((float)realWidth/photo.m_fXRate > (float)realHeight/photo.m_fYRate)
				realHeight = (int)((float)realWidth * photo.m_fYRate/photo.m_fXRate);
			else
				realWidth = (int)((float)realHeight * photo.m_fXRate/photo.m_fYRate);
		}
		
		//크기 줄임
		Bitmap decodedBitmap = Utils.getSafeDecodeBitmap(photo.m_strFullPath, 256);
		printPreviewBitmap = getRotatedBitmap(decodedBitmap, bRotated);
		boolean isRotatedImage = !printPreviewBitmap.equals(decodedBitmap);
		
		int fullWidth = 0;
		int fullHeight = 0;
		//전부다 보이기 리사이징
		if(photo.m_nPrintType == 2)
		{
			fullWidth = printPreviewBitmap.getWidth();
			fullHeight = printPreviewBitmap.getHeight();
			printPreviewBitmap = makePreviewBitmap_withImageFullInSetting(printPreviewBitmap, photo.m_fXRate, photo.m_fYRate,true);
		}
		
		float fCropLeft = photo.m_cropLeft;
		float fCropRight = photo.m_cropRight;
		float fCropBottom = photo.m_cropBottom;
		float fCropTop = photo.m_cropTop;
		
		//정비율을 파악하고 너비를 결정한다
		float fImgRealRate = (float)printPreviewBitmap.getWidth()/printPreviewBitmap.getHeight();
		float fPreviewRate = (float)600/800;
		float fWidth = 0;
		float fHeight = 0;
		if(fPreviewRate > fImgRealRate)
		{
			fHeight = 800;
			fWidth = (float)printPreviewBitmap.getWidth()/printPreviewBitmap.getHeight() * fHeight;
		}
		else
		{
			fWidth = 600;
			fHeight = (float)printPreviewBitmap.getHeight()/printPreviewBitmap.getWidth() * fWidth;	
		}
		int nWidth = (int)fWidth;
		int nHeight = (int)fHeight;
		
		Bitmap resizeBitmap;
		try {
			resizeBitmap = Bitmap.createScaledBitmap(printPreviewBitmap, nWidth, nHeight, true);	
		} catch (OutOfMemoryError e) {
			resizeBitmap = printPreviewBitmap;
		}
		float rate1 = (float)realWidth/(float)resizeBitmap.getWidth();
		float rate2 = (float)realHeight/(float)resizeBitmap.getHeight();
		
		if(!resizeBitmap.equals(printPreviewBitmap))
			printPreviewBitmap.recycle();
		printPreviewBitmap = resizeBitmap;
		
		if(photo.m_cropLeft == -1 || bAutoSet)
		{
			if(fWidth/photo.m_fXRate > fHeight/photo.m_fYRate)
			{
				fCropTop = fHeight/2;
				fCropBottom = fHeight/2;
				fCropLeft = fHeight/2*photo.m_fXRate/photo.m_fYRate;
				fCropRight = fHeight/2*photo.m_fXRate/photo.m_fYRate;
			}
			else
			{
				fCropTop = fWidth/2*photo.m_fYRate/photo.m_fXRate;
				fCropBottom = fWidth/2*photo.m_fYRate/photo.m_fXRate;
				fCropLeft = fWidth/2;
				fCropRight = fWidth/2;
			}
			fCropLeft = fWidth/2- fCropLeft;
			fCropRight = fWidth/2+ fCropRight;
			fCropTop = fHeight/2- fCropTop;
			fCropBottom = fHeight/2+ fCropBottom;
		}
		else
		{
			fCropLeft = fCropLeft/rate1;
			fCropRight = fCropRight/rate1;
			fCropBottom = fCropBottom/rate2;
			fCropTop = fCropTop/rate2;
		}
		
		// The canvas covers the full preview rather than a cropped copy, so the text positions
		// below are taken from the crop edges instead of the bitmap size.
		canvas = new Canvas( printPreviewBitmap );
		
		Log.e("Make Preview", "crop left="+fCropLeft+", crop top = "+fCropTop+", crop right = "+fCropRight+", crop bottom = "+fCropBottom);
		
		//인화정보 입력부분 (촬영날자)
		String takenDate = photo.m_strTakenDate;
		if(photo.m_nTakenDate == 1 && !takenDate.equals(""))
		{
			Paint paint = new Paint();
			android.graphics.Typeface myTypeface = GlobalFunction.createFontTypeFace("arial.ttf", context);
			paint.setTypeface(myTypeface);
			paint.setStrokeWidth(7);
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setTextSize(27);
			int color = Color.rgb(255, 255, 255);
			paint.setColor(color);
			int shadowColor = Color.rgb(95, 95, 95);
			float shadowRadius = 1;
			float shadowOffsetX = 2;
			float shadowOffsetY = 2;
			paint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
			float rectWidth = fCropRight - fCropLeft;
			float rectHeight = fCropBottom - fCropTop;
			
			float fPadding = (float)(rectHeight*0.96);	
			float fWPadding = (float)(rectWidth*0.04);
			float fPVPadding = (float)(rectHeight *0.04);	
			
			if(photo.m_nPrintType == 2)
			{
				float fHPadding;
				float fVPadding;
				//프레임의 가로 비률이 작으면
				if((float)fullHeight/(float)fullWidth > rectHeight/rectWidth)
				{
					fVPadding = (float)(rectWidth - (float)fullWidth * (float)((float)rectHeight/(float)fullHeight))/2;
					fHPadding = 0;
				}
				else
				{
					fHPadding = (float)(rectHeight - (float)fullHeight * (float)((float)rectWidth/(float)fullWidth))/2;
					fVPadding = 0;
				}					
				fWPadding += fVPadding < 0 ? 0 : fVPadding;
				fPVPadding += fHPadding < 0 ? 0 : fHPadding;
			}
			
			int nTextSize = Math.round(Math.min(fPadding, fPadding)/25);			
			
			paint.setTextSize(nTextSize);
			
			Rect drStrRect = new Rect();
			paint.getTextBounds(takenDate, 0, takenDate.length(), drStrRect);
			int nya = Math.abs((int)drStrRect.exactCenterY());	
			
			//90* 회전된 그림에 글자를 추가할 때
			if(isRotatedImage)
			{
				canvas.save();
				canvas.rotate(90);
				// With the canvas rotated 90 degrees, x = fCropBottom - fPVPadding runs down to
				// the crop's bottom. y = -(fCropLeft + inset + nya) places the line just right of
				// the crop's left edge.
				canvas.drawText(takenDate, fCropBottom - fPVPadding, (fCropLeft + fWPadding + nya) * -1, paint);
				canvas.restore();
			}
			//회전 되지 않은 그림에 글자를 추가할 때
			else
				canvas.drawText(takenDate, fCropRight - fWPadding, fCropBottom - fPVPadding - nya, paint);
		}
		
		Bitmap result;
		int resultWidth;
		int resultHeight;
		// Type 1 copies the crop out with createBitmap, which throws when the region exceeds the
		// source. A crop reaching past the right or bottom edge is instead logged and answered
		// with null.
		if(photo.m_nPrintType == 1)
		{
			int x = (int)fCropLeft;
			int y = (int)fCropTop;
			int width = (int)(fCropRight-fCropLeft);
			int height = (int)(fCropBottom-fCropTop);
			
			if( x+width > printPreviewBitmap.getWidth() || y+height > printPreviewBitmap.getHeight() ) {
				Log.e("Make Preview", "x="+x+" y="+y+" W="+width+" H="+height);
				return null;
			}
			
			result = Bitmap.createBitmap(printPreviewBitmap, x, y, width, height);
			resultWidth = result.getWidth();
			resultHeight = result.getHeight();
			// createBitmap can hand back the same instance when the region is the whole bitmap, so
			// the source is recycled only when a new bitmap was made.
			if(printPreviewBitmap != result ) {
				printPreviewBitmap.recycle();
				printPreviewBitmap = null;
			}
			
			if( photo.m_nBorder == 0 ) {
				return result;
			}
		}else {
			result = printPreviewBitmap;
			resultWidth = printPreviewBitmap.getWidth();
			resultHeight = printPreviewBitmap.getHeight();
			
			if( photo.m_nBorder == 0 ) {
				return result;
			}
		}
		
		//테두리 그리기
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		int nStrokeWidth = 0;
		// The thickness follows m_nPrintSize: below 4 gives 4; 6 or more, except 10, gives 7; and
		// 4, 5 and 10 give 5. The result is tripled, so size 2 gives 12 px.
		if(photo.m_nPrintSize < 4)
			nStrokeWidth = 4;
		else if(photo.m_nPrintSize >= 6 && photo.m_nPrintSize != 10)
			nStrokeWidth = 7;
		else
			nStrokeWidth = 5;
		nStrokeWidth = nStrokeWidth * 3;
		paint.setStrokeWidth(nStrokeWidth);
		
		// The new bitmap gains one stroke on every side, and the image is drawn inset by one
		// stroke. Example: 533x800 with a 12 px stroke gives 557x824, with the image at x 12 to
		// 545 and the right white line centered at 533 + 18 = 551.
		float width = resultWidth + nStrokeWidth * 2;
		float height = resultHeight + nStrokeWidth * 2;
		
		Bitmap newResult;
		newResult = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
		Canvas newCanvas = new Canvas(newResult);
		Rect srcRect = new Rect(0, 0, resultWidth, resultHeight);
		Rect dstRect = new Rect(nStrokeWidth, nStrokeWidth, (int)(resultWidth + nStrokeWidth), (int)(resultHeight + nStrokeWidth));
		
		// For type 1, printPreviewBitmap may already be recycled and null, so result is the
		// source. For type 2, both names point to the same bitmap. Either way the source is
		// recycled after being copied into newResult.
		if(photo.m_nPrintType == 1 ) {
			newCanvas.drawBitmap(result, srcRect, dstRect, null);
			if( result != null ) {
				result.recycle();
			}
		}
		else {
			newCanvas.drawBitmap(printPreviewBitmap, srcRect, dstRect, null);
			if( printPreviewBitmap != null ) {
				printPreviewBitmap.recycle();
			}
		}
		
		//윗줄 그리기
		newCanvas.drawLine(0, nStrokeWidth/2.0f, width, nStrokeWidth/2.0f, paint);
		//오른쪽줄 그리기
		newCanvas.drawLine(resultWidth + nStrokeWidth * 3/2.0f, 0, resultWidth + nStrokeWidth * 3/2.0f, height, paint);
		//아래줄 그리기
		newCanvas.drawLine(0, resultHeight + nStrokeWidth * 3/2.0f, width, resultHeight + nStrokeWidth * 3/2.0f, paint);
		//왼쪽줄 그리기
		newCanvas.drawLine(nStrokeWidth/2.0f, 0, nStrokeWidth/2.0f, height, paint);
		
		//외곽선 그리기
		Paint blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);
		int stroke = 2;
		blackPaint.setStrokeWidth(stroke);
		//위
		newCanvas.drawLine(1, stroke, newResult.getWidth()- 1, stroke, blackPaint);
		//오른
		newCanvas.drawLine(newResult.getWidth()- 1- 1, 1, newResult.getWidth()- 1- 1, newResult.getHeight()- 1, blackPaint);
		//아래
		newCanvas.drawLine(1, newResult.getHeight()- 1- 1, newResult.getWidth()- 1, newResult.getHeight()- 1- 1, blackPaint);
		//왼
		newCanvas.drawLine(stroke, 0, stroke, newResult.getHeight(), blackPaint);
		
		return newResult;
	}
	
	/**
	 * 인화자름창틀크기는 그대로 원본사진의 크기를 변경시키는 함수
	 * @param width 이미지의 너비
	 * @param height 이미지의 높이
	 * @param printWidth 인화영역의 너비
	 * @param printHeight 인화영역의 높이
	 * @return 생성된 Bitmap
	 */
	public static Bitmap makeCropBitmap_withImageFull(int width, int height, float printWidth, float printHeight)
	{
		// Returns a transparent bitmap of the same padded size makePreviewBitmap_withImageFull
		// would produce. Its only content is a 10 px translucent red stroke along the edges, half
		// of which falls outside the bitmap. Example: 300x600 with 4x6 gives a 400x600 frame.
		int drawWidth = 0;
		int drawHeight = 0;
		int lineWidth = 2;
		
		if((float)height/(float)width > printHeight/printWidth)
		{
			drawWidth = (int)((float)height * printWidth/printHeight);
			drawHeight = height;
			lineWidth = (int)((float)height / 35);
		}
		else
		{
			drawWidth = width;
			drawHeight = (int)((float)width * printHeight/printWidth);
			lineWidth = (int)((float)width / 35);
		}
		
		Canvas canvas = new Canvas();
		Bitmap bmp = null;
		Paint p = new Paint();
		
		bmp = Bitmap.createBitmap( drawWidth, drawHeight, Bitmap.Config.ARGB_8888 );
		canvas.setBitmap( bmp );
		
		Rect outLine = new Rect( 0, 0, drawWidth, drawHeight);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(10);
		p.setColor(0x99FF0000);
		canvas.drawRect( outLine, p );
		
		return bmp;
	}
	
	/**
	 * 원속사진의 크기를 변경시키지 않으면서 인화영역이 전부보이게 배치시키는 함수
	 * @param width 이미지의 너비
	 * @param height 이미지의 높이
	 * @param printWidth 인화영역의 너비
	 * @param printHeight 인화영역의 높이
	 * @return 생성된 Bitmap
	 */
	public static Bitmap makeCropBitmap_withPaperFull(int width, int height, float printWidth, float printHeight,boolean bSelect)
	{
		// Returns a transparent bitmap at the image size with the centered paper-ratio frame of
		// makePreviewBitmap_withPaperFull, but with a fixed 10 px stroke. The frame is opaque blue
		// when bSelect is set and translucent red otherwise.
		int drawWidth = 0;
		int drawHeight = 0;
		if((float)height/(float)width > printHeight/printWidth)
		{
			drawWidth = width;
			drawHeight = (int)((float)width * printHeight/printWidth);
		}
		else
		{
			drawWidth = (int)((float)height * printWidth/printHeight);
			drawHeight = height;
		}
		
		Canvas canvas = new Canvas();
		Bitmap bmp = null;
		Paint p = new Paint();
		
		bmp = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		canvas.setBitmap( bmp );
		
		Rect outLine = new Rect( (width - drawWidth)/2, (height - drawHeight)/2, (width + drawWidth)/2, (height + drawHeight)/2 );
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(10);
		if(bSelect)
			p.setColor(0xFF0000FF);
		else
			p.setColor(0x99FF0000);
		canvas.drawRect( outLine, p );
		
		return bmp;
	}
	
	/**
	 * 원본사진에 크롭값을 보관하는 함수
	 * @param photo 원본 사진정보
	 */
	public static void setCropCoordinate(PrintPhoto photo)
	{
		// Writes the default crop into the photo in portrait source pixels, the same space the
		// preview builders divide by rate1 and rate2.
		float fImgReal = 0;
		float fImgHeight = 0;
		int realWidth = photo.m_nWidth;
		int realHeight = photo.m_nHeight;
		if(realHeight < realWidth )
		{
			realWidth = photo.m_nHeight;
			realHeight = photo.m_nWidth;
		}
		
		fImgReal = (float)realWidth;
		fImgHeight = (float)realHeight;
		float _fXRate = fImgReal/photo.m_fXRate;
		float _fYRate = fImgHeight/photo.m_fYRate;
		if(photo.m_nPrintType == 1)
		{
			float fCropX = 0, fCropY = 0;
			// Type 1 takes the largest centered paper-ratio rectangle inside the image. Example:
			// 3000x4000 on 4x6 gives 750 > 666.7, so the half-height is 2000 and the half-width is
			// 1333.3, and the crop spans 166.7 to 2833.3 by 0 to 4000.
			if(_fXRate > _fYRate)
			{
				fCropY = fImgHeight/2;
				fCropX = fCropY*photo.m_fXRate/photo.m_fYRate;
			}
			else
			{
				fCropX = fImgReal/2;
				fCropY = fCropX*photo.m_fYRate/photo.m_fXRate;
			}
			photo.m_cropLeft = fImgReal/2- fCropX;
			photo.m_cropRight = fImgReal/2+ fCropX;
			photo.m_cropTop = fImgHeight/2- fCropY;
			photo.m_cropBottom = fImgHeight/2+ fCropY;
		}
		else
		{
			float fCropX = 0, fCropY = 0;
			// Type 2 takes the smallest paper-ratio rectangle at the origin that encloses the
			// image. Example: 3000x4000 on 4x6 gives 0 to 3000 by 0 to 4500, matching the padded
			// size the preview builders compute.
			if(_fXRate > _fYRate)
			{
				fCropX = fImgReal/2;
				fCropY = fCropX*photo.m_fYRate/photo.m_fXRate;
			}
			else
			{
				fCropY = fImgHeight/2;
				fCropX = fCropY*photo.m_fXRate/photo.m_fYRate;
			}
			photo.m_cropLeft = 0;
			photo.m_cropRight = fCropX * 2;
			photo.m_cropTop = 0;
			photo.m_cropBottom = fCropY * 2;
			
			Log.e( "set crop cordinate", "width = "+realWidth+", height="+realHeight+", cropRight = "+photo.m_cropRight+", cropBottom = "+photo.m_cropBottom );
		}
	}
	
	public static Bitmap showCropLine(Context context, PrintPhoto photo, int dir, int dx, int dy)
	{
		//왼쪽변 수평이동
		boolean bMoveEnable1 = true;
		// dir 1 to 4 moves the left, right, top or bottom edge, and dir 5 moves the whole frame.
		// The left and top edges must stay at 5 or more. The right and bottom edges must stay
		// within m_nWidth and m_nHeight and beyond the opposite edge. A rejected move leaves the
		// edge unchanged.
		boolean bMoveEnable2 = true;
		if(dir == 1 || dir == 5)
		{
			if(photo.m_cropLeft + dx < 5)
				bMoveEnable1 = false;
			// This nested if applies only to dir 1. For dir 5, the shift is deferred to the
			// combined move below.
			if(dir == 1)
			if( bMoveEnable1 ) {
				photo.m_cropLeft += dx;
			}
		}
		//오른쪽변 수평이동
		if(dir == 2 || dir == 5)
		{
			if(photo.m_cropRight + dx <= photo.m_nWidth && photo.m_cropRight + dx > photo.m_cropLeft)
			{
				if(dir == 2)
					photo.m_cropRight += dx;
			}
			else
				bMoveEnable1 = false;
		}
		//웃변 수직이동
		if(dir == 3 || dir == 5)
		{
			if(photo.m_cropTop + dy >= 5)
			{
				if(dir == 3)
					photo.m_cropTop += dy;
			}
			else
				bMoveEnable2 = false;
		}
		//밑변 수직이동
		if(dir == 4 || dir == 5)
		{
			if(photo.m_cropBottom + dy <= photo.m_nHeight && photo.m_cropBottom + dy > photo.m_cropTop)
			{
				if(dir == 4)
					photo.m_cropBottom += dy;
			}
			else
				bMoveEnable2 = false;
		}
		
		//네변 동시에 이동
		if(dir == 5 && bMoveEnable1 )
		{
			photo.m_cropLeft += dx;
			photo.m_cropRight += dx;
		}
		if(dir == 5 && bMoveEnable2 )
		{
			photo.m_cropTop += dy;
			photo.m_cropBottom += dy;
		}
		
		Canvas canvas = new Canvas();
		Bitmap bmp = null;
		
		// The transparent overlay has the photo's stored m_nWidth x m_nHeight. Edges affected by
		// dir are drawn yellow and the rest white.
		bmp = Bitmap.createBitmap( photo.m_nWidth, photo.m_nHeight, Bitmap.Config.ARGB_8888 );
		canvas.setBitmap( bmp );
		
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setStrokeWidth(DRAW_WIDTH);
		Paint p1 = new Paint();
		int color = Color.rgb(255, 255, 0);
		p1.setColor(color);
		p1.setStrokeWidth(DRAW_WIDTH);
		
		//왼쪽면
		if(dir == 1 || dir == 5)
			canvas.drawLine(photo.m_cropLeft, photo.m_cropTop, photo.m_cropLeft, photo.m_cropBottom, p1);
		else
			canvas.drawLine(photo.m_cropLeft, photo.m_cropTop, photo.m_cropLeft, photo.m_cropBottom, p);
		//오른쪽면
		if(dir == 2 || dir == 5)
			canvas.drawLine(photo.m_cropRight, photo.m_cropTop, photo.m_cropRight, photo.m_cropBottom, p1);
		else
			canvas.drawLine(photo.m_cropRight, photo.m_cropTop, photo.m_cropRight, photo.m_cropBottom, p);
		//웃면
		if(dir == 3 || dir == 5)
			canvas.drawLine(photo.m_cropLeft, photo.m_cropTop, photo.m_cropRight, photo.m_cropTop, p1);
		else
			canvas.drawLine(photo.m_cropLeft, photo.m_cropTop, photo.m_cropRight, photo.m_cropTop, p);
		//밑면
		if(dir == 4 || dir == 5)
			canvas.drawLine(photo.m_cropLeft, photo.m_cropBottom, photo.m_cropRight, photo.m_cropBottom, p1);
		else
			canvas.drawLine(photo.m_cropLeft, photo.m_cropBottom, photo.m_cropRight, photo.m_cropBottom, p);
		
		p = new Paint();
		// Half-transparent black shades the area outside the frame using four non-overlapping
		// strips: the full-height left strip, the top and bottom strips from cropLeft rightward,
		// and the right strip between top and bottom.
		p.setARGB(128, 0, 0, 0);
		//좌측
		canvas.drawRect(0, 0, photo.m_cropLeft, photo.m_nHeight, p);
		//상단
		canvas.drawRect(photo.m_cropLeft, 0, photo.m_nWidth, photo.m_cropTop, p);
		//하단
		canvas.drawRect(photo.m_cropLeft, photo.m_cropBottom, photo.m_nWidth, photo.m_nHeight, p);
		//우측
		canvas.drawRect(photo.m_cropRight, photo.m_cropTop, photo.m_nWidth, photo.m_cropBottom, p);
		
		Bitmap vBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.updown_resize_icon);
		Bitmap hBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.sideresize_icon);
		// Resize icons are drawn at each edge's midpoint, offset by half the vertical icon's
		// height and half the horizontal icon's width.
		float fVPadding = vBmp.getHeight()/2;
		float fHPadding = hBmp.getWidth()/2;
		canvas.drawBitmap(vBmp, (photo.m_cropRight+photo.m_cropLeft)/2 - fHPadding, photo.m_cropTop - fVPadding, null);
		canvas.drawBitmap(vBmp, (photo.m_cropRight+photo.m_cropLeft)/2 - fHPadding, photo.m_cropBottom - fVPadding, null);
		canvas.drawBitmap(hBmp, photo.m_cropLeft - fHPadding, (photo.m_cropBottom+photo.m_cropTop)/2 - fVPadding, null);
		canvas.drawBitmap(hBmp, photo.m_cropRight - fHPadding, (photo.m_cropBottom+photo.m_cropTop)/2 - fVPadding, null);
		
		return bmp;
	}
	/**
	 * Check Can this image be used to print out
	 */
	public static boolean isCanPrintImage(float cropleft,float croptop, float cropright, float cropbottom, int printsize)
	{
		// The check ignores orientation: after the swap, the shorter crop side is tested against
		// the first threshold and the longer side against the second. Example: a 1000x700 crop
		// with printsize 2 becomes 700x1000 and passes 600 and 900. Unknown sizes return false.
		float imgwidth = cropright-cropleft;
		float imgheight = cropbottom-croptop;
		
		
		if(imgwidth>imgheight)
		{
			float temp = imgwidth;
			imgwidth = imgheight ;
			imgheight = temp;
		}
		
		if(printsize==0 )
		{
			if( imgwidth>=525 && imgheight >=600 )
				return true;
			else
				return false;
		}else if(printsize==1 )
		{
			if( imgwidth>=525 && imgheight >=750)
				return true;
			else
				return false;
		}else if(printsize==2 )
		{
			if( imgwidth>=600 && imgheight >=900 )
				return true;
			else
				return false;
		}else if(printsize==3 )
		{
			if( imgwidth>=600 && imgheight >=900)
				return true;
			else
				return false;
		}else if(printsize==4 )
		{
			if( imgwidth>=750 && imgheight >=1050 )
				return true;
			else
				return false;
		}else if(printsize==5 )
		{
			if( imgwidth>=900 && imgheight >=1200 )
				return true;
			else
				return false;
		}else if(printsize==6 )
		{
			if( imgwidth>=1200 && imgheight >=1500 )
				return true;
			else
				return false;
		}else if(printsize==10 )
		{
			if( imgwidth>=1275 && imgheight >=1650 )
				return true;
			else
				return false;
		}else if(printsize==7 )
		{
			if( imgwidth>=1500 && imgheight >=2100 )
				return true;
			else
				return false;
		}else if(printsize==8 )
		{
			if( imgwidth>=1650 && imgheight >=2100 )
				return true;
			else
				return false;
		}else if(printsize==9 )
		{
			if( imgwidth>=1800 && imgheight >=2550 )
				return true;
			else
				return false;
		}else
		{
			return false;
		}
	}
	
	/**
	 * 인화 가능 표시 대상인지 판단.
	 * 각 인화물타입에 따른 해상도를 지정할 수 있다.(dpi)
	 * @param printsize 인화물 타입
	 */
	public static boolean isValidPrintImage(float cropleft,float croptop, float cropright, float cropbottom, int printsize)
	{
		// Uses the same thresholds as isCanPrintImage, but each side gets 30 px of slack. Example:
		// a 500x580 crop with printsize 0 gives 530 ≥ 525 and 610 ≥ 600, so it passes here but
		// fails isCanPrintImage.
		float imgwidth = cropright-cropleft;
		float imgheight = cropbottom-croptop;
		float fMargin = 30.0f;
		
		
		if(imgwidth>imgheight)
		{
			float temp = imgwidth;
			imgwidth = imgheight ;
			imgheight = temp;
		}
		
		if(printsize==0 )
		{
		
			if( (imgwidth + fMargin) >= 525 && (imgheight +fMargin)>=600 )
				return true;
			else
				return false;
		}else if(printsize==1 )
		{
			if( (imgwidth + fMargin) >= 525 && (imgheight + fMargin) >=750)
				return true;
			else
				return false;
		}else if(printsize==2 )
		{
			if( (imgwidth + fMargin) >= 600 && (imgheight + fMargin) >=900 )
				return true;
			else
				return false;
		}else if(printsize==3 )
		{
			if( (imgwidth + fMargin) >= 600 && (imgheight + fMargin) >=900)
				return true;
			else
				return false;
		}else if(printsize==4 )
		{
			if( (imgwidth + fMargin) >= 750 && (imgheight + fMargin) >=1050 )
				return true;
			else
				return false;
		}else if(printsize==5 )
		{
			if( (imgwidth + fMargin) >= 900 && (imgheight + fMargin) >=1200 )
				return true;
			else
				return false;
		}else if(printsize==6 )
		{
			if( (imgwidth + fMargin) >= 1200 && (imgheight + fMargin) >=1500 )
				return true;
			else
				return false;
		}else if(printsize==10 )
		{
			if( (imgwidth + fMargin) >= 1275 && (imgheight + fMargin) >=1650 )
				return true;
			else
				return false;
		}else if(printsize==7 )
		{
			if( (imgwidth + fMargin) >= 1500 && (imgheight + fMargin) >=2100 )
				return true;
			else
				return false;
		}else if(printsize==8 )
		{
			if( (imgwidth + fMargin) >= 1650 && (imgheight + fMargin) >=2100 )
				return true;
			else
				return false;
		}else if(printsize==9 )
		{
			if( (imgwidth + fMargin) >= 1800 && (imgheight + fMargin) >=2550 )
				return true;
			else
				return false;
		}else
		{
			return false;
		}
	}
}
