/*
 * Supplies the item views of a horizontal gallery of saved photo calendars, with one leading entry
 * at position 0 that starts a new mini calendar and the saved entries shifted one position after
 * it. Each getView call inflates a fresh item and scales its preview bitmap to a share of winWidth
 * through one of two helpers, which also size the create button. It then wires click handlers that
 * start photo selection, open a saved calendar's cover screen, or delete the calendar after
 * confirmation. Every built item is tracked by weak reference so the host can release bitmaps in
 * bulk through recycle or recycleHalf.
 */
package fenralix.app.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import fenralix.app.R;
import fenralix.app.data.CalendarInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.RecycleUtils;
import fenralix.app.utils.Utils;

public class CalendarSelectLargeAdapter extends BaseAdapter {
	/**
	 * Request code for the photo selection started from the create entry; mContext is cast to
	 * Activity to start it, so the result arrives in the hosting activity's onActivityResult.
	 */
	private static final int REQ_CODE_SELECT_MAIN = 11;
	
	/**
	 * Weak references to every item view getView has built, oldest first; only recycleHalf removes
	 * entries.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

	private Context mContext;
	/**
	 * This is the caller's own list object, so a deletion here also removes the calendar from the
	 * caller's list.
	 */
	private ArrayList<CalendarInfo> mListData = null;
	
    /**
     * Screen width in pixels, read by both scaling helpers; the owner must set it before the first
     * getView, because createScaledBitmap rejects a zero target width.
     */
    public int winWidth;
    public int winHeight;


	public CalendarSelectLargeAdapter(Context context, ArrayList<CalendarInfo> arrList) {
		mContext = context;
		mListData = arrList;
	}

	public int getCount() {
		// the first item is the "create new calendar" entry
		return mListData.size() + 1;
	}

	public Object getItem(int pos) {
		return null;
	}

	public long getItemId(int pos) {
		return pos;
	}
	
	public void recycle() {
		RecycleUtils.recursiveRecycle(mRecycleList);
	}
	
	/**
	 * Recycles the oldest half of the tracked views and drops them from the list; with 5 entries
	 * half is 2, so entries 0 and 1 go and 3 remain. The sublist is used before the removals
	 * because a subList view is invalid after its backing list changes structurally.
	 */
	public void recycleHalf() {
		int half = mRecycleList.size() / 2;
		RecycleUtils.recursiveRecycle(mRecycleList.subList(0, half));
		for (int i = 0;i < half;i++) {
			mRecycleList.remove(0);
		}
	}

	/**
	 * Builds a new item on every call without reusing v; position 0 is the create entry and
	 * position p shows mListData entry p - 1.
	 */
	public View getView(int pos, View v, ViewGroup parent) {
		
		View newView = LayoutInflater.from(mContext).inflate(R.layout.photobookselectlarge_item, null);

		ImageView imgPhoto = (ImageView) newView.findViewById(R.id.imgBookImage);
		Button btnDelete = (Button) newView.findViewById(R.id.btnDeleteBook);
		TextView txtBookDetail = (TextView) newView.findViewById(R.id.txtBookDetail);
		TextView txtBookTitle = (TextView) newView.findViewById(R.id.txtBookTitle);
		Button btnCreate = (Button) newView.findViewById(R.id.btnCreate);
		txtBookDetail.setSingleLine(false);
		// Margins are changed on the params object in place; later branches raise bottomMargin to
		// 75dp for the create entry or 80dp for a saved mini calendar, leaving 40dp otherwise.
		RelativeLayout.LayoutParams tlp = (RelativeLayout.LayoutParams) txtBookDetail.getLayoutParams();
		tlp.topMargin = GlobalFunction.dip2px(mContext, 10);
		tlp.bottomMargin = GlobalFunction.dip2px(mContext, 40);
		
		txtBookTitle.setTextSize(19);
		txtBookTitle.setTypeface(null, Typeface.BOLD);
		txtBookDetail.setTextSize(18);
		txtBookDetail.setTypeface(null, Typeface.BOLD);
		
		if (pos == 0) {
			tlp.bottomMargin = GlobalFunction.dip2px(mContext, 75);
			
			Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.big_calendar_mini_add);
			// The helper returns a scaled copy and recycles the decoded resource, unless no scaling
			// was needed. It also resizes btnCreate.
			bmp = makeCalanderMiniBitmap(bmp, btnCreate);
			
			imgPhoto.setImageBitmap(bmp);

			String sDetail;
			sDetail = "필요사진 " + 16 + "장" + " / " + 15 + "개월\n" + "(커버+내지+연간달력)";
			txtBookDetail.setText(sDetail);			
			txtBookTitle.setText(GlobalFunction.formatPrice(GlobalFunction.getCalendarPrice(mContext, 33, 1)) + "원");			
			
			btnDelete.setVisibility(Button.GONE);

			// Starts photo selection for a new mini calendar (cover type 33, 16 photos) and clears
			// the shared selection set first so no thumbnails carry over from an earlier session.
			btnCreate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mContext, CalPhotoSelectMainActivity.class);
					CalendarInfo cal = new CalendarInfo();					
					cal.m_nCoverType = 33;
					int nMonth = 16;
					cal.m_nPhotoCnt = nMonth;
					cal.m_sThemeName = "mn_app_simple";
					
