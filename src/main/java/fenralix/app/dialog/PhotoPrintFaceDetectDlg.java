/*
 * Detects faces in a print cart's photos, then checks that the faces lie inside each photo's crop,
 * showing progress in a modal dialog. onCreate builds the detector and starts DetectFaceProcess.
 * That task starts four worker threads, which split the photo list by index modulo four, decode a
 * small bitmap for each photo and append scaled face rectangles to that photo's face list. The
 * task polls the per-thread counters and moves the bar up to 90%, then hands off to checkPhoto,
 * which fills the last 10% and sets mResult. The public fields hold the outcome once the dialog is
 * dismissed.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.File;
import java.io.IOException;

import fenralix.app.R;
import fenralix.app.data.CartInfo;
import fenralix.app.data.FaceArea;
import fenralix.app.data.PrintPhoto;
import fenralix.app.utils.Utils;

public class PhotoPrintFaceDetectDlg extends Dialog {
    Context mContext;
    FaceDetector mFaceDetector;
    TextView txtPercentValue;
    ProgressBar progressBar;
    CartInfo mPrintInfo;
    TextView btnCancel;
    /**
     * Number of worker threads. Photo i goes to the thread whose index equals i % mThreadCount, so
     * with six photos thread 0 takes photos 0 and 4, thread 1 takes 1 and 5, and threads 2 and 3
     * take one photo each.
     */
    int mThreadCount = 4;
    /**
     * Sum of the per-thread counts. The polling loop recomputes it and onProgressUpdate reads it
     * to size the first 90% of the bar.
     */
    int mDetectionCompletedCount;
    int mDetectionCompletedCount0;
    int mDetectionCompletedCount1;
    int mDetectionCompletedCount2;
    int mDetectionCompletedCount3;
    /**
     * One completion counter per worker thread, and each thread increments only its own slot. The
     * length must cover every index below mThreadCount.
     */
    int mDetectionCompletedList[] = {mDetectionCompletedCount0, mDetectionCompletedCount1, mDetectionCompletedCount2, mDetectionCompletedCount3};

    DetectFaceProcess mDetectFaceProcess;

    /**
     * Share of the progress bar, in percent, that goes to detection; checkPhoto maps its work onto
     * the remaining 10 points.
     */
    final int DETECT_PERCENT_LIMIT = 90;
    /**
     * Outcome fields read after dismissal. mIsDetected becomes true when checkPhoto starts or on
     * back press, and false on Cancel. mResult stays 0 unless a face falls outside a crop (1), all
     * photos pass (2) or back is pressed (-1). isUnshow is set by both close controls, and isError
     * marks a lost connection.
     */
    public boolean mIsDetected = false;
    public int mCompletedCount = 0;
    public int mResult = 0;
    public boolean isUnshow = false;
    public boolean isError = false;

    public PhotoPrintFaceDetectDlg(Context context, CartInfo printInfo) {
        super(context);
        mContext = context;
        this.mPrintInfo = printInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dlg_photo_print_check);

        txtPercentValue = findViewById(R.id.txtPercentValue);
        progressBar = findViewById(R.id.progressBar);

        btnCancel = (TextView) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(false) interrupts nothing. The polling loop and each worker check
                // isCancelled between steps, so a photo already being detected finishes first.
                mDetectFaceProcess.cancel(false);

                mIsDetected = false;
                dismiss();
            }
        });

        findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDetectFaceProcess.cancel(false);

                // Close differs from Cancel only in setting isUnshow and leaving mIsDetected
                // unchanged.
                isUnshow = true;
                dismiss();
            }
        });

        findViewById(R.id.txtClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDetectFaceProcess.cancel(false);

                isUnshow = true;
                dismiss();
            }
        });

        // Only face position and size are read later, so no landmarks are requested. Tracking is
        // off, so each Frame is handled on its own.
        mFaceDetector = new FaceDetector.Builder(mContext)
                .setTrackingEnabled(false)
                .setLandmarkType(FaceDetector.NO_LANDMARKS)
                .setClassificationType(FaceDetector.NO_LANDMARKS).build();

        // The bar runs from 0 to 100: detection fills 0 to 90 and checkPhoto fills 90 to 100.
        progressBar.setMax(100);

        // Created here, before any button can be clicked, because every dismiss handler and
        // onBackPressed call cancel on it.
        mDetectFaceProcess = new DetectFaceProcess();
        mDetectFaceProcess.execute();
    }

    private class DetectFaceProcess extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reset before any worker starts, so the sums seen by the polling loop count only
                // this run.
                mDetectionCompletedCount = 0;
                for (int i = 0; i < mDetectionCompletedList.length; i++)
                    mDetectionCompletedList[i] = 0;

                // Each thread gets its slot index before start, so it knows both its share of
                // photos and its counter.
                for (int i = 0; i < mThreadCount; i++) {
                    DetectionThread thread = new DetectionThread();
                    thread.index = i;
                    thread.start();
                }

                // Polls every 600 ms in two halves. After the first 300 ms it sums the counters
                // and publishes progress. After the second it stops when the sum equals the photo
                // count, or sets isError and stops when the network check fails. Skipped and
                // failed photos also increment a counter, so the sum reaches the list size unless
                // a worker was cancelled.
                while(true) {
                    if (isCancelled())
                        break;

                    Thread.sleep(300);
                    mDetectionCompletedCount = 0;
                    for(int i = 0; i < mDetectionCompletedList.length; i++)
                        mDetectionCompletedCount += mDetectionCompletedList[i];

                    publishProgress();

                    Thread.sleep(300);
                    if(mDetectionCompletedCount == mPrintInfo.photoList.size())
                        break;

                    if(!Utils.isAvailableInternet(mContext)) {
                        isError = true;
                        break;
                    }
                }
            } catch (Exception e) {
                // An InterruptedException from sleep lands here and ends the loop; onPostExecute
                // still runs checkPhoto unless the task was cancelled or isError is set.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(isCancelled())
                return;

            // With a lost connection the dialog closes with isError set and mResult still 0, and
            // no crop check runs.
            if(isError) {
                dismiss();
                return;
            }

            // Detection has finished, or the loop ended by an exception; the crop check runs as a
            // second background task.
            checkPhoto();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            // Example: 3 of 6 photos done gives 3 * 90 / 6 = 45. Integer division rounds down, and
            // the bar only moves forward.
            int percent = (mDetectionCompletedCount * DETECT_PERCENT_LIMIT / mPrintInfo.photoList.size());
            if (percent > progressBar.getProgress()) {
                progressBar.setProgress(percent);
                txtPercentValue.setText(percent + "%");
            }
        }

        /**
         * Runs detection for its share of the photos. As an inner class of the task, its
         * isCancelled calls ask the enclosing task.
         */
        private class DetectionThread extends Thread {
            public int index;
            /**
             * Photo being processed, used by this thread alone.
             */
            public PrintPhoto mPrintPhoto;

            @Override
            public void run() {
                // Every thread walks the whole list but acts only on the indexes that map to its
                // slot.
                for (int i = 0; i < mPrintInfo.photoList.size(); i++) {
                    int index = i % mThreadCount;
                    if (index == this.index) {
                        if (isCancelled())
                            break;

                        mPrintPhoto = mPrintInfo.photoList.get(i);
                        // print type 2 is skipped by face detection
                        if (mPrintPhoto.mFaceDetected || mPrintPhoto.m_nPrintType == 2) {
                            mDetectionCompletedList[this.index]++;
                            continue;
                        }

                        try {
                            // Decoded downsampled so the shorter side is near 192 pixels, so face
                            // coordinates come back at that small scale and are multiplied by
                            // aspect.
                            Bitmap capturedBitmap = getSafeDecodeBitmap(mPrintPhoto.m_strFullPath, 192);
                            Frame frame = new Frame.Builder().setBitmap(capturedBitmap).build();
                            SparseArray<Face> faces;
                            // After onStop released the detector, detect throws into the catch below.
                            synchronized (mFaceDetector) {
                                faces = mFaceDetector.detect(frame);
                            }
                            for (int i0 = 0; i0 < faces.size(); i0++) {
                                Face face = faces.valueAt(i0);
                                // Landscape bitmap. aspect converts bitmap pixels to stored-size
                                // pixels by pairing the bitmap width with the photo's longer
                                // stored side. In this branch the vertical position is flipped and
                                // passed first, the horizontal position second, and face height
                                // and width trade places. Example: photo 4000x3000 and bitmap 400
                                // wide give aspect 10. A 30x30 face at (50, 40) gives x 500 and y
                                // 3000 - 400 - 300 = 2300, so FaceArea(2300, 500, 300, 300).
                                if (capturedBitmap.getWidth() > capturedBitmap.getHeight()) {
                                    if (mPrintPhoto.m_nWidth > mPrintPhoto.m_nHeight) {
                                        float aspect = ((float) mPrintPhoto.m_nWidth) / capturedBitmap.getWidth();
                                        float x = face.getPosition().x * aspect;
                                        float y = face.getPosition().y * aspect;
                                        if (x < 0) x = 0;
                                        if (y < 0) y = 0;
                                        y = mPrintPhoto.m_nHeight - y - face.getHeight() * aspect;
                                        if (y < 0) y = 0;
                                        if (x < 0) x = 0;
                                        float areaWidth = face.getHeight() * aspect;
                                        float areaHeight = face.getWidth() * aspect;
                                        // Trims the rectangle so it ends at the photo edge on each
                                        // axis; the start values were already clamped to at least
                                        // 0.
                                        if (y + areaWidth > mPrintPhoto.m_nHeight)
                                            areaWidth = mPrintPhoto.m_nHeight - y;
                                        if (x + areaHeight > mPrintPhoto.m_nWidth)
                                            areaHeight = mPrintPhoto.m_nWidth - x;
                                        mPrintPhoto.mFaceAreaList.add(new FaceArea(y, x, areaWidth, areaHeight));
                                    } else {
                                        // The stored size is portrait while the bitmap is
                                        // landscape. The stored height is the long side paired
                                        // with the bitmap width, and the flip uses m_nWidth.
                                        float aspect = ((float) mPrintPhoto.m_nHeight) / capturedBitmap.getWidth();
                                        float x = face.getPosition().x * aspect;
                                        float y = face.getPosition().y * aspect;
                                        if (x < 0) x = 0;
                                        if (y < 0) y = 0;
                                        y = mPrintPhoto.m_nWidth - y - face.getHeight() * aspect;
                                        if (y < 0) y = 0;
                                        if (x < 0) x = 0;
                                        float areaWidth = face.getHeight() * aspect;
                                        float areaHeight = face.getWidth() * aspect;
                                        if (y + areaWidth > mPrintPhoto.m_nWidth)
                                            areaWidth = mPrintPhoto.m_nWidth - y;
                                        if (x + areaHeight > mPrintPhoto.m_nHeight)
                                            areaHeight = mPrintPhoto.m_nHeight - x;
                                        mPrintPhoto.mFaceAreaList.add(new FaceArea(y, x, areaWidth, areaHeight));
                                    }
                                } else {
                                    // Portrait or square bitmap: coordinates are only scaled and
                                    // clamped, with x passed first and no swap.
                                    if (mPrintPhoto.m_nHeight > mPrintPhoto.m_nWidth) {
                                        float aspect = ((float) mPrintPhoto.m_nWidth) / capturedBitmap.getWidth();
                                        float x = face.getPosition().x * aspect;
                                        float y = face.getPosition().y * aspect;
                                        if (x < 0) x = 0;
                                        if (y < 0) y = 0;
                                        float areaWidth = face.getWidth() * aspect;
                                        float areaHeight = face.getHeight() * aspect;
                                        if (x + areaWidth > mPrintPhoto.m_nWidth)
                                            areaWidth = mPrintPhoto.m_nWidth - x;
                                        if (y + areaHeight > mPrintPhoto.m_nHeight)
                                            areaHeight = mPrintPhoto.m_nHeight - y;
                                        mPrintPhoto.mFaceAreaList.add(new FaceArea(x, y, areaWidth, areaHeight));
                                    } else {
                                        // Stored landscape size with a portrait bitmap. The scale
                                        // uses the stored height, and the trims on x and y use
                                        // height and width in swapped roles.
                                        float aspect = ((float) mPrintPhoto.m_nHeight) / capturedBitmap.getWidth();
                                        float x = face.getPosition().x * aspect;
                                        float y = face.getPosition().y * aspect;
                                        if (x < 0) x = 0;
                                        if (y < 0) y = 0;
                                        float areaWidth = face.getWidth() * aspect;
                                        float areaHeight = face.getHeight() * aspect;
                                        if (x + areaWidth > mPrintPhoto.m_nHeight)
                                            areaWidth = mPrintPhoto.m_nHeight - x;
                                        if (y + areaHeight > mPrintPhoto.m_nWidth)
                                            areaHeight = mPrintPhoto.m_nWidth - y;
                                        mPrintPhoto.mFaceAreaList.add(new FaceArea(x, y, areaWidth, areaHeight));
                                    }
                                }
                            }

                            // Set only when detection succeeds. A failed photo stays undetected
                            // and is retried in a later run, yet still counts as done for this
                            // run's progress.
                            mPrintPhoto.mFaceDetected = true;

                            if (capturedBitmap != null)
                                capturedBitmap.recycle();

                            mDetectionCompletedList[this.index]++;
                        } catch(Exception e) {
                            // Failures still increment the counter; otherwise the polling loop
                            // would never see the sum reach the photo count.
                            mDetectionCompletedList[this.index]++;
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks on a background task that every face area of each photo lies inside that photo's crop
     * box. It stops at the first photo with a face outside, sets mResult to 1 and leaves that
     * photo unchecked, so the next run checks it again. Photos of print type 2, photos without
     * faces and photos already checked pass straight through and count as completed.
     */
    private void checkPhoto() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                for(int i = 0; i < mPrintInfo.photoList.size(); i++) {
                    PrintPhoto photo = mPrintInfo.photoList.get(i);
                    if(photo.m_nPrintType != 2 && photo.mFaceAreaList.size() != 0 && !photo.mFaceChecked) {
                        boolean isFaceCheckait = true;
                        for(int j = 0; j < photo.mFaceAreaList.size(); j++) {
                            float left = photo.mFaceAreaList.get(j).left;
                            float top = photo.mFaceAreaList.get(j).top;
                            float right = photo.mFaceAreaList.get(j).left + photo.mFaceAreaList.get(j).width;
                            float bottom = photo.mFaceAreaList.get(j).top + photo.mFaceAreaList.get(j).height;

                            // A face passes only if both of its edges lie within the crop on each
                            // axis; touching the crop edge is allowed. Example: with a crop of
                            // 100..900 horizontally, a face from 850 to 950 fails because 950 >
                            // 900.
                            if(left < photo.m_cropLeft || left > photo.m_cropRight || right < photo.m_cropLeft || right > photo.m_cropRight ||
                                    top < photo.m_cropTop || top > photo.m_cropBottom || bottom < photo.m_cropTop || bottom > photo.m_cropBottom) {
                                isFaceCheckait = false;
                                break;
                            }
                        }

                        if(!isFaceCheckait) {
                            mResult = 1;
                            return null;
                        }

                        mCompletedCount++;

                        publishProgress();
                    } else {
                        mCompletedCount++;

                        publishProgress();
                    }

                    // Reached only when the photo passed, so a failing photo keeps mFaceChecked
                    // false.
                    photo.mFaceChecked = true;
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Set on the UI thread before the check starts, so mIsDetected is already true
                // when a result of 1 ends the task early.
                mIsDetected = true;
                mCompletedCount = 0;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                try {
                    // All photos passed only when the count reached the list size. An early return
                    // at a failing photo leaves the count short and mResult at 1.
                    if (mCompletedCount >= mPrintInfo.photoList.size())
                        mResult = 2;

                    publishProgress();

                    try {
                        Thread.sleep(600);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    // isShowing skips dismiss when the user already closed the dialog during the
                    // check.
                    if(isShowing())
                        dismiss();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);

                // Maps check progress onto 90 to 100: 3 of 6 photos gives 3 * 10 / 6 + 90 = 95.
                int percent = (mCompletedCount * (100 - DETECT_PERCENT_LIMIT) / mPrintInfo.photoList.size()) + DETECT_PERCENT_LIMIT;
                if (percent > progressBar.getProgress()) {
                    progressBar.setProgress(percent);
                    txtPercentValue.setText(percent + "%");
                }
            }
        }.execute();
    }

    /**
     * Decodes a file downsampled toward limitSize and turned upright from its EXIF tag. It returns
     * null when the file is missing or memory runs out, and a limitSize of 0 or less decodes at
     * full size.
     */
    private Bitmap getSafeDecodeBitmap(String strFilePath, int limitSize) {
        Bitmap resultBitmap = null;
        BitmapFactory.Options options;
        int nRotateDegree = 0;

        try {
            File fImage = new File(strFilePath);
            if (!fImage.exists())
                return null;

            options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strFilePath, options);

            if (limitSize > 0) {
                options.inSampleSize = 1;
                // Raises the sample size while both sides still exceed sampleSize * limitSize.
                // Example: 4000x3000 with limit 192 stops at 16, since 3000 > 15 * 192 = 2880 but
                // 3000 <= 16 * 192 = 3072. The decoder rounds a value that is not a power of two
                // down to one.
                while (true) {
                    if (options.outHeight > options.inSampleSize * limitSize && options.outWidth > options.inSampleSize * limitSize) {
                        options.inSampleSize++;
                        continue;
                    }
                    break;
                }
            }

            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inDither = true;

            resultBitmap = BitmapFactory.decodeFile(strFilePath, options);

            // Rotation comes after decoding, so limitSize applies to the stored, unrotated
            // dimensions.
            nRotateDegree = GetExifOrientation(strFilePath);
            if (nRotateDegree != 0)
                resultBitmap = GetRotatedBitmap(resultBitmap, nRotateDegree);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }

        return resultBitmap;
    }

    /**
     * Maps the EXIF orientation to 90, 180 or 270. Mirrored values, a missing tag or an unreadable
     * file all give 0.
     */
    private int GetExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            Log.e("StylePhoto", "cannot read exif");
            ex.printStackTrace();
        }

        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                // We only recognize a subset of orientation tag values.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        }

        return degree;
    }

    /**
     * Rotates about the centre and recycles the input when a new bitmap is made. On
     * OutOfMemoryError the input is returned unrotated and intact.
     */
    private Bitmap GetRotatedBitmap(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap != b2) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Takes the same lock as the workers' detect calls, so release never runs in the middle of
        // one.
        synchronized (mFaceDetector) {
            mFaceDetector.release();
        }
    }

    @Override
    public void onBackPressed() {

        // A back press sets mIsDetected true with mResult -1, which sets it apart from Cancel and
        // Close.
        mDetectFaceProcess.cancel(false);

        mIsDetected = true;
        mResult = -1;
        dismiss();
    }
}
