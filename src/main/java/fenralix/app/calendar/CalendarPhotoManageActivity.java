/*
 * Shows a calendar's photos as 50 dp thumbnails in a draggable grid so the user can reorder them,
 * and returns the reordered calendar to the caller. onCreate reads the CALENDAR extra, adds one
 * ImageView per photo, starts an ImageDownloaderTask for each to render a captioned thumbnail in
 * the background, and copies the photo order into m_arrLstArrangedPhotos. The rearrange listener
 * keeps that vector in step with the grid, and Save writes it back onto the calendar. If a photo
 * flagged as edited has moved, a ConfirmDlg must be accepted before the result is set. Back and
 * Cancel return RESULT_CANCELED.
 */
package fenralix.app.calendar;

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
import fenralix.app.data.CalendarInfo;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CalendarPhotoManageActivity extends BaseActivity
{
	private static final String SCREEN_LABEL = "포토달력 사진 순서변경";
	/**
	 * Working copy of the photo order. It starts in the calendar's order, is changed only by
	 * onRearrange, and replaces m_vtPhotoFiles on save.
	 */
	Vector<PhotoBookFile> m_arrLstArrangedPhotos = new Vector<PhotoBookFile>();

	DraggableGridView m_draggableGrid;

	CalendarInfo mCurCalendar = null;	   
	int m_nSelIdx = -1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.photobook_photomanage);

		TextView txtView = (TextView) findViewById(R.id.txtDetailTitle);
		txtView.setText( R.string.photo_order_title );

		mCurCalendar = (CalendarInfo)this.getIntent().getSerializableExtra("CALENDAR");
	    
	    m_draggableGrid = (DraggableGridView) findViewById(R.id.dragableGrid);
	    m_draggableGrid.pageMode = false;
	    for (int i = 0; i < mCurCalendar.m_vtPhotoFiles.size(); i++)
	    {
			ImageView imgView = new ImageView(this);
		    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(GlobalFunction.dip2px(this, 50), GlobalFunction.dip2px(this, 50));
		    imgView.setLayoutParams(params);	
		    m_draggableGrid.addView(imgView);
	    	// Chooses the page whose year and month label the thumbnail: photos 0 and 1 use page
	    	// i, later photos use page i*2-1. For example, photo 2 takes page 3 and photo 3 takes
	    	// page 5.
	    	if( i <= 1)
	    	{
				// The index lets getThumbnail give position 0 its own caption.
				ImageDownloaderTask task = new ImageDownloaderTask(imgView, i);
				task.execute(mCurCalendar.m_vtPhotoFiles.get(i).m_strFilePath, "" + mCurCalendar.m_vtPageList.get(i).mCurYear, "" + mCurCalendar.m_vtPageList.get(i).mCurMonth );
	    	}
	    	else
	    	{
				ImageDownloaderTask task = new ImageDownloaderTask(imgView, i);
				task.execute(mCurCalendar.m_vtPhotoFiles.get(i).m_strFilePath, "" + mCurCalendar.m_vtPageList.get(i*2-1).mCurYear, "" + mCurCalendar.m_vtPageList.get(i*2-1).mCurMonth );
	    	}

	    	// Vector.add stores the same PhotoBookFile references, so only the order is
	    	// independent of the calendar's list, not the objects.
	    	m_arrLstArrangedPhotos.add(mCurCalendar.m_vtPhotoFiles.get(i));

	    }	    
	    setListeners();

    }

	@Override
	public void onStart() 
	{
	   super.onStart();   
	}

    private void setListeners() 
    {
		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				setResult(RESULT_CANCELED);
				CalendarPhotoManageActivity.this.finish();
			}
		});       

		final Button btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_draggableGrid.clearFocus();
				m_draggableGrid.clearAnimation();

				// Only photos flagged mIsEdited are checked. One counts as moved when the photo
				// now at its position has a different m_nThumbId; for example, swapping an edited
				// photo at 2 with the one at 3 leaves a different id at 2, so the flag is set.
				boolean mbPositionChanged = false;
				for(int i =0; i < mCurCalendar.m_vtPhotoFiles.size(); i++)
				{
					PhotoBookFile oldphotoFile = mCurCalendar.m_vtPhotoFiles.get(i);

					if( oldphotoFile.mIsEdited )
					{
						PhotoBookFile newPhotoFile = m_arrLstArrangedPhotos.get(i);
						
						if( !Long.valueOf(oldphotoFile.m_nThumbId).equals(newPhotoFile.m_nThumbId) )
						{
							mbPositionChanged = true;
							break;
						}
					}
				}				
				
				if( mbPositionChanged )
				{
					ConfirmDlg dig = new ConfirmDlg(CalendarPhotoManageActivity.this, "순서가 변경된 사진들에 관해서  진행한\n 사진 확대/축소,위치변경에 관한\n 설정내용이 초기화 됩니다.\n\n해당 페이지에서 사진출력 위치를\n 재 확인해 주시기 바랍니다.");
					dig.setOnDismissListener(new DialogInterface.OnDismissListener() 
					{
						@Override
						public void onDismiss(DialogInterface dialog) 
						{

							// If the dialog's mIsDirty is false, the listener returns and the
							// activity stays open with no result set.
							if(((ConfirmDlg)dialog).mIsDirty == false)
								return;

							// The result is set only when the working vector has the same count as
							// the original; otherwise Save does nothing.
							if(mCurCalendar.m_vtPhotoFiles.size() != m_arrLstArrangedPhotos.size())
								return;
							// The calendar object now holds the reordered vector and is serialized
							// whole under REORDER_PHOTOBOOK.
							mCurCalendar.m_vtPhotoFiles = m_arrLstArrangedPhotos;
							
							Intent returnIn = new Intent();
							Bundle extras = new Bundle();
							extras.putSerializable("REORDER_PHOTOBOOK", mCurCalendar);
							returnIn.putExtras(extras);
							setResult(RESULT_OK, returnIn);
							CalendarPhotoManageActivity.this.finish();
						}
					});
					dig.show();
				}
				else
				{
					// No edited photo moved, so the result is returned without asking.
					if(mCurCalendar.m_vtPhotoFiles.size() != m_arrLstArrangedPhotos.size())
						return;
					mCurCalendar.m_vtPhotoFiles = m_arrLstArrangedPhotos;
					
					Intent returnIn = new Intent();
					Bundle extras = new Bundle();
					extras.putSerializable("REORDER_PHOTOBOOK", mCurCalendar);
					returnIn.putExtras(extras);
					setResult(RESULT_OK, returnIn);
					CalendarPhotoManageActivity.this.finish();
				}
			}
		});

		// Cancel Button
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				setResult(RESULT_CANCELED);
				CalendarPhotoManageActivity.this.finish();
			}
		});  

		m_draggableGrid.setOnRearrangeListener(new OnRearrangeListener() {

			@Override
			public void onRearrange(boolean start, int position) {

			}

			@Override
			public void onRearrange(int oldIndex, int newIndex) 
			{
				// Removing at oldIndex shifts later items down before inserting at newIndex. For
				// example, A,B,C,D with 0→2 becomes B,C,D and then B,C,A,D.
				PhotoBookFile oldFile = m_arrLstArrangedPhotos.remove(oldIndex);
				m_arrLstArrangedPhotos.add(newIndex,oldFile);
			}
		});		
    }


    /***********************************************************************************************
    * Loads thumbnail images asynchronously.
    ***********************************************************************************************/
    class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Holds the view weakly so a pending task does not keep it alive; if the view is gone when
         * the task finishes, the bitmap is dropped.
         */
        private final WeakReference<ImageView> imageViewReference;
        int index;

        public ImageDownloaderTask(ImageView imageView, int index) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.index = index;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
    		// params arrive in execute's order: file path, year, month.
    		return getThumbnail( getContentResolver(), params[0], index, params[1], params[2] );
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task falls through to the placeholder image if its view still exists.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    if (bitmap != null) {
                    	imageView.setImageBitmap(bitmap);
                    } else {
                        Drawable placeholder = imageView.getContext().getResources().getDrawable(R.drawable.no_image);
                        imageView.setImageDrawable(placeholder);
                    }
                }
            }
        }
    }
    
	/**
	 * Runs on the task's background thread. It returns null for a null path. Otherwise it draws
	 * onto a 200x200 ARGB canvas: the photo in (15,0)-(185,170), a grey bar in (15,180)-(185,200),
	 * and white centred text at x=100, y=195. On any exception it returns the plain cropped photo
	 * with no caption.
	 */
	public Bitmap getThumbnail(final ContentResolver cr, final String path, int index, String year, String month) 
	{
		if(path == null)
		{
			return null;
		}
		try 
		{
			Paint textPaint = new Paint();
			textPaint.setStrokeWidth(1);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(15);
			textPaint.setColor(Color.WHITE);			
			
			
			Bitmap newbitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);       	       	
			Canvas canvas = new Canvas(newbitmap);
			
			Bitmap bit = Utils.getSafeDecodeBitmapAndCrop(path, 200, 1, 1);
			Drawable drawable = new BitmapDrawable(getResources(), bit);
			drawable.setBounds(15 , 0, 200 - 15, 170);
			drawable.draw(canvas);
			// The photo's pixels are already drawn onto newbitmap, so the decoded bitmap can be
			// recycled.
			bit.recycle();
			
			Rect r = new Rect( 15 , 180, 200 - 15, 200);
			Paint p = new Paint();
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            p.setColor(Color.rgb(0xab, 0xab, 0xab));
            canvas.drawRect(r, p);			
			
			// Position 0 gets a fixed caption; every other position shows the year and month
			// strings passed in.
			if( index == 0 )
				canvas.drawText("커버 사진", (float)100, (float)195, textPaint);
			else
				canvas.drawText(year + "년 " + month + "월", (float)100, (float)195, textPaint);

			return newbitmap;

		} 
		catch (Exception ex) 
		{
			return Utils.getSafeDecodeBitmapAndCrop(
					path,
					200,
					1, 1);
		}
	}    
}
