/*
 * Shows the signed-in user's order and delivery list and opens an order's detail screen when a row
 * is tapped. onCreate wires a three-way count selector, two back buttons and the list adapter,
 * then starts GetOrderListProcess. Each tab click stores its index in m_nSelViewCount and starts a
 * new fetch. The task turns that index into a page_cnt value, requests the list from the server
 * with identity values read from shared preferences, and on success swaps the new array into
 * jsonOrderList. OrderListAdapter reads jsonOrderList directly, so the row count, the empty-state
 * view and each row's thumbnail sizing all follow from that one shared array.
 */
package fenralix.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import fenralix.app.data.OrderInfo;
import fenralix.app.dialog.AlertHtmlDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;
import fenralix.app.utils.gsScrollView;

public class OrderListActivity extends BaseActivity {

	private static final String SCREEN_LABEL = "주문/배송 현황";
	LinearLayout layoutList;
	gsScrollView scrollView;
	ListView listView;
	OrderListAdapter mOrderAdapter;
	Integer mPageNo = 1;
	boolean isMore = false;
	View m_layoutFocus;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Display settings for the Universal Image Loader: a stub drawable while loading, a fallback
	 * drawable for an empty URI or a failed load, and caching in both memory and disk. Built in
	 * onCreate.
	 */
	DisplayImageOptions options;

	/**
	 * Labels for the three count tabs, in the same order as the index values kept in
	 * m_nSelViewCount.
	 */
	String[] m_lstViewCount = {"최근 주문 5건", "최근 주문 10건", "모두 보기"};
	/**
	 * Selected count tab: 0, 1 or 2. doInBackground maps these to page_cnt 5, 10 and 0. It starts
	 * at 0, which matches the first fetch that onCreate starts without any tab click.
	 */
	int m_nSelViewCount = 0;

