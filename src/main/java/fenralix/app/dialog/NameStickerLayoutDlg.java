/*
 * Shows a two-column grid of name sticker background thumbnails and records which one the user
 * taps. onCreate sets up a title-less, transparent window and calls initDlg, which runs parseXml
 * to fill itemList from the downloaded config.xml before the adapter is attached, so the grid
 * reads a filled list. Tapping a cell stores that item's thumb name in m_strBackground, sets
 * mIsDirty and dismisses; the close button clears mIsDirty instead. The result is left in those
 * two public fields. A Picasso instance is created in initDlg and again in onStart when missing,
 * and onStop shuts it down.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.R;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.namesticker.NameStickerEditActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class NameStickerLayoutDlg extends Dialog {
	
	Context mContext;
	
    /**
     * Filled only by parseXml and read by position in the adapter and the click listener; the
     * adapter position stored as each cell's tag indexes into this list.
     */
    public ArrayList<DesignInfo.ConfigItemInfo> itemList = new ArrayList<DesignInfo.ConfigItemInfo>();
    
	private RecyclerView	listItem;
	/**
	 * Holds the thumb attribute of the tapped item; it stays null until a cell is tapped.
	 */
	public String m_strBackground;


	/**
	 * True only after a grid tap. The close button resets it to false, and cancelling by an
	 * outside touch leaves it at whatever value it already had.
	 */
	public boolean mIsDirty = false;

	// Scales a bitmap to 150dp wide, keeping its aspect ratio
	Transformation transformation = new Transformation() {
		@Override
		public Bitmap transform(Bitmap source) {
			// The height keeps the source's aspect ratio, e.g. a 450px target and a 600x400 source
			// give 450 / 600 * 400 = 300px.
			int targetWidth = GlobalFunction.dip2px(mContext, 150.0f);
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth,
					(int) ((float) targetWidth / source.getWidth() * source.getHeight()), false);
			// createScaledBitmap can hand back the source itself when no scaling is needed, and
			// recycling it then would leave the returned bitmap unusable.
			if (result != source) {
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// Picasso uses this key to tell transformed results apart in its cache, and it does
			// not change with the target width.
			return "transformation desiredWidth";
		}
	};
		
	public NameStickerLayoutDlg(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * Reads the outer itemList directly, so parseXml has to have run before this adapter is set on
	 * the list.
	 */
	class DesignAdapter extends RecyclerView.Adapter<DesignAdapter.DesignViewHolder> {
		/**
		 * Assigned after construction and attached to each cell at bind time, so it must be set
		 * before the first bind.
		 */
		public View.OnClickListener itemClickListener;
		private Context context;
		
		public DesignAdapter(Context context) {
	        this.context = context;
	    }
		
		@Override
		public DesignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new DesignViewHolder(LayoutInflater.from(context).inflate(R.layout.item_design_change, parent, false));
		}
		
		@Override
		public void onBindViewHolder(DesignViewHolder holder, int position) {
			
			DesignInfo.ConfigItemInfo item = itemList.get(position);
			
			// The cast requires the cell's container to sit inside a LinearLayout.
			LinearLayout.LayoutParams lp =(LinearLayout.LayoutParams)holder.layoutContainer.getLayoutParams();
			lp.width = Utils.convertDipToPixels(mContext, 150.0f);
			// Cells are 150dp wide at an 8:3 ratio; at 3x density that is 450px wide and 450 * 3 /
			// 8 = 168px high after integer division.
			lp.height = lp.width * 3 / 8;
			
			holder.layoutContainer.setLayoutParams(lp);
			
			// The thumbnail file is looked up by the item's name in the back directory, with 256
			// passed as the size argument.
			Bitmap bmBack = Utils.getSafeDecodeBitmap(GlobalConst.NAMESTICKER_BACK_DIR + item.background_img, 256);
			holder.imageThumb.setImageBitmap(bmBack);
			
			// The click listener reads this position back to pick the item.
			holder.itemView.setTag(position);
			holder.itemView.setOnClickListener(itemClickListener);

		}

		@Override
		public int getItemCount() {
			return itemList.size();
		}
		
		class DesignViewHolder extends RecyclerView.ViewHolder {
			private RelativeLayout layoutContainer;
			private ImageView imageThumb;
			
			DesignViewHolder(View itemView) {
				super(itemView);
				
				layoutContainer = (RelativeLayout)itemView.findViewById(R.id.layoutContainer);
				imageThumb = (ImageView)itemView.findViewById(R.id.imageThumb);
			}
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.dlg_transphotocard_layout);
		// An outside touch cancels the dialog without touching mIsDirty.
		this.setCanceledOnTouchOutside(true);
		
		// initDlg looks up views, so it must run after setContentView.
		initDlg();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Creates a new instance only when onStop has cleared the old one, so a dialog that is
		// shown again gets a fresh Picasso, while the first start keeps the one initDlg built.
		if (picasso == null) {
			picasso = new Picasso.Builder(mContext).memoryCache(new LruCache(mContext)).build();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (picasso != null) {
			// Shut down and nulled together so the null check in onStart knows to build a new one.
			picasso.shutdown();
			picasso = null;
		}
	}
	
	DisplayImageOptions options;
	private Picasso picasso;
	
	private void initDlg(){

		// Placeholder, empty and failure images plus memory and disk caching for image loads.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.stub)
		.showImageForEmptyUri(R.drawable.no_image_camera)
		.showImageOnFail(R.drawable.no_image_camera).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true)
		.resetViewBeforeLoading(true).build();
		
		
		LruCache cache = new LruCache(mContext);
		// The cache is emptied before it is handed to the new Picasso instance.
		cache.clear();

		picasso = new Picasso.Builder(mContext).memoryCache(cache).build();
		
        // Appends to itemList without clearing it first.
        parseXml();
		
		listItem = (RecyclerView)findViewById(R.id.listItem);
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the flag makes a close by this button read as no selection.
				mIsDirty = false;
				dismiss();
			}
		});
			
		DesignAdapter adapter = new DesignAdapter(mContext);
		adapter.itemClickListener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				int nPosition = (int)v.getTag();
				m_strBackground = itemList.get(nPosition).background_img;
				mIsDirty = true;
				dismiss();
			}
		};
		
		// Two columns per row.
		listItem.setLayoutManager(new GridLayoutManager(mContext, 2));
		listItem.setAdapter(adapter);
	}
	
	// Reads the background thumbnails of the current sticker size from the downloaded config
	private void parseXml() {
		try {
	        String xmlFile = GlobalConst.NAMESTICKER_DOWNLOAD_DIR + "config.xml";
	        
	        Document xmlDoc = null;
	        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
	        try {
	            // Rejects any DOCTYPE in the config; when the parser does not support that
	            // feature, entity references are left unexpanded instead.
	            builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        } catch (ParserConfigurationException e) {
	            builderFactory.setExpandEntityReferences(false);
	        }
	        DocumentBuilder builder = null;
	        builder = builderFactory.newDocumentBuilder();
	        InputStream inputStream= new FileInputStream(xmlFile);
	        // The finally block closes the stream even when parsing throws.
	        try {
	            xmlDoc = builder.parse(inputStream);
	        } finally {
	            inputStream.close();
	        }

		 	// The expected path is root > fenralix > background > group > item. Each loop replaces
		 	// list with the children of the first matching element. When nothing matches, list
		 	// keeps the previous level and the next loop searches that level instead.
		 	Node root = xmlDoc.getDocumentElement();
		 	NodeList list = root.getChildNodes();
		 	for( int i = 0; i < list.getLength(); i++ ) {
		 		if( list.item(i).getNodeType() == Node.ELEMENT_NODE ) {
		 			
					if( list.item(i).getNodeName().equals("fenralix") ) {
						list = list.item(i).getChildNodes();
						break;
					}
		 		}
		 	}

		 	for( int i = 0; i < list.getLength(); i++ ) {
		 		if( list.item(i).getNodeType() == Node.ELEMENT_NODE ) {
		 			
					if( list.item(i).getNodeName().equals("background") ) {
						list = list.item(i).getChildNodes();
						break;
					}
		 		}
		 	}

            for( int i = 0; i < list.getLength(); i++ ) {
                if( list.item(i).getNodeType() == Node.ELEMENT_NODE ) {
                    if( list.item(i).getNodeName().equals("group") ) {
                        Element groupElement = (Element)list.item(i);
                        // Only the group whose size attribute matches the current template's size
                        // string is used; this reads a static template on NameStickerEditActivity,
                        // which must be set first.
                        if (!groupElement.getAttribute("size").equals(NameStickerEditActivity.m_nameStickerTemplate.getSizeString()))
                            continue;
                        list = list.item(i).getChildNodes();
                        break;
                    }
                }
            }

		 	for( int i = 0; i < list.getLength(); i++ ) {
		 		if( list.item(i).getNodeType() == Node.ELEMENT_NODE ) {
		 			if( list.item(i).getNodeName().equals("item") ) {
		 				Element itemElement = (Element)list.item(i);
		 				DesignInfo.ConfigItemInfo itemInfo = new DesignInfo.ConfigItemInfo();
		 				// A missing thumb attribute yields an empty string from getAttribute,
		 				// which is then stored as the background name.
		 				itemInfo.background_img = itemElement.getAttribute("thumb");
		 				itemList.add(itemInfo);
		 			}
		 		}
		 	}
							
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}	    
		
	}
}
