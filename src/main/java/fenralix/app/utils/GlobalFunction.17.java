package fenralix.app.utils;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import fenralix.app.R;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.transparentphotocard.TransPhotoCardPageTemplate;

public class GlobalFunction {

    /**
     * Renders one transparent photocard page into a new ARGB_8888 bitmap at the given scale.
     * Layers go bottom to top: background, "deco_low" icons, JPEG photos, the transparent overlay,
     * non-JPEG photos, "deco_high" icons, then the photocard mask. Any Exception returns null
     * instead of a page.
     */
    public static Bitmap getTransPhotoCardPage(Context context, TransPhotoCardPageTemplate pageTemplate, float scale)
    {
        float pageWidth=pageTemplate.getPageWidth()*scale;

        float pageHeight= pageTemplate.getPageHeight() ;
        int nPageWidth = (int) (pageWidth);
        // Both sides end up scaled. For example, a 600x900 template at scale 0.5 gives a 300x450
        // bitmap.
        int nPageHeight = (int) (pageHeight * scale);

        try {

            Bitmap bmp = Bitmap.createBitmap(nPageWidth, nPageHeight, Bitmap.Config.ARGB_8888);

            Canvas bmpCanvas = new Canvas(bmp);
            String backgrounFileName = pageTemplate.mBackgroundFile;
            // Takes the text after the last dot. A name with no dot yields the whole name. The
            // result decides whether the overlay is applied per photo ("png") or once for the
            // page.
            String backgroundType = backgrounFileName.substring(backgrounFileName.lastIndexOf(".") + 1);
            backgroundType=backgroundType.toLowerCase();
            Drawable tempDrawable = null;

            try
            {
                // If the background file is missing, tempDrawable stays null and setBounds below
                // throws. The outer catch then makes the method return null.
                String srcImage = GlobalConst.TRANSPHOTOCARD_BACK_DIR + backgrounFileName;
                FileInputStream is = new FileInputStream(srcImage);
                tempDrawable = new BitmapDrawable(is);
            }
            catch (FileNotFoundException e) {

            }

            // Stretches the background to the full page, whatever its pixel size.
            tempDrawable.setBounds(0, 0, nPageWidth, nPageHeight);
            tempDrawable.draw(bmpCanvas);

            //draw low icon image
            for(TransPhotoCardPageTemplate.IconFrame iconFrame:pageTemplate.mListIconFrame)
            {
                // Only ids containing "deco_low" are drawn here. An id containing neither tag is
                // never drawn, and one containing both is drawn in both passes.
                if(iconFrame.id.contains("deco_low")==false)
                    continue;

                try{

                    int frameStartX = (int) (iconFrame.x * scale);
                    int frameStartY = (int) (iconFrame.y * scale);
                    // frameWidth and frameHeight hold the right and bottom edges, as setBounds
                    // expects. For example, x=10, width=40, scale 2 gives left 20 and right 100.
                    int frameWidth = (int) ((iconFrame.x+iconFrame.width) * scale);
                    int frameHeight = (int) ((iconFrame.y+ iconFrame.height) * scale);

                    Drawable deco = null;
                    try {
                        String srcImage = GlobalConst.TRANSPHOTOCARD_ICON_DIR + iconFrame.filename;
                        FileInputStream is = new FileInputStream(srcImage);
                        deco = new BitmapDrawable(is);
                    }
                    catch (FileNotFoundException e) {
                        Log.d("PJSLOG","file not found");
                        // A missing icon file skips only this icon.
                        continue;
                    }


                    deco.setBounds(frameStartX, frameStartY, frameWidth, frameHeight);
                    deco.draw(bmpCanvas);

                    BitmapDrawable decoDrawable=(BitmapDrawable)deco;

                    if(decoDrawable.getBitmap()!=null){
                        BitmapDrawable drawable = (BitmapDrawable)deco;
                        // The icon bitmap is freed right after drawing because this drawable is
                        // not drawn again.
                        drawable.getBitmap().recycle();
                    }
                }
                catch(RuntimeException e)
                {
                    Log.e("Load icon error",iconFrame.filename);
                    e.printStackTrace();
                }
                catch(Exception e)
                {
                    Log.e("Load icon error",iconFrame.filename);
                    e.printStackTrace();

                }
                catch(OutOfMemoryError ex){
                    ex.printStackTrace();
                }
            }

            //draw JPEG photos, below the transparent overlay
            for (int i = 0; i <pageTemplate.mListImageFrame.size() ; i++)
            {
                TransPhotoCardPageTemplate.ImageFrame imageFrame = pageTemplate.mListImageFrame.get(i);
                float imageFrameX= 0, imageFrameY=0, imageFrameWidth=0, imageFrameHeight=0 ;

                if (imageFrame != null)
                {
                    imageFrameX = imageFrame.x*scale;
                    imageFrameY = imageFrame.y*scale;
                    imageFrameWidth = imageFrame.width*scale;
                    imageFrameHeight = imageFrame.height*scale;
                }

                String filepath = "";
                // Photos pair with frames by index, so mPhotoList needs an entry for every frame
                // index.
                if (pageTemplate.mPhotoList.get(i) != null)
                {
                    if (pageTemplate.mPhotoList.size() > i)
                    {
                        filepath = pageTemplate.mPhotoList.get(i).m_strFilePath;
                    }
                }
                DicaBookFile item = pageTemplate.mPhotoList.get(i);

                // Only all-lowercase or all-uppercase extensions match. "Jpg", for example, is
                // handled in the non-JPEG pass.
                if (item != null && (item.getFileExtension().equals("jpg") || item.getFileExtension().equals("jpeg") || item.getFileExtension().equals("JPG") || item.getFileExtension().equals("JPEG")))
                {

                    if (imageFrame != null)
                    {
                        DicaBookFile file = pageTemplate.mPhotoList.get(i);
                        if (file != null)
                        {
                            Bitmap srcBmp=null;
                            if (file.mIsEdited == false) {

                                int towidth=1024;

                                Resources res = context.getResources();
                                // Decodes at width 1024 and passes the frame's height/width ratio.
                                // For example, a 300x200 frame passes 200/300, about 0.67.
                                Bitmap customBmp = Utils.getSafeDecodeBitmapAndRotateAndCrop(filepath, towidth, file.m_nRotation, 1, (imageFrameHeight/imageFrameWidth));
                                Drawable drawable = new BitmapDrawable(res, customBmp);

                                srcBmp = ((BitmapDrawable)drawable).getBitmap();

                            }
                            else
                            {
                                Bitmap originBmp = Utils.getSafeDecodeBitmapAndRotate(filepath, 1024, file.m_nRotation);
                                // Maps page coordinates of the placed image to pixels of the
                                // decoded bitmap. For example, width 1024 over a span of 612-100 =
                                // 512 gives ratio 2. A frame at x=150 then starts at (150-100)*2 =
                                // 100 px.
                                float ratio=originBmp.getWidth()/(file.mImageRight-file.mImageLeft);
                                int tempX=(int)((imageFrame.x - file.mImageLeft) * ratio);
                                int tempY=(int)((imageFrame.y - file.mImageTop) * ratio);

                                int tempWidth=(int)(imageFrame.width * ratio);
                                int tempHeight=(int)(imageFrame.height * ratio);

                                // Clamps the crop to the bitmap, since createBitmap throws when
                                // the rectangle extends past its edges. A frame lying wholly
                                // outside still leaves a width of zero or less. createBitmap then
                                // throws, and the whole page returns null.
                                if(tempX<0)
                                    tempX=0;
                                if(tempY<0)
                                    tempY=0;
                                if(tempX+tempWidth>originBmp.getWidth())
                                    tempWidth=originBmp.getWidth()-tempX;
                                if(tempY+tempHeight>originBmp.getHeight())
                                    tempHeight=originBmp.getHeight()-tempY;

                                srcBmp = Bitmap.createBitmap(originBmp,tempX ,tempY ,tempWidth ,tempHeight );
                            }


                            Paint p = new Paint();
                            Paint imgPj=new Paint();

                            p.setAntiAlias(true);
                            p.setFilterBitmap(true);
                            p.setDither(true);
                            p.setSubpixelText(true);
                            // DST_IN keeps the photo's pixels only where the mask is opaque,
                            // scaled by the mask's alpha.
                            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                            imgPj.setAntiAlias(true);
                            imgPj.setFilterBitmap(true);
                            imgPj.setDither(true);
                            imgPj.setSubpixelText(true);

                            // maskType 0 to 5 picks a shape. Any other value falls back to the
                            // rectangle mask.
                            int maskResID = file.maskType;
                            if (maskResID == 0) {
                                maskResID = R.drawable.mask_rect; //default mask
                            }
                            else if (maskResID == 1) {
                                maskResID = R.drawable.mask_ellips;
                            }
                            else if (maskResID == 2) {
                                maskResID = R.drawable.mask_star;
                            }
                            else if (maskResID == 3) {
                                maskResID = R.drawable.mask_trangle;
                            }
                            else if (maskResID == 4) {
                                maskResID = R.drawable.mask_rect2;
                            } else if (maskResID == 5) {
                                maskResID = R.drawable.mask_rect3;
                            } else {
                                maskResID = R.drawable.mask_rect; //default mask
                            }

                            Bitmap maskBmp = ((BitmapDrawable) context.getResources().getDrawable(maskResID)).getBitmap();
                            int maskImgw = maskBmp.getWidth();
                            int maskImgh = maskBmp.getHeight();
                            // The mask is stretched to the photo's full size through drawRect,
                            // whatever its own resolution.
                            Rect maskRect = new Rect(0, 0, maskImgw, maskImgh);

                            int srcImgw = srcBmp.getWidth();
                            int srcImgh = srcBmp.getHeight();

                            Rect drawRect = new Rect((int) (0), (int) (0), (int)srcImgw, (int)srcImgh);

                            // A separate ARGB_8888 copy is masked so the cut-out areas become
                            // transparent before it lands on the page.
                            Bitmap tmpSrcBmp=Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas tmpCanvas=new Canvas(tmpSrcBmp);
                            tmpCanvas.drawColor(0,PorterDuff.Mode.CLEAR);
                            tmpCanvas.drawBitmap(srcBmp,0,0,null);


                            // With a PNG background the page-wide overlay is skipped. Each JPEG
                            // photo gets the overlay here, under its mask, so it is cut to the
                            // same shape.
                            if(backgroundType.equals("png"))
                            {
                                Bitmap transBmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.transparent_back)).getBitmap();
                                int transImgw = transBmp.getWidth();
                                int transImgh = transBmp.getHeight();
                                Rect transRect = new Rect(0, 0, transImgw, transImgh);

                                tmpCanvas.drawBitmap(transBmp,transRect,drawRect,null);

                            }


                            tmpCanvas.drawBitmap(maskBmp, maskRect, drawRect, p);

                            Drawable drawSrcImage=new BitmapDrawable(tmpSrcBmp);
                            // Scales the masked photo into the frame rectangle on the page.
                            drawSrcImage.setBounds((int)(imageFrameX),(int) (imageFrameY), (int) (imageFrameX + imageFrameWidth), (int) (imageFrameY + imageFrameHeight));
                            drawSrcImage.draw(bmpCanvas);


                            if (srcBmp != null)
                            {
                                // Freed after drawing. The page now holds the pixels.
                                srcBmp.recycle();
                            }
                        }
                    }
                }
            }

