package fenralix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import fenralix.app.data.CartInfo;
import fenralix.app.data.EventXmlServer;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.CountExceedDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.download.FrameLibraryServerXML;
import fenralix.app.download.PhotoFrameServerXML;
import fenralix.app.newphotobook.BookConfig;
import fenralix.app.newphotobook.PhotoBookDesignServerAllXML;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class CartActivity extends BaseActivity implements
		View.OnClickListener {
	
	LoadingDialog mLoadingDialog;
	public ArrayList<BookConfig> mPhotoBookConfigInfos;
	EventXmlServer eventXml;
	private int mCopyCount = 1;// counts copy tasks still running
	private boolean isUpload = false;
	
    ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
    ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();

    private void showCountExceedDlg() {
		CountExceedDlg dlg = new CountExceedDlg(this);
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				boolean isDirty = ((CountExceedDlg)dialog).mIsDirty;
			}
		});
		dlg.show();
	}
	
    // loads the photobook designs and groups them by category
    private class TaskInitPhotobookEvent extends AsyncTask<Void, Integer, Void> {
        @Override
        public void onPreExecute() {
            mLoadingDialog =   new LoadingDialog(CartActivity.this);
            // The dialog cannot be dismissed while the design data loads.
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.show();
            findViewById(R.id.scrollView).setVisibility(View.GONE);
        }
        @Override
        protected Void doInBackground(Void... args) {
            PhotoBookDesignServerAllXML serverAllXML = new PhotoBookDesignServerAllXML(CartActivity.this);

            mAllDesignInfos = serverAllXML.mAllServerDesignInfos;
            // The list is rebuilt from scratch, so index i always matches mDesignCategoryInfos
            // index i.
            mDesignByCategory.clear();
            mDesignCategoryInfos = serverAllXML.mDesignCategoryInfos;
            mPhotoBookConfigInfos = serverAllXML.mAllServerBookConfigInfos;

            for (DesignCategoryInfo objCategory : mDesignCategoryInfos) {
                ArrayList<DesignInfo> objDesignInfos = new ArrayList<DesignInfo>();
                for (DesignInfo objDesign : mAllDesignInfos) {
                    if (objCategory.code.equals(objDesign.category_code)) {
                        // Each design takes its category's discount list. A design whose
                        // category_code matches no category ends up in no list.
                        objDesign.categoryDiscountEventList = objCategory.discountEventList;
                        objDesignInfos.add(objDesign);
                    }
                }
                mDesignByCategory.add(objDesignInfos);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            boolean isExtraEvent = Utils.readBoolPref(CartActivity.this, "extra_event");
            // The loading dialog stays up and the cart stays hidden until TaskInitEvent finishes
            // and shows them.
            if(isExtraEvent){
                new TaskInitEvent().execute();
            } else {
                if(mLoadingDialog != null){
                    mLoadingDialog.dismiss();
                }
                ShowCartData();
                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            }

        }
    }

    private class TaskInitEvent extends AsyncTask<Void, Void, Void> {
        public boolean fromLogin = false;
        public TaskInitEvent() {}
        @Override
        public void onPreExecute() {
            if (!fromLogin) findViewById(R.id.scrollView).setVisibility(View.GONE);
        }
        @Override
        public void onPostExecute(Void result) {
            if (mLoadingDialog != null) mLoadingDialog.dismiss();
            // After login the scroll view was never hidden, so only the price is recomputed.
            if (fromLogin) {
                isUpload = true;

                setTotalPrice();
            } else {
                ShowCartData();
                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            }
        }
        @Override
        protected Void doInBackground(Void... args) {
        	// Without internet nothing is loaded and eventXml keeps its previous value.
        	if(Utils.isAvailableInternet(CartActivity.this)){
        		eventXml = new EventXmlServer(CartActivity.this);
        		new PhotoFrameServerXML(CartActivity.this);
        	    new FrameLibraryServerXML(CartActivity.this);
        	}
            return null;
        }
    }
    
    private class CopyCartTask extends AsyncTask<CartInfo, Void, Void> {
    	
    	@Override
		public void onPreExecute() {
			// Message 0 is removed once the last copy finishes.
			mCopyingImageHandler.sendEmptyMessage(0);
		}
		
		@Override
		public void onPostExecute(Void result) {
			// mCopyCount starts at 1, so with one task the cart refreshes as soon as it finishes.
			CartActivity.this.mCopyCount--;
			if(CartActivity.this.mCopyCount == 0)// refresh the cart only once every copy is done
			{
				if(CartActivity.this.mLoadingDialog != null)
				{
					CartActivity.this.mLoadingDialog.dismiss();
				}
				mCopyingImageHandler.removeMessages(0);
				ShowCartData();
			}
		}
    	
    	@Override
    	protected Void doInBackground(CartInfo... params) {
    		CartInfo copy_cartInfo = null;
    		// A null argument writes nothing to the database.
    		if(params == null)
    			return null;
    		for(CartInfo copy_cartInfo_parm : params)
    		{
	    		copy_cartInfo = new CartInfo(copy_cartInfo_parm);

	    		Log.d("TEST", "copy_idx="+copy_cartInfo.idx);
	    		Log.d("TEST", "copy_count="+copy_cartInfo.count);
	    		Log.d("TEST", "copy_type="+copy_cartInfo.type);
	    		Log.d("TEST", "copy_photobookidx="+copy_cartInfo.photobookidx);
	    		Log.d("TEST", "copy_basket_no="+copy_cartInfo.basket_no);
	    		Log.d("TEST", "copy_server_no="+copy_cartInfo.server_no);
	    		Log.d("TEST", "copy_url_path="+copy_cartInfo.url_path);
	    		Log.d("TEST", "copy_mUploadStatus="+copy_cartInfo.mUploadStatus);
		    	
		    	// keyring items are copied on the server first
		    	if(copy_cartInfo.type == 36)
		    	{
			    	// '^' is a regex anchor, so it must be escaped. m_caseId needs at least four
			    	// '^'-separated fields; fields 3, 1 and 2 fill book_type, book_order_no and
			    	// book_server.
			    	String[] arrCaseIdAfterSplit = copy_cartInfo.m_caseId.split("\\^");
	                Intent intent1 = new Intent(CartActivity.this, MainHomeActivity.class);
	                
	                String configUrl = String.format("https://shop.example/service_s7/pcms/app.process.asp?mode=copy&book_type=%s&book_order_no=%s&book_server=%s",
	                		arrCaseIdAfterSplit[3],arrCaseIdAfterSplit[1],arrCaseIdAfterSplit[2]);
	                
	        		StringBuilder sb = new StringBuilder();
	        		try {
	        			InputStream inputStream = Utils.OpenHttpConnection(configUrl);
	        			if (inputStream != null) {
	        			BufferedReader in = 
	        					new BufferedReader(
	        							new InputStreamReader(
	        									inputStream));
	        	        String line = null;
	        	        
	        			while((line = in.readLine()) != null) {
	        				sb.append(line);
	        			}
	        			System.out.println(sb.toString());
	        			
	        			}
	        		} catch (IOException e) {
	        			e.printStackTrace();
	        		}
	        		
	        		// only the part of the reply before the first <script tag holds the data
	        		copyKeyring(sb.toString().split("(?=<script)")[0]);
		    	}
		    	
		    	// Server identifiers and upload status are cleared so the copy is stored as a new
		    	// item not yet uploaded.
		    	copy_cartInfo.basket_no = "";
		    	copy_cartInfo.server_no = "";
		    	copy_cartInfo.url_path = "";
		    	copy_cartInfo.mUploadStatus = 0;
    		}
            DbAdapter dbAdapter = new DbAdapter(CartActivity.this);
            dbAdapter.open();
            dbAdapter.copyCartInfo(copy_cartInfo);
            dbAdapter.close();
            return null;
    	}
    	
    	// parses the server's '^'-separated keyring data, downloads its image and adds it to the cart
    	private void copyKeyring(String _dataFromServer)
    	{
    		String _arr[] = _dataFromServer.split("\\^");
    		
    		// Fewer than nine fields means nothing is added, so _arr[8] always exists below.
    		if (_arr.length > 8) {
    			// Quantity is the seventh comma-separated value of field 4. A non-integer value
    			// there throws NumberFormatException.
    			int quantity = Integer.parseInt(_arr[4].split(",")[6]);
    			String imageUrl = _arr[8];
    			// The same millis value names the image file and is passed to addKeyringCart,
    			// linking the row to its file. For example, 12345 gives
    			// KEYRING_DELEGATE_PATH_PREFIX + "12345.png".
    			long fileTime = System.currentTimeMillis();
    			Utils.downloadFile(imageUrl,
    					String.format("%s%s.png", GlobalConst.KEYRING_DELEGATE_PATH_PREFIX,
    					String.valueOf(fileTime)));
    			String[] options = _arr[5].split(",");
    			if (options.length > 1) {
    				options[1].replaceAll(" ", "");
    			}
    			
    			try {
    	    	    DbAdapter dbAdapter = new DbAdapter(CartActivity.this);
    	    	    dbAdapter.open();
    	    	    dbAdapter.addKeyringCart(fileTime, Integer.parseInt(_arr[9]), quantity, _dataFromServer, _arr[1]);
    	    	    dbAdapter.close();
    	    	} catch (Exception e) { e.printStackTrace(); }
    		}
    	}
    }
    
}
