/*
 * Shows a dialog with a two-column grid of long sticker designs read from the locally stored
 * config.asp, and records which one the user taps. onCreate builds the view, and initDlg parses
 * the XML into mDesignList before the RecyclerView adapter is attached, so the adapter reads a
 * filled list from its first bind. Tapping a cell copies that design's first item layout_xml and
 * its book_content into public fields, sets mIsDirty and dismisses; the close button dismisses
 * with mIsDirty false. Thumbnails come from the server's preview folder through a dialog-owned
 * Picasso instance that onStop shuts down and onStart rebuilds.
 */
package fenralix.app.longsticker;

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

public class LongStickerDesignChangeDlg extends Dialog {

    /**
     * Context passed to the second constructor; used for the Picasso builders, the adapter's
     * inflater and dip-to-pixel conversions.
     */
    Context mContext;

    /**
     * Set only when a design is picked: the layout_xml of the tapped design's first item.
     */
    public String layoutXml;
    /**
     * Reassigned inside parseXml's product loop; each DesignInfo keeps the list it was handed as
     * its items.
     */
    public ArrayList<DesignInfo.ConfigItemInfo> itemList = new ArrayList<DesignInfo.ConfigItemInfo>();

    /**
     * True only after a design cell is tapped; the close button resets it to false, so after
     * dismissal it tells whether layoutXml and bookContent hold a new choice.
     */
    public boolean mIsDirty = false;

    public String bookContent;

    /**
     * Filled once by parseXml in document order; grid positions and click tags index into it.
     */
    public ArrayList<DesignInfo> mDesignList = new ArrayList<>();

    private RecyclerView listItem;

    public LongStickerDesignChangeDlg() {
        super(null);
    }

