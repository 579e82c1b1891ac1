/*
 * Shows one page of the card editor: the page template's preview image, a tappable box over each
 * image frame, and a plus icon in frames that have no photo. Page data comes from the static
 * CardEditActivity.pageListTemplate by page number and is redrawn by invalidate, which the adapter
 * or a delayed handler message calls. Tapping a filled frame opens a popup whose change and edit
 * buttons pass the frame index to CardEditActivity; tapping an empty frame goes straight to
 * changePhoto. The popup closes on redraw, on a second tap, on either button and on a local
 * "transphotocard_popup_dismiss" broadcast.
 */
package fenralix.app.transparentphotocard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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

public class CardPageFragment extends Fragment {
	/**
	 * Any message triggers a full redraw; onCreateView posts one after a delay.
	 */
	private Handler	mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}
	};
	Context	mContext;
	private RelativeLayout		layout;
	private ImageView			imageCard;
	private RelativeLayout		layoutFrame;
	public TransPhotoCardPageTemplate	mPageTemplate;
	private int 				pageNum;
	public View	mRecyclelayout;
	private LocalBroadcastReceiver mReceiver = new LocalBroadcastReceiver();
	private LinearLayout		layoutPopup;
	/**
	 * Frame index stored by showPopup and read by the popup's change and edit buttons.
	 */
	private int					selPhoto;

	public CardPageFragment() {
	}
	public CardPageFragment(Context context, int num, ViewPager viewPager) {
		mContext = context;
		pageNum = num;
		// A page number past the end of the shared template list leaves the fragment with no
		// template, and invalidate then draws nothing.
		if(num >= CardEditActivity.pageListTemplate.size())
			mPageTemplate = null;
		else
			mPageTemplate = CardEditActivity.pageListTemplate.get(pageNum);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBroadcast();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = (RelativeLayout)inflater.inflate(R.layout.card_edit_page, container, false);
		imageCard = layout.findViewById(R.id.imageCard);
		layoutFrame = layout.findViewById(R.id.layoutFrame);
		layoutPopup = layout.findViewById(R.id.layoutPopup);
		layout.findViewById(R.id.layoutPhotoChange).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutPopup.setVisibility(View.GONE);
				((CardEditActivity)getActivity()).changePhoto(selPhoto);
			}
		});
		layout.findViewById(R.id.layoutPhotoEdit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutPopup.setVisibility(View.GONE);
				((CardEditActivity)getActivity()).editPhoto(selPhoto);
			}
		});
		// 레이아웃 크기가 정해진 뒤 그리도록 지연
		mHandler.sendEmptyMessageDelayed(0, 100);
		return layout;
	}
    public void invalidate() {
		layoutPopup.setVisibility(View.GONE);
		if(pageNum >= CardEditActivity.pageListTemplate.size()) {
            return;
        }
		// Re-read on every redraw so changes to the shared list are picked up.
		mPageTemplate = CardEditActivity.pageListTemplate.get(pageNum);
		Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalConst.TRANSPHOTOCARD_PREVIEW_DIR+mPageTemplate.mPreviewFileName, 512);
		imageCard.setImageBitmap(bitmap);
		// Template frame coordinates use a 167-unit-wide space; e.g. a 668 px wide layout gives
		// 4.0, so a frame at x=10 gets a 40 px left margin. Heights use the same factor, which
		// keeps proportions.
		float fWidth = (float)layout.getWidth()/167.0F;
		layoutFrame.removeAllViews();
		for(int i=0; i<mPageTemplate.mListImageFrame.size();i++) {
            TransPhotoCardPageTemplate.ImageFrame imageFrame = mPageTemplate.mListImageFrame.get(i);
            LinearLayout linearLayout = new LinearLayout(mContext);
            layoutFrame.addView(linearLayout);
            // addView on a RelativeLayout gives the child default RelativeLayout params, so this
            // cast holds.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)linearLayout.getLayoutParams();
            layoutParams.leftMargin = (int)((float)imageFrame.x*fWidth);
            layoutParams.topMargin = (int)((float)imageFrame.y*fWidth);
            layoutParams.width = (int)((float)imageFrame.width*fWidth);
            layoutParams.height = (int)((float)imageFrame.height*fWidth);
            linearLayout.setLayoutParams(layoutParams);
			// 사진이 없는 틀에는 추가 아이콘 표시
			if(i>(mPageTemplate.mPhotoList.size()-1) || mPageTemplate.mPhotoList.get(i)==null) {
				linearLayout.setGravity(Gravity.CENTER);
				ImageView imageView = new ImageView(mContext);
				linearLayout.addView(imageView);
				imageView.setImageResource(R.drawable.icon_yello_circle_plus);
				imageView.setScaleType(ImageView.ScaleType.MATRIX);

			}
            // The tag carries the frame index to the click handler.
            linearLayout.setTag(i);
			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// While the popup is open, a tap on any frame only closes it.
					if(layoutPopup.getVisibility()==View.VISIBLE) {
						layoutPopup.setVisibility(View.GONE);
						return;
					}
					int pos = (int)v.getTag();
					// Same empty-frame test as when drawing: a filled frame opens the popup, and
					// an empty one goes straight to photo selection.
					if(pos<=(mPageTemplate.mPhotoList.size()-1) && mPageTemplate.mPhotoList.get(pos)!=null) {
						showPopup(pos);
					} else {
						((CardEditActivity)getActivity()).changePhoto(pos);
					}
				}
			});
        }
	}
	public void showPopup(int pos) {
		selPhoto =pos;
		float fWidth = (float)layout.getWidth()/167.0F;
		int left = (int)((float)mPageTemplate.mListImageFrame.get(pos).x*fWidth);
		int top = (int)((float)mPageTemplate.mListImageFrame.get(pos).y*fWidth);
		int width = (int)((float)mPageTemplate.mListImageFrame.get(pos).width*fWidth);
		int height = (int)((float)mPageTemplate.mListImageFrame.get(pos).height*fWidth);
		// Moves from the frame's top-left corner to its centre, then back by 50 dp and 35 dp so
		// the popup sits around the centre; e.g. left 40 px and width 200 px give 140, and at 2x
		// density subtracting 100 px gives 40. Negative results clamp to 0.
		left += width/2;
		top += height/2;
		left -= Utils.convertDipToPixels(mContext, 50);
		top -= Utils.convertDipToPixels(mContext, 35);
		if(left<0)
			left = 0;
		if(top<0)
			top = 0;
		layoutPopup.setVisibility(View.VISIBLE);
		// The cast requires the popup's parent in card_edit_page to be a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutPopup.getLayoutParams();
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		layoutPopup.setLayoutParams(layoutParams);
	}
	public void removeSel() {

	}
	private class LocalBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast matching the registered filter closes this page's popup.
			layoutPopup.setVisibility(View.GONE);
		}

	}
	private void registerBroadcast() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("transphotocard_popup_dismiss");

		// Registered in onCreate and unregistered in onDestroy through the same manager, so each
		// fragment listens only while it exists.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentfilter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
	}

}
