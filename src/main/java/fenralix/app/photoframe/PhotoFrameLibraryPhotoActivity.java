/*
 * Shows the frame library photos of one category as a swipeable full-width gallery with a strip of
 * thumbnails below it, and lets the user pick a frame, mark it as a favorite, search, or switch to
 * favorites only. onCreate loads the photo list and the favorite ids, then hands off to a handler
 * that waits until the display width is known before it builds the adapter and the thumbnails. The
 * selected gallery position in mSelectIdx drives the title, price and heart labels and the
 * prev/next buttons. Search and the favorites toggle replace mListData and push the same list into
 * the adapter, so both views stay in step.
 */
package fenralix.app.photoframe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.FrameLibrary;
import fenralix.app.db.FrameLibraryDbAdapter;
import fenralix.app.download.FrameLibraryServerXML;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.OneFlingGallery;

public class PhotoFrameLibraryPhotoActivity extends BaseActivity implements View.OnClickListener{
	private PhotoFrameLibraryPhotoAdapter mAdapter;
	private ArrayList<FrameLibrary> mListData = new ArrayList<FrameLibrary>();
	/**
	 * Position of the item selected in the gallery; the select, like and prev/next actions all
	 * read it, and each checks it against the list size first.
	 */
	private int mSelectIdx=0;
	
