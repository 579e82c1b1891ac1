/*
 * Offers a two-column grid of layout thumbnails read from a downloaded config file and reports the
 * layout the user picks. initDlg first fills itemList through parseXml, then binds DesignAdapter,
 * which draws one cell per item and tags each cell with its position. A tap on a cell looks up
 * that position in itemList, stores its layout_xml in layoutXml, sets mIsDirty and closes. The
 * close button leaves layoutXml unchanged and clears mIsDirty.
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
import fenralix.app.utils.Utils;

public class TransPhotoCardLayoutDlg extends Dialog {
    /**
     * Holds the xml attribute of the picked item. It keeps whatever value it had before, possibly
     * null, unless an item is tapped.
     */
    public String layoutXml;
    /**
     * Filled by parseXml and read directly by DesignAdapter, so its order is the grid order and
     * its indexes match cell positions.
     */
    public ArrayList<DesignInfo.ConfigItemInfo> itemList = new ArrayList<>();
    public boolean mIsDirty = false;
    private RecyclerView listItem;
    Context mContext;

    public TransPhotoCardLayoutDlg() {
        super(null);
    }

    public TransPhotoCardLayoutDlg(Context context) {
        super(context);
        mContext = context;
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

    private void initDlg() {
        // Parsing runs before the adapter is created, so getItemCount sees the full list on the
        // first layout. The file is read in onCreate, which runs on the UI thread.
        parseXml();

        listItem = findViewById(R.id.listItem);

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsDirty = false;
                dismiss();
            }
        });

        DesignAdapter designAdpater = new DesignAdapter(mContext);
        // Assigned before setAdapter, so every bound cell gets this listener.
        designAdpater.itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the adapter position set in onBindViewHolder; for example, the third
                // cell gives index 2.
                int nIndex = (Integer) view.getTag();
                layoutXml = itemList.get(nIndex).layout_xml;

                mIsDirty = true;
                dismiss();
            }
        };

        listItem.setLayoutManager(new GridLayoutManager(mContext, 2));
        listItem.setAdapter(designAdpater);
    }

    /**
     * Reads only the item elements under root > fenralix_product_list > product, in document order.
     * The "xml" attribute becomes layout_xml and "thumb" becomes thumb. An absent attribute gives
     * an empty string. On an I/O or parse error the stack trace is printed and itemList keeps what
     * was added so far, possibly nothing, which leaves the grid empty.
     */
    private void parseXml() {
        // try-with-resources closes the stream whether parsing succeeds or throws. A missing file
        // raises FileNotFoundException, an IOException, which is caught below.
        try (FileInputStream is = new FileInputStream(GlobalConst.TRANSPHOTOCARD_DOWNLOAD_DIR + "config.asp")) {
            DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = fac.newDocumentBuilder();

            Document doc = db.parse(is);
            Element rootElement = doc.getDocumentElement();
            NodeList subList = rootElement.getChildNodes();

            // subList is swapped for the children of the first fenralix_product_list. If there is
            // none, the next loop scans the root's own children.
            for (int i = 0; i < subList.getLength(); i++) {
                // Only element children count; the node-type check skips whitespace text nodes
                // between tags.
                if (subList.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    if (subList.item(i).getNodeName().equals("fenralix_product_list")) {
                        subList = subList.item(i).getChildNodes();
                        break;
                    }
                }
            }

            for (int i = 0; i < subList.getLength(); i++) {
                if (subList.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    if (subList.item(i).getNodeName().equals("product")) {
                        // Every product element is visited, so items from several products are
                        // merged into one list.
                        NodeList productElementList = subList.item(i).getChildNodes();

                        for (int j = 0; j < productElementList.getLength(); j++) {
                            org.w3c.dom.Node productNode = productElementList.item(j);

                            if (productNode.getNodeType() == Node.ELEMENT_NODE) {
                                if (productNode.getNodeName().equals("item")) {
                                    Element childElement = (Element) productElementList.item(j);

                                    DesignInfo.ConfigItemInfo itemInfo = new DesignInfo.ConfigItemInfo();
                                    itemInfo.layout_xml = childElement.getAttribute("xml");
                                    itemInfo.thumb = childElement.getAttribute("thumb");
                                    itemList.add(itemInfo);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so it reads itemList and mContext of the enclosing dialog directly. The size
     * and order of itemList drive the grid.
     */
    class DesignAdapter extends RecyclerView.Adapter<DesignAdapter.DesignViewHolder> {
        private Context context;
        public View.OnClickListener itemClickListener;

        class DesignViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout layoutContainer;
            private ImageView imageThumb, imageBorder;


            DesignViewHolder(View itemView) {
                super(itemView);

                layoutContainer = itemView.findViewById(R.id.layoutContainer);
                imageThumb = itemView.findViewById(R.id.imageThumb);
                imageBorder = itemView.findViewById(R.id.imageBorder);
            }
        }

        public DesignAdapter(Context context) {
            this.context = context;
        }

        @Override
        public DesignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DesignViewHolder(LayoutInflater.from(context).inflate(R.layout.item_design_change, parent, false));
        }

        @Override
        public void onBindViewHolder(DesignViewHolder holder, final int position) {
            DesignInfo.ConfigItemInfo designInfo = itemList.get(position);

            // Each cell is 150dp wide, and its height keeps the 167:252 ratio using integer
            // division. If 150dp is 300px, the height is 300 * 252 / 167 = 452px.
            int itemWidth = Utils.convertDipToPixels(mContext, 150f), itemHeight = itemWidth * 252 / 167;

            // Requires the container's parent in item_design_change to be a LinearLayout; other
            // LayoutParams would throw ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.layoutContainer.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            holder.layoutContainer.setLayoutParams(layoutParams);

            // The thumbnail name from the config file is resolved against the preview directory,
            // and the image is decoded on the UI thread each time a cell is bound.
            Bitmap bmp = Utils.getSafeDecodeBitmap(GlobalConst.TRANSPHOTOCARD_PREVIEW_DIR + designInfo.thumb, 512);
            holder.imageThumb.setImageBitmap(bmp);
            holder.imageBorder.setImageResource(R.drawable.transparent_border);

            // Cells are reused, so the tag and listener are reset on every bind to keep the
            // position current.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(itemClickListener);
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }
    }
}
