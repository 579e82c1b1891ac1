/*
 * Plain holder for one design's URL, direction, content, name and XML file names.
 */
package fenralix.app.bigprint;

public class DesignItem {
	public String url;
	public String direction;
	public String bookContent;
	public String designName;
	public String backXml;
	public String layoutXml;
	public String decoXml;
	
	/**
	 * Copies each field into a new DesignItem; the two objects share the same strings.
	 */
	public DesignItem cloneObject() {
		DesignItem newObj = new DesignItem();
		newObj.url = url;
		newObj.direction = direction;
		newObj.bookContent = bookContent;
		newObj.designName = designName;
		newObj.backXml = backXml;
		newObj.layoutXml = layoutXml;
		newObj.decoXml = decoXml;
		return newObj;
	}
}