	EditText mEditSearch;
	ImageView imgLike;
	LinearLayout mLayoutList;
	OneFlingGallery gallery;
	/**
	 * Ids of favorite frames, loaded from the database in onCreate and changed together with the
	 * database in the like handler.
	 */
	private ArrayList<Integer> mLikeList = null;
	/**
	 * Taken from the launching intent; when true, Select returns the chosen id to the caller
	 * instead of opening the select screen.
	 */
	boolean mChangePhoto = false;
	int mSelFlid = 0;
	String mSelCatName;
	/**
	 * True while the gallery shows only favorites; search and the toggle button choose which
	 * server query to run from it.
	 */
	boolean mlikeMode = false;
	/**
	 * Last search text, kept so toggling between all and favorites applies the same filter.
	 */
	String mStrSearch="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoframe_libraryphoto);
		mSelCatName = getIntent().getStringExtra("catname");
		mChangePhoto = getIntent().getBooleanExtra("ChangePhoto", false);
		mSelFlid = getIntent().getIntExtra("selflid", 0);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.btnPrev).setOnClickListener(this);
		findViewById(R.id.btnSelect).setOnClickListener(this);
		findViewById(R.id.btnTopSelect).setOnClickListener(this);
		findViewById(R.id.imgLike).setOnClickListener(this);
		findViewById(R.id.btnLibraryLike).setOnClickListener(this);
		findViewById(R.id.btnSearch).setOnClickListener(this);
		mEditSearch = (EditText)findViewById(R.id.editSearch);
		imgLike = (ImageView)findViewById(R.id.imgLike);
		mListData = FrameLibraryServerXML.getFrameLibraryPhotos(mSelCatName, "");
		gallery = (OneFlingGallery)findViewById(R.id.gallery);
		FrameLibraryDbAdapter dbAdapter = new FrameLibraryDbAdapter(this);
		dbAdapter.open();
		mLikeList = dbAdapter.getLibraryLikeList();
		dbAdapter.close();
		// The adapter needs the display width, so its creation is deferred to mGetWidHandler
		// instead of being done here.
		mGetWidHandler.sendEmptyMessageDelayed(0, 50);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Polls every 50 ms until the display reports a positive width, then sizes the adapter to that
	 * width, wires selection handling and builds the thumbnail strip, all once.
	 */
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Display display = getWindowManager().getDefaultDisplay(); 
			int height = display.getWidth(); 
			if(height<=0) {
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			} else {
				mAdapter = new PhotoFrameLibraryPhotoAdapter(PhotoFrameLibraryPhotoActivity.this,mListData);
				// Must be set before setAdapter, since getView sizes each page from winWidth.
				mAdapter.winWidth = display.getWidth();
				gallery.setAdapter(mAdapter);
				gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Prev is hidden on the first item and Next on the last; with one item
						// both are hidden.
						mSelectIdx = position;
						if(mSelectIdx==0) {
							findViewById(R.id.btnPrev).setVisibility(View.GONE);
						}else{
							findViewById(R.id.btnPrev).setVisibility(View.VISIBLE);
						}
						if(mSelectIdx==mAdapter.getCount()-1) {
							findViewById(R.id.btnNext).setVisibility(View.GONE);
						}else{
							findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
						}
						// Guards against a position past the end after the list was replaced with
						// a shorter one.
						if(mListData.size()>mSelectIdx){
							FrameLibrary cat = mListData.get(mSelectIdx);
							TextView txtLibraryTitle = (TextView)findViewById(R.id.txtLibraryTitle);
							txtLibraryTitle.setText(cat.name);
							// Price is shown with thousands separators when positive; zero or less
							// shows the free label.
							if(cat.price>0){
								TextView txtLibraryPrice = (TextView)findViewById(R.id.txtLibraryPrice);
								txtLibraryPrice.setText("라이브러리 판매가격: "+String.format("%,d", cat.price)+"원");
							}else{
								TextView txtLibraryPrice = (TextView)findViewById(R.id.txtLibraryPrice);
								txtLibraryPrice.setText("무료");
							}
							if(mLikeList.contains(cat.id)) {
								imgLike.setImageResource(R.drawable.hart_on);
							}else{
								imgLike.setImageResource(R.drawable.hart_of);
							}
	
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
	
					}
				});
				showThumbnailPhotos();
			}
			return true;
		}
	});

	/**
	 * Rebuilds the thumbnail strip from scratch for the current mListData, adding a 5 dp spacer
	 * after each image; tapping a thumbnail selects that index in the gallery, which in turn fires
	 * onItemSelected.
	 */
	public void showThumbnailPhotos() {
		Display display = getWindowManager().getDefaultDisplay(); 
		LinearLayout selPhotoList = (LinearLayout) findViewById(R.id.selPhotoList);
		selPhotoList.removeAllViews();
		int photoLength = GlobalFunction.dip2px(PhotoFrameLibraryPhotoActivity.this, 90);
		// Screens shorter than 1000 px get 60 dp thumbnails instead of 90 dp.
		if(display.getHeight()<1000){
			photoLength = GlobalFunction.dip2px(PhotoFrameLibraryPhotoActivity.this, 60);
		}
		
		int lineWidth = GlobalFunction.dip2px(PhotoFrameLibraryPhotoActivity.this, 5);
		for (int i = 0; i < mListData.size(); i++) {
			FrameLibrary frameLibrary = mListData.get(i); 
			ImageView imageView = new ImageView(PhotoFrameLibraryPhotoActivity.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(photoLength, photoLength));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			try {
				Picasso.get()
					.load(FrameLibraryServerXML.thumbUrl + frameLibrary.fileName)
					.into(imageView);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			// The list index is stored as the tag so the shared click handler knows which gallery
			// position to select.
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (Integer)v.getTag();
					gallery.setSelection(tag);
				}
			});
			selPhotoList.addView(imageView);
			View lineView = new View(PhotoFrameLibraryPhotoActivity.this);
			lineView.setLayoutParams(new ViewGroup.LayoutParams(lineWidth, ViewGroup.LayoutParams.MATCH_PARENT)); 
			selPhotoList.addView(lineView); 
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			// Returns to the main screen, passing back the category and change mode so it can
			// restore its state.
			Intent intent = new Intent(PhotoFrameLibraryPhotoActivity.this, PhotoFrameMainActivity.class);
			intent.putExtra("ChangePhoto", mChangePhoto);
			intent.putExtra("catname", mSelCatName);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		} else if (v.getId() == R.id.btnPrev) {
			if(mSelectIdx>0) {
				gallery.setSelection(mSelectIdx-1);
			}
		} else if (v.getId() == R.id.btnNext) {
			if(mSelectIdx<gallery.getCount()-1) {
				gallery.setSelection(mSelectIdx+1);
			}
		} else if (v.getId() == R.id.btnSelect||v.getId() == R.id.btnTopSelect) {
			if(mSelectIdx>=mListData.size()) return;
			FrameLibrary frameLibrary = mListData.get(mSelectIdx);
			// In change mode the chosen frame id goes back as the activity result; otherwise the
			// select screen is opened with it.
			if(mChangePhoto) {
				Intent intent = new Intent();
				intent.putExtra("flid", frameLibrary.id);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				Intent intent = new Intent(PhotoFrameLibraryPhotoActivity.this, PhotoFrameSelectActivity.class);
				intent.putExtra("flid", frameLibrary.id);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
		} else if (v.getId() == R.id.imgLike) {
			if(mSelectIdx>=mListData.size()) return;
			FrameLibrary frameLibrary = mListData.get(mSelectIdx);
			// The heart toggles: a favorite id is removed from the database and the list,
			// otherwise it is added; the icon and a toast reflect the new state.
			if(mLikeList.contains(frameLibrary.id)){
				FrameLibraryDbAdapter dbAdapter = new FrameLibraryDbAdapter(this);
				dbAdapter.open();
				dbAdapter.DeleteLibraryLikeInfo(frameLibrary.id);
				dbAdapter.close();
				int idx = 0;
				// List.remove(int) removes by position, not by value, so the position of the id is
				// looked up first.
				for(int index=0;index<mLikeList.size();index++) {
					int nTmp = mLikeList.get(index);
					if(nTmp==frameLibrary.id) {
						idx = index;
						break;
					}
				}
				mLikeList.remove(idx);
				imgLike.setImageResource(R.drawable.hart_of);
				Toast.makeText(this, "즐겨찾기목록에서 삭제되었습니다.", Toast.LENGTH_SHORT).show();
			} else {
				FrameLibraryDbAdapter dbAdapter = new FrameLibraryDbAdapter(this);
				dbAdapter.open();
				dbAdapter.InsertLibraryLikeInfo(frameLibrary.id);
				dbAdapter.close();
				mLikeList.add(frameLibrary.id);
				imgLike.setImageResource(R.drawable.hart_on);
				Toast.makeText(this, "즐겨찾기목록에 등록되었습니다.", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.btnLibraryLike) {
			// Switches between all photos and favorites only, keeping the current search text; if
			// the new list would be empty the mode, button text and data stay unchanged and only a
			// toast is shown.
			if(mlikeMode){
				ArrayList<FrameLibrary> catList = FrameLibraryServerXML.getFrameLibraryPhotos(mSelCatName, mStrSearch);
				if(catList.size()>0) {
					mlikeMode = false;
					((Button)findViewById(R.id.btnLibraryLike)).setText("  즐겨찾기  ");
					mListData = catList;
					mAdapter.resetData(catList);
					showThumbnailPhotos();
					refreshSelectedItem();
				}else{
					Toast.makeText(this, "검색조건에 맞는 라이브러리가 없습니다.", Toast.LENGTH_SHORT).show();
				}
			}else{
				ArrayList<FrameLibrary> catList = FrameLibraryServerXML.getFrameLibraryPhotosInLike(mSelCatName, mLikeList, mStrSearch);
				if(catList.size()>0) {
					mListData = catList;
					mlikeMode = true;
					((Button)findViewById(R.id.btnLibraryLike)).setText("  전체목록  ");
					mAdapter.resetData(catList);
					showThumbnailPhotos();
					refreshSelectedItem();
				}else{
					Toast.makeText(this, "검색조건에 맞는 라이브러리가 없습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.getId() == R.id.btnSearch) {
			// Hides the keyboard, then reruns the query for the current mode with the new text; an
			// empty result leaves the shown list unchanged.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
			String strSearch = mEditSearch.getText().toString();
			mStrSearch = strSearch;
	    	ArrayList<FrameLibrary> catList;
	    	if(mlikeMode) {
	    		catList = FrameLibraryServerXML.getFrameLibraryPhotosInLike(mSelCatName, mLikeList, mStrSearch);
	    	}else{
	    		catList = FrameLibraryServerXML.getFrameLibraryPhotos(mSelCatName, mStrSearch);
	    	}
			if(catList.size()>0) {
				mListData = catList;
				mAdapter.resetData(catList);
				showThumbnailPhotos();
				refreshSelectedItem();
			}else{
				Toast.makeText(this, "검색조건에 맞는 라이브러리가 없습니다.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Replacing the data may leave the gallery position unchanged, so no selection event fires;
	 * calling the listener directly updates the labels and buttons for the new list.
	 */
	private void refreshSelectedItem() {
		if(mSelectIdx<mListData.size()) {
			gallery.getOnItemSelectedListener().onItemSelected(gallery, gallery.getSelectedView(), mSelectIdx, mSelectIdx);
		}
	}
	@Override
	public void onBackPressed()
	{
		// Same as the back button: reopens the main screen with the category and change mode.
		Intent intent = new Intent(PhotoFrameLibraryPhotoActivity.this, PhotoFrameMainActivity.class);
		intent.putExtra("ChangePhoto", mChangePhoto);
		intent.putExtra("catname", mSelCatName);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
}
	
}
