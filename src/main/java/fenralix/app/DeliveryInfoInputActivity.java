/*
 * Collects the orderer's and the recipient's details before payment, starting from an order handed
 * over in the static orderInfo field and optional DeliveryInfo extras. onCreate wires the widgets
 * and starts TaskGetDeliveryAddress, whose result fills the saved-address list and the orderer
 * profile and then calls setView. setView switches between the saved-address list and the
 * new-address form. The pay button validates the fields, builds both DeliveryInfo records and
 * passes them on to CartPaymentActivity. The shared state is mOrderMemberInfo, mListDeliveryInfo,
 * mSelDelivery and m_bAddressList, and keepOrderInput must run before each setView call so that
 * typed orderer text is not overwritten.
 */
package fenralix.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.data.DeliveryInfo;
import fenralix.app.data.OrderInfo;
import fenralix.app.data.UserInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.Confirm4Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.utils.Utils;

public class DeliveryInfoInputActivity extends BaseActivity implements OnClickListener {

	private static final String SCREEN_LABEL = "배송정보 입력";

	/**
	 * Request code used to start the address-search activity; onActivityResult acts only on
	 * results carrying this code.
	 */
	public final int REQUEST_CODE_FOR_DAUM = 0x01;
	public final int DIALOG_REALLY_EXIT_ID = 5;

	TextView txtPostalCode;
	TextView txtAddress;
	EditText editAddressDetail;
	EditText editName;
	EditText editPhone1;
	EditText editPhone2;
	EditText editPhone3;
	EditText editOrderName;
	EditText editOrderPhone1;
	EditText editOrderPhone2;
	EditText editOrderPhone3;
	EditText editOrderEmail;
	EditText editMessage;
	Button btnFindAddress;
	Button btnPayInfo;
	Button btnAddressList;
	Button btnNewAddress;
	CheckBox chkSameOrder;
	/**
	 * post1 to post3 hold the last address-search result: post1 and post2 make up the postal code,
	 * and post3 is the address text shown in txtAddress.
	 */
	String post1;
	String post2;
	String post3;
	/**
	 * Orderer details: seeded from the intent, overwritten by the server response or the stored
	 * user profile, and synced from the orderer fields by keepOrderInput.
	 */
	DeliveryInfo mOrderMemberInfo;

	/**
	 * Recipient record sent to payment: either replaced by the chosen saved entry or filled from
	 * the new-address form.
	 */
	DeliveryInfo mDeliveryInfo;
	
	/**
	 * Saved addresses from the server, capped at five entries; position 0 is labeled as the most
	 * recent.
	 */
	ArrayList<DeliveryInfo> mListDeliveryInfo = new ArrayList<DeliveryInfo>();
	ListView listDeliveryList;
	DeliveryAdapter mDeliveryAdapter;
	
	/**
	 * Index into mListDeliveryInfo of the chosen saved address; the first entry is selected by
	 * default.
	 */
	int mSelDelivery = 0;
	boolean isSameOrder = false;
	/**
	 * True shows the saved-address list tab. It is forced to false when the list is empty, and it
	 * decides whether the pay button checks the recipient form fields.
	 */
	boolean m_bAddressList = true;
	
	/**
	 * Set by the caller before this screen starts. onCreate copies it into mOrderInfo, and it is
	 * handed on to CartPaymentActivity through that class's own static field.
	 */
	public static OrderInfo orderInfo;
	OrderInfo mOrderInfo;

