/*
 * Runs the cart screen. At start a background step loads photobook designs and book configs, and
 * an optional second step reloads event and frame data. Only then does ShowCartData read every
 * cart entry from DbAdapter, price it by its type code and build one row per entry. Count buttons,
 * copy buttons and checkboxes change the CartInfo objects held in cartList and call setTotalPrice,
 * which sums the included entries, applies print-size event discounts and the delivery rule, and
 * fills the settlement strings. Ordering raises isUpload, so setTotalPrice ends in DoUpload, which
 * writes an order and opens the payment screen with its basket numbers.
 */
package fenralix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;
import fenralix.app.aluminum.AluminumFrameInfo;
import fenralix.app.aluminum.AluminumFrameServerXML;
import fenralix.app.apparel.ApparelServerXML;
import fenralix.app.bigprint.BigPrintInfo;
import fenralix.app.bigprint.BigPrintMakeProductActivity;
import fenralix.app.bigprint.BigPrintServerXML;
import fenralix.app.calendar.CalendarCoverActivity;
import fenralix.app.canvas.CanvasFrameInfo;
import fenralix.app.canvas.CanvasFrameMakeProductActivity;
import fenralix.app.cardsleeve.CardSleeveServerXML;
import fenralix.app.data.CalendarInfo;
import fenralix.app.data.CaseInfo;
import fenralix.app.data.FrameLibrary;
import fenralix.app.data.MetalFrameCartInfo;
import fenralix.app.data.MetalFrameXmlInfo;
import fenralix.app.data.MugCupInfo;
import fenralix.app.data.PhoneCaseInfo;
import fenralix.app.data.PhoneInfo;
import fenralix.app.data.PhotoBookDiscountEventInfo;
import fenralix.app.data.PhotoBtnPhotoInfo;
import fenralix.app.data.PhotoFrameInfo;
import fenralix.app.data.PhotoPackCartInfo;
import fenralix.app.data.PhotoPackThemeInfo;
import fenralix.app.data.PrintPhoto;
import fenralix.app.data.PrintProductCartInfo;
import fenralix.app.data.PrintProductFrameXmlInfo;
import fenralix.app.data.PrintProductXmlInfo;
import fenralix.app.data.TumblerInfo;
import fenralix.app.data.XbannerPhotoInfo;
import fenralix.app.db.PhotoPackThemeDbAdapter;
import fenralix.app.diagonal.DiagonalFrameInfo;
import fenralix.app.dialog.Alert1Dlg;
import fenralix.app.dialog.CartCopyCountDlg;
import fenralix.app.dialog.CartCountDlg;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.simplebook.DicaBookMakeProductActivity;
import fenralix.app.fourcut.FourCutInfo;
import fenralix.app.fourcut.FourCutPhotoSettingActivity;
import fenralix.app.instagrambook.InstagramBook;
import fenralix.app.instagrambook.InstagramBookCoverActivity;
import fenralix.app.kidsgom.KidsBookInfo;
import fenralix.app.kidsgom.KidsBookMakeProductActivity;
import fenralix.app.longsticker.LongStickerProductInfo;
import fenralix.app.longsticker.LongStickerServerXML;
import fenralix.app.magnet.MagnetMakeProductActivity;
import fenralix.app.magnet.MagnetServerXML;
import fenralix.app.mask.MaskInfo;
import fenralix.app.mask.MaskServerXML;
import fenralix.app.metalframe.MetalFramePhotoSettingActivity;
import fenralix.app.metalframe.MetalFrameServerXML;
import fenralix.app.mugcup.MugCupEditActivity;
import fenralix.app.namesticker.NameStickerTemplate;
import fenralix.app.newcalendar.CalendarDesignUpdateActivity;
import fenralix.app.newcalendar.NewCalendarInfo;
import fenralix.app.newcalendar.newcalendar_s8.CalendarS8_DesignUpdateActivity;
import fenralix.app.newphotobook.PhotoBookInfo;
import fenralix.app.newphotobook.PhotoBookMakeProductActivity;
import fenralix.app.newphotoframe.NewPhotoFrameInfo;
import fenralix.app.newphotoframe.PhotoFrameMakeProductActivity;
import fenralix.app.output.OutputInfo;
import fenralix.app.output.OutputMakeProductActivity;
import fenralix.app.output.designid.DesignIdMakeProductActivity;
import fenralix.app.output.designid.DesignIdServerXML;
import fenralix.app.phonecase.PhoneCasePhotoSettingActivity;
import fenralix.app.photobtn.PhotoBtnEditActivity;
import fenralix.app.photocard.PhotoCard;
import fenralix.app.photocard.PhotoCardServerXML;
import fenralix.app.photoframe.PhotoFrameSelectActivity;
import fenralix.app.photopack.PhotoPackPhotoSettingActivity;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.PrintSettingActivity;
import fenralix.app.photoprint.id.PhotoSettingActivity;
import fenralix.app.photoprint.id.PrintIDServerXML;
import fenralix.app.photoprint.partition.PrintPartitionServerXML;
import fenralix.app.photoprint.polaroid.PrintPolaroidServerXML;
import fenralix.app.photoprint.square.PrintSquareServerXML;
import fenralix.app.photoprint.wallet.PrintWalletServerXML;
import fenralix.app.sticker.StickerMakeProductActivity;
import fenralix.app.sticker.StickerProductInfo;
import fenralix.app.sticker.smattok.SmarttokServerXML;
import fenralix.app.transparentphotocard.TransPhotoCard;
import fenralix.app.tumbler.TumblerEditActivity;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.xbanner.XbannerEditActivity;
import android.os.Handler;
import fenralix.app.data.OrderInfo;
import fenralix.app.data.PriceEvent;
import fenralix.app.dialog.CartDiscountDlg;
import fenralix.app.dialog.UploadDlg;
import fenralix.app.aluminum.AluminumEditActivity;
import fenralix.app.diagonal.DiagonalEditActivity;
import fenralix.app.longsticker.LongStickerMakeProductActivity;
import fenralix.app.mask.MaskEditActivity;
import fenralix.app.namesticker.NameStickerEditActivity;
import fenralix.app.photocard.PhotoCardMakeProductActivity;
import fenralix.app.transparentphotocard.CardMakeProductActivity;
import android.os.AsyncTask;
import android.util.Log;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import fenralix.app.dialog.CountExceedDlg;
import fenralix.app.download.FrameLibraryServerXML;
import fenralix.app.download.PhotoFrameServerXML;
import fenralix.app.newphotobook.PhotoBookDesignServerAllXML;

/**
 * Cart screen. It lists every cart entry from DbAdapter, recomputes each unit price for its
 * product type, and handles count changes, copying, selection and opening the product editor.
 *
 * 장바구니 액티비티 클래스
 *
 * Cart screen. getDiscountPrice applies the event price rules from eventXml to the quantities in a
 * CartInfo and builds the settlement strings.
 *
 * Cart screen. Matches cart items against delivery and photobook discount events, and reopens a
 * cart item in the editor for its product type.
 */
