/*
 * Shows a two-column grid of photo card layout thumbnails read from a downloaded config file and
 * records which one the user picks. During onCreate, parseXml fills itemList, then DesignAdapter
 * binds each entry to a tile whose thumbnail Picasso fetches from the server and scales through
 * transformation. Tapping a tile copies that entry's layout_xml into layoutXml, sets mIsDirty to
 * true and dismisses; the close button sets mIsDirty to false and dismisses. The adapter shares
 * the picasso field, which is shut down in onStop and rebuilt in onStart.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoCardLayoutDlg extends Dialog {
	Context mContext;
	public ArrayList<DesignInfo.ConfigItemInfo> itemList = new ArrayList<DesignInfo.ConfigItemInfo>();
	private RecyclerView listItem;
	DisplayImageOptions options;
	private Picasso picasso;
	
	/**
	 * Result flag, read together with layoutXml: it becomes true only after a tile tap, and a
	 * cancel by touching outside leaves it unchanged.
	 */
	public boolean mIsDirty = false;
	
	/**
	 * Holds the layout_xml of the tapped entry and stays unset until a tile is chosen.
	 */
	public String layoutXml;
	
	public PhotoCardLayoutDlg() {
	    super(null);
	}
	
	public PhotoCardLayoutDlg(Context context) {
		super(context);
		mContext = context;
		
		mIsDirty = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_transphotocard_layout);
		setCanceledOnTouchOutside(true);
		
		initDlg();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onCreate runs before the first onStart, so the instance built in initDlg is used first;
		// this branch only rebuilds after onStop has shut it down, so a dialog shown again still
		// has a loader for its tiles.
		if (picasso == null) {
			picasso = new Picasso.Builder(mContext)
			.memoryCache(new LruCache(mContext))
			.build();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (picasso != null) {
			// Setting the field to null after shutdown is what tells onStart to build a new
			// instance.
			picasso.shutdown();
			picasso = null;
		}
	}

	private void initDlg() {
	    options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.stub)
		.showImageForEmptyUri(R.drawable.no_image_camera)
		.showImageOnFail(R.drawable.no_image_camera)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.resetViewBeforeLoading(true)
		.build();
		
		LruCache cache = new LruCache(mContext);
        cache.clear();
        
		picasso = new Picasso.Builder(mContext)
		.memoryCache(cache)
		.build();

		// Parsing runs before the adapter is attached, so getItemCount already sees the full list;
		// the file is read synchronously during onCreate.
		parseXml();
		
		listItem = (RecyclerView)findViewById(R.id.listItem);
		
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDirty = false;
				dismiss();
			}
		});
		
		DesignAdapter adapter = new DesignAdapter(mContext);
		adapter.itemClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The tag is the adapter position stored in onBindViewHolder, so it indexes
				// itemList directly.
				int idx = (Integer) view.getTag();
				layoutXml = itemList.get(idx).layout_xml;
				mIsDirty = true;
				dismiss();
			}
		};
		listItem.setLayoutManager(new GridLayoutManager(mContext, 2));
		listItem.setAdapter(adapter);
	}
	
    /**
     * Expects root > fenralix_product_list > product > item, where each item has "xml" and "thumb"
     * attributes. A missing attribute gives an empty string. If the file is missing or the XML is
     * malformed, the trace is printed and itemList stays empty, leaving an empty grid.
     */
    private void parseXml() {
		try {
			// The XML comes from config.asp in the photo card download directory on local storage.
			final InputStream is = new FileInputStream(
					GlobalConst.PHOTOCARD_DOWNLOAD_DIR + "config.asp");
			
			Document doc;
			try {
				DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				doc = docBuilder.parse (is);
			} finally {
				// Closing in finally releases the stream whether parse succeeds or throws.
				is.close();
			}
			
			Element el = doc.getDocumentElement();
			NodeList nodeList = el.getChildNodes();
			for(int i = 0 ; i < nodeList.getLength(); i++)
			{
				Node n = nodeList.item(i);
				if(n.getNodeType() == Node.ELEMENT_NODE)
				{
					if(nodeList.item(i).getNodeName().equals("fenralix_product_list"))
					{
						// Only the first fenralix_product_list is used. If there is none, nodeList
						// is still the root's children, so the next loop looks for product
						// elements directly under the root.
						nodeList = nodeList.item(i).getChildNodes();
						break;
					}
				}
			}
			
			for(int i = 0 ; i < nodeList.getLength(); i++)
			{
				Node n = nodeList.item(i);
				if(n.getNodeType() == Node.ELEMENT_NODE)
				{
					if(nodeList.item(i).getNodeName().equals("product"))
					{
						// This local list shadows the field, which is why entries are added
						// through this.itemList.
						NodeList itemList = nodeList.item(i).getChildNodes();
						
						for(int k = 0 ; k < itemList.getLength() ; k++)
						{
							Node item = itemList.item(k);
							if(item.getNodeType() == Node.ELEMENT_NODE)
							{
								if(itemList.item(k).getNodeName().equals("item"))
								{
									Element itemNode = (Element)itemList.item(k);
									DesignInfo.ConfigItemInfo itemInfo1 = new DesignInfo.ConfigItemInfo();
									itemInfo1.layout_xml = itemNode.getAttribute("xml");
									itemInfo1.thumb = itemNode.getAttribute("thumb");
									this.itemList.add(itemInfo1);
								}
							}
						}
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

    class DesignAdapter extends RecyclerView.Adapter<DesignAdapter.DesignViewHolder> {
        public View.OnClickListener itemClickListener;
        private Context context;
        
        public DesignAdapter(final Context context) {
			this.context = context;
        }
        
		@Override
		public DesignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_design_change, parent, false);
			
			DesignViewHolder holder = new DesignViewHolder(view);
			return holder;
		}

		@Override
		public void onBindViewHolder(DesignViewHolder holder, final int position) {
			DesignInfo.ConfigItemInfo item = itemList.get(position);
			// The cast needs layoutContainer's parent in item_design_change to be a LinearLayout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.layoutContainer.getLayoutParams();
			params.width = Utils.convertDipToPixels(mContext, 150);
			// Height keeps a 167:252 width-to-height ratio with integer division: 150dp at density
			// 2 gives width 300 and height 300*252/167 = 452.
			params.height = params.width * 252 / 167;
			holder.layoutContainer.setLayoutParams(params);
			// Thumbnails are fetched by file name from the server's photocard_s1 preview folder
			// and pass through transformation before display.
			picasso.load(Utils.getServer(mContext) + "/download/photocard_s1/preview/" + item.thumb)
			.transform(transformation)
			.into(holder.imageThumb);
			holder.imageBorder.setImageResource(R.drawable.transparent_border);
			
			// Storing the position lets the single shared click listener know which entry was
			// tapped.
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
	    	private ImageView imageBorder;
	        
	        DesignViewHolder(View view) {
	            super(view);
	            
	            layoutContainer = (RelativeLayout) view.findViewById(R.id.layoutContainer);
	            imageThumb = (ImageView) view.findViewById(R.id.imageThumb);
	            imageBorder = (ImageView) view.findViewById(R.id.imageBorder);
	        }
	    }
    }
    
    // Scales the thumbnail to a fixed width of 150dp, keeping the aspect ratio
    Transformation transformation = new Transformation() {
	     @Override public Bitmap transform(Bitmap source) {
	    	 int targetWidth = GlobalFunction.dip2px(mContext, 150);

	    	 // Height is the source height times targetWidth over the source width, truncated: a
	    	 // 1000x1500 source with targetWidth 300 becomes 300x450, with filtering off.
	    	 Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, (int)(((float)targetWidth / source.getWidth()) * source.getHeight()), false);
	    	 
	    	 // Picasso requires a transformation that returns a new bitmap to recycle the source
	    	 // itself.
	    	 if (result != source) {
	    	     // Same bitmap is returned if sizes are the same
	    	     source.recycle();
	    	 }
	    	 return result;
	     }

	     // Picasso includes this key in its cache keys for requests using this transformation.
	     @Override public String key() { return "transformation desiredWidth"; }
	 };

}
