/*
 * Lets the user set options for a leather-cover photo book (size, cover type, leather colour, page
 * count), shows a preview and price, and passes the result to the design editor. onCreate reads
 * the chosen design, product code and leather data from the intent, then starts
 * TaskDesignListLoad. That task fills the design, cover-range and cover-quality lists from
 * DicaBookDesignServerXML in the background. On the UI thread it then runs initData, which builds
 * the page-count and leather widgets. Each later change updates shared fields such as m_nProduct,
 * m_nSelSize, m_nSelCoverType and m_nSelLeather and calls setViewOption to redraw. A size change
 * instead reloads the whole task. MakeDicaBook packs the current state into a DicaBookInfo and
 * opens DicaBookDesignUpdateActivity.
 */
package fenralix.app.dicabook.probook;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.SelStartMonthDlg;
import fenralix.app.dicabook.CoverCrop;
import fenralix.app.dicabook.CoverRange;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DesignInfoList;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.LeatherCover;
import fenralix.app.dicabook.simplebook.SelOptionSizeDlg;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;
import fenralix.app.utils.ViewFlipperAction;

public class DicaBookOptionSelectActivity extends BaseActivity implements View.OnClickListener, ViewFlipperAction.ViewFlipperCallback
{
	private static final String SCREEN_LABEL = "인화포토북 디자인선택";

	String m_strCategoryUrl;
	
	DesignInfo m_DesignInfo;
	LeatherCover mLeatherCoverInfos;
		
	int m_nProduct;
	
	String[] m_lstPageCount;
	String[] m_lstProductType;
		
	/**
	 * Indices into m_lstSize, m_lstProductType, m_lstPageCount and mLeatherCoverInfos.cover_infos.
	 * m_nSelPageCount is an index, not a page count.
	 */
	int m_nSelSize = 1, m_nSelProductType = 0, m_nSelPageCount = 0, m_nSelLeather = 0;
	
	ViewFlipper viewFlipper;
	ViewFlipperAction flipperAction;
	
	LinearLayout layoutLeather;
	
