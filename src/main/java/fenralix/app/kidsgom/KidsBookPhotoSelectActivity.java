/*
 * Builds a grid of candidate posts for one child's book and lets the user pick exactly the number
 * the book needs, page count minus two, before moving on to product making. onCreate flattens the
 * shared KidsInfo into All_Photo: think-play answers and portfolio entries for the chosen child
 * inside the book's date range, each given a sequential thumbnail id. Those ids, as strings, are
 * the selection keys in selected_Id, which the grid adapter toggles and the Next button maps back
 * to photos. Image posts that fail a size or format check go through PhotoCheckDlg and are
 * selected only if that dialog closes dirty.
 */
package fenralix.app.kidsgom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.SNSContents.SNSImageFile;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.PhotoCheckDlg;
import fenralix.app.kidsgom.KidsInfo.PortfolioPlay;
import fenralix.app.kidsgom.KidsInfo.ThinkAnswer;
import fenralix.app.kidsgom.KidsInfo.ThinkPlay;

public class KidsBookPhotoSelectActivity extends BaseActivity implements View.OnClickListener{

	public ImageLoader imageLoader = ImageLoader.getInstance();

	PhotoAdapter m_photoAdapter;
	GridView ImageGrid;

	int m_nItemWidth;

	KidsBookInfo mCurKidsBook;
	KidsInfo mKidsInfo = new KidsInfo();

	/**
	 * All_Photo holds every candidate in display order; selected_Id holds the string form of
	 * chosen m_lThumbnailId values in the order they were picked.
	 */
	ArrayList<SNSImageFile> All_Photo = new ArrayList<SNSImageFile>();
	ArrayList<SNSImageFile> selected_Photo = new ArrayList<SNSImageFile>();
	ArrayList<String> selected_Id = new ArrayList<String>();

