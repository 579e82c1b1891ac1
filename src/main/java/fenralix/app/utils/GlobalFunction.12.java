package fenralix.app.utils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import fenralix.app.R;
import fenralix.app.data.StickerTincaseOptionInfo;
import fenralix.app.phonecase.MyPaint;
import fenralix.app.sticker.StickerEditActivity;
import fenralix.app.sticker.StickerPageTemplate;
import fenralix.app.sticker.tincase.StickerTincaseServerXML;

public class GlobalFunction {

    public static Bitmap getStickerThumbBitmap(Context context, StickerPageTemplate page, Bitmap bitmap, String sMaterial,
                                               int device, String strBookSize) {

        Bitmap thumb = null;
        String strTemp = "";
        String siY = "";
        String siW = "";
        String siH = "";
        Paint paint = new MyPaint();

        // 스티커북 규격 리스트 읽어오기
        try {
            // The list is loaded once into a shared static field. Later calls reuse it whatever
            // device they pass.
            if ( StickerEditActivity.mOptionList == null || StickerEditActivity.mOptionList.size() == 0 ) {
                StickerTincaseServerXML mXML = new StickerTincaseServerXML(device, context);
                StickerEditActivity.mOptionList = mXML.mListPageSet;
            }

            // An empty size falls back to a default for the device. Unknown devices get "2.5x3.7".
            if ("".equals(strBookSize)) {
                switch (device) {
                    case 9:
                        strBookSize = "2.5x3.7";
                        break;
                    case 10:
                        strBookSize = "2.6x4";
                        break;
                    case 11:
                        strBookSize = "5x5";
                        break;
                    default:
                        strBookSize = "2.5x3.7";
                        break;
                }
            }

            StickerTincaseOptionInfo info;
            // If several entries share the book size, the last one wins.
            for(int i = 0; i < StickerEditActivity.mOptionList.size(); i++) {
                info = StickerEditActivity.mOptionList.get(i);
                if(info.book_size.equals(strBookSize)) {
                    siW = info.crop_w.replaceAll("mm", "");
                    siH = info.crop_h.replaceAll("mm", "");
                    strTemp = info.crop_x.replaceAll("mm", "");
                    siY = info.crop_y.replaceAll("mm", "");
                }
            }
        } catch (Exception e) {
            Log.d("tinsticker image file:", "file not found");
            return null;

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }

        // Unknown devices keep this base, and device 11 ignores the material.
        int baseId = R.drawable.s_silver_s5;
        try
        {
            switch ( device ) {
                case 9:
                    if(sMaterial.equals("svr")) {
                        baseId = R.drawable.s_silver_s5;
                    } else {
                        baseId = R.drawable.s_white_s5;
                    }

                    break;
                case 10:
                    if(sMaterial.equals("svr")) {
                        baseId = R.drawable.m_silver_s6;
                    } else {
                        baseId = R.drawable.m_white_s6;
                    }

                    break;
                case 11:
                    baseId = R.drawable.l_silver_s5;
                    break;
                default:
                    break;
            }//end switch

            // If the resource cannot be decoded, the next line throws and null is returned.
            Bitmap stickerbody = BitmapFactory.decodeResource(context.getResources(), baseId);

            thumb = Bitmap.createBitmap(stickerbody.getWidth(), stickerbody.getHeight(),
                    Bitmap.Config.ARGB_8888);
            int canvasWidth = thumb.getWidth();
            int canvasHeight = thumb.getHeight();
            Canvas canvas = new Canvas(thumb);

            canvas.drawBitmap(stickerbody, 0, 0, paint);

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // The crop values are read as if the bitmap spans 140 by 200 units. For example, w=700
            // gives ratioW=5, so a crop_x of "10mm" becomes dstx=50.
            float ratioW = w / 140.0F;
            float ratioH = h / 200.0F;

            // If no book size matched, these strings are still empty, parsing throws, and the
            // method returns null.
            int dstx = (int) (Float.valueOf(strTemp) * ratioW);
            int dsty = (int) (Float.valueOf(siY) * ratioH);
            int dstw = (int) (Float.valueOf(siW) * ratioW);
            int dsth = (int) (Float.valueOf(siH) * ratioH);

            Rect mRectFaceEdit;
            Rect dst = new Rect(dstx, dsty, dstx + dstw, dsty + dsth);
            mRectFaceEdit = new Rect(0, 0, stickerbody.getWidth(), stickerbody.getHeight());

            // When the crop starts above the image, the source top is clamped to 0 and the
            // destination top moves down by the share of the crop that was cut off, so the rest is
            // not stretched. For example, dsty=-20, dsth=200 and body height 1000 give y=100.
            if(dsty < 0) {
                dst = new Rect(dstx, 0, dstx + dstw, dsty + dsth);
                int y = (int)(((float)-dsty / (float)dsth) * (float)stickerbody.getHeight());
                mRectFaceEdit = new Rect(0, y, stickerbody.getWidth(), (int)stickerbody.getHeight());
            }

            // 유저가 붙여넣은 모자이크 이미지 canvas 에 그리기
            canvas.drawBitmap(bitmap, dst, mRectFaceEdit, paint);

            // 스티커 몸체 이미지 canvas 에 그리기
            canvas.drawBitmap(stickerbody, 0, 0, paint);

            return thumb;

        } catch (Exception e) {
            Log.d("tinsticker image file:", "file not found");

            Paint paint2 = new Paint();
            Paint paint3 = new Paint();

            paint2.setAntiAlias(true);// set anti alias so it smooths
            // out
            paint2.setFilterBitmap(true);// set bit map or else it'll be
            // all pixelated!
            paint2.setDither(true); // set dither so there are no
            // harsh lines
            paint2.setSubpixelText(true);// this is used for fonts
            paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            paint3.setAntiAlias(true);// set anti alias so it smooths
            // out
            paint3.setFilterBitmap(true);// set bit map or else it'll be
            // all pixelated!
            paint3.setDither(true); // set dither so there are no
            // harsh lines
            paint3.setSubpixelText(true);// this is used for fonts

            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

}
