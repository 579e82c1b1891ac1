package fenralix.app.utils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.data.MetalFramePhotoInfo;
import fenralix.app.data.PhotoBtnPhotoInfo;
import fenralix.app.data.XbannerPhotoInfo;
import fenralix.app.phonecase.MyPaint;
import fenralix.app.photoprint.id.ImageFile;

/**
 * Static helpers that compose product images on an ARGB_8888 canvas. Every method returns a new
 * bitmap, or null if any Exception or OutOfMemoryError occurs, so callers must handle null.
 */
public class GlobalFunction {

    /**
     * Builds the metal frame image at info's own pixel size. It draws backgrounds, then photos,
     * then icons, so each later layer covers the earlier ones where they overlap.
     */
    public static Bitmap getMetalFrameBitmap(Context ctx, MetalFramePhotoInfo info, ArrayList<ImageFile> imageFiles, String from_type) {

        MyPaint paint;
        Bitmap resultBitmap;
        Canvas g_canvas;

        int cur_index;

        int canvasWidth = 0;
        int canvasHeight = 0;

        float src_x = 0.0f;
        float src_y = 0.0f;
        float src_width = 0.0f;
        float src_height = 0.0f;

        Bitmap bgBitmap;

        Bitmap frameBitmap;

        Bitmap iconBitmap;

        paint = new MyPaint();
        try {
            // The canvas is exactly info's width x height, and every slot rectangle is used in
            // these same units with no scaling.
            canvasWidth = (int)(info.getWidth()*1.0f);
            canvasHeight = (int)(info.getHeight()*1.0f);
            resultBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            g_canvas = new Canvas(resultBitmap);

            // -----------------------------------------------------------------
            // 1. 배경 사진 그리기 하기
            // -----------------------------------------------------------------
            for(cur_index = 0; cur_index < info.getBgArray().size(); ++cur_index) {
                MetalFramePhotoInfo.BgInfo bgObj = info.getBgArray().get(cur_index);
                src_x = bgObj.getX()*1.0f;
                src_y = bgObj.getY()*1.0f;
                src_width = bgObj.getWidth()*1.0f;
                src_height = bgObj.getHeight()*1.0f;

                bgBitmap = Utils.getSafeDecodeBitmap(bgObj.getBgPath(), 1024);
                if (bgBitmap != null) {

                    g_canvas.drawBitmap(bgBitmap,
                            new Rect(0, 0, (int) bgBitmap.getWidth(), (int) bgBitmap.getHeight()),
                            new Rect((int) src_x, (int) src_y, (int) (src_x + src_width), (int) (src_y + src_height)),
                            paint);

                    // Each source bitmap is recycled right after it is drawn, so only one decoded
                    // source stays in memory at a time next to the large result bitmap.
                    bgBitmap.recycle();
                    bgBitmap = null;
                }
            }

            // -----------------------------------------------------------------
            // 2. 사진 그리기 하기
            // -----------------------------------------------------------------
            for(cur_index = 0; cur_index < info.getFrameArray().size(); ++cur_index) {
                MetalFramePhotoInfo.FrameInfo frameObj = info.getFrameArray().get(cur_index);
                src_x = frameObj.getX()*1.0f;
                src_y = frameObj.getY()*1.0f;
                src_width = frameObj.getWidth()*1.0f;
                src_height = frameObj.getHeight()*1.0f;

                // Photos are matched to frame slots by index. If there are fewer images than
                // slots, the remaining slots stay empty. Images beyond the last slot are never
                // drawn.
                if(cur_index >= imageFiles.size())  break;

                ImageFile imgfile = imageFiles.get(cur_index);

                frameBitmap = Utils.getSafeDecodeBitmapAndRotate(imgfile.m_strFilePath, 1024, imgfile.getRotation());

                // 비율 구하기
                float ratio = (float)frameBitmap.getWidth()/imgfile.getRWidth();
                int new_crop_x = (int)(imgfile.mCropLeft*ratio);
                int new_crop_y = (int)(imgfile.mCropTop*ratio);
                int new_crop_width = (int)((imgfile.mCropRight - imgfile.mCropLeft)*ratio);
                int new_crop_height = (int)((imgfile.mCropBottom - imgfile.mCropTop)*ratio);

                // Clamping keeps the source rectangle inside the decoded bitmap after rounding. A
                // negative left or top is moved to 0 without shrinking the width, and the right
                // and bottom are then cut at the bitmap edge.
                if(new_crop_x < 0)  new_crop_x = 0;
                if(new_crop_y < 0)  new_crop_y = 0;

                if((new_crop_x + new_crop_width) > frameBitmap.getWidth())
                    new_crop_width = frameBitmap.getWidth() - new_crop_x;

                if((new_crop_y + new_crop_height) > frameBitmap.getHeight())
                    new_crop_height = frameBitmap.getHeight() - new_crop_y;

                if (frameBitmap != null) {

                    g_canvas.drawBitmap(frameBitmap,
                            new Rect(new_crop_x, new_crop_y, (new_crop_x + new_crop_width), (new_crop_y + new_crop_height)),
                            new Rect((int) src_x, (int) src_y, (int) (src_x + src_width), (int) (src_y + src_height)),
                            paint);

                    frameBitmap.recycle();
                    frameBitmap = null;
                }
            }

            // -----------------------------------------------------------------
            // 3. 아이콘 사진들 그리기 하기
            // -----------------------------------------------------------------
            for(cur_index = 0; cur_index < info.getIconArray().size(); ++cur_index) {
                MetalFramePhotoInfo.IconInfo iconObj = info.getIconArray().get(cur_index);
                src_x = iconObj.getX()*1.0f;
                src_y = iconObj.getY()*1.0f;
                src_width = iconObj.getWidth()*1.0f;
                src_height = iconObj.getHeight()*1.0f;

                iconBitmap = Utils.getSafeDecodeBitmap(iconObj.getIconPath(), 512);
                if (iconBitmap != null) {

                    g_canvas.drawBitmap(iconBitmap,
                            new Rect(0, 0, (int) iconBitmap.getWidth(), (int) iconBitmap.getHeight()),
                            new Rect((int) src_x, (int) src_y, (int) (src_x + src_width), (int) (src_y + src_height)),
                            paint);

                    iconBitmap.recycle();
                    iconBitmap = null;
                }
            }

            return resultBitmap;

        } catch(OutOfMemoryError oome) {
            oome.printStackTrace();
        }

        catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Renders a sample mock-up from the image at uri and returns it as a square bitmap. size
     * selects the frame geometry, and any string other than the six listed keeps selected_num at
     * -1 and uses the "5x5" defaults.
     */
    public static Bitmap getMetalFrameSampleBitmap(Context ctx, String uri, String size) {

        MyPaint paint;
        Bitmap resultBitmap;
        Canvas g_canvas;

        int canvasWidth = 0;
        int canvasHeight = 0;

        Bitmap frameBitmap;

        paint = new MyPaint();
        try {
            int selected_num = -1;
            switch(size){
                case "5x5":
                    selected_num = 0;
                    break;
                case "8x8":
                    selected_num = 1;
                    break;
                case "5x7":
                    selected_num = 2;
                    break;
                case "7x5":
                    selected_num = 3;
                    break;
                case "8x10":
                    selected_num = 4;
                    break;
                case "10x8":
                    selected_num = 5;
                    break;
            }
            // The max sizes and the frame rectangle (left, top, right, bottom) describe the sample
            // image layout for each size. Width and height are swapped between the portrait and
            // landscape pairs.
            float sample_max_width = 800.0f;
            float sample_max_height = 800.0f;

            // 샘플 이미지 안의 액자 영역 (left, top, right, bottom)
            float sample_frame_x = 76.0f;
            float sample_frame_y = 76.0f;
            float sample_frame_right = 285.0f;
            float sample_frame_bottom = 285.0f;

            if(selected_num == 0) {          // "5x5"
                sample_max_width = 800.0f;
                sample_max_height = 800.0f;

                sample_frame_x = 76.0f;
                sample_frame_y = 76.0f;
                sample_frame_right = 285.0f;
                sample_frame_bottom = 285.0f;
            } else if(selected_num == 1) {   // "8x8"
                sample_max_width = 800.0f;
                sample_max_height = 800.0f;

                sample_frame_x = 33.0f;
                sample_frame_y = 33.0f;
                sample_frame_right = 328.0f;
                sample_frame_bottom = 328.0f;
            } else if(selected_num == 2) {   // "5x7"
                sample_max_width = 800.0f;
                sample_max_height = 576.0f;

                sample_frame_x = 76.0f;
                sample_frame_y = 32.0f;
                sample_frame_right = 285.0f;
                sample_frame_bottom = 329.0f;
            } else if(selected_num == 3) {   // "7x5"
                sample_max_width = 576.0f;
                sample_max_height = 800.0f;

                sample_frame_x = 32.0f;
                sample_frame_y = 76.0f;
                sample_frame_right = 329.0f;
                sample_frame_bottom = 285.0f;
            } else if(selected_num == 4) {   // "8x10"
                sample_max_width = 800.0f;
                sample_max_height = 642.0f;

                sample_frame_x = 63.0f;
                sample_frame_y = 34.0f;
                sample_frame_right = 298.0f;
                sample_frame_bottom = 328.0f;
            } else if(selected_num == 5) {   // "10x8"
                sample_max_width = 642.0f;
                sample_max_height = 800.0f;

                sample_frame_x = 34.0f;
                sample_frame_y = 63.0f;
                sample_frame_right = 328.0f;
                sample_frame_bottom = 298.0f;
            }

            // The sample is drawn at twice its max size. For example, "5x7" gives an 1600 x 1152
            // canvas.
            canvasWidth = (int)(sample_max_width*2.0f);
            canvasHeight = (int)(sample_max_height*2.0f);
            resultBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            g_canvas = new Canvas(resultBitmap);

            // -----------------------------------------------------------------
            // 1. 배경 사진 그리기 하기
            // -----------------------------------------------------------------
            frameBitmap = Utils.getSafeDecodeBitmap(uri, 1024);
            if (frameBitmap != null) {
                g_canvas.drawBitmap(frameBitmap,
                        new Rect(0, 0, (int) frameBitmap.getWidth(), (int) frameBitmap.getHeight()),
                        new Rect(0, 0, (int) resultBitmap.getWidth(), (int) resultBitmap.getHeight()),
                        paint);

                frameBitmap.recycle();
                frameBitmap = null;
            }

            // sample_scale maps sample-frame units onto the canvas width. For "5x5", 1600 / (285 -
            // 76) ≈ 7.656, which makes print_margin ≈ 76 * 7.656 ≈ 581.8, print_margin_w ≈ 139.6,
            // and print_margin_h ≈ 139.6 because the canvas is square.
            float sample_scale = canvasWidth / (sample_frame_right - sample_frame_x);
            float print_margin = sample_frame_x*sample_scale;
            float print_margin_w = 0.24f*print_margin;
            float print_margin_h = print_margin_w*(canvasHeight/(float)canvasWidth);

            // The output is always square, with the side taken from width only. For "5x5" that is
            // 360 * 7.656 ≈ 2756 px, even for the non-square sizes.
            int frame_width = (int) (360*sample_scale);
            int frame_height = frame_width;

            Bitmap sampleFrameBitmap = Bitmap.createBitmap(frame_width, frame_height, Bitmap.Config.ARGB_8888);
            Canvas sample_canvas = new Canvas(sampleFrameBitmap);
            // The whole rendered canvas is shrunk into the scaled frame rectangle, widened by
            // print_margin_w and print_margin_h on each side. For "5x5" that is roughly (442, 442)
            // to (2321, 2321) inside the 2756 square, and the area around it stays transparent.
            sample_canvas.drawBitmap(resultBitmap,
                    new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()),
                    new Rect((int) (print_margin-print_margin_w), (int) (sample_frame_y*sample_scale-print_margin_h), (int) (sample_frame_right*sample_scale+print_margin_w), (int) (sample_frame_bottom*sample_scale+print_margin_h)),
                    paint);
            // The intermediate canvas is released once it has been copied into the sample bitmap.
            resultBitmap.recycle();
            resultBitmap = null;

            return sampleFrameBitmap;

        } catch(OutOfMemoryError oome) {
            oome.printStackTrace();
        }

        catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the X-banner image the same way as the metal frame, adds the hole and edge overlays,
     * and then places it in a larger bitmap sized from the book_size ratio.
     */
    public static Bitmap getXbannerBitmap(Context ctx, XbannerPhotoInfo info, ArrayList<ImageFile> imageFiles) {

        MyPaint paint;
        Bitmap resultBitmap;
        Canvas g_canvas;

        int cur_index;

        float src_x = 0.0f;
        float src_y = 0.0f;
        float src_width = 0.0f;
        float src_height = 0.0f;

        int canvasWidth = 0;
        int canvasHeight = 0;

        Bitmap bgBitmap;

        Bitmap frameBitmap;
        Bitmap iconBitmap;
        Bitmap holeBitmap;
        Bitmap edgeBitmap;

        paint = new MyPaint();
        try {
            float page_pixel_width = info.getWidth()*1.0f;
            float page_pixel_height = info.getHeight()*1.0f;

            canvasWidth = (int) page_pixel_width;
            canvasHeight = (int) page_pixel_height;

            resultBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            g_canvas = new Canvas(resultBitmap);

            // -----------------------------------------------------------------
            // 1. 배경 사진 그리기 하기
            // -----------------------------------------------------------------
            for(cur_index = 0; cur_index < info.getBgArray().size(); ++cur_index) {
                XbannerPhotoInfo.BgInfo bgObj = info.getBgArray().get(cur_index);
                src_x = bgObj.getX()*1.0f;
                src_y = bgObj.getY()*1.0f;
                src_width = bgObj.getWidth()*1.0f;
                src_height = bgObj.getHeight()*1.0f;

                bgBitmap = Utils.getSafeDecodeBitmap(bgObj.getBgPath(), 1024);
                if (bgBitmap != null) {

                    g_canvas.drawBitmap(bgBitmap,
                            new Rect(0, 0, (int) bgBitmap.getWidth(), (int) bgBitmap.getHeight()),
                            new Rect((int) src_x, (int) src_y, (int) (src_x + src_width), (int) (src_y + src_height)),
                            paint);

                    bgBitmap.recycle();
                    bgBitmap = null;
                }
            }

            // -----------------------------------------------------------------
            // 2. 사진 그리기 하기
            // -----------------------------------------------------------------
            for(cur_index = 0; cur_index < info.getFrameArray().size(); ++cur_index) {
                XbannerPhotoInfo.FrameInfo frameObj = info.getFrameArray().get(cur_index);
                src_x = frameObj.getX()*1.0f;
                src_y = frameObj.getY()*1.0f;
                src_width = frameObj.getWidth()*1.0f;
                src_height = frameObj.getHeight()*1.0f;

                if(cur_index >= imageFiles.size())  break;

                ImageFile imgfile = imageFiles.get(cur_index);

                frameBitmap = Utils.getSafeDecodeBitmapAndRotate(imgfile.m_strFilePath, 1024, imgfile.getRotation());

                // 비율 구하기
                float ratio = (float)frameBitmap.getWidth()/imgfile.getRWidth();
                int new_crop_x = (int)(imgfile.mCropLeft*ratio);
                int new_crop_y = (int)(imgfile.mCropTop*ratio);
                int new_crop_width = (int)((imgfile.mCropRight - imgfile.mCropLeft)*ratio);
                int new_crop_height = (int)((imgfile.mCropBottom - imgfile.mCropTop)*ratio);

                if(new_crop_x < 0)  new_crop_x = 0;
                if(new_crop_y < 0)  new_crop_y = 0;

                if((new_crop_x + new_crop_width) > frameBitmap.getWidth())
                    new_crop_width = frameBitmap.getWidth() - new_crop_x;

                if((new_crop_y + new_crop_height) > frameBitmap.getHeight())
                    new_crop_height = frameBitmap.getHeight() - new_crop_y;

                if (frameBitmap != null) {

                    g_canvas.drawBitmap(frameBitmap,
                            new Rect(new_crop_x, new_crop_y, (new_crop_x + new_crop_width), (new_crop_y + new_crop_height)),
                            new Rect((int) src_x, (int) src_y, (int) (src_x + src_width), (int) (src_y + src_height)),
                            paint);

                    frameBitmap.recycle();
                    frameBitmap = null;
                }
            }

            // -----------------------------------------------------------------
            // 3. 아이콘 사진들 그리기 하기
            // -----------------------------------------------------------------
            for(cur_index = 0; cur_index < info.getIconArray().size(); ++cur_index) {
                XbannerPhotoInfo.IconInfo iconObj = info.getIconArray().get(cur_index);
                src_x = iconObj.getX()*1.0f;
                src_y = iconObj.getY()*1.0f;
                src_width = iconObj.getWidth()*1.0f;
                src_height = iconObj.getHeight()*1.0f;

                iconBitmap = Utils.getSafeDecodeBitmap(iconObj.getIconPath(), 512);
                if (iconBitmap != null) {

                    g_canvas.drawBitmap(iconBitmap,
                            new Rect(0, 0, (int) iconBitmap.getWidth(), (int) iconBitmap.getHeight()),
                            new Rect((int) src_x, (int) src_y, (int) (src_x + src_width), (int) (src_y + src_height)),
                            paint);

                    iconBitmap.recycle();
                    iconBitmap = null;
                }
            }

            // -----------------------------------------------------------------
            // 4. BANNER 구멍 및 모서리 그리기 하기
            // -----------------------------------------------------------------
            Rect src_hole_rt, dst_hole_rt, src_edge_rt;

            // The hole image is loaded from a file named after book_size. The edge art comes from
            // resources: the small variant for "6x13" and the medium one for every other size.
            holeBitmap = Utils.getSafeDecodeBitmap(GlobalConst.XBANNER_DOWNLOAD_DIR + info.m_Design.book_size + "_banner_hole.png", 1024);
            edgeBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.xbanner_edge_medium);
            if(info.m_Design.book_size.equals("6x13")) {
                edgeBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.xbanner_edge_small);
            }
            // Both overlays are stretched to the full canvas and drawn after all content so they
            // sit on top. Nothing from this step is drawn if the hole file fails to decode.
            if (holeBitmap != null) {
                src_hole_rt = new Rect(0, 0, (int) holeBitmap.getWidth(), (int) holeBitmap.getHeight());
                dst_hole_rt = new Rect(0, 0, (int)canvasWidth, (int)canvasHeight);
                src_edge_rt = new Rect(0, 0, (int) edgeBitmap.getWidth(), (int) edgeBitmap.getHeight());

                g_canvas.drawBitmap(holeBitmap,
                        src_hole_rt,
                        dst_hole_rt,
                        paint);

                g_canvas.drawBitmap(edgeBitmap,
                        src_edge_rt,
                        dst_hole_rt,
                        paint);

                holeBitmap.recycle();
                edgeBitmap.recycle();
            }


            // -----------------------------------------------------------------
            // 5. 하드코팅도 minimal size 만들어주자.
            // -----------------------------------------------------------------
            float page_width = info.getWidth();
            float page_height = info.getHeight();
            // book_size must be "<number>x<number>". Any other form throws inside the try and the
            // method returns null.
            String[] book_size_str = info.m_Design.book_size.split("x");
            float page_ratio_width = Float.parseFloat(book_size_str[0]);
            float page_ratio_height = Float.parseFloat(book_size_str[1]);

            float work_margin = 30.0f;
            float work_left = work_margin;
            float work_top = work_margin;
            float work_right = page_width - work_margin;
            float work_bottom = page_height - work_margin;
            // The work area keeps the book_size aspect ratio inside the page. When the width ratio
            // is at most the height ratio, the height is fixed by the margin and the width is
            // derived and centered. Otherwise the width is fixed and the height is derived. For
            // example, a 600 x 1300 page with "6x13": work_bottom = 1270, and work_left = (600 -
            // 1240 * 6 / 13) / 2 ≈ 13.85, so work_right ≈ 586.15.
            if (page_ratio_width <= page_ratio_height) {
                work_bottom = page_height - work_margin;
                work_left = (page_width - (work_bottom - work_margin) * page_ratio_width / page_ratio_height) / 2.0f;
                work_right = page_width - work_left;
            } else {
                work_right = page_width - work_margin;
                work_top = (page_height - (work_right - work_margin) * page_ratio_height / page_ratio_width) / 2.0f;
                work_bottom = page_height - work_top;
            }

            // 1. hard coating bitmap 만들기 ============================
            float print_width_scale = page_pixel_width / (work_right - work_left);
            float print_margin = work_left*print_width_scale;
            float print_margin_w = 0.24f*print_margin;
            float print_margin_h = print_margin_w*(page_pixel_height/page_pixel_width);
            Bitmap mergeBitmap = Bitmap.createBitmap((int)(page_width*print_width_scale), (int)(page_height*print_width_scale), Bitmap.Config.ARGB_8888);
            Canvas merge_canvas = new Canvas(mergeBitmap);
            // The whole page is drawn over the scaled work area, grown by print_margin_w and
            // print_margin_h on each side. Anything outside that rectangle stays transparent.
            merge_canvas.drawBitmap(resultBitmap,
                    new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()),
                    new Rect((int) (work_left*print_width_scale-print_margin_w), (int) (work_top*print_width_scale-print_margin_h), (int) (work_right*print_width_scale+print_margin_w), (int) (work_bottom*print_width_scale+print_margin_h)),
                    paint);
            resultBitmap.recycle();
            return mergeBitmap;
        } catch(OutOfMemoryError oome) {
            oome.printStackTrace();
        }

        catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the photo button image at 10x the page units, with optional circular masking of
     * photos, and then applies the same work-area enlargement as the X-banner.
     */
    public static Bitmap getPhotoBtnBitmap(Context ctx, PhotoBtnPhotoInfo info, ArrayList<ImageFile> imageFiles) {

        MyPaint paint;
        Bitmap resultBitmap;
        Canvas g_canvas;

        int cur_index;

        float src_x = 0.0f;
        float src_y = 0.0f;
        float src_width = 0.0f;
        float src_height = 0.0f;

        int canvasWidth = 0;
        int canvasHeight = 0;

        Bitmap bgBitmap;

        Bitmap frameBitmap;
        Bitmap iconBitmap;

        paint = new MyPaint();
        try {

            // 좌표와 크기는 모두 10배로 그린다
            float page_pixel_width = info.getWidth()*10.0f;
            float page_pixel_height = info.getHeight()*10.0f;

            canvasWidth = (int) page_pixel_width;
            canvasHeight = (int) page_pixel_height;

            resultBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            g_canvas = new Canvas(resultBitmap);

            // -----------------------------------------------------------------
            // 1. 배경 사진 그리기 하기
            // -----------------------------------------------------------------
            for(cur_index = 0; cur_index < info.getBgArray().size(); ++cur_index) {
                PhotoBtnPhotoInfo.BgInfo bgObj = info.getBgArray().get(cur_index);
                src_x = bgObj.getX()*10.0f;
                src_y = bgObj.getY()*10.0f;
                src_width = bgObj.getWidth()*10.0f;
                src_height = bgObj.getHeight()*10.0f;

                bgBitmap = Utils.getSafeDecodeBitmap(bgObj.getBgPath(), 1024);
                if (bgBitmap != null) {
                    g_canvas.drawBitmap(bgBitmap,
                            new Rect(0, 0, (int) bgBitmap.getWidth(), (int) bgBitmap.getHeight()),
                            new Rect((int) src_x, (int) src_y, (int) (src_x + src_width), (int) (src_y + src_height)),
                            paint);

                    bgBitmap.recycle();
                    bgBitmap = null;
                }
            }

            // -----------------------------------------------------------------
            // 2. 사진 그리기 하기
            // -----------------------------------------------------------------
            for(cur_index = 0; cur_index < info.getFrameArray().size(); ++cur_index) {
                PhotoBtnPhotoInfo.FrameInfo frameObj = info.getFrameArray().get(cur_index);
                src_x = frameObj.getX()*10.0f;
                src_y = frameObj.getY()*10.0f;
                src_width = frameObj.getWidth()*10.0f;
                src_height = frameObj.getHeight()*10.0f;

                if(cur_index >= imageFiles.size())  break;

                ImageFile imgfile = imageFiles.get(cur_index);

                frameBitmap = Utils.getSafeDecodeBitmapAndRotate(imgfile.m_strFilePath, 1024, imgfile.getRotation());

                // 비율 구하기
                float ratio = (float)frameBitmap.getWidth()/imgfile.getRWidth();
                int new_crop_x = (int)(imgfile.mCropLeft*ratio);
                int new_crop_y = (int)(imgfile.mCropTop*ratio);
                int new_crop_width = (int)((imgfile.mCropRight - imgfile.mCropLeft)*ratio);
                int new_crop_height = (int)((imgfile.mCropBottom - imgfile.mCropTop)*ratio);

                if(new_crop_x < 0)  new_crop_x = 0;
                if(new_crop_y < 0)  new_crop_y = 0;

                if((new_crop_x + new_crop_width) > frameBitmap.getWidth())
                    new_crop_width = frameBitmap.getWidth() - new_crop_x;

                if((new_crop_y + new_crop_height) > frameBitmap.getHeight())
                    new_crop_height = frameBitmap.getHeight() - new_crop_y;

                if (frameBitmap != null) {

                    Rect src_rt = new Rect(new_crop_x, new_crop_y, (new_crop_x + new_crop_width), (new_crop_y + new_crop_height));
                    Rect dst_rt = new Rect((int) src_x, (int) src_y, (int) (src_x + src_width), (int) (src_y + src_height));

                    // An "ellipse" slot is masked on a temporary bitmap the size of the slot. The
                    // circle's radius is half the slot width, so in a slot taller than it is wide,
                    // the part below the circle stays transparent.
                    if(frameObj.getType().equals("ellipse")) {
                        Bitmap temp_bmp = Bitmap.createBitmap((int)src_width,(int)src_height, Bitmap.Config.ARGB_8888);
                        Canvas temp_canvas = new Canvas(temp_bmp);
                        Paint tmp_paint = new Paint();
                        Rect src_rect = new Rect(0, 0, (int)src_width, (int)src_height);

                        tmp_paint.setAntiAlias(true);
                        temp_canvas.drawARGB(0, 0, 0, 0);

                        float round = (int)(src_width/2.0f);
                        // The circle must be drawn before the photo. SRC_IN then keeps photo
                        // pixels only where the circle has coverage, and anti-aliasing softens the
                        // mask edge.
                        temp_canvas.drawCircle(round, round, round, tmp_paint);
                        tmp_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        temp_canvas.drawBitmap(frameBitmap, src_rt, src_rect, tmp_paint);


                        // The masked temporary bitmap is copied into the slot at a 1:1 scale,
                        // since src_rect and dst_rt have the same size.
                        g_canvas.drawBitmap(temp_bmp, src_rect, dst_rt, paint);
                        temp_bmp.recycle();
                    } else {
                        g_canvas.drawBitmap(frameBitmap,
                                src_rt,
                                dst_rt,
                                paint);
                    }

                    frameBitmap.recycle();
                    frameBitmap = null;
                }
            }

            // -----------------------------------------------------------------
            // 3. 아이콘 사진들 그리기 하기
            // -----------------------------------------------------------------
            for(cur_index = 0; cur_index < info.getIconArray().size(); ++cur_index) {
                PhotoBtnPhotoInfo.IconInfo iconObj = info.getIconArray().get(cur_index);
                src_x = iconObj.getX()*10.0f;
                src_y = iconObj.getY()*10.0f;
                src_width = iconObj.getWidth()*10.0f;
                src_height = iconObj.getHeight()*10.0f;

                iconBitmap = Utils.getSafeDecodeBitmap(iconObj.getIconPath(), 512);
                if (iconBitmap != null) {

                    g_canvas.drawBitmap(iconBitmap,
                            new Rect(0, 0, (int) iconBitmap.getWidth(), (int) iconBitmap.getHeight()),
                            new Rect((int) src_x, (int) src_y, (int) (src_x + src_width), (int) (src_y + src_height)),
                            paint);

                    iconBitmap.recycle();
                    iconBitmap = null;
                }
            }

            // -----------------------------------------------------------------
            // 4. 하드코팅도 minimal size 만들어주자.
            // -----------------------------------------------------------------
            float page_width = info.getWidth();
            float page_height = info.getHeight();
            String[] book_size_str = info.m_Design.book_size.split("x");
            float page_ratio_width = Float.parseFloat(book_size_str[0]);
            float page_ratio_height = Float.parseFloat(book_size_str[1]);

            // This margin is in unscaled page units, unlike the 10x drawing coordinates. For
            // example, a 60 x 60 page with "6x6" gives a work area from 10 to 50.
            float work_margin = 10.0f;
            float work_left = work_margin;
            float work_top = work_margin;
            float work_right = page_width - work_margin;
            float work_bottom = page_height - work_margin;
            if (page_ratio_width <= page_ratio_height) {
                work_bottom = page_height - work_margin;
                work_left = (page_width - (work_bottom - work_margin) * page_ratio_width / page_ratio_height) / 2.0f;
                work_right = page_width - work_left;
            } else {
                work_right = page_width - work_margin;
                work_top = (page_height - (work_right - work_margin) * page_ratio_height / page_ratio_width) / 2.0f;
                work_bottom = page_height - work_top;
            }

            // 1. hard coating bitmap 만들기 ============================
            float print_width_scale = page_pixel_width / (work_right - work_left);
            float print_margin = work_left*print_width_scale;
            float print_margin_w = 0.24f*print_margin;
            float print_margin_h = print_margin_w*(page_pixel_height/page_pixel_width);
            Bitmap mergeBitmap = Bitmap.createBitmap((int)(page_width*print_width_scale), (int)(page_height*print_width_scale), Bitmap.Config.ARGB_8888);
            Canvas merge_canvas = new Canvas(mergeBitmap);
            merge_canvas.drawBitmap(resultBitmap,
                    new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()),
                    new Rect((int) (work_left*print_width_scale-print_margin_w), (int) (work_top*print_width_scale-print_margin_h), (int) (work_right*print_width_scale+print_margin_w), (int) (work_bottom*print_width_scale+print_margin_h)),
                    paint);
            resultBitmap.recycle();
            return mergeBitmap;

        } catch(OutOfMemoryError oome) {
            oome.printStackTrace();
        }

        catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
