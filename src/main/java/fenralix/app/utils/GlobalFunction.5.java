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
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import fenralix.app.R;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.newphotobook.NewPhotoBookPageTemplate;
import fenralix.app.newphotobook.PhotoBookInfo;
import fenralix.app.photobook.PhotoBookContents;

public class GlobalFunction {

    /**
     * Renders the cover spread at 1/fPageScale of template size, then returns only the right-hand
     * page. Any Exception that escapes the inner handlers makes it return null, so callers must
     * handle null.
     */
    public static final Bitmap getNewPhotoBookCoverPage(Context context, PhotoBookInfo photoBookInfo, NewPhotoBookPageTemplate m_pPageTemplate, float fPageScale) {

        int nTitleFrameIndex = -1;
        for (int i = 0; i < m_pPageTemplate.mListTextFrame.size(); i++) {
            if (m_pPageTemplate.mListTextFrame.get(i).mTextType == 5) {
                nTitleFrameIndex = i;
                break;
            }
        }

        // Width is divided by the scale here and height only when the bitmap is made. A 2000x1000
        // template at scale 2 gives a 1000x500 canvas.
        float fPageWidth   = m_pPageTemplate.getPageWidth() / fPageScale;
        float fPageHeight  = m_pPageTemplate.getPageHeight();

        Bitmap pageImage = null;
        // Holds the drawable loaded last; the icon loops recycle its bitmap
        Drawable resultImage = null;

        try {
            pageImage =  Bitmap.createBitmap((int)fPageWidth, (int)(fPageHeight/fPageScale), Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(pageImage);


            String backgroundName = m_pPageTemplate.getBackgroundImageName();
            try {
                String path = GlobalConst.PHOTOBOOK_BACKGROUND_PATH + backgroundName;
                File file = new File(path);
                if (file.exists()) {

                    // The background is stretched over the whole canvas. If it is missing, the
                    // page is drawn without one.
                    resultImage = new BitmapDrawable(new FileInputStream(GlobalConst.PHOTOBOOK_BACKGROUND_PATH + backgroundName));
                    resultImage.setBounds(0, 0, (int)fPageWidth, (int)(fPageHeight/fPageScale));
                    resultImage.draw(c);
                }
            } catch (FileNotFoundException e) {
                // a missing background is skipped
            }

            // Draw Background Icon
            for (int i = 0; i < m_pPageTemplate.mListBackgroundIconFrame.size(); i++) {
                try {
                    NewPhotoBookPageTemplate.IconFrame iconFrame = m_pPageTemplate.mListBackgroundIconFrame.get(i);

                    String strFileName = "";
                    // Template coordinates are divided by the scale and truncated, so an icon at x
                    // 101 with scale 2 starts at pixel 50.
                    int left = (int)( iconFrame.x / fPageScale );
                    int top = (int) ( iconFrame.y / fPageScale );
                    int right = (int) ((iconFrame.x + iconFrame.width) / fPageScale);
                    int bottom = (int) ((iconFrame.y + iconFrame.height) / fPageScale);

                    try {
                        strFileName = GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename;
                        File file = new File(strFileName);
                        if (file.exists()) {
                            resultImage = new BitmapDrawable(new FileInputStream(GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename));
                            resultImage.setBounds(left, top, right, bottom);
                            resultImage.draw(c);
                        }

                    } catch (FileNotFoundException e) {
                    }

                    // Once drawn, the icon's pixels are in pageImage, so its bitmap is released
                    // straight away to keep memory down across many icons.
                    if (((BitmapDrawable) resultImage) != null && ((BitmapDrawable) resultImage).getBitmap() != null) {
                        ((BitmapDrawable) resultImage).getBitmap().recycle();
                    }


                } catch (RuntimeException re){
                    // A failure on one icon is logged and the loop goes on, so one bad file does
                    // not lose the page. OutOfMemoryError is only printed.
                    Log.e("Load icon error", m_pPageTemplate.mListBackgroundIconFrame.get(i).filename);
                    re.printStackTrace();
                } catch (Exception e){
                    Log.e("Load icon error", m_pPageTemplate.mListBackgroundIconFrame.get(i).filename);
                    e.printStackTrace();
                } catch (OutOfMemoryError e){
                    e.printStackTrace();
                }

            }

            // Draw Layout Icon
            for (int i = 0; i < m_pPageTemplate.mListLayoutIconFrame.size(); i++) {
                // Layout and deco icons whose id contains "low" go under the photos. Those with
                // "high" are drawn after the photos and before the text, and icons with neither
                // are never drawn. Background icons are all drawn first.
                if (!m_pPageTemplate.mListLayoutIconFrame.get(i).id.contains("low")) {
                    continue;
                }

                try {
                    NewPhotoBookPageTemplate.IconFrame iconFrame = m_pPageTemplate.mListLayoutIconFrame.get(i);

                    String strFileName = "";
                    int left = (int)( iconFrame.x / fPageScale );
                    int top = (int) ( iconFrame.y / fPageScale );
                    int right = (int) ((iconFrame.x + iconFrame.width) / fPageScale);
                    int bottom = (int) ((iconFrame.y + iconFrame.height) / fPageScale);

                    try {
                        strFileName = GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename;
                        File file = new File(strFileName);
                        if (file.exists()) {
                            resultImage = new BitmapDrawable(new FileInputStream(GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename));
                            resultImage.setBounds(left, top, right, bottom);
                            resultImage.draw(c);
                        }

                    } catch (FileNotFoundException e) {
                    }

                    if (((BitmapDrawable) resultImage) != null && ((BitmapDrawable) resultImage).getBitmap() != null) {
                        ((BitmapDrawable) resultImage).getBitmap().recycle();
                    }


                } catch (RuntimeException re){
                    Log.e("Load icon error", m_pPageTemplate.mListLayoutIconFrame.get(i).filename);
                    re.printStackTrace();
                } catch (Exception e){
                    Log.e("Load icon error", m_pPageTemplate.mListLayoutIconFrame.get(i).filename);
                    e.printStackTrace();
                } catch (OutOfMemoryError e){
                    e.printStackTrace();
                }

            }

            // Draw Deco Icon
            for (int i = 0; i < m_pPageTemplate.mListDecoIconFrame.size(); i++) {
                if (!m_pPageTemplate.mListDecoIconFrame.get(i).id.contains("low")) {
                    continue;
                }

                try {
                    NewPhotoBookPageTemplate.IconFrame iconFrame = m_pPageTemplate.mListDecoIconFrame.get(i);

                    String strFileName = "";
                    int left = (int)( iconFrame.x / fPageScale );
                    int top = (int) ( iconFrame.y / fPageScale );
                    int right = (int) ((iconFrame.x + iconFrame.width) / fPageScale);
                    int bottom = (int) ((iconFrame.y + iconFrame.height) / fPageScale);

                    try {
                        strFileName = GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename;
                        File file = new File(strFileName);
                        if (file.exists()) {
                            resultImage = new BitmapDrawable(new FileInputStream(GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename));
                            resultImage.setBounds(left, top, right, bottom);
                            resultImage.draw(c);
                        }

                    } catch (FileNotFoundException e) {
                    }

                    if (((BitmapDrawable) resultImage) != null && ((BitmapDrawable) resultImage).getBitmap() != null) {
                        ((BitmapDrawable) resultImage).getBitmap().recycle();
                    }


                } catch (RuntimeException re){
                    Log.e("Load icon error", m_pPageTemplate.mListDecoIconFrame.get(i).filename);
                    re.printStackTrace();
                } catch (Exception e){
                    Log.e("Load icon error", m_pPageTemplate.mListDecoIconFrame.get(i).filename);
                    e.printStackTrace();
                } catch (OutOfMemoryError e){
                    e.printStackTrace();
                }

            }

            // Photos, masked and optionally bordered
            for (int i = 0; i < m_pPageTemplate.mListImageFrame.size(); i++) {


                float x = 98, y = 79, w = 154, h = 153;
                NewPhotoBookPageTemplate.ImageFrame imgframe = m_pPageTemplate.mListImageFrame.get(i);
                if(imgframe != null) {
                    x = imgframe.x / fPageScale;
                    y = imgframe.y / fPageScale;
                    w = imgframe.width / fPageScale;
                    h = imgframe.height / fPageScale;
                }
                String filePath = "";

                // Photos pair with image frames by index. A missing or null photo leaves filePath
                // empty, and that frame is skipped.
                if (m_pPageTemplate.mPhotoList.size() > i) {
                    if( m_pPageTemplate.mPhotoList.get(i) != null)
                        filePath = m_pPageTemplate.mPhotoList.get(i).m_strFilePath;
                }


                if (imgframe != null && !filePath.equals("")) {
                    Bitmap bitmap = null;
                    PhotoBookFile pbfile = m_pPageTemplate.mPhotoList.get(i);
                    // There are three crop sources. A hand-edited photo uses its on-screen view
                    // rectangle. An auto-edited photo uses mAutoEditInfo. Any other photo is
                    // centre-cropped to the frame's aspect.
                    if(pbfile != null && pbfile.mIsEdited) {

                        Bitmap rotated = Utils.getSafeDecodeBitmapAndRotate(filePath, 1024, pbfile.m_nRotation);

                        // fRatio maps view units to decoded pixels. With a decoded width of 1024
                        // and a view width of 512, fRatio is 2, so a frame at x 100 over an image
                        // left of 50 starts at pixel 100.
                        float fViewWidth = pbfile.mImageRight - pbfile.mImageLeft;
                        float fRatio = rotated.getWidth() / fViewWidth;

                        int ix = (int)((imgframe.x - pbfile.mImageLeft) * fRatio);
                        int iy = (int)((imgframe.y - pbfile.mImageTop) * fRatio);
                        int iw = (int)(imgframe.width * fRatio);
                        int ih = (int)(imgframe.height * fRatio);

                        // Clamping keeps the region inside the decoded bitmap, which
                        // Bitmap.createBitmap requires. For width 1024, ix 900 and iw 300, iw
                        // becomes 124.
                        if (ix < 0)
                            ix = 0;
                        if (iy < 0)
                            iy = 0;

                        if (ix + iw > rotated.getWidth())
                            iw = rotated.getWidth() - ix;

                        if (iy + ih > rotated.getHeight())
                            ih = rotated.getHeight() - iy;

                        bitmap = Bitmap.createBitmap(rotated, ix, iy, iw, ih);
                    }
                    else if(pbfile != null && pbfile.mIsAutoEdited){
                        Bitmap rotated = Utils.getSafeDecodeBitmapAndRotate(filePath, 1024, pbfile.m_nRotation);

                        float fViewWidth = 0.0f;
                        // A 90 or 270 degree rotation swaps the sides, so the rotated bitmap's
                        // width matches the stored height.
                        if(pbfile.m_nRotation % 180 == 0){
                            fViewWidth = pbfile.m_Width;
                        }
                        else{
                            fViewWidth = pbfile.m_Height;
                        }


                        float fRatio = rotated.getWidth() / fViewWidth;

                        int ix = (int) (pbfile.mAutoEditInfo.mLeft * fRatio);
                        int iy = (int) (pbfile.mAutoEditInfo.mTop * fRatio);
                        int iw = (int) ((pbfile.mAutoEditInfo.mRight - pbfile.mAutoEditInfo.mLeft) * fRatio);
                        int ih = (int) ((pbfile.mAutoEditInfo.mBottom - pbfile.mAutoEditInfo.mTop) * fRatio);

                        if (ix < 0)
                            ix = 0;
                        if (iy < 0)
                            iy = 0;

                        if (ix + iw > rotated.getWidth())
                            iw = rotated.getWidth() - ix;

                        if (iy + ih > rotated.getHeight())
                            ih = rotated.getHeight() - iy;

                        bitmap = Bitmap.createBitmap(rotated, ix, iy, iw, ih);

                    }
                    else {

                        // The frame's height-to-width ratio is passed as the crop aspect. A
                        // 200x100 frame gives 0.5.
                        float alpha = h / w;

                        Resources resources = context.getResources();
                        bitmap = new BitmapDrawable(resources, Utils.getSafeDecodeBitmapAndRotateAndCrop(filePath, 1024, pbfile.m_nRotation, 1.0f, alpha)).getBitmap();

                    }


                    final Paint paint = new Paint();
                    final Paint paint2 = new Paint();

                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    paint.setDither(true);
                    paint.setSubpixelText(true);
                    // DST_IN keeps the photo pixels only where the mask is opaque, scaled by the
                    // mask's alpha.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                    paint2.setAntiAlias(true);
                    paint2.setFilterBitmap(true);
                    paint2.setDither(true);
                    paint2.setSubpixelText(true);

                    // A maskType outside 0..5 falls back to the plain rectangle mask.
                    int maskId = R.drawable.mask_rect;

                    if(m_pPageTemplate.mPhotoList.get(i).maskType == 0)
                        maskId = R.drawable.mask_rect;
                    else if(m_pPageTemplate.mPhotoList.get(i).maskType == 1)
                        maskId = R.drawable.mask_ellips;
                    else if(m_pPageTemplate.mPhotoList.get(i).maskType == 2)
                        maskId = R.drawable.mask_star;
                    else if(m_pPageTemplate.mPhotoList.get(i).maskType == 3)
                        maskId = R.drawable.mask_trangle;
                    else if(m_pPageTemplate.mPhotoList.get(i).maskType == 4)
                        maskId = R.drawable.mask_rect2;
                    else if(m_pPageTemplate.mPhotoList.get(i).maskType == 5)
                        maskId = R.drawable.mask_rect3;



                    Bitmap maskBitmap = ((BitmapDrawable) context.getResources().getDrawable(maskId)).getBitmap();


                    int maskwidth = maskBitmap.getWidth();
                    int maskheight = maskBitmap.getHeight();
                    Rect maskRect = new Rect(0, 0, maskwidth, maskheight);

                    int photowidth = bitmap.getWidth();
                    int photoheight = bitmap.getHeight();
                    Rect photoRect = new Rect(0, 0, photowidth, photoheight);

                    // The order matters: clear, then draw the photo, then draw the mask with
                    // DST_IN. Drawing the mask first would leave nothing for DST_IN to keep.
                    Bitmap screenBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(screenBitmap);

                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    canvas.drawBitmap(bitmap, 0, 0, null);

                    // The mask is stretched to the photo's size whatever its own aspect ratio, so
                    // its shape follows the crop.
                    canvas.drawBitmap(maskBitmap, maskRect, photoRect, paint);


                    resultImage = new BitmapDrawable(screenBitmap);
                    // With a border colour, the photo is inset by 4 on every side. The 4-wide
                    // stroke is centred 2 inside the frame, so it covers 0..4 and meets the photo
                    // edge.
                    if(pbfile.m_nBorderColorIdx > -1){
                        resultImage.setBounds((int) (x+4), (int) (y+4), (int) (w + x - 4) , (int) (h + y - 4) );
                    }
                    else
                        resultImage.setBounds((int) x, (int) y, (int) (w + x), (int) (h + y));
                    resultImage.draw(c);

                    // Only the cropped source is released here; screenBitmap stays referenced by
                    // resultImage after drawing.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }

                    // The border is drawn only for photos edited by hand, although the inset above
                    // applies whenever a colour index is set.
                    if (pbfile != null && pbfile.mIsEdited && pbfile.m_nBorderColorIdx > -1) {
                        Paint borderPaint = new Paint();
                        Rect borderRect = new Rect((int) x + 2, (int) y + 2, (int) (x + w) - 2, (int) (y + h) - 2);
                        borderPaint.setStyle(Paint.Style.STROKE);
                        borderPaint.setStrokeWidth(4);
                        // m_nBorderColorIdx must be a valid index into BORDER_COLORS, or this
                        // throws and the whole page returns null.
                        borderPaint.setColor(PhotoBookContents.BORDER_COLORS[pbfile.m_nBorderColorIdx]);
                        borderPaint.setAntiAlias(true);
                        // Only the ellipse mask gets an oval border; every other mask shape gets a
                        // rectangle.
                        if (m_pPageTemplate.mPhotoList.get(i).maskType == 1) {
                            c.drawOval(new RectF(borderRect), borderPaint);
                        } else {
                            c.drawRect(borderRect, borderPaint);
                        }
                    }
                }
            }


            final Paint paint = new Paint();
            Typeface type = GlobalFunction.createFontTypeFace(photoBookInfo.m_sFontPath, context);

            paint.setTypeface(type);
            paint.setStrokeWidth(1.0f);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            // Draw Layout Icon

            for (int i = 0; i < m_pPageTemplate.mListLayoutIconFrame.size(); i++) {

                if (!m_pPageTemplate.mListLayoutIconFrame.get(i).id.contains("high")) {
                    continue;
                }

                try {
                    NewPhotoBookPageTemplate.IconFrame iconFrame = m_pPageTemplate.mListLayoutIconFrame.get(i);

                    String strFileName = "";
                    int left = (int)( iconFrame.x / fPageScale );
                    int top = (int) ( iconFrame.y / fPageScale );
                    int right = (int) ((iconFrame.x + iconFrame.width) / fPageScale);
                    int bottom = (int) ((iconFrame.y + iconFrame.height) / fPageScale);

                    try {

                        strFileName = GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename;
                        File file = new File(strFileName);
                        if (file.exists()) {
                            resultImage = new BitmapDrawable(new FileInputStream(GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename));
                            resultImage.setBounds(left, top, right, bottom);
                            resultImage.draw(c);
                        }

                    } catch (FileNotFoundException e) {

                    }

                    if (((BitmapDrawable) resultImage) != null && ((BitmapDrawable) resultImage).getBitmap() != null) {
                        ((BitmapDrawable) resultImage).getBitmap().recycle();
                    }


                } catch (RuntimeException re){
                    Log.e("Load icon error", m_pPageTemplate.mListLayoutIconFrame.get(i).filename);
                    re.printStackTrace();
                } catch (Exception e){
                    Log.e("Load icon error", m_pPageTemplate.mListLayoutIconFrame.get(i).filename);
                    e.printStackTrace();
                } catch (OutOfMemoryError e){
                    e.printStackTrace();
                }

            }

            // Draw Deco Icon
            for (int i = 0; i < m_pPageTemplate.mListDecoIconFrame.size(); i++) {
                if (!m_pPageTemplate.mListDecoIconFrame.get(i).id.contains("high")) {
                    continue;
                }

                try {
                    NewPhotoBookPageTemplate.IconFrame iconFrame = m_pPageTemplate.mListDecoIconFrame.get(i);

                    String strFileName = "";
                    int left = (int)( iconFrame.x / fPageScale );
                    int top = (int) ( iconFrame.y / fPageScale );
                    int right = (int) ((iconFrame.x + iconFrame.width) / fPageScale);
                    int bottom = (int) ((iconFrame.y + iconFrame.height) / fPageScale);

                    try {

                        strFileName = GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename;
                        File file = new File(strFileName);
                        if (file.exists()) {
                            resultImage = new BitmapDrawable(new FileInputStream(GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename));
                            resultImage.setBounds(left, top, right, bottom);
                            resultImage.draw(c);
                        }
                    } catch (FileNotFoundException e) {
                    }

                    if (((BitmapDrawable) resultImage) != null && ((BitmapDrawable) resultImage).getBitmap() != null) {
                        ((BitmapDrawable) resultImage).getBitmap().recycle();
                    }


                } catch (RuntimeException re){
                    Log.e("Load icon error", m_pPageTemplate.mListDecoIconFrame.get(i).filename);
                    re.printStackTrace();
                } catch (Exception e){
                    Log.e("Load icon error", m_pPageTemplate.mListDecoIconFrame.get(i).filename);
                    e.printStackTrace();
                } catch (OutOfMemoryError e){
                    e.printStackTrace();
                }

            }

            // Text Box
            for (int i = 0; i < m_pPageTemplate.mListTextFrame.size(); i++) {
                NewPhotoBookPageTemplate.TextFrame textFrame = m_pPageTemplate.mListTextFrame.get(i);
                // Empty frames and the "book_textbox_seneca" frame are never drawn here.
                if (textFrame == null || textFrame.text == null || textFrame.text.equals("")
                        || textFrame.id.equals("book_textbox_seneca")) {
                    continue;
                }

                // The re-lined text replaces textFrame.text in the template, so later readers of
                // the frame see the wrapped text.
                textFrame.text = getReLineText(context, textFrame.text, textFrame.mFontName,
                        Color.rgb(textFrame.colorR, textFrame.colorG, textFrame.colorB), textFrame.mFontSize,
                        textFrame.width, textFrame.height, textFrame.mTextAlign);
                Bitmap fontTextBitmap = getFontTextBitmap(context, textFrame.text, textFrame.mFontName,
                        Color.rgb(textFrame.colorR, textFrame.colorG, textFrame.colorB), textFrame.mFontSize,
                        textFrame.width, textFrame.height, textFrame.mLineHeight, textFrame.mTextAlign);
                Drawable textImage = new BitmapDrawable(fontTextBitmap);

                // the frame's y is moved to the vertically aligned position
                if (textFrame.mVerticalAlign.equals("middle")) {
                    // This writes into the template frame itself, in unscaled units. For height
                    // 100 and a 60-pixel bitmap, y moves down by 20 for "middle" and by 40 for
                    // "bottom".
                    textFrame.y += (textFrame.height - fontTextBitmap.getHeight()) / 2.0f;
                } else if (textFrame.mVerticalAlign.equals("bottom")) {
                    textFrame.y += textFrame.height - fontTextBitmap.getHeight();
                }

                // The drawn height is the rendered text's height, not the frame's, so the text is
                // not stretched to fill the box.
                textImage.setBounds((int) (textFrame.x / fPageScale), (int) (textFrame.y / fPageScale),
                        (int) (textFrame.x / fPageScale + textFrame.width / fPageScale),
                        (int) (textFrame.y / fPageScale + fontTextBitmap.getHeight() / fPageScale));

                // For product type 3, the writer frame and frames with an empty id are not drawn,
                // but their y has already been shifted above.
                if (m_pPageTemplate.mProductType == 3
                        && (textFrame.id.equals("book_textbox_writer") || textFrame.id.equals(""))) {
                    continue;
                }
                textImage.draw(c);
            }

            // Cut the right-hand page out of the spread
            float fLeftPadding;
            float fTopPadding;
            // For type "H" the padding centres the edit area inside the template. Other types use
            // the full page.
            if (GlobalFunction.getPhotoBookType(photoBookInfo.m_nProductType).equals("H")) {
                fLeftPadding = (m_pPageTemplate.getPageWidth() - photoBookInfo.mEditWidth) / 2.0f;
                fTopPadding = (m_pPageTemplate.getPageHeight() - photoBookInfo.mEditHeight) / 2.0f;
            } else {
                fTopPadding = 0.0f;
                fLeftPadding = 0.0f;
            }

            // Half the spread width is where the right-hand page begins.
            int nPageWidth = (int) m_pPageTemplate.getPageWidth() / 2;
            int m_nPageHeight = (int) m_pPageTemplate.getPageHeight();
            int nViewPageWidth;
            int nViewPageHeight;
            if (GlobalFunction.getPhotoBookType(photoBookInfo.m_nProductType).equals("H")) {
                // The view width drops the left padding and 8 more. For a page 2000 wide and an
                // edit area 1800 wide, that gives 1000 - 100 - 8 = 892.
                nViewPageWidth = (int) (nPageWidth - fLeftPadding - 8.0f);
                nViewPageHeight = (int) (m_nPageHeight - 2.0f * fTopPadding);
            } else {
                nViewPageHeight = m_nPageHeight;
                nViewPageWidth = nPageWidth;
            }

            GlobalFunction.getPhotoBookType(photoBookInfo.m_nProductType).equals("H");
            int nOffset = (int) (0 / fPageScale);
            int nScaledWidth = (int) (nViewPageWidth / fPageScale);
            int nScaledHeight = (int) (nViewPageHeight / fPageScale);
            int nScaledPageWidth = (int) (nPageWidth / fPageScale);
            float fScaledTopPadding = fTopPadding / fPageScale;

            Bitmap tmpBmp = Bitmap.createBitmap(nScaledWidth + nOffset, nOffset + nScaledHeight, Bitmap.Config.ARGB_8888);
            // The source rectangle is the right half of the spread, less the side padding and
            // trimmed top and bottom, and it is stretched into the destination. With scale 2, page
            // 2000x1000 and edit area 1800x900, the source is x 500..950 and y 25..475, and the
            // destination is 446x450, so the width shrinks by 8/fPageScale pixels.
            new Canvas(tmpBmp).drawBitmap(pageImage,
                    new Rect(nScaledPageWidth, (int) fScaledTopPadding,
                            (int) (nScaledPageWidth * 2 - fLeftPadding / fPageScale),
                            (int) ((int) (m_nPageHeight / fPageScale) - fScaledTopPadding)),
                    new Rect(0, 0, nScaledWidth, nScaledHeight), null);

            return tmpBmp;
        }  catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
