/*
 * Shows a swipeable gallery of calendars: position 0 starts a new calendar, and any position p
 * above 0 is the stored calendar at list index p-1, loaded from the database in onCreate. The
 * adapter is attached only once the gallery has a nonzero size; mGetWidHandler polls for this
 * every 50 ms and then picks the first selected item. Prev and Next step the selection and hide
 * themselves at the ends. Edit either opens photo selection for a new calendar, whose OK result is
 * forwarded to the cover screen, or opens the cover screen for the chosen stored calendar.
 */
package fenralix.app.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.CalendarInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.utils.OneFlingGallery;

public class CalendarSelectLargeActivity extends BaseActivity implements View.OnClickListener
{
	private static final String SCREEN_LABEL = "달력 크게보기";

    /**
     * Request code for the Edit screens; onActivityResult acts only on this code with RESULT_OK.
     */
    private static final int REQ_CODE_SELECT_MAIN = 11;
    
    OneFlingGallery gallery = null;
    LinearLayout mLayoutList;
    
    private CalendarSelectLargeAdapter mAdapter;
    private ArrayList<CalendarInfo> mListData = new ArrayList<CalendarInfo>();
    /**
     * Gallery position. Position 0 means a new calendar; position p above 0 maps to mListData
     * index p-1.
     */
    private int mSelectIdx = 0;
    private int mNewMakeId = -1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.calendarselectlarge);
        
        TextView txtSplange = (TextView)findViewById(R.id.txtSelectPhotoBook);
        txtSplange.setText("포토달력 상품을 선택해 주세요.");


        TextView txtView = (TextView) findViewById(R.id.txtDetailTitle);
		txtView.setText( "포토달력" );        
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.btnPrev).setOnClickListener(this);
		findViewById(R.id.btnGoEdit).setOnClickListener(this);
		findViewById(R.id.btnChangeSamll).setOnClickListener(this);
		findViewById(R.id.btnGoPreview).setVisibility(View.GONE);
		
		DbAdapter dbAdapter = new DbAdapter(this);
		dbAdapter.open();
		// Loaded once here; the list is not refreshed while this activity lives.
		mListData = dbAdapter.getCalendarList(-1);
		dbAdapter.close();
		
		gallery = (OneFlingGallery)findViewById(R.id.gallery);
    	
		// Starts the size poll; the adapter needs the gallery's measured width and height.
		mGetWidHandler.sendEmptyMessageDelayed(0, 50);
		
		PhotoImageContents.selectedThumbIds.clear();
    }
    
    // Waits until the gallery has been laid out before attaching the adapter.
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() 
    {		
		@Override
		public boolean handleMessage(Message msg) 
		{
			// Width and height stay 0 until layout. Once both are positive, they are handed to the
			// adapter as winWidth/winHeight; otherwise the check is re-posted after 50 ms.
			if(gallery.getWidth() > 0 && gallery.getHeight() > 0)
			{
				mAdapter = new CalendarSelectLargeAdapter(CalendarSelectLargeActivity.this, mListData);
		    	mAdapter.winWidth = gallery.getWidth();
		    	mAdapter.winHeight = gallery.getHeight();
				gallery.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				
				gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
				{
					@Override
					public void onItemSelected(AdapterView<?> arg0,	View arg1, int arg2, long arg3) 
					{
						mSelectIdx = arg2;
						
						if(mSelectIdx == 0)
							findViewById(R.id.btnPrev).setVisibility(View.GONE);
						else
							findViewById(R.id.btnPrev).setVisibility(View.VISIBLE);
						
						if( mSelectIdx == gallery.getCount()-1 )
							findViewById(R.id.btnNext).setVisibility(View.GONE);
						else
							findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) 
					{
					}
				});
				
				// Initial selection: a new_make extra of 0 or more selects that position;
				// otherwise position 1 (the first stored calendar) if any exist; otherwise
				// cal_type minus 11, so the default of 11 selects 0.
				if( getIntent().getIntExtra("new_make", -1) > -1)
				{
					gallery.setSelection( getIntent().getIntExtra("new_make", -1));
				}
				else
				{
					if( mListData.size() > 0 )
					{
						gallery.setSelection( 1 );
					}
					else
					{
						int type = getIntent().getIntExtra("cal_type", 11);
						gallery.setSelection( type - 11);
					}
				}
			}
			else
			{
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			}
			
			return true;
		}
	});
    
	@Override
	public void onStart() 
	{
	   super.onStart();   
	}

	@Override
	public void onClick(View view) 
	{
		if (view.getId() == R.id.btnBack) 
		{
			onBackPressed();
		}
		else if (view.getId() == R.id.btnPrev) 
		{
			Log.e("Calender","CalendarSelect Large Activity : BtnPrev Clicked");
			
			// Bounds check keeps the selection within 0..count-1.
			if(mSelectIdx > 0)
				gallery.setSelection(mSelectIdx-1);
		}
		else if (view.getId() == R.id.btnNext) 
		{
			Log.e("Calender","CalendarSelect Large Activity : BtnNext Clicked");
			
			if( mSelectIdx < gallery.getCount()-1 )
				gallery.setSelection(mSelectIdx+1);
		}
		else if ( view.getId() == R.id.btnGoEdit ) 
		{
			Intent nextIntent = null;

			// A new calendar gets a fresh CalendarInfo with fixed defaults, and the shared
			// selected-thumb set is cleared.
			if( mSelectIdx == 0 )
			{
				nextIntent = new Intent(this, CalPhotoSelectMainActivity.class);
				
		    	CalendarInfo calInfo = new CalendarInfo();	
		    	calInfo.m_nCoverType = 33;
		    	calInfo.m_nPhotoCnt = 16;
		    	calInfo.m_sThemeName = "mn_app_simple";
		    	calInfo.m_nStartMonth = 10;		    	
		    	nextIntent.putExtra("CALENDAR", calInfo);	
		    	
		    	PhotoImageContents.selectedThumbIds.clear();
			}
			else
			{
				nextIntent = new Intent(this, CalendarCoverActivity.class);
				
				// Re-reads the record by m_nBookNo so the cover screen gets the stored data, not
				// the list entry.
				CalendarInfo calInfo = mListData.get( mSelectIdx - 1 );
				DbAdapter db = new DbAdapter(this);
				db.open();
				CalendarInfo newCalInfo = db.getCalendarInfo(calInfo.m_nBookNo);
				db.close();
				
				nextIntent.putExtra("CALENDAR", newCalInfo);
			}
			// Both branches use the same request code, so an OK result from either screen is
			// handled by onActivityResult.
			startActivityForResult(nextIntent, REQ_CODE_SELECT_MAIN);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		else if (view.getId() == R.id.btnChangeSamll) 
		{
			// Finishing replaces this view with the small one, with no transition animation.
			startActivity(new Intent(this, CalendarSelectSmallActivity.class));
			finish();
			overridePendingTransition(0, 0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) 
		{
			switch (requestCode) 
			{
			case REQ_CODE_SELECT_MAIN:
				// Forwards the returned calendar to the cover screen with NEW_MAKE set, then
				// closes this screen.
				CalendarInfo calInfo = (CalendarInfo)data.getSerializableExtra("CALENDAR");
				
				Intent nextIntent = new Intent(this, CalendarCoverActivity.class);
				nextIntent.putExtra("CALENDAR", calInfo);
				nextIntent.putExtra("NEW_MAKE", true);
				startActivity(nextIntent);
				
				finish();
				overridePendingTransition(0, 0);
				break;
			}
		}
	}
	
	@Override
    public void onBackPressed() 
    {
    	// Back does not simply close; it goes through BaseActivity's GoMainHome with 4.
    	GoMainHome( 4 );
    }
}
