/*
 * Lets the user pick a fixed number of photos, either from one device gallery folder or from one
 * SNS image list, and returns the pick to the caller through setResult. onCreate reads the limits
 * from the intent and maps grid positions to gallery entries. PhotoAdapter then draws the grid and
 * toggles single picks, while onClick handles bulk select, bulk clear and confirm. All picks live
 * in the shared selectedThumbIds list and in each file's m_bSelected flag, and every change is
 * followed by showSelInfo and a grid refresh so both views stay in step. On confirm, SNS originals
 * not yet on disk are first downloaded by DownloadImage, which then finishes the activity.
 */
package fenralix.app.photoprint.id;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

import fenralix.app.R;
import fenralix.app.data.PhotoImageContents.SelThumb;
import fenralix.app.data.SNSContents.SNSImageFile;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.PhotoLowDimensionDlg;
import fenralix.app.photoprint.GalleryBaseActivity;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.GalleryContents.GalleryDir;
import fenralix.app.photoprint.GalleryContents.GalleryFile;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

import static fenralix.app.data.PhotoImageContents.Contains;
import static fenralix.app.data.PhotoImageContents.Remove;
import static fenralix.app.data.PhotoImageContents.SNS;
import static fenralix.app.data.PhotoImageContents.selectedThumbIds;
import static fenralix.app.photoprint.GalleryContents.galleryFiles;
import static fenralix.app.photoprint.GalleryContents.getFileCntInDir;
import static fenralix.app.photoprint.GalleryContents.getGalleryDirById;
import static fenralix.app.photoprint.GalleryContents.getGalleryFileByThumbId;

public class ImageActivity extends GalleryBaseActivity implements OnClickListener{
	static final private String SCREEN_LABEL = "폰케이스 사진 갤러리";
    
	/**
	 * Folder shown when m_nFromSNS is 0, looked up from SEL_DIR_ID; stays null on the SNS path,
	 * which onBackPressed relies on.
	 */
	GalleryDir m_curDir;
	int m_nSelectedDirId;
	boolean m_bSelectAll;
	/**
	 * Maps each grid position to an index in the shared galleryFiles vector, keeping only files of
	 * the selected folder in their vector order; built only on the gallery path.
	 */
	int[] m_arrFileIndexs;
	int m_nSelCntInCurFolder;
	/**
	 * Zero means the local gallery; any other value indexes SNS and also serves as the
	 * SelThumb.Type of that source's picks.
	 */
	int m_nFromSNS;
	int m_nItemWidth;
	PhotoAdapter m_photoAdapter;
	
    LinearLayout mSelPhotoList;
    TextView	mTxtSelInfo;
    