	/**
	 * Which sources to include; both default to true when the extra is missing, and both are
	 * passed back on back navigation.
	 */
	Boolean m_bThink;
	Boolean m_bPortfolio;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_photo_select_main);

		mCurKidsBook = (KidsBookInfo) getIntent().getSerializableExtra("KidsBook");
		mKidsInfo = mApp.getKidsInfo();
		m_bThink = getIntent().getBooleanExtra("Think", true);
		m_bPortfolio = getIntent().getBooleanExtra("Portfolio", true);

		// Counter for m_lThumbnailId, starting at 0 and shared by both loops, so ids are unique
		// across think and portfolio entries and follow their add order.
		long m_lThumbnailId = 0;
		int mChileKey = mKidsInfo.mChildList.get(mCurKidsBook.m_nSelKid).mChileKey;

		All_Photo.clear();
		if (m_bThink){
			for (ThinkPlay data : mKidsInfo.mThinkPlayList){

				// One accumulator per think play for answers that carry no image of their own; it
				// stays marked "0" and is added after the answer loop only if it gathered some
				// content.
				SNSImageFile sImage = new SNSImageFile();
				
				sImage.m_sId = "0";
				sImage.m_Content = "";


				for (ThinkAnswer temp : data.mThinkAnswerList){

					// Dates are compared as strings, so the range check is lexical and includes
					// both ends; it holds only while all dates share one fixed-width format.
					if (temp.mAnswerDate.compareTo(mCurKidsBook.m_sStartDate) < 0 ||
							temp.mAnswerDate.compareTo(mCurKidsBook.m_sEndDate) > 0 ){
						continue;
					}

					if (temp.mChildKey != mChileKey){
						continue;
					}

					// An answer with no usable image URL is folded into the play's accumulator: it
					// uses the play's thumbnail, its content is appended after a newline, and its
					// title, size and date overwrite those of any earlier such answer.
					if (temp.mAnswerImageUrl == null || temp.mAnswerImageUrl.equals("") || temp.mAnswerImageUrl.equals(" ") || temp.mAnswerImageUrl.equals("null")){
						sImage.m_strSmallUrl = data.mThinkThumbUrl;
						sImage.m_strOriginalUrl = data.mThinkThumbUrl;
						sImage.m_Ans_Por_ID = data.mThinkId;

						sImage.m_Title  = temp.mAnswerTitle;
						if (!sImage.m_Content.equals(""))
							sImage.m_Content += "\n" + temp.mAnswerContent;
						else
							sImage.m_Content = temp.mAnswerContent;

						// The file name is the last path segment with any query string removed,
						// and the extension is the text after its last dot. Example: child key 7
						// and ".../a/pic.png?s=1" give extension "png" and name "7pic.png", while
						// ".../a/img" gives "jpg" and "7img.jpg".
						String[] strArray = sImage.m_strOriginalUrl.split("\\?");
						String[] split = strArray[0].split("\\/");
						String result = split[split.length - 1];
						sImage.m_strFileExtension= result.lastIndexOf(".") < 0 ? "" : result.substring(result.lastIndexOf(".")+1);
						if (sImage.m_strFileExtension.equals("")){
							sImage.m_strFileExtension = "jpg";
							sImage.m_strName = mChileKey + result + ".jpg";
						}else{
							sImage.m_strName = mChileKey + result;
						}

						sImage.m_nWidth = temp.mWidth;
						sImage.m_nHeight = temp.mHeight;
						sImage.m_strTakenDate = temp.mAnswerDate;

					}
					else{
						// An answer with its own image becomes a separate entry marked "1", titled
						// with the play's title, and gets its id at once, so it comes before the
						// play's accumulator in All_Photo.
						SNSImageFile sImageData = new SNSImageFile();

						sImageData.m_Content = "";
						sImageData.m_strSmallUrl = temp.mAnswerThumbUrl;
						sImageData.m_strOriginalUrl = temp.mAnswerImageUrl;
						sImageData.m_sId = "1";
						sImageData.m_Ans_Por_ID = data.mThinkId;
						sImageData.m_Title = data.mThinkTitle;

						sImageData.m_Content = temp.mAnswerContent;					
						String[] strArray = sImageData.m_strOriginalUrl.split("\\?");
						String[] split = strArray[0].split("\\/");
						String result = split[split.length - 1];
						sImageData.m_strFileExtension= result.lastIndexOf(".") < 0 ? "" : result.substring(result.lastIndexOf(".")+1);
						if (sImageData.m_strFileExtension.equals("")){
							sImageData.m_strFileExtension = "jpg";
							sImageData.m_strName = mChileKey + result + ".jpg";
						}else{
							sImageData.m_strName = mChileKey + result;
						}

						sImageData.m_nWidth = temp.mWidth;
						sImageData.m_nHeight = temp.mHeight;
						sImageData.m_strTakenDate = temp.mAnswerDate;

						sImageData.m_lThumbnailId = m_lThumbnailId;
						m_lThumbnailId++;
						All_Photo.add(sImageData);
					}

				}

				if (sImage.m_sId.equals("0") && !sImage.m_Content.equals("")){
					sImage.m_lThumbnailId = m_lThumbnailId;
					m_lThumbnailId++;
					All_Photo.add(sImage);
				}

			}
		}

		if (m_bPortfolio){
			for (PortfolioPlay data : mKidsInfo.mPortfolioPlayList){

				// Portfolio entries get the same child and date filters and the same naming, each
				// as its own entry marked "1".
				if (data.mChildKey != mChileKey){
					continue;
				}

				if (data.mPortfolioDate.compareTo(mCurKidsBook.m_sStartDate) < 0 ||
						data.mPortfolioDate.compareTo(mCurKidsBook.m_sEndDate) > 0 ){
					continue;
				}


				SNSImageFile sImageData = new SNSImageFile();

				sImageData.m_sId = "1";

				sImageData.m_lThumbnailId = m_lThumbnailId;
				m_lThumbnailId++;
				sImageData.m_strSmallUrl = data.mPortfolioThumbUrl;
				sImageData.m_strOriginalUrl = data.mPortfolioImageUrl;
				sImageData.m_Title = data.mPortfolioTitle;
				sImageData.m_Content = data.mPortfolioContent;
				String[] strArray = sImageData.m_strOriginalUrl.split("\\?");
				String[] split = strArray[0].split("\\/");
				String result = split[split.length - 1];
				sImageData.m_strFileExtension= result.lastIndexOf(".") < 0 ? "" : result.substring(result.lastIndexOf(".")+1);
				if (sImageData.m_strFileExtension.equals("")){
					sImageData.m_strFileExtension = "jpg";
					sImageData.m_strName = mChileKey + result + ".jpg";
				}else{
					sImageData.m_strName = mChileKey + result;
				}

				sImageData.m_nWidth = data.mWidth;
				sImageData.m_nHeight = data.mHeight;
				sImageData.m_strTakenDate = data.mPortfolioDate;

				All_Photo.add(sImageData);

			}
		}

		ImageGrid = (GridView) findViewById(R.id.ImageGrid);
		selected_Id.clear();


		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);

		TextView tvTitle = (TextView)findViewById(R.id.txtDetailTitle);
		// The header counts picks against the target of page count minus two, e.g. 0/22 for a
		// 24-page book.
		tvTitle.setText("포스트 선택(" + "0/"+(mCurKidsBook.m_nPageCnt-2)+")");


		// Square cell side: screen width minus the spacing before, between and after the columns,
		// divided by the column count. Example: 1080px wide, 10px spacing, 3 columns gives (1080 -
		// 40) / 3 = 346 after integer division.
		m_nItemWidth = (getWindowManager().getDefaultDisplay().getWidth() - getResources().getDimensionPixelSize(R.dimen.grid_item_spacing) * (1 + getResources().getInteger(R.integer.grid_col_count)))/getResources().getInteger(R.integer.grid_col_count);


		showGridView();
	}

	private void showGridView(){
		if (m_photoAdapter==null){
			m_photoAdapter = new PhotoAdapter();
			ImageGrid.setAdapter(m_photoAdapter);
		} else {
			m_photoAdapter.notifyDataSetChanged();
		}
	}



	public void onClick(View view) {
		switch (view.getId()){
			case R.id.btnBack: {

				onBackPressed();

				break;
			}

			case R.id.btnNext: {
				
				// Next needs at least page count minus two picks; the click handler already stops
				// selection beyond that.
				if (selected_Id.size() < mCurKidsBook.m_nPageCnt-2){
					AlertDlg dlg = new AlertDlg(KidsBookPhotoSelectActivity.this, "포스트를 더 선택해야 합니다.");
					dlg.show();
					break;
				}
				
				selected_Photo.clear();
				
				// Looping over selected_Id first keeps the chosen photos in pick order, not grid
				// order.
				for(String temp_Id : selected_Id)
					for (SNSImageFile temp_photo : All_Photo){
						
						if (temp_Id.equals(String.valueOf(temp_photo.m_lThumbnailId))){
							selected_Photo.add(temp_photo);
						}
						
					}

				Intent it = new Intent(KidsBookPhotoSelectActivity.this, KidsBookMakeProductActivity.class);
				it.putExtra("KIDSBOOK", mCurKidsBook);

				it.putExtra("selectList", selected_Photo);
				
				startActivity(it);
				finish();
				
				
				overridePendingTransition(0,0);

				break;
			}

		}

	}

	/**
	 * Back reopens the option screen with the book's current settings; SelPageCnt is 0 for a
	 * 24-page book and 1 for any other count.
	 */
	public void onBackPressed() {
		super.onBackPressed();

		Intent it = new Intent(this, KidsBookOptionSelectActivity.class);
		it.putExtra("From_Select", true);
		it.putExtra("Design", mCurKidsBook.m_Design);
		it.putExtra("Product", mCurKidsBook.m_nProductType);
		it.putExtra("KidsInfo",mKidsInfo);
		it.putExtra("SelKid", mCurKidsBook.m_nSelKid);
		if (mCurKidsBook.m_nPageCnt == 24)
			it.putExtra("SelPageCnt", 0);
		else
			it.putExtra("SelPageCnt", 1);
		it.putExtra("SelPaper", mCurKidsBook.m_nPaper);
		it.putExtra("Think", m_bThink);
		it.putExtra("Portfolio", m_bPortfolio);
		startActivity(it);

		finish();
		overridePendingTransition(0, 0);
	}
	private class PhotoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public PhotoAdapter(){
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return All_Photo.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled cells are reused, so the cell's id and position are written to its tags on
		 * every bind, and the click handler reads them back from the clicked view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.selphoto_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(m_nItemWidth, m_nItemWidth));
			}

			// 해당 위치에 맞는 사진정보를 가져온다.
			SNSImageFile imgInfo = All_Photo.get(position);

			String imageId = String.valueOf(imgInfo.m_lThumbnailId);

			if (selected_Id.contains(imageId)){
				convertView.findViewById(R.id.disImage).setVisibility(View.VISIBLE);
			}
			else{
				convertView.findViewById(R.id.disImage).setVisibility(View.GONE);
			}

			// OutOfMemoryError from loading a thumbnail is caught and logged so one image does not
			// end the grid.
			try {
				imageLoader.displayImage(imgInfo.m_strSmallUrl, (ImageView)convertView.findViewById(R.id.thumbImage), options, null);
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
			}
			
			convertView.setTag(imageId);
			convertView.setTag(R.string.KEY_PARAM_1, position);
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					final String thumbId = (String) v.getTag();
					final int pos = (Integer) v.getTag(R.string.KEY_PARAM_1);

					final SNSImageFile imgInfo = All_Photo.get(pos); 
					
					// Tapping a selected cell always deselects it; new selections are capped at
					// page count minus two.
					if (selected_Id.contains(thumbId)){
						v.findViewById(R.id.disImage).setVisibility(View.GONE);
						selected_Id.remove(thumbId);
					}
					else{
						if (selected_Id.size() >= mCurKidsBook.m_nPageCnt-2){
							AlertDlg dlg = new AlertDlg(KidsBookPhotoSelectActivity.this, "포스트를 더 선택할수 없습니다.");
							dlg.show();
							return;
						}
						
						final PhotoCheckDlg ccdlg = new PhotoCheckDlg(KidsBookPhotoSelectActivity.this);
						ccdlg.mFromSNS = true;
						final int photowidth = imgInfo.m_nWidth;
						final int photoheight = imgInfo.m_nHeight;
						final String photoext = imgInfo.m_strFileExtension;
						// Entries marked "0" are selected without any check, so only entries
						// marked "1" are measured, against the 784 by 662 target.
						final boolean isPhotoBox = imgInfo.m_sId.equals("0");
						int recom_width = 960;
						int recom_height = 960;
						if (!isPhotoBox){
							recom_width = 784;
							recom_height = 662;
						}
						ccdlg.recommand_width = recom_width;
						ccdlg.recommand_height = recom_height;
						ccdlg.photo_width = photowidth;
						ccdlg.photo_height = photoheight;
						
						// Once PhotoCheckDlg is shown, this listener is the only path that selects
						// the photo; it adds the id and refreshes the header only when the dialog
						// reports mIsDirty.
						ccdlg.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								PhotoCheckDlg ccdlg = (PhotoCheckDlg) dialog;
								if (ccdlg.mIsDirty){
									v.findViewById(R.id.disImage).setVisibility(View.VISIBLE);
									selected_Id.add(thumbId);
									
									final TextView tvTitle = (TextView)findViewById(R.id.txtDetailTitle);
									tvTitle.setText("포스트 선택("+selected_Id.size() + "/"+(mCurKidsBook.m_nPageCnt-2)+")");
								}
							}
						});
						
						if (imgInfo.m_sId.equals("0"))
						{
							v.findViewById(R.id.disImage).setVisibility(View.VISIBLE);
							selected_Id.add(thumbId);
						}else if (photoext.toLowerCase().equals("jpg") || photoext.toLowerCase().equals("jpeg") || photoext.toLowerCase().equals("png")) {
							if (photowidth > 13000 || photoheight > 13000){
								ccdlg.mSelThumsArray.add(imgInfo.m_strSmallUrl);
								ccdlg.mSelReasons.add("HIGH");
								ccdlg.selectOneMode = true;
								ccdlg.show();
								return;
							}
							else if (photowidth < recom_width || photoheight < recom_height){
								ccdlg.mSelThumsArray.add(imgInfo.m_strSmallUrl);
								ccdlg.mSelReasons.add("LOW");
								ccdlg.selectOneMode = true;
								ccdlg.show();
								return;
							}
							else{
								v.findViewById(R.id.disImage).setVisibility(View.VISIBLE);
								selected_Id.add(thumbId);
							}
							
							
						}else{
							ccdlg.mSelThumsArray.add(imgInfo.m_strSmallUrl);
							ccdlg.mSelReasons.add("PNG");
							ccdlg.selectOneMode = true;
							ccdlg.show();
							return;
						}
						
						
						
					}
					// Reached only by a direct select or deselect; paths that open the dialog
					// return early and update the header in its dismiss listener.
					final TextView tvTitle = (TextView)findViewById(R.id.txtDetailTitle);
					tvTitle.setText("포스트 선택("+selected_Id.size() + "/"+(mCurKidsBook.m_nPageCnt-2)+")");
				}
			});
			return convertView;
		}
	}	
}
