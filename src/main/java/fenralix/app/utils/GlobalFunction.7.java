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
import fenralix.app.data.PhotoBookFile;
import fenralix.app.kidsgom.KidsBookInfo;
import fenralix.app.kidsgom.KidsBookPageTemplate;
import fenralix.app.photobook.PhotoBookContents;

public class GlobalFunction {

    /**
     * Renders the whole spread at 1/fViewZoom scale and returns only the front half as a new
     * bitmap. Layers are painted in this order: background, background icons, "low" layout icons,
     * "low" deco icons, photos, "high" layout icons, "high" deco icons, then text. Any exception
     * escaping the per-icon handlers drops the whole cover and returns null.
     */
    public static final Bitmap getKidsBookCoverPage(Context context,
                                                    KidsBookInfo bookInfo, KidsBookPageTemplate pageTemplate,
                                                    float fViewZoom) {
        int selectedTextFrameIdx = -1;
        for (int index = 0; index < pageTemplate.mListTextFrame.size(); index++) {
            if (pageTemplate.mListTextFrame.get(index).mTextType == 5)
            {
                selectedTextFrameIdx = index;
                break;
            }
        }

        float fWidth = pageTemplate.getPageWidth() / fViewZoom;
        // fHeight stays in template units and is divided by fViewZoom where it is used, while
        // fWidth is already scaled.
        float fHeight = pageTemplate.getPageHeight();

        try {
            // The canvas is the full spread scaled down. For example, a 2000 by 1000 template at
            // zoom 2 gives a 1000 by 500 bitmap.
            Bitmap bmp = Bitmap.createBitmap((int) fWidth, (int) (fHeight / fViewZoom), Bitmap.Config.ARGB_8888);
            Canvas cacheCanvas = new Canvas(bmp);

            Drawable backgroundDrawable = null;
            String backgroundFileName = pageTemplate.getBackgroundImageName();
            try {
                if (new File(GlobalConst.KIDSBOOK_BACKGROUND_PATH + backgroundFileName).exists()) {
                    FileInputStream fis = new FileInputStream(GlobalConst.KIDSBOOK_BACKGROUND_PATH + backgroundFileName);
                    backgroundDrawable = new BitmapDrawable(fis);
                    backgroundDrawable.setBounds(0, 0, (int) fWidth, (int) (fHeight / fViewZoom));
                    backgroundDrawable.draw(cacheCanvas);
                }
            } catch (FileNotFoundException e) {
                backgroundDrawable = null;
            }

            // 아이콘 적용
            for (KidsBookPageTemplate.IconFrame iconFrame : pageTemplate.mListBackgroundIconFrame) {
                try {
                    int nLeft, nTop, nRight, nBottom;
                    // Template coordinates are divided by the zoom and truncated. For example, x
                    // 205 at zoom 2 becomes pixel 102.
                    nLeft = (int) (iconFrame.x / fViewZoom);
                    nTop = (int) (iconFrame.y / fViewZoom);
                    nRight = (int) ((iconFrame.x + iconFrame.width) / fViewZoom);
                    nBottom = (int) ((iconFrame.y + iconFrame.height) / fViewZoom);

                    try {
                        if (new File(GlobalConst.KIDSBOOK_DECO_PATH + iconFrame.filename).exists()) {
                            FileInputStream fis = new FileInputStream(GlobalConst.KIDSBOOK_DECO_PATH + iconFrame.filename);
                            backgroundDrawable = new BitmapDrawable(fis);
                            backgroundDrawable.setBounds(nLeft, nTop, nRight, nBottom);
                            backgroundDrawable.draw(cacheCanvas);
                        }
                    } catch (FileNotFoundException e) {
                        // the last loaded drawable is kept and recycled below
                    }

                    if ((BitmapDrawable) backgroundDrawable != null) {
                        if (((BitmapDrawable) backgroundDrawable).getBitmap() != null)
                            ((BitmapDrawable) backgroundDrawable).getBitmap().recycle();
                    }
                } catch (RuntimeException re) {
                    Log.e("Load icon error", iconFrame.filename);
                    re.printStackTrace();
                } catch (Exception ex) {
                    Log.e("Load icon error", iconFrame.filename);
                    ex.printStackTrace();
                } catch (OutOfMemoryError m) {
                    m.printStackTrace();
                }
            }

            for (KidsBookPageTemplate.IconFrame iconFrame : pageTemplate.mListLayoutIconFrame) {
                // Only ids containing "low" are drawn here, beneath the photos. Ids containing
                // "high" are drawn after them, and ids with neither are never drawn.
                if (iconFrame.id.contains("low") == false) {
                    continue;
                }
                try {
                    int nLeft, nTop, nRight, nBottom;
                    nLeft = (int) (iconFrame.x / fViewZoom);
                    nTop = (int) (iconFrame.y / fViewZoom);
                    nRight = (int) ((iconFrame.x + iconFrame.width) / fViewZoom);
                    nBottom = (int) ((iconFrame.y + iconFrame.height) / fViewZoom);

                    try {
                        if (new File(GlobalConst.KIDSBOOK_DECO_PATH + iconFrame.filename).exists()) {
                            FileInputStream fis = new FileInputStream(GlobalConst.KIDSBOOK_DECO_PATH + iconFrame.filename);
                            backgroundDrawable = new BitmapDrawable(fis);
                            backgroundDrawable.setBounds(nLeft, nTop, nRight, nBottom);
                            backgroundDrawable.draw(cacheCanvas);
                        }
                    } catch (FileNotFoundException e) {
                        // the last loaded drawable is kept and recycled below
                    }

                    if ((BitmapDrawable) backgroundDrawable != null) {
                        if (((BitmapDrawable) backgroundDrawable).getBitmap() != null)
                            ((BitmapDrawable) backgroundDrawable).getBitmap().recycle();
                    }
                } catch (RuntimeException re) {
                    Log.e("Load icon error", iconFrame.filename);
                    re.printStackTrace();
                } catch (Exception ex) {
                    Log.e("Load icon error", iconFrame.filename);
                    ex.printStackTrace();
                } catch (OutOfMemoryError m) {
                    m.printStackTrace();
                }
            }

        /* low 레이어먼저 출력 */
            for (KidsBookPageTemplate.IconFrame iconFrame : pageTemplate.mListDecoIconFrame) {
                // Deco icons follow the same low/high split as layout icons, so low ones sit under
                // the photos.
                if (iconFrame.id.contains("low") == false) {
                    continue;
                }

                try {
                    int nLeft, nTop, nRight, nBottom;
                    nLeft = (int) (iconFrame.x / fViewZoom);
                    nTop = (int) (iconFrame.y / fViewZoom);
                    nRight = (int) ((iconFrame.x + iconFrame.width) / fViewZoom);
                    nBottom = (int) ((iconFrame.y + iconFrame.height) / fViewZoom);

                    try {
                        if (new File(GlobalConst.KIDSBOOK_DECO_PATH + iconFrame.filename).exists()) {
                            FileInputStream fis = new FileInputStream(GlobalConst.KIDSBOOK_DECO_PATH + iconFrame.filename);
                            backgroundDrawable = new BitmapDrawable(fis);
                            backgroundDrawable.setBounds(nLeft, nTop, nRight, nBottom);
                            backgroundDrawable.draw(cacheCanvas);
                        }
                    } catch (FileNotFoundException e) {
                        // the last loaded drawable is kept and recycled below
                    }

                    if ((BitmapDrawable) backgroundDrawable != null) {
                        if (((BitmapDrawable) backgroundDrawable).getBitmap() != null)
                            ((BitmapDrawable) backgroundDrawable).getBitmap().recycle();
                    }
                } catch (RuntimeException re) {
                    Log.e("Load icon error", iconFrame.filename);
                    re.printStackTrace();
                } catch (Exception ex) {
                    Log.e("Load icon error", iconFrame.filename);
                    ex.printStackTrace();
                } catch (OutOfMemoryError m) {
                    m.printStackTrace();
                }
            }


            for (int index = 0; index < pageTemplate.mListImageFrame.size(); index++) {
                KidsBookPageTemplate.ImageFrame imageFrame = pageTemplate.mListImageFrame.get(index);

                float nLeft = 98, nTop = 79, nWidth = 154, nHeight = 153;
                String strImagePath = "";
                if (imageFrame != null) {
                    nLeft = imageFrame.x / fViewZoom;
                    nTop = imageFrame.y / fViewZoom;
                    nWidth = imageFrame.width / fViewZoom;
                    nHeight = imageFrame.height / fViewZoom;
                }

                // Photos are matched to frames by index. A frame with no photo entry, or an empty
                // path, is left unfilled.
                if (pageTemplate.mPhotoList.size() > index && pageTemplate.mPhotoList.get(index) != null)
                    strImagePath = pageTemplate.mPhotoList.get(index).m_strFilePath;

                if (imageFrame != null && !strImagePath.equals("")) {
                    PhotoBookFile photoFile = pageTemplate.mPhotoList.get(index);
                    Bitmap bmpPhoto;
                    // strImagePath is non-empty only when the list entry at this index exists, so
                    // photoFile is non-null in both branches.
                    if (photoFile != null && !photoFile.mIsEdited) {
                        // not edited: crop the photo to the frame's aspect ratio
                        Resources resources = context.getResources();
                        // The last argument is the frame's height-to-width ratio. For example, a
                        // frame 300 wide and 150 high asks for a 0.5 crop.
                        Bitmap bmpCropped = Utils.getSafeDecodeBitmapAndRotateAndCrop(strImagePath,
                                1024, photoFile.m_nRotation, 1.0f, nHeight / nWidth);
                        bmpPhoto = new BitmapDrawable(resources, bmpCropped).getBitmap();
                    } else {
                        // edited: cut out the part of the photo placed in the frame
                        Bitmap bmpRotated = Utils.getSafeDecodeBitmapAndRotate(strImagePath, 1024,
                                photoFile.m_nRotation);
                        // Maps template units to bitmap pixels for the edited photo. mImageLeft
                        // and mImageTop hold the photo's offset inside the frame, and cropping
                        // starts at their negation. For example, a 1024-wide bitmap shown 512 wide
                        // gives a scale of 2, so mImageLeft -50 starts the crop at x 100.
                        float fScale = bmpRotated.getWidth() / (photoFile.mImageRight - photoFile.mImageLeft);
                        int nCropLeft = (int) (photoFile.mImageLeft * -1.0f * fScale);
                        int nCropTop = (int) (photoFile.mImageTop * -1.0f * fScale);
                        int nCropWidth = (int) (imageFrame.width * fScale);
                        int nCropHeight = (int) (imageFrame.height * fScale);
                        // The four clamps keep the crop rectangle inside bmpRotated, because
                        // Bitmap.createBitmap throws when the region runs past the source. A photo
                        // that does not fill the frame is cut to the part it covers.
                        if (nCropLeft < 0) {
                            nCropLeft = 0;
                        }
                        if (nCropTop < 0) {
                            nCropTop = 0;
                        }
                        if (nCropLeft + nCropWidth > bmpRotated.getWidth()) {
                            nCropWidth = bmpRotated.getWidth() - nCropLeft;
                        }
                        if (nCropTop + nCropHeight > bmpRotated.getHeight()) {
                            nCropHeight = bmpRotated.getHeight() - nCropTop;
                        }
                        bmpPhoto = Bitmap.createBitmap(bmpRotated, nCropLeft, nCropTop, nCropWidth, nCropHeight);
                    }

                    Paint maskPaint = new Paint();
                    Paint photoPaint = new Paint();
                    maskPaint.setAntiAlias(true);
                    maskPaint.setFilterBitmap(true);
                    maskPaint.setDither(true);
                    maskPaint.setSubpixelText(true);
                    // With DST_IN, the result keeps the photo's pixels only where the mask is
                    // opaque. The mask is stretched to the photo's size, so one mask image serves
                    // frames of any size.
                    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    photoPaint.setAntiAlias(true);
                    photoPaint.setFilterBitmap(true);
                    photoPaint.setDither(true);
                    photoPaint.setSubpixelText(true);

                    // Types 1 to 5 pick a shape. Any other value falls back to the plain rectangle
                    // mask.
                    int maskType = photoFile.maskType;
                    int nMaskResId = R.drawable.mask_rect;
                    if (maskType == 1) {
                        nMaskResId = R.drawable.mask_ellips;
                    } else if (maskType == 2) {
                        nMaskResId = R.drawable.mask_star;
                    } else if (maskType == 3) {
                        nMaskResId = R.drawable.mask_trangle;
                    } else if (maskType == 4) {
                        nMaskResId = R.drawable.mask_rect2;
                    } else if (maskType == 5) {
                        nMaskResId = R.drawable.mask_rect3;
                    }

                    // apply the mask shape to the photo
                    Bitmap bmpMask = ((BitmapDrawable) context.getResources().getDrawable(nMaskResId)).getBitmap();
                    Rect maskRect = new Rect(0, 0, bmpMask.getWidth(), bmpMask.getHeight());
                    Rect photoRect = new Rect(0, 0, bmpPhoto.getWidth(), bmpPhoto.getHeight());
                    Bitmap bmpMasked = Bitmap.createBitmap(bmpPhoto.getWidth(), bmpPhoto.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(bmpMasked);
                    maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    maskCanvas.drawBitmap(bmpPhoto, 0.0f, 0.0f, null);
                    maskCanvas.drawBitmap(bmpMask, maskRect, photoRect, maskPaint);

                    backgroundDrawable = new BitmapDrawable(bmpMasked);
                    // With a border, the photo is inset 4 px on every side. The 4 px stroke drawn
                    // later is centred on a line inset 2 px, so it covers exactly that band.
                    if (photoFile.m_nBorderColorIdx > -1) {
                        float borderThickness = 4;
                        backgroundDrawable.setBounds((int) (nLeft + borderThickness),
                                (int) (nTop + borderThickness),
                                (int) (nWidth + nLeft - borderThickness),
                                (int) (nHeight + nTop - borderThickness));
                    } else {
                        backgroundDrawable.setBounds((int) nLeft, (int) nTop, (int) (nWidth + nLeft),
                                (int) (nHeight + nTop));
                    }
                    backgroundDrawable.draw(cacheCanvas);
                    // Only the decoded photo is released here. bmpMasked is still referenced by
                    // the drawable that was just drawn.
                    if (bmpPhoto != null)
                        bmpPhoto.recycle();

                    // Borders are drawn only for edited photos. An unedited photo keeps its 4 px
                    // inset with no stroke in it.
                    if (pageTemplate.mPhotoList.get(index) == null) {
                        continue;
                    }

                    if (pageTemplate.mPhotoList.get(index).mIsEdited != true) {
                        continue;
                    }

                    if (pageTemplate.mPhotoList.get(index).m_nBorderColorIdx > -1) {
                        Paint paint = new Paint();
                        Rect rect = new Rect((int) nLeft + 2, (int) nTop + 2,
                                (int) (nLeft + nWidth) - 2, (int) (nTop + nHeight) - 2);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(4);
                        paint.setColor(PhotoBookContents.BORDER_COLORS[pageTemplate.mPhotoList.get(index).m_nBorderColorIdx]);
                        paint.setAntiAlias(true);
                        // Mask type 1 gets an oval outline. Every other mask type gets a
                        // rectangle, including star and triangle.
                        if (pageTemplate.mPhotoList.get(index).maskType == 1) {
                            cacheCanvas.drawOval(new RectF(rect), paint);
                        } else {
                            cacheCanvas.drawRect(rect, paint);
                        }
                    }
                }
            }

            Paint fontBitmapForDrawSingleText = new Paint();
            fontBitmapForDrawSingleText.setTypeface(createFontTypeFace(bookInfo.m_sFontPath, context));
            fontBitmapForDrawSingleText.setStrokeWidth(1);
            fontBitmapForDrawSingleText.setTextAlign(Paint.Align.CENTER);
            fontBitmapForDrawSingleText.setStyle(Paint.Style.FILL);
            fontBitmapForDrawSingleText.setAntiAlias(true);

            // 아이콘 적용
            for (KidsBookPageTemplate.IconFrame iconFrame : pageTemplate.mListLayoutIconFrame) {
                if (iconFrame.id.contains("high") == false) {
                    continue;
                }
                try {
                    int nLeft, nTop, nRight, nBottom;
                    nLeft = (int) (iconFrame.x / fViewZoom);
                    nTop = (int) (iconFrame.y / fViewZoom);
                    nRight = (int) ((iconFrame.x + iconFrame.width) / fViewZoom);
                    nBottom = (int) ((iconFrame.y + iconFrame.height) / fViewZoom);

                    try {
                        if (new File(GlobalConst.KIDSBOOK_DECO_PATH + iconFrame.filename).exists()) {
                            FileInputStream fis = new FileInputStream(GlobalConst.KIDSBOOK_DECO_PATH + iconFrame.filename);
                            backgroundDrawable = new BitmapDrawable(fis);
                            backgroundDrawable.setBounds(nLeft, nTop, nRight, nBottom);
                            backgroundDrawable.draw(cacheCanvas);
                        }
                    } catch (FileNotFoundException e) {
                        // the last loaded drawable is kept and recycled below
                    }

                    if ((BitmapDrawable) backgroundDrawable != null) {
                        if (((BitmapDrawable) backgroundDrawable).getBitmap() != null)
                            ((BitmapDrawable) backgroundDrawable).getBitmap().recycle();
                    }
                } catch (RuntimeException re) {
                    Log.e("Load icon error", iconFrame.filename);
                    re.printStackTrace();
                } catch (Exception ex) {
                    Log.e("Load icon error", iconFrame.filename);
                    ex.printStackTrace();
                } catch (OutOfMemoryError m) {
                    m.printStackTrace();
                }
            }

            for (KidsBookPageTemplate.IconFrame iconFrame : pageTemplate.mListDecoIconFrame) {

                if (iconFrame.id.contains("high") == false) {
                    continue;
                }

                try {
                    int nLeft, nTop, nRight, nBottom;
                    nLeft = (int) (iconFrame.x / fViewZoom);
                    nTop = (int) (iconFrame.y / fViewZoom);
                    nRight = (int) ((iconFrame.x + iconFrame.width) / fViewZoom);
                    nBottom = (int) ((iconFrame.y + iconFrame.height) / fViewZoom);

                    try {
                        if (new File(GlobalConst.DICABOOK_DECO_PATH + iconFrame.filename).exists()) {
                            FileInputStream fis = new FileInputStream(GlobalConst.DICABOOK_DECO_PATH + iconFrame.filename);
                            backgroundDrawable = new BitmapDrawable(fis);
                            backgroundDrawable.setBounds(nLeft, nTop, nRight, nBottom);
                            backgroundDrawable.draw(cacheCanvas);
                        }
                    } catch (FileNotFoundException e) {
                        // the last loaded drawable is kept and recycled below
                    }

                    if ((BitmapDrawable) backgroundDrawable != null) {
                        if (((BitmapDrawable) backgroundDrawable).getBitmap() != null)
                            ((BitmapDrawable) backgroundDrawable).getBitmap().recycle();
                    }
                } catch (RuntimeException re) {
                    Log.e("Load icon error", iconFrame.filename);
                    re.printStackTrace();
                } catch (Exception ex) {
                    Log.e("Load icon error", iconFrame.filename);
                    ex.printStackTrace();
                } catch (OutOfMemoryError m) {
                    m.printStackTrace();
                }
            }



            // merge all texts and draw
            for (int index = 0; index < pageTemplate.mListTextFrame.size(); index++) {
                KidsBookPageTemplate.TextFrame textFrame = pageTemplate.mListTextFrame.get(index);

                if (textFrame == null)
                    continue;

                // A null text throws here and aborts the whole cover through the outer catch.
                if (textFrame.text.equals(""))
                    continue;

                if (textFrame.id.equals("book_textbox_seneca"))
                    continue;

                // The wrapped text is written back into the template's frame, so the caller's
                // template changes.
                textFrame.text = getReLineText(context, textFrame.text,
                        textFrame.mFontName,
                        Color.rgb(textFrame.colorR, textFrame.colorG, textFrame.colorB),
                        textFrame.mFontSize,
                        textFrame.width,
                        textFrame.height,
                        textFrame.mTextAlign);

                Bitmap bitmap = getFontTextBitmap(context, textFrame.text,
                        textFrame.mFontName,
                        Color.rgb(textFrame.colorR, textFrame.colorG, textFrame.colorB),
                        textFrame.mFontSize,
                        textFrame.width,
                        textFrame.height,
                        textFrame.mLineHeight,
                        textFrame.mTextAlign);

                Drawable drawable = new BitmapDrawable(bitmap);

                // valign top이면 그대로임
                if (textFrame.mVerticalAlign.equals("middle")) {
                    textFrame.y += (textFrame.height - bitmap.getHeight()) / 2.0f;
                } else if (textFrame.mVerticalAlign.equals("bottom")) {
                    textFrame.y += (textFrame.height - bitmap.getHeight());
                }

                // The width comes from the frame, while the height comes from the rendered text
                // bitmap.
                drawable.setBounds((int) (textFrame.x / fViewZoom),
                        (int) (textFrame.y / fViewZoom),
                        (int) ((textFrame.x / fViewZoom + textFrame.width / fViewZoom)),
                        (int) ((textFrame.y / fViewZoom + bitmap.getHeight() / fViewZoom)));
                drawable.draw(cacheCanvas);
            }

            float splitX = 0, splitY = 0;
            // Type "H" books have a margin around the editable area. Half the difference on each
            // axis is trimmed. For example, a page width of 2000 with an edit width of 1800 gives
            // splitX 100.
            if (getKidsBookType(bookInfo.m_nProductType).equals("H")) {
                splitX = (pageTemplate.getPageWidth() - bookInfo.mEditWidth) / 2.0f;
                splitY = (pageTemplate.getPageHeight() - bookInfo.mEditHeight) / 2.0f;
            }

            // duplicate front.png (left and right page)
            int nPageWidth = (int) pageTemplate.getPageWidth() / 2, nPageHeight = (int) pageTemplate.getPageHeight();
            int nWidth = nPageWidth, nHeight = nPageHeight;
            if (getKidsBookType(bookInfo.m_nProductType).equals("H")) {
                // A further 8 units are trimmed from the width. For example, with a half-page of
                // 1000 and splitX 100, nWidth is 892.
                nWidth = (int) (nPageWidth - splitX - 8.0f);
                nHeight = (int) (nPageHeight - 2 * splitY);
            }

            int nDstWidth = (int) (nWidth / fViewZoom);
            int nDstHeight = (int) (nHeight / fViewZoom);
            int nSrcLeft = (int) (nPageWidth / fViewZoom);
            int nSrcHeight = (int) (nPageHeight / fViewZoom);
            float fSplitX = splitX / fViewZoom;
            float fSplitY = splitY / fViewZoom;

            // The source is the right half of the spread, which is the front cover. It runs from
            // the centre line to the outer edge minus the margin, and vertically inside the top
            // and bottom margins.
            Rect srcRect = new Rect(
                    nSrcLeft,
                    (int) fSplitY,
                    (int) (nSrcLeft * 2 - fSplitX),
                    (int) (nSrcHeight - fSplitY));
            Rect dstrect = new Rect(0, 0, nDstWidth, nDstHeight);

            Bitmap bmp2 = Bitmap.createBitmap(nDstWidth, nDstHeight, Bitmap.Config.ARGB_8888);
            Canvas cacheCanvas2 = new Canvas(bmp2);

            // The source and destination sizes can differ slightly, for example 900 versus 892
            // wide at zoom 1. drawBitmap scales the source to fit the destination.
            cacheCanvas2.drawBitmap(bmp, srcRect, dstrect, null);

            return bmp2;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

}
