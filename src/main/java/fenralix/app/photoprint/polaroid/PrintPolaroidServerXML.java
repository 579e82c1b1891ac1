/*
 * Keeps the polaroid-photo catalogue in step with the server. It downloads polaroid.xml and
 * icon/icon.xml, parses the root's children with DOM into product and icon lists, and stores the
 * installed version, product list and price array in preferences. The version is kept as text and
 * compared as floats. isUpdateAvailable calls getVersionInfo first, which always re-downloads
 * polaroid.xml, so getProductList, which downloads only when the file is missing, parses the fresh
 * copy.
 */
package fenralix.app.photoprint.polaroid;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import fenralix.app.data.IconXmlInfo;
import fenralix.app.data.PrintPriceInfo;
import fenralix.app.data.PrintProductXmlInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

/**
 * 폴라로이드 사진 XML 파싱 (/download/polaroid/polaroid.xml, icon/icon.xml), 업데이트 버전/리스트와 가격 정보 저장.
 */
public class PrintPolaroidServerXML {

	// 최신버전인지 업데이트가 필요한지 판단
	public static boolean isUpdateAvailable(Context context) {
		// This order matters: the version call refreshes the local polaroid.xml that
		// getProductList then reads.
		String newVersion = getVersionInfo(context);
		ArrayList<PrintProductXmlInfo> newList = getProductList(context);
		ArrayList<PrintProductXmlInfo> oldList = getUpdatedList(context);
		String oldVersion = Utils.readPref(context, GlobalConst.PREF_KEY_PRINT_POLAROIDPHOTO_UPDATED_VERSION);
		// A missing or empty saved version forces an update before any number parsing.
		if (oldVersion == null || oldVersion.equals(""))
			return true;
		try {
			// Both strings are parsed as floats, which ignore surrounding whitespace, so saved "1"
			// and server "1.0" count as equal. Saved "2" against server "2.5" returns true. Either
			// side failing to parse also returns true.
			if (Float.parseFloat(newVersion) != Float.parseFloat(oldVersion))
				return true;
		} catch (Exception e) {
			return true;
		}
		// An empty saved list always means an update. A different count means products were added
		// or removed.
		if (oldList.size() <= 0 || oldList.size() != newList.size())
			return true;

		for (PrintProductXmlInfo newInfo : newList) {
			boolean found = false;
			// Products are matched on id plus category number. A matching pair with a different
			// version string returns true at once.
			for (PrintProductXmlInfo oldInfo : oldList) {
				if (newInfo.getId().equals(oldInfo.getId()) && newInfo.getCategoryNo().equals(oldInfo.getCategoryNo())) {
					if (!newInfo.getVersion().equals(oldInfo.getVersion()))
						return true;
					found = true;
					break;
				}
			}
			// 리스트에 없거나 xml 파일이 없으면 업데이트
			if (!found || !Utils.isFileExist(getXmlLocalPath(newInfo.getXml())))
				return true;
		}
		// Reached only when the versions and counts agree and every server product has a
		// same-version saved entry whose local XML file exists.
		return false;
	}

	public static void saveUpdatedVersion(Context context, String version) {
		Utils.savePref(context, GlobalConst.PREF_KEY_PRINT_POLAROIDPHOTO_UPDATED_VERSION, version);
	}

	// 업데이트 버전 정보 (항상 새로 다운로드), 없으면 "0"
	public static String getVersionInfo(Context context) {
		// The download is unconditional, overwriting the file that getProductList reuses through
		// the same URL.
		String xmlUrl = Utils.getServer(context) + "/download/polaroid/polaroid.xml";
		String xmlLocalPath = getXmlLocalPath(xmlUrl);
		Utils.downloadFile(xmlUrl, xmlLocalPath);

		NodeList nodeList = getRootChildren(xmlLocalPath);
		for (int i = 0; nodeList != null && i < nodeList.getLength(); i++) {
			// Returns the first update_version element's text untrimmed, or "0" when the element
			// is absent or the file cannot be parsed. The float comparison in isUpdateAvailable
			// absorbs any surrounding whitespace.
			if (nodeList.item(i).getNodeName().equals("update_version"))
				return nodeList.item(i).getTextContent();
		}
		return "0";
	}

	public static void savePriceInfo(Context context, JSONArray priceArray) {
		Utils.savePref(context, GlobalConst.PREF_KEY_PRINT_POLAROIDPHOTO_PRICE, priceArray.toString());
	}

