/*
 * Downloads and parses the X banner server's product and category XML, and keeps the cached price
 * list. getProductList and getCategoryList each pass a server URL to getRoot, which downloads it
 * to the path from getXmlLocalPath and parses that local file. children walks one level of the
 * DOM, and each matching element's child tags are copied into DesignInfo or DesignCategoryInfo
 * fields. Prices are stored as JSON text in preferences by savePriceInfo and read back by
 * getPriceInfoBySize.
 */
package fenralix.app.xbanner;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

/**
 * X배너 서버 XML (/download/xbanner_s2/config.asp, category.asp) 과 가격 정보 (app_start 의 HX 목록).
 */
public class XbannerServerXML {

	public static void savePriceInfo(Context ctx, JSONArray obj) {
		// The whole array is stored as one string under one key, replacing whatever was saved
		// before.
		Utils.savePref(ctx, GlobalConst.PREF_KEY_XBANNER_PRICE, obj.toString());
	}

	/**
	 * mode 0 은 출력 + 거치대 (discount_price 에 crd_plus_price 추가), 1 은 출력만 (discount_price).
	 * 사이즈가 없으면 0.
	 */
	public static int getPriceInfoBySize(Context ctx, String size, int mode) {
		int ret = 0;
		try {
			JSONArray arr = new JSONArray(Utils.readPref(ctx, GlobalConst.PREF_KEY_XBANNER_PRICE));
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				// Sizes are compared as exact strings, and the first entry that matches wins. For
				// example, with discount_price "30000" and crd_plus_price "5000", mode 0 returns
				// 35000 and mode 1 returns 30000.
				if (size.equals(obj.getString("size"))) {
					ret = Integer.parseInt(obj.getString("discount_price"));
					// Only mode 0 adds the stand price, so any other mode value behaves like 1.
					if (mode == 0) {
						ret += Integer.parseInt(obj.getString("crd_plus_price")); // 거치대 추가
					}
					break;
				}
			}
		} catch (Exception e) {
			// Every failure is caught here. If the throw comes after discount_price was parsed,
			// that partial value is what gets returned.
			e.printStackTrace();
		}
		return ret;
	}

	// 다운로드한 파일을 파싱한 루트, 실패시 null
	private static Element getRoot(String url) {
		String fileName = getXmlLocalPath(url);
		// The download runs before the parse, and the parse always reads the local copy rather
		// than the network stream.
		Utils.downloadFile(url, fileName);
		try {
			InputStream is = new FileInputStream(fileName);
			try {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
			} finally {
				// Closing in finally releases the file even when parsing throws.
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on any read or parse failure. children treats a null parent as having no
		// children, so the list methods then return empty lists.
		return null;
	}

	/**
	 * Looks only at direct children. Text, whitespace and comment nodes are skipped, and the name
	 * must match exactly.
	 */
	private static ArrayList<Element> children(Node parent, String name) {
		ArrayList<Element> list = new ArrayList<Element>();
		if (parent == null) return list;
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals(name)) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	/**
	 * config.asp 의 fenralix_product_list/product 목록. item 의 xml, thumb 은 xml/, preview/ 아래 전체 url 로 만든다.
	 */
	public static ArrayList<DesignInfo> getProductList(Context ctx) {
		// Both base URLs are built once and prefixed to every item's xml and thumb attribute.
		String xml_base_url = Utils.getServer(ctx) + GlobalConst.SERVER_XBANNER_XML_DIR;
		String thumb_base_url = Utils.getServer(ctx) + GlobalConst.SERVER_XBANNER_PREVIEW_DIR;
		ArrayList<DesignInfo> lst = new ArrayList<DesignInfo>();

		for (Element list : children(getRoot(Utils.getServer(ctx) + GlobalConst.SERVER_XBANNER_DIR + "config.asp"), "fenralix_product_list")) {
			for (Element product : children(list, "product")) {
				DesignInfo info = new DesignInfo();
				NodeList nodes = product.getChildNodes();
				for (int j = 0; j < nodes.getLength(); j++) {
					Node node = nodes.item(j);
					if (node.getNodeType() != Node.ELEMENT_NODE) continue;
					// getTextContent returns all text under the tag, and unknown tags are ignored.
					// The numeric tags are parsed without a catch, so a non-numeric value throws
					// NumberFormatException out of this method.
					String tag = node.getNodeName(), value = node.getTextContent();
					if (tag.equals("book_type")) info.book_type = value;
					else if (tag.equals("book_size")) info.book_size = value;
					else if (tag.equals("name")) info.name = value;
					else if (tag.equals("book_size_name")) info.book_size_name = value;
					else if (tag.equals("size")) info.size = Float.parseFloat(value);
					else if (tag.equals("version")) info.version = Integer.parseInt(value);
					else if (tag.equals("origin_price")) info.origin_price = Integer.parseInt(value);
					else if (tag.equals("sale_price")) info.sale_price = Integer.parseInt(value);
					else if (tag.equals("book_content")) info.book_content = value;
					else if (tag.equals("need_img")) info.need_img = value;
					else if (tag.equals("item")) {
						DesignInfo.ConfigItemInfo item = new DesignInfo.ConfigItemInfo();
						// getAttribute returns an empty string when the attribute is missing,
						// which leaves the URL as the bare base directory.
						item.layout_xml = xml_base_url + ((Element) node).getAttribute("xml");
						item.thumb = thumb_base_url + ((Element) node).getAttribute("thumb");
						info.items.add(item);
					}
				}
				// Products are added in document order. Fields whose tags are absent keep their
				// DesignInfo defaults.
				lst.add(info);
			}
		}
		return lst;
	}

	// category.asp 의 category_list/category 목록 (size 가 상품의 book_size 와 짝)
	public static ArrayList<DesignCategoryInfo> getCategoryList(Context ctx) {
		ArrayList<DesignCategoryInfo> lst = new ArrayList<DesignCategoryInfo>();
		for (Element list : children(getRoot(Utils.getServer(ctx) + GlobalConst.SERVER_XBANNER_DIR + "category.asp"), "category_list")) {
			for (Element category : children(list, "category")) {
				DesignCategoryInfo info = new DesignCategoryInfo();
				NodeList nodes = category.getChildNodes();
				for (int j = 0; j < nodes.getLength(); j++) {
					Node node = nodes.item(j);
					if (node.getNodeType() != Node.ELEMENT_NODE) continue;
					// Same tag-to-field copy as in getProductList. A non-numeric sort throws
					// NumberFormatException.
					String tag = node.getNodeName(), value = node.getTextContent();
					if (tag.equals("type")) info.type = value;
					else if (tag.equals("size")) info.size = value;
					else if (tag.equals("name")) info.name = value;
					else if (tag.equals("sort")) info.sort = Integer.parseInt(value);
					else if (tag.equals("btn_on")) info.btn_on = value;
					else if (tag.equals("btn_out")) info.btn_out = value;
				}
				lst.add(info);
			}
		}
		return lst;
	}

	public static String getXmlLocalPath(String url) {
		// The path is the download directory, then the file name taken from the URL, then ".xml".
		return String.format("%s%s%s", GlobalConst.XBANNER_DOWNLOAD_DIR, Utils.getFileNameFromUrl(url), ".xml");
	}
}