    /**
     * Required number of photos, with defaults that the intent extras of the same names override
     * in onCreate; the two MIN values are compared against the shorter and longer image sides.
     */
    int IMG_COUNT = 1;
    int MIN_WIDTH = 370;
    int MIN_HEIGHT = 760;
    boolean  CHANGE_PHOTO = false;
    int TYPE_PRODUCT = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.selphoto);
         
        m_nFromSNS = getIntent().getIntExtra("SNS", 0);
        IMG_COUNT = getIntent().getIntExtra("IMG_COUNT", IMG_COUNT);
        MIN_WIDTH = getIntent().getIntExtra("MIN_WIDTH", MIN_WIDTH);
        MIN_HEIGHT = getIntent().getIntExtra("MIN_HEIGHT", MIN_HEIGHT);
        CHANGE_PHOTO = getIntent().getBooleanExtra("CHANGE_PHOTO", CHANGE_PHOTO);
        TYPE_PRODUCT = getIntent().getIntExtra("TYPE_PRODUCT", 0);
        
        mSelPhotoList = (LinearLayout) findViewById(R.id.selPhotoList);
        
        m_bSelectAll = true;
        // Square cell edge: the screen width minus one spacing more than the column count, divided
        // evenly by integer division, e.g. width 1080, spacing 4, 3 columns gives (1080-16)/3 =
        // 354.
        m_nItemWidth = (getWindowManager().getDefaultDisplay().getWidth() 
        				- getResources().getDimensionPixelSize(R.dimen.grid_item_spacing) 
        				* (getResources().getInteger(R.integer.grid_col_count)+1)) 
        				/ getResources().getInteger(R.integer.grid_col_count);
        		
        m_nSelectedDirId = getIntent().getIntExtra("SEL_DIR_ID", -1);
        if(m_nFromSNS==0){
        	// An invalid folder id or unknown folder returns here, before showSelInfo and before
        	// any button listener or visibility change below.
        	if(m_nSelectedDirId<0) return;
        	    
        	m_curDir = getGalleryDirById(m_nSelectedDirId);
        	if(m_curDir==null) return;
        	
        	m_nSelCntInCurFolder = 0;
        	
        	m_arrFileIndexs = new int[getFileCntInDir(m_nSelectedDirId)];
        	
        	int j = 0;
        	for(int i=0; i<galleryFiles.size(); i++){
        		GalleryFile file = galleryFiles.elementAt(i);
        		if(file.m_nDirId != m_nSelectedDirId) continue;
        		
        		// Sizes and photo date are filled in lazily, only for files still at 0x0, so later
        		// checks compare real dimensions.
        		if(file.m_nWidth == 0 || file.m_nHeight == 0){
	        		file.setImageSizeFromFile();
	        		file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
	        	}
        		m_arrFileIndexs[j] = i;
        		j++;
        	}
        }
        showSelInfo();
        
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnAllRemoveSelected).setOnClickListener(this);
        findViewById(R.id.btnAllSelect).setOnClickListener(this);
        
        // With a single required photo there is no confirm step; the grid click handler finishes
        // the activity as soon as one photo is picked.
        if(IMG_COUNT == 1){
        	findViewById(R.id.btnNext).setVisibility(View.GONE);
        	findViewById(R.id.layoutBottom).setVisibility(View.GONE);
        }else{
        	findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        	findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	
    	// A fresh adapter on every resume redraws all cells, so selection overlays reflect changes
    	// made while the activity was away.
    	showGridView();
    }
    
    

    /**
     * m_photoAdapter is first set here, so click paths that call notifyDataSetChanged depend on
     * onResume having run.
     */
    private void showGridView(){
    	
    	GridView gridview = (GridView) findViewById(R.id.PhoneImageGrid);
    	gridview.setAdapter(m_photoAdapter = new PhotoAdapter());
    }
    
    /**
     * Rebuilds the horizontal strip of picked thumbnails from selectedThumbIds, then refreshes the
     * "picked / required" counter and title.
     */
    private void showSelInfo(){
    	try{	
    		
    	mSelPhotoList.removeAllViews();
    	LayoutInflater inflater = LayoutInflater.from(this);
    	
    	for(int i=0; i<selectedThumbIds.size(); i++) {
    		final SelThumb	selThumb = selectedThumbIds.get(i);
            View selItemView = inflater.inflate(R.layout.selphoto_selitem, null);
            String strImgPath = "" ;
            // Type 0 looks the photo up by thumbnail id; any other Type indexes the SNS source and
            // reads ThumbIds as a list position.
            if(selThumb.Type == 0){
            		GalleryFile file = getGalleryFileByThumbId(selThumb.ThumbIds);
            		if(file == null){
            		     continue ;
            		}else{
            			strImgPath = "file://" + file.m_strFullPath;
            		}
            }else{
            	SNSImageFile file = SNS.elementAt(selThumb.Type).SNSFiles.elementAt(selThumb.ThumbIds.intValue());
        		
            	if(file == null){
            		continue ;
            	}else{
            		strImgPath = file.m_strSmallUrl ;
            	}
            }
            
            try {
            	imageLoader.displayImage(strImgPath,(ImageView)selItemView.findViewById(R.id.thumbImage), options, null) ;
            }catch (OutOfMemoryError e) {
            	e.printStackTrace();
            }
            
            mSelPhotoList.addView(selItemView) ;
            View sepView = new View(this);
            // A 3dp-wide blank view follows each item as a gap in the strip.
            sepView.setLayoutParams(new LayoutParams(GlobalFunction.dip2px(this, 3), LayoutParams.MATCH_PARENT)) ;
            
            mSelPhotoList.addView(sepView);
            
            selItemView.findViewById(R.id.btnSelItemDelete).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Removing here only edits the list; the strip and grid are both redrawn so
					// the overlay on the matching grid cell disappears too.
					Remove(selectedThumbIds, selThumb);
					showSelInfo();
					m_photoAdapter.notifyDataSetChanged();
				}
			});
            
            
    	}
    	 
   	((TextView)findViewById(R.id.txtSelInfo))
		.setText(Html.fromHtml("<font color='#ffc73c'>" + selectedThumbIds.size() + "</font>장" + " / " +
						    "<font color='#ffffff'>" + IMG_COUNT + "</font>장"));   	 
    	
	 	 if(selectedThumbIds.size() > 0){
	 		((TextView)findViewById(R.id.txtDetailTitle)).setText("사진선택" + "(" + selectedThumbIds.size() + "장" + ")") ;
	 	}else{
	 		((TextView)findViewById(R.id.txtDetailTitle)).setText("사진선택") ;
	 	}
	 	
	 	
	 	final HorizontalScrollView selScrollView = (HorizontalScrollView) findViewById(R.id.selScrollView) ;
	 	// Posted so the scroll happens after the new items are laid out, leaving the newest pick
	 	// in view.
	 	selScrollView.post(new Runnable() { 
	 	        public void run() { 
	 	        	selScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT); 
	 	        } 
	 	});
	 	
    	}catch(OutOfMemoryError e){
    		e.printStackTrace();
    	}
    	
   	// 갤러리에 개수선택.
	 	
	 	((TextView)findViewById(R.id.txtSelInfo))
		.setText(Html.fromHtml("<font color='#ffc73c'>" + selectedThumbIds.size() + "</font>장" + " / " +
						    "<font color='#ffffff'>" + IMG_COUNT + "</font>장"));   
	 	
	 	if(selectedThumbIds.size() > 0){
	 		((TextView)findViewById(R.id.txtDetailTitle)).setText("사진선택" + "(" + selectedThumbIds.size() + "장" + ")") ;
	 	}else{
	 		((TextView)findViewById(R.id.txtDetailTitle)).setText("사진선택") ;
	 	}
	 	
	 	final HorizontalScrollView selScrollView = (HorizontalScrollView) findViewById(R.id.selScrollView) ;
	 	selScrollView.post(new Runnable() { 
	 	        public void run() { 
	 	        	selScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT); 
	 	        } 
	 	});
	 	
    }
    
    @Override
  	public void onClick(View view) {
    	switch(view.getId()){
    	case R.id.btnBack:
    		onBackPressed();
    		break;
    	
    	case R.id.btnNext:
    		
    		// Confirm needs exactly IMG_COUNT picks; an empty list and a wrong count each get
    		// their own message.
    		if(selectedThumbIds.size() == 0){
    			AlertDlg dlg = new AlertDlg(this, "사진을 선택해 주십시오.");
    			dlg.show();
    			return ;
    		}
    		
    		if(selectedThumbIds.size() != IMG_COUNT){
    			AlertDlg dlg = new AlertDlg(this, IMG_COUNT + "장을 선택해 주십시오.");
    			dlg.show();
    			return ;
    		}
    		
    		{
    			ArrayList<String> url_List = new ArrayList<String>();
	    		ArrayList<String> filePath = new ArrayList<String>();
	    		for(int i = 0;i<selectedThumbIds.size();i++)
	    		{
	    			SelThumb thumb = selectedThumbIds.get(i);
	    			if(thumb.Type != 0){
		    			SNSImageFile file = SNS.elementAt(thumb.Type).SNSFiles.elementAt(thumb.ThumbIds.intValue());
		    			
		    			file.m_strName = file.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/", "_");
		    			
		    			File photoFile = new File(GlobalConst.PHOTO_FROM_SNS_DIR[thumb.Type] + file.m_strName);
		    			// Only originals not already saved under the per-source folder are queued,
		    			// and each URL stays at the same index as its target path.
		    			if(!FileManager.isFileExist(photoFile))
		    			{
		    				url_List.add(file.m_strOriginalUrl);
		    				filePath.add(GlobalConst.PHOTO_FROM_SNS_DIR[thumb.Type] + file.m_strName);
		    			}
	    			}
		    		
	    		}
	    		// When nothing needs downloading the result is returned at once; otherwise
	    		// DownloadImage sets the result after its downloads end.
	    		if(url_List.size()!=0)
	    		{ 
		    		DownloadImage downloadAsync = new DownloadImage();
		    		downloadAsync.url_List = url_List;
		    		downloadAsync.filePath = filePath; 
		    		downloadAsync.execute();
	    		}
	    		else
	    		{
		    		setResult(RESULT_OK);
		        	finish();
					
					overridePendingTransition(0, 0);
	    		} 
    		}
    		
    		
    		break;
    	case R.id.btnAllRemoveSelected:
    		// Each picked file's m_bSelected flag is cleared before the list is emptied, since the
    		// loop reads its entries from that list.
    		for(int i = 0;i<selectedThumbIds.size();i++)
    		{
    			SelThumb thumb = selectedThumbIds.get(i);
    			if(thumb.Type == 0)
    			{
    				GalleryFile file = getGalleryFileByThumbId(thumb.ThumbIds);
    				if(file != null) file.m_bSelected = false;
    			}else
    			{
    				SNS.elementAt(thumb.Type).SNSFiles.elementAt(thumb.ThumbIds.intValue()).m_bSelected = false;
    			} 
    		}
    		selectedThumbIds.clear();
    		showSelInfo();
    		m_photoAdapter.notifyDataSetChanged();
    		break;
    	case R.id.btnAllSelect:
    		int cnt = 0;
    	
    		if(m_nFromSNS==0){
    			cnt = getFileCntInDir(m_nSelectedDirId);
    		}else{
    			cnt = SNS.elementAt(m_nFromSNS).Image_count;
    		}	
    		
    		//최대사진개수를 초과하지 않도록
    		if(selectedThumbIds.size()>=IMG_COUNT){
    			return;
    		}
    		
    		// The first pass only gathers files that would be rejected, each paired with a reason
    		// tag, to show them before anything is selected.
    		PhotoLowDimensionDlg dlg = new PhotoLowDimensionDlg(this);
    		int nWidth = 0, nHeight = 0;
    		for(int i=0; i<cnt; i++){
    			GalleryFile file = null;
    			SelThumb thumb = new SelThumb();
    			String strFilePath, strFileExt;
    			if(m_nFromSNS==0) {
    				file = galleryFiles.elementAt(m_arrFileIndexs[i]);
    				nWidth = file.m_nWidth ;
    				nHeight = file.m_nHeight ;
    				thumb.Type = 0;
    				thumb.ThumbIds = file.m_lThumbnailId;
    				strFileExt = file.m_strFileExtension ;
    				strFilePath = file.m_strFullPath ;
    			}
    			else{
    				SNSImageFile tmpFile = SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
    				nWidth = tmpFile.m_nWidth ;
    				nHeight = tmpFile.m_nHeight ;
    				thumb.Type = m_nFromSNS;
    				thumb.ThumbIds = tmpFile.m_lThumbnailId;
    				strFileExt = tmpFile.m_strFileExtension ;
    				strFilePath = tmpFile.m_strOriginalUrl ;
    			}
  			
    			if(!Contains(selectedThumbIds, thumb)){
    				
    				
    				// Sides are swapped so nWidth is the shorter one, making the check
    				// orientation-free: a 4000x3000 photo is tested as 3000x4000 against 370x760.
    				if(nWidth > nHeight){
    					int nTmp = nWidth;
    					nWidth = nHeight;
    					nHeight = nTmp;
    				}
    				
    				// Any extension other than jpg, jpeg or png, compared case-insensitively, is
    				// listed with the tag "PNG".
    				if(!strFileExt.toLowerCase().equals("jpg") && !strFileExt.toLowerCase().equals("jpeg")&& !strFileExt.toLowerCase().equals("png")){
						dlg.mSelThumsArray.add(strFilePath);
						dlg.mSelReasons.add("PNG");
						continue;
					}
    				
					if(nWidth < MIN_WIDTH || nHeight < MIN_HEIGHT){
						dlg.mSelThumsArray.add(strFilePath);
						dlg.mSelReasons.add("LOW");
						
						continue;
					}
					// Either side above 13000 pixels is tagged "HIGH".
					if(nWidth > 13000 || nHeight > 13000)
					{
						dlg.mSelThumsArray.add(strFilePath);
						dlg.mSelReasons.add("HIGH");
						
						continue;
					}
					// The size limit is 30 MiB (31457280 bytes) and applies only to gallery files,
					// because file stays null on the SNS path.
					if(file != null && file.m_lSize > 1024*1024*30)
					{
						dlg.mSelThumsArray.add(strFilePath);
						dlg.mSelReasons.add("SIZE");
						continue;
					}
				}
    		}
    		
    		// With rejects found, selection waits for the dialog: on dismiss, selAllFiles runs
    		// unless the dialog reports mIsDirty.
    		if(dlg.mSelThumsArray.size() > 0)
    		{
    			dlg.MIN_WIDTH = MIN_WIDTH;
    			dlg.MIN_HEIGHT = MIN_HEIGHT;
    			dlg.show();
    			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
    				
    	   			@Override
    				public void onDismiss(DialogInterface dialog) {
    	   				PhotoLowDimensionDlg tmpDlg = (PhotoLowDimensionDlg) dialog;
    	   				
    	   				if(tmpDlg == null)
    	   					return ;
    	   				
    	   				if(tmpDlg.mIsDirty) 
    	   					return ;
    	   				
    	   				selAllFiles();
    				}
    			});
    		}else{
    			selAllFiles();
    		}
    		break;
    		
    	}	
    }
    
    /**
     * Adds files of the current source in grid order until the list holds IMG_COUNT, skipping ones
     * already picked, too small or with another extension; the 13000-pixel and 30 MiB checks of
     * the click paths are not applied here.
     */
    private void selAllFiles(){
    	int cnt ;
		if(m_nFromSNS==0){
			cnt = getFileCntInDir(m_nSelectedDirId);
		}	
		else{
			cnt = SNS.elementAt(m_nFromSNS).Image_count;
		}
    	
		for(int i=0; i<cnt; i++){
			int nWidth = 0, nHeight = 0;
			GalleryFile file = null;
			String strFileExtension = "";
			SelThumb thumb = new SelThumb();
			if(m_nFromSNS==0) {
				file = galleryFiles.elementAt(m_arrFileIndexs[i]);
				nWidth = file.m_nWidth ;
				nHeight = file.m_nHeight ;
				
				thumb.Type = 0;
				thumb.ThumbIds = file.m_lThumbnailId;
				
				strFileExtension = file.m_strFileExtension ;
				
			}	
			else{
				SNSImageFile tmpFile = SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
				nWidth = tmpFile.m_nWidth ;
				nHeight = tmpFile.m_nHeight ;
				
				thumb.Type = m_nFromSNS; 
				thumb.ThumbIds = tmpFile.m_lThumbnailId;
				
				strFileExtension = tmpFile.m_strFileExtension ;
			}	
			
			if(!Contains(selectedThumbIds, thumb)){
				
				// Same shorter-side-first swap as the other checks, so MIN_WIDTH is always
				// compared to the shorter side.
				if(nWidth > nHeight){
					int nTmp = nWidth;
					nWidth = nHeight;
					nHeight = nTmp;
				}
				
				
				
				if(nWidth < MIN_WIDTH || nHeight < MIN_HEIGHT) continue;
				if(!strFileExtension.toLowerCase().equals("jpg") && !strFileExtension.toLowerCase().equals("jpeg") && 
						!strFileExtension.toLowerCase().equals("png")) continue;
				
				
				
				selectedThumbIds.add(thumb);
				
				if(m_nFromSNS==0)
					file.m_bSelected = true;
				else
					SNS.elementAt(m_nFromSNS).SNSFiles.get(i).m_bSelected = true;
				
		    	// Stops once the required count is reached, so bulk select never goes past
		    	// IMG_COUNT.
		    	if(selectedThumbIds.size()==IMG_COUNT){//최대사진개수를 초과하지 않도록 제한
		    		break;
		    	}
			}
		}
		
		showSelInfo();
		m_photoAdapter.notifyDataSetChanged();
    }
    
  /**
   * Downloads each queued SNS original to its local path on a background thread, then ends the
   * activity with RESULT_OK only if every file was written.
   */
  public class DownloadImage extends AsyncTask<Void, Void, Void> {
  	    
  	    private String TAG = "DownloadImage";
  	    /**
  	     * Parallel to url_List: entry i of one list belongs to entry i of the other, and the loop
  	     * bound is filePath's size.
  	     */
  	    public ArrayList<String> filePath = new ArrayList<String>();
  	    public ArrayList<String> url_List = new ArrayList<String>();
  	    /**
  	     * Counts files written in full; reset in onPreExecute and compared with the number of
  	     * queued files afterwards.
  	     */
  	    public int success;
  	   
  	    @Override
  	    protected Void doInBackground(Void... params) {    
  	        for(int i =0;i<filePath.size();i++)
  	        {
  	        	String met = url_List.get(i);
  	        	String state = filePath.get(i);
  	        	DownloadFromUrl(met,state);
  	        }
  	        return null;
  	    }
  	    
  	    
	 @Override
  	    protected void onPreExecute()
  	{ 
  		super.onPreExecute();
  		success = 0;
  		
		if(findViewById(R.id.layoutLoading) != null)
		{
			findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
  		}
  		
		
		
  		// Message 0 starts the loading animation of the base activity's handler; the success
  		// branch of onPostExecute removes it again.
  		ImageActivity.this.mloadingImageHandler.sendEmptyMessage(0);
  	} 
  		@Override
  		protected void onPostExecute(Void unused) {
  			super.onPostExecute(unused);
  			// Any failed download cancels the whole result instead of returning a partial set.
  			if(success != filePath.size())
  			{
  			   Log.e("TEST","SNS file importing error.");
  			   Toast.makeText(ImageActivity.this, "SNS 파일다운 오유.", Toast.LENGTH_SHORT).show();
  			   
  			   setResult(RESULT_CANCELED);
  			   finish();
  			   overridePendingTransition(0,0);
  			}
  			else
  			{ 
  				if(findViewById(R.id.layoutLoading) != null)
  			    {
  					findViewById(R.id.layoutLoading).setVisibility(View.GONE);
  		  		}  
				
  				ImageActivity.this.mloadingImageHandler.removeMessages(0); 
  				
  				
  				try{
  					
  				 setResult(RESULT_OK);
 		      	 finish();
 					
 				 overridePendingTransition(0, 0);
 				 
  				}catch(OutOfMemoryError e){
  					Toast.makeText(ImageActivity.this, "메모리가 부족하여 정상동작을 진행할수 없습니다.", Toast.LENGTH_SHORT).show();
  				}
 				
  			}
  		}
  	    
  	 /**
  	  * Reads the response one byte at a time into a memory buffer that starts at 50 bytes and
  	  * grows, then writes it to the file in one call.
  	  */
  	 public void DownloadFromUrl(String URL,String filePath)
  	 {
  	  try {
  		URL url = new URL(URL);
  		File imageFile = new File(filePath);
  		
  	  	long startTime = System.currentTimeMillis();
  	  //<2> Source 파일을 inputStream에 읽어온다
        		URLConnection ucon = url.openConnection();
        		InputStream is = ucon.getInputStream();
        		BufferedInputStream bis = new BufferedInputStream(is);
        		
        		 ByteArrayBuffer baf = new ByteArrayBuffer(50);//byte array buffer saved in the memory
        		 int current = 0;
        		 try {
        		 while((current = bis.read()) != -1)
        		 {
        			 baf.append((byte) current);
        		 }
        		 } finally {
        			 // The input is closed in finally so it is released even when reading fails
        			 // partway.
        			 bis.close();
        		 }
        		 FileOutputStream fos = new FileOutputStream(imageFile);
        		 try {
        			 fos.write(baf.toByteArray());
        		 } finally {
        			 fos.close();
        		 }
        		 
	        	// Only reached when reading and writing both succeeded; an IOException skips it
	        	// and leaves that file uncounted.
	        	success++;
         } catch (IOException e)
           {
	        	 	e.printStackTrace();
           }
  	  }
  	    
}
    
    @Override
    public void onBackPressed(){
    	// Clears the folder's selected-file count before returning RESULT_CANCELED.
    	if(m_curDir != null)
    		m_curDir.m_nSelFileCnt = 0;
		
    	setResult(RESULT_CANCELED);
		finish();
    }
    
    @Override
	public void onDestroy(){
		super.onDestroy();
		
	}
    
	
	/**
	 * Grid adapter over the current source; each cell shows a thumbnail, a selection overlay, and
	 * a click handler that toggles the pick.
	 */
	private class PhotoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public PhotoAdapter() {
			mInflater = (LayoutInflater)getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Count comes from the folder's file count or the SNS source's Image_count, matching the
		 * sizes used by m_arrFileIndexs and selAllFiles.
		 */
		public int getCount() {
			if(m_nFromSNS==0)
				return getFileCntInDir(m_nSelectedDirId);
			
			return SNS.elementAt(m_nFromSNS).Image_count;

		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			
			// Recycled cells keep their size; only new cells get the square m_nItemWidth layout.
			if (convertView == null) {
				v = mInflater.inflate(R.layout.selphoto_item, null);				
				v.setLayoutParams(new GridView.LayoutParams(m_nItemWidth,m_nItemWidth));
			} else {
				v = convertView;
			}

			// A SelThumb built from the source and thumbnail id is the key that Contains and
			// Remove use to match picks.
			SelThumb thumb = new SelThumb();
			thumb.Type = m_nFromSNS;
			String strImgPath = "" ;
			
			if(m_nFromSNS==0){  
				GalleryFile file = galleryFiles.elementAt(m_arrFileIndexs[position]);
				strImgPath = "file://" + file.m_strFullPath ;
				thumb.ThumbIds = file.m_lThumbnailId;
			}
			else{ 
				SNSImageFile file = SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(position);
				strImgPath = file.m_strSmallUrl ;
				thumb.ThumbIds = file.m_lThumbnailId;
			}
			try {
			imageLoader.displayImage(strImgPath, (ImageView)v.findViewById(R.id.thumbImage), options, null) ;
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			
			if(Contains(selectedThumbIds, thumb))
				v.findViewById(R.id.disImage).setVisibility(View.VISIBLE) ;
			else
				v.findViewById(R.id.disImage).setVisibility(View.GONE) ;
			
			// The key is stored on the view so the click handler reads the thumbnail of this
			// position, also after the view is recycled.
			v.setTag(thumb);
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SelThumb thumb = (SelThumb) v.getTag();
					GalleryFile file = null;
					SNSImageFile SNSfile = null ;
					int nWidth = 0, nHeight = 0;
					String strFileExtension = "";
					String strFilePath = "";
					
					
					if(thumb.Type == 0){
						file = getGalleryFileByThumbId(thumb.ThumbIds);
						
					}
					else{
						SNSfile = SNS.elementAt(thumb.Type).getSNSFileByThumbId(thumb.ThumbIds);
					}
					
					
					// A second click on a picked cell removes it; no size or format checks apply
					// to removing.
					if(Contains(selectedThumbIds, thumb))
					{
						if(thumb.Type == 0)
							file.m_bSelected = false;
						else
							SNSfile.m_bSelected = false;
						v.findViewById(R.id.disImage).setVisibility(View.GONE) ;
						Remove(selectedThumbIds, thumb);
						showSelInfo();
					}
					else
					{
						// Adding is refused once IMG_COUNT photos are picked.
						if(selectedThumbIds.size() == IMG_COUNT){//최대사진개수를 초과하지 않도록
							ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
							return;
						}
						
							
							if(thumb.Type == 0){
								nWidth = file.m_nWidth ;
							}else{
								nWidth = SNSfile.m_nWidth ;
							}
							
							
							if(thumb.Type == 0){
								nHeight = file.m_nHeight ;
							}else{
								nHeight = SNSfile.m_nHeight ;
							}
							
							if(thumb.Type == 0){
								strFileExtension = file.m_strFileExtension ;
								strFilePath = file.m_strFullPath ;
							}else{
								strFileExtension = SNSfile.m_strFileExtension ;
								strFilePath = SNSfile.m_strOriginalUrl ;
							}
							
							if(nWidth > nHeight){
								int nTmp = nWidth;
								nWidth = nHeight;
								nHeight = nTmp;
							}
							
							// The checks run in order: extension, minimum size, 13000-pixel limit,
							// then 30 MiB for gallery files; the first failure shows a one-item
							// dialog and nothing is added.
							if(!strFileExtension.toLowerCase().equals("jpg") && !strFileExtension.toLowerCase().equals("jpeg")&& !strFileExtension.toLowerCase().equals("png")){
								PhotoLowDimensionDlg dlg = new PhotoLowDimensionDlg(ImageActivity.this);
								
								dlg.MIN_WIDTH = MIN_WIDTH;
								dlg.MIN_HEIGHT = MIN_HEIGHT;

								dlg.mSelThumsArray.add(strFilePath);
								dlg.mSelReasons.add("PNG");
								//경고창 break 한개 만 선택
								dlg.selectOneMode = true;
								dlg.show();
								return ;
							}
							
							if(nWidth < MIN_WIDTH || nHeight < MIN_HEIGHT){
								PhotoLowDimensionDlg dlg = new PhotoLowDimensionDlg(ImageActivity.this);
								
								dlg.MIN_WIDTH = MIN_WIDTH;
								dlg.MIN_HEIGHT = MIN_HEIGHT;

								dlg.mSelThumsArray.add(strFilePath);
								dlg.mSelReasons.add("LOW");

								//경고창 break 한개 만 선택
								dlg.selectOneMode = true;
								dlg.show();
								return ;
							}
							if(nWidth > 13000 || nHeight > 13000)
							{
								PhotoLowDimensionDlg dlg = new PhotoLowDimensionDlg(ImageActivity.this);
								
								dlg.MIN_WIDTH = MIN_WIDTH;
								dlg.MIN_HEIGHT = MIN_HEIGHT;

								dlg.mSelThumsArray.add(strFilePath);
								dlg.mSelReasons.add("HIGH");

								dlg.selectOneMode = true;
								dlg.show();
								return ;
							}
							if(thumb.Type == 0 && file.m_lSize > 1024*1024*30)
							{
								PhotoLowDimensionDlg dlg = new PhotoLowDimensionDlg(ImageActivity.this);
								dlg.mSelThumsArray.add(strFilePath);
								dlg.mSelReasons.add("SIZE");
								dlg.selectOneMode = true;
								dlg.show();
								return ;
							}
							
							if(thumb.Type == 0)
								file.m_bSelected = true;
							else
								SNSfile.m_bSelected = true;
							
							v.findViewById(R.id.disImage).setVisibility(View.VISIBLE) ;
							selectedThumbIds.add(thumb);
							showSelInfo();
							
							// With a single required photo, the first valid pick finishes the
							// activity with RESULT_OK right away.
							if(IMG_COUNT == 1 && GalleryContents.selectedThumbIds.size() == IMG_COUNT){
								setResult(RESULT_OK);
					        	finish();
					        	
								overridePendingTransition(0, 0);
							}
				}
				}
				
			});
			return v;
		}
		
		
	}  
}
