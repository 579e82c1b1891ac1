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
import fenralix.app.data.PrintProductPhotoInfo;
import fenralix.app.diagonal.DiagonalPageTemplate;
import fenralix.app.phonecase.MyPaint;
import fenralix.app.photoprint.id.ImageFile;

/**
 * Static helpers that compose the preview and print bitmaps for diagonal collage pages and
 * partitioned print products. Every method returns null when decoding or allocation fails.
 */
public class GlobalFunction {

    //	대각선패들 콜라쥬사진을 만든다.
    public static Bitmap getDiagonalBitmap(int nType, Context context, DiagonalPageTemplate template, ArrayList<ImageFile> aImageFiles, String strShadowImage, String strPaperSize, String strPageKey) {
        // This runs outside the try block, so a null shadow name throws to the caller instead of
        // returning null.
        strShadowImage = strShadowImage.toLowerCase();

        int destWidth = 0;
        int destHeight = 0;
        float ratio = 0.25f;
        int nShrink = 512;
        // The preview draws at quarter scale and decodes at 512. Full size draws at 1:1 and
        // decodes at 1024.
        if(nType == 0) {
            ratio = 0.25f;
            nShrink =512;
        } else {
            ratio = 1.0f;
            nShrink =1024;
        }

        MyPaint paint = new MyPaint();

        try {
            float lleft = 0, rright = 0, ttop = 0, bbottom = 0;

            //여유칸 설정
            if (strPaperSize.equals("A1")) {
                if (template.getPageWidth(strPageKey) > template.getPageHeight(strPageKey)) {
                    lleft = template.getPageWidth(strPageKey) / 808.0f * 6.0f;
                    rright = template.getPageWidth(strPageKey) / 808.0f * 6.0f;
                    ttop = template.getPageHeight(strPageKey) / 568.0f * 6.0f;
                    bbottom = template.getPageHeight(strPageKey) / 568.0f * 6.0f;
                } else {
                    lleft = template.getPageWidth(strPageKey) / 568.0f * 6.0f;
                    rright = template.getPageWidth(strPageKey) / 568.0f * 6.0f;
                    ttop = template.getPageHeight(strPageKey) / 808.0f * 6.0f;
                    bbottom = template.getPageHeight(strPageKey) / 808.0f * 6.0f;
                }
            } else if (strPaperSize.equals("A2")) {
                if (template.getPageWidth(strPageKey) > template.getPageHeight(strPageKey)) {
                    lleft = template.getPageWidth(strPageKey) / 802.0f * 9.0f;
                    rright = template.getPageWidth(strPageKey) / 802.0f * 9.0f;
                    ttop = template.getPageHeight(strPageKey) / 562.0f * 9.0f;
                    bbottom = template.getPageHeight(strPageKey) / 562.0f * 9.0f;
                } else {
                    lleft = template.getPageWidth(strPageKey) / 562.0f * 9.0f;
                    rright = template.getPageWidth(strPageKey) / 562.0f * 9.0f;
                    ttop = template.getPageHeight(strPageKey) / 802.0f * 9.0f;
                    bbottom = template.getPageHeight(strPageKey) / 802.0f * 9.0f;
                }
            } else if (strPaperSize.equals("A3")) {
                if (template.getPageWidth(strPageKey) > template.getPageHeight(strPageKey)) {
                    lleft = template.getPageWidth(strPageKey) / 796.0f * 12.0f;
                    rright = template.getPageWidth(strPageKey) / 796.0f * 12.0f;
                    ttop = template.getPageHeight(strPageKey) / 556.0f * 12.0f;
                    bbottom = template.getPageHeight(strPageKey) / 556.0f * 12.0f;
                } else {
                    lleft = template.getPageWidth(strPageKey) / 556.0f * 12.0f;
                    rright = template.getPageWidth(strPageKey) / 556.0f * 12.0f;
                    ttop = template.getPageHeight(strPageKey) / 796.0f * 12.0f;
                    bbottom = template.getPageHeight(strPageKey) / 796.0f * 12.0f;
                }
            }

            // The canvas is the page plus its margins, scaled. The A1 example at preview gives
            // (12+1616+12)*0.25 = 410 pixels wide.
            float fwidth = (lleft + template.getPageWidth(strPageKey) + rright) * ratio;
            float fheight = (ttop + template.getPageHeight(strPageKey) + bbottom) * ratio;
            destWidth = (int) fwidth;
            destHeight = (int) fheight;
            Bitmap bmpRet = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmpRet);
            float left = lleft * ratio;
            float top = ttop * ratio;
            float posX, posY, posW, posH;
            float sx, sy, sw, sh;

            posX = left;
            posY = top;
            posW = template.getPageWidth(strPageKey) * ratio;
            posH = template.getPageHeight(strPageKey) * ratio;

            //뒤그림을 넣는다
            Bitmap bmpBackImage = null;
            // A background that fails to decode is skipped, and the layers above are still drawn.
            bmpBackImage = Utils.getSafeDecodeBitmap(GlobalConst.DIAGONAL_BACKGROUND_DIR + template.getBackgroundImageName(), nShrink);
            if (bmpBackImage != null) {
                // The rect named destRect is the whole source bitmap. srcRect is the page area on
                // the canvas, so the background is stretched to fill the page.
                Rect destRect = new Rect(0, 0, bmpBackImage.getWidth(), bmpBackImage.getHeight());
                Rect srcRect = new Rect((int) posX, (int) posY, (int) (posX + posW), (int) (posY + posH));
                canvas.drawBitmap(bmpBackImage, destRect, srcRect, paint);
                bmpBackImage.recycle();
            }

            Paint p = new Paint();
            p.setColor(Color.parseColor("#b3b3b3"));
            // Only the preview gets the gray page base, so empty areas show up there.
            if(nType ==0) {
                canvas.drawRect(posX, posY, posX + posW, posY + posH, p);
            }


            int nSize = template.mListIconFrame.size();
            //아래쪽 사물그림을 넣는다.
            for (int i = 0; i < nSize; i++) {
                DiagonalPageTemplate.IconFrame iconFrame = template.mListIconFrame.get(i);
                // Icons are picked by substring. An id containing both "low" and "high" is drawn
                // twice, and one containing neither is never drawn.
                if (!iconFrame.id.contains("low"))
                    continue;

                posX = (iconFrame.x + lleft) * ratio;
                posY = (iconFrame.y + ttop) * ratio;
                posW = iconFrame.width * ratio;
                posH = iconFrame.height * ratio;

                Bitmap bmpIcon = Utils.getSafeDecodeBitmap(GlobalConst.ALUMINUM_ICON_DIR + iconFrame.filename, nShrink);
                if (bmpIcon != null) {
                    Rect destRect = new Rect(0, 0, bmpIcon.getWidth(), bmpIcon.getHeight());
                    Rect srcRect = new Rect((int) posX, (int) posY, (int) (posX + posW), (int) (posY + posH));
                    canvas.drawBitmap(bmpIcon, destRect, srcRect, paint);
                    bmpIcon.recycle();
                }
            }

            for (int i = 0; i < template.mListImageFrame.size(); i++) {

                // A frame that starts left of the page is pinned to the left margin and keeps only
                // its visible part. For x=-50 and width 300, 250*ratio is drawn.
                if (template.mListImageFrame.get(i).x < 0) {
                    posX = left;
                    posW = (template.mListImageFrame.get(i).width + template.mListImageFrame.get(i).x > template.getPageWidth(strPageKey)) ?
                            template.getPageWidth(strPageKey) * ratio : (template.mListImageFrame.get(i).width + template.mListImageFrame.get(i).x) * ratio;
                } else {
                    posX = (template.mListImageFrame.get(i).x + lleft) * ratio;
                    posW = (template.mListImageFrame.get(i).width) * ratio;
                    // A frame that runs past the right page edge is cut at the edge.
                    if(template.mListImageFrame.get(i).width + template.mListImageFrame.get(i).x > template.getPageWidth(strPageKey))
                    {
                        posW = (template.getPageWidth(strPageKey)-template.mListImageFrame.get(i).x) * ratio;
                    }
                }
                if (template.mListImageFrame.get(i).y < 0) {
                    posY = top;
                    posH = (template.mListImageFrame.get(i).height + template.mListImageFrame.get(i).y > template.getPageHeight(strPageKey)) ?
                            template.getPageHeight(strPageKey) * ratio : (template.mListImageFrame.get(i).height + template.mListImageFrame.get(i).y) * ratio;
                } else {
                    posY = (template.mListImageFrame.get(i).y + ttop) * ratio;
                    posH = (template.mListImageFrame.get(i).height) * ratio;
                    if(template.mListImageFrame.get(i).height + template.mListImageFrame.get(i).y > template.getPageHeight(strPageKey))
                    {
                        posH = (template.getPageHeight(strPageKey) - template.mListImageFrame.get(i).y) * ratio;
                    }
                }
                // Frames are paired with aImageFiles by index. The loop stops at the first frame
                // without an entry, so those frames get no placeholder either.
                if (i < aImageFiles.size()) {
                    Bitmap photo = null;
                    ImageFile imageFile = aImageFiles.get(i);

                    // A null entry marks an empty slot, and a placeholder is drawn in its place.
                    if (imageFile == null) {
                        if(nType ==0) {
                            p.setColor(Color.parseColor("#b3b3b3"));
                            canvas.drawRect((int) posX, (int) posY, (int) (posX + posW), (int) (posY + posH), p);
                            p.setColor(Color.parseColor("#e6e6e6"));
                            // This lighter inner rect leaves a darker border: 1 pixel on the left
                            // and top, 2 on the right and bottom.
                            canvas.drawRect((int) posX + 1, (int) posY + 1, (int) (posX + posW) - 2, (int) (posY + posH) - 2, p);
                        }
                        else
                        {
                            p.setColor(Color.parseColor("#b5b5b5"));
                            canvas.drawRect((int) posX, (int) posY, (int) (posX + posW), (int) (posY + posH), p);

                            photo = Utils.getSafeDecodeBitmapFromRes(context, R.drawable.gray_blank_image, 512);
                            Rect srcRect = new Rect(0, 0, photo.getWidth(), photo.getHeight());
                            Rect dstRect;
                            float sW = posW;
                            float sH = posH;
                            float spos_x = posX;
                            float spos_y = posY;
                            // The blank image is fitted as a centred square with side min(posW,
                            // posH). A 200x100 slot gets a 100x100 image offset 50 to the right.
                            if (posW > posH) {
                                spos_x+=(posW-posH)/2.0f;
                                sW = sH;
                                sH = posH;
                            } else {
                                spos_y+=(posH-posW)/2.0f;
                                sW = posW;
                                sH = posW;
                            }

                            dstRect = new Rect((int) spos_x, (int) spos_y, (int) (spos_x + sW), (int) (spos_y + sH));
                            canvas.drawBitmap(photo, srcRect, dstRect, paint);
                            photo.recycle();
                        }
                    } else {
                        // This changes the caller's ImageFile. Its path keeps the suffix after
                        // this call.
                        if (imageFile.m_bSNS)
                            imageFile.m_strFilePath += "_.jpg";

                        File file = new File(imageFile.m_strFilePath);
                        // A photo whose file is missing leaves the slot with only what was drawn
                        // beneath it.
                        if (file.exists()) {
                            if(nType ==0)
                            {
                                // In the preview the rotation, size and crop are recomputed for
                                // this frame's size before cropping.
                                imageFile.setInitRotationAndImageSize();
                                imageFile.setCropRect(template.mListImageFrame.get(i).width, template.mListImageFrame.get(i).height);
                            }

                            //사진을 넣는다
                            photo = Utils.getSafeDecodeBitmapAndRotate(imageFile.m_strFilePath, nShrink, imageFile.getRotation());
                            // dw converts crop coordinates, which are in getRWidth units, into
                            // decoded pixels. The same factor is used vertically. With a decoded
                            // width of 1024, an RWidth of 4096 and mCropLeft 400, sx = 100.
                            float dw = ((float)photo.getWidth())/imageFile.getRWidth();

                            Rect srcRect;
                            {
                                sx = dw * imageFile.mCropLeft;
                                sy = dw * imageFile.mCropTop;
                                sw = dw * (imageFile.mCropRight - imageFile.mCropLeft);
                                sh = dw * (imageFile.mCropBottom - imageFile.mCropTop);
                                // The crop is clamped so the source rect stays inside the decoded
                                // bitmap.
                                if(sx < 0)	sx = 0;
                                if(sy < 0)	sy = 0;
                                if((int)sx+(int)sw > photo.getWidth())	sw = photo.getWidth()-(int)sx;
                                if((int)sy+(int)sh > photo.getHeight())	sh = photo.getHeight()-(int)sy;
                                srcRect = new Rect((int) sx, (int) sy, (int) sx + (int) sw, (int) sy + (int) sh);
                            }

                            if (photo != null) {
                                Rect destRect = new Rect((int) posX, (int) posY, (int) (posX + posW), (int) (posY + posH));
                                canvas.drawBitmap(photo, srcRect, destRect, paint);
                                photo.recycle();
                            }
                        }
                    }
                } else {
                    break;
                }
            }

            nSize = template.mListIconFrame.size();
            //위쪽 사물그림을 넣는다.
            for (int i = 0; i < nSize; i++) {
                DiagonalPageTemplate.IconFrame iconFrame = template.mListIconFrame.get(i);
                if (!iconFrame.id.contains("high"))
                    continue;

                posX = (iconFrame.x + lleft) * ratio;
                posY = (iconFrame.y + ttop) * ratio;
                posW = iconFrame.width * ratio;
                posH = iconFrame.height * ratio;

                Bitmap bmpIcon = Utils.getSafeDecodeBitmap(GlobalConst.ALUMINUM_ICON_DIR + iconFrame.filename, nShrink);
                if (bmpIcon != null) {
                    Rect destRect = new Rect(0, 0, bmpIcon.getWidth(), bmpIcon.getHeight());
                    Rect srcRect = new Rect((int) posX, (int) posY, (int) (posX + posW), (int) (posY + posH));
                    canvas.drawBitmap(bmpIcon, destRect, srcRect, paint);
                    bmpIcon.recycle();
                }
            }

            // Only full size runs this. There ratio is 1.0, so lleft and ttop are already pixels.
            // The page area is copied before drawColor wipes the whole canvas, then drawn back
            // inside the margins.
            if (nType == 1) {
                Bitmap bmpTmp = Bitmap.createBitmap(bmpRet, (int) (lleft), (int) (ttop),
                        (int) (fwidth - lleft * 2), (int) (fheight - ttop * 2));

                canvas.drawColor(0xffefefef);

                Rect destRect = new Rect(0, 0, bmpTmp.getWidth(), bmpTmp.getHeight());
                Rect srcRect = new Rect((int) lleft, (int) ttop, (int) (fwidth - rright), (int) (fheight - bbottom));
                canvas.drawBitmap(bmpTmp, destRect, srcRect, paint);
                if (bmpTmp != null)
                    bmpTmp.recycle();
            }

            // Overlay Shadow Image
            Bitmap bmpShadow = Utils.getSafeDecodeBitmap(GlobalConst.DIAGONAL_SHADOW_DIR + strShadowImage, nShrink);
            if (bmpShadow != null) {
                Rect destRect = new Rect(0, 0, bmpShadow.getWidth(), bmpShadow.getHeight());
                Rect srcRect = new Rect(0, 0, (int) fwidth, (int) fheight);

                canvas.drawBitmap(bmpShadow, destRect, srcRect, paint);
                bmpShadow.recycle();
            }

            return bmpRet;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    //출력제품 분할판과 사진을 합성하여 돌려준다.
    public static Bitmap getPrintProductPartitionBitmap(Context context, PrintProductPhotoInfo photoinfo, ArrayList<ImageFile> aImageFiles, boolean bShadowImageExists, String strShadowImagePath, int nProductKIndex) {
        float dest_left, dest_right, dest_top, dest_bottom;
        float factor = 2.5f;

        MyPaint paint = new MyPaint();

        try {
            Bitmap photo = null;
            Bitmap bmpBackImage = null;
            Bitmap bmpIcon = null;
            Canvas canvas = null;
            int nFrameCount = photoinfo.getFrameArray().size();
            float sx, sy, sw, sh;
            int nFrameID;

            float left, right, top, bottom;

            float fWidth = photoinfo.getWidth() * factor;
            float fHeight = photoinfo.getHeight() * factor;
            int destWidth = (int) fWidth;
            int destHeight = (int) fHeight;
            Bitmap bmpResult = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bmpResult);

            int nBackImageCount = photoinfo.getBgArray().size();
            for (int i = 0; i < nBackImageCount; i++) {
                PrintProductPhotoInfo.BgInfo bgInfo = (PrintProductPhotoInfo.BgInfo) photoinfo.getBgArray().get(i);
                //뒤그림을 넣는다
                left = bgInfo.getX() * factor;
                top = bgInfo.getY() * factor;
                right = left + bgInfo.getWidth() * factor;
                bottom = top + bgInfo.getHeight() * factor;

                bmpBackImage = Utils.getSafeDecodeBitmap(bgInfo.getBgPath(4), 1024);
                if (bmpBackImage != null) {
                    Rect destRect = new Rect(0, 0, bmpBackImage.getWidth(), bmpBackImage.getHeight());
                    Rect srcRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
                    canvas.drawBitmap(bmpBackImage, destRect, srcRect, paint);
                    bmpBackImage.recycle();
                }
            }

            for (int i = 0; i < nFrameCount; i++) {
                PrintProductPhotoInfo.FrameInfo frameInfo = (PrintProductPhotoInfo.FrameInfo) photoinfo.getFrameArray().get(i);
                // Frame Index Check
                nFrameID = i;
                // Frames beyond the supplied image list are not drawn.
                if (nFrameID >= aImageFiles.size())
                    break;

                left = frameInfo.getX() * factor;
                top = frameInfo.getY() * factor;
                right = (left + frameInfo.getWidth() * factor);
                bottom = (top + frameInfo.getHeight() * factor);

                ImageFile imageFile = aImageFiles.get(nFrameID);

                // Get Image Data
                photo = Utils.getSafeDecodeBitmapAndRotate(imageFile.m_strFilePath, 1024, imageFile.getRotation());
                // This uses the same crop conversion and clamping as the diagonal page.
                float dw = ((float)photo.getWidth())/imageFile.getRWidth();

                Rect srcRect;
                {
                    sx = dw * imageFile.mCropLeft;
                    sy = dw * imageFile.mCropTop;
                    sw = dw * (imageFile.mCropRight - imageFile.mCropLeft);
                    sh = dw * (imageFile.mCropBottom - imageFile.mCropTop);
                    if(sx < 0)	sx = 0;
                    if(sy < 0)	sy = 0;
                    if((int)sx+(int)sw > photo.getWidth())	sw = photo.getWidth()-(int)sx;
                    if((int)sy+(int)sh > photo.getHeight())	sh = photo.getHeight()-(int)sy;
                    srcRect = new Rect((int) sx, (int) sy, (int) sx + (int) sw, (int) sy + (int) sh);
                }

                if (photo != null) {
                    Rect destRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
                    canvas.drawBitmap(photo, srcRect, destRect, paint);
                    photo.recycle();
                }
            }

            int nIconCount = photoinfo.getIconArray().size();
            for (int i = 0; i < nIconCount; i++) {
                PrintProductPhotoInfo.IconInfo iconInfo = (PrintProductPhotoInfo.IconInfo) photoinfo.getIconArray().get(i);
                //아이콘표상을 넣는다
                left = iconInfo.getX() * factor;
                top = iconInfo.getY() * factor;
                right = left + iconInfo.getWidth() * factor;
                bottom = top + iconInfo.getHeight() * factor;

                bmpIcon = Utils.getSafeDecodeBitmap(iconInfo.getIconPath(4), 512);
                if (bmpIcon != null) {
                    Rect destRect = new Rect(0, 0, bmpIcon.getWidth(), bmpIcon.getHeight());
                    Rect srcRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
                    canvas.drawBitmap(bmpIcon, destRect, srcRect, paint);
                    bmpIcon.recycle();
                }
            }

            // 분판면 위치 정보
            if (nProductKIndex == 0) {
                dest_left = 36.0f;
                dest_top = 52.0f;
                dest_right = 324.0f;
                dest_bottom = 250.0f;
            } else if (nProductKIndex == 1) {
                dest_left = 32.0f;
                dest_top = 46.0f;
                dest_right = 329.0f;
                dest_bottom = 255.0f;
            } else if (nProductKIndex == 2) {
                dest_left = 34.0f;
                dest_top = 33.0f;
                dest_right = 328.0f;
                dest_bottom = 268.0f;
            } else {
                return bmpResult;
            }

            // factor now maps frame units to pixels so that the area's width matches the
            // composite's width.
            factor = fWidth / (dest_right - dest_left);
            float footMargin = 0.24f;
            // The photo area grows outward by 24% of its scaled left offset. footY uses the
            // composite's aspect, so the growth is proportional on both axes.
            float footX = footMargin * (dest_left * factor);
            float footY = fHeight / fWidth * footX;

            dest_left = dest_left * factor - footX;
            dest_right = dest_right * factor + footX;
            dest_top = dest_top * factor - footY;
            dest_bottom = dest_bottom * factor + footY;

            // The frame canvas is 360x300 units at the new factor. It holds the enlarged photo
            // area and the shadow frame on top.
            int nFootWidth = (int) (360.0f * factor);
            int nFootHeight = (int) (300.0f * factor);

            Bitmap bmpResultWithFoot = Bitmap.createBitmap(nFootWidth, nFootHeight, Bitmap.Config.ARGB_8888);
            Canvas canvasFoot = new Canvas(bmpResultWithFoot);

            Rect srcRect = new Rect(0, 0, bmpResult.getWidth(), bmpResult.getHeight());
            Rect destRect = new Rect((int) dest_left, (int) dest_top, (int) dest_right, (int) dest_bottom);
            canvasFoot.drawBitmap(bmpResult, srcRect, destRect, paint);
            // The composite is recycled once copied, so only the framed bitmap is returned.
            bmpResult.recycle();

            // Draw Frame
            if (bShadowImageExists) {
                bmpBackImage = Utils.getSafeDecodeBitmap(strShadowImagePath, 1024);
                if (bmpBackImage != null) {
                    srcRect = new Rect(0, 0, bmpBackImage.getWidth(), bmpBackImage.getHeight());
                    destRect = new Rect(0, 0, bmpResultWithFoot.getWidth(), bmpResultWithFoot.getHeight());
                    canvasFoot.drawBitmap(bmpBackImage, srcRect, destRect, paint);
                    bmpBackImage.recycle();
                }
            }

            return bmpResultWithFoot;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //출력제품 샘플분할판을 만들어 돌려준다(배경그림과 샘플주소만 주어진다.)
    public static Bitmap getPrintPhotoPartitionSampleBitmap(Context context, String strPartitionBackPath, boolean bShadowImageExists, String strShadowImagePath, int nProductKIndex) {
        float dest_left, dest_right, dest_top, dest_bottom;
        float factor = 2.0f;

        MyPaint paint = new MyPaint();

        try {
            float fWidth = 720.0f;
            float fHeight = 575.433f;
            // 분판면 위치 정보
            if (nProductKIndex == 0) {
                fWidth = 430.866f;
                fHeight = 289.134f;
                dest_left = 36.0f;
                dest_top = 52.0f;
                dest_right = 324.0f;
                dest_bottom = 250.0f;
            } else if (nProductKIndex == 1) {
                fWidth = 504.567f;
                fHeight = 360.0f;
                dest_left = 32.0f;
                dest_top = 46.0f;
                dest_right = 329.0f;
                dest_bottom = 255.0f;
            } else if (nProductKIndex == 2) {
                fWidth = 720.0f;
                fHeight = 575.433f;
                dest_left = 34.0f;
                dest_top = 33.0f;
                dest_right = 328.0f;
                dest_bottom = 268.0f;
            } else {
                return null;
            }

            fWidth *= factor;
            fHeight *= factor;
            int destWidth = (int) fWidth;
            int destHeight = (int) fHeight;
            Bitmap bmpResult = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bmpResult);

            Bitmap bmpBackImage = Utils.getSafeDecodeBitmap(strPartitionBackPath, 1024);
            if (bmpBackImage != null) {
                Rect destRect = new Rect(0, 0, bmpBackImage.getWidth(), bmpBackImage.getHeight());
                Rect srcRect = new Rect(0, 0, destWidth, destHeight);
                // The background is stretched over the whole sample canvas.
                canvas.drawBitmap(bmpBackImage, destRect, srcRect, paint);
                bmpBackImage.recycle();
            }

            // For index 0: fWidth = 861.732, so factor = 861.732/288 ≈ 2.992. footX ≈
            // 0.24*36*2.992 ≈ 25.85, and footY ≈ 578.268/861.732*25.85 ≈ 17.35. That gives a frame
            // canvas of 1077x897 with the photo area spanning x ≈ 82 to 995.
            factor = fWidth / (dest_right - dest_left);
            float footMargin = 0.24f;
            float footX = footMargin * (dest_left * factor);
            float footY = fHeight / fWidth * footX;
            dest_left = dest_left * factor - footX;
            dest_right = dest_right * factor + footX;
            dest_top = dest_top * factor - footY;
            dest_bottom = dest_bottom * factor + footY;
            int nFootWidth = (int) (360.0f * factor);
            int nFootHeight = (int) (300.0f * factor);

            Bitmap bmpResultWithFoot = Bitmap.createBitmap(nFootWidth, nFootHeight, Bitmap.Config.ARGB_8888);
            Canvas canvasFoot = new Canvas(bmpResultWithFoot);

            Rect srcRect = new Rect(0, 0, bmpResult.getWidth(), bmpResult.getHeight());
            Rect destRect = new Rect((int) dest_left, (int) dest_top, (int) dest_right, (int) dest_bottom);
            canvasFoot.drawBitmap(bmpResult, srcRect, destRect, paint);
            bmpResult.recycle();

            if (bShadowImageExists) {
                bmpBackImage = Utils.getSafeDecodeBitmap(strShadowImagePath, 1024);
                if (bmpBackImage != null) {
                    srcRect = new Rect(0, 0, bmpBackImage.getWidth(), bmpBackImage.getHeight());
                    // The shadow is stretched to the full frame canvas, the same as for print
                    // products.
                    destRect = new Rect(0, 0, nFootWidth, nFootHeight);
                    canvasFoot.drawBitmap(bmpBackImage, srcRect, destRect, paint);
                    bmpBackImage.recycle();
                }
            }
            return bmpResultWithFoot;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
