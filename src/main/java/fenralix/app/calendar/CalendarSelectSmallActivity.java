/*
 * Shows saved photo calendars on a small two-row board, followed by two fixed entries that start a
 * new standard or mini calendar. onCreate loads the calendar list from the database and posts to
 * mGetWidHandler, which waits for a positive display width, widens the scrolling content to fit,
 * and calls InitViews to build and place each item. Tapping an item either starts photo selection
 * for a new calendar or loads a saved one and opens its cover screen. A successful result is
 * forwarded to the cover screen as a new calendar, while the back button and the layout switch
 * both return to the large view.
 */
package fenralix.app.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.CalendarInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CalendarSelectSmallActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQ_CODE_SELECT_MAIN = 11;

	private static final String SCREEN_LABEL = "포토달력 작게보기";

	/**
	 * Replaced wholesale in onCreate by the list the database returns; all index math in InitViews
	 * and in the item click handler is based on its size.
	 */
	private ArrayList<CalendarInfo> mListData = new ArrayList<CalendarInfo>(); 
    
    private int winWidth;
    
    /**
     * The two rows that InitViews fills; both create entries go to the second one.
     */
    int[] m_arrLayoutBoard = { R.id.layoutAlbumBoard1, R.id.layoutAlbumBoard2 };
    View[] m_arrTemplateViews;
    boolean[] m_arrSelected;

	// retries until the display width is known, then sizes the board and builds the views
	final private Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
        @SuppressLint("NewApi")
		public boolean handleMessage(Message msg) {
            // Uses getSize where the API level allows and the older getWidth before that; both
            // give the display width in pixels.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int width;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            	Point size = new Point();
            	display.getSize(size);
            	width = size.x;
            } else {
            	width = display.getWidth();
            }
            // A non-positive width means the display is not measured yet, so the same message is
            // posted again every 50 ms until it is.
            if (width <= 0) {
            	mGetWidHandler.sendEmptyMessageDelayed(0, 50);
            	return false;
            }
            winWidth = width;
            
            LinearLayout layoutWidth = (LinearLayout) findViewById(R.id.layoutWidth);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutWidth.getLayoutParams();
            // Content width is one and a half screens for up to two saved calendars, plus one
            // screen for each further pair; with 5 saved calendars at 1080 it is 1080 + 540 + 1080
            // * ceil(1.5) = 3780.
            if (mListData.size() <= 2) {
            	lp.width = winWidth + (int) (winWidth / 2.0f);
            } else {
            	lp.width = winWidth + (int) (winWidth / 2.0f) + (int) (winWidth * Math.ceil((mListData.size() - 2) / 2.0));
            }
            layoutWidth.setLayoutParams(lp);

            InitViews();
            return true;
        }
    });

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photobookselectsmall);
		
		TextView txtSelectPhotoBook = (TextView) findViewById(R.id.txtSelectPhotoBook);
		txtSelectPhotoBook.setText("포토달력 상품을 선택해 주세요.");
		
		TextView txtDetailTitle = (TextView) findViewById(R.id.txtDetailTitle);
		txtDetailTitle.setText("포토달력");
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnChangeLarge).setOnClickListener(this);
		
	    DbAdapter db = new DbAdapter(this);
	    db.open();
	    mListData = db.getCalendarList(-1);
	    db.close();

		// Width-dependent setup is deferred to the handler so InitViews runs only once winWidth is
		// positive.
		mGetWidHandler.sendEmptyMessage(0);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Both buttons do the same thing: start the large view, finish this screen and suppress the
	 * transition animation.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack :
				startActivity(new Intent(this, CalendarSelectLargeActivity.class));
                finish();
                overridePendingTransition(0, 0);
				break;
			case R.id.btnChangeLarge :
				startActivity(new Intent(this, CalendarSelectLargeActivity.class));
                finish();
                overridePendingTransition(0, 0);

                break;
	        default:
	            break;
		}
	}

	/**
	 * Back also returns to the large view instead of simply closing this screen.
	 */
	public void onBackPressed() {
		startActivity(new Intent(this, CalendarSelectLargeActivity.class));
        finish();
        overridePendingTransition(0, 0);
	}
	
	public void InitViews() {
		// Clearing both rows first keeps a repeated call from stacking duplicate items.
		for (int i = 0; i < m_arrLayoutBoard.length; i++) {
			LinearLayout layoutBoard = (LinearLayout) findViewById(m_arrLayoutBoard[i]);
			layoutBoard.removeAllViews();
		}
				
		// the two extra entries after the saved calendars are the "create standard" and "create mini" items
		for (int i = 0; i < mListData.size() + 2; i++) {
			LinearLayout layoutBoard = null;
			// The two create entries go to the second row; saved calendar i goes there only when i
			// is odd and at least 2, and every other one goes to the first row. For 5 saved
			// calendars, indexes 0, 1, 2 and 4 fill the first row and 3 the second.
			if (i >= mListData.size()) {
				layoutBoard = (LinearLayout) findViewById(m_arrLayoutBoard[1]);
			} else if (i >= 2 && i % 2 != 0) {
				layoutBoard = (LinearLayout) findViewById(m_arrLayoutBoard[1]);
			} else {
				layoutBoard = (LinearLayout) findViewById(m_arrLayoutBoard[0]);
			}
			
			View view = getLayoutInflater().inflate(R.layout.photobookselectsmall_item, null);
            TextView txtBookTitle = (TextView) view.findViewById(R.id.txtBookTitle);
            TextView txtBookDetail = (TextView) view.findViewById(R.id.txtBookDetail);
			ImageView imgTemplate = (ImageView) view.findViewById(R.id.imgTemplate);
			// Left padding is winWidth / 32, which is 33 at 1080.
			int nMargin = (int)(winWidth / 32.0f);
			
			if (i == mListData.size()) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_add_btn);
				bitmap = makeCalendarImage(bitmap);
				imgTemplate.setImageBitmap(bitmap);
				txtBookTitle.setText("탁상 스탠다드 12 + 3개월");
				
				txtBookDetail.setText(GlobalFunction.formatPrice(GlobalFunction.getCalendarPrice(this, 11, 1)) + "원");
				
			} else if (i == mListData.size() + 1) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_mini_add_btn);
				bitmap = makeCalendarMiniImage(bitmap);
				imgTemplate.setImageBitmap(bitmap);
				txtBookTitle.setText("탁상 미니 12 + 3개월");
				
				txtBookDetail.setText(GlobalFunction.formatPrice(GlobalFunction.getCalendarPrice(this, 33, 1)) + "원");
				
			} else {
				CalendarInfo cal = mListData.get(i);

				// Preview from the saved collage file for the book number, capped at 512; cover
				// type 11 is scaled as standard and any other type as mini.
				Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(cal.m_nBookNo)), 512);
				
				if (cal.m_nCoverType == 11) {
					bitmap = makeCalendarImage(bitmap);
				} else {
					bitmap = makeCalendarMiniImage(bitmap);
				}
				
				imgTemplate.setImageBitmap(bitmap);
				
				txtBookTitle.setText(cal.m_sPhotoBookTitle);
				
				if (cal.m_nCoverType == 11) {
					txtBookDetail.setText("탁상 스탠다드");
				} else {
					txtBookDetail.setText("탁상 미니");
				}
			}
			
			view.setPadding(nMargin, 0, 0, 0);
			// The standard create entry is inserted at index 0 of the second row and the mini one,
			// built right after it, at index 1, so both lead that row ahead of any saved calendar
			// placed there.
			if (i == mListData.size()) {
				layoutBoard.addView(view, 0);
			} else if (i == mListData.size() + 1) {
				layoutBoard.addView(view, 1);
			} else {
				layoutBoard.addView(view);
			}
			
			// The loop index is the tag, so the listener compares it with the list size to tell
			// the two create entries from saved calendars.
			view.setTag(i);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int nSelIdx = (Integer) v.getTag();
					
					Intent intent;
					if (nSelIdx == mListData.size()) {
				    	intent = new Intent(CalendarSelectSmallActivity.this, CalPhotoSelectMainActivity.class);

						CalendarInfo calData = new CalendarInfo();
				    	calData.m_nCoverType = 11;
						calData.m_nPhotoCnt = 16;
						calData.m_sThemeName = "sd_app_animal";
				        intent.putExtra("CALENDAR", calData);
				        PhotoImageContents.selectedThumbIds.clear();
				    	
				    } else if (nSelIdx == mListData.size() + 1) {
				    	intent = new Intent(CalendarSelectSmallActivity.this, CalPhotoSelectMainActivity.class);
				    	
						CalendarInfo calData = new CalendarInfo();
				    	calData.m_nCoverType = 33;
						calData.m_nPhotoCnt = 16;
						calData.m_sThemeName = "mn_app_simple";
				        intent.putExtra("CALENDAR", calData);
				        PhotoImageContents.selectedThumbIds.clear();
				    	
				    } else {
				    	// Saved calendars are reloaded from the database by book number so the
				    	// cover screen gets the full stored record.
				    	intent = new Intent(CalendarSelectSmallActivity.this, CalendarCoverActivity.class);
				    	
				    	CalendarInfo calInfo = mListData.get(nSelIdx);

				        DbAdapter db = new DbAdapter(CalendarSelectSmallActivity.this);
				        db.open();
				        
				        CalendarInfo calData = db.getCalendarInfo(calInfo.m_nBookNo);
					    db.close();
				        
			        	intent.putExtra("CALENDAR", calData);
				    	
				    }
				    
					// All three paths use the same request code, so onActivityResult treats any
					// RESULT_OK reply with a CALENDAR extra the same way.
					startActivityForResult(intent, REQ_CODE_SELECT_MAIN);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				
			});
			
		}
			
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		
        // A successful result carries the calendar built during selection; it is passed on with
        // NEW_MAKE set, and this screen finishes, so back does not return here.
        if (resultCode == RESULT_OK) {
	        if (requestCode == REQ_CODE_SELECT_MAIN) {
				CalendarInfo calInfo = (CalendarInfo) data.getSerializableExtra("CALENDAR");
				
				Intent intent = new Intent(this, CalendarCoverActivity.class);
				
	            intent.putExtra("CALENDAR", calInfo);

	            intent.putExtra("NEW_MAKE", true);
	            startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
	        }
        }
    }
	
	private Bitmap makeCalendarImage(Bitmap bitmap) {
        // 22/35 of the width, which is 678 at 1080. The input bitmap is recycled unless it is
        // returned as is.
        int nWidth = (int)(winWidth / 35.0f * 22.0f);
        float ratio = (float)nWidth / (float)bitmap.getWidth();
        int nHeight = (int)(bitmap.getHeight() * ratio);

        Bitmap tagImg = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight, false);
        if (tagImg != bitmap) bitmap.recycle();

        return tagImg;
    }
	
	private Bitmap makeCalendarMiniImage(Bitmap bitmap) {
        // Half the standard width: 11/35 of winWidth, which is 339 at 1080; the input is recycled
        // when a new bitmap is returned.
        int nWidth = (int)(winWidth / 35.0f * 11.0f);
        float ratio = (float)nWidth / (float)bitmap.getWidth();
        int nHeight = (int)(bitmap.getHeight() * ratio);

        Bitmap tagImg = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight, false);
        if (tagImg != bitmap) bitmap.recycle();

        return tagImg;
    }
	
	/**
	 * Width is 3/10 of winWidth less winWidth / 30, so 324 - 36 = 288 at 1080, with the height
	 * kept in proportion.
	 */
	private Bitmap makeSoftCoverImage(Bitmap bitmap) {
        int nWidth = (int)(winWidth / 5.0f * 3.0f / 2.0f - winWidth /30.0f);
        float ratio = (float)nWidth / (float)bitmap.getWidth();
        int nHeight = (int)(bitmap.getHeight() * ratio);

        Bitmap tagImg = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight, false);
        bitmap.recycle();

        return tagImg;
    }
	
	
}