	/**
	 * Picasso transformation that returns the bitmap produced by GlobalFunction.AddBorder for this
	 * activity in place of the source bitmap.
	 */
	Transformation transformation = new Transformation() {
		@Override
		public Bitmap transform(Bitmap source) {
			return GlobalFunction.AddBorder(OrderListActivity.this, source);
		}

		@Override
		public String key() {
			return null;
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the sharelist layout, then relabels its title and empty-state texts below for the
		// order screen.
		setContentView(R.layout.sharelist);
		TextView txtDetailTitle = (TextView) findViewById(R.id.txtDetailTitle);
		txtDetailTitle.setText("주문배송");

		TextView txtNoPhotoBook = (TextView) findViewById(R.id.txtNoPhotoBook);
		txtNoPhotoBook.setText("주문배송 내역이 없습니다.");
		TextView txtNoPhotoBookDesc = (TextView) findViewById(R.id.txtNoPhotoBookDesc);
		txtNoPhotoBookDesc.setVisibility(View.GONE);

		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		scrollView = (gsScrollView) findViewById(R.id.scrollView);
		listView = (ListView) findViewById(R.id.listView);


		// The count selector and the bottom message row of the shared layout are made visible here
		// for this screen.
		findViewById(R.id.layoutViewCount).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutBottomMsg).setVisibility(View.VISIBLE);
		findViewById(R.id.txtViewCount).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the tab that is already selected returns at once, so it neither repaints
				// the tabs nor starts a second fetch.
				if(m_nSelViewCount == 0) return;
				m_nSelViewCount=0;
				((TextView) findViewById(R.id.txtViewCount)).setTextColor(Color.parseColor("#000000"));
				// The chosen tab gets black text and a visible underline. The other two get gray
				// text and INVISIBLE underlines, which keep their layout space so the tabs do not
				// shift when the selection moves.
				findViewById(R.id.view5UnderLine).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtViewCount10)).setTextColor(Color.parseColor("#737373"));
				findViewById(R.id.view10UnderLine).setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.txtViewCountAll)).setTextColor(Color.parseColor("#737373"));
				findViewById(R.id.viewAllUnderLine).setVisibility(View.INVISIBLE);

				// m_nSelViewCount is set before execute because doInBackground reads it on the
				// worker thread to build page_cnt. Here index 0 requests 5 orders.
				new GetOrderListProcess().execute();
			}
		});
		findViewById(R.id.txtViewCount10).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same pattern as the first tab. Index 1 makes doInBackground send page_cnt=10.
				if(m_nSelViewCount == 1) return;
				m_nSelViewCount=1;
				((TextView) findViewById(R.id.txtViewCount)).setTextColor(Color.parseColor("#737373"));
				findViewById(R.id.view5UnderLine).setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.txtViewCount10)).setTextColor(Color.parseColor("#000000"));
				findViewById(R.id.view10UnderLine).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtViewCountAll)).setTextColor(Color.parseColor("#737373"));
				findViewById(R.id.viewAllUnderLine).setVisibility(View.INVISIBLE);

				new GetOrderListProcess().execute();
			}
		});
		findViewById(R.id.txtViewCountAll).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same pattern again. Index 2 makes doInBackground send page_cnt=0, the value this
				// screen uses for its view-all tab.
				if(m_nSelViewCount == 2) return;
				m_nSelViewCount=2;
				((TextView) findViewById(R.id.txtViewCount)).setTextColor(Color.parseColor("#737373"));
				findViewById(R.id.view5UnderLine).setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.txtViewCount10)).setTextColor(Color.parseColor("#737373"));
				findViewById(R.id.view10UnderLine).setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.txtViewCountAll)).setTextColor(Color.parseColor("#000000"));
				findViewById(R.id.viewAllUnderLine).setVisibility(View.VISIBLE);

				new GetOrderListProcess().execute();
			}
		});

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// btnBack and the system back key both call GoMainHome. btnGoBack below only
				// finishes this activity.
				GoMainHome();
			}
		});
		findViewById(R.id.btnGoBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});


		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.stub)
				.showImageForEmptyUri(R.drawable.no_image_camera)
				.showImageOnFail(R.drawable.no_image_camera)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();


		// The adapter is attached before the first fetch. It reports zero rows until data arrives,
		// because jsonOrderList starts as an empty array.
		mOrderAdapter = new OrderListAdapter();
		listView.setAdapter(mOrderAdapter);


		//----------------------------------------------------------
		// 정보조회
		//----------------------------------------------------------
		new GetOrderListProcess().execute();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onBackPressed() {
		// Replaces the default finish-on-back with GoMainHome, so the hardware back key behaves
		// like btnBack rather than btnGoBack.
		GoMainHome();
	}

	ArrayList<OrderInfo> m_OrderList;
	/**
	 * Shared between the fetch task and the adapter. onPostExecute replaces it as a whole on each
	 * successful fetch; rows are never appended. Starting it as an empty array, not null, keeps
	 * getCount valid before the first response.
	 */
	public JSONArray jsonOrderList = new JSONArray();

	/**
	 * Adapter over jsonOrderList in the enclosing activity. It holds no copy of the data, so
	 * notifyDataSetChanged after a swap is enough to redraw.
	 */
	private class OrderListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public OrderListAdapter() {
			super();
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public int getCount() {
			// One row per element of the current array. An empty successful response therefore
			// gives zero rows.
			return jsonOrderList.length();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			// Row ids are simply positions, since the JSON rows carry no numeric id used here.
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call. The size changes below therefore always start
			// from the layout's own values and never compound across redraws.
			View vi=mInflater.inflate(R.layout.row_orderlist, null);

			try {
				// getString throws JSONException when a key is absent. That jumps to the catch at
				// the end, and the row keeps only what was set before the failure.
				JSONObject jsonObject = jsonOrderList.getJSONObject(position);
				((TextView)vi.findViewById(R.id.txtOrderNo)).setText(jsonObject.getString("order_no"));

				// A thumbnail is loaded only when delegate_img is neither the no-image marker
				// string nor empty. Otherwise imgUserPhoto keeps whatever the layout gives it.
				if(jsonObject.getString("delegate_img").equals("이미지없음") || jsonObject.getString("delegate_img").equals("")) {
				}else {
					// Picasso loads the image asynchronously, so the sizing code below runs before
					// the bitmap arrives and sets the box the image will fill.
					Picasso.get().load( jsonObject.getString("delegate_img")).into(((ImageView) vi.findViewById(R.id.imgUserPhoto)));
				}

				// 상품 종류(book_type)와 크기(book_size)에 맞춰 썸네일 비율을 조정
				if(jsonObject.getString("book_type").equals("G") && jsonObject.getString("book_size").equals("app_prt")) {
				}else if(jsonObject.getString("book_type").equals("H")) {
					// The background drawable is cleared, then the height is derived from the
					// width. Integer division runs first: width 100 gives 100/10*3 = 30, so height
					// becomes 130. Width 105 also adds 30, because the remainder is dropped.
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					params.height = params.width + params.width / 10 * 3;
					// For the four square sizes listed, the width is raised to the new height,
					// giving a 130x130 box in the example above.
					if(jsonObject.getString("book_size").equals("8x8") || jsonObject.getString("book_size").equals("6x6") || jsonObject.getString("book_size").equals("10x10") || jsonObject.getString("book_size").equals("12x12")) params.width = params.height;
					imgUserPhoto.setLayoutParams(params);
					// imgLayout 의 height 도 변경해줌
					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					params0.height = params.height;
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);


				}else if(jsonObject.getString("book_type").equals("HS")) {
					// Unlike type H, these two types grow the height from the height itself: 150
					// becomes 150 + 45 = 195. Square sizes then take a width of 195 too.
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					params.height = params.height + params.height / 10 * 3;
					if(jsonObject.getString("book_size").equals("8x8") || jsonObject.getString("book_size").equals("6x6") || jsonObject.getString("book_size").equals("10x10") || jsonObject.getString("book_size").equals("12x12")) params.width = params.height;
					imgUserPhoto.setLayoutParams(params);
					// imgLayout 의 height 도 변경해줌
					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					params0.height = params.height;
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("HK")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					params.height = params.height + params.height / 10 * 3;
					if(jsonObject.getString("book_size").equals("8x8") || jsonObject.getString("book_size").equals("6x6") || jsonObject.getString("book_size").equals("10x10") || jsonObject.getString("book_size").equals("12x12")) params.width = params.height;
					imgUserPhoto.setLayoutParams(params);
					// imgLayout 의 height 도 변경해줌
					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					params0.height = params.height;
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("I")) {
					// Same 30% height growth as HS, but with no square-size check, so the width
					// stays as laid out. Padding is also cleared.
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					params.height = params.height + params.height / 10 * 3;
					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);

					// imgLayout 의 height 도 변경해줌
					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					params0.height = params.height;
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("IS") || jsonObject.getString("book_type").equals("IJ")
						|| jsonObject.getString("book_type").equals("IM") || jsonObject.getString("book_type").equals("WA")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					// book_size is read as integer width x height. "8x10" grows the height by 30%,
					// "10x8" grows the width by 30%, and "8x8" sets the height to the width. A
					// decimal part such as "8.5x11" makes parseInt throw, which falls to the outer
					// catch.
					String strBookSize = jsonObject.getString("book_size");
					if(strBookSize == null || strBookSize.equals(""))
						params.height = params.height + params.height / 10 * 3;
					else{
						String arrSize[] = strBookSize.split("x");
						int width = Integer.parseInt(arrSize[0]);
						int height = Integer.parseInt(arrSize[1]);
						if(width > height)
							params.width = params.width + params.width / 10 * 3;
						else if(width < height)
							params.height = params.height + params.height / 10 * 3;
						else
							params.height = params.width;
					}
					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);

					// imgLayout 의 height 도 변경해줌
					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					params0.height = params.height;
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("WD")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					// An empty size gives a square box from the width. Otherwise the size is split
					// on "x" below.
					String strBookSize = jsonObject.getString("book_size");
					if(strBookSize==null || strBookSize.equals("")) params.height = params.width;
					else{
						String arrSize[] = strBookSize.split("x");
						// A size without "x" splits into one part. The long side then grows by
						// 14/10 with integer math: 100 becomes 140. book_content containing "_h"
						// picks the height; otherwise the width is used. With no book_content at
						// all, the height is used.
						if(arrSize.length<2){
							if(jsonObject.has("book_content") == true) {
								if(jsonObject.getString("book_content").contains("_h")) {
									params.height = params.height * 14/10;
								}else{
									params.width = params.width * 14/10;
								}
							}else {
								params.height = params.height * 14/10;
							}
						}else{
							int width = Integer.parseInt(arrSize[0]);
							int height = Integer.parseInt(arrSize[1]);
							// The two numbers are swapped so that width holds the smaller one.
							// "12x8" and "8x12" therefore give the same ratio.
							if(height < width) {
								int tmp = width;
								width = height;
								height = tmp;
							}
							if(width==height)
								params.height = params.width;
							else {
								// With "8x12" and a base of 100, the "_h" case gives a height of
								// 100*12/8 = 150. Otherwise the width becomes 150 instead.
								// Multiplying before dividing keeps the integer result from losing
								// the fraction early.
								if(jsonObject.has("book_content") == true) {
									if(jsonObject.getString("book_content").contains("_h")) {
										params.height = (params.height * height) / width;
									}else{
										params.width = (params.width * height) / width;
									}
								}else {
									params.height = (params.height * height) / width;
								}
							}
						}
					}
					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);

					// imgLayout 의 height 도 변경해줌
					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					params0.height = params.height;
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("LL")) {
					// For these types the photo's layout size is left as the layout defines it.
					// Only the background and padding are cleared, and imgLayout is given the
					// photo's layout height.
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);

					// imgLayout 의 height 도 변경해줌
					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					params0.height = params.height;
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("LB")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);

					// imgLayout 의 height 도 변경해줌
					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					params0.height = params.height;
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("TM2")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);

					// imgLayout 의 height 도 변경해줌
					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					params0.height = params.height;
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("LD")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);

					// imgLayout 의 height 도 변경해줌
					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					params0.height = params.height;
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("UU")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					// Same 30% height growth as type I, with no use of book_size.
					params.height = params.height + params.height / 10 * 3;
					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);

					// imgLayout 의 height 도 변경해줌
					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					params0.height = params.height;
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("HA") || jsonObject.getString("book_type").equals("HB") || jsonObject.getString("book_type").equals("HC") || jsonObject.getString("book_type").equals("SS")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					// The box first grows by 30% and is made square, for example 200 becomes
					// 260x260. maxHeight keeps that square size before the aspect ratio shrinks
					// one side.
					params.height += params.height/10*3;
					params.width = params.height;
					int maxHeight = params.height;
					// 비율을 변경할때 imgLayout(사진영역의 최대 height 로 수정함)
					String bookSize = jsonObject.getString("book_size");
					// The two paper names are replaced by numeric width x height pairs so the
					// split and ratio code below can handle them. Any other size must already
					// contain "x", or arrBookSize[1] is out of range and the outer catch ends the
					// row setup.
					if(bookSize.equals("B5"))
						bookSize = "6.9x9.8";
					else if(bookSize.equals("A4"))
						bookSize = "8.3x11.7";
					String[] arrBookSize = bookSize.split("x");

					if(arrBookSize[0].equals(arrBookSize[1])) {
					}else{
						// The longer side keeps the square size and the shorter side is scaled
						// down. With "B5" (6.9x9.8) and 260, the width becomes (int)(260*6.9/9.8)
						// = 183 while the height stays 260. Equal strings leave the square
						// unchanged.
						if(Float.parseFloat(arrBookSize[0]) > Float.parseFloat(arrBookSize[1]))
							params.height = (int)((float)params.height * (Float.parseFloat(arrBookSize[1]) / Float.parseFloat(arrBookSize[0])));
						else
							params.width = (int)((float)params.width * (Float.parseFloat(arrBookSize[0]) / Float.parseFloat(arrBookSize[1])));
					}
					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);

					// imgLayout 의 height 도 변경해줌
					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					// imgLayout gets the pre-shrink square height rather than the photo's height,
					// so the outer box stays the same height whichever side was shrunk.
					params0.height = maxHeight;
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("CC") || jsonObject.getString("book_type").equals("C2")) {
					String bookSize = jsonObject.getString("book_size");
					// 끝에 붙은 D/W/S/L 은 떼고 가로x세로 값만 사용
					String lastChar = bookSize.substring(bookSize.length() - 1);
					if(lastChar.equals("D") || lastChar.equals("W") || lastChar.equals("S") || lastChar.equals("L"))
						bookSize = bookSize.substring(0, bookSize.length() - 1);
					String[] arrBookSize = bookSize.split("x");
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					// The size ratio is fitted inside the laid-out box. Take a 120x150 box: "10x8"
					// gives 1.25 > 0.8, so the height becomes (int)(8*120/10) = 96. "8x10" gives
					// 0.8, which is not greater, so the width becomes 8*150/10 = 120. imgLayout is
					// not changed for these types.
					if(Float.parseFloat(arrBookSize[0]) / Float.parseFloat(arrBookSize[1]) > (float)params.width / params.height)
						params.height = (int)(Float.parseFloat(arrBookSize[1]) * params.width / Float.parseFloat(arrBookSize[0]));
					else
						params.width = (int)(Float.parseFloat(arrBookSize[0]) * params.height / Float.parseFloat(arrBookSize[1]));
					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);
				}else if(jsonObject.getString("book_type").equals("DD")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					// Width is set to four fifths of the height: 150 gives (int)(150/5.0*4.0) =
					// 120.
					params.width = (int) (params.height / 5.0f * 4.0f);
					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);
				}else if(jsonObject.getString("book_type").equals("G") && !jsonObject.getString("book_size").equals("app_prt")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					params.height = params.height + params.height / 10 * 3;
					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);
					// Besides the 30% height growth, setAdjustViewBounds lets the ImageView shrink
					// its bounds to the loaded bitmap's aspect ratio within the box.
					imgUserPhoto.setAdjustViewBounds(true);

					// imgLayout 의 height 도 변경해줌
					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					params0.height = params.height;
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("YA")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					params.height = params.height + params.height / 10 * 3;
					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);
					imgUserPhoto.setAdjustViewBounds(true);

					// imgLayout 의 height 도 변경해줌
					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					params0.height = params.height;
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("HX")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					// Width becomes half the height with integer division: 151 gives 75.
					params.width = params.height / 2;
					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);
					imgUserPhoto.setAdjustViewBounds(true);

					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("YG")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					// The width is made equal to the height, giving a square box. imgLayout keeps
					// its own size.
					params.width = params.height;
					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);
					imgUserPhoto.setAdjustViewBounds(true);

					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("NU")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					params.width = params.height;
					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);
					imgUserPhoto.setAdjustViewBounds(true);

					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("HN")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					params.width = params.height;
					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);
					imgUserPhoto.setAdjustViewBounds(true);

					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("UT") || jsonObject.getString("book_type").equals("UZ") || jsonObject.getString("book_type").equals("NJ")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					// Same 30% height growth as type I, plus adjustViewBounds. imgLayout is given
					// the photo's new height.
					params.height = params.height + params.height / 10 * 3;

					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);
					imgUserPhoto.setAdjustViewBounds(true);

					// imgLayout 의 height 도 변경해줌
					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					params0.height = params.height;
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("NA")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					// The square-then-shrink sizing is the same as for HA/HB/HC/SS, but with two
					// differences here. A size without "x" does not throw; it scales the width by
					// a fixed factor instead.
					params.height += params.height/10*3;
					params.width = params.height;

					int maxHeight = params.height;
					String bookSize = jsonObject.getString("book_size");
					if(bookSize.contains("x")) {
						// Every "did" is removed before splitting, so "8x10did" is read as "8x10".
						if(bookSize.contains("did")) bookSize = bookSize.replaceAll("did", "");
						String[] arrBookSize = bookSize.split("x");
						if(arrBookSize[0].equals(arrBookSize[1])) {
						}else{
							if(Float.parseFloat(arrBookSize[0]) > Float.parseFloat(arrBookSize[1]))
								params.height = (int)((float)params.height * (Float.parseFloat(arrBookSize[1]) / Float.parseFloat(arrBookSize[0])));
							else
								params.width = (int)((float)params.width * (Float.parseFloat(arrBookSize[0]) / Float.parseFloat(arrBookSize[1])));
						}
					}else {
						// A size without "x" scales the width by the fixed factor: 260 gives
						// (int)(260*0.70303035) = 182, and the height stays 260.
						params.width = (int)((float)params.width * 0.70303035f);
					}

					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);

					// imgLayout 의 height 도 변경해줌
					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					params0.height = maxHeight;
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("NH")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					params.height += params.height/10*3;
					params.width = params.height;

					int maxHeight = params.height;
					String bookSize = jsonObject.getString("book_size");
					if(bookSize.contains("x")) {
						if(bookSize.contains("did")) bookSize = bookSize.replaceAll("did", "");
						String[] arrBookSize = bookSize.split("x");
						if(arrBookSize[0].equals(arrBookSize[1])) {
						}else{
							if(Float.parseFloat(arrBookSize[0]) > Float.parseFloat(arrBookSize[1]))
								params.height = (int)((float)params.height * (Float.parseFloat(arrBookSize[1]) / Float.parseFloat(arrBookSize[0])));
							else
								params.width = (int)((float)params.width * (Float.parseFloat(arrBookSize[0]) / Float.parseFloat(arrBookSize[1])));
						}
					}else {
						params.width = (int)((float)params.width * 0.70303035f);
					}

					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);

					// imgLayout 의 height 도 변경해줌
					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					params0.height = maxHeight;
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("NR")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					// Same sizing as NA, but without removing "did" first.
					params.height += params.height/10*3;
					params.width = params.height;

					int maxHeight = params.height;
					String bookSize = jsonObject.getString("book_size");
					if(bookSize.contains("x")) {
						String[] arrBookSize = bookSize.split("x");
						if(arrBookSize[0].equals(arrBookSize[1])) {
						}else{
							if(Float.parseFloat(arrBookSize[0]) > Float.parseFloat(arrBookSize[1]))
								params.height = (int)((float)params.height * (Float.parseFloat(arrBookSize[1]) / Float.parseFloat(arrBookSize[0])));
							else
								params.width = (int)((float)params.width * (Float.parseFloat(arrBookSize[0]) / Float.parseFloat(arrBookSize[1])));
						}
					}else {
						params.width = (int)((float)params.width * 0.70303035f);
					}

					// For size "9x8", book_subject is overwritten in the shared JSON row with a
					// sticker name from GlobalFunction. The title is set after this chain, so the
					// row shows the new text, and the change stays in jsonOrderList for later
					// redraws.
					if(bookSize.equals("9x8"))
						jsonObject.put("book_subject", GlobalFunction.getStickerName(6));

					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);

					// imgLayout 의 height 도 변경해줌
					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					params0.height = maxHeight;
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("NQ") || jsonObject.getString("book_type").equals("NM") || jsonObject.getString("book_type").equals("NS")
						|| jsonObject.getString("book_type").equals("TB") || jsonObject.getString("book_type").equals("TD")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					// Same square-then-shrink sizing as NR, without the subject change.
					params.height += params.height/10*3;
					params.width = params.height;

					int maxHeight = params.height;
					String bookSize = jsonObject.getString("book_size");
					if(bookSize.contains("x")) {
						String[] arrBookSize = bookSize.split("x");
						if(arrBookSize[0].equals(arrBookSize[1])) {
						}else{
							if(Float.parseFloat(arrBookSize[0]) > Float.parseFloat(arrBookSize[1]))
								params.height = (int)((float)params.height * (Float.parseFloat(arrBookSize[1]) / Float.parseFloat(arrBookSize[0])));
							else
								params.width = (int)((float)params.width * (Float.parseFloat(arrBookSize[0]) / Float.parseFloat(arrBookSize[1])));
						}
					}else {
						params.width = (int)((float)params.width * 0.70303035f);
					}

					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);

					// imgLayout 의 height 도 변경해줌
					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					params0.height = maxHeight;
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}else if(jsonObject.getString("book_type").equals("ND") || jsonObject.getString("book_type").equals("NF")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					// Width becomes the height times 0.67, truncated: 150 gives 100.
					params.width = (int)(params.height * 0.67);

					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);
				}else if(jsonObject.getString("book_type").equals("NV")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					// Width becomes 7/10 of the height with integer math: 150 gives 1050/10 = 105.
					params.width = params.height * 7/10;

					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);
				}else if(jsonObject.getString("book_type").equals("CE")) {
					ImageView imgUserPhoto = (ImageView) vi.findViewById(R.id.imgUserPhoto);
					imgUserPhoto.setBackgroundDrawable(null);
					ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
					params.height += params.height/10*3;
					params.width = params.height;

					int maxHeight = params.height;
					String bookSize = jsonObject.getString("book_size");
					// This inner catch means a malformed size only leaves the square 30%-enlarged
					// box in place. The title and click listeners below are still set, unlike the
					// other branches, where a parse failure skips the rest of the row.
					try {
						if (bookSize.contains("x")) {
							String[] arrBookSize = bookSize.split("x");
							if (arrBookSize[0].equals(arrBookSize[1])) {
							} else {
								if (Float.parseFloat(arrBookSize[0]) > Float.parseFloat(arrBookSize[1]))
									params.height = (int) ((float) params.height * (Float.parseFloat(arrBookSize[1]) / Float.parseFloat(arrBookSize[0])));
								else
									params.width = (int) ((float) params.width * (Float.parseFloat(arrBookSize[0]) / Float.parseFloat(arrBookSize[1])));
							}
						} else {
							params.width = (int) ((float) params.width * 0.70303035f);
						}
					}catch (Exception e) {e.printStackTrace();}

					imgUserPhoto.setLayoutParams(params);
					imgUserPhoto.setPadding(0, 0, 0, 0);

					// imgLayout 의 height 도 변경해줌
					ViewGroup.LayoutParams params0 = vi.findViewById(R.id.imgLayout).getLayoutParams();
					params0.height = maxHeight;
					vi.findViewById(R.id.imgLayout).setLayoutParams(params0);
				}

				Integer.parseInt(jsonObject.getString("order_count"));
				((TextView) vi.findViewById(R.id.txtOrderType)).setText(jsonObject.getString("book_subject"));
				String publish_process = jsonObject.getString("publish_process");
				// The untagged slot holds order_no and the KEY_PARAM_1 slot holds publish_process.
				// Listeners read them back from the clicked view, so each row acts on its own
				// order.
				vi.setTag(jsonObject.getString("order_no"));
				vi.setTag(R.string.KEY_PARAM_1, publish_process);
				vi.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// publish_process comes from the tagged view. A missing tag would make
						// equals throw here.
						String publish_process = (String)v.getTag(R.string.KEY_PARAM_1);
						// Cancelled orders show a dialog and do not open the detail screen.
						if(publish_process.equals("주문취소")) {
							new AlertHtmlDlg(OrderListActivity.this,"결제 취소된 주문입니다. <br/><br/>취소 주문은 샘플스토어 웹 <a href='https://www.shop.example'>www.shop.example</a>에서만 확인 가능합니다.").show();
							return;
						}

						// The default tag set above is the order number, passed to
						// OrderDetailActivity as the "order_no" extra.
						String strOrderNo = (String) v.getTag();
						Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
						intent.putExtra("order_no", strOrderNo);
						startActivity(intent);
						// Zero animation resources turn off the transition animation for opening
						// the detail screen.
						overridePendingTransition(0, 0);
					}
				});
				// The detail button gets the same two tags and the same handling as the whole row,
				// so tapping either behaves alike.
				vi.findViewById(R.id.btnGoDetail).setTag(jsonObject.getString("order_no"));
				vi.findViewById(R.id.btnGoDetail).setTag(R.string.KEY_PARAM_1, publish_process);
				vi.findViewById(R.id.btnGoDetail).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String publish_process = (String)v.getTag(R.string.KEY_PARAM_1);
						if(publish_process.equals("주문취소")) {
							new AlertHtmlDlg(OrderListActivity.this,"결제 취소된 주문입니다. <br/><br/>취소 주문은 샘플스토어 웹 <a href='https://www.shop.example'>www.shop.example</a>에서만 확인 가능합니다.").show();
							return;
						}

						String strOrderNo = (String) v.getTag();
						Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
						intent.putExtra("order_no", strOrderNo);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				});

			} catch (Exception e) {
				// Any JSON, parse or index failure while filling the row ends up here. The row is
				// still returned, partly filled.
				e.printStackTrace();
			}
			return vi;
		}
	}

	/**
	 * Fetches one list for the current m_nSelViewCount. Only onPostExecute touches jsonOrderList,
	 * and mNewOrderList stays null on every failure path.
	 */
	private class GetOrderListProcess extends AsyncTask<Void, Void, Void> {
		LoadingDialog mLoadingDialog;
		JSONArray mNewOrderList;

		@Override public void onPreExecute() {
			super.onPreExecute();
			mLoadingDialog = new LoadingDialog(OrderListActivity.this);
			// The loading dialog is modal and not cancelable, so it stays up until onPostExecute
			// dismisses it.
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.show();
			// The empty-state row is hidden while loading; onPostExecute decides whether to show
			// it again.
			findViewById(R.id.txtNoRow).setVisibility(View.GONE);
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			runOnUiThread(new Runnable() {
				public void run() {
					// The dialog is dismissed first, whatever the outcome.
					mLoadingDialog.dismiss();
					// A null mNewOrderList means no successful response, so the previously shown
					// list is kept rather than cleared.
					if(mNewOrderList != null) {
						jsonOrderList = mNewOrderList;
						mOrderAdapter.notifyDataSetChanged();
					}
					// Rows and the scroll view show only for a non-empty array. A successful empty
					// result shows txtNoRow instead.
					if(jsonOrderList != null && jsonOrderList.length() > 0){
						findViewById(R.id.txtNoRow).setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);
						mOrderAdapter.notifyDataSetChanged();
					}else{
						scrollView.setVisibility(View.GONE);
						findViewById(R.id.txtNoRow).setVisibility(View.VISIBLE);
					}
				}
			});

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Identity values for the request come from this preferences store. Absent keys become
			// empty strings.
			SharedPreferences prefs = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);

			// Without user info, no request is made. mNewOrderList stays null, so the screen keeps
			// its current list.
			if(Utils.getUserInfo(OrderListActivity.this) == null) return null;

			String serverURL = Utils.getServer(OrderListActivity.this) + "/api/order.class.asp?mode=app_order_list_s2";
			// Each value is passed through Uri.encode so reserved characters cannot break the
			// query string.
			String strURL = serverURL + "&user_id=" + Uri.encode(prefs.getString("autologin_userid", ""));
			strURL = strURL + "&page_cnt=";
			// Tab index 0, 1 and 2 becomes page_cnt 5, 10 and 0. Any other value would leave
			// page_cnt empty.
			switch(m_nSelViewCount) {
				case 0:
					strURL = strURL + "5";
					break;
				case 1:
					strURL = strURL + "10";
					break;
				case 2:
					strURL = strURL + "0";
					break;
			}

			// The SNS identity and friend-invitation values are always appended, as empty
			// parameters when unset.
			strURL = strURL + "&sns_site=" + Uri.encode(prefs.getString("user_sns_site", ""));
			strURL = strURL + "&sns_id=" + Uri.encode(prefs.getString("user_sns_id", ""));
			strURL = strURL + "&sns_key=" + Uri.encode(prefs.getString("user_sns_key", ""));
			strURL = strURL + "&frkey=" + Uri.encode(prefs.getString("friend_invitation", ""));

			try{
				String response = Utils.getHttp(OrderListActivity.this, strURL);
				JSONObject json = new JSONObject(response);
				// The array is taken only when result is "success". Other results, network errors
				// and malformed JSON all leave mNewOrderList null, and the empty catch hides them.
				if(json.getString("result").equals("success")){
					mNewOrderList = json.getJSONArray("order_list");
					return null;
				}
			} catch (Exception e) {
			}
			return null;
		}
	}
}
