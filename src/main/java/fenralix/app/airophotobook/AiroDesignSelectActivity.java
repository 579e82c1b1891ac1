/*
 * Shows a guide screen that counts down one-second ticks through a Handler, then opens
 * AiroSelectImageActivity with the product type and closes itself. The start button opens the same
 * screen at once. mIsCancel silences pending ticks while that screen is open or after back is
 * pressed. An OK result resumes ticking from the current count, and any other result closes this
 * screen.
 */
package fenralix.app.airophotobook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import fenralix.app.BaseActivity;
import fenralix.app.R;

public class AiroDesignSelectActivity extends BaseActivity implements
		android.view.View.OnClickListener {

    private int mProductType;
    /**
     * This is the number of ticks already handled; the text shows LIMIT_COUNT minus it as the
     * seconds left.
     */
    private int mCount = 0; //카운팅 값
    private boolean mIsCancel = false;
    
    private static final int CALL_SELECT_IMAGE = 0;
    private static final int LIMIT_COUNT = 3;   

    Handler mHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		// A dropped tick posts no follow-up, so the countdown stays stopped until
    		// onActivityResult posts a new one.
    		if(mIsCancel) return;
    		
    		mCount++;    		
    		// For example, ticks at 1 s and 2 s show 2 and then 1 second left, and the third tick
    		// at 3 s opens image selection and finishes.
    		if(mCount == LIMIT_COUNT)
    		{    			
    			gotoSelectImage();
    			finish();
    		}else{
    			TextView text = (TextView)findViewById(R.id.txtCount);
    		    text.setText(Html.fromHtml("이 안내는 <font color='#fece29'>" + (LIMIT_COUNT - mCount) + "초</font> 뒤 사라집니다"));
    		    mHandler.sendEmptyMessageDelayed(0, 1000);
    		}
    	}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.airo_design_select);
        
        // Product 3 is used when the intent carries none, and the value is forwarded unchanged.
        mProductType = getIntent().getIntExtra("Product", 3);
        
        initView();     
    }

    private void initView()
    {
        
        findViewById(R.id.btnStart).setOnClickListener(this);
        
        //TextView객체 생성
        TextView text = (TextView)findViewById(R.id.txtCount);
        //TextView객체에 html 반영
        text.setText(Html.fromHtml("이 안내는 <font color='#fece29'>" + (LIMIT_COUNT - mCount) + "초</font> 뒤 사라집니다"));
        
        mHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onResume(){
    	super.onResume();
    }
    
    @Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch(id)
		{
		case R.id.btnStart:
			// The flag is set before launching so that a tick already queued cannot open a second
			// selection screen.
			mIsCancel = true;
			gotoSelectImage();
			break;
		}
	}
    
    private void gotoSelectImage()
    {
        Intent intent = new Intent(this, AiroSelectImageActivity.class);
        intent.putExtra("Product", mProductType);
        startActivityForResult(intent, CALL_SELECT_IMAGE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if(requestCode == CALL_SELECT_IMAGE && resultCode == RESULT_OK)
    	{
    		mIsCancel = false;
    		// Queued ticks are removed before reposting so that only one tick chain runs.
    		mHandler.removeMessages(0);
    		mHandler.sendEmptyMessageDelayed(0, 1000); //초기 카운트를 1초 지난후에 카운트 시작함.
    	}else{
    		finish();
    	}
    }
    
    @Override
	public void onBackPressed() {
    	// This stops a pending tick from opening image selection after the user backs out.
    	mIsCancel = true;
    	super.onBackPressed();
	}
       
    
}
