package fenralix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import java.util.ArrayList;
import fenralix.app.data.CartInfo;
import fenralix.app.data.DeliveryEvent;
import fenralix.app.data.EventXmlServer;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.CartHelpDlg;
import fenralix.app.dialog.CartSettingDlg;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.download.ThemeServerXML;
import fenralix.app.newphotobook.BookConfig;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;
import fenralix.app.utils.gsScrollView;

public class CartActivity extends BaseActivity implements View.OnClickListener {
	ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();
	
	ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList <DesignInfo>>();
	
	public ArrayList<BookConfig> mPhotoBookConfigInfos;
	
	private int m_OrderType = 0;
	private int mCopyCount = 1;
	
	private String settlementDiscountPrice;
	private String settlementDiscountInfo;
	private String settlementDeliveryPrice;

	private String settlementDeliveryInfo;
	private DeliveryEvent appliedDeliveryEvent;
	private boolean isDeliveryEvent;

	gsScrollView mScrollView;
	LinearLayout mLayoutCartList;
	
	ArrayList<CartInfo> cartList;
	DbAdapter dbAdapter;
	
	ThemeServerXML themeXml;
	EventXmlServer eventXml;
	
	private static int MAX_ORDER_COUNT = 80;
	private boolean isUpload = false;
	private boolean allCheck = false;
	private boolean selectCheck = false;

	public static final int REQ_CODE_LOGIN = 3;

