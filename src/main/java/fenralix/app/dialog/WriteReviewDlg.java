/*
 * Shows a borderless, title-less dialog with three choices and writes a review flag to the private
 * "fenralix_photo" preferences. The review choice asks Play Core for a ReviewInfo and launches the
 * in-app review flow on the given activity. Only when that flow finishes does it write false and
 * close; the other two choices write at once and close. onCreate must run before any click, since
 * it creates the preferences editor that all three listeners share.
 */
package fenralix.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;

import fenralix.app.R;

/**
 * Asks for a Play in-app review and records the answer in the "fenralix_review_flag" preference:
 * true for Later, false once reviewed or declined.
 */
public class WriteReviewDlg extends Dialog {
    /**
     * Used only to open the preferences; mActivity is what the review manager and launchReviewFlow
     * are given.
     */
    Context mContext = null;
    Activity mActivity = null;
    /**
     * Both stay null until onCreate, and every click handler writes through this same editor.
     */
    SharedPreferences mPref;
    SharedPreferences.Editor editor;

    public WriteReviewDlg(Context context, Activity activity) {
        super(context);

        this.mContext = context;
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_write_review);
        // Outside taps cannot close the dialog, so it ends through a button or the back key.
        setCanceledOnTouchOutside(false);

        mPref = mContext.getSharedPreferences("fenralix_photo", Activity.MODE_PRIVATE);
        editor = mPref.edit();

        findViewById(R.id.txtReview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReviewManager manager = ReviewManagerFactory.create(mActivity);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request = manager.requestReviewFlow();

                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(Task<ReviewInfo> task) {
                        // An unsuccessful request does nothing here; its failure listener below
                        // shows the toast, and the dialog stays open with no flag written.
                        if (task.isSuccessful()) {
                            // We can get the ReviewInfo object
                            ReviewInfo reviewInfo = task.getResult();
                            Task<Void> flow = manager.launchReviewFlow(mActivity, reviewInfo);
                            flow.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Toast.makeText(mActivity, "Rating Failed", Toast.LENGTH_SHORT).show();
                                }
                            }).addOnCompleteListener(new OnCompleteListener<Void>() {
                                // Play Core calls this after the flow ends whether it succeeded or
                                // failed, so a failed flow also shows its toast and then writes
                                // false and dismisses.
                                @Override
                                public void onComplete(Task<Void> task) {
                                    editor.putBoolean("fenralix_review_flag", false);
                                    // commit writes synchronously on the main thread before the
                                    // dialog goes away.
                                    editor.commit();
                                    WriteReviewDlg.this.dismiss();
                                }
                            });
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(mActivity, "In-App Request Failed", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        findViewById(R.id.txtLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putBoolean("fenralix_review_flag", true);
                editor.commit();
                WriteReviewDlg.this.dismiss();
            }
        });

        findViewById(R.id.txtNot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putBoolean("fenralix_review_flag", false);
                editor.commit();

                WriteReviewDlg.this.dismiss();
            }
        });
    }

    /**
     * Back cancels the dialog through the default handling and writes no flag, so any earlier
     * value stays in place.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