	private RelativeLayout mLayoutContainer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.delivery_info_input);

		// Pan mode moves the window up when the keyboard opens instead of resizing the layout.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		listDeliveryList = (ListView) findViewById(R.id.listDeliveryList);
		mDeliveryAdapter = new DeliveryAdapter(); 
		listDeliveryList.setAdapter(mDeliveryAdapter);
		
		editOrderName = (EditText) findViewById(R.id.editOrderName);
		editOrderPhone1 = (EditText) findViewById(R.id.editOrderPhone1);
		editOrderPhone2 = (EditText) findViewById(R.id.editOrderPhone2);
		editOrderPhone3 = (EditText) findViewById(R.id.editOrderPhone3);
		editOrderEmail = (EditText) findViewById(R.id.editOrderEmail);
		
		mLayoutContainer = (RelativeLayout) findViewById(R.id.layoutContainer);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutContainer.getLayoutParams(); 
		// Container height is the screen height minus 368dp. For example, on a 1920px-tall screen
		// at density 3, 368dp is 1104px, which leaves 816px.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 368, getResources().getDisplayMetrics()); // dp 값 설정
		params.height = getWindowManager().getDefaultDisplay().getHeight() - height;
		mLayoutContainer.setLayoutParams(params);
		
		// The "0000" hint appears only while the field is unfocused, and it is cleared on focus so
		// it does not sit under the cursor.
		editOrderPhone2.setOnFocusChangeListener(new OnFocusChangeListener() {
	        public void onFocusChange(View view, boolean hasfocus) {
	            if(hasfocus)
	                ((EditText)view).setHint("");
	            else
	                ((EditText)view).setHint("0000");
	        }
		});
		
		editOrderPhone3.setOnFocusChangeListener(new OnFocusChangeListener() {
	        public void onFocusChange(View view, boolean hasfocus) {
	            if(hasfocus)
	                ((EditText)view).setHint("");
	            else
	                ((EditText)view).setHint("0000");                    
	        }
		});

		
		txtPostalCode = (TextView) findViewById(R.id.txtPostalCode);
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		editName = (EditText) findViewById(R.id.editName);
		editPhone1 = (EditText) findViewById(R.id.editPhone1);
		editPhone2 = (EditText) findViewById(R.id.editPhone2);
		editPhone3 = (EditText) findViewById(R.id.editPhone3);
		
		editPhone2.setOnFocusChangeListener(new OnFocusChangeListener() {
	        public void onFocusChange(View view, boolean hasfocus) {
	            if(hasfocus)
	                ((EditText)view).setHint("");
	            else
	                ((EditText)view).setHint("0000");
	        }
		});
		
		editPhone3.setOnFocusChangeListener(new OnFocusChangeListener() {
	        public void onFocusChange(View view, boolean hasfocus) {
	            if(hasfocus)
	                ((EditText)view).setHint("");
	            else
	                ((EditText)view).setHint("0000");
	        }
		});

		editAddressDetail = (EditText) findViewById(R.id.editAddressDetail);
		editMessage = (EditText) findViewById(R.id.editMessage);
		
		chkSameOrder = (CheckBox) findViewById(R.id.chkSameOrder);
		// When checked, the orderer's name and phone are copied once into the recipient fields.
		// Unchecking keeps the copied text, and later edits to the orderer fields are not carried
		// over.
		chkSameOrder.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton chk, boolean isChecked) {
				isSameOrder = isChecked;
				if(isChecked) {
					editName.setText(editOrderName.getText());
					editPhone1.setText(editOrderPhone1.getText());
					editPhone2.setText(editOrderPhone2.getText());
					editPhone3.setText(editOrderPhone3.getText());
				}
			}
		});
		
		btnAddressList = (Button)findViewById(R.id.btnAddressList);
		btnAddressList.setOnClickListener(this);
		
		btnNewAddress = (Button)findViewById(R.id.btnNewAddress);
		btnNewAddress.setOnClickListener(this);
		
		btnFindAddress = (Button) findViewById(R.id.btnFindAddress);
		btnFindAddress.setOnClickListener(this);
		btnPayInfo = (Button) findViewById(R.id.btnPayInfo);
		btnPayInfo.setOnClickListener(this);
		
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		
		// Clicking the first phone part opens a prefix picker, handled in onClick, instead of
		// relying on typing.
		findViewById(R.id.editOrderPhone1).setOnClickListener(this);
		findViewById(R.id.editPhone1).setOnClickListener(this);
		
		mOrderInfo = orderInfo;
		
		// A missing extra is replaced with a new DeliveryInfo so later code always has an object
		// to fill in.
		mOrderMemberInfo = (DeliveryInfo) getIntent().getSerializableExtra("OrderMemberInfo");
        if(mOrderMemberInfo == null){
        	mOrderMemberInfo = new DeliveryInfo();
        }
        
		mDeliveryInfo = (DeliveryInfo) getIntent().getSerializableExtra("DeliveryInfo");
        if(mDeliveryInfo == null){
        	mDeliveryInfo = new DeliveryInfo();
        }else{
        	editName.setText(mDeliveryInfo.name);
        	txtAddress.setText(mDeliveryInfo.address);
        	editAddressDetail.setText(mDeliveryInfo.addressDetail);
        	editPhone1.setText(mDeliveryInfo.phone1);
        	editPhone2.setText(mDeliveryInfo.phone2);
        	editPhone3.setText(mDeliveryInfo.phone3);
        	editOrderEmail.setText(mDeliveryInfo.email);
        	// The postal code is displayed as post1-post2, for example "123-45", which is the form
        	// the pay button later splits apart again.
        	txtPostalCode.setText(mDeliveryInfo.post1+"-"+mDeliveryInfo.post2);
        	editMessage.setText(mDeliveryInfo.memo);
        }
		// setView is first called from this task's onPostExecute, so the tab state and the orderer
		// fields are settled only after the response arrives.
		new TaskGetDeliveryAddress().execute();
	}

	/**
	 * Renders mListDeliveryInfo as rows. Each row and its radio button handle selection themselves
	 * by updating mSelDelivery and rebinding.
	 */
	private class DeliveryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public DeliveryAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mListDeliveryInfo.size();
		}

		/**
		 * Returns null; rows read mListDeliveryInfo directly by position instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, final ViewGroup parent) {
			if (convertView == null) {
				// A recycled view is reused; every text, tag and listener is rewritten below, so
				// values from a previous row do not carry over.
				convertView = mInflater.inflate(R.layout.delivery_info_input_item, null);
			}
			
			DeliveryInfo aItem = mListDeliveryInfo.get(position);
	
			// The label depends only on the position: the first row is marked most recent and all
			// others are marked past.
			if(position == 0) {
				((TextView)convertView.findViewById(R.id.txtAddressID)).setText("[최근배송지]");
			} else {
				((TextView)convertView.findViewById(R.id.txtAddressID)).setText("[과거배송지]");
			}
			// The radio state is derived from mSelDelivery on every bind, so recycled rows show
			// the current selection.
			if(mSelDelivery == position) {
				((RadioButton)convertView.findViewById(R.id.radioButton)).setChecked(true);
			} else {
				((RadioButton)convertView.findViewById(R.id.radioButton)).setChecked(false);
			}
			((TextView)convertView.findViewById(R.id.txtName)).setText(aItem.name);
			((TextView)convertView.findViewById(R.id.txtPhone)).setText(aItem.phone1+"-"+aItem.phone2+"-"+aItem.phone3);
			((TextView)convertView.findViewById(R.id.txtAddress)).setText(aItem.address);
			((TextView)convertView.findViewById(R.id.txtAddressDetail)).setText(aItem.addressDetail);
			
			// The position is stored in the tag so the click handler knows which entry was tapped.
			convertView.setTag(position);
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mSelDelivery = (Integer)v.getTag();
					// keepOrderInput must come first: setView rewrites the orderer fields from
					// mOrderMemberInfo, so any unsaved typed text would be replaced.
					keepOrderInput();
					setView();
					((RadioButton)v.findViewById(R.id.radioButton)).setChecked(true);
					for(int i=0; i<parent.getChildCount(); i++) {
						if(i != mSelDelivery) {
							((RadioButton)parent.getChildAt(i).findViewById(R.id.radioButton)).setChecked(true);
						}
					}
					// Rebinding every row re-derives each radio state from mSelDelivery, which
					// sets the checked states that finally appear.
					mDeliveryAdapter.notifyDataSetChanged();
				}
			});
			
			convertView.findViewById(R.id.radioButton).setTag(position);
			// Tapping the radio button itself follows the same steps as tapping the row.
			convertView.findViewById(R.id.radioButton).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mSelDelivery = (Integer)v.getTag();
					keepOrderInput();
					setView();
					((RadioButton)v).setChecked(true);
					for(int i=0; i<parent.getChildCount(); i++) {
						if(i != mSelDelivery) {
							((RadioButton)parent.getChildAt(i).findViewById(R.id.radioButton)).setChecked(true);
						}
					}
					mDeliveryAdapter.notifyDataSetChanged();
				}
			});
			
			
			return convertView;
		}
	}
	
	/**
	 * Copies the orderer widgets into mOrderMemberInfo so setView can restore them after a redraw.
	 */
	private void keepOrderInput() {
		mOrderMemberInfo.name = editOrderName.getText().toString();
		mOrderMemberInfo.phone1 = editOrderPhone1.getText().toString();
		mOrderMemberInfo.phone2 = editOrderPhone2.getText().toString();
		mOrderMemberInfo.phone3 = editOrderPhone3.getText().toString();
		mOrderMemberInfo.email = editOrderEmail.getText().toString();
	}

	/**
	 * Fills the orderer fields from mOrderMemberInfo, first falling back to the stored user
	 * profile when the name is empty, and then shows either the list tab or the form tab.
	 */
	void setView() {

		if(mOrderMemberInfo.name.equals("")) {
			UserInfo aItem = Utils.getUserInfo(this);
			mOrderMemberInfo.name = aItem.username;
			// The mobile string is split at fixed offsets. For "010-1234-5678" (13 characters),
			// substring(0,3) gives "010", (4,8) gives "1234" and (9,13) gives "5678". A shorter
			// string falls back to prefix 010 with blank parts.
			if(aItem.mobile.length() >= 13) {
				mOrderMemberInfo.phone1 = aItem.mobile.substring(0, 3);
				mOrderMemberInfo.phone2 = aItem.mobile.substring(4, 8);
				mOrderMemberInfo.phone3 = aItem.mobile.substring(9, 13);
			} else {
				mOrderMemberInfo.phone1 = "010";
				mOrderMemberInfo.phone2 = "";
				mOrderMemberInfo.phone3 = "";
			}
			mOrderMemberInfo.email = aItem.email;
		}

		editOrderName.setText(mOrderMemberInfo.name);
		// Parts that are null, empty or "0000" are not written, so the field keeps its current
		// text and shows its hint.
		if(mOrderMemberInfo.phone1 != null && !mOrderMemberInfo.phone1.equals("")){
			editOrderPhone1.setText(mOrderMemberInfo.phone1);
		}
		if(mOrderMemberInfo.phone2 != null && !mOrderMemberInfo.phone2.equals("") && !mOrderMemberInfo.phone2.equals("0000")){
			editOrderPhone2.setText(mOrderMemberInfo.phone2);
		}
		if(mOrderMemberInfo.phone3 != null && !mOrderMemberInfo.phone3.equals("") && !mOrderMemberInfo.phone3.equals("0000")){
			editOrderPhone3.setText(mOrderMemberInfo.phone3);
		}
		editOrderEmail.setText(mOrderMemberInfo.email);
		
		// 주소 목록이 없을 경우
		if(mListDeliveryInfo.size() == 0) {
			m_bAddressList = false;
			Toast.makeText(this, "이전 배송지 목록이 하나도 없습니다.", Toast.LENGTH_SHORT).show();
		}
		
		// 배송지정보 선택시
		if(m_bAddressList) {
			// 배경색 바꿔주기
			btnAddressList.setBackgroundResource(R.drawable.under_bar2);
			// Resource 0 removes the background; the under_bar2 drawable marks whichever tab is
			// active.
			btnNewAddress.setBackgroundResource(0);
			
			((ListView)findViewById(R.id.listDeliveryList)).setVisibility(View.VISIBLE);
			((ScrollView)findViewById(R.id.layoutNewDelivery)).setVisibility(View.INVISIBLE);
			((RelativeLayout)findViewById(R.id.layoutMessage)).setBackgroundColor(Color.parseColor("#e7e7e7"));


		} else {
			// 배경색 바꿔주기
			btnAddressList.setBackgroundResource(0);
			btnNewAddress.setBackgroundResource(R.drawable.under_bar2);
			
			((ListView)findViewById(R.id.listDeliveryList)).setVisibility(View.INVISIBLE);
			((ScrollView)findViewById(R.id.layoutNewDelivery)).setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.layoutMessage)).setBackgroundColor(Color.parseColor("#ffffff"));
		}
	}

	/**
	 * Dispatches clicks from the buttons and the two phone-prefix fields registered in onCreate.
	 */
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		// Both tab buttons save the orderer input and then redraw, so switching tabs keeps what
		// was typed.
		case R.id.btnAddressList:
			m_bAddressList = true;
			keepOrderInput();
			setView();
			break;
			
		case R.id.btnNewAddress:
			m_bAddressList = false;
			keepOrderInput();
			setView();
			break;
			
		case R.id.btnFindAddress:
			Intent intent = new Intent(this, DaumFindAddressActivity.class);
			// The picked address comes back through onActivityResult.
			startActivityForResult(intent, REQUEST_CODE_FOR_DAUM);
			break;
		case R.id.btnPayInfo:
			// Checks run in order, and the first failure shows a message and breaks out, so
			// nothing is sent to payment until every check passes.
			if(editOrderName.getText().length() == 0) {
				Toast.makeText(this, "주문하시는 분의 성명을 입력해 주십시오.", Toast.LENGTH_SHORT).show();
				break;
			}
			
			if(editOrderPhone1.getText().length() == 0 || editOrderPhone2.getText().length() == 0 || editOrderPhone3.getText().length() == 0) {
				Toast.makeText(this, "주문하시는 분의 휴대폰 번호를 입력해 주십시오.", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// The middle part must be at least 3 digits and the last part exactly 4. For example,
			// "123" and "4567" pass, but "12" fails.
			if(editOrderPhone2.getText().toString().length()<3) { //3자리 미만시
				ShowAlertDialog("주문하시는 분의 휴대폰 번호를 정확히 입력해 주십시오");
				break;
				
			}
			
			if(editOrderPhone3.getText().toString().length()!=4) { //4자리가 아닐시
				ShowAlertDialog("주문하시는 분의 휴대폰 번호를 정확히 입력해 주십시오");
				break;
				
			}
			// The post-office-box check (사서함) runs on the detail text in both tabs.
			if(editAddressDetail.getText().toString().contains("사서함")) {
				ShowAlertDialog("사서함 주소로는 배송이 불가능합니다. \n 다른 주소를 입력해 주세요.");
				break;
			}
			
			String usremail=editOrderEmail.getText().toString();
			usremail=usremail.replaceAll(" ","");
			
			// On failure an alert is shown; when it is dismissed, the email field takes focus and
			// the keyboard opens.
			if(!isEmailValid(usremail) || usremail.length()==0) {
				ShowAlertDialog("이메일을 입력해주세요",new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// 키보드 띄우기 
						final EditText et = (EditText)findViewById(R.id.editOrderEmail);
						// post defers the focus request until after the dialog has closed, so the
						// keyboard request reaches a view that can take focus.
						et.post(new Runnable() {  
							public void run() {
								et.setFocusableInTouchMode(true); 
								et.requestFocus();
								InputMethodManager keyboard = (InputMethodManager)
									getSystemService(Context.INPUT_METHOD_SERVICE);
									keyboard.showSoftInput(et, 0);
							}
						});
					}
				});
				break;
			}
			
			// The recipient fields are checked only on the new-address tab; saved entries are used
			// as they are.
			if(!m_bAddressList) {
				if(editName.getText().length() == 0) {
					Toast.makeText(this, "받으실 분의 성명을 입력해 주십시오.", Toast.LENGTH_SHORT).show();
					break;
				}
				
				if(editPhone1.getText().length() == 0  || editPhone2.getText().length() == 0 || editPhone3.getText().length() == 0) {
					Toast.makeText(this, "받으실 분의 휴대폰 번호를 입력해 주십시오.", Toast.LENGTH_SHORT).show();
					break;
				}
				
				if(editPhone2.getText().toString().length()<3) { //3자리 미만시
					ShowAlertDialog("받으실 분의 휴대폰 번호를 정확히 입력해 주십시오");
					break;
					
				}
				
				if(editPhone3.getText().toString().length()!=4) { //4자리가 아닐시
					ShowAlertDialog("받으실 분의 휴대폰 번호를 정확히 입력해 주십시오");
					break;
					
				}
				
				if(txtPostalCode.getText().length() == 0) {
					Toast.makeText(this, "우편번호를 입력해 주십시오.", Toast.LENGTH_SHORT).show();
					break;
				}
				if(txtAddress.getText().length() == 0) {
					Toast.makeText(this, "배송지 주소를 입력해 주십시오.", Toast.LENGTH_SHORT).show();
					break;
				}
				if(editAddressDetail.getText().length() == 0) {
					Toast.makeText(this, "배송지 상세주소를 입력해 주십시오.", Toast.LENGTH_SHORT).show();
					break;
				}
			}

			mOrderMemberInfo.name = editOrderName.getText().toString();
			mOrderMemberInfo.phone1 = editOrderPhone1.getText().toString();
			mOrderMemberInfo.phone2 = editOrderPhone2.getText().toString();
			mOrderMemberInfo.phone3 = editOrderPhone3.getText().toString();
			mOrderMemberInfo.email = editOrderEmail.getText().toString();
			
			// Select Address from List && Exist Array
			if(m_bAddressList && mListDeliveryInfo != null && mListDeliveryInfo.size() > mSelDelivery) {
				// This replaces mDeliveryInfo with the list object itself, so the memo set below
				// is written onto that entry.
				mDeliveryInfo = mListDeliveryInfo.get(mSelDelivery);
				
			} else {
				mDeliveryInfo.name = editName.getText().toString();
				mDeliveryInfo.address = txtAddress.getText().toString();
				mDeliveryInfo.addressDetail = editAddressDetail.getText().toString();
				mDeliveryInfo.phone1 = editPhone1.getText().toString();
				mDeliveryInfo.phone2 = editPhone2.getText().toString();
				mDeliveryInfo.phone3 = editPhone3.getText().toString();
				mDeliveryInfo.email = editOrderEmail.getText().toString();
				
				try {
					// Splits the displayed "123-45" into post1 "123" and post2 "45". Shorter text
					// throws, which shows the postal-code message and stays on this screen.
					mDeliveryInfo.post1 = txtPostalCode.getText().toString().substring(0, 3);
					mDeliveryInfo.post2 = txtPostalCode.getText().toString().substring(4, 6);
				} catch(Exception ex) {
					Toast.makeText(this, "우편번호를 입력해 주십시오.", Toast.LENGTH_SHORT).show();
					break;
				}
				
			}
			// The memo is taken from the form on both paths.
			mDeliveryInfo.memo = editMessage.getText().toString();
			
			Intent intentPayInfo = new Intent(this, CartPaymentActivity.class);
			// The order travels through a static field and the two records through serializable
			// extras. finish removes this screen from the back stack, and the zero transition
			// turns off the animation.
			CartPaymentActivity.orderInfo = mOrderInfo;
			intentPayInfo.putExtra("OrderMemberInfo", mOrderMemberInfo);
			intentPayInfo.putExtra("DeliveryInfo", mDeliveryInfo);
			startActivity(intentPayInfo);
			finish();
			overridePendingTransition(0, 0);
			
			break;
		// Single-choice picker of mobile prefixes with index 0 preselected. Choosing an item
		// writes it and closes the picker. The dialog is not cancelable, so the button labeled 취소
		// is the other way out, and it only dismisses.
		case R.id.editOrderPhone1:
			AlertDialog.Builder ordertel = new AlertDialog.Builder(this);
			ordertel.setTitle("휴대폰 번호를 선택하세요");
			final CharSequence[] orderchoiceList = { "010", "011", "016", "017", "019"};
			int orderselectedIndex = 0;
			ordertel.setSingleChoiceItems(orderchoiceList, orderselectedIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						editOrderPhone1.setText(orderchoiceList[which]);
						dialog.dismiss(); 
					}
				}).setCancelable(false).setPositiveButton("취소",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss(); 
							}
				});
			AlertDialog orderalert = ordertel.create();
			orderalert.show();
			break;
		// Same picker as for the orderer, writing into the recipient's first phone part.
		case R.id.editPhone1:
			AlertDialog.Builder tel = new AlertDialog.Builder(this);
			tel.setTitle("휴대폰 번호를 선택하세요");
			final CharSequence[] choiceList = { "010", "011", "016", "017", "019"};
			int selectedIndex = 0;
			tel.setSingleChoiceItems(choiceList, selectedIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						editPhone1.setText(choiceList[which]);
						dialog.dismiss();
					}
				}).setCancelable(false).setPositiveButton("취소",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss(); 
							}
				});
			AlertDialog alert = tel.create();
			alert.show();
			break;
		}
	}
	/**
	 * Uses Android's built-in Patterns.EMAIL_ADDRESS; an empty string does not match.
	 */
	public static boolean isEmailValid(String email) {
	    return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	/**
	 * Back asks for confirmation. Only when the dialog's mIsDirty flag is set after dismissal are
	 * the order's cart items passed to removeCartFromOrder, followed by a move to CartActivity and
	 * closing this screen.
	 */
	@Override
	public void onBackPressed()
	{
		Confirm4Dlg dlg = new Confirm4Dlg(this, "주문을 취소하시겠습니까?");
		dlg.strOk = "예";
		dlg.strCancel = "아니오";
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(((Confirm4Dlg) dialog).mIsDirty) {
					// 주문리스트 장바구니로 옮김
					DbAdapter mDbHelper = new DbAdapter(DeliveryInfoInputActivity.this);
					mDbHelper.open();
					
					// Each cart entry of the current order is passed to the database helper while
					// it is open, and the helper is closed afterwards.
					for(int k = 0; k < mOrderInfo.cartList.size(); k++) {
						mDbHelper.removeCartFromOrder(mOrderInfo.cartList.get(k));
					}
					mDbHelper.close();
					Intent intent = new Intent(DeliveryInfoInputActivity.this, CartActivity.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				}
			}
		});
		dlg.show();
	}
	 /**
	  * Acts only on a successful result for REQUEST_CODE_FOR_DAUM. An empty Post1 applies nothing.
	  * An address containing 사서함 is rejected and the postal code cleared; otherwise post3 becomes
	  * the shown address.
	  */
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        if(resultCode == RESULT_OK){
	        	if(requestCode == REQUEST_CODE_FOR_DAUM){
					post1 = intent.getStringExtra("Post1");
					post2 = intent.getStringExtra("Post2");
					post3 = intent.getStringExtra("Post3");
					
					if(!post1.equals("")){
						txtPostalCode.setText(post1+"-"+post2);
						if(post3.contains("사서함")) {
							ShowAlertDialog("사서함 주소로는 배송이 불가능합니다. \n 다른 주소를 입력해 주세요.");
							post1="";
							post2="";
							post3="";
							txtPostalCode.setText("");
						}else {
							txtAddress.setText(post3);
						}
					}
	        	}
	        }
	    }

	/**
	 * Fetches saved addresses and the member profile. A non-cancelable loading dialog covers the
	 * request, and mStrResult stays null if the HTTP call throws IOException.
	 */
	private class TaskGetDeliveryAddress extends AsyncTask<Void, Void, Void>{
		LoadingDialog loadingDlg;
		String mStrResult;
		@Override
		public void onPreExecute() {
			loadingDlg=new LoadingDialog(DeliveryInfoInputActivity.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();
		}
		
		@Override
		protected Void doInBackground(Void... v) {
			SharedPreferences settingprefs = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			// Each stored login or social-account value is passed through Uri.encode, so
			// characters such as & or spaces do not break the query string.
			String strURL = Utils.getServer(DeliveryInfoInputActivity.this)+"/api/order.class.asp?mode=app_address_list_s2&user_id="+Uri.encode(settingprefs.getString("autologin_userid", ""));
			strURL += "&sns_site="+Uri.encode(settingprefs.getString("user_sns_site", ""));
			strURL += "&sns_id="+Uri.encode(settingprefs.getString("user_sns_id", ""));
			strURL += "&sns_key="+Uri.encode(settingprefs.getString("user_sns_key", ""));
			strURL += "&frkey="+Uri.encode(settingprefs.getString("friend_invitation", ""));
			try {
				mStrResult = Utils.getHttp(DeliveryInfoInputActivity.this, strURL);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			// A cancelled task returns before the loading dialog is dismissed or the UI is
			// touched.
			if (this.isCancelled())
				return;
			loadingDlg.dismiss();

			try {
				// After a failed request, a message is shown and the screen is set up without the
				// saved address list.
				if(mStrResult == null) {
					Toast.makeText(DeliveryInfoInputActivity.this, "배송지 정보를 불러오지 못했습니다.", Toast.LENGTH_SHORT).show();
					setView();
					return;
				}
				JSONObject jacket = new JSONObject(mStrResult);
				// A non-success result takes a separate path: for a guest the orderer fields are
				// blanked, otherwise the member profile is applied. Both return early; only the
				// member branch calls setView.
				if(!jacket.getString("result").equals("success")) {
					
					SharedPreferences settingprefs = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
					// guest구매
					if(settingprefs.getString("guest", "0").equals("1")) {
						mOrderMemberInfo.name = "";
						mOrderMemberInfo.phone1 = "";
						mOrderMemberInfo.phone2 = "";
						mOrderMemberInfo.phone3 = "";
						mOrderMemberInfo.email = "";
					} else {
						// Every member_address entry overwrites the same object, so the last entry
						// wins.
						JSONArray aAddressArray = jacket.getJSONArray("member_address");
						for(int i = 0; i < aAddressArray.length(); i++) {
							JSONObject aArr = aAddressArray.getJSONObject(i);
							mOrderMemberInfo.name = aArr.getString("name");
							// The same fixed-offset split as in setView, with the same fallback
							// for a mobile string shorter than 13 characters.
							if(aArr.getString("mobile").length() >= 13) {
								mOrderMemberInfo.phone1 = aArr.getString("mobile").substring(0, 3);
								mOrderMemberInfo.phone2 = aArr.getString("mobile").substring(4, 8);
								mOrderMemberInfo.phone3 = aArr.getString("mobile").substring(9, 13);
							} else {
								mOrderMemberInfo.phone1 = "010";
								mOrderMemberInfo.phone2 = "";
								mOrderMemberInfo.phone3 = "";
							}
							// A "0000" part is cleared so it is shown as the hint rather than as
							// text.
							if(mOrderMemberInfo.phone2.equals("0000")) mOrderMemberInfo.phone2 = "";
							if(mOrderMemberInfo.phone3.equals("0000")) mOrderMemberInfo.phone3 = "";
							mOrderMemberInfo.email = aArr.getString("email");
						}
						setView();
					}
					return;
				}
				
				// Clearing first keeps a repeated run from duplicating entries.
				mListDeliveryInfo.clear();
				JSONArray aArray;
				try {
					aArray = jacket.getJSONArray("address_list");
				
					for(int i = 0; i < aArray.length(); i ++) {
	                    // Stops after index 4, which keeps at most five addresses.
	                    if(i > 4) break;
						JSONObject aArr = aArray.getJSONObject(i);
						DeliveryInfo aItem = new DeliveryInfo();
						// A name containing "null" is skipped, leaving the DeliveryInfo default in
						// place.
						if(!aArr.getString("name").contains("null"))
							aItem.name = aArr.getString("name");
						// The server's postal code has no dash: "12345" gives post1 "123" via
						// (0,3) and post2 "45" via (3,5).
						aItem.post1 = aArr.getString("post").substring(0, 3);
						aItem.post2 = aArr.getString("post").substring(3, 5);
						aItem.address = aArr.getString("address1");
						aItem.addressDetail = aArr.getString("address2");
						
						// The mobile number is split on dashes, and missing parts keep their
						// defaults. For example, "010-1234-5678" fills all three parts, while
						// "01012345678" fills only phone1.
						String[] aTel = aArr.getString("mobile").split("-");
						if(aTel.length > 0) aItem.phone1 = aTel[0];
						if(aTel.length > 1) aItem.phone2 = aTel[1];
						if(aTel.length > 2) aItem.phone3 = aTel[2];
						
						aItem.email = aArr.getString("email");
						
						mListDeliveryInfo.add(aItem);
					}

				} catch (Exception e) {
					// A failure partway through keeps the entries already added, and processing
					// continues with member_address.
					e.printStackTrace();
				}
				
				// A missing member_address here throws JSONException, which skips the remaining
				// steps but still reaches setView below.
				JSONArray aAddressArray = jacket.getJSONArray("member_address");
				for(int i = 0; i < aAddressArray.length(); i++) {
					JSONObject aArr = aAddressArray.getJSONObject(i);
					mOrderMemberInfo.name = aArr.getString("name");
					if(aArr.getString("mobile").length() >= 13) {
						mOrderMemberInfo.phone1 = aArr.getString("mobile").substring(0, 3);
						mOrderMemberInfo.phone2 = aArr.getString("mobile").substring(4, 8);
						mOrderMemberInfo.phone3 = aArr.getString("mobile").substring(9, 13);
					} else {
						mOrderMemberInfo.phone1 = "010";
						mOrderMemberInfo.phone2 = "";
						mOrderMemberInfo.phone3 = "";
					}
					mOrderMemberInfo.email = aArr.getString("email");
				}
				
				// An empty list switches the screen to the new-address form.
				if(mListDeliveryInfo.size() == 0) m_bAddressList = false;
				
				mDeliveryAdapter.notifyDataSetChanged();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after a successful parse and also after a JSON error, so the screen is always
			// redrawn on this path.
			setView();
		}
	}
}
