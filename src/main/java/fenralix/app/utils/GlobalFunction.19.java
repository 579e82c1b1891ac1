package fenralix.app.utils;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import fenralix.app.R;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.namesticker.NameStickerTemplate;
import fenralix.app.photocard.PhotoCardPageTemplate;

public class GlobalFunction {

    /**
     * Renders one photo card page at scale persent, where template coordinates times persent give
     * pixels. Layers go bottom to top: background, "deco_low" icons, photos, "deco_high" icons,
     * then the card overlay. When bSimple is true the plus marker on empty frames is left out. Any
     * Exception returns null, so callers must handle null.
     */
    public static Bitmap getPhotoCardPage(Context context, final PhotoCardPageTemplate pageTemplate, float persent, boolean bSimple) {
        float fPageWidth = pageTemplate.getPageWidth() * persent;
        // Height is kept unscaled here and multiplied by persent where it is used, unlike the
        // width.
        float fPageHeight = pageTemplate.getPageHeight();

        try {
            Bitmap bmPage = Bitmap.createBitmap((int) fPageWidth, (int) (fPageHeight * persent), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmPage);

            String strFileName = pageTemplate.mBackgroundFile;
            Drawable bgImg = null;

            String pathback;
            try {
                pathback = GlobalConst.PHOTOCARD_BACK_DIR + strFileName;
                FileInputStream fileInputStream = new FileInputStream(pathback);
                bgImg = new BitmapDrawable(fileInputStream);
            } catch (FileNotFoundException e) {
            }
            // A missing background file leaves bgImg null, so this call throws and the whole
            // render returns null from the outer catch.
            bgImg.setBounds(0, 0, (int) fPageWidth, (int) (fPageHeight * persent));
            bgImg.draw(canvas);

            String pathicon;
            FileInputStream fileInputStream;
            for (PhotoCardPageTemplate.IconFrame iconFrame : pageTemplate.mListIconFrame) {
                // Only icons whose id contains "deco_low" are drawn here, beneath the photos.
                // "deco_high" icons are drawn after them.
                if (iconFrame.id.contains("deco_low") == false) continue;
                try {
                    int left = (int) (iconFrame.x * persent);
                    int top = (int) (iconFrame.y * persent);
                    int right= (int) ((iconFrame.x + iconFrame.width) * persent);
                    int bottom= (int) ((iconFrame.y + iconFrame.height) * persent);

                    Drawable icon = null;
                    try {
                        pathicon = GlobalConst.PHOTOCARD_ICON_DIR + iconFrame.filename;
                        fileInputStream = new FileInputStream(pathicon);
                        icon = new BitmapDrawable(fileInputStream);
                    } catch (FileNotFoundException e) {
                        Log.d("PJSLOG", "file not found");
                        continue;
                    }
                    icon.setBounds(left, top, right, bottom);
                    icon.draw(canvas);
                    // The pixels are already on the page canvas, so the decoded icon bitmap can be
                    // freed at once.
                    if (((BitmapDrawable)icon).getBitmap() != null) {
                        ((BitmapDrawable)icon).getBitmap().recycle();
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

            // Frame i takes photo i. Frames beyond the photo list, or with a null entry, get the
            // empty placeholder.
            for (int i = 0; i < pageTemplate.mListImageFrame.size(); i++) {
                PhotoCardPageTemplate.ImageFrame imageFrame = pageTemplate.mListImageFrame.get(i);
                float imageLeft = 0, imageTop = 0, imageWidth = 0, imageHeight = 0;
                if (imageFrame != null) {
                    imageLeft = imageFrame.x * persent;
                    imageTop = imageFrame.y * persent;
                    imageWidth = imageFrame.width * persent;
                    imageHeight = imageFrame.height * persent;
                }
                String path = "";
                if(pageTemplate.mPhotoList.size() <= i){
                    Paint mPaint = new Paint();
                    mPaint.setColor(Color.parseColor("#dedede"));
                    RectF rectF = new RectF();
                    rectF.set(imageLeft, imageTop, imageLeft + imageWidth, imageTop + imageHeight);
                    canvas.drawRect(rectF, mPaint);

                    mPaint.setColor(Color.WHITE);
                    rectF = new RectF();
                    // The white inset leaves a gray border 2 px wide on the left and top and 4 px
                    // on the right and bottom. For a frame at x=10, 100 wide, the white fill spans
                    // 12 to 106.
                    rectF.set(imageLeft + 2, imageTop + 2, imageLeft + imageWidth -4, imageTop + imageHeight-4);
                    canvas.drawRect(rectF, mPaint);

                    if (bSimple == false) {
                        Drawable d = context.getResources().getDrawable((R.drawable.icon_yello_circle_plus));

                        Bitmap b = ((BitmapDrawable) d).getBitmap();
                        int width1 = b.getWidth();
                        int height1 =b.getHeight();
                        Rect rectsource1 = new Rect(0, 0, width1, height1);

                        float cX = imageLeft + imageWidth/2;
                        float cY = imageTop + imageHeight/2;
                        // The marker is a fixed 30x30 pixel square centred on the frame, whatever
                        // the scale.
                        Rect rectdest = new Rect((int) (cX - 15), (int) (cY - 15), (int) (cX + 15), (int) (cY + 15));
                        canvas.drawBitmap(b, rectsource1, rectdest, null);
                    }
                } else {
                    if (pageTemplate.mPhotoList.get(i) != null && (pageTemplate.mPhotoList.size()) > i) {
                        path = pageTemplate.mPhotoList.get(i).m_strFilePath;
                    }
                    DicaBookFile dicaBookFile = pageTemplate.mPhotoList.get(i);
                    if(dicaBookFile == null) {
                        Paint mPaint = new Paint();
                        mPaint.setColor(Color.parseColor("#dedede"));
                        RectF rectF = new RectF();
                        rectF.set(imageLeft, imageTop, imageLeft + imageWidth, imageTop + imageHeight);
                        canvas.drawRect(rectF, mPaint);

                        mPaint.setColor(Color.WHITE);
                        rectF = new RectF();
                        rectF.set(imageLeft + 2, imageTop + 2, imageLeft + imageWidth -4, imageTop + imageHeight-4);
                        canvas.drawRect(rectF, mPaint);

                        if (bSimple == false) {
                            Drawable d = context.getResources().getDrawable(R.drawable.icon_yello_circle_plus);

                            Bitmap b = ((BitmapDrawable) d).getBitmap();
                            int width1 = b.getWidth();
                            int height1 = b.getHeight();
                            Rect rectsource1 = new Rect(0, 0, width1, height1);

                            float cX = imageLeft + imageWidth / 2;
                            float cY = imageTop + imageHeight / 2;
                            Rect rectdest = new Rect((int) (cX - 15), (int) (cY - 15), (int) (cX + 15), (int) (cY + 15));
                            canvas.drawBitmap(b, rectsource1, rectdest, null);
                        }
                    } else {
                        if(imageFrame != null) {
                            DicaBookFile file = pageTemplate.mPhotoList.get(i);
                            if (file != null) {
                                Bitmap bmPhoto = null;
                                // Unedited photos are cropped to the frame's aspect. Edited photos
                                // are cut out using the image bounds stored on the file.
                                if (file.mIsEdited == false) {
                                    Resources res = context.getResources();
                                    // The aspect is height over width, so a 100x150 frame passes
                                    // 1.5.
                                    bmPhoto = Utils.getSafeDecodeBitmapAndRotateAndCrop(path, 1024, file.m_nRotation, 1, (float) imageHeight / imageWidth);
                                    BitmapDrawable tmp = new BitmapDrawable(res, bmPhoto);

                                    bmPhoto = tmp.getBitmap();
                                } else {
                                    Bitmap bmOrigin = Utils.getSafeDecodeBitmapAndRotate(path, 1024, file.m_nRotation);
                                    // Bitmap pixels per template unit of the placed image. A 2000
                                    // px wide bitmap spanning 500 units gives 4, and a frame at
                                    // x=120 over an image whose left edge is at 100 then starts at
                                    // sx=80.
                                    float persentScale = (float) bmOrigin.getWidth() / (file.mImageRight - file.mImageLeft);
                                    int sx = (int) ((imageFrame.x - file.mImageLeft) * persentScale);
                                    int sy = (int) ((imageFrame.y - file.mImageTop) * persentScale);
                                    int sw = (int) (imageFrame.width * persentScale);
                                    int sh = (int) (imageFrame.height * persentScale);

                                    // These clamps keep the crop rectangle inside the bitmap,
                                    // because createBitmap throws on a region outside it.
                                    if (sx < 0) {
                                        sx = 0;
                                    }
                                    if (sy < 0) {
                                        sy = 0;
                                    }
                                    if ((sx + sw) > bmOrigin.getWidth()) {
                                        sw = bmOrigin.getWidth() - sx;
                                    }
                                    if ((sy + sh) > bmOrigin.getHeight()) {
                                        sh = bmOrigin.getHeight() - sy;
                                    }

                                    bmPhoto = Bitmap.createBitmap(bmOrigin, sx, sy, sw, sh);
                                }

                                // mask the photo with the selected shape
                                Paint mPhotoCardPaint = new Paint();
                                Paint mPaint = new Paint();

                                mPhotoCardPaint.setAntiAlias(true);
                                mPhotoCardPaint.setFilterBitmap(true);
                                mPhotoCardPaint.setDither(true);
                                mPhotoCardPaint.setSubpixelText(true);
                                // With DST_IN the photo keeps its pixels only where the mask is
                                // opaque, and mask alpha scales photo alpha.
                                mPhotoCardPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                                mPaint.setAntiAlias(true);
                                mPaint.setFilterBitmap(true);
                                mPaint.setDither(true);
                                mPaint.setSubpixelText(true);
                                // A maskType outside 0 to 5 falls back to the plain rectangle
                                // mask.
                                int masking_asset_id = R.drawable.mask_rect;

                                if (dicaBookFile.maskType == 0){
                                    masking_asset_id = R.drawable.mask_rect;
                                }else if(dicaBookFile.maskType == 1){
                                    masking_asset_id = R.drawable.mask_ellips;
                                }else if(dicaBookFile.maskType == 2){
                                    masking_asset_id = R.drawable.mask_star;
                                }else if(dicaBookFile.maskType == 3){
                                    masking_asset_id = R.drawable.mask_trangle;
                                }else if(dicaBookFile.maskType == 4){
                                    masking_asset_id = R.drawable.mask_rect2;
                                }else if(dicaBookFile.maskType == 5){
                                    masking_asset_id = R.drawable.mask_rect3;
                                }
                                Drawable d = context.getResources().getDrawable((masking_asset_id));

                                Bitmap b = ((BitmapDrawable) d).getBitmap();
                                int width1 = b.getWidth();
                                int height1 =b.getHeight();
                                Rect rectsource1 = new Rect(0, 0, width1, height1);

                                int w = bmPhoto.getWidth();
                                int h = bmPhoto.getHeight();
                                Rect rectdest = new Rect(0, 0, w, h);

                                Bitmap result = Bitmap.createBitmap(bmPhoto.getWidth(),bmPhoto.getHeight(),Bitmap.Config.ARGB_8888);
                                Canvas bufferCanvas = new Canvas(result);

                                // The buffer starts fully transparent, so the areas the mask
                                // removes stay transparent on the page.
                                bufferCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                                bufferCanvas.drawBitmap(bmPhoto, 0, 0, null);
                                // The mask is stretched to the photo's full size whatever its own
                                // aspect.
                                bufferCanvas.drawBitmap(b, rectsource1, rectdest, mPhotoCardPaint);

                                Drawable resultDraw = new BitmapDrawable(result);
                                // The masked result is stretched into the frame rectangle on the
                                // page.
                                resultDraw.setBounds((int) imageLeft, (int) imageTop, (int) (imageLeft+imageWidth), (int) (imageTop+imageHeight));
                                resultDraw.draw(canvas);
                                if(bmPhoto != null) {
                                    bmPhoto.recycle();
                                }
                            }
                        }
                    }
                }
            }

            for (PhotoCardPageTemplate.IconFrame iconFrame : pageTemplate.mListIconFrame) {
                // High decorations are drawn after the photos so they sit on top of them.
                if (iconFrame.id.contains("deco_high") == false) continue;

                try {
                    int left = (int) (iconFrame.x * persent);
                    int top = (int) (iconFrame.y * persent);
                    int right= (int) ((iconFrame.x + iconFrame.width) * persent);
                    int bottom= (int) ((iconFrame.y + iconFrame.height) * persent);

                    Drawable icon = null;
                    try {
                        pathicon = GlobalConst.PHOTOCARD_ICON_DIR + iconFrame.filename;
                        fileInputStream = new FileInputStream(pathicon);
                        icon = new BitmapDrawable(fileInputStream);

                    } catch (FileNotFoundException e) {
                        continue;
                    }

                    icon.setBounds(left, top, right, bottom);
                    icon.draw(canvas);
                    if (((BitmapDrawable)icon).getBitmap() != null) {
                        ((BitmapDrawable)icon).getBitmap().recycle();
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
            // The card overlay is drawn last and stretched over the whole page, so it covers every
            // other layer.
            Drawable d = context.getResources().getDrawable((R.drawable.photocard_mask));
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            int width1 = b.getWidth();
            int height1 =b.getHeight();
            Rect rectsource1 = new Rect(0, 0, width1, height1);

            int w = bmPage.getWidth();
            int h = bmPage.getHeight();
            Rect rectdest = new Rect(0, 0, w, h);
            canvas.drawBitmap(b, rectsource1, rectdest, null);
            return bmPage;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Returns the stored full preview image as is. BitmapFactory.decodeFile gives null when the
     * file cannot be decoded.
     */
    public static Bitmap getNameStickerPage(Context context, final NameStickerTemplate pageTemplate) {
        return BitmapFactory.decodeFile(pageTemplate.m_strAllPreview);
    }

}