					intent.putExtra("CALENDAR", cal);
					PhotoImageContents.selectedThumbIds.clear();
					
					((Activity) mContext).startActivityForResult(intent, REQ_CODE_SELECT_MAIN);
                    ((Activity) mContext).overridePendingTransition(0, 0);					
				}
			});
		} else {
			
			// Reached only when the list is empty but pos is not 0; the bare inflated layout is
			// returned with no data bound.
			if (mListData.size() == 0) return newView;

			CalendarInfo cal = mListData.get(pos - 1);
	        txtBookTitle.setText(cal.m_sPhotoBookTitle);
			
			if (cal.m_nCoverType == 11) {
				txtBookDetail.setText("탁상용 스탠다드");
			} else if (cal.m_nCoverType == 33) {
				tlp.bottomMargin = GlobalFunction.dip2px(mContext, 80);
				txtBookDetail.setText("탁상용 미니");
			}
			
			// Loads the saved collage preview named by the book number, capped at 512; when that
			// yields null, the branch below substitutes the bundled placeholder for the cover
			// type, and cover types other than 11 and 33 leave the image unset.
			Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(cal.m_nBookNo)), 512);
			if (cal.m_nCoverType == 11) {
				bitmap = bitmap == null ? BitmapFactory.decodeResource(mContext.getResources(), R.drawable.big_calendar_add_btn) : bitmap;
				imgPhoto.setImageBitmap(makeCalendarImage(bitmap, btnCreate));
			} else if (cal.m_nCoverType == 33) {
				bitmap = bitmap == null ? BitmapFactory.decodeResource(mContext.getResources(), R.drawable.big_calendar_mini_add) : bitmap;
				imgPhoto.setImageBitmap(makeCalanderMiniBitmap(bitmap, btnCreate));
			}
			imgPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
			
	        // btnDelete
	        RelativeLayout.LayoutParams dlp = (RelativeLayout.LayoutParams) btnDelete.getLayoutParams();
	        
	        // Standard calendars (type 11) get a 30dp right inset and all others 20dp, both 10dp
	        // from the top.
	        if (cal.m_nCoverType == 11) {
		        dlp.rightMargin = GlobalFunction.dip2px(mContext, 30);
		        
	        } else {
	        	dlp.rightMargin = GlobalFunction.dip2px(mContext, 20);
	        }
	        
	        dlp.topMargin = GlobalFunction.dip2px(mContext, 10);
	        
	        btnDelete.setLayoutParams(dlp);
			
			// The calendar travels as the button's tag so the listener reads the exact record this
			// view was bound to.
			btnDelete.setTag(cal);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final CalendarInfo calendar = (CalendarInfo) v.getTag();
					ConfirmDlg dlg = new ConfirmDlg(mContext, "선택하신 포토달력을 삭제하시겠습니까?\n(편집 내용 복구 불가)");
					dlg.show();
					
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// mIsDirty on the dismissed dialog counts as confirmation; only then
							// is the row deleted from the database, removed from the shared list,
							// and the gallery rebuilt through notifyDataSetChanged.
							if (((ConfirmDlg) dialog).mIsDirty) {
								DbAdapter db = new DbAdapter(mContext);
								db.open();
								db.deleteCalendar(calendar);
								db.close();
								
                                mListData.remove(calendar);
								notifyDataSetChanged();
							}
							
						}
					});

				}
			});
			
			btnCreate.setBackgroundDrawable(null);
			btnCreate.setTag(cal);
			// Opening a saved calendar reloads its full record from the database by book number
			// instead of passing the list copy, then starts the cover screen and finishes the
			// hosting activity.
			btnCreate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					CalendarInfo calInfo = (CalendarInfo) v.getTag();

			        Intent intent = new Intent(mContext, CalendarCoverActivity.class);

			        DbAdapter db = new DbAdapter(mContext);
			        db.open();
			        CalendarInfo calData = db.getCalendarInfo(calInfo.m_nBookNo);
			        db.close();
			        
			        intent.putExtra("CALENDAR", calData);
					
			        mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(0, 0);
					((Activity) mContext).finish();
				}
			});
		}
		
		// Wraps the item to its content so its size follows the scaled image and button.
		newView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
		Log.e("Calender adapter", "PhotoBookSelectLargeAdapter : btnCreate width = " + btnCreate.getWidth() + ", imgPhoto width = " + imgPhoto.getWidth());
		
        // Registered so recycle or recycleHalf can later free this view's bitmaps.
        mRecycleList.add(new WeakReference<View>(newView));

		return newView;
	}
	
	/**
	 * Scales to four fifths of winWidth keeping the aspect ratio, then makes the create button a
	 * square of that width divided by 3.5, with top and right margins of width / 15; at 1080 the
	 * image is 864 wide, the button 246 and each margin 57.
	 */
	private Bitmap makeCalendarImage(Bitmap bitmap, Button btnCreate) {
        int nWidth = winWidth / 5 * 4;
        float ratio = (float)nWidth / (float)bitmap.getWidth();
        int nHeight = (int)(bitmap.getHeight() * ratio);

        Bitmap tagImg = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight, false);
        // The input bitmap is recycled unless it is returned as is, so callers must only use the returned one.
        if (tagImg != bitmap) bitmap.recycle();

        if (btnCreate != null) {
        	LinearLayout.LayoutParams blp = (LinearLayout.LayoutParams) btnCreate.getLayoutParams();
            blp.width = blp.height = (int)(nWidth / 3.5f);
            blp.topMargin = blp.rightMargin = nWidth / 15;
            btnCreate.setLayoutParams(blp);
        }
        return tagImg;
    }
	
	/**
	 * Mini variant: the width is winWidth / 2.5, and the square button is a third of it with only
	 * a right margin of width / 15; at 1080 that gives 432, 144 and 28. The input bitmap is
	 * recycled when a new one is returned.
	 */
	private Bitmap makeCalanderMiniBitmap(Bitmap bitmap, Button btnCreate) {
        int nWidth = (int)(winWidth / 2.5f);
        
        float ratio = (float)nWidth / (float)bitmap.getWidth();
        int nHeight = (int)(bitmap.getHeight() * ratio);

        Bitmap tagImg = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight, false);
        if (tagImg != bitmap) bitmap.recycle();

        if (btnCreate != null) {
        	LinearLayout.LayoutParams blp = (LinearLayout.LayoutParams) btnCreate.getLayoutParams();
            blp.width = blp.height = nWidth / 3;
            blp.rightMargin = nWidth / 15;
            btnCreate.setLayoutParams(blp);
        }
        return tagImg;
    }
	

}