	LoadingDialog mLoadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cart);
		
		SharedPreferences sharedPref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
		// The key defaults to true, so the help dialog appears until "HELP_CART" has been stored
		// as false.
		boolean noMoreHelp = sharedPref.getBoolean("HELP_CART", true);
		if(noMoreHelp){
			new CartHelpDlg(this).show();
		}
		
		mScrollView = (gsScrollView)findViewById(R.id.scrollView);
		mLayoutCartList  = (LinearLayout)findViewById(R.id.layoutList);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnDelete).setOnClickListener(this);
		findViewById(R.id.btnOrderAll).setOnClickListener(this);
		findViewById(R.id.btnOrderSel).setOnClickListener(this);
		findViewById(R.id.btnSetting).setOnClickListener(this);
		
		CompoundButton.OnCheckedChangeListener checkProc = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// a single item was toggled: keep the current selection unless nothing is selected
				if(selectCheck){
					// The flag is used up by this one change. If any row is still selected, the
					// rows are left as they are. Otherwise the change goes on to apply to every
					// row.
					selectCheck = false;
					int selCount = 0;
					for(CartInfo ci : cartList){
						if(ci.selected)
							selCount++;
					}
					if(selCount != 0)
						return;
				}
				
				View view = null;

				int childcount = mLayoutCartList.getChildCount();
				// With no rows, the alert is shown and the header checkbox keeps its new state
				// without changing anything.
				if(childcount==0){
					new AlertDlg(CartActivity.this, "주문하실 상품이 없습니다.").show();
					return;
				}
				
				// Set before the loop, so it is already true while each row checkbox is being
				// changed.
				allCheck = true;
				
				for (int i = 0; i < childcount; i++){

					view = mLayoutCartList.getChildAt(i);
					if (isChecked){
						((CheckBox)view.findViewById(R.id.chkSelected)).setChecked(true);
					}else{
						((CheckBox)view.findViewById(R.id.chkSelected)).setChecked(false);
					}

				}
				setTotalPrice();
			}
		};
		
		((CheckBox)findViewById(R.id.chkAllSelect)).setOnCheckedChangeListener(checkProc);		
		
		findViewById(R.id.btnHelp).setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CartActivity.this, LoginActivity.class);
				intent.putExtra("Where", 4);
				
				String url = Utils.getServer(CartActivity.this)+"/service/help/basket.asp";
				intent.putExtra("URL", url);
				startActivity(intent);
			}
		});
		
		if (!GlobalFunction.isUSBMounted(this)) {
			Toast.makeText(
					this,
					"내장 메모리 연결을 해제하신후 사용해 주십시오.",
					Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		
		 // Without a network the activity stays open, but dbAdapter, eventXml and the event task
		 // below are never set up.
		 if (!Utils.isAvailableInternet(this)) {	

			 Toast.makeText(this, "네트워크상태가 원할하지 못합니다.",Toast.LENGTH_SHORT).show();


			 return;
		 }
		
		// clear the cached discount event data
		SharedPreferences.Editor e = getSharedPreferences("fenralix_photo", MODE_PRIVATE).edit();
		// commit() writes synchronously, so the cache is empty before the event task starts.
		e.putString("discount_event_xml", "");
		e.commit();
		
		
		
		// 할인이벤트 처리 
		eventXml = new EventXmlServer();
		dbAdapter = new DbAdapter(this);
		new TaskInitPhotobookEvent().execute();
	} 
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		SharedPreferences sharedPref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
		if(v.getId() == R.id.btnBack){
			GoMainHome();
		}
		else if(v.getId() == R.id.btnDelete){
			boolean selected = false;
			for(CartInfo ci : cartList){
				if(ci.selected)
					selected = true;
			}
			if(!selected){
				new AlertDlg(this, "삭제하실 상품을 선택해 주십시오.").show();
				return;
			}
			
			ConfirmDlg dlg = new ConfirmDlg(this, "선택하신 상품을 장바구니에서 삭제 합니다");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(((ConfirmDlg)dialog).mIsDirty){
						// The delete uses its own adapter, opened and closed here. ShowCartData
						// then rebuilds the list from what remains.
						DbAdapter _db = new DbAdapter(CartActivity.this);
						_db.open();
						for(CartInfo ci : cartList){
							if(ci.selected)
								_db.deleteCartInfo(ci);
						}			
						_db.close();
						ShowCartData();
					}
				}
			});
		}
		else if(v.getId() == R.id.btnOrderSel){
			// 0 means order the selected items and 1 means order all. It is recorded before the
			// login check, so it is already set when the login screen is launched.
			m_OrderType = 0;
			
			// Ordering needs either a logged-in member or guest mode stored as "1".
			if(!sharedPref.getBoolean("loginstatus", false) && !sharedPref.getString("guest", "0").equals("1"))
			{
				Toast.makeText(this, "회원 로그인을 진행해 주십시오.",Toast.LENGTH_SHORT).show();
				
				Intent i = new Intent(this, LoginActivity.class);
				i.putExtra("reqresult", true);
				startActivityForResult(i, REQ_CODE_LOGIN);
				return;
			}

			boolean selected = false;
			int _selCnt = 0;
			for(CartInfo ci : cartList){
				// Items with a nonzero m_nCantUpload are ignored. They count neither as a
				// selection nor toward the limit.
				if(ci.m_nCantUpload == 0){
					if(ci.selected)
					{
						selected = true;
						_selCnt++;
					}
				}
			}
			if(!selected){
				new AlertDlg(this, "주문하실 상품을 선택해 주십시오.").show();
				return;
			}
			// Internet	
			 if (!Utils.isAvailableInternet(this)) {	

				 Toast.makeText(this, "네트워크상태가 원할하지 못합니다.",Toast.LENGTH_SHORT).show();
				
				 return;
			}			
			// The check is strictly greater, so exactly 80 items may be ordered.
			if (_selCnt > MAX_ORDER_COUNT) 
			{
				showCountExceedDlg();
				return;
			}
			// The flag is raised before setTotalPrice runs. It is never set when any check above
			// returns early.
			isUpload = true;
			setTotalPrice();
		}
		else if(v.getId() == R.id.btnOrderAll){
			m_OrderType = 1;
			if(!sharedPref.getBoolean("loginstatus", false) && !sharedPref.getString("guest", "0").equals("1"))
			{
				Toast.makeText(this, "회원 로그인을 진행해 주십시오.",Toast.LENGTH_SHORT).show();
				Intent i = new Intent(this, LoginActivity.class);
				i.putExtra("reqresult", true);
				startActivityForResult(i, REQ_CODE_LOGIN);
				return;
			}

			int _selCnt = 0;
			boolean selected = false;
			// Every uploadable item counts here, whether or not it is checked.
			for(CartInfo ci : cartList){
				if(ci.m_nCantUpload == 0){
					_selCnt++;
					selected = true;
				}
			}
			if(!selected){
				new AlertDlg(this, "주문하실 상품이 없습니다.").show();
				return;
			}
			if (_selCnt > MAX_ORDER_COUNT) 
			{
				showCountExceedDlg();
				return;
			}					
			isUpload = true;
			setTotalPrice();
		}
		else if(v.getId() == R.id.btnSetting){
			// A stored value is used if present, otherwise 0.
			CartSettingDlg dlg = new CartSettingDlg(this, sharedPref.getInt("cart_keep", 0));
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					CartSettingDlg d = (CartSettingDlg)dialog;
					// The new value is saved only when the dialog reports a change.
					if(d.mIsDirty){
						SharedPreferences sharedPref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
						SharedPreferences.Editor ed = sharedPref.edit();
						ed.putInt("cart_keep", d.mCurStatus);
						ed.commit();
					}
				}
			});
		}
	}
}
