/*
 * Lets the user reorder a photo book's photos by dragging thumbnails, then hands the reordered
 * book back to the calling screen. onCreate reads the PhotoBook extra and adds one 50dp ImageView
 * per photo slot to the draggable grid. It starts one AsyncTask per slot to render a numbered
 * thumbnail off the UI thread, and fills m_arrLstArrangedPhotos in the same order. The rearrange
 * listener keeps that list in step with drag moves. Save compares it with the book's list, may ask
 * for confirmation, then swaps it into the book and finishes with RESULT_OK. Back and cancel
 * finish with RESULT_CANCELED.
 */
package fenralix.app.photobook;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alleno.ui.dragablegrid.DraggableGridView;
import com.alleno.ui.dragablegrid.OnRearrangeListener;

import java.lang.ref.WeakReference;
import java.util.Vector;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoBook;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoBookPhotoManageActivity  extends BaseActivity {

	private static final String SCREEN_LABEL = "포토북 사진 순서변경";

	DraggableGridView m_draggableGrid = null;

	/**
	 * Working copy of the photo order, holding the same entries as the book's list (null slots
	 * included); only onRearrange mutates it, so the book keeps its original order until save.
	 */
	Vector<PhotoBookFile> m_arrLstArrangedPhotos = new Vector<PhotoBookFile>();
	
    PhotoBook mCurPhotoBook = null;
    
    int m_nSelIdx = -1;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.photobook_photomanage);
        
        TextView txtHeaderTitle = (TextView)findViewById(R.id.txtDetailTitle);
        txtHeaderTitle.setText(R.string.photo_order_title);
		
        // The PhotoBook extra must be present, since the loop below dereferences it without a
        // check.
        mCurPhotoBook = (PhotoBook)getIntent().getSerializableExtra("PHOTO_BOOK");

        m_draggableGrid = (DraggableGridView)findViewById(R.id.dragableGrid);
		m_draggableGrid.pageMode = false;

		// 이미지 화일들을 GridView에 채워넣는다.
		for(int i=0; i<mCurPhotoBook.m_vtPhotoFiles.size(); i++){
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(GlobalFunction.dip2px(this, 50),
									GlobalFunction.dip2px(this, 50)));
			m_draggableGrid.addView(imageView);

			// A null slot still gets a view and a task, with an empty path; doInBackground returns
			// null for it and the view shows the blank drawable, so grid positions stay aligned
			// with list indexes.
			if(mCurPhotoBook.m_vtPhotoFiles.get(i) == null)
				new ImageDownloaderTask(imageView, i).execute("");
			else{
				ImageDownloaderTask thumbTask = new ImageDownloaderTask(imageView, i); 
				thumbTask.execute(mCurPhotoBook.m_vtPhotoFiles.get(i).m_strFilePath);
			}

			m_arrLstArrangedPhotos.add(mCurPhotoBook.m_vtPhotoFiles.get(i));
		}

		setListeners(); // set click-event listener

    }
    
	@Override
    public void onStart() {
		super.onStart();
	}
	
	private void setListeners(){
		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED); // 중간에 취소된경우
				finish();
			}
		});

		final Button btnSave = (Button)findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_draggableGrid.clearFocus();
				m_draggableGrid.clearAnimation();

				//사진 순서가 수정됐는가를 검사한다.
				boolean alterOrder = false;
				// Only non-null photos flagged mIsEdited are checked; the order counts as changed
				// if such a photo's slot now holds null or a different m_nThumbId, e.g. an edited
				// photo at slot 0 with thumb id 5 while slot 0 now holds thumb id 7.
				for(int i=0; i<mCurPhotoBook.m_vtPhotoFiles.size(); i++){
					PhotoBookFile origFPhoto = mCurPhotoBook.m_vtPhotoFiles.get(i);
					if(origFPhoto != null){
						if(!origFPhoto.mIsEdited)
							continue;
						PhotoBookFile amdtedFPhoto = m_arrLstArrangedPhotos.get(i);
						if(amdtedFPhoto == null || Long.valueOf(origFPhoto.m_nThumbId).equals(amdtedFPhoto.m_nThumbId) == false){
							alterOrder = true;
							break;
						}
					}
				}

				if(alterOrder){
					final ConfirmDlg dlg = new ConfirmDlg(PhotoBookPhotoManageActivity.this, "순서가 변경된 사진들에 관해서  진행한\n"+
					" 사진 확대/축소,위치변경에 관한\n 설정내용이 초기화 됩니다.\n\n해당 페이지에서 사진출력 위치를\n 재 확인해 주시기 바랍니다."); 
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {				
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Commits only when the dialog reports mIsDirty; otherwise the screen
							// stays open with the working order untouched.
							boolean isDirty = ((ConfirmDlg)dialog).mIsDirty;
							if(isDirty &&
							   mCurPhotoBook.m_vtPhotoFiles.size() == m_arrLstArrangedPhotos.size()){
								// The book now references the working list itself, and the whole
								// book is serialized into the result extra.
								mCurPhotoBook.m_vtPhotoFiles = m_arrLstArrangedPhotos;
								Intent intent = new Intent();
								Bundle mBundle = new Bundle();
								mBundle.putSerializable("REORDER_PHOTOBOOK", mCurPhotoBook);
								intent.putExtras(mBundle);
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					});
					dlg.show();
				}else{
					// If the sizes differ nothing happens and the activity stays open.
					if(mCurPhotoBook.m_vtPhotoFiles.size() == m_arrLstArrangedPhotos.size()){
						mCurPhotoBook.m_vtPhotoFiles = m_arrLstArrangedPhotos;
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("REORDER_PHOTOBOOK", mCurPhotoBook);
						intent.putExtras(mBundle);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});

		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED); // 중간에 취소된경우
				finish();
			}
		});

		m_draggableGrid.setOnRearrangeListener(new OnRearrangeListener() {
			@Override
			public void onRearrange(boolean finished, int itemNo) {
			}

			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				// 사진 순서를 변경한다.
				PhotoBookFile photoFile = m_arrLstArrangedPhotos.remove(oldIndex);
				m_arrLstArrangedPhotos.add(newIndex, photoFile);
			}
		});
	}
	
    /**
     * Draws the cropped image into a 200x200 bitmap, covering x 15 to 185 and y 0 to 170. A gray
     * bar fills y 180 to 200, and the number is centred on it in two digits. The task passes the
     * zero-based slot index, so the first photo reads "00".
     */
    public Bitmap getThumbnail(ContentResolver cr, String path, int number) {
    	
    	if(path == null)
    		return null;
    	
    	Bitmap bitmap = null;
    	try{
    		Paint paint = new Paint(); //text 객체생성.
    		paint.setStrokeWidth(1f);
    		paint.setTextAlign(Paint.Align.CENTER);
    		paint.setStyle(Paint.Style.FILL_AND_STROKE);
    		paint.setAntiAlias(true); 
    		paint.setTextSize(15); 
    		paint.setColor(Color.WHITE);
    		bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(bitmap);
    		
    		Bitmap tmp = Utils.getSafeDecodeBitmapAndCrop(path, (int)200, 1, 1);
    		Drawable d = new BitmapDrawable(getResources(), tmp);
    		
    		d.setBounds(15, 0, 185, 170);
    		d.draw(canvas);
    		// The decoded image's pixels are already drawn into bitmap, so it can be released
    		// here.
    		tmp.recycle();
    		
    		Rect r = new Rect(15, 180, 185, 200);
    		Paint p = new Paint();
    		p.setStyle(Paint.Style.FILL_AND_STROKE);
    		p.setColor(Color.rgb(171, 171, 171));
    		canvas.drawRect(r, p);
    		
    		canvas.drawText(String.format("%02d", number), 100, 195, paint);
    		
    	}catch(Exception ex){
    		// Any failure while composing falls back to the plain decoded crop, with no number
    		// bar.
    		bitmap = Utils.getSafeDecodeBitmapAndCrop(path, (int)200, 1, 1);
    	}
    	
		return bitmap;
    }

    /**
     * Holds the view weakly so a pending task does not keep a discarded view alive; index is only
     * used as the thumbnail's label number.
     */
    class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
    	private final WeakReference<ImageView> imageViewReference;
    	int index = -1;

    	public ImageDownloaderTask(ImageView imageView, int nIdx) {
    		imageViewReference = new WeakReference<ImageView>(imageView);
    		index = nIdx;
    	}

    	@Override
    	protected Bitmap doInBackground(String... params) {
    		// An empty path marks a null photo slot and yields no bitmap.
    		if(params[0].equals("")){
    			return null;
    		}
    		return getThumbnail(getContentResolver(), params[0], index);
    	}

    	@Override
    	// Once complete, see if ImageView is still around and set bitmap.
    	protected void onPostExecute(Bitmap bitmap) {
    		// A cancelled task falls through to the blank drawable rather than its result.
    		if (isCancelled()) {
    			bitmap = null;
    		}
    		if (imageViewReference != null) {
    			ImageView imageView = imageViewReference.get();
    			if (imageView != null) {
    				if (bitmap != null)
    					imageView.setImageBitmap(bitmap);
    				else
    					imageView.setImageDrawable(imageView.getContext().getResources()
									.getDrawable(R.drawable.blank));
    			}
    		}
    	}
    }
}
