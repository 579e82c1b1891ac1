/*
 * Shows a progress screen while a background task downloads the background and layout template
 * files listed by OutputSubXmlServer for the current product. When the task succeeds it saves the
 * new template versions and opens OutputSelectDuplicationImageActivity with the output and layout.
 * When it fails it returns to OutputDesignSelectActivity. A Handler-driven watchdog compares the
 * last progress reported by the task with a snapshot taken one interval earlier. If nothing moved,
 * it stops itself and offers to restart the task or leave. The back button, the failure path and
 * the watchdog's leave branch all return to design selection and clear
 * PhotoImageContents.selectedThumbIds.
 */
package fenralix.app.output;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dicabook.DownloadFiles;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class OutputDesignUpdateActivity extends BaseActivity
{
	TextView 		txtUpdateName;
	TextView 		txtPercent;
    TextView        txtCount;
	ProgressBar 	mProgressBar;
    DesignUpdate    update;
    Boolean         checkStartFlag = false;
    /**
     * Watchdog period in milliseconds (50 s); progress must advance at least once per period or
     * the retry dialog appears.
     */
    private int     mInterval = 50000;
    private Handler mHandler;
    /**
     * Last step count and phase published by onProgressUpdate; the watchdog compares them with
     * oldCheckVal/oldCheckType, its snapshot from the previous tick.
     */
    int             checkProcVal;
    int             oldCheckVal;
    int             checkType;
    int             oldCheckType;

	boolean			isFromCart;
	
	OutputInfo 		mCurOutput;

	LayoutInfo		mBackgroundInfo;
	LayoutInfo		mLayoutInfo;
    SharedPreferences m_pref;
	DownloadFiles 	mDownloadFilesInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.design_update);

        m_pref    = getSharedPreferences("fenralix_photo", Activity.MODE_PRIVATE);

        mCurOutput = (OutputInfo) getIntent().getSerializableExtra("Output");


		isFromCart = getIntent().getBooleanExtra("fromcart", false);

		txtUpdateName 	= (TextView) findViewById(R.id.txtUpdateName);
		txtPercent 		= (TextView) findViewById(R.id.txtPercent);
        txtCount 		= (TextView) findViewById(R.id.txtCount);
		mProgressBar 	= (ProgressBar) findViewById(R.id.progressBar);

		update = new DesignUpdate();
        update.execute();
        // Snapshot values of -1 can never equal a published phase or count, so the first,
        // immediate watchdog run cannot report a stall.
        oldCheckType = -1;
        oldCheckVal = -1;
        checkStartFlag = true;
        mHandler = new Handler();
        startRepeatingTask();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRepeatingTask();
        if (update != null)
            update.cancel(true);
    }
    /**
     * Runs the first check synchronously; each run then reposts itself while checkStartFlag stays
     * true.
     */
    void startRepeatingTask() {
        checkStartFlag = true;
        mStatusChecker.run();
    }
    /**
     * Clearing the flag matters as well as removing callbacks, because a run already in progress
     * reads it in its finally block to decide whether to repost.
     */
    void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
        checkStartFlag = false;
    }

	// Periodically checks whether the download progress has stalled and offers a retry
	Runnable mStatusChecker = new Runnable() {
		@Override
		public void run() {
			try {
                // A stall means neither the phase nor the step count changed across one full
                // interval, e.g. phase 0 at step 12 at both ticks.
                if (oldCheckType == checkType && checkProcVal == oldCheckVal) {
                    final Confirm2Dlg dlg = new Confirm2Dlg( OutputDesignUpdateActivity.this, "네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", "예", "아니오");
                    dlg.show();
                    // Called before the finally block so that block sees checkStartFlag false and
                    // does not repost while the dialog is open.
                    stopRepeatingTask();
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (dlg.mIsDirty) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A retry replaces the task with a fresh DesignUpdate,
                                        // which starts counting from zero. It resets the snapshot
                                        // to -1 so the restarted watchdog's immediate check cannot
                                        // match.
                                        if (update != null && update.getStatus() != AsyncTask.Status.FINISHED)
                                            update.cancel(true);
                                        update = new DesignUpdate();
                                        update.execute();
                                        oldCheckType = -1;
                                        oldCheckVal = -1;
                                        startRepeatingTask();
                                    }
                                });
                            }else {
                                Intent intent = new Intent(OutputDesignUpdateActivity.this, OutputDesignSelectActivity.class);
                                intent.putExtra("Product", mCurOutput.m_nProductType);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                                update.cancel(true);
                                PhotoImageContents.selectedThumbIds.clear();
                            }
                        }
                    });
                }
                oldCheckType = checkType;
                oldCheckVal = checkProcVal;
            } finally {
                // Reposting from finally keeps the watchdog alive even if the check body throws,
                // unless stopRepeatingTask has cleared the flag.
                if(checkStartFlag)
				    mHandler.postDelayed(mStatusChecker, mInterval);
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		final Confirm2Dlg dlg = new Confirm2Dlg(this, "업데이트를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
		dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only when the dialog closes with mIsDirty set does the screen leave; otherwise
                // the download simply continues.
                if(dlg.mIsDirty) {
                    Intent intent = new Intent(OutputDesignUpdateActivity.this, OutputDesignSelectActivity.class);
                    intent.putExtra("Product", mCurOutput.m_nProductType);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);

                    update.cancel(true);
                    PhotoImageContents.selectedThumbIds.clear();
                }
            }
        });
	}
	
	/**
	 * Resolves both paths canonically and requires the target to lie strictly under the folder, so
	 * a name like "../x" in folder "/a/bg/" resolves to "/a/x" and is rejected. An empty name
	 * resolves to "/a/bg" itself, which lacks the trailing separator, and is rejected too. Any
	 * IOException also yields false.
	 */
	private static boolean isInFolder(String folder, String name)
	{
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder + name).getCanonicalPath();
			// The trailing separator stops a sibling such as "/a/bg2/x" from matching the prefix
			// "/a/bg".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Downloads run off the UI thread. Progress is published as (phase, done, total), and
	 * isSuccessed is set only after every file has passed, which is what onPostExecute reports on.
	 */
	private class DesignUpdate extends AsyncTask<Void, Integer, Void>
	{
        private boolean isSuccessed = false;
        boolean Background_Flag = false;
        boolean Layout_Flag = false;
		@Override
		protected void onPreExecute()
		{
			mProgressBar.setMax(100);
			mProgressBar.setProgress(0);
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
            OutputSubXmlServer mOutputSubXmlServer = new OutputSubXmlServer(OutputDesignUpdateActivity.this, mCurOutput.m_nProductType,"111");
            // Stored versions default to 0. When the server version is higher, the matching flag
            // forces every file of that kind to be downloaded again; otherwise only missing files
            // are fetched.
            int BgVersion = m_pref.getInt("OutPutBackgroundVersion",0);
            int LyVersion = m_pref.getInt("OutPutLayoutVersion",0);
            mBackgroundInfo = mOutputSubXmlServer.mBackgroundInfo;
            mLayoutInfo = mOutputSubXmlServer.mLayoutInfo;
            mDownloadFilesInfo = mOutputSubXmlServer.mDownloadFilesInfos;
            if(BgVersion < mBackgroundInfo.version) // 새 템플릿 있음
                Background_Flag = true;
            if(LyVersion < mLayoutInfo.version)
                Layout_Flag = true;
            int nProgCurrentStatus = 0;
            int nTotalDownloadProg = 0;

            String strBackgroundURL 	= Utils.getServer(OutputDesignUpdateActivity.this) + "/download/paper_fancy_s2/background/";
            String strLayoutURL 	= Utils.getServer(OutputDesignUpdateActivity.this) + "/download/paper_fancy_s2/layout/";

            String strBackgroundFolder = GlobalConst.OUTPUT_BACKGROUND_PATH;
            String strLayoutFolder = 	GlobalConst.OUTPUT_LAYOUT_PATH;

            GlobalFunction.MakeDirectory(strBackgroundFolder);
            GlobalFunction.MakeDirectory(strLayoutFolder);

            // Each background item has three files (xml, edit_thumb, thumb). For example, groups
            // of 4 and 6 items give a total of 30 steps.
            for(int nGroupIndex = 0; nGroupIndex < mBackgroundInfo.group.size(); nGroupIndex++)
            {
                nTotalDownloadProg += (mBackgroundInfo.group.get(nGroupIndex).items.size()*3);
            }

            for(int nGroup1Index = 0; nGroup1Index < mBackgroundInfo.group.size(); nGroup1Index++)
            {
                for(int nFileIndex = 0; nFileIndex < mBackgroundInfo.group.get(nGroup1Index).items.size(); nFileIndex++)
                {
                    String xml 		= mBackgroundInfo.group.get(nGroup1Index).items.get(nFileIndex).xml;

                    File fTarget = new File(strBackgroundFolder + xml);

                    // Names resolving outside the folder are skipped without download, yet still
                    // count as a finished step below.
                    if(isInFolder(strBackgroundFolder, xml))
                    {
                        if(Background_Flag || !fTarget.exists())
                        {
                            Utils.downloadFile(strBackgroundURL + xml, strBackgroundFolder + xml);
                            // A file that is still missing or empty after the download ends the
                            // task with isSuccessed false, which sends the user back to design
                            // selection.
                            if(!fTarget.exists() || fTarget.length() == 0) return null;
                        }
                    }
                    nProgCurrentStatus++;
                    publishProgress(0, nProgCurrentStatus, nTotalDownloadProg);
                    // Cancellation is checked after every file, so a cancel from the watchdog or
                    // the back button stops the loop at the next step.
                    if (isCancelled()) return null;

                    String edit_thumb = mBackgroundInfo.group.get(nGroup1Index).items.get(nFileIndex).edit_thumb;

                    fTarget = new File(strBackgroundFolder + edit_thumb);

                    if(isInFolder(strBackgroundFolder, edit_thumb))
                    {
                        if(Background_Flag || !fTarget.exists())
                        {
                            Utils.downloadFile(strBackgroundURL + edit_thumb, strBackgroundFolder + edit_thumb);
                            if(!fTarget.exists() || fTarget.length() == 0) return null;
                        }
                    }
                    nProgCurrentStatus++;
                    publishProgress(0, nProgCurrentStatus, nTotalDownloadProg);
                    if (isCancelled()) return null;

                    String thumb 	= mBackgroundInfo.group.get(nGroup1Index).items.get(nFileIndex).thumb;

                    fTarget = new File(strBackgroundFolder + thumb);

                    if(isInFolder(strBackgroundFolder, thumb))
                    {
                        if(Background_Flag || !fTarget.exists())
                        {
                            Utils.downloadFile(strBackgroundURL + thumb, strBackgroundFolder + thumb);
                            if(!fTarget.exists() || fTarget.length() == 0) return null;
                        }
                    }
                    nProgCurrentStatus++;
                    publishProgress(0, nProgCurrentStatus, nTotalDownloadProg);
                    if (isCancelled()) return null;
                }
            }
            // The layout phase restarts the count with two files per item (xml, thumb), so the bar
            // refills from zero for phase 1.
            nTotalDownloadProg = 0;
            for(int nGroupIndex = 0; nGroupIndex < mLayoutInfo.group.size(); nGroupIndex++)
            {
                nTotalDownloadProg += (mLayoutInfo.group.get(nGroupIndex).items.size()*2);
            }

            nProgCurrentStatus = 0;

            for(int nGroup2Index = 0; nGroup2Index < mLayoutInfo.group.size(); nGroup2Index++)
            {
                for(int nFileIndex = 0; nFileIndex < mLayoutInfo.group.get(nGroup2Index).items.size(); nFileIndex++)
                {
                    String xml 		= mLayoutInfo.group.get(nGroup2Index).items.get(nFileIndex).xml;

                    File fTarget = new File(strLayoutFolder + xml);
                    if(isInFolder(strLayoutFolder, xml))
                    {
                        if(Layout_Flag || !fTarget.exists())
                        {
                            Utils.downloadFile(strLayoutURL + xml, strLayoutFolder + xml);
                            if(!fTarget.exists() || fTarget.length() == 0) return null;
                        }
                    }

                    nProgCurrentStatus++;
                    publishProgress(1, nProgCurrentStatus, nTotalDownloadProg);
                    if (isCancelled()) return null;
                    String thumb 	= mLayoutInfo.group.get(nGroup2Index).items.get(nFileIndex).thumb;

                    fTarget = new File(strLayoutFolder + thumb);

                    if(isInFolder(strLayoutFolder, thumb))
                    {
                        if(Layout_Flag || !fTarget.exists())
                        {
                            Utils.downloadFile(strLayoutURL + thumb, strLayoutFolder + thumb);
                            if(!fTarget.exists() || fTarget.length() == 0) return null;
                        }
                    }
                    nProgCurrentStatus++;
                    publishProgress(1, nProgCurrentStatus, nTotalDownloadProg);
                    if (isCancelled()) return null;
                }
            }

            // Reached only when every listed file exists and is non-empty, or was skipped by the
            // folder check.
            isSuccessed = true;
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// A cancelled task must not navigate, because whoever cancelled it has already started
			// another screen or another task.
			if (isCancelled()) return;
			
			if (isSuccessed)
			{
				txtUpdateName.setText("업데이트 완료");
				txtPercent.setText("100%");

                SharedPreferences.Editor ed = m_pref.edit();

                // Versions are written only for the parts that were refreshed, and only after all
                // downloads succeeded. A failed run therefore leaves the old version so the next
                // run downloads again.
                if(Background_Flag)
                    ed.putInt("OutPutBackgroundVersion", mBackgroundInfo.version);
                if(Layout_Flag)
                    ed.putInt("OutPutLayoutVersion", mLayoutInfo.version);
                ed.commit();

                // The page templates are built into a static field before the next activity
                // starts, so that activity finds them ready.
                OutputSelectDuplicationImageActivity.mPageListTemplate = mCurOutput.initOutput(OutputDesignUpdateActivity.this, true);
				Intent intent = new Intent(OutputDesignUpdateActivity.this, OutputSelectDuplicationImageActivity.class);
				intent.putExtra("Output", mCurOutput);
				intent.putExtra("Layout", mLayoutInfo);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
			}
			else
			{
				Toast.makeText(OutputDesignUpdateActivity.this, "디자인 업데이트에 실패하였습니다.\n인테넷연결상태와 폰의 여유용량을 확인해주세요.", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(OutputDesignUpdateActivity.this, OutputDesignSelectActivity.class);
				intent.putExtra("Product", mCurOutput.m_nProductType);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
				PhotoImageContents.selectedThumbIds.clear();
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// The total is at least 1 whenever this runs, because progress is only published from
			// inside the download loops after a step.
			mProgressBar.setMax(values[2]);
			mProgressBar.setProgress(values[1]);

            switch (values[0]) {
				case 0:
					txtUpdateName.setText("배경템플릿 업데이트중");
					break;
				case 1:
					txtUpdateName.setText("레이아웃 업데이트중");
					break;
				case 2:
					txtUpdateName.setText("그리드 업데이트중");
					break;
                case 3:
                    txtUpdateName.setText("업데이트 완료");
                    break;
			}
			
			// Integer percentage of finished steps, e.g. 7 of 30 gives 700/30 = 23%.
			int per = values[1] * 100 / values[2];				
			txtPercent.setText(String.valueOf(per) + "%");
            txtCount.setText(values[1] + "/" + values[2]);
            // Read by the watchdog; both run on the UI thread, so no extra locking is involved.
            checkType = values[0];
            checkProcVal = values[1];
		}
	}
}
