/*
 * Shows one page of a photo card: a preview image from the page's template, with a tappable frame
 * over each photo slot. The template comes from PhotoCardEditActivity.pageListTemplate by page
 * number. Drawing happens in invalidate, first through a delayed handler message after the view is
 * created, and again whenever the adapter refreshes pages. Tapping an empty slot asks the activity
 * to change that photo. Tapping a filled slot opens a popup whose buttons change or edit it. A
 * local "photocard_popup_dismiss" broadcast hides the popup.
 */
package fenralix.app.photocard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import fenralix.app.R;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class PhotoCardPageFragment extends Fragment {
	Context mContext;
	private int pageNum;
	/**
	 * Index of the slot whose popup was last shown; the popup's change and edit buttons pass it to
	 * the activity.
	 */
	private int selPhoto;
	
	public PhotoCardPageTemplate mPageTemplate;

	private RelativeLayout layout, layoutFrame;
	private LinearLayout layoutPopup;
	private ImageView imageCard;
	public View mRecyclelayout;
	
    /**
     * Any message redraws the page; onCreateView posts one so drawing runs after a delay.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	invalidate();
        }
    };
	
	private LocalBroadcastReceiver mReceiver = new LocalBroadcastReceiver();
	private class LocalBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			layoutPopup.setVisibility(View.GONE);
		}
	}
	public PhotoCardPageFragment(){
		
	}
	public PhotoCardPageFragment(Context context,int num, ViewPager pager){
		mContext = context;
		pageNum = num;
		// A page number past the template list leaves the page without a template, and invalidate
		// then draws nothing.
		if(num < PhotoCardEditActivity.pageListTemplate.size())
			mPageTemplate = PhotoCardEditActivity.pageListTemplate.get(num);
		else
			mPageTemplate = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerBroadcast();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		layout = (RelativeLayout) inflater.inflate(R.layout.card_edit_page, container, false);
		
		imageCard = (ImageView) layout.findViewById(R.id.imageCard);
		layoutFrame = (RelativeLayout) layout.findViewById(R.id.layoutFrame);
		layoutPopup = (LinearLayout) layout.findViewById(R.id.layoutPopup);
		
		// Both popup buttons hide the popup and pass selPhoto to the host, which must be a
		// PhotoCardEditActivity or the cast fails.
		layout.findViewById(R.id.layoutPhotoChange).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				layoutPopup.setVisibility(View.GONE);
				((PhotoCardEditActivity)getActivity()).changePhoto(selPhoto);
			}
		});
		layout.findViewById(R.id.layoutPhotoEdit).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				layoutPopup.setVisibility(View.GONE);
				((PhotoCardEditActivity)getActivity()).editPhoto(selPhoto);
			}
		});
		
		// invalidate scales everything by layout.getWidth(), which stays zero until the view has
		// been laid out.
		mHandler.sendEmptyMessageDelayed(0, 100);
		return layout;
	}
	
	public void invalidate(){
		
		layoutPopup.setVisibility(View.GONE);
		// The popup is hidden before this check, so a page without a template still closes any
		// open popup.
		if(pageNum >= PhotoCardEditActivity.pageListTemplate.size())
			return;
		// Set Photo Card Background Image
		mPageTemplate = PhotoCardEditActivity.pageListTemplate.get(pageNum);
		Bitmap bitmapPreview = 
				Utils.getSafeDecodeBitmap(GlobalConst.PHOTOCARD_PREVIEW_DIR + mPageTemplate.mPreviewFileName, 512);
		imageCard.setImageBitmap(bitmapPreview);
		
		// Template coordinates are based on a preview width of 167
		float scale = layout.getWidth() / 167.0f;
		
		// invalidate can run many times, so the old frames are cleared first, or each redraw would
		// stack another set.
		layoutFrame.removeAllViews();
		
		// Set Photo Image
		for(int i = 0; i < mPageTemplate.mListImageFrame.size(); i++) {
			PhotoCardPageTemplate.ImageFrame frame = mPageTemplate.mListImageFrame.get(i);
			LinearLayout frameLayout = new LinearLayout(mContext);
			layoutFrame.addView(frameLayout);
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
			// For example, a width of 334 gives a scale of 2.0, so a frame at (10, 20) sized 50x40
			// becomes margins 20 and 40 and 100x80 pixels.
			param.leftMargin = (int) (frame.x * scale);
			param.topMargin = (int)(frame.y * scale);
			param.width = (int) (frame.width * scale);
			param.height = (int) (frame.height * scale);
			frameLayout.setLayoutParams(param);
			
			if(i > mPageTemplate.mPhotoList.size() - 1 || mPageTemplate.mPhotoList.get(i) == null){
				
			}else {
			}
			
			// The click handler reads the slot index back from this tag.
			frameLayout.setTag(Integer.valueOf(i));
			frameLayout.setOnClickListener(new View.OnClickListener(){
				
				@Override 
				public void onClick(View v) {
					
					// While the popup is open, any frame tap only closes it.
					if(layoutPopup.getVisibility() == View.VISIBLE){
						layoutPopup.setVisibility(View.GONE);
						return;
					}
					
					int tag = (Integer) v.getTag();
					// A slot counts as empty when its index is past the photo list or its entry is
					// null.
					if(tag > mPageTemplate.mPhotoList.size() - 1 || mPageTemplate.mPhotoList.get(tag) == null){
						((PhotoCardEditActivity)getActivity()).changePhoto(tag);
					}else{
						
						showPopup(tag);
					}
				}
			});
		}
	}
	
	public void showPopup(int tag){
		
		selPhoto = tag;
		
		float scale = layout.getWidth() / 167.0f;

		int x = (int)(mPageTemplate.mListImageFrame.get(tag).x * scale);
		int y = (int)(mPageTemplate.mListImageFrame.get(tag).y * scale);
		int w = (int)(mPageTemplate.mListImageFrame.get(tag).width * scale);
		int h = (int)(mPageTemplate.mListImageFrame.get(tag).height * scale);
		
		// The popup is centred on the frame. In the earlier example, the centre is (70, 80); if
		// 50dp converts to 100px, left becomes -30 and is clamped to 0, and top becomes 80 - 70 =
		// 10.
		int cx = x + w / 2;
		int cy = y + h / 2;
		
		int left = cx - Utils.convertDipToPixels(mContext, 50.0f);
		int top = cy - Utils.convertDipToPixels(mContext, 35.0f);
		
		if(left < 0)
			left = 0;
		if(top < 0)
			top = 0;
		
		layoutPopup.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutPopup.getLayoutParams();
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		layoutPopup.setLayoutParams(layoutParams);
	}
	
	private void registerBroadcast() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("photocard_popup_dismiss");
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
		// the fragment.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter);
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
	}

	public void removeSel(){
	}
}
