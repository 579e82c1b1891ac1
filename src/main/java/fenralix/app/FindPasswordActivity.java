/*
 * Lets a user recover an account ID or password from a name and phone number. Tab 1 searches for
 * the ID, and tab 2 searches for the password and adds a user ID field. The find button checks the
 * required fields, then TaskFindProcess copies the inputs, posts them to the member API in the
 * background and shows the reply in an alert. mCurTabIndex is the shared state: it picks the
 * visible fields, the API mode, whether user_id is sent and how a successful reply is read.
 */
package fenralix.app;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.utils.Utils;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
	Button mSelTab01;
	Button mSelTab02;
	EditText mEditUserName;
	EditText mEditUserId;
	EditText mEditPhone1;
	EditText mEditPhone2;
	EditText mEditPhone3;
	/**
	 * 1 means the ID search and 2 the password search; the click handler only ever sets these two
	 * values.
	 */
	private int mCurTabIndex = 1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.findpwd);

        mSelTab01 = (Button)findViewById(R.id.btnSelTab01);
        mSelTab01.setOnClickListener(this);
        
        mSelTab02 = (Button)findViewById(R.id.btnSelTab02);
        mSelTab02.setOnClickListener(this);
        
        mEditUserName = (EditText)findViewById(R.id.editUserName);
        mEditUserId = (EditText)findViewById(R.id.editUserId);
        mEditPhone1 = (EditText)findViewById(R.id.editPhone1);
        mEditPhone2 = (EditText)findViewById(R.id.editPhone2);
        mEditPhone3 = (EditText)findViewById(R.id.editPhone3);
        
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnFind).setOnClickListener(this);
        
        ShowTabView();
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnFind: {
			// Name and all three phone parts are required on both tabs, and the user ID only on
			// tab 2. A failed check shows a message and sends nothing.
			if(mEditUserName.getText().toString().equals("")) {
				new AlertDlg(FindPasswordActivity.this, "이름을 입력해 주십시오.").show();
				return;
			}
			
			if(mCurTabIndex == 2 && mEditUserId.getText().toString().equals("")) {
				new AlertDlg(FindPasswordActivity.this, "아이디를 입력해 주십시오.").show();
				return;
			}
			
			if(mEditPhone1.getText().toString().equals("") || mEditPhone2.getText().toString().equals("") || mEditPhone3.getText().toString().equals("")) {
				new AlertDlg(FindPasswordActivity.this, "전화번호를 입력해 주십시오.").show();
				return;
			}
			
			TaskFindProcess taskFind = new TaskFindProcess();
			taskFind.execute();
			break;
		}
		case R.id.btnSelTab01:
			mCurTabIndex = 1;
			ShowTabView();
			break;
		case R.id.btnSelTab02:
			mCurTabIndex = 2;
			ShowTabView();
			break;
		}
	}
	
	/**
	 * Highlights the selected tab's background and text color, and shows the user ID row only on
	 * tab 2.
	 */
	private void ShowTabView() {
		if(mCurTabIndex == 1) {
			mSelTab01.setBackgroundResource(R.drawable.find_tabs01_on);
			mSelTab01.setTextColor(Color.parseColor("#3c3b3b"));
			mSelTab02.setBackgroundResource(R.drawable.find_tabs02);
			mSelTab02.setTextColor(Color.parseColor("#908e8e"));
			findViewById(R.id.layoutInputUserId).setVisibility(View.GONE);
		} else {
			mSelTab01.setBackgroundResource(R.drawable.find_tabs01);
			mSelTab01.setTextColor(Color.parseColor("#908e8e"));
			mSelTab02.setBackgroundResource(R.drawable.find_tabs02_on);
			mSelTab02.setTextColor(Color.parseColor("#3c3b3b"));
			findViewById(R.id.layoutInputUserId).setVisibility(View.VISIBLE);
		}
	}
    
    private class TaskFindProcess extends AsyncTask<Void, Void, Void> {
		LoadingDialog loadingDlg;
		/**
		 * Stays null when the request throws IOException, and onPostExecute reports that as a
		 * connection failure.
		 */
		String result = null;
		String username, userId, phone1, phone2, phone3;
		
		@Override
		public void onPreExecute() {
			// Input values are copied here on the UI thread, so doInBackground works from these
			// copies rather than the views.
			loadingDlg = new LoadingDialog(FindPasswordActivity.this);
			loadingDlg.show();
			
			username = mEditUserName.getText().toString();
			userId = mEditUserId.getText().toString();
			phone1 = mEditPhone1.getText().toString();
			phone2 = mEditPhone2.getText().toString();
			phone3 = mEditPhone3.getText().toString();
		}
		
		@Override
		public void onPostExecute(Void v) {
			if (result == null) {
				ShowAlertDialog("서버와 통신할 수 없습니다. 잠시 후 다시 시도해 주십시오.");
				loadingDlg.dismiss();
				return;
			}
			
			try {
				JSONObject json = new JSONObject(result);
				// A reply counts as success only when result is success and result_no is the
				// string 0; otherwise result_msg is shown. A missing key throws JSONException and
				// gives the parse-error message.
				boolean istrue = json.getString("result").equals("success") && json.getString("result_no").equals("0");
				
				if(istrue) {
					String message = "";
					
					if(mCurTabIndex == 1) {
						message += "회원님의 아이디는 아래와 같습니다.\n\n";
						
						// Each matching account adds one line holding its user_id and reg_date.
						JSONArray condition = json.getJSONArray("find_id");
						JSONObject data;
						for (int i = 0; i < condition.length(); i++){
							data = condition.getJSONObject(i);
							message += data.getString("user_id") + ", " + data.getString("reg_date") + "\n";
						}						
					} else {
						message += "회원님의 비밀번호는 " + json.getString("user_pw") + "입니다.";
					}
					
					ShowAlertDialog(message);
				} else {
					ShowAlertDialog(json.getString("result_msg"));
				}
			} catch(JSONException e) {
				e.printStackTrace();
				ShowAlertDialog("서버 응답을 처리할 수 없습니다.");
			}
			
			// Reached after both the success path and the parse-error path, so the loading dialog
			// closes in every case.
			loadingDlg.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params) {
	        String strServer = Utils.getServer(FindPasswordActivity.this);
	    	String strApi = strServer + "/api/member.class.asp?";
	    	
	    	if(mCurTabIndex == 1)
	    		strApi += "mode=app_member_find_id";
	    	else
	    		strApi += "mode=app_member_find_pw";
	    	
	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_name", username));
			// The three parts are joined with hyphens; for example, 010, 1234 and 5678 become
			// 010-1234-5678.
			nameValuePairs.add(new BasicNameValuePair("user_mobile", phone1 + "-" + phone2 + "-" + phone3));
			if(mCurTabIndex == 2) {
				nameValuePairs.add(new BasicNameValuePair("user_id", userId));
			}
	    	
	    	try {
				// The form goes out through Utils.postHttpSSL_euckr, and its return value becomes
				// result.
				result = Utils.postHttpSSL_euckr(FindPasswordActivity.this, strApi, nameValuePairs);
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	
			return null;
		}
		
    }
}
