/*
 * Shows a progress screen while a background task fetches every file a design-ID product needs,
 * then opens the output editor with the prepared data. onCreate reads the output, the cart flag
 * and, when the flow does not come from the cart, the layout and paired URL/path lists, then
 * starts MakeProduct at once. MakeProduct works in phases: SNS images, the deco file of each
 * design item, then per page the background and icon-frame files, after it fills the page-template
 * list shared through OutputEditActivity. onProgressUpdate sets a target percent, and a 10 ms
 * handler loop raises the shown percent toward it one step at a time. A confirmed back press or
 * onDestroy cancels the task, so the editor is only opened when all phases finish.
 */
package fenralix.app.output.designid;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.general.LayoutInfo;
import fenralix.app.output.OutputEditActivity;
import fenralix.app.output.OutputInfo;
import fenralix.app.output.OutputPageTemplate;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DesignIdMakeProductActivity extends BaseActivity {
    //뷰선언
    TextView txtUpdateName;//진행 상태 문구를 띄우는 TextView
    TextView txtCount;//현재 진행 수 / 전체 수를 나타내는 Textview
    ProgressBar mProgressBar;//퍼센트를 나타내는 Progressbar
    TextView txtPercent;//Progressbar와 동작을 같이하는 TextView

    //변수선언
    OutputInfo mCurOutput;
    LayoutInfo mLayoutInfo;//레이아웃 정보이다.
    boolean m_bFrom_Cart = false; //장바구니에서 왔는가를 표시하는 변수이다. 기본값은 장바구니에서 오지 않았다.(false)
    /**
     * Replaced by the server XML result in doInBackground and handed to the editor as the
     * "Category" extra.
     */
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
    /**
     * Replaced by the server XML design list and handed to the editor as "DesignList".
     */
    ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();
    /**
     * Read from the intent only when not coming from the cart; entry i is downloaded to File_Path
     * entry i.
     */
    ArrayList<String> Url_List = new ArrayList<String>();
    ArrayList<String> File_Path = new ArrayList<String>();

    /**
     * Cancelled both in onDestroy and when the user confirms leaving on back press.
     */
    MakeProduct makeProduce; //상품을 만드는 ASync

    //파일 경로가 지정한 폴더 안에 있는지 확인한다.
    private boolean isInsideFolder(String strFolder, String strFile) {
        // Canonical paths resolve "." and ".." segments, so a name like "../x.png" under
        // "/a/deco/" becomes "/a/x.png" and is rejected; an IOException also rejects the file,
        // which is then skipped rather than downloaded.
        try {
            String strBase = new File(strFolder).getCanonicalPath();
            // The folder and name are joined as plain strings, so the folder constants are
            // expected to end with a separator.
            String strTarget = new File(strFolder + strFile).getCanonicalPath();
            // Requiring the separator after the base rejects sibling folders such as "/a/deco2"
            // and an empty file name, whose canonical path equals the base itself.
            return strTarget.startsWith(strBase + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    //액티비티가 생성될 때 초기화하는 함수
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //타이틀을 사라지게하고 Activity의 백그라운드를 Transparent로 하고 뷰를 등록한다.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.make_newcalendar);

        // Every later phase reads this object, and it is the "Output" extra passed on to the
        // editor.
        mCurOutput = (OutputInfo)getIntent().getSerializableExtra("Output");//해당 Output Data Set해줌
        m_bFrom_Cart = getIntent().getBooleanExtra("fromcart", false);//장바구니에서 왔는지 여부
        // From the cart, mLayoutInfo stays null and the two lists stay the empty lists from their
        // field initialisers, so the SNS phase is skipped.
        if(m_bFrom_Cart == false ){
            mLayoutInfo = (LayoutInfo)getIntent().getSerializableExtra("Layout");//Layout
            Url_List = (ArrayList<String>)getIntent().getSerializableExtra("Url_List");
            File_Path = (ArrayList<String>)getIntent().getSerializableExtra("File_Path");
        }
        //해당 뷰의 아이디로부터 텍스트뷰 등록한다.
        txtUpdateName = (TextView)findViewById(R.id.txtUpdateName);
        txtCount = (TextView)findViewById(R.id.txtCount);
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        txtPercent = (TextView)findViewById(R.id.txtPercent);

        //ASync 생성한다.
        makeProduce = new MakeProduct();//Asyncd등록한다.
        //execute해준다. -> MakeProduct 액션을 한다.
        makeProduce.execute();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the background thread; doInBackground returns at its next
        // isCancelled() check, and onPostExecute is not called for a cancelled AsyncTask.
        makeProduce.cancel(true);
    }
    //뒤로 가기 버튼을 눌렀을 때
    @Override
    public void onBackPressed() {
        Confirm2Dlg dlg = new Confirm2Dlg(this, "상품만들기를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
        dlg.show();
        // The listener is attached after show() but still fires when the dialog is dismissed.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Confirm2Dlg tempDlg = (Confirm2Dlg)dialog;
                // Only when the dialog's mIsDirty flag is set does the screen return to design
                // selection; otherwise the task keeps running.
                if(tempDlg.mIsDirty == true){
                    Intent intent = null;
                    intent = new Intent(DesignIdMakeProductActivity.this, DesignIDSelectActivity.class);
                    // The product type lets the selection screen show designs for the same
                    // product.
                    intent.putExtra("Product", mCurOutput.m_nProductType);//product type
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                    // Cancelling stops further downloads, so OutputEditActivity is not started
                    // after the user has left.
                    makeProduce.cancel(true);
                    // Clears the static thumbnail selection so it does not carry over to the next
                    // selection.
                    PhotoImageContents.selectedThumbIds.clear();
                }
            }
        });
    }

    /**
     * Progress runs in phases (SNS images, design decos, page assets). Each phase resets
     * mCurProgress, and its first step resets mCurPercent, so the bar starts again from 0.
     */
    private class MakeProduct extends AsyncTask<Void, Integer, Void>{
        private boolean isSuccessed = false;
        //Download Asset
        private int nCount = 0;		//총파일수
        /**
         * One-based step number within the phase; pre-incremented before each publishProgress.
         */
        private int mCurProgress = 0; 	// 현재다운 받는 카운트
        /**
         * Percent currently drawn; the timer raises it by 1 per tick.
         */
        private int mCurPercent = 0;
        /**
         * Target percent computed in onProgressUpdate from the latest step.
         */
        private int mLastPercent = 0;

        //전처리 메소드
        @Override
        protected void onPreExecute() {
            //퍼센티지의 최대값을 설정한다.
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
        }
        //화면에 보이는 퍼센트를 처리하기 위해
        private final Handler mShowPercentHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == 0){
                    mProgressBar.setProgress(mCurPercent);
                    txtPercent.setText(mCurPercent + "%");
                }

                return true;
            }
        });
        //화면에 보여지는 퍼센트를 1%씩 올리기 위해
        private final Handler mTimerHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(mCurPercent < mLastPercent){
                    mCurPercent ++;

                    mShowPercentHandler.sendEmptyMessage(0);
                }
                // The loop stops rescheduling once the task is cancelled or finished.
                if(!isCancelled() && getStatus() != AsyncTask.Status.FINISHED)
                    mTimerHandler.sendEmptyMessageDelayed(0, 10);

                return true;
            }
        });
        //백그라운드로 돌아가는 메소드이다.
        @Override
        protected Void doInBackground(Void... params) {
            // Starts the tick loop from the worker thread; the message is handled on the UI
            // thread.
            mTimerHandler.sendEmptyMessageDelayed(0, 3);
            //파일을 다운받는 프로그레스바 update
            int nProgressMode = 0;//모드선언
            //장바구니에서 오지 않았을 때
            if(m_bFrom_Cart == false){
                // The count comes from File_Path while the URLs come from Url_List by the same
                // index.
                if(Url_List.size() > 0){
                    nCount = File_Path.size();
                    mCurProgress = 0;

                    for(int i=0; i<nCount; i++){
                        nProgressMode = 0;
                        // Progress is published before each download, so the counter names the
                        // file being fetched; mode 0 selects the SNS text.
                        publishProgress(new Integer[]{nProgressMode, ++mCurProgress, nCount});
                        if(isCancelled())
                            return null;
                        Utils.downloadImage_with_Get(Url_List.get(i), File_Path.get(i));
                    }
                }
            }
            // The design catalogue for this product type is loaded here, off the UI thread.
            DesignIdServerXML xml = new DesignIdServerXML(DesignIdMakeProductActivity.this, mCurOutput.m_nProductType);
            mDesignCategoryInfos = xml.mDesignCategoryInfos;
            mDesignList = xml.mDesignList;
            //장바구니에서 왔을때
            if(m_bFrom_Cart == true){
                // The first design matching both book content and size becomes the output's
                // design; with no match, m_Design is left unchanged.
                for(DesignInfo tempInfo : xml.mDesignList){
                    //책 내용과 크기가 일치하는 디자인을 디자인 데이터에 설정해줌
                    if( mCurOutput.m_sDesign_BookContent.equals(tempInfo.book_content) && mCurOutput.m_sBookSize.equals(tempInfo.book_size) ){
                        mCurOutput.m_Design = tempInfo;
                        break;
                    }
                }
            }
            //Download Deco
            String strDecoServerPath = Utils.getServer(DesignIdMakeProductActivity.this) +"/download" + "/designid" + "/deco/";
            String strDecoLocalPath = GlobalConst.DESIGNID_DECO_PATH;

            GlobalFunction.MakeDirectory(strDecoLocalPath);	//폴더가 없으면 만든다.

            //다운로드할 deco수로 설정
            nCount = mCurOutput.m_Design.items.size();
            mCurProgress = 0;

            for(int i = 0; i < mCurOutput.m_Design.items.size(); i++)
            {
                //디자인 아이템에서 deco_xml의 값을 가져온다.
                String strDecoFile = mCurOutput.m_Design.items.get(i).deco_xml;

                String strLocalFullPath = strDecoLocalPath + strDecoFile;
                File localDecoFile = new File(strLocalFullPath);
                //다운 받을 deco파일이 존재하지 않으면서 이름이 공백이 아니라면...
                if(strDecoFile.equals("") == false && localDecoFile.exists() == false && isInsideFolder(strDecoLocalPath, strDecoFile))
                {
                    Utils.downloadFile(strDecoServerPath + strDecoFile, strDecoLocalPath + strDecoFile);
                }
                // 프로게스바 업데이트
                nProgressMode = 2;
                publishProgress(new Integer[]{nProgressMode, ++mCurProgress, nCount});
                // 취소요청이 있을때 작업 중단
                if(isCancelled())
                    return null;
            }
            // 출력물의 페이지 템플릿 목록을 초기화한다.
            OutputEditActivity.mPageListTemplate = mCurOutput.initOutput(DesignIdMakeProductActivity.this, m_bFrom_Cart == false);

            //Download Background,Layout,Deco
            String strBackgroundServerPath = Utils.getServer(DesignIdMakeProductActivity.this) + "/download" + "/designid" + "/background/";

            String strBackgroundLocalPath = GlobalConst.DESIGNID_BACKGROUND_PATH;
            String strLayoutLocalPath = GlobalConst.DESIGNID_LAYOUT_PATH;
            // Same folder as strDecoLocalPath; all icon frames below are stored there.
            String strDecoLocalPath2 = GlobalConst.DESIGNID_DECO_PATH;

            GlobalFunction.MakeDirectory(strBackgroundLocalPath);	//폴더가 없으면 만든다.
            GlobalFunction.MakeDirectory(strLayoutLocalPath);
            GlobalFunction.MakeDirectory(strDecoLocalPath2);

            mCurProgress = 0;

            // One step per page plus one per icon frame: two pages each with one background frame
            // and two layout frames give 2 + 2 × 3 = 8 steps.
            nCount = OutputEditActivity.mPageListTemplate.size();

            for(int i=0; i<OutputEditActivity.mPageListTemplate.size(); i++)
            {
                OutputPageTemplate pageTemp = OutputEditActivity.mPageListTemplate.get(i);
                nCount += pageTemp.mListBackgroundIconFrame.size();
                nCount += pageTemp.mListLayoutIconFrame.size();
                nCount += pageTemp.mListDecoIconFrame.size();
            }

            //1. background download
            //2. layout download
            //3. deco download
            //1,2,3 모두 다운받았다면 한 페이지를 동시에 다운로드 완료 되는 것임
            for(int i=0; i<OutputEditActivity.mPageListTemplate.size(); i++)
            {
                OutputPageTemplate pageTemplate = OutputEditActivity.mPageListTemplate.get(i);

                //Background Download
                String strBackgroundFile = pageTemplate.getBackgroundImageName();

                String strLocalBackgroundFullPath = strBackgroundLocalPath + strBackgroundFile;
                File localBackgroundFile = new File(strLocalBackgroundFullPath);
                // No empty-name check here; an empty name resolves to the folder itself, fails
                // isInsideFolder and is skipped.
                if(localBackgroundFile.exists() == false && isInsideFolder(strBackgroundLocalPath, strBackgroundFile))
                    Utils.downloadFile(strBackgroundServerPath + strBackgroundFile, strBackgroundLocalPath + strBackgroundFile);
                nProgressMode = 1;
                publishProgress(new Integer[]{nProgressMode, ++mCurProgress, nCount});
                if(isCancelled())
                    return null;

                //Background deco download
                for(int nIconFrame=0; nIconFrame<pageTemplate.mListBackgroundIconFrame.size(); nIconFrame++)
                {
                    // Background icon frames are fetched from the deco server folder into the deco
                    // folder.
                    String strBackgroundDecoFile = pageTemplate.mListBackgroundIconFrame.get(nIconFrame).filename;

                    String strLocalBackgroundDecoFullPath = strDecoLocalPath + strBackgroundDecoFile;
                    File localBackgroundDecoFile = new File(strLocalBackgroundDecoFullPath);
                    if(localBackgroundDecoFile.exists() == false && isInsideFolder(strDecoLocalPath, strBackgroundDecoFile))
                        Utils.downloadFile(strDecoServerPath + strBackgroundDecoFile, strDecoLocalPath + strBackgroundDecoFile);
                    nProgressMode = 2;
                    publishProgress(new Integer[]{nProgressMode, ++mCurProgress, nCount});
                    if(isCancelled())
                        return null;
                }

                //Layout 아이콘 다운로드 (deco 경로 사용)
                for(int nIconFrame=0; nIconFrame<pageTemplate.mListLayoutIconFrame.size(); nIconFrame++)
                {
                    String strLayoutFile = pageTemplate.mListLayoutIconFrame.get(nIconFrame).filename;

                    String strLocalLayoutFullPath = strDecoLocalPath + strLayoutFile;
                    File localLayoutFile = new File(strLocalLayoutFullPath);
                    if(localLayoutFile.exists() == false && isInsideFolder(strDecoLocalPath, strLayoutFile))
                        Utils.downloadFile(strDecoServerPath + strLayoutFile, strDecoLocalPath + strLayoutFile);
                    // Layout icons publish mode 2 like deco items; any non-zero mode shows the
                    // same product-making text.
                    nProgressMode = 2;
                    publishProgress(new Integer[]{nProgressMode, ++mCurProgress, nCount});
                    if(isCancelled())
                        return null;
                }

                //Layout Deco Download
                for(int nIconFrame=0; nIconFrame<pageTemplate.mListDecoIconFrame.size(); nIconFrame++)
                {
                    String strLayoutDecoFile = pageTemplate.mListDecoIconFrame.get(nIconFrame).filename;

                    String strLocalLayoutDecoFullPath = strDecoLocalPath + strLayoutDecoFile;
                    File localLayoutDecoFile = new File(strLocalLayoutDecoFullPath);
                    if(localLayoutDecoFile.exists() == false && isInsideFolder(strDecoLocalPath, strLayoutDecoFile))
                        Utils.downloadFile(strDecoServerPath + strLayoutDecoFile, strDecoLocalPath + strLayoutDecoFile);
                    // Mode 3 also only selects the product-making text in onProgressUpdate.
                    nProgressMode = 3;
                    publishProgress(new Integer[]{nProgressMode, ++mCurProgress, nCount});
                    if(isCancelled())
                        return null;
                }
            }

            // Reaching here without cancellation lets onPostExecute open the editor.
            return null;
        }
        //업데이트
        @Override
        protected void onProgressUpdate(Integer... values) {
            //프로게스바를 update한다.
            if(values[0] != 0) //상품 데이터 다운로드
                txtUpdateName.setText("회원님만의 상품을 만들고 있습니다.");
            else //SNS 이미지 다운로드
                txtUpdateName.setText("SNS이미지를 다운받고 있습니다.");

            // Step 1 marks the start of a new phase, so the drawn percent restarts from 0 instead
            // of staying at the last phase's value.
            if(values[1] == 1)
                mCurPercent = 0;
            // Integer division: step 3 of 8 gives 300 / 8 = 37. values[2] is at least 1 because a
            // step is only published inside a loop over that count.
            mLastPercent = values[1] * 100 /values[2];
            //현재 수 / 총 수
            txtCount.setText(values[1] + "/" + values[2]);// 진행 카운트
            // Redraws the current drawn percent at once; the timer then climbs toward
            // mLastPercent.
            mShowPercentHandler.sendEmptyMessage(0); //퍼센트 표시를 갱신한다
        }
        //후처리 메소드
        @Override
        protected void onPostExecute(Void result) {
            // Forces the bar to full even if the timer has not yet caught up.
            mProgressBar.setProgress(100);
            Intent intent = new Intent(DesignIdMakeProductActivity.this, OutputEditActivity.class);
            intent.putExtra("Output", mCurOutput);
            intent.putExtra("fromcart", m_bFrom_Cart);//장바구니로 왔는지

            // Both lists are the ones loaded from the server XML in doInBackground.
            intent.putExtra("Category", mDesignCategoryInfos);//디자인 카테고리 정보
            intent.putExtra("DesignList", mDesignList); //디자인 목록
            // The layout is only known when not coming from the cart, where it was read from the
            // intent.
            if(m_bFrom_Cart == false)
                intent.putExtra("Layout", mLayoutInfo);
            startActivity(intent);
            // Finishing removes this screen so back from the editor does not return to a finished
            // progress view.
            finish();
            overridePendingTransition(0, 0);
        }

    }
}
