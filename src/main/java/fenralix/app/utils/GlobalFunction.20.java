package fenralix.app.utils;
import android.content.Context;
import android.content.res.AssetManager;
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

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import fenralix.app.R;
import fenralix.app.newcalendar.NewCalPageTemplate;
import fenralix.app.newcalendar.NewCalendarFile;
import fenralix.app.newcalendar.NewCalendarInfo;
import fenralix.app.photobook.PhotoBookContents;

public class GlobalFunction {

    /**
     * Renders one calendar page into a new bitmap, layered bottom to top: background, photos,
     * icons, grids, barcode, text, then the product's shadow overlay. Any Exception escaping the
     * steps below makes the method return null instead of a bitmap.
     */
    public static final Bitmap getNewCalendarPage (Context context, NewCalendarInfo info, NewCalPageTemplate template, float factor)
    {
        for(int i=0; i<template.mListTextFrame.size(); i++) {
            if (template.mListTextFrame.get(i).mTextType == 5) {
                break;
            }
        }

        String shadow_path = "";
        int shadow_top = 0;
        int shadow_width = 0;
        int shadow_height = 0;
        int image_left = 0;

        // Each product type sets a shadow asset plus extra space around the page. The canvas grows
        // by shadow_width and shadow_height, and every layer except the shadow is shifted by
        // image_left and shadow_top. Unlisted types keep an empty path and zero offsets.
        if(info.m_nProductType == 21 || info.m_nProductType == 22) {
            shadow_path = "calendar/shadow/calendar_desk_86_shadow.png";
            shadow_top = 10;
            shadow_height = 33;
        } else if(info.m_nProductType == 23 || info.m_nProductType == 24) {
            if(template.mPageType == 1 || template.mPageType == 9) {
                shadow_path = "calendar/shadow/calendar_wall_landscape_a_shadow.png";
                shadow_top = 9;
                shadow_height = 9;
            } else if(template.mPageType == 8 || template.mPageType == 3) {
                shadow_path = "calendar/shadow/calendar_wall_landscape_b_shadow.png";
                shadow_height = 9;
            }
        } else if(info.m_nProductType == 30  || info.m_nProductType == 31 || info.m_nProductType == 34) {
            shadow_path = "calendar/shadow/calendar_wall_portrait_shadow.png";
            shadow_top = 14;
            shadow_height = 14;
        } else if(info.m_nProductType == 26) {
            shadow_path = "calendar/shadow/calendar_desk_84_shadow.png";
            shadow_top = 26;
            shadow_height = 78;
        } else if(info.m_nProductType == 25) {
            shadow_path = "calendar/shadow/calendar_desk_68_shadow.png";
            shadow_top = 20;
            shadow_height = 65;
        } else if(info.m_nProductType == 27) {
            shadow_path = "calendar/shadow/calendar_wood_86_shadow.png";
            shadow_height = 25;
        } else if(info.m_nProductType == 28) {
            shadow_path = "calendar/shadow/calendar_wood_84_shadow.png";
            shadow_height = 55;
        } else if(info.m_nProductType == 29) {
            shadow_path = "calendar/shadow/calendar_wood_wall_shadow.png";
            image_left = 6;
            shadow_width = 12;
        } else if(info.m_nProductType == 33) {
            shadow_path = "calendar/shadow/calendar_mini_45_shadow.png";
            shadow_top = 15;
            shadow_height = 17;
        }
        // Types 26 and 28 divide factor by 4, so the page renders four times larger. For example,
        // factor 2 becomes 0.5 and a 1000-unit page becomes 2000 px. padding and inner_padding are
        // doubled below for the same types so borders keep their proportion.
        if(info.m_nProductType == 26 || info.m_nProductType == 28) {
            factor /= 4.0f;
        }

        // Template units divided by factor give output pixels. For example, width 1200 and factor
        // 4 give 300 px.
        float newFactorW = template.getPageWidth()/factor;
        float newFactorH = template.getPageHeight()/factor;

        int padding = 4;
        int inner_padding = 2;
        if(info.m_nProductType == 26 || info.m_nProductType == 28) {
            padding = 8;
            inner_padding = 4;
        }

        try {
            Bitmap saveBitmap = Bitmap.createBitmap((int)newFactorW+shadow_width, (int)newFactorH+shadow_height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(saveBitmap);
            String bg_filename = "";
            Drawable bgDrawable = null;
            FileInputStream in;
            try{
                // If the background file is missing, bgDrawable stays null and the setBounds call
                // below throws, so the method returns null.
                bg_filename = template.getBackgroundImageName();
                in = new FileInputStream(GlobalConst.CALENDAR_BACKGROUND_PATH + bg_filename);
                bgDrawable = new BitmapDrawable(in);
            } catch (FileNotFoundException e) { }

            // Background Image Load
            bgDrawable.setBounds(image_left,shadow_top,(int)newFactorW+image_left,(int)newFactorH+shadow_top);
            bgDrawable.draw(canvas);
            // The background has already been drawn into saveBitmap, so its source bitmap can be
            // recycled.
            if(bgDrawable != null && ((BitmapDrawable)bgDrawable).getBitmap() != null){
                ((BitmapDrawable)bgDrawable).getBitmap().recycle();
            }

            for(int i=0; i<template.mListImageFrame.size(); i++) {
                NewCalPageTemplate.ImageFrame img_frame = template.mListImageFrame.get(i);

                float img_x = 98.0f;
                float img_y = 79.0f;
                float img_width = 154.0f;
                float img_height = 153.0f;
                if(img_frame != null) {
                    img_x = img_frame.x/factor;
                    img_y = img_frame.y/factor;
                    img_width = img_frame.width/factor;
                    img_height = img_frame.height/factor;
                }
                String file_path = "";

                // mPhotoList may be shorter than mListImageFrame or hold nulls. A frame with no
                // photo path is left empty.
                if(template.mPhotoList.size() > i && template.mPhotoList.get(i) != null) {
                    file_path = template.mPhotoList.get(i).m_strFilePath;
                }
                if(img_frame != null) {
                    if(!file_path.equals("")) {
                        Bitmap photoBmp = null;
                        NewCalendarFile photoTmp = template.mPhotoList.get(i);

                        // There are three decode paths: a manual edit crops by the image's
                        // placement relative to the frame, an auto edit crops by mAutoEditInfo,
                        // and otherwise the photo is center-cropped to the frame's aspect ratio.
                        if(photoTmp != null && photoTmp.mIsEdited) {
                            photoBmp = Utils.getSafeDecodeBitmapAndRotate(file_path, 1024, photoTmp.m_nRotation);
                            // scaleX maps template units to decoded pixels and is also used for
                            // the vertical axis. For example, a decoded width of 1024 over an
                            // image span of 512 gives 2, so a frame at x 150 with mImageLeft 50
                            // gives topX 200.
                            float scaleX = (float)photoBmp.getWidth() / (photoTmp.mImageRight - photoTmp.mImageLeft);
                            int topX = (int)((img_frame.x - photoTmp.mImageLeft) * scaleX);
                            int topY = (int)((img_frame.y - photoTmp.mImageTop) * scaleX);
                            int crop_width = (int)(img_frame.width * scaleX);
                            int crop_height = (int)(img_frame.height * scaleX);

                            // The crop rectangle is clamped to the bitmap's edges because
                            // Bitmap.createBitmap throws when the rectangle leaves the source.
                            if(topX < 0) {
                                topX = 0;
                            }
                            if(topY < 0) {
                                topY = 0;
                            }
                            if((topX + crop_width) > photoBmp.getWidth()) {
                                crop_width = photoBmp.getWidth()-topX;
                            }
                            if((topY + crop_height) > photoBmp.getHeight()) {
                                crop_height = photoBmp.getHeight()-topY;
                            }

                            photoBmp = Bitmap.createBitmap(photoBmp, topX, topY, crop_width, crop_height);
                        } else if(photoTmp != null && photoTmp.mIsAutoEdited) {
                            photoBmp = Utils.getSafeDecodeBitmapAndRotate(file_path, 1024, photoTmp.m_nRotation);
                            // The auto-edit rectangle is measured against the unrotated image.
                            // After a 90 or 270 degree rotation, the decoded width corresponds to
                            // the original height, so that value is the divisor.
                            float MAX_SIZE = photoTmp.m_Width;
                            if(photoTmp.m_nRotation % 180 != 0)
                                MAX_SIZE = photoTmp.m_Height;
                            float scaleX = (float)photoBmp.getWidth() / MAX_SIZE;
                            int topX = (int)((photoTmp.mAutoEditInfo.mLeft) * scaleX);
                            int topY = (int)((photoTmp.mAutoEditInfo.mTop) * scaleX);
                            int crop_width = (int)((photoTmp.mAutoEditInfo.mRight - photoTmp.mAutoEditInfo.mLeft) * scaleX);
                            int crop_height = (int)((photoTmp.mAutoEditInfo.mBottom - photoTmp.mAutoEditInfo.mTop) * scaleX);

                            if(topX < 0) {
                                topX = 0;
                            }
                            if(topY < 0) {
                                topY = 0;
                            }
                            if((topX + crop_width) > photoBmp.getWidth()) {
                                crop_width = photoBmp.getWidth()-topX;
                            }
                            if((topY + crop_height) > photoBmp.getHeight()) {
                                crop_height = photoBmp.getHeight()-topY;
                            }

                            photoBmp = Bitmap.createBitmap(photoBmp, topX, topY, crop_width, crop_height);
                        } else {
                            // The height-to-width ratio lets the decoder crop the photo to the
                            // frame's shape, so stretching it into the bounds below does not
                            // distort it.
                            float imgRatio = img_height / img_width;
                            Resources res = context.getResources();
                            photoBmp = Utils.getSafeDecodeBitmapAndRotateAndCrop(file_path, 1024, photoTmp.m_nRotation, 1.0f, imgRatio);
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(res, photoBmp);
                            photoBmp = ((BitmapDrawable)bitmapDrawable).getBitmap();
                        }

                        Paint paint = new Paint();
                        Paint bitmapPaint = new Paint();

                        paint.setAntiAlias(true);
                        paint.setFilterBitmap(true);
                        paint.setDither(true);
                        paint.setSubpixelText(true);
                        // DST_IN keeps the photo's pixels only where the mask is opaque. The mask
                        // is stretched from r1 over the whole photo in r2.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                        bitmapPaint.setAntiAlias(true);
                        bitmapPaint.setFilterBitmap(true);
                        bitmapPaint.setDither(true);
                        bitmapPaint.setSubpixelText(true);

                        // An unknown maskType falls back to the plain rectangle mask.
                        int maskResource = R.drawable.mask_rect;
                        if (template.mPhotoList.get(i).maskType == 0) {
                            maskResource = R.drawable.mask_rect;
                        } else if (template.mPhotoList.get(i).maskType == 1) {
                            maskResource = R.drawable.mask_ellips;
                        } else if (template.mPhotoList.get(i).maskType == 2) {
                            maskResource = R.drawable.mask_star;
                        } else if (template.mPhotoList.get(i).maskType == 3) {
                            maskResource = R.drawable.mask_trangle;
                        } else if (template.mPhotoList.get(i).maskType == 4) {
                            maskResource = R.drawable.mask_rect2;
                        } else if (template.mPhotoList.get(i).maskType == 5) {
                            maskResource = R.drawable.mask_rect3;
                        }

                        Bitmap maskBit = ((BitmapDrawable)context.getResources().getDrawable(maskResource)).getBitmap();

                        int maskW = maskBit.getWidth();
                        int maskH = maskBit.getHeight();

                        Rect r1 = new Rect(0, 0, maskW, maskH);

                        int imgW = photoBmp.getWidth();
                        int imgH = photoBmp.getHeight();

                        Rect r2 = new Rect(0, 0, imgW, imgH);

                        Bitmap bitmap;
                        bitmap = Bitmap.createBitmap(photoBmp.getWidth(), photoBmp.getHeight(), Bitmap.Config.ARGB_8888);

                        Canvas tCanvas = new Canvas(bitmap);
                        // The layer starts fully transparent so that areas cut away by the mask
                        // stay see-through on the page.
                        tCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        tCanvas.drawBitmap(photoBmp, 0, 0, null);
                        tCanvas.drawBitmap(maskBit, r1, r2, paint);

                        Drawable bitmapDrawable = new BitmapDrawable(bitmap);

                        // An index above -1 means the photo has a border. The photo is then inset
                        // by padding on every side to leave room for the stroke.
                        if(photoTmp.m_nBorderColorIdx > -1) {
                            bitmapDrawable.setBounds((int)(img_x+padding+image_left),(int)(img_y+padding+shadow_top),(int)(img_x+img_width-padding+image_left),(int)(img_y+img_height-padding+shadow_top));
                        } else {
                            bitmapDrawable.setBounds((int)(img_x+image_left),(int)(img_y+shadow_top),(int)(img_x+img_width+image_left),(int)(img_y+img_height+shadow_top));
                        }
                        bitmapDrawable.draw(canvas);

                        // The masked copy and the decoded photo have already been drawn onto the
                        // page, so both are recycled.
                        if(bitmapDrawable != null && ((BitmapDrawable)bitmapDrawable).getBitmap() != null){
                            ((BitmapDrawable)bitmapDrawable).getBitmap().recycle();
                        }

                        if(photoBmp != null) {
                            photoBmp.recycle();
                        }

                        // The border is drawn only for manually edited photos. Its stroke is
                        // padding wide and centered on a rectangle inset by inner_padding, which
                        // is half of padding. With padding 4, it covers the outer 4 px of the
                        // frame, exactly up to the inset photo.
                        if(photoTmp != null && photoTmp.mIsEdited && photoTmp.m_nBorderColorIdx > -1) {
                            Paint borderPaint = new Paint();
                            Rect centerRect = new Rect(((int)img_x)+image_left+inner_padding,((int)img_y)+shadow_top+inner_padding, ((int)(img_x+img_width+image_left))-inner_padding, ((int)(img_y+img_height+shadow_top))-inner_padding);
                            borderPaint.setStyle(Paint.Style.STROKE);
                            borderPaint.setStrokeWidth(padding);
                            borderPaint.setColor(PhotoBookContents.BORDER_COLORS[photoTmp.m_nBorderColorIdx]);
                            borderPaint.setAntiAlias(true);
                            // The ellipse mask gets an oval border. Every other mask gets a
                            // rectangle.
                            if (template.mPhotoList.get(i).maskType == 1) {
                                canvas.drawOval(new RectF(centerRect), borderPaint);
                            } else {
                                canvas.drawRect(centerRect, borderPaint);
                            }

                        }
                    }
                }
            }

            Paint paint = new Paint();
            paint.setTypeface(createFontTypeFace(info.m_sFontPath, context));
            paint.setStrokeWidth(1.0f);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            for(NewCalPageTemplate.IconFrame icon_frame : template.mListIconFrame) {
                try{
                    // icon_width and icon_height hold right and bottom edges, as setBounds
                    // expects, not sizes.
                    int icon_x = (int)(icon_frame.x/factor);
                    int icon_y = (int)(icon_frame.y/factor);
                    int icon_width = (int)((icon_frame.x+icon_frame.width)/factor);
                    int icon_height = (int)((icon_frame.y+icon_frame.height)/factor);

                    String icon_filename = icon_frame.filename;
                    Drawable iconDrawable = null;
                    FileInputStream iconFis;

                    try{

                        iconFis = new FileInputStream(GlobalConst.CALENDAR_ICON_PATH + icon_filename);
                        iconDrawable = new BitmapDrawable(iconFis);
                    } catch (FileNotFoundException e) {
                        Log.d("PJSLOG", "file not found");
                        // A missing icon is logged and skipped, and the rest of the page still
                        // renders.
                        continue;
                    }


                    iconDrawable.setBounds(icon_x+image_left,icon_y+shadow_top,icon_width+image_left,icon_height+shadow_top);
                    iconDrawable.draw(canvas);
                    if(iconDrawable != null && ((BitmapDrawable)iconDrawable).getBitmap() != null){
                        ((BitmapDrawable)iconDrawable).getBitmap().recycle();
                    }
                } catch (RuntimeException re) {
                    Log.e("Load icon error", icon_frame.filename);
                    re.printStackTrace();
                } catch ( Exception e ) {
                    Log.e("Load icon error", icon_frame.filename);
                    e.printStackTrace();
                } catch ( OutOfMemoryError e ) {
                    e.printStackTrace();
                }
            }

            // Grid frames reuse the IconFrame type. A missing local file is downloaded to the same
            // path and opened again. If that also fails, the frame is logged and skipped.
            for(NewCalPageTemplate.IconFrame grid_frame : template.mListGridFrame) {
                try{
                    int icon_x = (int)(grid_frame.x/factor);
                    int icon_y = (int)(grid_frame.y/factor);
                    int icon_width = (int)((grid_frame.x+grid_frame.width)/factor);
                    int icon_height = (int)((grid_frame.y+grid_frame.height)/factor);

                    Drawable gridDrawable = null;
                    FileInputStream in_grid;

                    try {
                        try{
                            in_grid = new FileInputStream(GlobalConst.CALENDAR_GRID_PATH + grid_frame.filename);
                        } catch (Exception e1) {
                            // grid image is missing locally: fetch it from the server
                            Utils.downloadFile(Utils.getServer(context) + "download/calendar_s9/grid/" + grid_frame.filename, GlobalConst.CALENDAR_GRID_PATH + grid_frame.filename);
                            in_grid = new FileInputStream(GlobalConst.CALENDAR_GRID_PATH + grid_frame.filename);
                        }

                        // a skipped frame leaves gridDrawable null and ends in the error log below
                        if(!(template.mIsChangeLayout && grid_frame.id.equals("calendar_imgicon"))) {
                            // Only version "S8" filters out "calendar_gridicon". For a null or any
                            // other version, the grid image is always decoded.
                            if(info.m_nProductVersion == null) {
                                gridDrawable = new BitmapDrawable(in_grid);
                            } else if(info.m_nProductVersion != null && info.m_nProductVersion.equals("S8")) {
                                try {
                                    if(template.isForm || !grid_frame.id.equals("calendar_gridicon")) {
                                        gridDrawable = new BitmapDrawable(in_grid);
                                    }
                                } catch (Exception e1) {
                                    gridDrawable = new BitmapDrawable(in_grid);
                                }
                            } else{
                                gridDrawable = new BitmapDrawable(in_grid);
                            }
                        }
                    } catch (Exception e2) {
                        // Any other failure while building the drawable, such as an unreadable
                        // local file, downloads the file again over the local copy before
                        // decoding.
                        Utils.downloadFile(Utils.getServer(context) + "download/calendar_s9/grid/" + grid_frame.filename, GlobalConst.CALENDAR_GRID_PATH + grid_frame.filename);
                        in_grid = new FileInputStream(GlobalConst.CALENDAR_GRID_PATH + grid_frame.filename);
                        gridDrawable = new BitmapDrawable(in_grid);
                    }

                    gridDrawable.setBounds(icon_x+image_left,icon_y+shadow_top,icon_width+image_left,icon_height+shadow_top);
                    gridDrawable.draw(canvas);
                    if(gridDrawable != null && ((BitmapDrawable)gridDrawable).getBitmap() != null){
                        ((BitmapDrawable)gridDrawable).getBitmap().recycle();
                    }
                } catch (RuntimeException re) {
                    Log.e("Load icon error", grid_frame.filename);
                    re.printStackTrace();
                } catch ( Exception e ) {
                    Log.e("Load icon error", grid_frame.filename);
                    e.printStackTrace();
                } catch ( OutOfMemoryError e ) {
                    e.printStackTrace();
                }
            }


            // The barcode appears only on page type 3 of "S8" products, and only when a barcode
            // file name is set.
            if(template.mPageType == 3 && info.m_nProductVersion != null && info.m_nProductVersion.equals("S8")) {
                if(!info.m_nBarcode.equals("")) {
                    try {
                        Drawable barcodeDrawable = null;
                        FileInputStream in_barcode;

                        try{
                            in_barcode = new FileInputStream(GlobalConst.CALENDAR_GRID_PATH + info.m_nBarcode);
                            barcodeDrawable = new BitmapDrawable(in_barcode);
                            // The barcode is scaled to the full page width, and its height follows
                            // the same ratio. For example, a page width of 2000 and a 500 x 100
                            // barcode give a ratio of 0.25 and a height of 400 units, anchored to
                            // the page bottom.
                            float barcode_ratio = (barcodeDrawable.getIntrinsicWidth())/(template.getPageWidth());

                            barcodeDrawable.setBounds(image_left,(int)((template.getPageHeight() - (barcodeDrawable.getIntrinsicHeight()/(barcode_ratio)))/factor)+shadow_top,(int)((template.getPageWidth())/factor)+image_left,(int)(template.getPageHeight()/factor)+shadow_top);
                            barcodeDrawable.draw(canvas);
                        } catch (FileNotFoundException e) {
                            Log.d("PJSLOG", "file not found");
                        } catch ( OutOfMemoryError e ) {
                            e.printStackTrace();
                        }

                        if(barcodeDrawable != null && ((BitmapDrawable)barcodeDrawable).getBitmap() != null){
                            ((BitmapDrawable)barcodeDrawable).getBitmap().recycle();
                        }

                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }


            // Text Image Load
            for(NewCalPageTemplate.TextFrame text_frame : template.mListTextFrame) {
                // Frames with empty text draw nothing.
                if(text_frame != null && !text_frame.text.equals("")) {


                    // Both text and y are written back into the template. Rendering the same
                    // template object again re-wraps the already wrapped text and shifts middle-
                    // or bottom-aligned text a second time.
                    text_frame.text = getReLineText(context, text_frame.text, text_frame.mFontName, Color.rgb(text_frame.colorR, text_frame.colorG, text_frame.colorB), text_frame.mFontSize, text_frame.width, text_frame.height, text_frame.mTextAlign);

                    Bitmap fontBitmap = getFontTextBitmap(context, text_frame.text, text_frame.mFontName, Color.rgb(text_frame.colorR, text_frame.colorG, text_frame.colorB), text_frame.mFontSize, text_frame.width, text_frame.height, text_frame.mTextAlign);
                    Drawable textDrawable = new BitmapDrawable(fontBitmap);

                    if(text_frame.mVerticalAlign.equals("middle")) {
                        // Centering uses template units before division by factor. For example, a
                        // frame height of 100 and a text bitmap height of 60 move y down by 20.
                        text_frame.y = text_frame.y + ((text_frame.height - fontBitmap.getHeight())/2);
                    } else if(text_frame.mVerticalAlign.equals("bottom")){
                        text_frame.y = text_frame.y + (text_frame.height - fontBitmap.getHeight());
                    }

                    textDrawable.setBounds((int)(text_frame.x/factor+image_left),(int)(text_frame.y/factor+shadow_top),(int)(text_frame.x/factor+text_frame.width/factor+image_left),(int)(text_frame.y/factor+fontBitmap.getHeight()/factor+shadow_top));
                    textDrawable.draw(canvas);
                }
            }


            // The shadow is drawn last and covers the whole canvas, so it overlays every earlier
            // layer. If the asset cannot be opened, shadowDrawable stays null, setBounds throws,
            // and the method returns null.
            Drawable shadowDrawable = null;
            AssetManager am = context.getAssets();
            InputStream shadowIs = null;
            try {
                shadowIs = am.open(shadow_path);
                BufferedInputStream buf = new BufferedInputStream(shadowIs);
                shadowDrawable = new BitmapDrawable(buf);
            } catch ( IOException e ) {
                e.printStackTrace();
            }

            if(info.m_nProductType == 29) {
                // Product 29 draws its shadow 20 px above the canvas top.
                shadowDrawable.setBounds(0,-20,(int)(newFactorW+shadow_width),(int)(newFactorH+shadow_height));
            } else {
                shadowDrawable.setBounds(0,0,(int)(newFactorW+shadow_width),(int)(newFactorH+shadow_height));
            }


            shadowDrawable.draw(canvas);
            return saveBitmap;
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
