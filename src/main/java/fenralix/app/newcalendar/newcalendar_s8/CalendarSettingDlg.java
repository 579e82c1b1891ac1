/*
 * Lets the user change a calendar's start month, size, month count, paper type and form option in
 * a dialog that shows the resulting prices, and applies the choices to the shared NewCalendarInfo.
 * Each button opens a picker dialog whose dismiss listener stores the pick in a field and calls
 * refreshSettingView to redraw labels and prices. Apply compares the picks with the values
 * captured at construction. A change of start month, size or month count needs confirmation and
 * then runs MakeProduct, which redistributes photos over newly built pages, downloads missing
 * asset files, runs face detection and refills the static template list of CalendarEditActivity or
 * CalendarEditLandscapeActivity, while paper and form changes alone are written straight onto the
 * calendar and its existing templates.
 */
package fenralix.app.newcalendar.newcalendar_s8;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.R;
import fenralix.app.data.FaceArea;
import fenralix.app.dialog.Confirm4Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.SelOptionDlg;
import fenralix.app.gallery.MinWidthHeightInfo;
import fenralix.app.newcalendar.CalendarEditActivity;
import fenralix.app.newcalendar.CalendarEditLandscapeActivity;
import fenralix.app.newcalendar.CalendarStartSettingInfo;
import fenralix.app.newcalendar.DesignCategoryInfo;
import fenralix.app.newcalendar.DesignInfo;
import fenralix.app.newcalendar.NewCalPageTemplate;
import fenralix.app.newcalendar.NewCalendarFile;
import fenralix.app.newcalendar.NewCalendarInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CalendarSettingDlg extends Dialog implements View.OnClickListener
{
	/**
	 * Public result flag, set to true whenever Apply changes the calendar, either through a full
	 * rebuild or through a paper or form change.
	 */
	public boolean mIsDirty = false;

	Context mContext;

	CalendarStartSettingInfo mStartSetting;
	/**
	 * Every book configuration passed in by the caller; checkBookConfig filters it into
	 * mSelBookConfig, the list the size picker actually offers.
	 */
	ArrayList<BookConfig> aryBookConfig = new ArrayList<BookConfig>();
	ArrayList<BookConfig> mSelBookConfig = new ArrayList<BookConfig>();
	int m_nSelSizeIndex = 0;
	/**
	 * Month count starts as (m_nPageCnt - 2) / inc, and Apply turns it back into a page count with
	 * count * inc + 2.
	 */
	int mSelMonthCount = 12;        //현재 선택된 달
	int mSelMonthCountOld = 12;     //이전 선택된 달
	ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();
	/**
	 * Product code derived from mBookConfig.size; the paper list and the design and size lookups
	 * branch on its value.
	 */
	int m_nProduct = 0;
	DesignInfo m_DesignInfo;
	String m_designName = "";
	int mIsForm = 0;
	public BookConfig mBookConfig = new BookConfig();
	String mBookConfigSizeOld = "";
	/**
	 * Index into m_lstPaper, which has one entry for products 27 and 28 and two entries otherwise.
	 */
	public int m_nSelPaper = 1;
	int m_nSelPaperOld = 1;   //이전 종이 타입
	int DiscountPrice = 0;
	int m_nSelStartYearMonth;
	int m_nSelStartYearMonthOld;
	Drawable check_on;
	Drawable check_off;

	public NewCalendarInfo mCurCalendar;
	/**
	 * One list per page with one false entry per image frame, filled by resetPhotoes; its inner
	 * sizes set how many photo slots each page receives.
	 */
	public ArrayList<ArrayList<Boolean>> select_Image_status = new ArrayList<ArrayList<Boolean>>();     //2차원 어레이로 설정(page 역역의 statue)
	/**
	 * True when Apply has started a full rebuild through MakeProduct, false when only paper or
	 * form was applied to the existing pages.
	 */
	public Boolean isInitFlag = false;
	/**
	 * The only one of these change flags that the code here ever sets to true; it decides whether
	 * rebuilt pages take the calendar's form setting or inherit it from the old pages.
	 */
	public Boolean isFormChange;
	public Boolean isMonthCountChange;
	public Boolean isSizeChange;
	public Boolean isStartMonthChange;
	public Boolean isPaperTypeChange;
	public CalendarSettingDlg()  { super(null); }
	public CalendarSettingDlg(Context context, CalendarStartSettingInfo startSetting, ArrayList<BookConfig> list, ArrayList<DesignCategoryInfo> info, ArrayList<DesignInfo> alldesigninfo, BookConfig configInfo, int isForm, int selPaper, DesignInfo designInfo, NewCalendarInfo calInfo)
	{
		super(context);

		mContext = context;

		mStartSetting = startSetting;
		aryBookConfig = list;
		mDesignCategoryInfos = info;
		mAllDesignInfos = alldesigninfo;
		mBookConfig = configInfo;
		// Remembers the size at open time so Apply can tell whether a different size was picked.
		mBookConfigSizeOld = configInfo.size;

		mIsForm = isForm;
		m_nSelPaper = selPaper;
		m_nSelPaperOld = selPaper;
		// The product code is derived from the size string, so it is refreshed again on Apply
		// because the size may change in between.
		m_nProduct = GlobalFunction.getNewCalendarS8_Size(mBookConfig.size);
		m_DesignInfo = designInfo;
		if (designInfo != null)
			m_designName = designInfo.name;
		mCurCalendar = calInfo;
		int nCalendarInc = GlobalFunction.getNewCalendarInc(mCurCalendar.m_nProductType);
		// For example, 26 pages with an increment of 2 gives (26 - 2) / 2 = 12 months; the two
		// extra pages are excluded before dividing.
		mSelMonthCount = (mCurCalendar.m_nPageCnt - 2) / nCalendarInc;
		mSelMonthCountOld = (mCurCalendar.m_nPageCnt - 2) / nCalendarInc;
	}

	/**
	 * Display labels kept in the same order as mStartSetting.calendarList, so one index selects
	 * both a label and its raw value.
	 */
	String[] m_lstStartYearMonth;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.dlg_calendar_option);

		findViewById(R.id. btnStartMonth).setOnClickListener(this);
		findViewById(R.id. btnClose).setOnClickListener(this);
		findViewById(R.id. btnApply).setOnClickListener(this);
		findViewById(R.id. btnSize).setOnClickListener(this);
		findViewById(R.id. btnPage).setOnClickListener(this);
		findViewById(R.id. btnPaperType).setOnClickListener(this);
		findViewById(R.id. btnFormOn).setOnClickListener(this);
		findViewById(R.id. btnFormOff).setOnClickListener(this);

		//기간설정
		String[] str1;
		int nMax = mStartSetting.calendarList.size();
		m_lstStartYearMonth = new String[nMax];
		// The month is zero-padded to two digits so it can be compared directly with the
		// start_year_month strings in the list.
		String strStartYearMonth = String.format("%d-%02d", mCurCalendar.m_nStartYear, mCurCalendar.m_nStartMonth);
		// If no list entry matches the calendar's start, the selection stays at index 0.
		m_nSelStartYearMonth		= 0;
		m_nSelStartYearMonthOld	= 0;
		for (int i = 0; i < nMax; i ++)
		{
			if (strStartYearMonth.equals(mStartSetting.calendarList.get(i).start_year_month) == true)
			{
				m_nSelStartYearMonth	  	= i;
				m_nSelStartYearMonthOld	= i;
			}

			str1 = mStartSetting.calendarList.get(i).start_year_month.split("-");
			// parseInt drops the leading zero, so a raw month of "03" is shown as 3; the raw split
			// assumes every entry contains a dash.
			m_lstStartYearMonth[i] = str1[0] + "년 " + Integer.parseInt(str1[1]) + "월";
		}

		//종이종류
		if ((m_nProduct == 27) || (m_nProduct == 28))
		{
			m_lstPaper	= new String[1];
			m_lstPaper[0] = "무광";
			m_nSelPaper = 0;
			m_nSelPaperOld = 0;
			((ImageView)findViewById(R.id. imgPaperType)).setVisibility(View.INVISIBLE);
		}
		else
		{
			m_lstPaper	= new String[2];
			m_lstPaper[0] = "유광";
			m_lstPaper[1] = "무광";
			((ImageView)findViewById(R.id. imgPaperType)).setVisibility(View.VISIBLE);
		}


		//양식설정
		check_on = mContext.getResources().getDrawable(R.drawable.checkbox_on_cart);
		check_off = mContext.getResources().getDrawable(R.drawable.checkbox_off_cart);

		((ImageView)findViewById(R.id. imgFormOn)).setImageDrawable(check_off);
		((TextView)findViewById(R.id. txtFormOn)).setTextColor(Color.parseColor("#FFaaaaaa"));

		((ImageView)findViewById(R.id. imgFormOff)).setImageDrawable(check_off);
		((TextView)findViewById(R.id. txtFormOff)).setTextColor(Color.parseColor("#FFaaaaaa"));

		// Both label lists must be built before this call, because refreshSettingView indexes
		// m_lstStartYearMonth and m_lstPaper.
		refreshSettingView();
		// The change flags are cleared only after the first refresh, so the values set at open
		// time never count as user changes.
		isFormChange = false;
		isMonthCountChange = false;
		isSizeChange = false;
		isStartMonthChange = false;
		isPaperTypeChange = false;

		// Run once here to hide the size arrow when there is no other size to pick.
		checkBookConfig();

	}

	/**
	 * Redraws every option label and recalculates both prices from the current mBookConfig and
	 * month count; it also stores the discounted price in DiscountPrice, which Apply writes onto
	 * the calendar.
	 */
	public void refreshSettingView()
	{
		((TextView)findViewById(R.id. txtStartYearMonth)).setText(m_lstStartYearMonth[m_nSelStartYearMonth]);
		((TextView)findViewById(R.id. txtSize)).setText(mBookConfig.name);
		int nSizeIndex = GlobalFunction.getCalendarIndex(mBookConfig.size);
		// The size index picks a centimetre label, whose "cm" suffix is removed because the layout
		// shows the number alone.
		String strCmSize = GlobalConst.CALENDAR_SIZE_STR_CM[nSizeIndex].replaceAll("cm", "");
		((TextView)findViewById(R.id. txtSizeCm)).setText(strCmSize);

		((TextView)findViewById(R.id. txtPage)).setText(String.format("%d개월", mSelMonthCount));
		((TextView)findViewById(R.id. txtPaperType)).setText(m_lstPaper[m_nSelPaper]);

		// The price fields are strings, and Integer.parseInt throws NumberFormatException if one
		// of them is not a plain integer.
		int nSellingPrice = Integer.parseInt(mBookConfig.selling_price);
		DiscountPrice = Integer.parseInt(mBookConfig.discount_price);
		int nPageInc = Integer.parseInt(mBookConfig.inc);
		// Only months beyond 12 cost extra, and a zero increment skips the surcharge so the
		// division below never divides by zero.
		if ((nPageInc > 0) && (mSelMonthCount - 12 > 0))
		{
			int nPagePrice = Integer.parseInt(mBookConfig.page_price);
			// Integer division: 14 months with page_price 3000 and inc 2 add (14 - 12) * 3000 / 2
			// = 3000 to both prices.
			DiscountPrice += (mSelMonthCount - 12) * nPagePrice / nPageInc;
			nSellingPrice += (mSelMonthCount - 12) * nPagePrice / nPageInc;
		}

		DecimalFormat formatter = new DecimalFormat("#,##0");

		TextView txtSellingPrice = (TextView)findViewById(R.id. txtSellingPrice);
		txtSellingPrice.setText(formatter.format(nSellingPrice) + "원");
		// The list price is struck through so that the discounted price reads as the one that
		// applies.
		txtSellingPrice.setPaintFlags(txtSellingPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		((TextView)findViewById(R.id. txtDiscountPrice)).setText(formatter.format(DiscountPrice) + "원");
	}

	/**
	 * Rebuilds mSelBookConfig from aryBookConfig: an entry with exactly the current product size
	 * is always kept, and an entry of another size is kept only if its display is "on" and its
	 * size belongs to the same group of sizes as the current one.
	 */
	void checkBookConfig()
	{
		mSelBookConfig.clear();
		for (BookConfig bookFormat:aryBookConfig)
		{
			try
			{
				String size = "";
				// The product code is offset by 21 to index the size table; any exception while
				// examining an entry, such as an out-of-range index, just leaves that entry out.
				size = GlobalConst.CALENDAR_S8_SIZE_STR[m_nProduct - 21];

				if (size.equals(bookFormat.size))
				{
					mSelBookConfig.add(bookFormat);
				}
				else
				{
					if (bookFormat.display.equals("on"))
					{
						// Two fixed groups of sizes are used, and switching is only offered inside
						// the group that holds the current size.
						if ((size.equals("8x6")) ||
							(size.equals("11x8D")) ||
							(size.equals("11x8L")) ||
							(size.equals("15x10"))
						)
						{
							if ((bookFormat.size.equals("8x6")) ||
								(bookFormat.size.equals("11x8D")) ||
								(bookFormat.size.equals("11x8L")) ||
								(bookFormat.size.equals("15x10"))
							)
							{
								mSelBookConfig.add(bookFormat);
							}
						}
						else if ((size.equals("11x16")) ||
								(size.equals("15x22")) ||
								(size.equals("20x28"))
						)
						{
							if ((bookFormat.size.equals("11x16")) ||
								(bookFormat.size.equals("15x22")) ||
								(bookFormat.size.equals("20x28"))
							)
							{
								mSelBookConfig.add(bookFormat);
							}
						}
					}
				}
			}
			catch (Exception e)
			{
			}
		}

		// With one entry or none there is nothing to switch to, so the size arrow is hidden.
		if (mSelBookConfig.size()<=1 )
			((ImageView)findViewById(R.id. imageSizeOption)).setVisibility(View.INVISIBLE );
	}

	/**
	 * Looks up the design with the current name in the newly selected size and stores it in
	 * m_DesignInfo, setting its delegate_img to the image URL whose book_size matches that size.
	 */
	void getDesignInfo()
	{
		// Does nothing until a book configuration with a name has been chosen.
		if (mBookConfig.name.equals(""))
			return;

		ArrayList<DesignCategoryInfo> designCategoryLists = new ArrayList<DesignCategoryInfo>();
		for (DesignCategoryInfo categoryInfo: mDesignCategoryInfos)
		{
			// Categories are matched by substring, so a category whose size string lists several
			// sizes matches each of them.
			if (categoryInfo.size.contains(mBookConfig.size))
				designCategoryLists.add(categoryInfo);
		}

		ArrayList<DesignInfo> designInfos = new ArrayList<DesignInfo>();
		for (DesignCategoryInfo categoryInfo: designCategoryLists)
		{
			designInfos = new ArrayList<DesignInfo>();
			for (DesignInfo designInfo: mAllDesignInfos)
			{
				// For product 33 the category code is not checked, only size and name, and the
				// outer loop stops after the first category.
				if (m_nProduct == 33)
				{
					if (designInfo.book_size.contains(mBookConfig.size) && designInfo.name.equals(m_designName))
					{
						for (DesignInfo.DelegateImgInfo img : designInfo.imgs)
						{
							if (GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[m_nProduct - 21].equals(img.book_size))
								designInfo.delegate_img = img.url;
						}
						// Each later match overwrites this, so the last matching design wins; if
						// nothing matches, m_DesignInfo keeps its previous value.
						m_DesignInfo = designInfo;
					}
				}
				else
				{
					if (categoryInfo.code.equals(designInfo.category_code) &&
						designInfo.book_size.contains(mBookConfig.size) &&
						designInfo.name.equals(m_designName))
					{
						for (DesignInfo.DelegateImgInfo img : designInfo.imgs)
						{
							// Outside product 33 the delegate image table is indexed by the
							// calendar size index instead of the product offset.
							int calendarSizeIndex = GlobalFunction.getCalendarIndex(mBookConfig.size);
							if (GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[calendarSizeIndex].equals(img.book_size))
								designInfo.delegate_img = img.url;
						}
						m_DesignInfo = designInfo;
					}
				}
			}
			if (m_nProduct == 33)
			{
				break;
			}
		}
	}

	String[] m_lstPaper;
	/**
	 * Collects every existing photo in page order, clearing its size and edit info, rebuilds the
	 * page templates, then hands the photos out again one per image frame in page order.
	 */
	public void resetPhotoes()
	{
		// 사진 원위치
		// 사진 배열 크기 만큼 사진이 있어야 함
		// 이전 사진이 없는 경우는 null이 들어감
		// 1. 현재 관지된 사진 얻음 > photo_xxx에 보관
		// 2. 해당 배열을 현재 relocation되는 page의 배열로 복사
		ArrayList<NewCalendarFile> photo_xxx = new ArrayList<NewCalendarFile>();
		// Null page lists and null slots are skipped, so gaps in the old layout close up.
		for (int i = 0; i < mCurCalendar.m_lstPhotoFiles.size(); i++)
		{
			ArrayList<NewCalendarFile> lstFiles = mCurCalendar.m_lstPhotoFiles.get(i);
			if (lstFiles == null)
				continue;
			for (int j = 0; j < lstFiles.size(); j++)
			{
				NewCalendarFile photo = lstFiles.get(j);
				if (photo != null)
				{
					photo.m_Width = 0;
					photo.m_Height = 0;
					photo.setImageSize();
					photo.resetEditInfo();
					photo_xxx.add(photo);
				}
			}
		}

		// Taken before initCalendar runs, and each of these pages is read from the returned list,
		// so that list must hold at least this many pages.
		int realNewPageCount = mCurCalendar.m_nPageCnt;
		// Replaced with an empty vector before initCalendar is called.
		mCurCalendar.m_vtPageList = new Vector<>();
		Vector<NewCalPageTemplate> pageList = mCurCalendar.initCalendar(getContext(), true);

		// Appends one group of false flags per page, one flag per image frame, to
		// select_Image_status.
		for (int i = 0; i < realNewPageCount; i++)
		{
			ArrayList<Boolean> group = new ArrayList<Boolean>();
			ArrayList<MinWidthHeightInfo> group_info = new ArrayList<MinWidthHeightInfo>();

			NewCalPageTemplate template = pageList.get(i);
			for (int j = 0; j < template.mListImageFrame.size(); j++)
			{
				group.add(false);

				String sizeJpg = "15x10";
				if (template.mPageType == 1)
					sizeJpg = GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType);
				int nMin_Width = GlobalFunction.getLimitWidthPX(150, template.getPreviewPageWidth(), template.getPreviewPageHeight(), sizeJpg, template.mListImageFrame.get(j).width, template.mListImageFrame.get(j).height, GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
				int nMin_Height = GlobalFunction.getLimitHeightPX(150, template.getPreviewPageWidth(), template.getPreviewPageHeight(), sizeJpg, template.mListImageFrame.get(j).width, template.mListImageFrame.get(j).height, GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

				MinWidthHeightInfo mnwh_info = new MinWidthHeightInfo();
				mnwh_info.MinWidth = nMin_Width;
				mnwh_info.MinHeight = nMin_Height;

			}
			select_Image_status.add(group);
		}

		mCurCalendar.m_lstPhotoFiles.clear();
		int ord_no = 0;
		// Example: with three photos and pages holding 0, 2 and 2 frames, the pages get [], [p1,
		// p2] and [p3, null]; photos left over once every frame is filled are dropped.
		for (int i = 0; i < mCurCalendar.m_nPageCnt; i++)
		{
			ArrayList<NewCalendarFile> planet = new ArrayList<NewCalendarFile>();
			planet.clear();
			for (int b = 0; b < select_Image_status.get(i).size(); b++)
			{
				NewCalendarFile temp = new NewCalendarFile();
				if (ord_no < photo_xxx.size())
				{
					planet.add(photo_xxx.get(ord_no));
					ord_no = ord_no + 1;
				}
				else
				{
					// A null slot marks an empty frame so that each page list still matches its
					// frame count.
					planet.add(null);
				}
			}
			mCurCalendar.m_lstPhotoFiles.add(planet);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
        {
			case R.id. btnClose:
				dismiss();
			break;

			case R.id. btnApply:

				// Start month, size and month count change the page structure, so changing any of
				// them needs confirmation and a full rebuild.
				if ((m_nSelStartYearMonthOld != m_nSelStartYearMonth) ||
					(mBookConfigSizeOld.equals(mBookConfig.size) == false) ||
					(mSelMonthCountOld != mSelMonthCount))
				{
					// 변경 적용 여부 확인
					Confirm4Dlg dlg = new Confirm4Dlg(getContext(), "옵션 변경 시 편집 내용이 초기화 됩니다.\n변경하시겠습니까? ");
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							Confirm4Dlg dlg = (Confirm4Dlg) dialog;
							// The Confirm4Dlg dismiss listener only acts when the user accepted;
							// cancelling leaves the calendar unchanged and this dialog open.
							if (dlg.mIsDirty == true)
							{
								mIsDirty = true;

								m_nProduct = GlobalFunction.getNewCalendarS8_Size(mBookConfig.size);
								mCurCalendar.m_nProductType = m_nProduct;
								String[] str1 = mStartSetting.calendarList.get(m_nSelStartYearMonth).start_year_month.split("-");
								mCurCalendar.m_nStartYear = Integer.parseInt(str1[0]);
								mCurCalendar.m_nStartMonth = Integer.parseInt(str1[1]);
								mCurCalendar.m_Design = m_DesignInfo;
								// m_DesignInfo must be non-null here, because its book_content is
								// read directly.
								mCurCalendar.m_sDesign_BookContent = m_DesignInfo.book_content;
								mCurCalendar.m_nProductSize = mBookConfig.size;
								mCurCalendar.m_nProductVersion = "S8";
								if ((m_nProduct == 27) || (m_nProduct == 28))
								{
									// Products 27 and 28 always store paper value 1, even though
									// their single-entry list uses index 0.
									mCurCalendar.m_nPaper = 1;
								}
								else
								{
									mCurCalendar.m_nPaper = m_nSelPaper;
								}

								int nCalendarInc = GlobalFunction.getNewCalendarInc(mCurCalendar.m_nProductType);
								// Reverses the constructor's formula: 12 months with an increment
								// of 2 gives 12 * 2 + 2 = 26 pages.
								mCurCalendar.m_nPageCnt = mSelMonthCount * nCalendarInc + 2;

								mCurCalendar.m_nIsForm = mIsForm;
								mCurCalendar.m_nDiscountPrice = DiscountPrice;
								mCurCalendar.m_nBookType = mBookConfig.type;
								// MakeProduct dismisses this dialog when it finishes, so dismiss
								// is not called on this path.
								new MakeProduct().execute();
								isInitFlag = true;
							}
						}
					});
					dlg.show();
				}
				else
				{
					// This branch changes no page structure: paper and form are written to the
					// calendar and the existing templates are kept.
					if ((m_nProduct == 27) || (m_nProduct == 28))
					{
						mCurCalendar.m_nPaper = 1;
					}
					else
					{
						mCurCalendar.m_nPaper = m_nSelPaper;
					}

					mCurCalendar.m_nIsForm = mIsForm;
					if (isFormChange ==  true)
					{
						// The direction picks which edit activity's static template list receives
						// the new form flag.
						String strDircction = GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType);
						if (strDircction.equals("landscape") == true)
						{
							for (int i =0 ; i < CalendarEditLandscapeActivity.mPageListTemplate.size() ; i++)
								CalendarEditLandscapeActivity.mPageListTemplate.get(i).isForm = (mIsForm > 0);
						}
						else
						{
							for (int i =0 ; i < CalendarEditActivity.mPageListTemplate.size() ; i++)
								CalendarEditActivity.mPageListTemplate.get(i).isForm = (mIsForm > 0);
						}
						isInitFlag = false;
						mIsDirty = true;
					}

					// A different paper type also marks the result as changed, without a rebuild.
					if (m_nSelPaperOld != m_nSelPaper)
					{
						mIsDirty = true;
						isInitFlag = false;
					}
					dismiss();
				}
				break;

			case R.id. btnPage:
				// The month picker needs a chosen book configuration, since it is given
				// mBookConfig.
				if (mBookConfig.name.equals("") == true)
					return;

				SelMonthPageDlg monthPageDlg = new SelMonthPageDlg(getContext(), mSelMonthCount, mBookConfig);
				monthPageDlg.show();
				// Registering the listener after show still works, because the listener is only
				// called when the picker is dismissed later.
				monthPageDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						SelMonthPageDlg dlg = (SelMonthPageDlg) dialog;
						if (dlg.mIsDirty == true)
						{
							mSelMonthCount = dlg.mSelIdx;
							refreshSettingView();
						}
					}
				});
			break;

			case R.id. btnSize: //크기조절
				// Both the full list and the filtered list must offer more than one size before
				// the picker opens.
				if (aryBookConfig.size() <= 1)
					return;

				checkBookConfig();

				if (mSelBookConfig.size() <= 1)
					return;

				SelSizeTypeDlg sizeTypeDlg = new SelSizeTypeDlg(getContext(), mSelBookConfig, mBookConfig);
				sizeTypeDlg.show();
				sizeTypeDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						SelSizeTypeDlg dlg = (SelSizeTypeDlg) dialog;
						if (dlg.mIsDirty == true)
						{
							m_nSelSizeIndex = dlg.mSelIdx;
							mBookConfig = mSelBookConfig.get(dlg.mSelIdx);
							// A new size resets the month count to that configuration's minimum,
							// and the design is looked up again for the new size.
							mSelMonthCount = Integer.parseInt(mBookConfig.min);
							getDesignInfo();
							refreshSettingView();
						}
					}
				});
			break;

			case R.id. btnPaperType:
				// With a single paper type the picker is not opened.
				if (m_lstPaper.length == 1)       //종이타입이 한종류이면.. 종이 선택 Dialog 가 열리지 않게 한다.
					return;

				SelOptionDlg PaperBox = new SelOptionDlg(mContext, "Paper", m_lstPaper, m_nSelPaper);
				PaperBox.show();
				PaperBox.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						SelOptionDlg dlg = (SelOptionDlg) dialog;
						if (dlg.mIsDirty == true)
						{
							m_nSelPaper = dlg.mSel;
							refreshSettingView();
						}
					}
				});
			break;

			case R.id. btnFormOn:
				// Form on and form off only set mIsForm and mark it as changed; nothing is applied
				// until Apply.
				mIsForm = 1;
				isFormChange = true;
				refreshSettingView();

				((ImageView)findViewById(R.id. imgFormOff)).setImageDrawable(check_off);
				((TextView)findViewById(R.id. txtFormOff)).setTextColor(Color.parseColor("#FFaaaaaa"));

				((ImageView)findViewById(R.id. imgFormOn)).setImageDrawable(check_on);
				((TextView)findViewById(R.id. txtFormOn)).setTextColor(Color.parseColor("#FF222450"));
				break;

			case R.id. btnFormOff:
			{
				mIsForm = 0;
				isFormChange = true;
				// The toast says the calendar form from the design is not used and can be changed
				// freely during editing.
				Toast.makeText(getContext(),"디자인에 있는 달력폼을 사용하지 않습니다. \n 편집 도중 자유롭게 변경하실 수 있습니다.",Toast.LENGTH_SHORT).show();
				refreshSettingView();

				((ImageView)findViewById(R.id. imgFormOn)).setImageDrawable(check_off);
				((TextView)findViewById(R.id. txtFormOn)).setTextColor(Color.parseColor("#FFaaaaaa"));

				((ImageView)findViewById(R.id. imgFormOff)).setImageDrawable(check_on);
				((TextView)findViewById(R.id. txtFormOff)).setTextColor(Color.parseColor("#FF222450"));
			}
			break;

			case R.id. btnStartMonth:
				SelStartMonthDlg startMonthDlg = new SelStartMonthDlg(getContext(), m_lstStartYearMonth, m_nSelStartYearMonth);
				startMonthDlg.show();
				startMonthDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						SelStartMonthDlg dlg = (SelStartMonthDlg) dialog;
						if (dlg.mIsDirty == true)
						{
							m_nSelStartYearMonth = dlg.mSelMonth;
							refreshSettingView();
						}
					}
				});
			break;

			default:
			break;
        }
	}

	/**
	 * Runs the full rebuild behind a loading dialog: on the UI thread it shows the loader and
	 * builds the face detector, in the background it rebuilds pages and fetches assets, and back
	 * on the UI thread it releases the detector and closes the settings dialog.
	 */
	private class MakeProduct extends AsyncTask<Void, Integer, Void>
	{
		LoadingDialog loadingDlg;

		@Override
		public void onPreExecute()
		{
			loadingDlg = new LoadingDialog(getContext());
			loadingDlg.show();

			// Tracking and landmarks are turned off because each photo is a single still frame and
			// only face rectangles are used.
			mFaceDetector = new FaceDetector.Builder(getContext()).setTrackingEnabled(false).setLandmarkType(FaceDetector.NO_LANDMARKS).setClassificationType(FaceDetector.ALL_CLASSIFICATIONS).build();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Photos are moved into the new page layout first, so the face detection below reads
			// the photo list of the rebuilt pages.
			resetPhotoes();

			String strDirection = GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType);
			String path = GlobalConst.CALENDAR_BACKGROUND_PATH;
			String layoutPath = GlobalConst.CALENDAR_LAYOUT_PATH;
			String iconPath = GlobalConst.CALENDAR_ICON_PATH;
			String gridPath = GlobalConst.CALENDAR_GRID_PATH;
			// Each asset directory is created before any download writes into it.
			GlobalFunction.MakeDirectory(gridPath);
			GlobalFunction.MakeDirectory(path);
			GlobalFunction.MakeDirectory(layoutPath);
			GlobalFunction.MakeDirectory(iconPath);

			if (true)
			{
				String file_name = "";
				File file_exist;
				int nLen = mCurCalendar.m_Design.items.size();
				for (int i = 0; i < mCurCalendar.m_Design.items.size(); i++)
				{
					file_name = mCurCalendar.m_Design.items.get(i).grid_xml;
					file_exist = new File(gridPath + file_name);
					if (file_name.equals("") == false)
					{
						// A file is downloaded only when it is missing, so files cached from
						// earlier runs are reused.
						if (file_exist.exists() == false)
							Utils.downloadFile(Utils.getServer(getContext()) + "download/calendar_s9/grid/" + file_name, gridPath + file_name);
					}
				}

				Vector<NewCalPageTemplate> templateList;
				if (strDirection.equals("landscape") == true)
					templateList = mCurCalendar.initCalendar(getContext(), true);
				else
					templateList = mCurCalendar.initCalendar(getContext(), true);

				int nPageCount = templateList.size();
				for (int i=0; i<templateList.size(); i++)
				{
					NewCalPageTemplate pageTemplate = templateList.get(i);
					int nIconFrameCount = pageTemplate.mListIconFrame.size();
					int nGridFrameCount = pageTemplate.mListGridFrame.size();
					int nPhotoCount = pageTemplate.mPhotoList.size();
				}

				NewCalPageTemplate outroTemplate;
				Vector<NewCalPageTemplate> outroTemplateList;
				if (strDirection.equals("landscape") == true)
				{
					// The last old template is kept as the outro and the rest as the old page
					// list, so their form flags can be carried over; the static list is then
					// replaced with an empty vector and refilled below.
					outroTemplate = CalendarEditLandscapeActivity.mPageListTemplate.get(CalendarEditLandscapeActivity.mPageListTemplate.size() - 1);
					CalendarEditLandscapeActivity.mPageListTemplate.remove(CalendarEditLandscapeActivity.mPageListTemplate.size() - 1);
					outroTemplateList = CalendarEditLandscapeActivity.mPageListTemplate;
					CalendarEditLandscapeActivity.mPageListTemplate = new Vector<NewCalPageTemplate>();
				}
				else
				{
					outroTemplate = CalendarEditActivity.mPageListTemplate.get(CalendarEditActivity.mPageListTemplate.size() - 1);
					CalendarEditActivity.mPageListTemplate.remove(CalendarEditActivity.mPageListTemplate.size() - 1);
					outroTemplateList = CalendarEditActivity.mPageListTemplate;
					CalendarEditActivity.mPageListTemplate = new Vector<NewCalPageTemplate>();
				}

				for (int i = 0; i < templateList.size(); i++)
				{
					NewCalPageTemplate template = templateList.get(i);
					String backgroundImageName = template.getBackgroundImageName();
					File file = new File(path + backgroundImageName);
					if (file.exists() == false)
						Utils.downloadFile(Utils.getServer(getContext()) + "download/calendar_s9/background/" + backgroundImageName, path + backgroundImageName);

					File file1;

					for (int iconIndex = 0; iconIndex<template.mListIconFrame.size(); iconIndex++)
					{
						String fileName = template.mListIconFrame.get(iconIndex).filename;
						file1 = new File(iconPath + fileName);
						if (file1.exists() == false)
							Utils.downloadFile(Utils.getServer(getContext()) + "download/calendar_s9/icon/" + fileName, iconPath + fileName);
					}

					File file2;

					for (int gridIndex = 0; gridIndex<template.mListGridFrame.size(); gridIndex++)
					{
						String fileName = template.mListGridFrame.get(gridIndex).filename;
						file2 = new File(gridPath + fileName);
						if (file2.exists() == false)
							Utils.downloadFile(Utils.getServer(getContext()) + "download/calendar_s9/grid/" + fileName, gridPath + fileName );
					}

					for (int index = 0; index < template.mPhotoList.size(); index++)
					{
						NewCalendarFile photoInfo = template.mPhotoList.get(index);
						if (photoInfo ==  null )        continue;
						if (photoInfo.m_strFilePath == null || photoInfo.m_strFilePath.isEmpty() == true)
							continue;

						// Photos are decoded small, at 512, and rotated for detection; an empty
						// path or a failed decode skips the photo.
						Bitmap bitmap = Utils.getSafeDecodeBitmapAndRotate(photoInfo.m_strFilePath, 512, photoInfo.m_nRotation);
						if (bitmap == null)
							continue;

						Frame frame = new Frame.Builder().setBitmap(bitmap).build();
						SparseArray<Face> faces = mFaceDetector.detect(frame);

						int nWidth = photoInfo.m_Width;
						int nHeight = photoInfo.m_Height;
						// For a rotation of 90 or 270 degrees the stored width and height are
						// swapped so they match the rotated bitmap.
						if (photoInfo.m_nRotation % 180 != 0)
						{
							int n = nWidth;
							nWidth = nHeight;
							nHeight = n;
						}

						// Maps bitmap pixels back to the photo's own size: a 4000-pixel-wide photo
						// decoded to 512 gives a ratio of 7.8125, so a face at x = 64 maps to left
						// = 500.
						float ratio = (float) nWidth / bitmap.getWidth();
						if (faces.size() > 0)
						{
							photoInfo.mAutoEditInfo.mWidth = nWidth;
							photoInfo.mAutoEditInfo.mHeight = nHeight;

							for (int i2 = 0; i2 < faces.size(); i2++)
							{
								Face face = faces.valueAt(i2);

								float left = face.getPosition().x * ratio;
								float top = face.getPosition().y * ratio;
								// Detected faces can start slightly outside the frame, so negative
								// positions are clamped to 0.
								if (left < 0)	left = 0;
								if (top < 0)	top = 0;

								FaceArea faceItem = new FaceArea(left, top, face.getWidth() * ratio, face.getHeight() * ratio);
								photoInfo.mAutoEditInfo.mFaceList.add(faceItem);
							}
							template.mPhotoList.set(index, photoInfo);
						}
					}

					// After a form change every page takes the calendar's form setting; otherwise
					// the last page copies the outro, pages present before copy by index, and
					// added pages default to showing the form.
					if (isFormChange == true)
					{
						template.isForm = mCurCalendar.m_nIsForm > 0;
						if (strDirection.equals("landscape") == true)
							CalendarEditLandscapeActivity.mPageListTemplate.add(template);
						else
							CalendarEditActivity.mPageListTemplate.add(template);
					}
					else
					{
						if (strDirection.equals("landscape") == true)
						{
							if (i == templateList.size() - 1)
							{
								template.isForm = outroTemplate.isForm;
								CalendarEditLandscapeActivity.mPageListTemplate.add(template);
							}
							else if (i < outroTemplateList.size())
							{
								template.isForm = outroTemplateList.get(i).isForm;
								CalendarEditLandscapeActivity.mPageListTemplate.add(template);
							}
							else
							{
								template.isForm = true;
								CalendarEditLandscapeActivity.mPageListTemplate.add(template);
							}
						}
						else
						{
							if (i == templateList.size() - 1)
							{
								template.isForm = outroTemplate.isForm;
								CalendarEditActivity.mPageListTemplate.add(template);
							}
							else if (i < outroTemplateList.size())
							{
								template.isForm = outroTemplateList.get(i).isForm;
								CalendarEditActivity.mPageListTemplate.add(template);
							}
							else
							{
								template.isForm = true;
								CalendarEditActivity.mPageListTemplate.add(template);
							}
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the UI thread after the background work: the loader is closed, the
			// detector's resources are released, and the settings dialog is dismissed.
			loadingDlg.dismiss();
			mFaceDetector.release();

			dismiss();
		}

		private FaceDetector mFaceDetector;
	}
}