	// size 는 카테고리 번호 (P4x3.5, P4x4, P5.3x4), 없으면 null
	public static PrintPriceInfo getPriceInfoBySize(Context context, String size) {
		// Returns the first saved entry whose "size" equals the argument. An unparsable
		// preference, an entry without "size", or a null argument ends as null through the
		// swallowed exception.
		try {
			JSONArray jsonArray = new JSONArray(Utils.readPref(context, GlobalConst.PREF_KEY_PRINT_POLAROIDPHOTO_PRICE));
			for (int i = 0; i < jsonArray.length(); i++) {
				if (size.equals(jsonArray.getJSONObject(i).getString("size")))
					return new PrintPriceInfo(jsonArray.getJSONObject(i));
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static void saveUpdatedList(Context context, ArrayList<PrintProductXmlInfo> upList) {
		// Keys match the XML element names. Any exception is swallowed and nothing is saved,
		// leaving the earlier list in place.
		try {
			JSONArray updatedJsonArray = new JSONArray();
			for (PrintProductXmlInfo info : upList) {
				JSONObject infoObj = new JSONObject();
				infoObj.put("category_no", info.getCategoryNo());
				infoObj.put("category_name", info.getCategoryName());
				infoObj.put("id", info.getId());
				infoObj.put("name", info.getName());
				infoObj.put("path", info.getPath());
				infoObj.put("size", info.getSize());
				infoObj.put("version", info.getVersion());
				infoObj.put("hot", info.getHot());
				infoObj.put("desc", info.getDesc());
				infoObj.put("img", info.getImg());
				infoObj.put("xml", info.getXml());
				updatedJsonArray.put(infoObj);
			}
			Utils.savePref(context, GlobalConst.PREF_KEY_PRINT_POLAROIDPHOTO_UPDATED_PRODUCT, updatedJsonArray.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * Returns an empty list when nothing has been saved. If parsing fails partway, the entries
	 * read before the failure are kept.
	 */
	private static ArrayList<PrintProductXmlInfo> getUpdatedList(Context context) {
		ArrayList<PrintProductXmlInfo> list = new ArrayList<PrintProductXmlInfo>();
		String listStr = Utils.readPref(context, GlobalConst.PREF_KEY_PRINT_POLAROIDPHOTO_UPDATED_PRODUCT);
		if (listStr == null || listStr.equals(""))
			return list;
		try {
			JSONArray listJsonArray = new JSONArray(listStr);
			for (int i = 0; i < listJsonArray.length(); i++)
				list.add(new PrintProductXmlInfo(listJsonArray.getJSONObject(i), 2));
		} catch (Exception e) {
		}
		return list;
	}

	// 폴라로이드 상품 리스트 (<theme> 항목), 로컬에 없을 때만 다운로드
	public static ArrayList<PrintProductXmlInfo> getProductList(Context context) {
		// The download happens only when no local copy exists. Each <theme> element becomes one
		// product.
		String xmlUrl = Utils.getServer(context) + "/download/polaroid/polaroid.xml";
		String xmlLocalPath = getXmlLocalPath(xmlUrl);
		if (!new File(xmlLocalPath).exists())
			Utils.downloadFile(xmlUrl, xmlLocalPath);

		ArrayList<PrintProductXmlInfo> productList = new ArrayList<PrintProductXmlInfo>();
		NodeList nodeList = getRootChildren(xmlLocalPath);
		for (int i = 0; nodeList != null && i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE || !node.getNodeName().equals("theme"))
				continue;
			PrintProductXmlInfo info = new PrintProductXmlInfo();
			NodeList items = node.getChildNodes();
			for (int j = 0; j < items.getLength(); j++) {
				Node item = items.item(j);
				if (item.getNodeType() != Node.ELEMENT_NODE)
					continue;
				// Unknown child names are ignored, and a repeated name overwrites the earlier
				// value. A non-numeric size or hot throws NumberFormatException to the caller.
				String name = item.getNodeName(), value = item.getTextContent();
				if (name.equals("category_no")) info.setCategoryNo(value);
				else if (name.equals("category_name")) info.setCategoryName(value);
				else if (name.equals("id")) info.setId(value);
				else if (name.equals("name")) info.setName(value);
				else if (name.equals("path")) info.setPath(value);
				else if (name.equals("size")) info.setSize(Double.parseDouble(value));
				else if (name.equals("version")) info.setVersion(value);
				else if (name.equals("hot")) info.setHot(Integer.parseInt(value));
				else if (name.equals("desc")) info.setDesc(value);
				else if (name.equals("img")) info.setImg(value);
				else if (name.equals("xml")) info.setXml(value);
			}
			productList.add(info);
		}
		return productList;
	}

	// 아이콘 리스트 (<icon><item type="icon" lastupdate="..">파일명</item></icon>)
	public static ArrayList<IconXmlInfo> getIconList(Context context) {
		// Only <item> elements with type "icon" inside <icon> children are kept, taking lastupdate
		// and the text as the file name.
		String xmlUrl = Utils.getServer(context) + "/download/polaroid/icon/icon.xml";
		String xmlLocalPath = getXmlLocalPath(xmlUrl);
		if (!new File(xmlLocalPath).exists())
			Utils.downloadFile(xmlUrl, xmlLocalPath);

		ArrayList<IconXmlInfo> iconList = new ArrayList<IconXmlInfo>();
		NodeList nodeList = getRootChildren(xmlLocalPath);
		for (int i = 0; nodeList != null && i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE || !node.getNodeName().equals("icon"))
				continue;
			NodeList children = node.getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				Node child = children.item(j);
				if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("item")
						&& child.getAttributes().getNamedItem("type").getTextContent().equals("icon")) {
					IconXmlInfo iconInfo = new IconXmlInfo();
					iconInfo.setUpdate(child.getAttributes().getNamedItem("lastupdate").getTextContent());
					iconInfo.setFileName(child.getTextContent());
					iconList.add(iconInfo);
				}
			}
		}
		return iconList;
	}

	// 파싱 실패시 null
	private static NodeList getRootChildren(String xmlLocalPath) {
		// Any failure to open or parse is printed and returns null, which callers treat as no
		// entries. The stream is closed in finally either way.
		try {
			FileInputStream fis = new FileInputStream(xmlLocalPath);
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fis);
				return doc.getDocumentElement().getChildNodes();
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The local name is the URL's file name with ".xml" appended, inside the polaroid-photo
	 * directory.
	 */
	public static String getXmlLocalPath(String url) {
		return String.format("%s%s%s", GlobalConst.PRINTPHOTO_POLAROIDPHOTO_DIR, Utils.getFileNameFromUrl(url), ".xml");
	}
}