public class CartActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Every photobook design from PhotoBookDesignServerAllXML, assigned in
	 * TaskInitPhotobookEvent.doInBackground. It is read only there, to group designs into
	 * mDesignByCategory. AsyncTask runs onPostExecute after doInBackground, so the UI thread sees
	 * the finished list.
	 */
	ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();
	
	/**
	 * Design categories in the order the server gives them. TaskInitPhotobookEvent adds one group
	 * to mDesignByCategory per category, in this same order, so the two lists line up by index.
	 */
	ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	/**
	 * Designs grouped by category, one inner list per entry of mDesignCategoryInfos. A design
	 * whose category_code matches no category is left out of every group.
	 * getPhotoBookDiscountEventInfo then cannot find it and falls back to a blank event, so that
	 * book is charged regular prices.
	 */
	ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList <DesignInfo>>();
	
	/**
	 * Book size and cover configurations that the type 12 row searches for the plate price. The
	 * field is null until TaskInitPhotobookEvent has run, so cart rows are built only at the end
	 * of that task's chain and never earlier.
	 */
	public ArrayList<BookConfig> mPhotoBookConfigInfos;
	
	/**
	 * 0 orders only the checked entries and 1 orders every uploadable entry. setTotalPrice,
	 * DoUpload and onActivityResult all use the same test with it: m_nCantUpload is 0 and the
	 * entry is selected or this is 1. Changing any row checkbox, or declining the upload
	 * confirmation, sets it back to 0.
	 */
	private int m_OrderType = 0;
	/**
	 * Number of CopyCartTask runs still pending. The copy dialog sets it to the chosen count, and
	 * each task's onPostExecute lowers it by one. The loading dialog closes and the list reloads
	 * only when it reaches 0. Example: choosing 3 copies starts three tasks, and the list
	 * refreshes once, after the third finishes.
	 */
	private int mCopyCount = 1;
	
	//장바구니
	private String settlementDiscountPrice;//이벤트중 할증할인한 가격, 할인금액 4-11-3(#,+~#,+)(할인 규격이 여러개일 경우)
	/**
	 * Settlement record built by getDiscountPrice. Each use of a print-size event adds one entry
	 * of the form G^size^S^count^amount, and entries are joined by ^^. setTotalPrice compares its
	 * length with the value from the previous pass to decide whether new discounts appeared.
	 */
	private String settlementDiscountInfo;
	/**
	 * Set to "3000" by checkDeliveryEvent when an included entry matches a delivery event.
	 * Otherwise it stays empty after setTotalPrice's reset. It is saved to preferences together
	 * with the other settlement strings when an upload succeeds.
	 */
	private String settlementDeliveryPrice; // 적용시킬 배송비중 가격

	private String settlementDeliveryInfo; // 적용시킬 배송비 정보(상품^판형^무선^가격)
	private DeliveryEvent appliedDeliveryEvent; // 현재 적용중인 배송비 이벤트정보
	/**
	 * Becomes true once any included entry matches a delivery event during the current
	 * setTotalPrice pass. After the first match checkDeliveryEvent is no longer called, so
	 * appliedDeliveryEvent holds the event that matched first in cartList order.
	 */
	private boolean isDeliveryEvent;

	/**
	 * Rows go into mLayoutCartList inside mScrollView. The scroll view is hidden while the load
	 * steps run and while the cart is empty. The load steps make it visible again after
	 * ShowCartData.
	 */
	gsScrollView mScrollView;
	LinearLayout mLayoutCartList;
	
	/**
	 * Entries read from DbAdapter by ShowCartData, in database order. Rows, checkboxes and count
	 * controls hold references to these same objects, so UI changes are what setTotalPrice and
	 * DoUpload read. Order matters in two places: discount quotas in getDiscountPrice are used up
	 * in this order, and the row checkbox logic treats the last element as the end of a select-all
	 * pass.
	 */
	ArrayList<CartInfo> cartList;
	/**
	 * Opened by each ShowCartData call and used for every per-type detail lookup in its loop.
	 * checkDeliveryEvent also hands it to CartInfo to find an entry's size and cover, so it has to
	 * be open when setTotalPrice runs.
	 */
	DbAdapter dbAdapter;
	
	ThemeServerXML themeXml;
	/**
	 * Starts as the instance from the no-argument constructor set in onCreate. TaskInitEvent
	 * replaces it with one built from the server when the extra_event preference is set and the
	 * network is reachable. setTotalPrice and showDiscountDlg read its price and delivery event
	 * lists.
	 */
	EventXmlServer eventXml;
	
	/**
	 * Largest number of cart entries allowed in one order. It counts entries, not copies: 81
	 * entries of count 1 are refused, while a single entry of count 500 passes.
	 */
	private static int MAX_ORDER_COUNT = 80;
	/**
	 * Raised by both order buttons and by the login return. While it is set, setTotalPrice ends by
	 * calling DoUpload, either directly or once the discount dialog is dismissed. DoUpload lowers
	 * it first, so one request leads to one upload flow.
	 */
	private boolean isUpload = false;
	/**
	 * True while the select-all checkbox is pushing its state into every row. Row listeners then
	 * defer to it and do not sync the select-all box. getDiscountPrice also reads it: once an
	 * event quota is spent, further prints of that size are added to the event's extraPrice only
	 * while this is set.
	 */
	private boolean allCheck = false;
	/**
	 * Set by a row just before it changes the select-all checkbox in code. The select-all listener
	 * can then tell this sync from a user tap and leave the other rows as they are, unless no
	 * entry is selected at all.
	 */
	private boolean selectCheck = false;

	/**
	 * Request code passed to LoginActivity. onActivityResult handles it as case 3, so the constant
	 * and that case label must change together.
	 */
	public static final int REQ_CODE_LOGIN = 3;

	/**
	 * Shared by the load steps and the copy tasks. Each of them creates its own LoadingDialog
	 * here, shows it and dismisses it when its work ends. A newer instance replaces the reference
	 * to an older one.
	 */
	LoadingDialog mLoadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cart);
		
		// HELP_CART defaults to true when the preference is missing. The help dialog therefore
		// appears on every open until something stores false under that key.
		SharedPreferences sharedPref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
		boolean noMoreHelp = sharedPref.getBoolean("HELP_CART", true);
		if(noMoreHelp){
			new CartHelpDlg(this).show();
		}
		
		mScrollView = (gsScrollView)findViewById(R.id.scrollView);
		mLayoutCartList  = (LinearLayout)findViewById(R.id.layoutList);
		
		// All five bottom buttons use the activity's onClick, which dispatches on the view id.
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnDelete).setOnClickListener(this);
		findViewById(R.id.btnOrderAll).setOnClickListener(this);
		findViewById(R.id.btnOrderSel).setOnClickListener(this);
		findViewById(R.id.btnSetting).setOnClickListener(this);
		
		// Listener for the select-all checkbox. A user tap pushes the new state into every row
		// checkbox. A call triggered by a row, with selectCheck set, goes on only when no entry is
		// selected anymore. That is how unchecking the last selected row also makes sure every
		// entry is cleared in one pass.
		CompoundButton.OnCheckedChangeListener checkProc = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// a single item was toggled: keep the current selection unless nothing is selected
				if(selectCheck){
					selectCheck = false;
					// Example: three entries are checked and the user unchecks one. The row sets
					// selectCheck and unchecks select-all. Here two entries are still selected, so
					// the listener returns and those two stay checked. If the row unchecked was
					// the only selected one, selCount is 0 and the code below runs.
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
				// With no rows, the no-items alert is shown. The select-all box keeps the state
				// the user gave it, and no entry is changed.
				if(childcount==0){
					new AlertDlg(CartActivity.this, "주문하실 상품이 없습니다.").show();
					return;
				}
				
				// Raised before the loop, so that each row listener fired by setChecked below
				// applies the state to every entry when it reaches the last element of cartList.
				allCheck = true;
				
				// setChecked fires a row listener only for rows whose state actually changes. Rows
				// already in the target state stay silent, so the number of callbacks can be
				// anywhere from zero up to the number of rows.
				for (int i = 0; i < childcount; i++){

					view = mLayoutCartList.getChildAt(i);
					if (isChecked){
						((CheckBox)view.findViewById(R.id.chkSelected)).setChecked(true);
					}else{
						((CheckBox)view.findViewById(R.id.chkSelected)).setChecked(false);
					}

				}
				// A last row whose state did not change, or that has no row, sends no callback,
				// so the selection is applied here when the last row did not do it.
				if(allCheck){
					for (CartInfo item : cartList) {
						item.selected = isChecked;
					}
					allCheck = false;
				}
				// Recalculates after the loop, so the totals match even when no row listener ran,
				// for example when every row was already in the target state.
				setTotalPrice();
			}
		};
		
		((CheckBox)findViewById(R.id.chkAllSelect)).setOnCheckedChangeListener(checkProc);		
		
		findViewById(R.id.btnHelp).setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// The help page opens in LoginActivity. Where is passed as 4, and URL holds the
				// server's cart help page; LoginActivity reads both extras.
				Intent intent = new Intent(CartActivity.this, LoginActivity.class);
				intent.putExtra("Where", 4);
				
				String url = Utils.getServer(CartActivity.this)+"/service/help/basket.asp";
				intent.putExtra("URL", url);
				startActivity(intent);
			}
		});
		
		// When GlobalFunction.isUSBMounted returns false, a toast is shown and the activity
		// finishes before any cart data is loaded.
		if (!GlobalFunction.isUSBMounted(this)) {
			Toast.makeText(
					this,
					"내장 메모리 연결을 해제하신후 사용해 주십시오.",
					Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		
		 // Without network the method returns here, before the DbAdapter is created and before the
		 // load chain starts, so this instance never builds rows.
		 if (!Utils.isAvailableInternet(this)) {	

			 Toast.makeText(this, "네트워크상태가 원할하지 못합니다.",Toast.LENGTH_SHORT).show();


			 return;
		 }
		
		// clear the cached discount event data
		SharedPreferences.Editor e = getSharedPreferences("fenralix_photo", MODE_PRIVATE).edit();
		// Empties the cached discount_event_xml preference, with a synchronous commit, before any
		// event data is fetched. The value is therefore empty when the load steps below start.
		e.putString("discount_event_xml", "");
		e.commit();
		
		
		
		// 할인이벤트 처리 
		eventXml = new EventXmlServer();
		// eventXml gets an instance before any loading, so setTotalPrice has event lists to
		// iterate even when TaskInitEvent never replaces it. The DbAdapter is created here but
		// opened only inside ShowCartData.
		dbAdapter = new DbAdapter(this);
		// Start of the load chain: TaskInitPhotobookEvent runs first, then TaskInitEvent when the
		// extra_event preference is set, then ShowCartData. Rows are built only at the end,
		// because type 12 pricing needs the photobook configs and designs.
		new TaskInitPhotobookEvent().execute();
	} 
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		// Login state comes from the same preference file. loginstatus marks a member login, and
		// guest equal to "1" marks guest checkout; either lets an order go ahead without
		// LoginActivity.
		SharedPreferences sharedPref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
		if(v.getId() == R.id.btnBack){
			GoMainHome();
		}
		else if(v.getId() == R.id.btnDelete){
			// Delete needs at least one checked entry. m_nCantUpload is not tested here, so
			// entries that could not be uploaded can still be removed.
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
					// Only a confirmed dialog deletes. A separate DbAdapter is opened and closed
					// around the deletes, then ShowCartData rebuilds cartList and every row from
					// the database.
					if(((ConfirmDlg)dialog).mIsDirty){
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
			// Selected-only ordering. The login check comes first. When it sends the user to
			// LoginActivity, onActivityResult repeats the selection and limit checks after a
			// successful login, using the m_OrderType set here.
			m_OrderType = 0;
			
			if(!sharedPref.getBoolean("loginstatus", false) && !sharedPref.getString("guest", "0").equals("1"))
			{
				Toast.makeText(this, "회원 로그인을 진행해 주십시오.",Toast.LENGTH_SHORT).show();
				
				Intent i = new Intent(this, LoginActivity.class);
				i.putExtra("reqresult", true);
				// reqresult is passed as true for LoginActivity to read. REQ_CODE_LOGIN routes the
				// result to case 3 of onActivityResult.
				startActivityForResult(i, REQ_CODE_LOGIN);
				return;
			}

			boolean selected = false;
			int _selCnt = 0;
			// Counts only entries whose m_nCantUpload is 0 and that are checked. This is the same
			// test setTotalPrice and DoUpload apply when m_OrderType is 0, so the count here
			// matches what will be ordered.
			for(CartInfo ci : cartList){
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
			// Example: 81 checked uploadable entries exceed MAX_ORDER_COUNT and open the limit
			// dialog; 80 go ahead.
			if (_selCnt > MAX_ORDER_COUNT) 
			{
				showCountExceedDlg();
				return;
			}
			// setTotalPrice recalculates and, since isUpload is set, ends by calling DoUpload. If
			// new discounts appeared, it shows the discount dialog first, and that dialog calls
			// DoUpload when dismissed.
			isUpload = true;
			setTotalPrice();
		}
		else if(v.getId() == R.id.btnOrderAll){
			// Order-all mode: every entry with m_nCantUpload 0 counts, whether checked or not.
			// m_OrderType stays 1 until a row checkbox changes or the upload confirmation is
			// declined.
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
			// Only m_nCantUpload is tested, because in this mode every uploadable entry is
			// ordered. The same entries are summed by setTotalPrice and added to the order in
			// DoUpload.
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
			// cart_keep is an int preference that reads 0 when unset. The dialog starts from it,
			// and mCurStatus is written back only when the dialog reports a change through
			// mIsDirty.
			CartSettingDlg dlg = new CartSettingDlg(this, sharedPref.getInt("cart_keep", 0));
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					CartSettingDlg d = (CartSettingDlg)dialog;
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

	/**
	 * Rebuilds the whole list from the database. It reads the count and the entries, recomputes
	 * each entry's unit price from its type, inflates one row per entry with count, copy, edit and
	 * select controls, and ends with setTotalPrice. Entries whose detail record is missing, or
	 * whose type has no branch, get no row but remain in cartList. It must run on the UI thread,
	 * after the photobook configs have loaded.
	 */
	private void ShowCartData()
	{
		// The adapter is opened on every call and left open after it. All the per-type detail
		// lookups in the loop below go through it.
		dbAdapter.open();		
		
		int cCount = dbAdapter.getCartCount();
		// The cart badge is updated from the database count before the empty check, so it is
		// refreshed even when the cart has become empty.
		showCartCountOnIcon(cCount);
		// Old rows are removed first. Their listeners point at CartInfo objects that are about to
		// be replaced.
		mLayoutCartList.removeAllViews();
 	 	
		// Empty cart: the list and bottom bar are hidden and the empty message is shown. cartList
		// keeps its previous value, and setTotalPrice is not called on this path.
		if ( cCount == 0 )
		{
			mScrollView.setVisibility(View.GONE);
			findViewById(R.id.layoutBottom).setVisibility(View.GONE);
			TextView txtNoRecord = (TextView)findViewById(R.id.txtNoRecord);
			txtNoRecord.setVisibility(View.VISIBLE);
			return;
		}
		else
		{
			findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
			cartList = dbAdapter.getCartList();
		}
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		// Each entry is priced and laid out by its type code. Most branches follow one shape: set
		// m_nCantUpload to 0, load the detail record, set price, inflate a row, then wire the
		// count and edit controls. Types 5, 6, 7, 13 to 17, 19, 20, 22 to 24, 28 and 29 look up
		// their record by cartInfo.idx. Types 4, 8 to 12, 18, 21, 25 to 27 and 30 use
		// photobookidx. Types 2 and 3 use CartInfo getters, and 35 and 36 parse m_caseId.
		for (final CartInfo cartInfo : cartList) {
						
			View convertView = null;
			// Photo prints. price is the whole entry's price summed over all sizes, and
			// setTotalPrice adds it without multiplying by count. This branch does not reset
			// m_nCantUpload, so the value stays as loaded.
			if ( cartInfo.type == 0)
			{
				// calcuPrintSizeCount fills the per-size counters from photoList before they are
				// priced.
				cartInfo.calcuPrintSizeCount();
				// Size index passed to getPrintPhotoPrice: 3x4 is 0, 3x5 is 1, D4 is 2, 4x6 is 3,
				// 5x7 is 4, 6x8 is 5, 8x10 is 6, 10x14 is 7, 11x14 is 8, 12x17 is 9 and A4 is 10.
				// getDiscountPrice uses the same indexes. Example with unit prices 200 for index 0
				// and 300 for index 3: 5 prints at 3x4 and 10 at 4x6 give 5*200 + 10*300 = 4,000.
				cartInfo.price = cartInfo.m_n34Count * GlobalFunction.getPrintPhotoPrice(this, 0) 
						+ cartInfo.m_n35Count * GlobalFunction.getPrintPhotoPrice(this, 1)
						+ cartInfo.m_nD4Count * GlobalFunction.getPrintPhotoPrice(this, 2)
						+ cartInfo.m_n46Count * GlobalFunction.getPrintPhotoPrice(this, 3)
						+ cartInfo.m_n57Count * GlobalFunction.getPrintPhotoPrice(this, 4) 
						+ cartInfo.m_n68Count * GlobalFunction.getPrintPhotoPrice(this, 5) 
						+ cartInfo.m_n810Count * GlobalFunction.getPrintPhotoPrice(this, 6) 
						+ cartInfo.m_nA4Count * GlobalFunction.getPrintPhotoPrice(this, 10)
						+ cartInfo.m_n1014Count * GlobalFunction.getPrintPhotoPrice(this, 7) 
						+ cartInfo.m_n1114Count * GlobalFunction.getPrintPhotoPrice(this, 8) 
						+ cartInfo.m_n1217Count * GlobalFunction.getPrintPhotoPrice(this, 9);
				// Prints use the cart_item layout, which has no count controls. Only the edit
				// button, the copy button and the checkbox are wired for this type.
				convertView = inflater.inflate(R.layout.cart_item, null);
				String strTitle = "사진인화 ";
				// m_nPaperType 1 picks one paper label, and any other value picks the other.
				if ( cartInfo.m_nPaperType == 1 )
				{
					strTitle += " (유광)";
				}
				else
				{
					strTitle += " (무광)";
				}
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				// Lists each size with a non-zero count on its own line. A newline is added only
				// when something is already in the string, so the first line has none. Example: 5
				// at 3x4 and 10 at 4x6 give two lines and no size lines for the others. The
				// spacing before each dash differs by size label.
				String strPrintSize = "";
				if ( cartInfo.m_n34Count > 0 )
				{
					strPrintSize = GlobalFunction.getPrintSizeString(0) + "   - " + cartInfo.m_n34Count + "장";
				}
				if ( cartInfo.m_n35Count > 0 )
				{
					if ( !strPrintSize.equals("") )
					{
						strPrintSize += "\n";
					}
					strPrintSize += GlobalFunction.getPrintSizeString(1) + "   - " + cartInfo.m_n35Count + "장";
				}
				if ( cartInfo.m_nD4Count > 0 )
				{
					if ( !strPrintSize.equals("") )
					{
						strPrintSize += "\n";
					}
					strPrintSize += GlobalFunction.getPrintSizeString(2) + "    - " + cartInfo.m_nD4Count + "장";
				}
				if ( cartInfo.m_n46Count > 0 )
				{
					if ( !strPrintSize.equals("") )
					{
						strPrintSize += "\n";
					}
					strPrintSize += GlobalFunction.getPrintSizeString(3) + "   - " + cartInfo.m_n46Count + "장";
				}
				if ( cartInfo.m_n57Count > 0 )
				{
					if ( !strPrintSize.equals("") )
					{
						strPrintSize += "\n";
					}
					strPrintSize += GlobalFunction.getPrintSizeString(4) + "   - " + cartInfo.m_n57Count + "장";
				}
				if ( cartInfo.m_n68Count > 0 )
				{
					if ( !strPrintSize.equals("") )
					{
						strPrintSize += "\n";
					}
					strPrintSize += GlobalFunction.getPrintSizeString(5) + "   - " + cartInfo.m_n68Count + "장";
				}
				if ( cartInfo.m_n810Count > 0 )
				{
					if ( !strPrintSize.equals("") )
					{
						strPrintSize += "\n";
					}
					strPrintSize += GlobalFunction.getPrintSizeString(6) + "  - " + cartInfo.m_n810Count + "장";
				}
				if(cartInfo.m_nA4Count > 0){
					if ( !strPrintSize.equals("") )
					{
						strPrintSize += "\n";
					}
					strPrintSize += GlobalFunction.getPrintSizeString(10) + "  - " + cartInfo.m_nA4Count + "장";
				}
				if ( cartInfo.m_n1014Count > 0 )
				{
					if ( !strPrintSize.equals("") )
					{
						strPrintSize += "\n";
					}
					strPrintSize += GlobalFunction.getPrintSizeString(7) + " - " + cartInfo.m_n1014Count + "장";
				}
				if ( cartInfo.m_n1114Count > 0 )
				{
					if ( !strPrintSize.equals("") )
					{
						strPrintSize += "\n";
					}
					strPrintSize += GlobalFunction.getPrintSizeString(8) + " - " + cartInfo.m_n1114Count + "장";
				}
				if ( cartInfo.m_n1217Count > 0 )
				{
					if ( !strPrintSize.equals("") )
					{
						strPrintSize += "\n";
					}
					strPrintSize += GlobalFunction.getPrintSizeString(9) + " - " + cartInfo.m_n1217Count + "장";
				}
				TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				txtPriceValue.setText(strPrintSize);

				TextView txtCount = (TextView)convertView.findViewById(R.id.txtTotalPrice);
				// Shows the entry total. Prints have no count multiplier, so this is the price
				// computed above.
				txtCount.setText(String.format("%,d원", cartInfo.price));

				if ( cartInfo.photoList.size() > 0 )
				{
					// The preview path is PRINTPHOTO_PREVIEW_DIR, then idx, then /01_preview.jpg,
					// since %02d renders 1 as 01. Nothing is loaded for an entry with no photos,
					// and the layout's image stays.
					String strImgFullPath = String.format("%s%d/%02d_preview.jpg", GlobalConst.PRINTPHOTO_PREVIEW_DIR, cartInfo.idx, 1);					
					Bitmap bitmap = Utils.getSafeDecodeBitmap(strImgFullPath, 1000);
					ImageView imgPhoto = (ImageView)convertView.findViewById(R.id.imgPhoto);
					imgPhoto.setImageBitmap(bitmap);
					// With exactly one photo, the image view's background drawable is removed.
					// With more photos the layout's background stays.
					if ( cartInfo.photoList.size() == 1 )
					{
						ImageView imgPhotoLayer = (ImageView)convertView.findViewById(R.id.imgPhoto);
						imgPhotoLayer.setBackgroundDrawable(null);							
					}
				}	
				// Edit passes the CartInfo to PrintSettingActivity through its static cartInfo
				// field. It rebuilds GalleryContents.selectedThumbIds from the photos whose files
				// still exist, so deleted files drop out of the selection, and then closes the
				// cart.
				View btnEditPrintInfo = convertView.findViewById(R.id.btnEditPrintInfo);
				btnEditPrintInfo.setTag(cartInfo);
				btnEditPrintInfo.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfo = (CartInfo)v.getTag();
						Intent intent = new Intent(CartActivity.this, PrintSettingActivity.class);
						PrintSettingActivity.cartInfo = cartInfo;
						intent.putExtra("fromcart", true);
						GalleryContents.selectedThumbIds.clear();
						for (PrintPhoto photo : cartInfo.photoList)
						{
							File file = new File(photo.m_strFullPath);
							if ( FileManager.isFileExist(file))
							{
								GalleryContents.selectedThumbIds.add(photo.m_lThumbnailId);
							}
						}
						
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
					}
				});				
			} else if(cartInfo.type == 12) {
				// Photobook entries point at a photobook record through photobookidx. A missing
				// record skips the row, but the entry stays in cartList.
				PhotoBookInfo bookInfo = dbAdapter.getNewPhotoBookInfo(cartInfo.photobookidx);
				if ( bookInfo == null ){
					continue;
				}
				// Records saved without m_nPaperType get their paper index rewritten before
				// pricing: 0 becomes 1, and any other value becomes 0. This same object is later
				// given to the editor through the edit button.
				if (bookInfo.m_nPaperType == null){
					if (bookInfo.m_nPaper == 0) bookInfo.m_nPaper = 1;
					else bookInfo.m_nPaper = 0;
				}
				// Picks the BookConfig whose size and cover strings match this product type. The
				// last match wins, and an empty BookConfig is used when none matches.
				BookConfig config = new BookConfig();
				for (int i = 0; i < mPhotoBookConfigInfos.size(); i++){
					BookConfig pConfig = mPhotoBookConfigInfos.get(i);
					if (pConfig.size.equals(GlobalFunction.getPhotoBookSize(bookInfo.m_nProductType)) && 
							pConfig.cover.equals(GlobalFunction.getPhotoBookType(bookInfo.m_nProductType))) {
						config = pConfig;
					}
				}
				cartInfo.m_nCantUpload = 0; 
				// Event prices use -1 to mean unset. Each price part below falls back to its
				// regular price when the matching event field is -1.
				PhotoBookDiscountEventInfo eventInfo = getPhotoBookDiscountEventInfo(bookInfo);
				int nPrice = 0;
				// Base price: the event's discountPrice when it is set, otherwise the plate price
				// for this config and paper.
				if (eventInfo.discountPrice != -1) {
					nPrice = eventInfo.discountPrice;
				} else{ 
					nPrice = GlobalFunction.getPhotoBookRayPlatePrice(bookInfo.m_nProductType, config, GlobalFunction.getPhotoBookPaperTypeWithIdx(bookInfo.m_nProductType, bookInfo.m_nPaper));
				}
				// paper price
				int pagePrice = 0;
				// Paper price. For records with m_nPaperType it takes the plate price, but the
				// total below leaves it out for them. Older records without m_nPaperType pay a
				// separate paper price chosen by the paper code: gp, mp, or anything else as pp.
				// Each can be replaced by the matching event field.
				if(bookInfo.m_nPaperType != null)pagePrice = GlobalFunction.getPhotoBookRayPlatePrice(bookInfo.m_nProductType, config, GlobalFunction.getPhotoBookPaperTypeWithIdx(bookInfo.m_nProductType, bookInfo.m_nPaper));
				else {   
					if(GlobalConst.PAPER_PARAMETERS[bookInfo.m_nPaper].equals("gp")){
						if (eventInfo.gp != -1) {
							pagePrice = eventInfo.gp;
						} else pagePrice = GlobalFunction.getPhotoBookPaperPrice(this, bookInfo.m_nProductType, bookInfo.m_nPaper);
					}
					else if(GlobalConst.PAPER_PARAMETERS[bookInfo.m_nPaper].equals("mp")){
						if (eventInfo.mp != -1) {
							pagePrice = eventInfo.mp;
						} else pagePrice = GlobalFunction.getPhotoBookPaperPrice(this, bookInfo.m_nProductType, bookInfo.m_nPaper);
					}
					else{
						if (eventInfo.pp != -1) {
							pagePrice = eventInfo.pp;
						} else pagePrice = GlobalFunction.getPhotoBookPaperPrice(this, bookInfo.m_nProductType, bookInfo.m_nPaper);
					}
				}
				// price per two extra pages
				int nPageUnitPrice = 0;
				// Price per two extra pages. Records with m_nPaperType use the plate page price.
				// Other records use the event pagePrice for non-pp paper, or the event
				// premiumPagePrice for pp paper. Each falls back to getPhotoBookPagePrice when its
				// event field is -1.
				if(bookInfo.m_nPaperType != null) nPageUnitPrice = GlobalFunction.getPhotoBookRayPlatePagePrice(bookInfo.m_nProductType, config, GlobalFunction.getPhotoBookPaperTypeWithIdx(bookInfo.m_nProductType, bookInfo.m_nPaper));
				else if(!GlobalConst.PAPER_PARAMETERS[bookInfo.m_nPaper].equals("pp")){
					if (eventInfo.pagePrice != -1) nPageUnitPrice = eventInfo.pagePrice;
					else nPageUnitPrice = GlobalFunction.getPhotoBookPagePrice(this, bookInfo.m_nProductType, bookInfo.m_nPaper);
				}
				else if (eventInfo.premiumPagePrice != -1) nPageUnitPrice = eventInfo.premiumPagePrice;
				else nPageUnitPrice = GlobalFunction.getPhotoBookPagePrice(this, bookInfo.m_nProductType, bookInfo.m_nPaper);
				
				// Pages above 24 are charged per pair, with integer division. Example: base
				// 20,000, unit 1,000 and 30 pages give 20,000 + (6/2)*1,000 = 23,000. 31 pages
				// give the same, since 7/2 is 3. Records without m_nPaperType also add pagePrice.
				if(bookInfo.m_nPaperType != null) cartInfo.price = nPrice + ((bookInfo.m_nPageCnt - 24) / 2) * nPageUnitPrice;
				else cartInfo.price = nPrice + pagePrice + ((bookInfo.m_nPageCnt - 24) / 2) * nPageUnitPrice;
				convertView = inflater.inflate(R.layout.cart_bookitem, null);	
				// The cover image is the collage PNG named by m_nBookNo. Hardcovers (type H) get a
				// shadow, and the square variant uses Add88CoverShadow. A file that does not
				// decode leaves the layout's default image.
				Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(bookInfo.m_nBookNo)), 512);							
				if (bitmap != null)
				{
					if (GlobalFunction.getPhotoBookType(bookInfo.m_nProductType).equals("H"))
					{
						if(GlobalFunction.isPhotoBookSquare(bookInfo.m_nProductType)){
							ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
							imgBookPhoto.setImageBitmap(GlobalFunction.Add88CoverShadow(this, bitmap, ""));
						}
						else{
							ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
							imgBookPhoto.setImageBitmap(GlobalFunction.AddCoverShadow(this, bitmap, ""));
						}
					}
					else
					{
						ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
						imgBookPhoto.setImageBitmap(bitmap);
					}					
				}
				String strTitle = bookInfo.m_sTitle;
				if (strTitle != null && !strTitle.equals(""))
				{
					// split takes a regex, and "/n" here is a slash followed by n, not a newline.
					// Splitting and rejoining removes every such marker from the title.
					String[] arrStrTitle = strTitle.split("/n");
					strTitle = "";
					for (int i = 0; i < arrStrTitle.length; i++)
					{
						strTitle += arrStrTitle[i];
					}
					// The length test uses the rejoined title. A title longer
					// than 8 characters is cut to its first 8 plus "...".
					if (strTitle.length() > 8)
					{
						strTitle = strTitle.substring(0, 8) + "...";
					}
				}
				else
				{
					// An empty or null title falls back to the design name, which is shown
					// untrimmed.
					strTitle = bookInfo.m_sDesignName;
				}
				// m_bAiro shows or hides the imgAiro badge on the row.
				if(bookInfo.m_bAiro){
					convertView.findViewById(R.id.imgAiro).setVisibility(View.VISIBLE);
				}else{
					convertView.findViewById(R.id.imgAiro).setVisibility(View.GONE);
				}
				String strPaperType = GlobalFunction.getPhotoBookPaperTypeName(GlobalFunction.getPhotoBookPaperTypeWithIdx(bookInfo.m_nProductType, bookInfo.m_nPaper)) + " ";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				if ( GlobalFunction.getPhotoBookType(bookInfo.m_nProductType).equals("H") )
				{
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(GlobalFunction.getPhotoBookSize(bookInfo.m_nProductType)+ "하드커버 포토북 (" + strPaperType + bookInfo.m_nPageCnt + "P)");
				}
				else
				{
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(GlobalFunction.getPhotoBookSize(bookInfo.m_nProductType) + "소프트커버 포토북 (" + strPaperType + bookInfo.m_nPageCnt + "P)");
				}
				// Count controls. Each control carries the CartInfo and the row's two TextViews as
				// tags, so the handlers below update only this row. setTotalPrice then
				// recalculates the whole order.
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				// The row shows unit price times count with thousands separators. Example: price
				// 23,000 and count 2 show 46,000.
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				// Tapping the count opens CartCountDlg with the current count. A confirmed value
				// replaces count, refreshes the row and recalculates the totals. A cancelled
				// dialog changes nothing.
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();
					}
				});
				
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						// Count up stops at 9999. At 9999 it stays 9999, and the row and totals
						// are refreshed anyway.
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						// Count down stops at 1. At 1 the handler returns without touching the row
						// or the totals.
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});		
				
				// Edit passes the PhotoBookInfo to PhotoBookMakeProductActivity through its static
				// mCurPhotoBook, marks the launch as from the cart, and closes the cart.
				View btnEditBookInfo = convertView.findViewById(R.id.btnEditBook);
 				btnEditBookInfo.setTag(bookInfo);
 				btnEditBookInfo.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						PhotoBookInfo bookInfo = (PhotoBookInfo)v.getTag();
						Intent intent = new Intent(CartActivity.this, PhotoBookMakeProductActivity.class);
						PhotoBookMakeProductActivity.mCurPhotoBook = bookInfo;
						intent.putExtra("fromcart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				}); 
			} else if(cartInfo.type == 9) {
				// Calendars read a NewCalendarInfo through photobookidx. A missing record skips
				// the row.
				NewCalendarInfo bookInfo = dbAdapter.getNewCalendarInfo(cartInfo.photobookidx);
				if ( bookInfo == null  )
				{
					continue;
				}
				cartInfo.m_nCantUpload = 0;
				// S8 calendars carry their own price in m_nDiscountPrice. Other calendars are
				// priced by product type and paper through getCalendarPrice.
				if(bookInfo.m_nProductVersion != null && bookInfo.m_nProductVersion.equals("S8")){
					cartInfo.price = bookInfo.m_nDiscountPrice;
				}
				else{
					cartInfo.price = GlobalFunction.getCalendarPrice(this, bookInfo.m_nProductType, bookInfo.m_nPaper);
				}
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
					
				Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(bookInfo.m_nBookNo)), 512);							
				// For product type 21 the image is set only when the file decoded. For any other
				// type a null bitmap is set as well, which leaves the image view empty.
				if(bookInfo.m_nProductType == 21){
					if ( bitmap != null )
					{
						ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
						imgBookPhoto.setImageBitmap(bitmap);
					}
				}else{
					ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
					imgBookPhoto.setImageBitmap(bitmap);
				}
				String strTitle = bookInfo.m_sCalendarTitle;
				// Product type 33 uses a fixed title instead of m_sCalendarTitle.
				if(bookInfo.m_nProductType == 33){
					strTitle = "포토달력";
				}
				
				String[] arrStrTitle = strTitle.split("/n");
				strTitle = "";
				for (int i = 0; i < arrStrTitle.length; i++)
				{
					strTitle += arrStrTitle[i];
				}
				if (bookInfo.m_sCalendarTitle.length() > 8)
				{
					strTitle = bookInfo.m_sCalendarTitle.substring(0, 8) + "...";
				}
			
				String strPaperType = "";
				// S8 rows show the paper and the month range covered. Two pages are taken off the
				// page count, and the rest is divided by getNewCalendarInc to get the number of
				// months.
				if(bookInfo.m_nProductVersion != null && bookInfo.m_nProductVersion.equals("S8")){
					strPaperType = " (" + GlobalConst.PAPER_NAMES[bookInfo.m_nPaper] + " / ";
					int inc = GlobalFunction.getNewCalendarInc(bookInfo.m_nProductType);
					int pagesize = bookInfo.m_nPageCnt - 2;
					int size = pagesize/inc;
					// zero-based month index of the last month
					int endMonth = bookInfo.m_nStartMonth + size - 1 - 1;
					// Example, if getNewCalendarInc returns 1: start month 11 of year Y and 14
					// pages give 12 months. endMonth = 11 + 12 - 2 = 21, endYear = Y + 21/12 = Y +
					// 1, and 21 % 12 + 1 = 10. The row reads month 11 of Y to month 10 of Y + 1.
					int endYear = bookInfo.m_nStartYear + endMonth/12;
					endMonth = endMonth%12+1;
					
					String datestr = String.format("%d년 %d월 ~ %d년 %d월)", bookInfo.m_nStartYear,bookInfo.m_nStartMonth, endYear, endMonth);
					
					strPaperType += datestr;
					
				}else{
					// Non-S8 calendars show only the paper name from PAPER_NAMES, in parentheses.
					strPaperType = " (" + GlobalConst.PAPER_NAMES[bookInfo.m_nPaper] +")";
				}
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
					
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(GlobalFunction.getCalendarName(bookInfo.m_nProductType) + " 달력" + strPaperType);

				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				// A calendar priced 15,000 with count 3 shows 45,000. The count handlers below
				// follow the same rules as the photobook row.
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();
					}
				});
				
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});		
				
				View btnEditBookInfo = convertView.findViewById(R.id.btnEditBook);
				btnEditBookInfo.setTag(bookInfo);
				// Edit reopens S8 calendars in CalendarS8_DesignUpdateActivity and other calendars
				// in CalendarDesignUpdateActivity, passing the record as the Calendar extra.
				btnEditBookInfo.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						NewCalendarInfo bookInfo = (NewCalendarInfo)v.getTag();
						Intent intent = null;
						if(bookInfo.m_nProductVersion != null && bookInfo.m_nProductVersion.equals("S8")){
							 intent = new Intent(CartActivity.this, CalendarS8_DesignUpdateActivity.class);
						}
						else{
							 intent = new Intent(CartActivity.this, CalendarDesignUpdateActivity.class);
						}
						intent.putExtra("Calendar", bookInfo);
						intent.putExtra("fromcart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});
			} else if(cartInfo.type == 10) {
				// Dica books. Version 1 records use the old price tables. Both formulas charge
				// half the page price for each page over 16.
				DicaBookInfo bookInfo = dbAdapter.getDicaBookInfo(cartInfo.photobookidx);
				if ( bookInfo == null )
				{
					continue;
				}
				cartInfo.m_nCantUpload = 0;
				if ( bookInfo.m_nVersion == 1 )
				{
					// Multiplication happens before the halving. Example: base 15,000, page price
					// 1,001 and 19 pages give 3 * 1,001 = 3,003, halved to 1,501, so the total is
					// 16,501.
					cartInfo.price = GlobalFunction.getDicaBookPriceOld(this, bookInfo.m_nProductType) + (bookInfo.m_nPageCnt - 16)*GlobalFunction.getDicaBookPagePriceOld(this, bookInfo.m_nProductType)/2;
				}
				else
				{
					cartInfo.price = GlobalFunction.getDicaBookPrice(this, bookInfo.m_nProductType) + (bookInfo.m_nPageCnt - 16)*GlobalFunction.getDicaBookPagePrice(this, bookInfo.m_nProductType)/2;
				}
				// Pro books replace the price above with their own base and a threshold of 30
				// pages. Example: 34 pages with page price 2,000 add 4 * 2,000 / 2 = 4,000.
				if ( GlobalFunction.isProBook(bookInfo.m_nProductType) )
				{
					cartInfo.price = GlobalFunction.getDicaBookPrice(this, bookInfo.m_nProductType) + (bookInfo.m_nPageCnt - 30)*GlobalFunction.getDicaBookPagePrice(this, bookInfo.m_nProductType)/2;					
				}
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(bookInfo.m_nBookNo)), 512);							
				// Square books set the bitmap even when decoding returned null. Other shapes keep
				// the layout's image in that case.
				if ( GlobalFunction.isDicaBookSquare(bookInfo.m_nProductType) )
				{
					ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
					imgBookPhoto.setImageBitmap(bitmap);
				}
				else
				{
					if ( bitmap != null )
					{						
						ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
						imgBookPhoto.setImageBitmap(bitmap);						
					}
				}
				String strTitle = bookInfo.m_sTitle;
				// Simple and pro books show fixed product titles instead of m_sTitle. The "/n"
				// markers are removed as for photobooks.
				if ( GlobalFunction.isSimpleBook(bookInfo.m_nProductType))
				{
					strTitle = "심플북";
				}
				else if ( GlobalFunction.isProBook(bookInfo.m_nProductType))
				{
					strTitle = "프로포토북";
				}
				String[] arrStrTitle = strTitle.split("/n");
				strTitle = "";
				for (int i = 0; i < arrStrTitle.length; i++)
				{
					strTitle += arrStrTitle[i];
				}
				if (bookInfo.m_sTitle.length() > 8)
				{
					strTitle = bookInfo.m_sTitle.substring(0, 8) + "...";
				}
				String strPaperType = GlobalConst.PAPER_NAMES[bookInfo.m_nPaper];
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				if ( GlobalFunction.isSimpleBook(bookInfo.m_nProductType))
				{
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(GlobalFunction.getSimpleBookSizeForDisplay(bookInfo.m_nProductType)+ " / 거치대");
				}
				else if ( GlobalFunction.isProBook(bookInfo.m_nProductType))
				{
					// Copper position code "2" selects the lower-right label. Any other code shows
					// the centre label. The line then lists size, leather name, copper name,
					// position, tooling name and page count.
					String strCopperPos = "중앙";
					if(bookInfo.m_sLeatherCopper_Pos.equals("2")) strCopperPos = "우측하단";
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(GlobalFunction.getDicaBookSize(bookInfo.m_nProductType)+ " / 레더 / " + bookInfo.m_sLeatherName +
							" / " + bookInfo.m_sLeatherCopper_Name + " / " + strCopperPos + "/ " + bookInfo.m_sLeatherTooling_Name + " / " + bookInfo.m_nPageCnt+"p");
				}
				else
				{
					if ( GlobalFunction.getDicaBookType(bookInfo.m_nProductType).equals("H"))
					{
						if ( bookInfo.m_nVersion == 1 )
						{
							TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
							txtBookType.setText(GlobalFunction.getDicaBookSize(bookInfo.m_nProductType)+ " 소프트커버 인화포토북 (" + bookInfo.m_nPageCnt + "P)");
						}
						else
						{						
							TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
							txtBookType.setText(GlobalFunction.getDicaBookSize(bookInfo.m_nProductType)+ " 하드커버 인화포토북 (" + bookInfo.m_nPageCnt + "P)");
						}
					}
					else if ( GlobalFunction.getDicaBookType(bookInfo.m_nProductType).equals("S"))
					{
						TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
						txtBookType.setText(GlobalFunction.getDicaBookSize(bookInfo.m_nProductType)+ " 소프트커버 인화포토북 (" + bookInfo.m_nPageCnt + "P)");
					}
					else
					{
						TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
						txtBookType.setText(GlobalFunction.getDicaBookSize(bookInfo.m_nProductType) + " 레더/패브릭 인화포토북 (" + bookInfo.m_nPageCnt + "P)");
					}
				}
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				// A dica book priced 16,501 with count 2 shows 33,002. The count handlers match
				// the other book rows.
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				View btnEditBookInfo = convertView.findViewById(R.id.btnEditBook);
				btnEditBookInfo.setTag(bookInfo);
				// Edit picks the editor by book kind: simple books, then pro books. Otherwise it
				// uses the current dicabook editor, replaced by the olddicabook one for version 1
				// records.
				btnEditBookInfo.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						DicaBookInfo bookInfo = (DicaBookInfo)v.getTag();
						Intent intent = null;
						if(GlobalFunction.isSimpleBook(bookInfo.m_nProductType))
							intent = new Intent(CartActivity.this, DicaBookMakeProductActivity.class);
						else if(GlobalFunction.isProBook(bookInfo.m_nProductType))
							intent = new Intent(CartActivity.this, fenralix.app.dicabook.probook.DicaBookMakeProductActivity.class);
						else{
							intent = new Intent(CartActivity.this, fenralix.app.dicabook.DicaBookMakeProductActivity.class);
							if(bookInfo.m_nVersion == 1)
								intent = new Intent(CartActivity.this, fenralix.app.olddicabook.DicaBookMakeProductActivity.class);
						}						
						intent.putExtra("DicaBook", bookInfo);
						intent.putExtra("fromcart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});
			} else if(cartInfo.type == 11) {
				KidsBookInfo bookInfo = dbAdapter.getKidsBookInfo(cartInfo.photobookidx);
				if ( bookInfo == null )
				{
					continue;
				}
				cartInfo.m_nCantUpload = 0;
				// Kids books are priced by product type and page count in a single lookup.
				cartInfo.price = GlobalFunction.getKidsBookPrice(this, bookInfo.m_nProductType, bookInfo.m_nPageCnt);
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(bookInfo.m_nBookNo)), 512);							
				// Type 1 gets the 8x8 cover shadow, and type 2 shows the plain image. Either is
				// set only when the file decoded; other types show no image.
				if(bookInfo.m_nProductType == 1){
					if ( bitmap != null )
					{
						ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);	
						imgBookPhoto.setImageBitmap(GlobalFunction.Add88CoverShadow(this, bitmap, ""));
					}
				} else if(bookInfo.m_nProductType == 2 && bitmap != null) {
					ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
					imgBookPhoto.setImageBitmap(bitmap);
				}
				
				String strTitle = bookInfo.m_sTitle;
				
				String[] arrStrTitle = strTitle.split("/n");
				strTitle = "";
				for (int i = 0; i < arrStrTitle.length; i++)
				{
					strTitle += arrStrTitle[i];
				}
				if (bookInfo.m_sTitle.length() > 8)
				{
					strTitle = bookInfo.m_sTitle.substring(0, 8) + "...";
				}
				String strPaperType = GlobalConst.PAPER_NAMES[bookInfo.m_nPaper];
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);				
				// Only product types 1 and 2 get a label with the page count. Other types keep the
				// layout's text.
				if ( bookInfo.m_nProductType == 1 )
				{
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText("8x8하드커버 키즈곰곰북 (" + bookInfo.m_nPageCnt + "P)");
				}
				else if ( bookInfo.m_nProductType == 2 )
				{
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText("8x8소프트커버 키즈곰곰북 (" + bookInfo.m_nPageCnt + "P)");
				}
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				View btnEditBookInfo = convertView.findViewById(R.id.btnEditBook);
				btnEditBookInfo.setTag(bookInfo);
				// Edit opens KidsBookMakeProductActivity with the record as the KIDSBOOK extra.
				btnEditBookInfo.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						KidsBookInfo bookInfo = (KidsBookInfo)v.getTag();
						Intent intent = new Intent(CartActivity.this, KidsBookMakeProductActivity.class);
						intent.putExtra("KIDSBOOK", bookInfo);
						intent.putExtra("fromcart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});
			} else if(cartInfo.type == 13){
				cartInfo.m_nCantUpload = 0;
				// Photo frames are stored per cart entry under cartInfo.idx and carry their own
				// price. There is no null check here, so the record is expected to exist.
				NewPhotoFrameInfo photoframeInfo = dbAdapter.getPhotoFrameCartInfo(cartInfo.idx);				
				cartInfo.price = photoframeInfo.m_nPrice;
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);	
				// External frames replace the row just inflated with cart_newphotoframe and show a
				// personal-delivery icon. Tapping the icon explains separate shipping. The first
				// inflated view is discarded.
				if(GlobalFunction.isExternalPhotoFrame(photoframeInfo.m_nProductType)){
					convertView = inflater.inflate(R.layout.cart_newphotoframe, null);
					convertView.findViewById(R.id.imgPersonalDelivery).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.imgPersonalDelivery).setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							new Alert1Dlg(CartActivity.this, "알림", "5~7일이내(휴일제외) 제작발송상품입니다\n제작 공장의 위치가 상이하여 별도 배송되며,\n국내배송만 가능합니다.").show();						
						}
					});
				}	
				Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getPhotoFrameSkinByCartIdx(cartInfo.idx), 512);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = GlobalFunction.getPhotoFrameName(photoframeInfo.m_nProductType) + "액자";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				String strBookType = photoframeInfo.m_BookSize;
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				// External frames extend the line with the frame name and size, and a paper label
				// picked by m_nPaperType 0 or any other value.
				if(GlobalFunction.isExternalPhotoFrame(photoframeInfo.m_nProductType)){
					if(photoframeInfo.m_nPaperType == 0){
						txtBookType.setText(photoframeInfo.m_BookSize +" "+GlobalFunction.getPhotoFrameName(photoframeInfo.m_nProductType) + photoframeInfo.m_sSize + " | 유광");
					}else{
						txtBookType.setText(photoframeInfo.m_BookSize +" "+GlobalFunction.getPhotoFrameName(photoframeInfo.m_nProductType) + photoframeInfo.m_sSize + " | 무광");
					}
				}
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				// The row shows the stored frame price times count. Example: 25,000 times 2 shows
				// 50,000.
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				// The edit button carries the frame record, and its label is changed to the edit
				// label. It opens PhotoFrameMakeProductActivity with the record as the PhotoFrame
				// extra.
				convertView.findViewById(R.id.btnEditBook).setTag(photoframeInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						NewPhotoFrameInfo bookInfo = (NewPhotoFrameInfo)v.getTag();					
						Intent intent = new Intent(CartActivity.this, PhotoFrameMakeProductActivity.class);
						intent.putExtra("PhotoFrame", bookInfo);
						intent.putExtra("fromcart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});		
			}else if(cartInfo.type == 20){
				cartInfo.m_nCantUpload = 0;
				// Canvas frames always use the cart_newphotoframe layout with the
				// separate-delivery notice, and take their price from the stored record.
				CanvasFrameInfo photoframeInfo = dbAdapter.getCanvasFrameCartInfo(cartInfo.idx);				
				cartInfo.price = photoframeInfo.m_nPrice;
				
				convertView = inflater.inflate(R.layout.cart_newphotoframe, null);
				convertView.findViewById(R.id.imgPersonalDelivery).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.imgPersonalDelivery).setOnClickListener(new OnClickListener() {						
					@Override
					public void onClick(View v) {
						new Alert1Dlg(CartActivity.this, "알림", "5~7일이내(휴일제외) 제작발송상품입니다\n제작 공장의 위치가 상이하여 별도 배송되며,\n국내배송만 가능합니다.").show();						
					}
				});
				Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getCanvasFrameSkinByCartIdx(cartInfo.idx), 512);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = "캔버스 액자";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				// The line shows size and design name, separated by a bar.
				String strBookType = photoframeInfo.m_BookSize +" | "+photoframeInfo.m_Design.name;
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				convertView.findViewById(R.id.btnEditBook).setTag(photoframeInfo);
				// Edit opens CanvasFrameMakeProductActivity with the record as the CanvasFrame
				// extra.
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CanvasFrameInfo bookInfo = (CanvasFrameInfo)v.getTag();					
						Intent intent = new Intent(CartActivity.this, CanvasFrameMakeProductActivity.class);
						intent.putExtra("CanvasFrame", bookInfo);
						intent.putExtra("fromcart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});		
			}
			else if (cartInfo.type == 2 )
			{
				cartInfo.m_nCantUpload = 0;
				// Type 2 rows need the frame info. When it is missing, the row is skipped.
				PhotoFrameInfo frameInfo = cartInfo.getPhotoFrameInfo();
				// Type 2 entries store their frame data on the CartInfo itself, not in a separate
				// table.
				if ( frameInfo == null )
				{
					continue;
				}
				// Price is the frame price plus the frame library price when a library item is
				// attached. Example: frame 25,000 and library 5,000 give 30,000.
				cartInfo.price = frameInfo.price;
				FrameLibrary frameLibrary = cartInfo.getFrameLibraryInfo();
				if ( frameLibrary != null )
				{
					cartInfo.price += frameLibrary.price;
				}
				convertView = inflater.inflate(R.layout.cart_bookitem, null);
				// The preview is the collage PNG named printframe_ followed by the cart index.
				String strImgPath = String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, "printframe_"+String.valueOf(cartInfo.idx));
				Bitmap bitmap = Utils.getSafeDecodeBitmap(strImgPath, 512);	
				
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = frameInfo.size + " inch";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				String strFrameName = "일반";
				// m_nFrameType 0 gives one frame label and any other value the other label,
				// followed by the frame name.
				if ( cartInfo.m_nFrameType == 0 )
				{
					strFrameName = "일반";
				}		
				else
				{
					strFrameName = "매트";
				}
				strFrameName+="액자 > "+frameInfo.name;
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strFrameName);	
	
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				// For this type m_nPrintSize carries the frame id and m_nPaperType the frame
				// library id, as the frameid and flid extras show. cartidx is read back as Long
				// because idx is boxed when stored as a tag.
				convertView.findViewById(R.id.btnEditBook).setTag(cartInfo.idx);
				convertView.findViewById(R.id.btnEditBook).setTag(R.string.KEY_PARAM_1, cartInfo.m_nPrintSize);
				convertView.findViewById(R.id.btnEditBook).setTag(R.string.KEY_PARAM_2, cartInfo.m_nPaperType);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						long cartIdx = (Long)v.getTag();
						int nFrameId = (Integer)v.getTag(R.string.KEY_PARAM_1);
						int nFrameLibraryId = (Integer)v.getTag(R.string.KEY_PARAM_2);
						Intent intent = new Intent(CartActivity.this, PhotoFrameSelectActivity.class);
						intent.putExtra("cartidx", cartIdx);
						intent.putExtra("flid", nFrameLibraryId);
						intent.putExtra("frameid", nFrameId);
						intent.putExtra("fromcart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});		
			} else if ( cartInfo.type == 3 )
			{
				cartInfo.m_nCantUpload = 0;
				// Phone cases need the case record, the phone model and the case style. If any
				// lookup returns null, the row is skipped.
				PhoneCaseInfo phoneCaseInfo = cartInfo.getPhoneCaseInfo();
				PhoneInfo phoneInfo = cartInfo.getPhoneInfo(this);
				CaseInfo caseInfo = cartInfo.getCaseInfo(this);
				if ( phoneCaseInfo == null || phoneInfo == null || caseInfo == null )
				{
					continue;
				}
				// The unit price is phoneInfo.dPrice parsed as an int. A non-numeric value throws
				// out of ShowCartData.
				cartInfo.price = Integer.parseInt(phoneInfo.dPrice);
				convertView = inflater.inflate(R.layout.cart_bookitem, null);
				String strImgPath = String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, "phonecase_"+String.valueOf(cartInfo.idx));
				Bitmap bitmap = Utils.getSafeDecodeBitmap(strImgPath, 512);		
				
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);										
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = "폰케이스";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				// The model name is cut at the first '['. Example: "Model A[red]" shows as "Model
				// A".
				String[] arrName = phoneInfo.name.split("\\[");				
				String strCaseType = "터프케이스";
				// Case type 1 picks one case label, and any other value the default label.
				if ( phoneInfo.type == 1 )
				{
					strCaseType = "하드케이스";
				}
 				strTitle = arrName[0] + " | " + strCaseType;
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strTitle);	
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();					
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						// Entries whose phone size is Note9s refuse changes from these buttons and
						// show a toast instead.
						if (cartInfoSub.getPhoneCaseInfo().phoneSize.equals("Note9s")){
							Toast.makeText(CartActivity.this, "이 상품은 수량을 변경할수 없습니다.", Toast.LENGTH_SHORT).show();
							return;
						}
						
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						if (cartInfoSub.getPhoneCaseInfo().phoneSize.equals("Note9s")){
							Toast.makeText(CartActivity.this, "이 상품은 수량을 변경할수 없습니다.", Toast.LENGTH_SHORT).show();
							return;
						}
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				// Edit reopens PhoneCasePhotoSettingActivity with the cart index, phone size, case
				// id and case type. The case type is boxed to Long so it can be read back with one
				// cast.
				convertView.findViewById(R.id.btnEditBook).setTag(cartInfo.idx);
				convertView.findViewById(R.id.btnEditBook).setTag(R.string.KEY_PARAM_1, cartInfo.m_phoneSize);
				convertView.findViewById(R.id.btnEditBook).setTag(R.string.KEY_PARAM_2, cartInfo.m_caseId);
				convertView.findViewById(R.id.btnEditBook).setTag(R.string.KEY_PARAM_3, Long.valueOf(cartInfo.m_caseType));
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						long cartIdx = (Long)v.getTag();
						String strPhoneSize = (String)v.getTag(R.string.KEY_PARAM_1);
						String strCaseId = (String)v.getTag(R.string.KEY_PARAM_2);
						long nCaseType = (Long)v.getTag(R.string.KEY_PARAM_3);
						Intent intent = new Intent(CartActivity.this, PhoneCasePhotoSettingActivity.class);
						intent.putExtra("cartidx", cartIdx);
						intent.putExtra("phoneSize", strPhoneSize);
						intent.putExtra("caseId", strCaseId);
						intent.putExtra("caseType", nCaseType);
						intent.putExtra("fromcart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});		
			}
			else if ( cartInfo.type == 4)
			{
				// Older calendars are priced by cover type, with paper fixed at 1.
				CalendarInfo bookInfo = dbAdapter.getCalendarInfo(cartInfo.photobookidx);
				if ( bookInfo == null )
				{
					continue;
				}
				cartInfo.m_nCantUpload = 0;
				cartInfo.price = GlobalFunction.getCalendarPrice(this, bookInfo.m_nCoverType, 1);
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(bookInfo.m_nBookNo)), 512);							
				// Cover types 11 and 33 set the image only when decoding succeeded and show fixed
				// labels below. Other covers set the bitmap even when it is null and keep the
				// layout's label.
				if(bookInfo.m_nCoverType == 11){
					if ( bitmap != null )
					{
						ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
						imgBookPhoto.setImageBitmap(bitmap);
					}
				}
				else if(bookInfo.m_nCoverType == 33){
					if ( bitmap != null )
					{
						ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
						imgBookPhoto.setImageBitmap(bitmap);
					}
				}
				else{
					ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
					imgBookPhoto.setImageBitmap(bitmap);
				}
				
				String strTitle = bookInfo.m_sPhotoBookTitle;
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				if(bookInfo.m_nCoverType == 11){
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText("탁상용 스탠다드 달력");
				}
				else if(bookInfo.m_nCoverType == 33){
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText("탁상용 미니 달력");
				}
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				View btnEditBookInfo = convertView.findViewById(R.id.btnEditBook);
				btnEditBookInfo.setTag(bookInfo);
				// Edit opens CalendarCoverActivity with the record as the CALENDAR extra.
				btnEditBookInfo.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CalendarInfo bookInfo = (CalendarInfo)v.getTag();
						
						Intent intent = new Intent(CartActivity.this, CalendarCoverActivity.class);							
						intent.putExtra("CALENDAR", bookInfo);
						intent.putExtra("fromcart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});
			} else if ( cartInfo.type == 5)
			{
				cartInfo.m_nCantUpload = 0;
				// Print products. Missing records, and records with m_nProductKind -1, are
				// skipped. Kinds other than 0 to 4 reach the final else below and are skipped too.
				PrintProductCartInfo bookInfo = dbAdapter.getPrintProductCartInfo(cartInfo.idx);
				if ( bookInfo == null || bookInfo.m_nProductKind ==  -1)
				{
					continue;
				} 
				
				String strTitle = "분할사진인화";				
				String strName;
				if ( bookInfo.m_nProductKind == 0 )
				{
					// ID photos: if the app named by EZPHOTO_APP_NAME is installed, the event
					// price applies; otherwise the discount price. An empty size falls back to
					// id_1, and any failure in the lookup retries with the discount price of id_1.
					boolean APPINSTALLED = GlobalFunction.appInstalledOrNot(this, GlobalConst.EZPHOTO_APP_NAME);
					String size = bookInfo.xmlInfo.getBook_size();
					if("".equals(size)) size = "id_1";
					try {
						if(APPINSTALLED) cartInfo.price = (int)PrintIDServerXML.getPriceInfoBySize(this, size).getEventPrice();
						else cartInfo.price = (int)PrintIDServerXML.getPriceInfoBySize(this, size).getDisCountPrice();
					} catch (Exception e) {
						cartInfo.price = (int)PrintIDServerXML.getPriceInfoBySize(this, "id_1").getDisCountPrice();
					}

					strName = bookInfo.xmlInfo.getName();
					strTitle = "증명사진인화";
				}					
				else if ( bookInfo.m_nProductKind == 1 )
				{			
					// Wallet prints always use the E5x3.5 price, whatever the stored size.
					cartInfo.price = (int)PrintWalletServerXML.getPriceInfoBySize(this, "E5x3.5").getDisCountPrice();

					strName = bookInfo.xmlInfo.getName();				
					strTitle = "지갑사진인화";				
				}
				else if ( bookInfo.m_nProductKind == 2 )
				{
					// Polaroid, square and partition prints look up their price by the design's
					// category number. m_nProductType only picks the size label.
					cartInfo.price = (int)PrintPolaroidServerXML.getPriceInfoBySize(this, bookInfo.xmlInfo.getCategoryNo()).getDisCountPrice();

					strName = "";
					if ( bookInfo.m_nProductType == 0 )
					{
						strName += "오리지널";
					}
					else if ( bookInfo.m_nProductType == 1 )
					{
						strName += "미디엄";
					}
					else if ( bookInfo.m_nProductType == 2 )
					{
						strName += "와이드";
					}
					strName += " | "  + bookInfo.xmlInfo.getName();				
					strTitle = "폴라로이드사진인화";
				}
				else if ( bookInfo.m_nProductKind == 3 )
				{
					cartInfo.price = (int)PrintSquareServerXML.getPriceInfoBySize(this, bookInfo.xmlInfo.getCategoryNo()).getDisCountPrice();

					strName = "";
					// Square labels by product type: 0 is 4x4, 1 is 5x5, 2 is 6x6, 3 is 11x11 and
					// 4 is 12x12. Other values leave the label empty before the design name.
					if ( bookInfo.m_nProductType == 0 )
					{
						strName += "4x4";
					}
					else if ( bookInfo.m_nProductType == 1 )
					{
						strName += "5x5";
					}
					else if ( bookInfo.m_nProductType == 2 )
					{
						strName += "6x6";
					}
					else if ( bookInfo.m_nProductType == 3 )
					{
						strName += "11x11";
					}
					else if ( bookInfo.m_nProductType == 4 )
					{
						strName += "12x12";
					}
					strName += " | " + bookInfo.xmlInfo.getName();
					strTitle = "정사각형사진인화";
				}					
				else if(bookInfo.m_nProductKind == 4)
				{
					cartInfo.price = (int)PrintPartitionServerXML.getPriceInfoBySize(this, bookInfo.xmlInfo.getCategoryNo()).getDisCountPrice();

					strName = "";
					if ( bookInfo.m_nProductType == 0 )
					{
						strName += "미니";
					}
					else if ( bookInfo.m_nProductType == 1 )
					{
						strName += "오리지널";
					}
					else if ( bookInfo.m_nProductType == 2 )
					{
						strName += "라지";
					}
					strName += " | " + bookInfo.xmlInfo.getName();

					// Partition prints add the frame's price and name only when both the frame id
					// and the frame image are non-empty.
					if(!bookInfo.xmlFrameInfo.getId().equals("") && !bookInfo.xmlFrameInfo.getImg().equals("")){
						cartInfo.price += bookInfo.xmlFrameInfo.getPrice();
						strName += " | " + bookInfo.xmlFrameInfo.getName() + "액자";
					}
				}
				else
				{
					continue;
				}				
				
				// The description is the name, a paper label for m_nPaperType 1 or any other
				// value, and a correction label when m_nBrightStatus is above 0.
				String strBookType = strName + String.format("%s%s", " | ", bookInfo.m_nPaperType == 1 ? "유광" : "무광");
				strBookType += bookInfo.m_nBrightStatus > 0 ? " | 보정" : "";
			
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getPrintProductSkinByCartIdx(cartInfo.idx), 512);							
				// Every kind that reaches this point (0 to 4) gets a border around its preview.
				if(bookInfo.m_nProductKind == 3 || bookInfo.m_nProductKind == 2 || bookInfo.m_nProductKind == 4 || bookInfo.m_nProductKind == 1 || bookInfo.m_nProductKind == 0){
					bitmap = GlobalFunction.AddBorder(this, bitmap);
				}
				
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();					
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				convertView.findViewById(R.id.btnEditBook).setTag(cartInfo.idx);
				convertView.findViewById(R.id.btnEditBook).setTag(R.string.KEY_PARAM_1, bookInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						long cartIdx = (Long)v.getTag();
						PrintProductCartInfo bookInfo = (PrintProductCartInfo)v.getTag(R.string.KEY_PARAM_1);
						// Edit copies the stored design and frame data into new info objects and
						// opens the settings screen for the kind. Kinds 0 to 3 pass paper and
						// brightness as key_param4 and key_param5. Kind 4 uses key_param4 as a
						// has-frame flag and key_param5 for the frame, and moves paper and
						// brightness to key_param6 and key_param7.
						PrintProductXmlInfo xmlInfo = new PrintProductXmlInfo();
						
						xmlInfo.setCategoryNo(bookInfo.xmlInfo.getCategoryNo());
						xmlInfo.setId(bookInfo.xmlInfo.getId());
						xmlInfo.setName(bookInfo.xmlInfo.getName());
						xmlInfo.setXml(bookInfo.xmlInfo.getXml());
						xmlInfo.setPath(bookInfo.xmlInfo.getPath());
						xmlInfo.setBook_size(bookInfo.xmlInfo.getBook_size());
						xmlInfo.setBook_type(bookInfo.xmlInfo.getBook_type());
						
						PrintProductFrameXmlInfo xmlFrameInfo = new PrintProductFrameXmlInfo();

						xmlFrameInfo.setId(bookInfo.xmlFrameInfo.getId());
						xmlFrameInfo.setName(bookInfo.xmlFrameInfo.getName());
						xmlFrameInfo.setImg(bookInfo.xmlFrameInfo.getImg());
						xmlFrameInfo.setPrice(bookInfo.xmlFrameInfo.getPrice());
						
						Intent intent = null;
						if ( bookInfo.m_nProductKind == 0 )
						{
							intent = new Intent(CartActivity.this, PhotoSettingActivity.class);
							intent.putExtra("key_param1", cartIdx);
							intent.putExtra("key_param2", bookInfo.m_nProductType);						
							intent.putExtra("key_param3", xmlInfo);
							intent.putExtra("key_param4", bookInfo.m_nPaperType);
							intent.putExtra("key_param5", bookInfo.m_nBrightStatus);
						}
						else if ( bookInfo.m_nProductKind == 1 )
						{							
							intent = new Intent(CartActivity.this, fenralix.app.photoprint.wallet.PhotoSettingActivity.class);
							intent.putExtra("key_param1", cartIdx);
							intent.putExtra("key_param2", bookInfo.m_nProductType);						
							intent.putExtra("key_param3", xmlInfo);
							intent.putExtra("key_param4", bookInfo.m_nPaperType);
							intent.putExtra("key_param5", bookInfo.m_nBrightStatus);
						}
						else if ( bookInfo.m_nProductKind == 2 )
						{							
							intent = new Intent(CartActivity.this, fenralix.app.photoprint.polaroid.PhotoSettingActivity.class);
							intent.putExtra("key_param1", cartIdx);
							intent.putExtra("key_param2", bookInfo.m_nProductType);						
							intent.putExtra("key_param3", xmlInfo);
							intent.putExtra("key_param4", bookInfo.m_nPaperType);
							intent.putExtra("key_param5", bookInfo.m_nBrightStatus);
						}
						else if ( bookInfo.m_nProductKind == 3 )
						{						
							intent = new Intent(CartActivity.this, fenralix.app.photoprint.square.PhotoSettingActivity.class);
							intent.putExtra("key_param1", cartIdx);
							intent.putExtra("key_param2", bookInfo.m_nProductType);						
							intent.putExtra("key_param3", xmlInfo);
							intent.putExtra("key_param4", bookInfo.m_nPaperType);
							intent.putExtra("key_param5", bookInfo.m_nBrightStatus);
						}
						else if ( bookInfo.m_nProductKind == 4 )
						{
							intent = new Intent(CartActivity.this, fenralix.app.photoprint.partition.PhotoSettingActivity.class);
							intent.putExtra("key_param1", cartIdx);
							intent.putExtra("key_param2", bookInfo.m_nProductType);
							intent.putExtra("key_param3", xmlInfo);
							if(bookInfo.xmlFrameInfo.getId().equals("") || bookInfo.xmlFrameInfo.getImg().equals("")) {
								intent.putExtra("key_param4", false);
							} else {
								intent.putExtra("key_param4", true);
								intent.putExtra("key_param5", xmlFrameInfo);
							}
							intent.putExtra("key_param6", bookInfo.m_nPaperType);
							intent.putExtra("key_param7", bookInfo.m_nBrightStatus);
						}
						else
						{
							return;
						}
						
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});		
			} else if (cartInfo.type == 6 ) {
				cartInfo.m_nCantUpload = 0;
				MetalFrameCartInfo bookInfo = dbAdapter.getMetalFrameCartInfo(cartInfo.idx);
				if ( bookInfo == null )
				{
					continue;
				}
				// Metal frames: the size type becomes a size string that both titles the row and
				// keys the server price.
				String strSize = GlobalFunction.getMetalFrameSizeString(bookInfo.m_nSizeType);
				String strTitle = "메탈액자";				
				strTitle += " " + strSize;
				String strBookType = bookInfo.xmlInfo.name;
				cartInfo.price = (int)MetalFrameServerXML.getPriceInfoBySize(this, strSize).getDisCountPrice();
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getMetalFrameSkinByCartIdx(cartInfo.idx), 512);							
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();					
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				convertView.findViewById(R.id.btnEditBook).setTag(cartInfo.idx);
				convertView.findViewById(R.id.btnEditBook).setTag(R.string.KEY_PARAM_1, bookInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						long cartIdx = (Long)v.getTag();
						MetalFrameCartInfo bookInfo = (MetalFrameCartInfo)v.getTag(R.string.KEY_PARAM_1);
						// Edit builds a new MetalFrameXmlInfo from the stored one. Its type
						// doubles as the SEL_SIZE extra.
						MetalFrameXmlInfo xmlInfo = new MetalFrameXmlInfo();
						
						xmlInfo.id = bookInfo.xmlInfo.id;
						xmlInfo.name = bookInfo.xmlInfo.name;
						xmlInfo.xml = bookInfo.xmlInfo.xml;
						xmlInfo.path = bookInfo.xmlInfo.path;
						xmlInfo.type = bookInfo.xmlInfo.type;

						Intent intent = new Intent(CartActivity.this, MetalFramePhotoSettingActivity.class);
						intent.putExtra("From_Cart", true);
						intent.putExtra("key_param1", cartIdx);
						intent.putExtra("SEL_SIZE", xmlInfo.type);
						intent.putExtra("SEL_DESIGN", xmlInfo);
	
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});		
			} else if (cartInfo.type == 7
					|| cartInfo.type == 17) {			
				cartInfo.m_nCantUpload = 0;
				PhotoPackCartInfo bookInfo = dbAdapter.getPhotoPackCartInfo(cartInfo.idx);
				if(bookInfo == null) continue;
				// The theme comes from a separate theme database, opened and closed around the
				// single read.
				PhotoPackThemeDbAdapter photoPackThemeDBAdapter = new PhotoPackThemeDbAdapter(this);
				
				photoPackThemeDBAdapter.open();
				PhotoPackThemeInfo themeInfo = photoPackThemeDBAdapter.getLocalPackTheme(bookInfo.theme_idx);
				photoPackThemeDBAdapter.close();
									
				String photopackSize = bookInfo.sizeType;
				String photopackCover = bookInfo.coverType; 
				String strTitle = "포토팩";
				// Type 17 uses a different title. Its pricing and editing are the same as type 7.
				if(cartInfo.type == 17){
					strTitle = "아이체린지 포토팩";
				}
				// sizeType has the form WxH. Equal parts pick the square label and unequal parts
				// the polaroid label; a value without 'x' gets no shape label. Example: "4x4" is
				// square and "3x4" is polaroid.
				String[] sizeTmp = photopackSize.split("x");
				String strBookType = "";
				if(sizeTmp.length > 1){
					if(sizeTmp[0].equals(sizeTmp[1])) strBookType += "스퀘어 ";
					else strBookType += "폴라로이드 ";				
				}
				
				strBookType += " (" + themeInfo.name + ")";
				
				// Price is looked up from the cover type and the size type together.
				cartInfo.price = GlobalFunction.getPhotoPackDiscountPrice(this, photopackCover, photopackSize);
				convertView = inflater.inflate(R.layout.cart_bookitem, null);
					
				Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getPhotoPackSkinByCartIdx(cartInfo.idx), 512);			
				bitmap = GlobalFunction.AddBorder(this, bitmap);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();					
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				convertView.findViewById(R.id.btnEditBook).setTag(cartInfo.idx);
				convertView.findViewById(R.id.btnEditBook).setTag(R.string.KEY_PARAM_1, bookInfo);
				// Edit opens PhotoPackPhotoSettingActivity with the cart index, cover and size.
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						long cartIdx = (Long)v.getTag();
						PhotoPackCartInfo bookInfo = (PhotoPackCartInfo)v.getTag(R.string.KEY_PARAM_1);
						
						Intent intent = new Intent(CartActivity.this, PhotoPackPhotoSettingActivity.class);
						intent.putExtra("From_Cart", true);
						intent.putExtra("key_param1", cartIdx);
						intent.putExtra("SEL_COVER", bookInfo.coverType);
						intent.putExtra("SEL_SIZE", bookInfo.sizeType);
	
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});		
			} else if (cartInfo.type == 30 ) {
				
				cartInfo.m_nCantUpload = 0;
				LongStickerProductInfo bookInfo = dbAdapter.getLongSticker(cartInfo.photobookidx);
				
				// Long stickers take the first server price when the list is non-empty. A lookup
				// or parse failure falls back to the stored price, and an empty list leaves the
				// price as loaded from the database.
				try {
					ArrayList<String> tmp = new ArrayList<String>();
					tmp = LongStickerServerXML.getProductPrice(this, false);
					if (tmp.size() > 0) {
						cartInfo.price = Integer.parseInt(tmp.get(0));
					}
				} catch (Exception e) {
					cartInfo.price = bookInfo.m_nPrice;
				}
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);	
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.LONGSTICKER_DELEGATE_PATH_PREFIX, String.valueOf(bookInfo.m_nBookNo)), 512);							
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = "롱포토 스티커";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				// The line shows m_nPageCnt as a sheet count.
				String strBookType = bookInfo.m_nPageCnt+"장";
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();					
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				convertView.findViewById(R.id.btnEditBook).setTag(bookInfo);
				// Edit goes through gotoEdit, which opens LongStickerMakeProductActivity.
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						gotoEdit(cartInfo);
					}
				});
			} else if ( cartInfo.type == 14)
			{
				cartInfo.m_nCantUpload = 0;
				XbannerPhotoInfo bookInfo = dbAdapter.getXbannerCartInfo(cartInfo.idx);				
				// Mini banners take the design's sale_price.
				cartInfo.price = bookInfo.m_Design.sale_price;				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getXbannerSkinByCartIdx(cartInfo.idx), 512);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = "미니배너";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				String bookSize = "중형";
				// Sizes 6x13 and 6x12 get the small label, and anything else the medium label.
				if(bookInfo.m_Design.book_size.equals("6x13") || bookInfo.m_Design.book_size.equals("6x12"))
					bookSize = "소형";
								
				// The line shows the size label, the paper type and the output option, separated
				// by bars.
				String strBookType = bookSize+" | "+ bookInfo.m_nPaperType +" | "+ bookInfo.m_sOutput;
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();					
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				convertView.findViewById(R.id.btnEditBook).setTag(bookInfo);
				// Edit passes the record and the cart index to XbannerEditActivity.
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						XbannerPhotoInfo bookInfo = (XbannerPhotoInfo)v.getTag();
						Intent intent = new Intent(CartActivity.this, XbannerEditActivity.class);
						intent.putExtra("Xbanner", bookInfo);
						intent.putExtra("key_param1", cartInfo.idx);
						intent.putExtra("From_Cart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);						
						finish();						
					}
				});	
				
			}else if(cartInfo.type == 19){

				cartInfo.m_nCantUpload = 0;
				FourCutInfo bookInfo = dbAdapter.getFourCutCartInfo(cartInfo.idx,this);				
				cartInfo.price = bookInfo.m_Design.sale_price;
						
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = null;

				bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getFourCutSkinByCartIdx(cartInfo.idx), 512);			
				// The four-cut preview gets a 1-pixel black border.
				bitmap = Utils.setColorBorderBitmap(bitmap, 1, Color.BLACK);

				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = "인생컷";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				// The line shows the design name, a paper label for m_nPaperType 1 or any other
				// value, and a correction label only when m_nBrightStatus is exactly 1.
				String strBookType = bookInfo.m_Design.name + (bookInfo.m_nPaperType == 1 ?  " | 유광" : " | 무광" ) + (bookInfo.m_nBrightStatus == 1 ?  " | 보정" : "" );
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();					
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				convertView.findViewById(R.id.btnEditBook).setTag(bookInfo);
				// Edit passes the record and the cart index to FourCutPhotoSettingActivity.
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						FourCutInfo bookInfo = (FourCutInfo)v.getTag();
						Intent intent = new Intent(CartActivity.this, FourCutPhotoSettingActivity.class);
						intent.putExtra("FourCut", bookInfo);
						intent.putExtra("key_param1", cartInfo.idx);
						intent.putExtra("From_Cart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);						
						finish();						
					}
				});	
				
			}else if(cartInfo.type == 16){

				cartInfo.m_nCantUpload = 0;
				MugCupInfo bookInfo = dbAdapter.getMugCupCartInfo(cartInfo.idx,this);				
				// Mugs take the design's sale_price, and their description is the design name.
				cartInfo.price = bookInfo.m_Design.sale_price;
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);	
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getMugCupSkinByCartIdx(cartInfo.idx), 512);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = "포토머그컵";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				String strBookType = bookInfo.m_Design.name;
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();					
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				convertView.findViewById(R.id.btnEditBook).setTag(bookInfo);
				// Edit passes the record and the cart index to MugCupEditActivity.
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						MugCupInfo bookInfo = (MugCupInfo)v.getTag();
						Intent intent = new Intent(CartActivity.this, MugCupEditActivity.class);
						intent.putExtra("MugCup", bookInfo);
						intent.putExtra("key_param1", cartInfo.idx);
						intent.putExtra("From_Cart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);						
						finish();						
					}
				});	
				
			}else if(cartInfo.type == 15){

				cartInfo.m_nCantUpload = 0;
				PhotoBtnPhotoInfo bookInfo = dbAdapter.getPhotoBtnCartInfo(cartInfo.idx,this);				
				cartInfo.price = bookInfo.m_Design.sale_price;
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);	
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getPhotoBtnSkinByCartIdx(cartInfo.idx), 512);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = "포토버튼";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				// The description is the first two characters of category_code and the option name
				// at index m_nOption. A code shorter than two characters throws.
				String strBookType = bookInfo.m_Design.category_code.substring(0,2) +" | "+GlobalConst.PHOTOBTN_OPTION_NAMES[bookInfo.m_nOption];
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();					
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				convertView.findViewById(R.id.btnEditBook).setTag(bookInfo);
				// Edit passes the record and the cart index to PhotoBtnEditActivity.
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						PhotoBtnPhotoInfo bookInfo = (PhotoBtnPhotoInfo)v.getTag();
						Intent intent = new Intent(CartActivity.this, PhotoBtnEditActivity.class);
						intent.putExtra("photoBtn", bookInfo);
						intent.putExtra("key_param1", cartInfo.idx);
						intent.putExtra("From_Cart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);						
						finish();						
					}
				});	
			}else if (cartInfo.type == 18) {
				// Output products use the stored m_nPrice, except design ID photos (product type
				// 22), which may be repriced below.
				OutputInfo bookInfo = dbAdapter.getOutputInfo(cartInfo.photobookidx);
				if ( bookInfo == null )
				{
					continue;
				}
				cartInfo.m_nCantUpload = 0;
				cartInfo.price = bookInfo.m_nPrice;
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.OUTPUT_DELEGATE_PATH_PREFIX, String.valueOf(bookInfo.m_nBookNo)), 512);							
		
				// Postcards, posters and slogans get a bordered preview.
				if ( GlobalFunction.getOutputProductCode(bookInfo.m_nProductType).equals("postcard") || GlobalFunction.getOutputProductCode(bookInfo.m_nProductType).equals("poster") || GlobalFunction.getOutputProductCode(bookInfo.m_nProductType).equals("slogan")){
					bitmap = GlobalFunction.AddBorder(this, bitmap);
				}
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				GlobalFunction.getOutputProductCode(bookInfo.m_nProductType).equals("slogan");
								
				String strTitle = "";
				String strBookType = GlobalFunction.getOutputProductText(bookInfo.m_nProductType);
				// The sheet count is half the page count unless the product is waterproof
				// (m_bPet). In that case every page counts and the title gets a prefix. Example:
				// 20 pages show 10 sheets, or 20 for waterproof.
				int nPageCount = bookInfo.m_nPageCnt/2;
				if(bookInfo.m_bPet) {
					nPageCount = bookInfo.m_nPageCnt;
					strTitle = "방수";
				}
				// Slogans and postcards show the sheet count. Posters show only the type text and
				// design name.
				if(GlobalFunction.getOutputProductCode(bookInfo.m_nProductType).equals("slogan")){
					strTitle+="종이슬로건";
					strBookType  = strBookType + "(" +nPageCount+ "장)"+ " | "+  bookInfo.m_Design.name;
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(strBookType);
				}
				else if(GlobalFunction.getOutputProductCode(bookInfo.m_nProductType).equals("poster")){
					strTitle+="포스터";
					strBookType  = strBookType + " | " + bookInfo.m_Design.name;
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(strBookType);
				}
				else if(GlobalFunction.getOutputProductCode(bookInfo.m_nProductType).equals("postcard")){
					strTitle+="포토엽서";
					strBookType  = strBookType + "(" +nPageCount+ "장)"+ " | " + bookInfo.m_Design.name;
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(strBookType);
				}
				else if(bookInfo.m_nProductType == 22){
					// Design ID photos: paper 1 picks one label, "did" is removed from the size
					// code for display, and a non-empty size is repriced from DesignIdServerXML.
					// Any exception keeps the stored price and whatever text was already set.
					try {
						String Paper = "무광";
						if(bookInfo.m_nPaper == 1) Paper = "유광";
						strTitle = "디자인 증명사진";
						if(bookInfo.m_nBrightStatus == 1) {
							strBookType = bookInfo.m_sBookSize.replaceAll("did", "") + " / "+Paper + " / 보정";
						} else strBookType = bookInfo.m_sBookSize.replaceAll("did", "") + " / "+Paper;
						TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
						txtBookType.setText(strBookType);	
						
						if(bookInfo.m_sBookSize != null && !bookInfo.m_sBookSize.equals(""))
						{
							cartInfo.price = (int)DesignIdServerXML.getPriceInfoBySize(this, bookInfo.m_sBookSize).getDisCountPrice();
						}
					} catch (Exception e) {
					}					
				}
				else
				{					
					strTitle+="출력";
				}
		
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
							
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				convertView.findViewById(R.id.btnEditBook).setTag(bookInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						OutputInfo bookInfo = (OutputInfo)v.getTag();
						Intent intent = null;						
						// Design ID photos reopen in DesignIdMakeProductActivity, and other
						// outputs in OutputMakeProductActivity.
						if(bookInfo.m_nProductType == 22){
							intent = new Intent(CartActivity.this, DesignIdMakeProductActivity.class);
							intent.putExtra("Output", bookInfo);
							intent.putExtra("fromcart", true);
							startActivity(intent);
						}
						else {
							intent = new Intent(CartActivity.this, OutputMakeProductActivity.class);
							intent.putExtra("Output", bookInfo);
							intent.putExtra("fromcart", true);
							startActivity(intent);
						}
						
						overridePendingTransition(0, 0);
						finish();
					}
				});
			} else if ( cartInfo.type == 21)
			{
				StickerProductInfo bookInfo = dbAdapter.getStickerInfo(cartInfo.photobookidx);
				if ( bookInfo == null )
				{
					continue;
				}
				cartInfo.m_nCantUpload = 0;
				// Apparel (product type 14) splits the first design name on '^' and prices by its
				// second and first parts. A name without '^' keeps the stored price. Apparel uses
				// its own row layout.
				if(bookInfo.m_nProductType == 14){
					String[] sizeTmp = bookInfo.m_DesignList.get(0).name.split("\\^");
					if(sizeTmp.length > 1){
						cartInfo.price = Integer.parseInt(ApparelServerXML.getApparelInfo(this, sizeTmp[1], sizeTmp[0], false).total_discount_price);
					}
					convertView = inflater.inflate(R.layout.cart_apparelitem, null);	
				}
				else{
					cartInfo.price = bookInfo.m_nPrice;					
					convertView = inflater.inflate(R.layout.cart_bookitem, null);	
				}
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.STICKER_DELEGATE_PATH_PREFIX, String.valueOf(bookInfo.m_nBookNo)), 512);			
				
				// Types 9, 10, 11 and 13 read their preview from the newer delegate path.
				if(bookInfo.m_nProductType == 9 || bookInfo.m_nProductType == 10 || bookInfo.m_nProductType == 13 || bookInfo.m_nProductType == 11){
					 bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.STICKER_NEW_DELEGATE_PATH_PREFIX, String.valueOf(bookInfo.m_nBookNo)), 512);
				}	
				// Previews of types 1 to 6 and 14 get a border.
				if(bookInfo.m_nProductType == 5 || 
						bookInfo.m_nProductType == 2 || 
						bookInfo.m_nProductType == 3 || 
						bookInfo.m_nProductType == 4 || 
						bookInfo.m_nProductType == 1 ||
						bookInfo.m_nProductType == 6 ||
						bookInfo.m_nProductType == 14
				)
				{
					bitmap = GlobalFunction.AddBorder(this, bitmap);
				}
					
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = GlobalFunction.getStickerName(bookInfo.m_nProductType);				
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				if(bookInfo.m_nProductType == 5 || bookInfo.m_nProductType == 7 || bookInfo.m_nProductType == 8 ||
						bookInfo.m_nProductType == 12){					

					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(bookInfo.m_DesignList.get(0).name);
					
					// Type 12 scans the server list of code_price entries. Each entry with two
					// parts overwrites the price, so the last one wins. Failures keep the stored
					// price.
					if(bookInfo.m_nProductType == 12){
						try {
							ArrayList<String> tmp = new ArrayList<String>();
							tmp = SmarttokServerXML.getProductPrice(this, false);
							
							for(int i = 0 ; i<tmp.size() ; i++){
								String strPriceInfo = tmp.get(i);
								String[] size = strPriceInfo.split("_");
								if(size.length >1){
									cartInfo.price = Integer.parseInt(size[1]);
								}
							}						
						} catch (Exception e) {
						}
					}				
				} else if(bookInfo.m_nProductType == 9 ||
						bookInfo.m_nProductType == 10 ||
						bookInfo.m_nProductType == 11) {
					
					String strBookType = GlobalFunction.getStickerTincaseSizeName(bookInfo.m_nProductType)+" / ";
					// Tin case types show a size name and a finish label. Design type svr picks
					// one finish, and anything else the other.
					if(bookInfo.m_DesignList.get(0).type.equals("svr")){
						strBookType +="실버";
					} else {
						strBookType +="화이트";
					}
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(strBookType);
					
				} else if(bookInfo.m_nProductType == 13){
					
					try {
						ArrayList<String> tmp = new ArrayList<String>();
						tmp = MagnetServerXML.getProductPrice(this, false);
						// Magnet price comes from the entry whose code equals the first design's
						// category_code. Example: entries "5_3000" and "7_4000" with category 7
						// give 4,000. The line shows that code followed by cm.
						for(int i = 0 ; i<tmp.size() ; i++){
							String strPriceInfo = tmp.get(i);
							String[] size = strPriceInfo.split("_");
							if(size.length > 1 && size[0].equals(bookInfo.m_DesignList.get(0).category_code)){
								cartInfo.price = Integer.parseInt(size[1]);
							}
						}
						TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
						txtBookType.setText(bookInfo.m_DesignList.get(0).category_code + "cm");
					} catch (Exception e) {
					}
					
				}
				else{
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					// Other stickers show the page count as a sheet count.
					txtBookType.setText(bookInfo.m_nPageCnt+"매");
				}
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				View btnEditBookInfo = convertView.findViewById(R.id.btnEditBook);
				btnEditBookInfo.setTag(bookInfo);
				btnEditBookInfo.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						StickerProductInfo bookInfo = (StickerProductInfo)v.getTag();
						Intent intent = null; 
						// Magnets open MagnetMakeProductActivity. Both paths also set
						// StickerMakeProductActivity.mCurSticker and pass the record as the
						// Sticker extra.
						if(bookInfo.m_nProductType == 13){
							intent = new Intent(CartActivity.this, MagnetMakeProductActivity.class);							
							MagnetMakeProductActivity.mCurSticker = bookInfo;
						} else {
							intent = new Intent(CartActivity.this, StickerMakeProductActivity.class);							
						}
						
						intent.putExtra("Sticker", bookInfo);				
						StickerMakeProductActivity.mCurSticker = bookInfo;
						intent.putExtra("fromcart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});
			} else if ( cartInfo.type == 22)
			{
				cartInfo.m_nCantUpload = 0;
				TumblerInfo bookInfo = dbAdapter.getTumblerCartInfo(cartInfo.idx,this);				
				cartInfo.price = bookInfo.m_Design.sale_price;
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getTumblerSkinByCartIdx(cartInfo.idx), 512);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				String strSubTitle = "";
				// The subtitle is the TUMBLER_NAME_STR entry at the index where TUMBLER_SIZE_STR
				// equals the design's book_size. No match leaves it empty.
				for(int i=0;i<GlobalConst.TUMBLER_SIZE_STR.length;i++){
					if(GlobalConst.TUMBLER_SIZE_STR[i].equals(bookInfo.m_Design.book_size)){
						strSubTitle = GlobalConst.TUMBLER_NAME_STR[i];
						break;
					}
				}
				String strTitle = "텀블러";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				String strBookType = strSubTitle+" | " + bookInfo.m_Design.name;
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				convertView.findViewById(R.id.btnEditBook).setTag(bookInfo);
				// Edit passes the record and the cart index to TumblerEditActivity.
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						TumblerInfo bookInfo = (TumblerInfo)v.getTag();
						Intent intent = new Intent(CartActivity.this, TumblerEditActivity.class);
						intent.putExtra("tumbler", bookInfo);
						intent.putExtra("key_param1", cartInfo.idx);
						intent.putExtra("From_Cart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);						
						finish();						
					}
				});	
				
			} else if ( cartInfo.type == 23)
			{
				cartInfo.m_nCantUpload = 0;
				BigPrintInfo bookInfo = dbAdapter.getBigPrintCartInfo(cartInfo.idx);				
				// Big prints carry their price in the record, and their preview gets a border.
				cartInfo.price = bookInfo.price;
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getBigPrintSkinByCartIdx(cartInfo.idx), 512);			
				bitmap = GlobalFunction.AddBorder(this, bitmap);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				HashMap<String,String> bigPrintTitleMap=new HashMap<String, String>();
				bigPrintTitleMap.put("paper", "인화지");
				bigPrintTitleMap.put("canvas", "캔버스");
				
				String strTitle = "대형출력" + " - "+ bookInfo.m_Design.name;
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				// The line shows the size text, the paper name, and the server's name for that
				// size, paper, direction and option.
				String strBookType = GlobalFunction.getBigPrintSizeStr(bookInfo.size) + " | " + GlobalFunction.getBigPrintPaperName(bookInfo.option) + " | " + BigPrintServerXML.getName(GlobalFunction.getBigPrintSizeStr(bookInfo.size), GlobalFunction.getBigPrintPaper(bookInfo.option), bookInfo.direction, bookInfo.option, this);
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				convertView.findViewById(R.id.btnEditBook).setTag(bookInfo);
				// Edit passes the record and the cart index to BigPrintMakeProductActivity.
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						BigPrintInfo bookInfo = (BigPrintInfo)v.getTag();
						Intent intent = new Intent(CartActivity.this, BigPrintMakeProductActivity.class);
						intent.putExtra("BigPrint", bookInfo);
						intent.putExtra("key_param1", cartInfo.idx);
						intent.putExtra("FromCart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);						
						finish();						
					}
				});	
			} else if(cartInfo.type == 24){
				cartInfo.m_nCantUpload = 0;
				AluminumFrameInfo aluminumframeInfo = dbAdapter.getAluminumCartInfo(cartInfo.idx);				
				// Aluminium frames use the stored price.
				cartInfo.price = aluminumframeInfo.price;
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);	
	
				Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getAluminumSkinByCartIdx(cartInfo.idx), 512);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
								
				String strTitle = "알루미늄액자";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				// Type "frame" shows the size and the server name. Any other type adds a matte
				// label.
				if(aluminumframeInfo.type.equals("frame")){
					String strBookType =  aluminumframeInfo.size+" | "+AluminumFrameServerXML.getName(aluminumframeInfo.size, aluminumframeInfo.type, aluminumframeInfo.direction, aluminumframeInfo.option, this);
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(strBookType);	
				}else{
					String strBookType =  aluminumframeInfo.size+" | "+AluminumFrameServerXML.getName(aluminumframeInfo.size, aluminumframeInfo.type, aluminumframeInfo.direction, aluminumframeInfo.option, this)+" | 매트";
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(strBookType);	
				}
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});		
				
				convertView.findViewById(R.id.btnEditBook).setTag(aluminumframeInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Edit goes through gotoEdit, which opens AluminumEditActivity.
						gotoEdit(cartInfo);
					}
				});		
			} else if(cartInfo.type == 28){
				cartInfo.m_nCantUpload = 0;
				DiagonalFrameInfo diagonalframeInfo = dbAdapter.getDiagonalCartInfo(cartInfo.idx);				
				// Diagonal frames use the stored price.
				cartInfo.price = diagonalframeInfo.price;
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);	
	
				Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getDiagonalSkinByCartIdx(cartInfo.idx), 512);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
								
				String strTitle = "원목사선액자";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				// Type "frame" shows only the size. Any other type adds a matte label.
				if(diagonalframeInfo.type.equals("frame")){
					String strBookType =  diagonalframeInfo.size;
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(strBookType);	
				}else{
					String strBookType =  diagonalframeInfo.size+" | 매트";
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(strBookType);	
				}
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});						
				convertView.findViewById(R.id.btnEditBook).setTag(diagonalframeInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Edit goes through gotoEdit, which opens DiagonalEditActivity.
						gotoEdit(cartInfo);
					}
				});		
			} else if(cartInfo.type == 25){
				cartInfo.m_nCantUpload = 0;
				TransPhotoCard transphotocardInfo = dbAdapter.getTransPhotoCard(cartInfo.photobookidx);
				// Transparent photo cards use the stored price and a fixed 17-card description.
				cartInfo.price = transphotocardInfo.m_nPrice;
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.TRANSPHOTOCARD_DELEGATE_PATH_PREFIX, String.valueOf(transphotocardInfo.m_nBookNo)), 512);							
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = "투명포토카드";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				// Edit goes through gotoEdit, which opens CardMakeProductActivity and also sets
				// its static transPhotoCard.
				String strBookType = "17장";
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				convertView.findViewById(R.id.btnEditBook).setTag(transphotocardInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						gotoEdit(cartInfo);
					}
				});		
			} else if(cartInfo.type == 27){
				cartInfo.m_nCantUpload = 0;
				NameStickerTemplate transphotocardInfo = dbAdapter.getNameSticker(cartInfo.photobookidx);
				cartInfo.price = transphotocardInfo.m_nPrice;
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.NAMESTICKER_DELEGATE_PATH_PREFIX, String.valueOf(transphotocardInfo.m_nBookNo)), 512);							
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = "네임스티커";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				// m_nSize 1 shows the medium sheet of 33 labels, and any other value the small
				// sheet of 56.
				String strBookType = transphotocardInfo.m_nSize == 1 ? "중형 | 33개" : "소형 | 56개";
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				convertView.findViewById(R.id.btnEditBook).setTag(transphotocardInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						gotoEdit(cartInfo);
					}
				});		
			} else if(cartInfo.type == 26){
				cartInfo.m_nCantUpload = 0;
				PhotoCard transphotocardInfo = dbAdapter.getPhotoCard(cartInfo.photobookidx);
				if(transphotocardInfo == null){
					return;
				}
				// Photo cards take their price from the first server entry. Any exception falls
				// back to the stored price.
				try {
					ArrayList<String> tmp = new ArrayList<String>();
					tmp = PhotoCardServerXML.getProductPrice(this, false);
					
					for(int i = 0 ; i<tmp.size() ; i++){
						String strPrice = tmp.get(0);
						cartInfo.price = Integer.parseInt(strPrice);
					}
				} catch (Exception e) {
					cartInfo.price = transphotocardInfo.m_nPrice;
				}
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);	
	
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.PHOTOCARD_DELEGATE_PATH_PREFIX, String.valueOf(transphotocardInfo.m_nBookNo)), 512);							
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = "포토카드";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				// Paper 0 and other values pick different paper labels after the fixed 17-card
				// count.
				if(transphotocardInfo.m_nPaper == 0){
					String strBookType = "17장 | 무광";
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(strBookType);	
				}else{
					String strBookType = "17장 | 유광";
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(strBookType);	
				}
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				convertView.findViewById(R.id.btnEditBook).setTag(transphotocardInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						gotoEdit(cartInfo);
					}
				});		
			} else if(cartInfo.type == 29){
				cartInfo.m_nCantUpload = 0;
				MaskInfo transphotocardInfo = dbAdapter.getMaskCartInfo(cartInfo.idx);
				// Masks take their price from the first entry of the server list. Any exception
				// falls back to parsing the record's sale_price string.
				try {
					ArrayList<String> tmp = new ArrayList<String>();
					tmp = MaskServerXML.getPriceList(this, false);
					
					for(int i = 0 ; i<tmp.size() ; i++){
						String strPrice = tmp.get(0);
						cartInfo.price = Integer.parseInt(strPrice);
					}
				} catch (Exception e) {
					cartInfo.price = Integer.parseInt(transphotocardInfo.sale_price);
				}
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);	
	
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getMaskSkinByCartIdx(cartInfo.idx), 512);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				// The title and description come from the mask record's display, direction, colour
				// and size names.
				String strTitle = transphotocardInfo.display_info;
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				String strBookType = transphotocardInfo.direction_name + " | "+ transphotocardInfo.color_name+ " | "+  transphotocardInfo.book_size_name;
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				

				convertView.findViewById(R.id.btnEditBook).setTag(transphotocardInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						gotoEdit(cartInfo);
					}
				});		

			} else if(cartInfo.type == 35 ) { 

				cartInfo.m_nCantUpload = 0;
				// Accessories keep their data in m_caseId as a '^'-separated string. A null
				// m_caseId skips the row.
				if(cartInfo.m_caseId == null) continue;
				
				String[] sizeTmp = cartInfo.m_caseId.split("\\^");
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);
				
				try {
					Bitmap bitmap = null;
					// The preview file is named by photobookidx. Decode errors are ignored.
					bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ACCESSARY_DELEGATE_PATH_PREFIX, String.valueOf(cartInfo.photobookidx)), 512);			
					ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
					imgBookPhoto.setImageBitmap(bitmap);
				} catch (Exception e) {
				}
				try {
					// Only strings with more than 8 parts are priced. Field 5 holds
					// comma-separated options; the second one, with spaces removed, is the chosen
					// option. Field 3 picks the product for getAccessaryObject.
					if(sizeTmp.length > 7){
						
						String[] optionTmp = sizeTmp[5].split(",");
						String optionValue = "";
						if(optionTmp.length > 1){
							optionValue = optionTmp[1].replaceAll(" ", "");
						}
						
						JSONObject jsonBookByPage;
						try {
							jsonBookByPage = GlobalFunction.getAccessaryObject(this, sizeTmp[3],optionValue);
							String size_arr[] = jsonBookByPage.getString("option_uid").split("\\^");
							int cnt = 0;
							// Finds the chosen option's position in option_uid. The same position
							// indexes discount_price and option_name. Example: option_uid "A^B^C"
							// and option B give position 1, so the second discount price applies.
							// No match keeps position 0.
							for(int j = 0; j < size_arr.length; j++){
								if(optionValue.equals(size_arr[j])){
									cnt = j;
									break;
								}
							}					
							String discount_price_arr[] = jsonBookByPage.getString("discount_price").split("\\^");						
							cartInfo.price = Integer.parseInt(discount_price_arr[cnt]);
							
							String name = jsonBookByPage.getString("name");
							if(name != null ){
								TextView txtBookType = (TextView)convertView.findViewById(R.id.txtTitle);
								txtBookType.setText(name);
							}
							
							String option_name_arr[] = jsonBookByPage.getString("option_name").split("\\^");
							if(option_name_arr[cnt] != null){
								TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
								txtBookType.setText(option_name_arr[cnt]);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				// For accessories the edit and copy buttons are hidden. INVISIBLE keeps their
				// space in the layout.
				convertView.findViewById(R.id.btnEditBook).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						gotoEdit(cartInfo);
					}
				});		
				
				convertView.findViewById(R.id.btnCopy).setVisibility(View.INVISIBLE);
				
			} else if(cartInfo.type == 36 ) { 

				cartInfo.m_nCantUpload = 0;
				if(cartInfo.m_caseId == null) continue;
				
				String[] sizeTmp = cartInfo.m_caseId.split("\\^");
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);
				
				// Keyrings need more than 10 '^'-separated fields. Field 9 is the unit price and
				// field 10 the option text. A parse failure leaves the stored price.
				if(sizeTmp.length > 10) {
					try {
						cartInfo.price = Integer.parseInt(sizeTmp[9]);
						TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
						txtTitle.setText("아크릴 키링");
						
						String option_name_arr = sizeTmp[10];
						if(option_name_arr != null){
							TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
							txtBookType.setText(option_name_arr);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					Bitmap bitmap = null;
					bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.KEYRING_DELEGATE_PATH_PREFIX, String.valueOf(cartInfo.photobookidx)), 512);			
					ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
					imgBookPhoto.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				// Keyrings show both copy and edit. Copying goes through the server in
				// CopyCartTask, and editing goes through gotoEdit's web flow.
				convertView.findViewById(R.id.btnCopy).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.btnEditBook).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						gotoEdit(cartInfo);
					}
				});		
				
			}else if(cartInfo.type == 32){

				cartInfo.m_nCantUpload = 0;
				
				// Card sleeves are priced and named from the first product in the server list, not
				// from data on the entry.
				DesignInfo cardsleeveInfo = (DesignInfo) CardSleeveServerXML.getProductList(this, false).get(0);
				cartInfo.price = Integer.parseInt(cardsleeveInfo.m_strSalePrice);
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);	
				try{
					Bitmap bitmap = null;
					bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.CARDSLEEVE_DELEGATE_PATH_PREFIX, String.valueOf(cartInfo.photobookidx)), 512);			
					ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
					imgBookPhoto.setImageBitmap(bitmap);
				}catch(Exception e)
				{
				}
								
				String strTitle = cardsleeveInfo.name;
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				String strBookType = cardsleeveInfo.pattern;
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				// For card sleeves the edit and copy buttons are hidden.
				convertView.findViewById(R.id.btnEditBook).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						gotoEdit(cartInfo);
					}
				});		
				
				convertView.findViewById(R.id.btnCopy).setVisibility(View.INVISIBLE);
			} else if(cartInfo.type == 8){
				// Instagram books read their record through photobookidx. A missing record skips
				// the row.
				InstagramBook instagrambookInfo = dbAdapter.getInstagramBookInfo(cartInfo.photobookidx);
				if ( instagrambookInfo == null )
				{
					continue;
				}
				cartInfo.m_nCantUpload = 0;				
				int nPageCostpage = 0;
				// Pages above 24 cost the page price per pair. Example: 30 pages with page price
				// 500 add (6/2)*500 = 1,500. 24 pages or fewer add nothing.
				if(instagrambookInfo.m_nPhotoPageCnt - 24 > 0){
					nPageCostpage = (instagrambookInfo.m_nPhotoPageCnt - 24) / 2 * GlobalFunction.getInstagramBookPagePrice(this, instagrambookInfo.m_nCoverType);
				}
				cartInfo.price = GlobalFunction.getInstagramBookPrice(this, instagrambookInfo.m_nCoverType) + nPageCostpage;
	
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(instagrambookInfo.m_nBookNo)), 512);							
				
				// Cover type 1 gets a shadow using the theme name, and only when the file decoded.
				// Other covers set the bitmap as it is.
				if(instagrambookInfo.m_nCoverType == 1){
					if ( bitmap != null )
					{
						ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
						imgBookPhoto.setImageBitmap(GlobalFunction.AddCoverShadow(this, bitmap, instagrambookInfo.m_sThemeName));
					}
				}
				else
				{
					ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
					imgBookPhoto.setImageBitmap(bitmap);
				}
					
				String strTitle = instagrambookInfo.m_sPhotoBookTitle;
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				String strPaperType = GlobalConst.PAPER_NAMES[instagrambookInfo.m_nPrintPaperIdx];
	
				// Only cover type 1 gets a description line.
				if(instagrambookInfo.m_nCoverType == 1){
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText("8×6 하드커버 ("+strPaperType + " | "+instagrambookInfo.m_nPhotoPageCnt+ "p)");
				}
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();
					}
				});
				
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});
				
				View btnEditBookInfo = convertView.findViewById(R.id.btnEditBook);
				btnEditBookInfo.setTag(instagrambookInfo);
				// Edit opens InstagramBookCoverActivity with the record as the instagrambook
				// extra.
				btnEditBookInfo.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						InstagramBook book_info = (InstagramBook)v.getTag();						
						
						Intent intent = new Intent(CartActivity.this, InstagramBookCoverActivity.class);							
						intent.putExtra("instagrambook", book_info);
						intent.putExtra("FromCart", true);
						
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});
			}
			else
			{
				// Unknown types get no row. The entry stays in cartList and can still be counted
				// by setTotalPrice when select-all or order-all covers it.
				convertView = null;
			}
			if ( convertView != null )
			{	
				// Copy: every row gets the same handler. The chosen number of copies starts that
				// many CopyCartTasks, each copying the entry once. mCopyCount counts them down so
				// the loading dialog and the refresh happen once.
				convertView.findViewById(R.id.btnCopy).setTag(cartInfo);
				convertView.findViewById(R.id.btnCopy).setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View viewParam) {
					final CartInfo cart = (CartInfo)viewParam.getTag();
					if(cart.getBookType(CartActivity.this).equals("NH")){
						CartCopyCountDlg dlg = new CartCopyCountDlg(CartActivity.this, 1);
						dlg.show();
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCopyCountDlg cDialog = (CartCopyCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									mCopyCount = cDialog.mCount;
									mLoadingDialog = new LoadingDialog(CartActivity.this);
									mLoadingDialog.setCancelable(false);
									mLoadingDialog.show();
									for(int i=0;i<cDialog.mCount;i++)
									{
										// AsyncTask.execute runs tasks one after another on a
										// shared serial executor on current Android versions, so
										// the copies are written in sequence.
										new CartActivity.CopyCartTask().execute(cart);										
									}									
								}
							}
						});						
					}
					else{
						CartCopyCountDlg dlg = new CartCopyCountDlg(CartActivity.this, 1);
						dlg.show();
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCopyCountDlg cDialog = (CartCopyCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									mCopyCount = cDialog.mCount;
									mLoadingDialog = new LoadingDialog(CartActivity.this);
									mLoadingDialog.setCancelable(false);
									mLoadingDialog.show();
									for(int i=0;i<cDialog.mCount;i++)
									{
										new CartActivity.CopyCartTask().execute(cart);										
									}									
								}
							}
						});				
					}
				}			
			});
				
				// Row checkbox: stores the choice on the CartInfo and switches to selected-only
				// ordering.
				CheckBox chkSelect = (CheckBox)convertView.findViewById(R.id.chkSelected);
				chkSelect.setTag(cartInfo);
				
				chkSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {							
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						
						CartInfo sCartInfo = (CartInfo)buttonView.getTag();
						sCartInfo.selected = isChecked;
						m_OrderType = 0;
						if(allCheck){
							// select-all in progress: apply it once the last item has been toggled
							int index = cartList.size() - 1;
							CartInfo lastCartInfo = cartList.get(index);
							// Compared by idx with the last element of cartList. If that entry got
							// no row, no row listener can match it, and the select-all listener
							// applies the state after its loop.
							if(sCartInfo.idx == lastCartInfo.idx){
								for (CartInfo item : cartList) {
									item.selected = isChecked;
								}
								setTotalPrice();
								allCheck = false;
							}
						} else {
							// checked: sync the select-all box when every item is selected;
							// unchecked: sync it when any item is unselected
							boolean CheckFlag = false;
							if(isChecked){
								CheckFlag = true;
								for (CartInfo item : cartList) {
									if ( item.selected == false )
									{
										CheckFlag = false;
										break;
									}
								}
							} else {						
								for (CartInfo item : cartList) {
									if ( item.selected == false )
									{
										CheckFlag = true;
										break;
									}
								}
							}
							
							if(CheckFlag){
								// Raised before setChecked, because CompoundButton runs
								// chkAllSelect's listener synchronously inside setChecked. It is
								// raised only when chkAllSelect does not already show isChecked,
								// since otherwise no callback fires.
								CheckBox chkAllSelect = (CheckBox)findViewById(R.id.chkAllSelect);
								if(chkAllSelect.isChecked() != isChecked){
									selectCheck = true;
									chkAllSelect.setChecked(isChecked);
								}
							}
						}
						
						// Totals are recomputed on every row change, including each change
						// triggered by select-all.
						setTotalPrice();
					}
				});
				
				// Rows are appended in cartList order, so the last child is the row of the last
				// entry that got one.
				mLayoutCartList.addView(convertView);
			}
		}		
		// Final recalculation after this pass has reset every price.
		setTotalPrice();
	}

    @Override
    public void onBackPressed() {

        // Back goes to the main home screen rather than to the previous activity.
        GoMainHome();
    }

    /**
     * @brief 아래에 내용 표시해주는 함수
     */
    public void setTotalPrice() {
        /** 금액 단위 스트링 */
        String strUnit = "원";

        // Skipped once the activity is finishing, since dialog and task callbacks can still call
        // this after finish().
        if (isFinishing()) return;

        // Holds the previous discount record, to see whether this pass found more discounts than
        // the last one.
        String oldDiscountInfo = settlementDiscountInfo;

        // Every settlement string is rebuilt from scratch on each pass.
        settlementDiscountInfo = settlementDiscountPrice = settlementDeliveryInfo = settlementDeliveryPrice ="";
        isDeliveryEvent = false;

        // Each pass restores every price event's quota and clears its extra charge, so quotas are
        // shared across entries only within one pass. Example: a limit of 10 is back to 10 on each
        // call, not whatever the previous call left.
        for (int i=0; i<eventXml.mDiscountEvent.priceEventList.size(); i++) {
            eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = eventXml.mDiscountEvent.priceEventList.get(i).limitCount;
            eventXml.mDiscountEvent.priceEventList.get(i).extraPrice = 0;
        }

        /** 최종금액 */
        int nTotalPrice = 0;

        int totalDiscount = 0;
        // Delivery rule: orders under 30,000 pay 3,000 for delivery unless a delivery event
        // matched. Orders of 30,000 or more ship free.
        int arithmeticLimit = 30000;
        int deliveryPrice = 3000;

        for (CartInfo cartInfo : cartList) {
            // An entry is included when it is uploadable and either checked or the mode is
            // order-all. Photo prints add their whole price, and other types add price times
            // count. Only photo prints go through the event discounts.
            if (cartInfo.m_nCantUpload == 0 && (cartInfo.selected || m_OrderType==1)) {
                nTotalPrice += (cartInfo.type==0) ? cartInfo.price : cartInfo.count * cartInfo.price;
                if (cartInfo.type==0) {
                    totalDiscount += getDiscountPrice(cartInfo);
                }
                // checkDeliveryEvent runs for each included entry until the first match, so one
                // matching entry makes delivery free for the whole order.
                if(isDeliveryEvent == false) {
                    isDeliveryEvent = checkDeliveryEvent(cartInfo);
                }
            }
        }

        // Without the bottom bar views there is nothing to display and the method stops. The
        // settlement strings have already been filled.
        if (findViewById(R.id.txtOrderPrice) == null) return;

        ((TextView)findViewById(R.id.txtOrderPrice)).setText(String.format("%,d",nTotalPrice)+strUnit);

        // The threshold compares the total before discounts. Example: 25,000 becomes 28,000.
        // 31,000 with a 2,000 discount still ships free and shows 29,000. An empty selection (0)
        // shows free delivery and a total of 0.
        if (nTotalPrice < arithmeticLimit && nTotalPrice !=0 && !isDeliveryEvent) {
            nTotalPrice += deliveryPrice;
            ((TextView)findViewById(R.id.txtDeliveryPrice)).setText("3,000원");
            ((TextView)findViewById(R.id.txtDeliveryEvent)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txtDeliveryPrice)).setTextColor(Color.parseColor("#FF2b2b2b"));
        } else if(nTotalPrice >= arithmeticLimit) {
            ((TextView)findViewById(R.id.txtDeliveryPrice)).setText("무료");
            ((TextView)findViewById(R.id.txtDeliveryEvent)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txtDeliveryPrice)).setTextColor(Color.parseColor("#FF2b2b2b"));
        } else if(isDeliveryEvent) {
            ((TextView)findViewById(R.id.txtDeliveryPrice)).setText("무료");
            ((TextView)findViewById(R.id.txtDeliveryEvent)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txtDeliveryPrice)).setTextColor(Color.parseColor("#FFff0000"));
        }else {
            ((TextView)findViewById(R.id.txtDeliveryPrice)).setText("무료");
            ((TextView)findViewById(R.id.txtDeliveryEvent)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txtDeliveryPrice)).setTextColor(Color.parseColor("#FF2b2b2b"));
        }

        // The discount is shown as a negative number: 1,500 appears as -1,500.
        if (totalDiscount > 0) {
            ((TextView)findViewById(R.id.txtDiscountPrice)).setText(String.format("%,d",(totalDiscount * -1) )+strUnit);
            findViewById(R.id.layout_discount).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_discount).setVisibility(View.GONE);
        }

        // The discount is taken off after the delivery charge was added, so the final figure is
        // subtotal plus delivery minus discount.
        nTotalPrice -= totalDiscount;
        ((TextView)findViewById(R.id.txtTotalPrice)).setText(String.format("%,d",nTotalPrice)+strUnit);

        // When discounts exist and the record grew compared with the previous pass, the discount
        // dialog is shown and DoUpload waits for it to close. Otherwise a pending upload goes
        // ahead directly. Example: the first pass that adds a 4x6 discount shows the dialog once,
        // and the same selection on the next pass does not.
        if (!settlementDiscountInfo.isEmpty()) {
            if (settlementDiscountInfo.length() > oldDiscountInfo.length()) {

                showDiscountDlg();
            } else if (isUpload) {
                DoUpload();
            }
        }else if (isUpload) {
            DoUpload();
        }

    }

    /**
     * Lists only the events whose quota moved during the last pass, meaning tmpLimitCount differs
     * from limitCount, together with the matched delivery event. Dismissing the dialog continues a
     * pending upload.
     */
    private void showDiscountDlg() {
        ArrayList<PriceEvent> priceEvents = new ArrayList<>();
        for (int i=0; i<eventXml.mDiscountEvent.priceEventList.size(); i++) {
            PriceEvent event =eventXml.mDiscountEvent.priceEventList.get(i);
            if (event.tmpLimitCount != event.limitCount)
                priceEvents.add(event);
        }

        CartDiscountDlg cartDiscountDlg = new CartDiscountDlg(this, priceEvents, appliedDeliveryEvent);
        cartDiscountDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isUpload) {
                    DoUpload();
                }
            }
        });
        cartDiscountDlg.show();
    }

    /**
     * Clears isUpload first, so the order flow runs once per request.
     */
    private void DoUpload() {
        isUpload = false;

        // The storage check from onCreate is repeated before anything is written.
        if(!GlobalFunction.isUSBMounted(this))
        {
            ShowAlertDialog("내장메모리 연결을 해제하신후\n 사용해 주십시오.");
            return;
        }

        // Nothing is written until the user confirms the data-use notice.
        ConfirmDlg confirmDlg = new ConfirmDlg
                (this,"파일을 전송합니다. \n사용하시는 요금 종류에 따라 데이터 요금이 발생할수도 있습니다.");
        confirmDlg.show();
        confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                ConfirmDlg confirmDlg = (ConfirmDlg) dialogInterface;
                if(confirmDlg.mIsDirty) {
                    SharedPreferences fenralixPhoto = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                    // The order is created in the database for the auto-login user id. Every
                    // included entry is then added to it, using the same inclusion test as
                    // setTotalPrice.
                    final OrderInfo orderInfo = new OrderInfo();

                    DbAdapter dbAdapter = new DbAdapter(CartActivity.this);
                    dbAdapter.open();
                    dbAdapter.createOrderInfo(orderInfo, fenralixPhoto.getString("autologin_userid", ""));

                    for (CartInfo cartInfo : cartList) {
                        if (cartInfo.m_nCantUpload == 0 && (cartInfo.selected || m_OrderType == 1)) {
                            // totalprice here has no discount and no delivery charge. Those
                            // details are saved separately, as the settlement preferences, when
                            // the upload succeeds.
                            if (cartInfo.type == 0)
                                orderInfo.totalprice += cartInfo.price;
                            else
                                orderInfo.totalprice += cartInfo.count * cartInfo.price;
                            orderInfo.cartList.add(cartInfo);

                            dbAdapter.addCartToOrder(cartInfo, orderInfo, fenralixPhoto.getString("autologin_userid", ""));
                        }
                    }
                    dbAdapter.close();

                    // UploadDlg gets the order and the user id. When it closes it reports success
                    // (mIsDirty), a request to edit one entry (mIsEdit), or neither.
                    UploadDlg uploadDlg = new UploadDlg(CartActivity.this);
                    uploadDlg.mOrderInfo = orderInfo;
                    uploadDlg.mUserId = fenralixPhoto.getString("autologin_userid", "");
                    uploadDlg.show();
                    uploadDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            UploadDlg uploadDlg = (UploadDlg) dialogInterface;
                            if(uploadDlg.mIsDirty) {
                                // On success the settlement strings from the last setTotalPrice
                                // are written to preferences before the payment screen opens.
                                Utils.savePref(CartActivity.this, "settlement_discount_price", settlementDiscountPrice);
                                Utils.savePref(CartActivity.this, "settlement_discount_info", settlementDiscountInfo);

                                Utils.savePref(CartActivity.this, "settlement_delivery_price", settlementDeliveryPrice);
                                Utils.savePref(CartActivity.this, "settlement_delivery_info", settlementDeliveryInfo);
                                Intent intent = new Intent(CartActivity.this, PaymentActivity.class);
                                String url = Utils.getServer(CartActivity.this) + "/service_s7/payment/order_payment.v1.asp";
                                // basket_no lists each ordered entry's basket_no followed by a
                                // comma, and the last comma is then cut off. Example: basket
                                // numbers 11 and 12 give basket_no=11,12.
                                url += "?basket_no=";

                                for (int i=0; i<uploadDlg.mOrderInfo.cartList.size(); i++) {
                                    url += uploadDlg.mOrderInfo.cartList.get(i).basket_no +",";
                                }
                                url = url.substring(0, url.length() - 1);

                                SharedPreferences fenralixPhoto = getSharedPreferences("fenralix_photo", MODE_PRIVATE);

                                // The user and SNS values are URL-encoded with Uri.encode. Empty
                                // preferences add empty parameters.
                                url += "&user_id="+Uri.encode(fenralixPhoto.getString("autologin_userid",""));
                                url += "&sns_site="+Uri.encode(fenralixPhoto.getString("user_sns_site",""));
                                url += "&sns_id="+Uri.encode(fenralixPhoto.getString("user_sns_id",""));
                                url += "&sns_key="+Uri.encode(fenralixPhoto.getString("user_sns_key",""));

                                intent.putExtra("loadUrl", url);
                                intent.putExtra("isFromCart", true);

                                startActivity(intent);
                                // PaymentActivity also receives the OrderInfo through its static
                                // orderInfo field.
                                PaymentActivity.orderInfo = orderInfo;
                                overridePendingTransition(0, 0);
                                finish();
                            }else if(uploadDlg.mIsEdit) {
                                final CartInfo cartInfo = uploadDlg.currentCartInfo;
                                Handler handler = new Handler();
                                // The edit request opens the entry's editor after a 500 ms delay
                                // on the main thread.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        gotoEdit(cartInfo);
                                    }
                                },500);
                            }
                            // The list is rebuilt after every outcome of the upload dialog.
                            ShowCartData();
                        }
                    });
                } else {
                    // Declining the confirmation restores selected-only mode and recalculates.
                    // isUpload is already false, so no upload follows.
                    m_OrderType = 0;
                    setTotalPrice();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login return (case 3, REQ_CODE_LOGIN) is handled. It repeats the
        // selection and limit checks with the m_OrderType set before login.
        if (resultCode == RESULT_OK){
            switch (requestCode) {
                case 3:
                    boolean isSelected = false;
                    int totalSelected = 0;
                    for (CartInfo cartInfo : cartList) {
                        if (cartInfo.m_nCantUpload == 0 && (cartInfo.selected || m_OrderType == 1)) {
                            totalSelected ++;
                            isSelected = true;
                        }
                    }
                    if (!isSelected) {
                        AlertDlg alertDlg = new AlertDlg(CartActivity.this,"주문하실 상품을 선택해 주십시오.");
                        alertDlg.show();
                        return;
                    }

                    if (totalSelected > MAX_ORDER_COUNT) {
                        showCountExceedDlg();
                        return;
                    }

                    // With extra_event set, the event data is reloaded first and TaskInitEvent
                    // starts the upload through setTotalPrice. Otherwise DoUpload runs with the
                    // settlement strings from the last calculation.
                    if (Utils.readBoolPref(this,"extra_event")) {
                        TaskInitEvent taskInitEvent = new TaskInitEvent();
                        taskInitEvent.fromLogin = true;
                        taskInitEvent.execute();
                    }
                    else
                        DoUpload();
                    break;
            }
        }
    }

    /**
     * Applies the print-size price events to one photo-print entry and returns the amount saved.
     * For each event, and each of the 11 sizes whose event size matches and whose remaining quota
     * is non-zero, prints up to the quota get the event price. The quota shrinks, and prints
     * beyond it go to the event's extraPrice at full price. Each use appends to both settlement
     * strings. Events are changed, so setTotalPrice resets quotas first.
     */
    public int getDiscountPrice(CartInfo infoCart){//할인된 장바구니 금액 크기확인
        int priceDiscount = 0;//할인된 가격
        for (int j = 0;j<eventXml.mDiscountEvent.priceEventList.size();j++) {
            int nCount = 0;

            if( infoCart.m_n34Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("3x4") &&
                eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//3x4사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                // Example with a 3x4 unit price of 300, event price 100 and quota 10. An entry of
                // 6 takes this branch (10 > 6), uses 6, leaves 4 and saves (300-100)*6 = 1,200. A
                // later entry of 8 takes the else branch, uses the last 4, saves 800 and adds
                // (8-4)*300 = 1,200 to extraPrice. The price string becomes 1200^^800.
                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_n34Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_n34Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    // A quota equal to the count also lands here: 5 prints against a quota of 5
                    // use all 5, zero the quota and add nothing to extraPrice.
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_n34Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 0);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                // discountPrice is the event's price per print, so the saving is the regular price
                // minus the event price, times the prints covered.
                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 0) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;

                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "3x4" + "^" + "S" + "^" + nCount + "^" +
                                                (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "3x4" + "^" + "S" + "^" + nCount + "^" +
                                                (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 0);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("3x4") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 && //3x4사이즈가 있고 할증/할인이고 할증/할인 한도가 이미 0으로 차있고
                    allCheck && //전체할인인때
                    infoCart.m_n34Count > 0)//수량이 있을때
            {
                // When the quota is already spent and select-all is in progress, every print of
                // this size on the entry goes to extraPrice at full price.
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 0) * infoCart.m_n34Count;//추가금액 증가
            }
            // The same rule for 3x5, with price index 1. Each size block runs on its own, so an
            // event only affects the blocks whose size string equals its size.
            if( infoCart.m_n35Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("3x5") &&
                eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//3x5사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                nCount = 0;

                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_n35Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_n35Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_n35Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 1);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 1) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;
                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "3x5" + "^" + "S" + "^" + nCount + "^" +
                                                (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "3x5" + "^" + "S" + "^" + nCount + "^" +
                                                (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);

                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 1);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("3x5") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 && //3x5사이즈가 있고 할증/할인이고 할증/할인 한도가 이미 0으로 차있고
                    allCheck && //전체할인인때
                    infoCart.m_n35Count > 0)//수량이 있을때
            {
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 1) * infoCart.m_n35Count;//추가금액 증가
            }
            // D4, with price index 2.
            if( infoCart.m_nD4Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("D4") &&
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//D4사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                nCount = 0;

                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_nD4Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_nD4Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.

                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_nD4Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 2);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 2) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;
                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "D4" + "^" + "S" + "^" + nCount + "^" +
                                                (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "D4" + "^" + "S" + "^" + nCount + "^" +
                                                (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);

                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 2);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("D4") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 &&
                    allCheck && //전체할인인때
                    infoCart.m_nD4Count > 0)//수량이 있을때
            {
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 2) * infoCart.m_nD4Count;//추가금액 증가
            }
            // 4x6, with price index 3.
            if( infoCart.m_n46Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("4x6") &&
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//4x6사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                nCount = 0;

                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_n46Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_n46Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_n46Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 3);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 3) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;
                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "4x6" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "4x6" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);

                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 3);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("4x6") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 &&
                    allCheck && //전체할인인때
                    infoCart.m_n46Count > 0)//수량이 있을때
            {
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 3) * infoCart.m_n46Count;//추가금액 증가
            }
            // 5x7, with price index 4.
            if( infoCart.m_n57Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("5x7") &&
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//5x7사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                nCount = 0;

                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_n57Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_n57Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_n57Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 4);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 4) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;
                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "5x7" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "5x7" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);

                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 4);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("5x7") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 &&
                    allCheck && //전체할인인때
                    infoCart.m_n57Count > 0)//수량이 있을때
            {
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 4) * infoCart.m_n57Count;//추가금액 증가
            }
            // 6x8, with price index 5.
            if( infoCart.m_n68Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("6x8") &&
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//6x8사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                nCount = 0;

                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_n68Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_n68Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_n68Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 5);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 5) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;
                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "6x8" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "6x8" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);

                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 5);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("6x8") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 &&
                    allCheck && //전체할인인때
                    infoCart.m_n68Count > 0)//수량이 있을때
            {
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 5) * infoCart.m_n68Count;//추가금액 증가
            }
            // 8x10, with price index 6.
            if( infoCart.m_n810Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("8x10") &&
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//8x10사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                nCount = 0;

                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_n810Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_n810Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_n810Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 6);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 6) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;
                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "8x10" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "8x10" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);

                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 6);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("8x10") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 &&
                    allCheck && //전체할인인때
                    infoCart.m_n810Count > 0)//수량이 있을때
            {
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 6) * infoCart.m_n810Count;//추가금액 증가
            }
            // A4 uses price index 10, out of the order of the field names, matching the index used
            // when ShowCartData prices this size.
            if( infoCart.m_nA4Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("A4") &&
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//A4사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                nCount = 0;

                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_nA4Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_nA4Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_nA4Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 10);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 10) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;
                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "A4" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "A4" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);

                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 10);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("A4") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 &&
                    allCheck && //전체할인인때
                    infoCart.m_nA4Count > 0)//수량이 있을때
            {
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 10) * infoCart.m_nA4Count;//추가금액 증가
            }
            // 10x14, with price index 7.
            if( infoCart.m_n1014Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("10x14") &&
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//10x14사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                nCount = 0;

                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_n1014Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_n1014Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_n1014Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 7);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 7) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;
                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "10x14" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "10x14" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);

                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 7);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("10x14") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 &&
                    allCheck && //전체할인인때
                    infoCart.m_n1014Count > 0)//수량이 있을때
            {
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 7) * infoCart.m_n1014Count;//추가금액 증가
            }
            // 11x14, with price index 8.
            if( infoCart.m_n1114Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("11x14") &&
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//11x14사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                nCount = 0;

                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_n1114Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_n1114Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_n1114Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 8);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 8) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;
                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "11x14" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "11x14" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);

                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 8);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("11x14") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 &&
                    allCheck && //전체할인인때
                    infoCart.m_n1114Count > 0)//수량이 있을때
            {
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 8) * infoCart.m_n1114Count;//추가금액 증가
            }
            // 12x17, with price index 9.
            if( infoCart.m_n1217Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("12x17") &&
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//12x17사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                nCount = 0;

                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_n1217Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_n1217Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_n1217Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 9);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 9) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;
                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "12x17" + "^" + "S" + "^" + nCount + "^" +
                                            (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "12x17" + "^" + "S" + "^" + nCount + "^" +
                                            (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 9);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("12x17") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 &&
                    allCheck && //전체할인인때
                    infoCart.m_n1217Count > 0)//수량이 있을때
            {
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 9) * infoCart.m_n1217Count;//추가금액 증가
            }
        }
        // Sum over all events and sizes for this entry only. setTotalPrice adds up the results of
        // all entries.
        return priceDiscount;
    }

	// 추가 배송비 적용되는 상품인지..
	public boolean checkDeliveryEvent(CartInfo cartInfo)
	{
		// Tests the entry against each delivery event in list order and stops at the first one
		// whose product type, size and cover conditions all hold; an empty condition matches
		// anything. A match fills the delivery settlement strings and appliedDeliveryEvent and
		// returns true.
		for(int i = 0; i < eventXml.mDiscountEvent.deliveryEventList.size(); i++)
		{
			int possibleEventCnt = 0; // 해당 이벤트에서 적용가능한 이벤트조건의 개수

			DeliveryEvent discount = eventXml.mDiscountEvent.deliveryEventList.get(i);

			// 딜리버 이벤트 상품종류 체크
			if(!discount.productType.isEmpty()) // 이벤트 상품종류조건이 지정되어 있을경우
			{
				boolean enableType = false;

				// Several product types can be listed as A^B^C, and the entry's book type must
				// equal one of them exactly. Example: "A^B" matches book type B but not AB.
				if(discount.productType.contains("^")) // 이벤트 상품종류조건이 여러개 선언되어 있을경우
				{
					String[] typeArray = discount.productType.split("\\^");

					for(String type : typeArray)
					{
						if(type.equals(cartInfo.getBookType(this)))
						{
							enableType = true;
							break;
						}
					}
				}
				else // 이벤트 상품종류조건이 하나만 설정되어 있을경우
				{
					if(discount.productType.equals(cartInfo.getBookType(this)))
						enableType = true;
				}

				if(enableType)
					possibleEventCnt++;
				else
					continue;
			}
			else // 이벤트 상품종류조건이 공백일경우 모든 종류에서 사용가능 설정
			{
				possibleEventCnt++;
			}


			// 딜리버 이벤트 판형 체크
			if(!discount.size.isEmpty()) // 이벤트 판형이 지정되어 있을경우
			{
				// The size and cover come from CartInfo helpers that read through the open
				// dbAdapter.
				if(discount.size.equals(cartInfo.getSizeOfProduct(dbAdapter, this)))
				{
					possibleEventCnt++;
				}
				else
					continue;
			}
			else // 이벤트 판형이 공백일경우 모든 판형에서 사용가능 설정
			{
				possibleEventCnt++;
			}

			// 딜리버 이벤트 커버 체크
			if(!discount.cover.isEmpty()) // 이벤트 커버가 지정되어 있을경우
			{
				if(discount.cover.equals(cartInfo.getCoverOfProduct(dbAdapter)))
				{
					possibleEventCnt++;
				}
				else
					continue;
			}
			else // 이벤트 커버가 공백일경우 모든 커버에서 사용가능 설정
			{
				possibleEventCnt++;
			}


			// Any failed condition moves on to the next event, so reaching this test means all
			// three passed.
			if(possibleEventCnt == 3)
			{
				settlementDeliveryPrice = "3000";
				// Record format: productType^size^cover^3000, with empty conditions left empty.
				// Example: type PB, any size and cover H give "PB^^H^3000".
				settlementDeliveryInfo = discount.productType + "^" + discount.size + "^" + discount.cover + "^" + settlementDeliveryPrice;
				appliedDeliveryEvent = discount;

				return true;
			}

		}

		return false;
	}

	// 현재 포토북(상품성질, 판형, 무선)에 적용중인 할인 or 캐시백이벤트 찾기
	PhotoBookDiscountEventInfo getPhotoBookDiscountEventInfo(PhotoBookInfo photoBook)
	{
		// The result returned when no event matches.
		PhotoBookDiscountEventInfo discount = new PhotoBookDiscountEventInfo();
		DesignInfo currentDesignInfo = new DesignInfo();

		// 현재 포토북의 표지종류(컨텐츠)를 이용해 해당 포토북의 커버안에 있는 이벤트를 찾을수 있도록 design정보 가져오기
		for(int i=0; i<mDesignByCategory.size(); i++)
		{
			// Scans every category for the design whose book_content equals the photobook's. The
			// last match wins. With no match, the empty DesignInfo created above is searched
			// below.
			ArrayList<DesignInfo> subDesign = mDesignByCategory.get(i);
			for(int j=0; j<subDesign.size(); j++)
			{
				DesignInfo design = subDesign.get(j);
				if(design.book_content.equals(photoBook.m_sDesign_BookContent))
					currentDesignInfo = design;
			}

		}

		// 1. 포토북전용할인 캐쉬백 찾기
		for(int i = 0; i < currentDesignInfo.categoryDiscountEventList.size(); i++)
		{
			PhotoBookDiscountEventInfo categoryDiscount = currentDesignInfo.categoryDiscountEventList.get(i);

			// Category-wide events are tried first, then the design's own events. The first one
			// whose cover and size fit this product type is returned.
			if(isMatch(categoryDiscount, photoBook.m_nProductType))
				return categoryDiscount;
		}

		// 2. 포토앨범전용할인 캐시백 찾기
		for(int i = 0; i < currentDesignInfo.discountEventList.size(); i++)
		{
			PhotoBookDiscountEventInfo photoAlbumEvent = currentDesignInfo.discountEventList.get(i);

			if(isMatch(photoAlbumEvent, photoBook.m_nProductType))
				return photoAlbumEvent;
		}


		return discount;
	}

	// 포토북또는 포토앨범의 이벤트 정보와 실제 이벤트가 적용될 책의(포토북/포토앨범)의 상품타입과 비교
	public boolean isMatch(PhotoBookDiscountEventInfo bookEvent, int cartProductType)
	{
		// An empty cover or size on the event matches any value. Example: cover H with an empty
		// size matches every hardcover size; cover S with size 8x8 matches only that pair.
		boolean isMatch = false;
		int cnt = 0;

		String productCover = GlobalFunction.getPhotoBookType(cartProductType);
		String productSize = GlobalFunction.getPhotoBookSize(cartProductType);

		if(bookEvent.cover.isEmpty() || bookEvent.cover.equals(productCover))
			cnt++;
		if(bookEvent.size.isEmpty() || bookEvent.size.equals(productSize))
			cnt++;

		if(cnt == 2)
			isMatch = true;

		return isMatch;
	}

	/**
	 * Opens the editor for one entry, looking its record up again through a new DbAdapter. It is
	 * used by rows without their own edit handler and by the upload dialog's edit request. Types
	 * with no branch here leave nextIntent null, so nothing starts and only the database is
	 * closed.
	 */
	private void gotoEdit(CartInfo cartInfo) {
		Intent nextIntent = null;
		DbAdapter db = new DbAdapter(this);
		db.open();
		// Photo prints go through the same static handoff and thumbnail rebuild as the row's own
		// edit button, keeping only photos whose files still exist.
		if(cartInfo.type == 0)	// PRINT MODE
		{
			nextIntent = new Intent(this, PrintSettingActivity.class);
			PrintSettingActivity.cartInfo = cartInfo;
			GalleryContents.selectedThumbIds.clear();
			for(PrintPhoto printPhoto : cartInfo.photoList) {
				File file = new File(printPhoto.m_strFullPath);
				if(FileManager.isFileExist(file)) {
					GalleryContents.selectedThumbIds.add(Long.valueOf(printPhoto.m_lThumbnailId));
				}
			}
		}
		else if(cartInfo.type == 12)
		{
			PhotoBookInfo pPhotoBookInfo = db.getNewPhotoBookInfo(cartInfo.photobookidx);
			nextIntent = new Intent(this, PhotoBookMakeProductActivity.class);
			PhotoBookMakeProductActivity.mCurPhotoBook = pPhotoBookInfo;
		}
		else if(cartInfo.type == 9)
		{
			NewCalendarInfo pCalendarInfo = db.getNewCalendarInfo(cartInfo.photobookidx);
			nextIntent = new Intent(this, CalendarDesignUpdateActivity.class);
			nextIntent.putExtra("Calendar", pCalendarInfo);
		}
		else if(cartInfo.type == 10)
		{
			DicaBookInfo pDicaBookInfo = db.getDicaBookInfo(cartInfo.photobookidx);

			if(GlobalFunction.isSimpleBook(pDicaBookInfo.m_nProductType)) // 스케치북 분기
				nextIntent = new Intent(this, DicaBookMakeProductActivity.class);
			else if(GlobalFunction.isProBook(pDicaBookInfo.m_nProductType))
				nextIntent = new Intent(this, fenralix.app.dicabook.probook.DicaBookMakeProductActivity.class);
			else if(pDicaBookInfo.m_nVersion == 1) // 구버전 다이어리북(구버전에서 주문된 상태값으로 분기해야 하기 때문)
				nextIntent = new Intent(this, fenralix.app.olddicabook.DicaBookMakeProductActivity.class);
			else
			{
				nextIntent = new Intent(this, fenralix.app.dicabook.DicaBookMakeProductActivity.class);
			}

			nextIntent.putExtra("DicaBook", pDicaBookInfo);
		}
		else if(cartInfo.type == 11)
		{
			KidsBookInfo pKidsBookInfo = db.getKidsBookInfo(cartInfo.photobookidx);
			nextIntent = new Intent(this, KidsBookMakeProductActivity.class);
			nextIntent.putExtra("KIDSBOOK", pKidsBookInfo);
		}
		else if(cartInfo.type == 13)
		{
			NewPhotoFrameInfo pPhotoFrameInfo = db.getPhotoFrameCartInfo(cartInfo.idx);
			nextIntent = new Intent(this, PhotoFrameMakeProductActivity.class);

			nextIntent.putExtra("PhotoFrame", pPhotoFrameInfo);
		}
		else if(cartInfo.type == 20) // 캔버스프린트
		{
			CanvasFrameInfo mCanvasFrameInfo = db.getCanvasFrameCartInfo(cartInfo.idx);
			nextIntent = new Intent(this, CanvasFrameMakeProductActivity.class);
			nextIntent.putExtra("CanvasFrame", mCanvasFrameInfo);
		}
		else if(cartInfo.type == 2) // 디자인 액자
		{

			// As in the row handler, m_nPrintSize is the frame id and m_nPaperType the frame
			// library id.
			Long idx = cartInfo.idx;
			int b_id = cartInfo.m_nPrintSize;
			int fl_id = cartInfo.m_nPaperType;
			nextIntent = new Intent(this, PhotoFrameSelectActivity.class);
			nextIntent.putExtra("cartidx", idx);
			nextIntent.putExtra("flid", fl_id);
			nextIntent.putExtra("frameid", b_id);

		}
		else if(cartInfo.type == 3) // 스마트폰케이스
		{

			nextIntent = new Intent(this, PhoneCasePhotoSettingActivity.class);
			nextIntent.putExtra("cartidx", cartInfo.idx);
			nextIntent.putExtra("phoneSize", cartInfo.m_phoneSize);
			nextIntent.putExtra("caseId", cartInfo.m_caseId);
			nextIntent.putExtra("caseType", cartInfo.m_caseType);

		}
		else if(cartInfo.type == 5) // 실물 프린트 사진
		{
			PrintProductCartInfo bookCart = db.getPrintProductCartInfo(cartInfo.idx);

			PrintProductXmlInfo xmlInfo = new PrintProductXmlInfo();

			xmlInfo.setCategoryNo(bookCart.xmlInfo.getCategoryNo());
			xmlInfo.setId(bookCart.xmlInfo.getId());
			xmlInfo.setName(bookCart.xmlInfo.getName());
			xmlInfo.setXml(bookCart.xmlInfo.getXml());
			xmlInfo.setPath(bookCart.xmlInfo.getPath());
			xmlInfo.setBook_size(bookCart.xmlInfo.getBook_size());
			xmlInfo.setBook_type(bookCart.xmlInfo.getBook_type());

			PrintProductFrameXmlInfo xmlFrameInfo = new PrintProductFrameXmlInfo();

			xmlFrameInfo.setId(bookCart.xmlFrameInfo.getId());
			xmlFrameInfo.setName(bookCart.xmlFrameInfo.getName());
			xmlFrameInfo.setImg(bookCart.xmlFrameInfo.getImg());
			xmlFrameInfo.setPrice(bookCart.xmlFrameInfo.getPrice());

			if(bookCart.m_nProductKind == 0)
			{
				nextIntent = new Intent(this, PhotoSettingActivity.class);
				nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
				nextIntent.putExtra("key_param2", Integer.valueOf(bookCart.m_nProductType));
				nextIntent.putExtra("key_param3", xmlInfo);
				nextIntent.putExtra("key_param4", Integer.valueOf(bookCart.m_nPaperType));
				nextIntent.putExtra("key_param5", Integer.valueOf(bookCart.m_nBrightStatus));
			}
			else if(bookCart.m_nProductKind == 1)
			{
				nextIntent = new Intent(this, fenralix.app.photoprint.wallet.PhotoSettingActivity.class);
				nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
				nextIntent.putExtra("key_param2", Integer.valueOf(bookCart.m_nProductType));
				nextIntent.putExtra("key_param3", xmlInfo);
				nextIntent.putExtra("key_param4", Integer.valueOf(bookCart.m_nPaperType));
				nextIntent.putExtra("key_param5", Integer.valueOf(bookCart.m_nBrightStatus));
			}
			else if(bookCart.m_nProductKind == 2)
			{
				nextIntent = new Intent(this, fenralix.app.photoprint.polaroid.PhotoSettingActivity.class);
				nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
				nextIntent.putExtra("key_param2", Integer.valueOf(bookCart.m_nProductType));
				nextIntent.putExtra("key_param3", xmlInfo);
				nextIntent.putExtra("key_param4", Integer.valueOf(bookCart.m_nPaperType));
				nextIntent.putExtra("key_param5", Integer.valueOf(bookCart.m_nBrightStatus));
			}
			else if(bookCart.m_nProductKind == 3)
			{
				nextIntent = new Intent(this, fenralix.app.photoprint.square.PhotoSettingActivity.class);
				nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
				nextIntent.putExtra("key_param2", Integer.valueOf(bookCart.m_nProductType));
				nextIntent.putExtra("key_param3", xmlInfo);
				nextIntent.putExtra("key_param4", Integer.valueOf(bookCart.m_nPaperType));
				nextIntent.putExtra("key_param5", Integer.valueOf(bookCart.m_nBrightStatus));
			}
			else if(bookCart.m_nProductKind == 4)
			{
				nextIntent = new Intent(this, fenralix.app.photoprint.partition.PhotoSettingActivity.class);
				nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
				nextIntent.putExtra("key_param2", Integer.valueOf(bookCart.m_nProductType));
				nextIntent.putExtra("key_param3", xmlInfo);
				if(!bookCart.xmlFrameInfo.getId().equals("") && !bookCart.xmlFrameInfo.getImg().equals("")) {
					nextIntent.putExtra("key_param4", Boolean.valueOf(true));
					nextIntent.putExtra("key_param5", xmlFrameInfo);
				} else {
					nextIntent.putExtra("key_param4", Boolean.valueOf(false));
				}

				nextIntent.putExtra("key_param6", Integer.valueOf(bookCart.m_nPaperType));
				nextIntent.putExtra("key_param7", Integer.valueOf(bookCart.m_nBrightStatus));
			}
		}
		else if(cartInfo.type == 6) // 메탈프레임
		{
			MetalFrameCartInfo cartInfo2 = db.getMetalFrameCartInfo(cartInfo.idx);

			MetalFrameXmlInfo xmlInfo = new MetalFrameXmlInfo();

			xmlInfo.id = cartInfo2.xmlInfo.id;
			xmlInfo.name = cartInfo2.xmlInfo.name;
			xmlInfo.xml = cartInfo2.xmlInfo.xml;
			xmlInfo.path = cartInfo2.xmlInfo.path;
			xmlInfo.type = cartInfo2.xmlInfo.type;

			nextIntent = new Intent(this, MetalFramePhotoSettingActivity.class);
			nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
			nextIntent.putExtra("SEL_SIZE", xmlInfo.type);
			nextIntent.putExtra("SEL_DESIGN", xmlInfo);
		}
		else if(cartInfo.type == 7) // 포토팩
		{
			PhotoPackCartInfo cartInfo2 = db.getPhotoPackCartInfo(cartInfo.idx);

			nextIntent = new Intent(this, PhotoPackPhotoSettingActivity.class);
			nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
			nextIntent.putExtra("SEL_COVER", cartInfo2.coverType);
			nextIntent.putExtra("SEL_SIZE", cartInfo2.sizeType);
		}
		else if(cartInfo.type == 17) // 포토팩
		{
			PhotoPackCartInfo cartInfo2 = db.getPhotoPackCartInfo(cartInfo.idx);

			nextIntent = new Intent(this, PhotoPackPhotoSettingActivity.class);
			nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
			nextIntent.putExtra("SEL_COVER", cartInfo2.coverType);
			nextIntent.putExtra("SEL_SIZE", cartInfo2.sizeType);
		}
		else if(cartInfo.type == 8) // 인스타그램전용
		{
			InstagramBook instagramBook = db.getInstagramBookInfo(cartInfo.photobookidx);
			nextIntent = new Intent(this, InstagramBookCoverActivity.class);
			nextIntent.putExtra("instagrambook", instagramBook);
		}
		else if(cartInfo.type == 14) // 엑스배너
		{
			XbannerPhotoInfo cartInfo2 = db.getXbannerCartInfo(cartInfo.idx);
			nextIntent = new Intent(this, XbannerEditActivity.class);
			nextIntent.putExtra("Xbanner", cartInfo2);
			nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
		}
		else if(cartInfo.type == 19) // 4컷인화
		{
			FourCutInfo fourCutInfo = db.getFourCutCartInfo(cartInfo.idx, this);
			nextIntent = new Intent(this, FourCutPhotoSettingActivity.class);
			nextIntent.putExtra("FourCut", fourCutInfo);
			nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
		}
		else if(cartInfo.type == 16) // 머그컵 커스텀
		{
			// Mug, photo button and tumbler entries are marked uploadable before they are edited.
			cartInfo.m_nCantUpload = 0;

			MugCupInfo cartInfo2 = db.getMugCupCartInfo(cartInfo.idx, this);
			nextIntent = new Intent(this, MugCupEditActivity.class);
			nextIntent.putExtra("MugCup", cartInfo2);
			nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
		}
		else if(cartInfo.type == 15) // 포토버튼
		{
			cartInfo.m_nCantUpload = 0;

			PhotoBtnPhotoInfo cartInfo2 = db.getPhotoBtnCartInfo(cartInfo.idx, this);
			nextIntent = new Intent(this, PhotoBtnEditActivity.class);
			nextIntent.putExtra("photoBtn", cartInfo2);
			nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
		}

		else if(cartInfo.type == 18) // 스마트출력북
		{
			// Design ID outputs (product type 22) go to their own editor, and other outputs to
			// OutputMakeProductActivity.
			OutputInfo pOutputInfo = db.getOutputInfo(cartInfo.photobookidx);

			// 디자인아이디 상품은 별도 엑티비티로 분기
			if(pOutputInfo.m_nProductType == 22)
			{
				nextIntent = new Intent(this, DesignIdMakeProductActivity.class);
			}
			else
			{
				nextIntent = new Intent(this, OutputMakeProductActivity.class);
			}

			nextIntent.putExtra("Output", pOutputInfo);
		}
		else if(cartInfo.type == 21) // 토이스티커
		{
			StickerProductInfo stickerInfo = db.getStickerInfo(cartInfo.photobookidx);

			if(stickerInfo.m_nProductType == 13) {
				nextIntent = new Intent(this, MagnetMakeProductActivity.class);
				MagnetMakeProductActivity.mCurSticker = stickerInfo;
			} else {
				nextIntent = new Intent(this, StickerMakeProductActivity.class);
				StickerMakeProductActivity.mCurSticker = stickerInfo;
			}
			nextIntent.putExtra("Sticker", stickerInfo);
		}
		else if(cartInfo.type == 22) // 텀블러 커스텀
		{
			cartInfo.m_nCantUpload = 0;

			TumblerInfo cartInfo2 = db.getTumblerCartInfo(cartInfo.idx, this);
			nextIntent = new Intent(this, TumblerEditActivity.class);
			nextIntent.putExtra("tumbler", cartInfo2);
			nextIntent.putExtra("key_param1", Long.valueOf(cartInfo.idx));
		}
		else if(cartInfo.type == 23) // 대형출력
		{
			BigPrintInfo cartInfo2 = db.getBigPrintCartInfo(cartInfo.idx);
			nextIntent = new Intent(this, BigPrintMakeProductActivity.class);
			nextIntent.putExtra("BigPrint", cartInfo2);
		}
		else if(cartInfo.type == 24) // 알루미늄 액자
		{
			AluminumFrameInfo cartInfo2 = db.getAluminumCartInfo(cartInfo.idx);
			nextIntent = new Intent(this, AluminumEditActivity.class);
			nextIntent.putExtra("AluminumFrame", cartInfo2);
		}
		else if(cartInfo.type == 29) // 마스크팩
		{
			MaskInfo maskInfo = db.getMaskCartInfo(cartInfo.idx);
			nextIntent = new Intent(this, MaskEditActivity.class);
			nextIntent.putExtra("maskinfo", maskInfo);
		}
		else if(cartInfo.type == 28) // 대각사진
		{
			DiagonalFrameInfo aluminumFrameInfo = db.getDiagonalCartInfo(cartInfo.idx);
			nextIntent = new Intent(this, DiagonalEditActivity.class);
			nextIntent.putExtra("DiagonalFrame", aluminumFrameInfo);
		}
		else if(cartInfo.type == 25) // 투명포토카드
		{
			TransPhotoCard card = db.getTransPhotoCard(cartInfo.photobookidx);
			nextIntent = new Intent(this, CardMakeProductActivity.class);
			nextIntent.putExtra("card", card);
			CardMakeProductActivity.transPhotoCard = card;

		}
		else if(cartInfo.type == 26) // 포토카드
		{
			PhotoCard card = db.getPhotoCard(cartInfo.photobookidx);
			nextIntent = new Intent(this, PhotoCardMakeProductActivity.class);
			nextIntent.putExtra("card", card);
		}
		else if(cartInfo.type == 27) // 이름스티커
		{
			NameStickerTemplate template = db.getNameSticker(cartInfo.photobookidx);
			nextIntent = new Intent(this, NameStickerEditActivity.class);
			nextIntent.putExtra("namestickertemplate", template);
		}
		else if(cartInfo.type == 30) // 롱스티커
		{
			LongStickerProductInfo longSticker = db.getLongSticker(cartInfo.photobookidx);
			nextIntent = new Intent(this, LongStickerMakeProductActivity.class);
			nextIntent.putExtra("LongSticker", longSticker);
		}
		else if(cartInfo.type == 36)
		{
			String[] cartArray = cartInfo.m_caseId.split("\\^"); // [1:주문번호^2:업데이트서버^3:상품코드]


			// Keyrings are edited through a server page. MainHomeActivity loads a page built from
			// the product code, order number and server fields of m_caseId.
			nextIntent = new Intent(this, MainHomeActivity.class);

			nextIntent.putExtra("LoadingUrl", String.format(
					Utils.getServer(this) + "service_s7/pcms/app.process.asp?mode=update&book_type=%s&book_order_no=%s&book_server=%s"
					,cartArray[3], cartArray[1], cartArray[2])
			);
			nextIntent.putExtra("fromcart", true);

			overridePendingTransition(0, 0);
		}

		// All three from-cart keys are set because the editors read different spellings: fromcart,
		// FromCart and From_Cart all appear in this class.
		if(null != nextIntent)
		{
			nextIntent.putExtra("fromcart", true);
			nextIntent.putExtra("FromCart", true);
			nextIntent.putExtra("From_Cart", true);


			startActivity(nextIntent);
			finish();

			overridePendingTransition(0, 0);
		}
		// The adapter is closed after the intent is built, whether or not anything started.
		db.close();
	}

    /**
     * Shows the order-limit dialog used by both order buttons and the login return. Each caller
     * returns right after, so nothing is ordered.
     */
    private void showCountExceedDlg() {
		CountExceedDlg dlg = new CountExceedDlg(this);
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				boolean isDirty = ((CountExceedDlg)dialog).mIsDirty;
			}
		});
		dlg.show();
	}

    // loads the photobook designs and groups them by category
    private class TaskInitPhotobookEvent extends AsyncTask<Void, Integer, Void> {
        @Override
        public void onPreExecute() {
            // The loading dialog stays up through TaskInitEvent when that runs next. It is
            // dismissed at the end of the chain.
            mLoadingDialog =   new LoadingDialog(CartActivity.this);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.show();
            findViewById(R.id.scrollView).setVisibility(View.GONE);
        }
        @Override
        protected Void doInBackground(Void... args) {
            // Constructing PhotoBookDesignServerAllXML provides the design, category and config
            // lists read below. This runs off the UI thread.
            PhotoBookDesignServerAllXML serverAllXML = new PhotoBookDesignServerAllXML(CartActivity.this);

            mAllDesignInfos = serverAllXML.mAllServerDesignInfos;
            // Cleared before regrouping, so a second run does not add duplicate groups.
            mDesignByCategory.clear();
            mDesignCategoryInfos = serverAllXML.mDesignCategoryInfos;
            mPhotoBookConfigInfos = serverAllXML.mAllServerBookConfigInfos;

            for (DesignCategoryInfo objCategory : mDesignCategoryInfos) {
                ArrayList<DesignInfo> objDesignInfos = new ArrayList<DesignInfo>();
                for (DesignInfo objDesign : mAllDesignInfos) {
                    if (objCategory.code.equals(objDesign.category_code)) {
                        // Each design in a category gets a reference to that category's event
                        // list. getPhotoBookDiscountEventInfo checks this list before the design's
                        // own events.
                        objDesign.categoryDiscountEventList = objCategory.discountEventList;
                        objDesignInfos.add(objDesign);
                    }
                }
                mDesignByCategory.add(objDesignInfos);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // When the extra_event preference is set, event data loads next and that step builds
            // the list. Otherwise the list is built now.
            boolean isExtraEvent = Utils.readBoolPref(CartActivity.this, "extra_event");
            if(isExtraEvent){
                new TaskInitEvent().execute();
            } else {
                if(mLoadingDialog != null){
                    mLoadingDialog.dismiss();
                }
                ShowCartData();
                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            }

        }
    }

    private class TaskInitEvent extends AsyncTask<Void, Void, Void> {
        /**
         * Set when run after login. The list is already shown, so this run skips hiding and
         * rebuilding it and starts the upload instead.
         */
        public boolean fromLogin = false;
        public TaskInitEvent() {}
        @Override
        public void onPreExecute() {
            if (!fromLogin) findViewById(R.id.scrollView).setVisibility(View.GONE);
        }
        @Override
        public void onPostExecute(Void result) {
            if (mLoadingDialog != null) mLoadingDialog.dismiss();
            if (fromLogin) {
                // isUpload makes setTotalPrice continue into DoUpload with the freshly loaded
                // events.
                isUpload = true;

                setTotalPrice();
            } else {
                ShowCartData();
                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            }
        }
        @Override
        protected Void doInBackground(Void... args) {
        	// Without network, eventXml stays as it was. PhotoFrameServerXML and
        	// FrameLibraryServerXML are constructed here and not kept.
        	if(Utils.isAvailableInternet(CartActivity.this)){
        		eventXml = new EventXmlServer(CartActivity.this);
        		new PhotoFrameServerXML(CartActivity.this);
        	    new FrameLibraryServerXML(CartActivity.this);
        	}
            return null;
        }
    }

    private class CopyCartTask extends AsyncTask<CartInfo, Void, Void> {
    	
    	@Override
		public void onPreExecute() {
			// Sends message 0 to mCopyingImageHandler before each copy. The last task to finish
			// removes any pending message 0.
			mCopyingImageHandler.sendEmptyMessage(0);
		}
		
		@Override
		public void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, so the counter is only changed there.
			CartActivity.this.mCopyCount--;
			if(CartActivity.this.mCopyCount == 0)// refresh the cart only once every copy is done
			{
				if(CartActivity.this.mLoadingDialog != null)
				{
					CartActivity.this.mLoadingDialog.dismiss();
				}
				mCopyingImageHandler.removeMessages(0);
				ShowCartData();
			}
		}
    	
    	@Override
    	protected Void doInBackground(CartInfo... params) {
    		CartInfo copy_cartInfo = null;
    		if(params == null)
    			return null;
    		for(CartInfo copy_cartInfo_parm : params)
    		{
	    		// Works on a new CartInfo built from the source entry, so the row's object is left
	    		// untouched.
	    		copy_cartInfo = new CartInfo(copy_cartInfo_parm);

	    		Log.d("TEST", "copy_idx="+copy_cartInfo.idx);
	    		Log.d("TEST", "copy_count="+copy_cartInfo.count);
	    		Log.d("TEST", "copy_type="+copy_cartInfo.type);
	    		Log.d("TEST", "copy_photobookidx="+copy_cartInfo.photobookidx);
	    		Log.d("TEST", "copy_basket_no="+copy_cartInfo.basket_no);
	    		Log.d("TEST", "copy_server_no="+copy_cartInfo.server_no);
	    		Log.d("TEST", "copy_url_path="+copy_cartInfo.url_path);
	    		Log.d("TEST", "copy_mUploadStatus="+copy_cartInfo.mUploadStatus);
		    	
		    	// keyring items are copied on the server first
		    	if(copy_cartInfo.type == 36)
		    	{
			    	// Keyrings are copied on the server first. Fields 3, 1 and 2 of m_caseId fill
			    	// the copy request, and the reply is read line by line with the line breaks
			    	// dropped. A null stream or an IOException leaves the reply empty.
			    	String[] arrCaseIdAfterSplit = copy_cartInfo.m_caseId.split("\\^");
	                
	                String configUrl = String.format("https://shop.example/service_s7/pcms/app.process.asp?mode=copy&book_type=%s&book_order_no=%s&book_server=%s",
	                		arrCaseIdAfterSplit[3],arrCaseIdAfterSplit[1],arrCaseIdAfterSplit[2]);
	                
	        		StringBuilder sb = new StringBuilder();
	        		BufferedReader in = null;
	        		try {
	        			InputStream inputStream = Utils.OpenHttpConnection(configUrl);
	        			if (inputStream != null) {
	        			in = 
	        					new BufferedReader(
	        							new InputStreamReader(
	        									inputStream));
	        	        String line = null;
	        	        
	        			while((line = in.readLine()) != null) {
	        				sb.append(line);
	        			}
	        			System.out.println(sb.toString());
	        			
	        			}
	        		} catch (IOException e) {
	        			e.printStackTrace();
	        		} finally {
	        			if (in != null) {
	        				try { in.close(); } catch (IOException e) { e.printStackTrace(); }
	        			}
	        		}
	        		
	        		// only the part of the reply before the first <script tag holds the data
	        		copyKeyring(sb.toString().split("(?=<script)")[0]);
		    	}
		    	
		    	// The copy loses its server identity and upload status, so it is stored as a new
		    	// entry that has not been uploaded yet.
		    	copy_cartInfo.basket_no = "";
		    	copy_cartInfo.server_no = "";
		    	copy_cartInfo.url_path = "";
		    	copy_cartInfo.mUploadStatus = 0;
    		}
            DbAdapter dbAdapter = new DbAdapter(CartActivity.this);
            dbAdapter.open();
            // Each execute call passes one entry, and its copy is written here.
            dbAdapter.copyCartInfo(copy_cartInfo);
            dbAdapter.close();
            return null;
    	}
    	
    	// parses the server's '^'-separated keyring data, downloads its image and adds it to the cart
    	private void copyKeyring(String _dataFromServer)
    	{
    		// Fields used: 1 is passed to addKeyringCart, 4 holds comma-separated values whose
    		// seventh is the quantity, 8 is the image address, and 9 is an integer. Example: a
    		// field 4 of "a,b,c,d,e,f,3" gives quantity 3.
    		String _arr[] = _dataFromServer.split("\\^");
    		
    		if (_arr.length > 8) {
    			int quantity = Integer.parseInt(_arr[4].split(",")[6]);
    			String imageUrl = _arr[8];
    			// The current time names the downloaded image under KEYRING_DELEGATE_PATH_PREFIX
    			// and is also passed to addKeyringCart. Type 36 rows read their image from the
    			// same prefix, named by photobookidx.
    			long fileTime = System.currentTimeMillis();
    			Utils.downloadFile(imageUrl,
    					String.format("%s%s.png", GlobalConst.KEYRING_DELEGATE_PATH_PREFIX,
    					String.valueOf(fileTime)));
    			String[] options = _arr[5].split(",");
    			if (options.length > 1) {
    				options[1].replaceAll(" ", "");
    			}
    			
    			// Parse and database failures are printed, and the keyring copy is not added.
    			try {
    	    	    DbAdapter dbAdapter = new DbAdapter(CartActivity.this);
    	    	    dbAdapter.open();
    	    	    dbAdapter.addKeyringCart(fileTime, Integer.parseInt(_arr[9]), quantity, _dataFromServer, _arr[1]);
    	    	    dbAdapter.close();
    	    	} catch (Exception e) { e.printStackTrace(); }
    		}
    	}
    }
}