    public LongStickerDesignChangeDlg(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own drawing show around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_transphotocard_layout);
        setCanceledOnTouchOutside(true);
        initDlg();
    }

    DisplayImageOptions options;
    private Picasso picasso;

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate already built an instance through initDlg, so this only builds a new one after
        // onStop has shut the previous one down.
        if (picasso == null) {
            picasso = new Picasso.Builder(mContext).memoryCache(new LruCache(mContext)).build();
        }
    }

    @Override
    protected void onStop() {
        if (picasso != null) {
            // Shutting down stops this instance's loading; nulling it tells onStart to build a new
            // one.
            picasso.shutdown();
            picasso = null;
        }
        super.onStop();
    }

    private void initDlg(){
        // 이미지 로딩 설정
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.stub) // 이미지 로딩중일때 보여줄 이미지
                .showImageForEmptyUri(R.drawable.no_image_camera) // 이미지가 없을때 보여줄 이미지
                .showImageOnFail(R.drawable.no_image_camera) // 이미지를 받는중 fail 생기면 보여줄 이미지
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();

        // Picasso initialize
        LruCache cache = new LruCache(mContext);
        cache.clear();

        Picasso.Builder builder = new Picasso.Builder(mContext).memoryCache(cache);
        picasso = builder.build();

        // Parsing runs on the UI thread and must finish before the adapter is set, since
        // getItemCount reads mDesignList directly.
        parseXml();

        listItem = (RecyclerView)findViewById(R.id.listItem);

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves layoutXml and bookContent as they were.
                mIsDirty = false;
                dismiss();
            }
        });

        DesignAdapter adapter = new DesignAdapter(mContext);
        adapter.itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the adapter position set in onBindViewHolder, so it indexes
                // mDesignList; get(0) requires every design to have at least one item element,
                // otherwise it throws IndexOutOfBoundsException.
                int nIndex = (int)v.getTag();
                layoutXml = mDesignList.get(nIndex).items.get(0).layout_xml;
                bookContent = mDesignList.get(nIndex).book_content;
                mIsDirty = true;
                dismiss();
            }
        };

        // Two thumbnails per row.
        listItem.setLayoutManager(new GridLayoutManager(mContext, 2));
        listItem.setAdapter(adapter);
    }

    /**
     * Reads config.asp from the long sticker folder and appends one DesignInfo per product element
     * under fenralix_product_list. On a missing file or malformed XML, the error is printed and
     * mDesignList keeps whatever was added so far, possibly nothing. A non-numeric version or size
     * throws NumberFormatException, which is not caught here.
     */
    private void parseXml() {
        try {
            // The file is read from the local long sticker folder; a missing file lands in the
            // IOException handler below.
            FileInputStream fi = new FileInputStream(GlobalConst.LOCAL_LONGSTICKER_DIR + "config.asp");

            Document myDocument;
            try {
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                myDocument = docBuilder.parse(fi);
            } finally {
                // Closing in finally releases the stream even when parse throws.
                fi.close();
            }
            Element myElement = myDocument.getDocumentElement();

            NodeList myNodeList = myElement.getChildNodes();

            for (int i = 0; i < myNodeList.getLength(); i++) {
                // Child lists include text nodes such as whitespace between tags, so only elements
                // are examined.
                if (myNodeList.item(i).getNodeType() != Node.ELEMENT_NODE)
                    continue;
                if (myNodeList.item(i).getNodeName().equals("fenralix_product_list")) {
                    NodeList my_fenralix_product_list = myNodeList.item(i).getChildNodes();

                    for (int j = 0; j < my_fenralix_product_list.getLength(); j++) {
                        // A fresh list per child gives each DesignInfo its own items; it is
                        // created before the element check, so non-element children also replace
                        // it.
                        itemList = new ArrayList<>();
                        itemList.clear();

                        // Nothing is ever added here, so each design gets an empty image list.
                        ArrayList<DesignInfo.DelegateImgInfo> imgs = new ArrayList<DesignInfo.DelegateImgInfo>();
                        imgs.clear();

                        if (my_fenralix_product_list.item(j).getNodeType() != Node.ELEMENT_NODE)
                            continue;

                        if (my_fenralix_product_list.item(j).getNodeName().equals("product")) {
                            NodeList my_product = my_fenralix_product_list.item(j).getChildNodes();

                            DesignInfo designInfo = new DesignInfo();
                            // Child elements are matched by tag name. A repeated scalar tag
                            // overwrites the earlier value, unknown tags are ignored, and each
                            // item tag appends in document order. For example, two item elements
                            // give items of size 2, and the first of them is the one shown and
                            // chosen by this dialog.
                            for (int k = 0; k < my_product.getLength(); k++) {
                                if (my_product.item(k).getNodeType() == Node.ELEMENT_NODE && my_product.item(k).getNodeName().equals("book_type")) {
                                    designInfo.book_type = my_product.item(k).getTextContent();
                                } else if (my_product.item(k).getNodeType() == Node.ELEMENT_NODE && my_product.item(k).getNodeName().equals("book_size")) {
                                    designInfo.book_size = my_product.item(k).getTextContent();
                                } else if (my_product.item(k).getNodeType() == Node.ELEMENT_NODE && my_product.item(k).getNodeName().equals("version")) {
                                    designInfo.version = Integer.parseInt(my_product.item(k).getTextContent());
                                } else if (my_product.item(k).getNodeType() == Node.ELEMENT_NODE && my_product.item(k).getNodeName().equals("size")) {
                                    designInfo.size = Float.parseFloat(my_product.item(k).getTextContent());
                                } else if (my_product.item(k).getNodeType() == Node.ELEMENT_NODE && my_product.item(k).getNodeName().equals("name")) {
                                    designInfo.name = my_product.item(k).getTextContent();
                                } else if (my_product.item(k).getNodeType() == Node.ELEMENT_NODE && my_product.item(k).getNodeName().equals("book_content")) {
                                    designInfo.book_content = my_product.item(k).getTextContent();
                                } else if (my_product.item(k).getNodeType() == Node.ELEMENT_NODE && my_product.item(k).getNodeName().equals("origin_price")) {
                                    designInfo.m_strOriginPrice = my_product.item(k).getTextContent();
                                } else if (my_product.item(k).getNodeType() == Node.ELEMENT_NODE && my_product.item(k).getNodeName().equals("sale_price")) {
                                    designInfo.m_strSalePrice = my_product.item(k).getTextContent();
                                } else if (my_product.item(k).getNodeType() == Node.ELEMENT_NODE && my_product.item(k).getNodeName().equals("need_img")) {
                                    designInfo.need_img = my_product.item(k).getTextContent();
                                } else if (my_product.item(k).getNodeType() == Node.ELEMENT_NODE && my_product.item(k).getNodeName().equals("code")) {
                                    designInfo.category_code = my_product.item(k).getTextContent();
                                } else if (my_product.item(k).getNodeType() == Node.ELEMENT_NODE && my_product.item(k).getNodeName().equals("item")) {
                                    DesignInfo.ConfigItemInfo config_item_info = new DesignInfo.ConfigItemInfo();

                                    // The cast holds because this branch already checked for
                                    // ELEMENT_NODE.
                                    Element myElementItem = (Element) my_product.item(k);

                                    config_item_info.type = myElementItem.getAttribute("type");
                                    config_item_info.layout_xml = myElementItem.getAttribute("xml");
                                    config_item_info.thumb = myElementItem.getAttribute("thumb");

                                    itemList.add(config_item_info);
                                }
                            }

                            designInfo.items = itemList;
                            designInfo.imgs = imgs;

                            // Only product elements produce a DesignInfo; other element names
                            // under the list are skipped.
                            mDesignList.add(designInfo);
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

    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            // Scales every thumbnail to 100dp wide and keeps the aspect ratio: a 200x640 source
            // with a targetWidth of 300 pixels gives 300 / 200 * 640 = 960 pixels high.
            int targetWidth = GlobalFunction.dip2px(mContext, 100.0F);

            int targetHeight = (int) ((float) targetWidth / source.getWidth() * source.getHeight());
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            // createScaledBitmap can return the source itself when the size already matches, and
            // recycling it then would hand Picasso an unusable bitmap.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso combines this key with the request to identify the transformed result in its
            // cache.
            return "transformation desiredWidth";
        }
    };

    class DesignAdapter extends RecyclerView.Adapter<DesignAdapter.DesignViewHolder> {
        public View.OnClickListener itemClickListener;
        private Context context;

        public DesignAdapter(Context context) {
            this.context = context;
        }

        // This method returns our layout
        @Override
        public DesignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View listItem= layoutInflater.inflate(R.layout.item_design_change_longsticker, parent, false);
            DesignViewHolder viewHolder = new DesignViewHolder(listItem);
            return viewHolder;
        }

        // This method work same as the getView() method in array adapter
        @Override
        public void onBindViewHolder(final DesignViewHolder holder, final int position) {
            // Uses the first item's thumb, as the click handler uses its layout_xml, so each
            // product needs at least one item.
            DesignInfo.ConfigItemInfo item = mDesignList.get(position).items.get(0);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.layoutContainer.getLayoutParams();
            params.width = Utils.convertDipToPixels(mContext, 100.0F);
            int nWidth =  params.width;
            // 160 and 55 act as a height-to-width ratio: if the 100dp width comes to 300 pixels,
            // the height becomes 300 * 160 / 55 = 872 after integer division.
            int nHeight = 160;
            int nBookWidth = 55;
            // 100 * 160 / 55
            params.height = nWidth * nHeight / nBookWidth;
            holder.layoutContainer.setLayoutParams(params);

            // The thumb attribute from config.asp is appended to the server's long sticker preview
            // path.
            String url = Utils.getServer(mContext) + "/download/longsticker_s1/preview/" + item.thumb;
            picasso.load(url).transform(transformation).into(holder.imageThumb);

            // The dialog's click listener reads this position back as the index into mDesignList.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(itemClickListener);
        }

        @Override
        public int getItemCount() {
            return mDesignList.size() ;
        }

        class DesignViewHolder extends RecyclerView.ViewHolder {

            private RelativeLayout layoutContainer;

            //Views
            private ImageView imageThumb;
            private ImageView imageBorder;

            DesignViewHolder(View itemView) {
                super(itemView);

                layoutContainer = (RelativeLayout) itemView.findViewById(R.id.layoutContainer);
                imageThumb = (ImageView) itemView.findViewById(R.id.imageThumb);
                imageBorder = (ImageView) itemView.findViewById(R.id.imageBorder);
            }
        }
    }
}
