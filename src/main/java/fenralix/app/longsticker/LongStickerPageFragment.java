/*
 * Displays one long-sticker page: the template's preview image with a tappable overlay for each
 * image frame, taken from LongStickerEditActivity.mPageListTemplate at pageNum. onCreateView
 * inflates the layout and posts a delayed message, and the handler then runs invalidate, which
 * sizes the overlays from the laid-out width. Tapping a frame either opens a change/edit popup for
 * a filled slot or asks the activity to change the photo for an empty one. The popup is also
 * hidden by a local broadcast, whose receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package fenralix.app.longsticker;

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

public class LongStickerPageFragment extends Fragment {
	Context mContext;
	private int pageNum;
	private RelativeLayout layout;
	private RelativeLayout layoutFrame;
	private LinearLayout layoutPopup;
	private int selPhoto;
	private ImageView imageCard;
	public LongStickerPageTemplate mPageTemplate;
	public View mRecyclelayout;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}
	};

	private LocalBroadcastReceiver mReceiver = new LocalBroadcastReceiver();

	public LongStickerPageFragment() {
	}

	public LongStickerPageFragment(Context context, int pageNum, ViewPager pager) {
		mContext = context;
		this.pageNum = pageNum;
		// Pages past the end of the template list get no template; invalidate returns early for
		// them as well.
		if (pageNum < LongStickerEditActivity.mPageListTemplate.size()) {
			mPageTemplate = LongStickerEditActivity.mPageListTemplate.get(pageNum);
		} else {
			mPageTemplate = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBroadcast();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = (RelativeLayout) inflater.inflate(R.layout.card_edit_page, container, false);
		imageCard = (ImageView) layout.findViewById(R.id.imageCard);
		layoutFrame = (RelativeLayout) layout.findViewById(R.id.layoutFrame);
		layoutPopup = (LinearLayout) layout.findViewById(R.id.layoutPopup);

		layout.findViewById(R.id.layoutPhotoChange).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutPopup.setVisibility(View.GONE);
				((LongStickerEditActivity) getActivity()).changePhoto(selPhoto);
			}
		});

		layout.findViewById(R.id.layoutPhotoEdit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutPopup.setVisibility(View.GONE);
				((LongStickerEditActivity) getActivity()).editPhoto(selPhoto);
			}
		});

		// The 100 ms delay lets the layout get a width first; invalidate divides that width to
		// scale the frames, so a zero width would collapse every overlay.
		mHandler.sendEmptyMessageDelayed(0, 100);
		return layout;
	}

	public void invalidate() {
		layoutPopup.setVisibility(View.GONE);

		if (pageNum >= LongStickerEditActivity.mPageListTemplate.size()) {
			return;
		}

		// Re-read on every call so that edits to the shared template list show up on refresh.
		mPageTemplate = LongStickerEditActivity.mPageListTemplate.get(pageNum);
		int w = 512;
		String filename = GlobalConst.LOCAL_LONGSTICKER_PREVIEW_DIR + mPageTemplate.mPreviewFileName;
		Bitmap bitmap = Utils.getSafeDecodeBitmap(filename, w);

		imageCard.setImageBitmap(bitmap);
		// frame coordinates are based on a 167-unit wide template
		float zoom = (float) layout.getWidth() / 167.0F;

		layoutFrame.removeAllViews();
		for (int i = 0; i < mPageTemplate.mListImageFrame.size(); i++) {
			LongStickerPageTemplate.ImageFrame frame = mPageTemplate.mListImageFrame.get(i);
			LinearLayout layoutItem = new LinearLayout(mContext);
			// The view is added before its params are read, because RelativeLayout supplies
			// RelativeLayout.LayoutParams on add; read before adding, the cast would fail.
			layoutFrame.addView(layoutItem);
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layoutItem.getLayoutParams();
			param.leftMargin = (int) (frame.x * zoom);
			param.topMargin = (int) (frame.y * zoom);
			param.width = (int) (frame.width * zoom);
			param.height = (int) (frame.height * zoom);
			layoutItem.setLayoutParams(param);

			if (i <= mPageTemplate.mPhotoList.size()-1) {
				mPageTemplate.mPhotoList.get(i);
			}
			// The tag carries the frame index into the shared click listener below.
			layoutItem.setTag(i);

			layoutItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap while the popup is open only closes it and does not act on the frame.
					if (layoutPopup.getVisibility() == View.VISIBLE) {
						layoutPopup.setVisibility(View.GONE);
						return;
					}
					int photoNum = (Integer) v.getTag();
					// A slot counts as filled only if the photo list reaches that index and holds
					// a non-null entry; otherwise the tap goes straight to changePhoto.
					if (photoNum <= mPageTemplate.mPhotoList.size()-1 && mPageTemplate.mPhotoList.get(photoNum) != null) {
						showPopup(photoNum);
					} else {
						((LongStickerEditActivity) getActivity()).changePhoto(photoNum);
					}
				}
			});
		}
	}

	public void showPopup(int n) {
		// Remembered so that the popup's change and edit buttons act on this frame.
		selPhoto = n;
		float zoom = (float) layout.getWidth() / 167.0F;
		int x = (int) (mPageTemplate.mListImageFrame.get(n).x * zoom);
		int y = (int) (mPageTemplate.mListImageFrame.get(n).y * zoom);
		int w = (int) (mPageTemplate.mListImageFrame.get(n).width * zoom);
		int h = (int) (mPageTemplate.mListImageFrame.get(n).height * zoom);
		// Moves the popup's corner up and left of the frame centre by 50 dp and 35 dp, clamped at
		// 0. Example: zoom 3 with frame x 20 and width 40 puts the centre at 120 px; at 2 px per
		// dp, x becomes 20.
		x = x + w/2 - Utils.convertDipToPixels(mContext, 50.0F);
		y = y + h/2 - Utils.convertDipToPixels(mContext, 35.0F);
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		layoutPopup.setVisibility(View.VISIBLE);

		// The cast requires the popup's parent to be a LinearLayout.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) layoutPopup.getLayoutParams();
		param.leftMargin = x;
		param.topMargin = y;
		layoutPopup.setLayoutParams(param);
	}

	private class LocalBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			layoutPopup.setVisibility(View.GONE);
		}
	}

	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GlobalConst.LONGSTICKER_POPUP_DISMISS);
		// Paired with the unregister in onDestroy, using the same mContext.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
	}

	public void removeSel() {
	}
}