	/**
	 * Assigned only by TaskDesignListLoad, so initData must not run before the task has finished.
	 */
	ArrayList<CoverRange> mAllCoverRangeInfos;
	ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();
	ArrayList<CoverCrop>  mCoverCropInfos = new ArrayList<CoverCrop>();
	ArrayList<CoverQuality> mAryCoverQuality = new ArrayList<CoverQuality>();
	/**
	 * Server defaults from the task. default_leathercover picks the leather item that starts
	 * selected, and the copperplate values are copied into the book in MakeDicaBook.
	 */
	String default_leathercover, default_copperplate, default_copperplate_position, default_copperplate_tooling;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.probook_option_select);
		
		m_DesignInfo = (DesignInfo) getIntent().getSerializableExtra("Design");
		m_nProduct = getIntent().getIntExtra("Product", 22);
		mLeatherCoverInfos = (LeatherCover) getIntent().getSerializableExtra("Leather");
		m_strCategoryUrl = getIntent().getStringExtra("Category_URL");		
		// The extra key is read exactly as "DesingList", and the result is dereferenced at once,
		// so the intent must carry it.
		DesignInfoList dilist = (DesignInfoList) getIntent().getSerializableExtra("DesingList");
		mCoverCropInfos = dilist.mCoverCropInfos;
		mAllDesignInfos = dilist.mAllDesignInfos;
				
		// The first load uses the product code from the intent. It later sets the size index and
		// the design lists that the UI depends on.
		new TaskDesignListLoad().execute();
	}
	
	/**
	 * Linear search that returns the first entry whose quality_option matches, or null when none
	 * does. Callers check for null before they read the name.
	 */
	public CoverQuality getCoverQuality(String color_option){

		for(CoverQuality cq : mAryCoverQuality){
			if(cq.quality_option.equals(color_option)) return cq;
		}
		
		return null;
	}
	
	
	public void initData()
	{
		// Uses the range whose id is the current size plus "^L" and lists every even page count
		// from min_page to max_page. For example, min 20 and max 60 give size 20, so 21 labels run
		// from "20 P" to "60 P".
		for(CoverRange item: mAllCoverRangeInfos){
			if(item.id.equals(GlobalFunction.getDicaBookSize(m_nProduct) + "^L")){
				int size = (item.max_page -item.min_page) / 2;
				m_lstPageCount = new String[size+1];
				// Keeps a page index from an earlier, larger range inside the new list after a
				// size reload.
				if(m_nSelPageCount > size) m_nSelPageCount = size;
				for(int i=0; i<=size; i++){					
					m_lstPageCount[i] = (item.min_page + i*2) + " P";
				}			
			}
		}

		m_lstProductType = new String[2];
			
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);

		((TextView)findViewById(R.id.txtPage)).setOnClickListener(this);
		((Button)findViewById(R.id.btnMake)).setOnClickListener(this);
		((Button)findViewById(R.id.btnBack)).setOnClickListener(this);
		((Button)findViewById(R.id.btnInformation)).setOnClickListener(this);
		findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
		findViewById(R.id.btnGoNextPage).setOnClickListener(this);
		

		findViewById(R.id.layoutSize).setOnClickListener(this);


		findViewById(R.id.layoutCoverHard).setOnClickListener(this);
		findViewById(R.id.layoutCoverSoft).setOnClickListener(this);
		findViewById(R.id.layoutCoverLeather).setOnClickListener(this);

		((TextView)findViewById(R.id.txtDesign)).setText(m_DesignInfo.name);
		
		layoutLeather = (LinearLayout) findViewById(R.id.layoutLeathers);
		layoutLeather.removeAllViews();

		// Inflates one tappable swatch per leather colour. The child's position in layoutLeather
		// matches its index in cover_infos, and the click handler relies on that.
		for(int i = 0; i < mLeatherCoverInfos.cover_infos.size(); i++) {

			final LeatherCover.Cover_Info item = mLeatherCoverInfos.cover_infos.get(i);
			View v = new View(this);
			v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.probook_leather_items, null);
			


			// Only the swatch whose colour matches the server default starts selected. If none
			// matches, m_nSelLeather keeps its previous value.
			if (item.color_option.equals(default_leathercover))
			{
				m_nSelLeather = i;
				imageLoader.displayImage(item.btn_on, ((ImageView) v.findViewById(R.id.imgLeather)), options);
				v.findViewById(R.id.tvColorName).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.tvColorName)).setText(item.name);
				
				if(getCoverQuality(item.quality_option) != null)
					((TextView) findViewById(R.id.txtCover)).setText(getCoverQuality(item.quality_option).name +"커버");
			}
			else
			{
				imageLoader.displayImage(item.btn_off, ((ImageView) v.findViewById(R.id.imgLeather)), options);
				v.findViewById(R.id.tvColorName).setVisibility(View.INVISIBLE);
				((TextView) v.findViewById(R.id.tvColorName)).setText(item.name);
			}
			
			v.setTag(i);
			// The tag holds the swatch index, so the handler can find its Cover_Info without
			// capturing the loop variable.
			v.setOnClickListener(new View.OnClickListener ()
			{

				@Override
				public void onClick(View v) 
				{
					int sel = (Integer) v.getTag();
					m_nSelLeather = sel;
					                                         
					LeatherCover.Cover_Info item = mLeatherCoverInfos.cover_infos.get(sel);
					imageLoader.displayImage(item.btn_on, ((ImageView)v.findViewById(R.id.imgLeather)), options);
					v.findViewById(R.id.tvColorName).setVisibility(View.VISIBLE);
					((TextView) v.findViewById(R.id.tvColorName)).setText(item.name);
					
					if(getCoverQuality(item.quality_option) != null)
						((TextView) findViewById(R.id.txtCover)).setText(getCoverQuality(item.quality_option).name +"커버");
					                                                
					// Switches every other swatch to its off image, so only one appears selected.
					for(int j = 0; j < layoutLeather.getChildCount(); j++)
					{
						if (sel != j)
						{
							View vChild = layoutLeather.getChildAt(j);
							item = mLeatherCoverInfos.cover_infos.get(j);
							imageLoader.displayImage(item.btn_off, ((ImageView)vChild.findViewById(R.id.imgLeather)), options);
							vChild.findViewById(R.id.tvColorName).setVisibility(View.INVISIBLE);
						}
					}

					// Redraws the preview, because the leather thumbnail that addPreviewImage
					// shows first depends on m_nSelLeather.
					setViewOption();
				}
			});
			
			layoutLeather.addView(v);
		}
				
		setViewOption();
	}
	
	/**
	 * Redraws the preview, size labels, cover checks, page label and prices from the current
	 * selection fields. It is called after every change.
	 */
	void setViewOption()
	{
		((TextView)findViewById(R.id.txtDetailTitle)).setText(m_DesignInfo.name);
		
		// Runs first because it sets m_nSelCoverType to 2 and switches m_nProduct to the leather
		// product. Everything below it therefore sees those values.
		addPreviewImage();
		
		((TextView)findViewById(R.id.txtInchSize)).setText(m_lstSizeInch[m_nSelSize]);
		((TextView)findViewById(R.id.txtCmSize)).setText(m_lstSizeCm[m_nSelSize]);
		
		setCoverType();
		
		((TextView)findViewById(R.id.txtPage)).setText(m_lstPageCount[m_nSelPageCount] + "ages");
		
		// Both prices grow by the page-count index times the per-page price. For example, index 3
		// with a per-page price of 1000 adds 3000 to the base price.
		int nSellingPrice = GlobalFunction.getDicaBookSellingPrice(this, m_nProduct) + m_nSelPageCount * GlobalFunction.getDicaBookPagePrice(this, m_nProduct);
		int nPrice = GlobalFunction.getDicaBookPrice(this, m_nProduct) + m_nSelPageCount * GlobalFunction.getDicaBookPagePrice(this, m_nProduct);
		
		// Groups thousands, so 35000 shows as "35,000원". The selling price is struck through, and
		// the discounted price stands next to it.
		DecimalFormat dec = new DecimalFormat("#,##0");
		((TextView)findViewById(R.id.txtSellingPrice)).setText(dec.format(nSellingPrice)+"원");		
		((TextView)findViewById(R.id.txtSellingPrice)).setPaintFlags(((TextView)findViewById(R.id.txtSellingPrice)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		((TextView)findViewById(R.id.txtDiscountPrice)).setText(dec.format(nPrice)+"원");
		
		// Greys the make button while no cover type is chosen, matching the guard in MakeDicaBook.
		if(m_nSelCoverType == -1)
			((Button)findViewById(R.id.btnMake)).setBackgroundColor(Color.parseColor("#9c9c9c"));
		else
			((Button)findViewById(R.id.btnMake)).setBackgroundColor(Color.parseColor("#222450"));
	}

	
	@Override
    public void onClick(View v) 
	{
    	
    	switch (v.getId()) 
		{
		case R.id.btnMake:
			MakeDicaBook();		
			break;
		
		case R.id.btnInformation:
			Intent webIntent = new Intent(this, WebViewActivity.class);
			webIntent.putExtra("TITLE", "상품안내");
			webIntent.putExtra("URL", m_strCategoryUrl);
			startActivity(webIntent);
			break;

		case R.id.btnBack:
			onBackPressed();
			break;
		
		case R.id.layoutSize:
		{
			// The dialog returns its choice in mSelMonth. Nothing changes unless the user picked a
			// different size.
			SelOptionSizeDlg nc = new SelOptionSizeDlg(this, m_lstSizeInch, m_nSelSize);
			nc.title = "사이즈 선택";
			nc.show();
			nc.setOnDismissListener(new DialogInterface.OnDismissListener() 
			{
				@Override
				public void onDismiss(DialogInterface arg0) 
				{
					SelOptionSizeDlg d = (SelOptionSizeDlg)arg0;

					if (d.mIsDirty == false) return;
					
					if(m_nSelSize == d.mSelMonth) return;
					
					m_nSelSize = d.mSelMonth;
					
					// Builds a product code from the size and cover letters, for example "12x12"
					// and "L" give "12x12^L". The task then reloads the server data for that
					// product.
					m_nProduct = GlobalFunction.getDicaBookProduct(m_lstSize[m_nSelSize] + "^" + m_lstCoverType[m_nSelCoverType]);
					
					new TaskDesignListLoad().execute();
				}
			});
		}
		break;
				
		case R.id.txtPage:
			// Reuses the month-picker dialog to choose a page count. Its mSelMonth becomes the
			// page index, and only the view is redrawn without a reload.
			SelStartMonthDlg nc2 = new SelStartMonthDlg(this, m_lstPageCount, m_nSelPageCount);
			nc2.title = "페이지수 선택";
			nc2.show();
			nc2.setOnDismissListener(new DialogInterface.OnDismissListener() 
			{
				@Override
				public void onDismiss(DialogInterface arg0) 
				{
					SelStartMonthDlg d = (SelStartMonthDlg)arg0;
					if (d.mIsDirty == false) return;
					
					m_nSelPageCount = d.mSelMonth;
					
					setViewOption();
				}
			});
			break;

		case R.id.layoutCoverSoft:
		case R.id.layoutCoverHard:
		case R.id.layoutCoverLeather:

			// Maps the tapped cover to an index into m_lstCoverType: 0 is H, 1 is S, 2 is L.
			if(v.getId() == R.id.layoutCoverHard)
				m_nSelCoverType = 0;
			else if(v.getId() ==  R.id.layoutCoverSoft)
				m_nSelCoverType = 1;
			else
				m_nSelCoverType = 2;
			
			m_nProduct = GlobalFunction.getDicaBookProduct(m_lstSize[m_nSelSize] + "^" + m_lstCoverType[m_nSelCoverType]);
			              
			// Switches to the first design in the same category and book content whose
			// design_select lists the new size and type. The current design stays if none matches.
			for(DesignInfo item: mAllDesignInfos){
				if(m_DesignInfo.category_code.equals(item.category_code) &&
						item.design_select.contains(GlobalFunction.getDicaBookSize(m_nProduct) + "^" + GlobalFunction.getDicaBookType(m_nProduct)) && 
						item.book_content.equals(m_DesignInfo.book_content)){
					m_DesignInfo = item;
					break;
				}
			}
			
			setViewOption();
								
			break;
				
		case R.id.btnGoPrevPage:
			flipperAction.prev();
			break;
		case R.id.btnGoNextPage:
			flipperAction.next();
			break;
		}
    }
	
	/**
	 * Builds the order from the current selection and hands it to the design editor, then closes
	 * this screen without a transition animation.
	 */
	public void MakeDicaBook()
	{
		if(m_nSelCoverType == -1){
			Toast.makeText(this, "커버를 선택해주세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		DicaBookInfo dbi = new DicaBookInfo();

		dbi.m_nProductType = m_nProduct;

		dbi.m_Design = m_DesignInfo;
		dbi.m_LeatherCover = mLeatherCoverInfos;
		dbi.m_sDesign_BookContent = m_DesignInfo.book_content;

		dbi.m_CoverDesign = m_DesignInfo;
		dbi.m_sCoverDesign_BookContent = m_DesignInfo.book_content;

		// The selected leather's color_option must parse as an integer, or parseInt throws.
		dbi.m_nLeatherType = Integer.parseInt(mLeatherCoverInfos.cover_infos.get(m_nSelLeather).color_option);
		dbi.m_sLeatherName = mLeatherCoverInfos.cover_infos.get(m_nSelLeather).name;
		dbi.m_sLeatherCode = mLeatherCoverInfos.cover_infos.get(m_nSelLeather).code;
		dbi.m_sLeatherCopper_Opt = default_copperplate;
		dbi.m_sLeatherCopper_Pos = default_copperplate_position;
		dbi.m_sLeatherTooling_Opt = mLeatherCoverInfos.cover_infos.get(m_nSelLeather).default_tooling;
		dbi.m_sLeatherCopper_Color = mLeatherCoverInfos.cover_infos.get(m_nSelLeather).color_option;
		dbi.m_sLeatherCompose = mLeatherCoverInfos.cover_infos.get(m_nSelLeather).compose;
		// The page count is read from the selected label in m_lstPageCount, so "36 P" gives 36.
		dbi.m_nPageCnt = Integer.parseInt(m_lstPageCount[m_nSelPageCount].replace(" P", ""));

		dbi.mCoverCropInfos = mCoverCropInfos;

		// Only the DicaBookInfo is passed on. Finishing this activity means back navigation from
		// the editor does not return here.
		Intent intent = new Intent(this, DicaBookDesignUpdateActivity.class);
		intent.putExtra("DicaBook", dbi);

		startActivity(intent);

		finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back always opens the design list as a new activity rather than returning through the
		// task stack.
		Intent intent = new Intent(this, DicaBookDesignSelectActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}	
		
	/**
	 * Picasso transform that scales each preview image to a fixed height of 140 dp and keeps its
	 * aspect ratio.
	 */
	Transformation transformation = new Transformation() {

		@Override
		public Bitmap transform(Bitmap source) {

			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height = GlobalFunction.dip2px(DicaBookOptionSelectActivity.this, 10);
			
			int sourceWidth = source.getWidth();
			int sourceHeight = source.getHeight();			        

			// Scale to a fixed height, keeping the aspect ratio
			int targetHeight =  GlobalFunction.dip2px(DicaBookOptionSelectActivity.this, 140);

            // For example, a 1000x500 source with a 420 px target height gives 420 / 500 * 1000 =
            // 840 px wide.
            int targetWidth = (int) (targetHeight / ((float)sourceHeight) * sourceWidth);

			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			// Picasso requires a transform to recycle the source when it returns a different
			// bitmap.
			if (result != source) {
			// Same bitmap is returned if sizes are the same
			source.recycle();
			}
			return result;
			}

			// The key is a fixed string, so every image loaded with this transform uses the same
			// transform key.
			@Override
			public String key() {
			return "transformation" + " desiredWidth";
			}
			};
				
	/**
	 * The letters are indexed by m_nSelCoverType and joined to the size when a product code is
	 * built.
	 */
	String[] m_lstCoverType = new String[]{"H", "S", "L"};
	int m_nSelCoverType = 1;
	
	/**
	 * Default size lists, replaced by TaskDesignListLoad once server cover ranges arrive. The
	 * three arrays stay parallel, indexed by m_nSelSize.
	 */
	String[] m_lstSize = new String[]{"14x11", "12x12"};
	String[] m_lstSizeInch = new String[]{"14x11 inch", "12x12 inch"};
	String[] m_lstSizeCm = new String[]{"37.9x28.5cm", "30.5x30.5cm"};
	
	/**
	 * Shows a non-cancelable loading dialog, fetches server data off the UI thread, then rebuilds
	 * the screen on the UI thread.
	 */
	private class TaskDesignListLoad extends AsyncTask<Void, Void, Void>
	{
		LoadingDialog loadingDlg;

		@Override
		public void onPreExecute() 
		{
			loadingDlg = new LoadingDialog(DicaBookOptionSelectActivity.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();		
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			// Runs the fetch for the current m_nProduct. All of the following fields are
			// overwritten from its result.
			DicaBookDesignServerXML data = new DicaBookDesignServerXML(DicaBookOptionSelectActivity.this, m_nProduct);
			
			mAllDesignInfos  =  data.mAllServerDesignInfos ;
			mAllCoverRangeInfos = data.mAllServerRangeInfos;
			
			default_leathercover = data.default_leathercover;
			default_copperplate = data.default_copperplate;
			default_copperplate_position = data.default_copperplate_position;
			default_copperplate_tooling = data.default_tooling;
			
			mAryCoverQuality = data.mAyrCoverQuality;
			
			try{
				if(mAllCoverRangeInfos != null && mAllCoverRangeInfos.size() > 0){
					// Replaces the size arrays only when ranges arrived. Otherwise the defaults
					// above stay.
					m_lstSize = new String[mAllCoverRangeInfos.size()];
					m_lstSizeCm = new String[mAllCoverRangeInfos.size()];
					m_lstSizeInch = new String[mAllCoverRangeInfos.size()];

					// Orders sizes by each range's sort string, so the index order in the size
					// dialog follows the server.
					Collections.sort(mAllCoverRangeInfos, new Comparator<CoverRange>() {

                        // 파라미터는 정렬에 사용될 첫번째값과 두번째값을 받는다.
                        @Override
                        public int compare(CoverRange arg0, CoverRange arg1) {
                            return arg0.sort.compareTo(arg1.sort);
                        }
					});

					for(int i=0; i<mAllCoverRangeInfos.size(); i++){
						CoverRange item = mAllCoverRangeInfos.get(i);
						m_lstSizeInch[i] = item.name;
						m_lstSizeCm[i] = item.mm;
						// Strips the leather suffix from the range id, for example "14x11^L"
						// becomes "14x11", so it can be compared with the product's size.
						m_lstSize[i] = item.id.replaceAll("\\^L", "");
					}

					// Points m_nSelSize at the size of the current product. If several entries
					// match, the last one wins. If none match, the old index stays.
					for(int i=0; i<m_lstSize.length; i++){
						String size = GlobalFunction.getDicaBookSize(m_nProduct);
						if(m_lstSize[i].equals(size)){
							m_nSelSize = i;
						}
					}
				}
			}catch (Exception e){
				// A failure here is only printed, and the size arrays may already have been
				// replaced with the new lengths.
				e.printStackTrace();
			}

			return null;
        }
		
		@Override
		public void onPostExecute(Void result) 
		{
			if (isCancelled())
				return;
			loadingDlg.dismiss();
			
			// Builds the page list and leather swatches before the design search below, which then
			// redraws with the matched design.
			initData();
			
			// Picks the first design in the same category and book content that supports the
			// product. Leather products match on size alone, and others match on size plus "^"
			// plus type.
			for(DesignInfo item: mAllDesignInfos){
				if(m_DesignInfo.category_code.equals(item.category_code)){
					if(GlobalFunction.getDicaBookType(m_nProduct).equals("L")){
						if(item.book_size.contains(GlobalFunction.getDicaBookSize(m_nProduct)) &&
								item.book_content.equals(m_DesignInfo.book_content)){
							m_DesignInfo = item;
							break;
						}
					}else{
						if(item.book_size.contains(GlobalFunction.getDicaBookSize(m_nProduct) + "^" + GlobalFunction.getDicaBookType(m_nProduct)) &&
								item.book_content.equals(m_DesignInfo.book_content)){
							m_DesignInfo = item;
							break;
						}												
					}
				}
			}
			
			setViewOption();
		}
    }
	
	/**
	 * Shows the check marks and highlight colour for the selected cover type and hides them for
	 * the other two.
	 */
	private void setCoverType(){

		if(m_nSelCoverType == 0){
			findViewById(R.id.imgPhotoHardChecked).setVisibility((View.VISIBLE));
			findViewById(R.id.imgTextHardChecked).setVisibility((View.VISIBLE));
			((TextView)findViewById(R.id.txtHardCovertype)).setTextColor(Color.parseColor("#5DC2E8"));
		}else{
			findViewById(R.id.imgPhotoHardChecked).setVisibility((View.GONE));
			findViewById(R.id.imgTextHardChecked).setVisibility((View.GONE));
			((TextView)findViewById(R.id.txtHardCovertype)).setTextColor(Color.parseColor("#262626"));
		}
		if(m_nSelCoverType == 1){
			findViewById(R.id.imgPhotoSoftChecked).setVisibility((View.VISIBLE));
			findViewById(R.id.imgTextSoftChecked).setVisibility((View.VISIBLE));
			((TextView)findViewById(R.id.txtSoftCovertype)).setTextColor(Color.parseColor("#5DC2E8"));
		}else{
			findViewById(R.id.imgPhotoSoftChecked).setVisibility((View.GONE));
			findViewById(R.id.imgTextSoftChecked).setVisibility((View.GONE));
			((TextView)findViewById(R.id.txtSoftCovertype)).setTextColor(Color.parseColor("#262626"));
		}

		if(m_nSelCoverType == 2){
			findViewById(R.id.imgPhotoLeatherChecked).setVisibility((View.VISIBLE));
			findViewById(R.id.imgTextLeatherChecked).setVisibility((View.VISIBLE));
			((TextView)findViewById(R.id.txtLeatherCovertype)).setTextColor(Color.parseColor("#5DC2E8"));
		}else{
			findViewById(R.id.imgPhotoLeatherChecked).setVisibility((View.GONE));
			findViewById(R.id.imgTextLeatherChecked).setVisibility((View.GONE));
			((TextView)findViewById(R.id.txtLeatherCovertype)).setTextColor(Color.parseColor("#262626"));
		}

	}

	/**
	 * Rebuilds the flipper pages. The first page is the selected leather's thumbnail for the
	 * current size, followed by each non-cover page of the design.
	 */
	private void addPreviewImage(){

		ArrayList<String> mImageInfo = new ArrayList<String>();
		
		// Forces the leather cover type on every redraw, so a tapped hard or soft cover is
		// replaced by leather here.
		m_nSelCoverType = 2;
		mImageInfo.clear();
		
		m_nProduct = GlobalFunction.getDicaBookProduct(GlobalFunction.getDicaBookSize(m_nProduct) + "^L");
		
		((RelativeLayout)findViewById(R.id.layoutCoverKind)).setVisibility(View.VISIBLE);

		{
			
			// Takes the first size entry whose size string contains the product's size. No leather
			// page is added if none does.
			for(LeatherCover.Size_Info item : mLeatherCoverInfos.cover_infos.get(m_nSelLeather).size_infos){
				
				if(item.size.contains(GlobalFunction.getDicaBookSize(m_nProduct))){
					mImageInfo.add(item.thumb);
					break;
				}
			}

		}
	

		// Cover items are skipped because the leather thumbnail above already stands in for the
		// cover.
		for(int i=0; i<m_DesignInfo.items.size(); i++){
			if(!m_DesignInfo.items.get(i).type.equals("cover"))
				mImageInfo.add(Utils.getServer(this) + "download/probook_v2/preview/" + m_DesignInfo.items.get(i).thumb);
		}

		
		// Clears the old pages, so each redraw starts the flipper with a fresh page list.
		viewFlipper.removeAllViews();

		for(int i=0; i<mImageInfo.size(); i++){
			View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dicabook_preview_node, null);

			ImageView imgView = ((ImageView)v.findViewById(R.id.imgPreview));
			imgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			viewFlipper.addView(v);


			Picasso.get().load(mImageInfo.get(i)).transform(transformation).into(imgView);

			imgView.setAdjustViewBounds(true);
			// Every page after the leather cover gets a grey border.
			if(i != 0)
				imgView.setBackgroundResource(R.drawable.bg_rect_border_gray);
		}

		// A new swipe handler is attached each time, so prev and next from the buttons act on the
		// newly built pages.
		flipperAction = new ViewFlipperAction(this, viewFlipper);
		viewFlipper.setOnTouchListener(flipperAction);
	}

	/**
	 * Required by ViewFlipperAction.ViewFlipperCallback and does nothing when the flipper changes
	 * page.
	 */
	@Override
	public void onFlipperActionCallback(int flag) {
		
	}
}