            // With a non-PNG background, one overlay covers the whole page. It sits after the JPEG
            // pass and before the non-JPEG pass, so only non-JPEG photos appear above it.
            if(backgroundType.equals("png")==false)
            {
                Bitmap transBmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.transparent_back)).getBitmap();
                int transImgw = transBmp.getWidth();
                int transImgh = transBmp.getHeight();
                Rect transRect = new Rect(0, 0, transImgw, transImgh);

                int maskImgw = bmp.getWidth();
                int maskImgh = bmp.getHeight();
                Rect maskRect = new Rect(0, 0, maskImgw, maskImgh);

                bmpCanvas.drawBitmap(transBmp,transRect,maskRect,null);
            }
            //draw non-JPEG photos, above the transparent overlay
            for (int i = 0; i <pageTemplate.mListImageFrame.size() ; i++)
            {
                TransPhotoCardPageTemplate.ImageFrame imageFrame = pageTemplate.mListImageFrame.get(i);
                float imageFrameX= 0, imageFrameY=0, imageFrameWidth=0, imageFrameHeight=0 ;
                if (imageFrame != null)
                {
                    imageFrameX = imageFrame.x*scale;
                    imageFrameY = imageFrame.y*scale;
                    imageFrameWidth = imageFrame.width*scale;
                    imageFrameHeight = imageFrame.height*scale;
                }

                String filepath = "";
                if (pageTemplate.mPhotoList.get(i) != null)
                {
                    if (pageTemplate.mPhotoList.size() > i)
                    {
                        filepath = pageTemplate.mPhotoList.get(i).m_strFilePath;
                    }
                }
                DicaBookFile item = pageTemplate.mPhotoList.get(i);

                // This is the inverse of the JPEG test, so every non-null photo is drawn in
                // exactly one of the two passes.
                if (item != null && !(item.getFileExtension().equals("jpg") || item.getFileExtension().equals("jpeg") || item.getFileExtension().equals("JPG") || item.getFileExtension().equals("JPEG")))
                {

                    if (imageFrame != null)
                    {
                        DicaBookFile file = pageTemplate.mPhotoList.get(i);
                        if (file != null)
                        {
                            Bitmap srcBmp=null;
                            if (file.mIsEdited == false) {

                                int towidth=1024;

                                Resources res = context.getResources();
                                Bitmap customBmp = Utils.getSafeDecodeBitmapAndRotateAndCrop(filepath, towidth, file.m_nRotation, 1, (imageFrameHeight/imageFrameWidth));
                                Drawable drawable = new BitmapDrawable(res, customBmp);

                                srcBmp = ((BitmapDrawable)drawable).getBitmap();

                            }
                            else
                            {
                                Bitmap originBmp = Utils.getSafeDecodeBitmapAndRotate(filepath, 1024, file.m_nRotation);
                                // Same mapping as the JPEG pass. Page coordinates are multiplied
                                // by decoded width over the image's page span.
                                float ratio=originBmp.getWidth()/(file.mImageRight-file.mImageLeft);
                                int tempX=(int)((imageFrame.x - file.mImageLeft) * ratio);
                                int tempY=(int)((imageFrame.y - file.mImageTop) * ratio);

                                int tempWidth=(int)(imageFrame.width * ratio);
                                int tempHeight=(int)(imageFrame.height * ratio);

                                // Keeps the crop inside the bitmap for createBitmap. A frame
                                // wholly outside still ends in an exception and a null page.
                                if(tempX<0)
                                    tempX=0;
                                if(tempY<0)
                                    tempY=0;
                                if(tempX+tempWidth>originBmp.getWidth())
                                    tempWidth=originBmp.getWidth()-tempX;
                                if(tempY+tempHeight>originBmp.getHeight())
                                    tempHeight=originBmp.getHeight()-tempY;

                                srcBmp = Bitmap.createBitmap(originBmp,tempX ,tempY ,tempWidth ,tempHeight );
                            }


                            Paint p = new Paint();
                            Paint imgPj=new Paint();

                            p.setAntiAlias(true);
                            p.setFilterBitmap(true);
                            p.setDither(true);
                            p.setSubpixelText(true);
                            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                            imgPj.setAntiAlias(true);
                            imgPj.setFilterBitmap(true);
                            imgPj.setDither(true);
                            imgPj.setSubpixelText(true);

                            // Same mapping as the JPEG pass. 0 to 5 pick a shape and anything else
                            // gives the rectangle mask.
                            int maskResID = file.maskType == 0 ? R.drawable.mask_rect : file.maskType == 1 ? R.drawable.mask_ellips : file.maskType == 2 ? R.drawable.mask_star : file.maskType == 3 ? R.drawable.mask_trangle : file.maskType == 4 ? R.drawable.mask_rect2 : file.maskType == 5 ? R.drawable.mask_rect3 : R.drawable.mask_rect;

                            Bitmap maskBmp = ((BitmapDrawable) context.getResources().getDrawable(maskResID)).getBitmap();
                            int maskImgw = maskBmp.getWidth();
                            int maskImgh = maskBmp.getHeight();
                            Rect maskRect = new Rect(0, 0, maskImgw, maskImgh);

                            int srcImgw = srcBmp.getWidth();
                            int srcImgh = srcBmp.getHeight();

                            Rect drawRect = new Rect((int) (0), (int) (0), (int)srcImgw, (int)srcImgh);

                            Bitmap tmpSrcBmp=Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas tmpCanvas=new Canvas(tmpSrcBmp);
                            tmpCanvas.drawColor(0,PorterDuff.Mode.CLEAR);
                            tmpCanvas.drawBitmap(srcBmp,0,0,null);
                            tmpCanvas.drawBitmap(maskBmp, maskRect, drawRect, p);

                            Drawable drawSrcImage=new BitmapDrawable(tmpSrcBmp);
                            drawSrcImage.setBounds((int)(imageFrameX),(int) (imageFrameY), (int) (imageFrameX + imageFrameWidth), (int) (imageFrameY + imageFrameHeight));
                            drawSrcImage.draw(bmpCanvas);


                            if (srcBmp != null)
                            {
                                srcBmp.recycle();
                            }
                        }
                    }
                }
            }


            //draw high icon image
            for(TransPhotoCardPageTemplate.IconFrame iconFrame:pageTemplate.mListIconFrame)
            {
                // Only ids containing "deco_high" are drawn here, above all photos.
                if(iconFrame.id.contains("deco_high")==false)
                    continue;

                try{
                    int frameStartX = (int) (iconFrame.x * scale);
                    int frameStartY = (int) (iconFrame.y * scale);
                    // These hold the right and bottom edges for setBounds, as in the low-icon
                    // pass.
                    int frameWidth = (int) ((iconFrame.x+iconFrame.width) * scale);
                    int frameHeight = (int) ((iconFrame.y+ iconFrame.height) * scale);

                    Drawable deco = null;
                    try {
                        String srcImage = GlobalConst.TRANSPHOTOCARD_ICON_DIR + iconFrame.filename;
                        FileInputStream is = new FileInputStream(srcImage);
                        deco = new BitmapDrawable(is);
                    }
                    catch (FileNotFoundException e) {
                        // A missing icon file skips only this icon, without logging.
                        continue;
                    }


                    deco.setBounds(frameStartX, frameStartY, frameWidth, frameHeight);
                    deco.draw(bmpCanvas);

                    BitmapDrawable decoDrawable=(BitmapDrawable)deco;
                    if(decoDrawable.getBitmap()!=null){
                        BitmapDrawable drawable = (BitmapDrawable)deco;
                        // Freed right after drawing because this drawable is not reused.
                        drawable.getBitmap().recycle();
                    }
                }
                catch(RuntimeException e)
                {
                    Log.e("Load icon error",iconFrame.filename);
                    e.printStackTrace();
                }
                catch(Exception e)
                {
                    Log.e("Load icon error",iconFrame.filename);
                    e.printStackTrace();

                }
                catch(OutOfMemoryError ex){
                    ex.printStackTrace();
                }
            }


            // The photocard mask is drawn last and stretched over the whole page, so it covers
            // every layer beneath it.
            Bitmap maskBmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.photocard_mask)).getBitmap();

            int maskw = maskBmp.getWidth();
            int maskh = maskBmp.getHeight();
            Rect maskRect = new Rect(0, 0, maskw, maskh);


            int bmpw = bmp.getWidth();
            int bmph = bmp.getHeight();
            Rect photocardmaskRect = new Rect(0, 0, bmpw, bmph);


            bmpCanvas.drawBitmap(maskBmp, maskRect, photocardmaskRect, null);

            return bmp;
        }
        catch (Exception e) {
            // An OutOfMemoryError outside the icon loops is not an Exception and is not caught
            // here.
            e.printStackTrace();
        }
        return null;

    }


}
