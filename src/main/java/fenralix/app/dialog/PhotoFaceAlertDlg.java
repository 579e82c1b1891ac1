/*
 * Previews a print photo in a dialog, drawing a yellow rectangle over each face area and placing
 * four edge image views over the parts outside the photo's crop bounds. onCreate wires the buttons
 * and posts a delayed message. The handler re-posts itself every 100 ms until the photo layout has
 * a width, and only then decodes, turns to portrait, scales and draws. The caller reads mResult
 * and mCheckedAllApply after dismissal. The getRotatedBitmap overloads recycle their input when
 * they produce a new bitmap, so callers keep only the returned one.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;

import fenralix.app.R;
import fenralix.app.data.FaceArea;
import fenralix.app.data.PrintPhoto;
import fenralix.app.utils.Utils;

public class PhotoFaceAlertDlg extends Dialog {
    Context mContext;

    PrintPhoto mPrintPhoto;
    /**
     * Toggled only by the apply-all click handler and read by the caller after the dialog is
     * dismissed.
     */
    public boolean mCheckedAllApply = false;
    ImageView mImagePhoto;
    CheckBox mCheckAllApply;
    /**
     * True only when the OK button closed the dialog; the close and modify buttons both leave it
     * false, so the caller cannot tell those two apart by this flag.
     */
    public boolean mResult = false;
    RelativeLayout mLayoutPhoto;

    public PhotoFaceAlertDlg(Context context, PrintPhoto printPhoto) {
        super(context);
        mContext = context;
        mPrintPhoto = printPhoto;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_face_alert);

        mImagePhoto = (ImageView) findViewById(R.id.imagePhoto);
        mCheckAllApply = (CheckBox)findViewById(R.id.chkApplyAll);
        mLayoutPhoto = (RelativeLayout)findViewById(R.id.layoutPhoto);

        findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mResult = false;
                dismiss();
            }
        });
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mResult = true;

                dismiss();
            }
        });
        findViewById(R.id.btnModify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mResult = false;
                dismiss();
            }
        });
        findViewById(R.id.chkApplyAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Callers read this flag, not the CheckBox's own checked state, and the button
                // drawable is swapped by hand to mirror it.
                mCheckedAllApply = mCheckedAllApply ? false : true;
                if (mCheckedAllApply) {
                    mCheckAllApply.setButtonDrawable(R.drawable.checkbox_on);
                } else {
                    mCheckAllApply.setButtonDrawable(R.drawable.checkbox);
                }
            }
        });

        // Starts the polling loop, because the handler needs mLayoutPhoto to be measured, and that
        // has not happened yet inside onCreate.
        mHandler.sendEmptyMessageDelayed(0, 100);
    }

    // Waits until the photo layout has been measured, then draws the face areas and crop masks
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A zero width means layout has not run yet. The else branch re-posts the same message
            // 100 ms later, so this repeats until the view is measured.
            if (mLayoutPhoto.getWidth() > 0) {
                int orientation = Utils.GetExifOrientation(mPrintPhoto.m_strFullPath);
                // Only the decoded bitmap's aspect ratio matters below, because it is rescaled to
                // the view height before any drawing.
                Bitmap originBM = Utils.getSafeDecodeBitmapAndRotate(mPrintPhoto.m_strFullPath, 256, orientation);
                int orgWidth = mPrintPhoto.m_nWidth, orgHeight = mPrintPhoto.m_nHeight;
                // A landscape photo is turned to portrait, and the original width and height are
                // swapped so face and crop coordinates are divided by portrait dimensions. The
                // forced overload leaves the bitmap as is if the decoded copy is already taller
                // than wide.
                if (mPrintPhoto.m_nWidth > mPrintPhoto.m_nHeight) {
                    originBM = getRotatedBitmap(originBM, true);
                    orgWidth = mPrintPhoto.m_nHeight;
                    orgHeight = mPrintPhoto.m_nWidth;
                }

                int imageViewHeight = Utils.convertDipToPixels(mContext, 151);
                int imageViewWidth = Utils.convertDipToPixels(mContext, 290);
                // Fits the photo to the view height and keeps its aspect ratio. For example, a
                // 192x256 bitmap with a 453 px view height becomes 192 * 453 / 256 = 339 px wide.
                int newPhotoWidth = originBM.getWidth() * imageViewHeight / originBM.getHeight();
                Bitmap faceDetectionBM = Bitmap.createScaledBitmap(originBM, newPhotoWidth, imageViewHeight, false);
                Paint paint = new Paint();
                paint.setColor(Color.YELLOW);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(5);                
                Canvas canvas = new Canvas(faceDetectionBM);
                // Maps original-pixel coordinates onto the scaled bitmap. With a 453 px height and
                // orgHeight 4000, the scale is about 0.113, so a face whose top is at 1000 is
                // drawn at y 113.
                float scale = (float)faceDetectionBM.getHeight()/(float)orgHeight;
                for (int i = 0; i < mPrintPhoto.mFaceAreaList.size(); i++) {
                    FaceArea faceArea = mPrintPhoto.mFaceAreaList.get(i);                    
                    canvas.drawRect(faceArea.left * scale, 
                            faceArea.top * scale, 
                            (faceArea.left + faceArea.width) * scale, 
                            (faceArea.top + faceArea.height) * scale, 
                            paint);
                }
                
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mImagePhoto.getLayoutParams();
                // Centres the photo in the 290 dp area. With an 870 px width and the 339 px photo,
                // each margin is (870 - 339) / 2 = 265. The crop masks reuse this margin so they
                // line up with the photo's edges.
                params.leftMargin = (imageViewWidth - newPhotoWidth)/2;
                params.rightMargin = (imageViewWidth - newPhotoWidth)/2;
                mImagePhoto.setLayoutParams(params);
                mImagePhoto.setImageBitmap(faceDetectionBM);
                
                // A top crop of zero removes nothing, so the top mask is hidden.
                if (mPrintPhoto.m_cropTop == 0) {
                    findViewById(R.id.imageTop).setVisibility(View.GONE);                    
                } else {
                    ImageView imgTop = (ImageView)findViewById(R.id.imageTop);
                    imgTop.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams imagetopParams = (RelativeLayout.LayoutParams) imgTop.getLayoutParams();
                    imagetopParams.topMargin = 0;
                    // The bottom margin leaves a band from the top edge down to the scaled crop
                    // line. For example, cropTop 400 of 4000 on a 453 px view gives a mask about
                    // 45 px high and a margin of about 408.
                    imagetopParams.bottomMargin = (int) (imageViewHeight - mPrintPhoto.m_cropTop * imageViewHeight / orgHeight);
                    imagetopParams.rightMargin = (imageViewWidth - newPhotoWidth)/2;
                    imagetopParams.leftMargin = (imageViewWidth - newPhotoWidth)/2;
                    imgTop.setLayoutParams(imagetopParams);
                }
                
                // A bottom crop at or past the original height removes nothing.
                if (mPrintPhoto.m_cropBottom >= orgHeight) {
                    findViewById(R.id.imageBottom).setVisibility(View.GONE);
                } else {
                    ImageView imgBottom = (ImageView)findViewById(R.id.imageBottom);
                    imgBottom.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams imagetopParams = (RelativeLayout.LayoutParams) imgBottom.getLayoutParams();
                    imagetopParams.bottomMargin = 0;
                    // This reduces to cropBottom scaled into view pixels, so the mask runs from
                    // the crop line to the bottom edge. For example, cropBottom 3600 of 4000 on
                    // 453 px starts the mask at about 407.
                    imagetopParams.topMargin = (int) (imageViewHeight - (orgHeight - mPrintPhoto.m_cropBottom) * imageViewHeight / orgHeight);
                    imagetopParams.rightMargin = (imageViewWidth - newPhotoWidth)/2;
                    imagetopParams.leftMargin = (imageViewWidth - newPhotoWidth)/2;
                    imgBottom.setLayoutParams(imagetopParams);
                }
                
                if (mPrintPhoto.m_cropLeft == 0) {
                    findViewById(R.id.imageLeft).setVisibility(View.GONE);
                } else {
                    ImageView imgLeft = (ImageView)findViewById(R.id.imageLeft);
                    imgLeft.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams imagetopParams = (RelativeLayout.LayoutParams) imgLeft.getLayoutParams();
                    imagetopParams.leftMargin = (imageViewWidth - newPhotoWidth)/2;
                    // The right margin pushes the mask's right edge to the scaled left crop line.
                    // With the 339 px photo, cropLeft 300 of 3000 gives 265 + 339 * 2700 / 3000 =
                    // 570, which leaves a mask about 35 px wide against the photo's left edge.
                    imagetopParams.rightMargin = (int) ((imageViewWidth - newPhotoWidth)/2 + newPhotoWidth * (orgWidth - mPrintPhoto.m_cropLeft)/orgWidth);
                    imgLeft.setLayoutParams(imagetopParams);
                }
                
                if (mPrintPhoto.m_cropRight >= orgWidth) {
                    findViewById(R.id.imageRight).setVisibility(View.GONE);
                } else {
                    ImageView imgRight = (ImageView)findViewById(R.id.imageRight);
                    imgRight.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams imagetopParams = (RelativeLayout.LayoutParams) imgRight.getLayoutParams();
                    imagetopParams.rightMargin = (imageViewWidth - newPhotoWidth)/2;
                    // The left margin puts the mask's left edge at the scaled right crop line, and
                    // the right margin keeps it ending at the photo's right edge.
                    imagetopParams.leftMargin = (int) ((imageViewWidth - newPhotoWidth)/2 + newPhotoWidth * mPrintPhoto.m_cropRight/orgWidth);
                    imgRight.setLayoutParams(imagetopParams);
                }
            } else {
                mHandler.sendEmptyMessageDelayed(0, 100);
            }
        };
    };

    /**
     * Decodes in two passes, first bounds only and then pixels with a sample size, and then
     * applies the EXIF rotation. It returns null if the file does not exist, or on out-of-memory
     * or I/O failure.
     */
    private Bitmap getSafeDecodeBitmap(String strFileName, int maxSize) {
        Bitmap bm = null;
        File fOut = null;
        try {
            fOut = new File(strFileName);
            fOut.createNewFile();
            if (fOut.exists() == false)
                return null;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            bm = BitmapFactory.decodeFile(strFileName, opts);

            if (maxSize > 0) {
                opts.inSampleSize = 1;
                // The sample size grows by one while both sides still exceed sampleSize * maxSize.
                // For example, a 1000x800 image with maxSize 256 stops at 4, because 800 is not
                // above 1024.
                while ((opts.outHeight > opts.inSampleSize * maxSize)
                        && (opts.outWidth > opts.inSampleSize * maxSize)) {
                    opts.inSampleSize++;
                }
            }

            opts.inJustDecodeBounds = false;

            opts.inPurgeable = true;

            opts.inDither = true;

            bm = BitmapFactory.decodeFile(strFileName, opts);

            int iOrietation = Utils.GetExifOrientation(strFileName);
            Bitmap modifiedBM = getRotatedBitmap(bm, iOrietation);

            bm = null;

            return modifiedBM;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Rotates by the given degrees about the bitmap's centre. A zero angle or a null bitmap comes
     * back unchanged, and so does the input if createBitmap runs out of memory.
     */
    private Bitmap getRotatedBitmap(Bitmap bitmap, int iOrientation) {
        if (iOrientation == 0 || bitmap == null) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(iOrientation, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);

        try {
            Bitmap reBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the same instance, and that instance must not be recycled
            // because it is the one returned.
            if (bitmap != reBitmap) {
                bitmap.recycle();
                bitmap = reBitmap;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Turns a bitmap 90 degrees to portrait. A bitmap that is already portrait comes back as is,
     * and so does a square one unless forced is true. On out-of-memory it retries at half scale.
     * After rotating, the input is recycled, so only the returned bitmap may be used.
     */
    private Bitmap getRotatedBitmap(Bitmap bitmap, boolean forced) {
        if ((bitmap.getHeight() > bitmap.getWidth() || (bitmap.getHeight() == bitmap.getWidth() && !forced))) {
            return bitmap;
        }
        Bitmap retBitmap = null;

        Matrix matrix = new Matrix();
        matrix.postRotate(90);

        try {
            retBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            matrix.postScale(0.5f, 0.5f);
            retBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        try {
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retBitmap;
    }
}
