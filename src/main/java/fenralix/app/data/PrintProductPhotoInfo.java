/*
 * Loads a page layout from an XML file when the object is built, and keeps it as a page size plus
 * three lists of placed items: background images, icon images and photo frames. The constructor
 * passes the path to setDetailInfo. That method walks from the root to book, then page, then image
 * or imageFrame elements, and fills the lists in document order. Callers then read everything
 * through the getters. Backgrounds and icons build full file paths from a product type. An icon
 * path also carries an update tag, so setUpdate must run before getIconPath for the tag to appear.
 */
package fenralix.app.data;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import fenralix.app.utils.GlobalConst;

public class PrintProductPhotoInfo  implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * One background image on the page. Its size and position come from the XML, and only x and y
	 * can be changed afterwards.
	 */
	public class BgInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public  String fileName = "";
		
		private float wid = 0;
		private float hei = 0;
		
		private float x = 0;
		private float y = 0;
		
		public void setX(float f) {
			x = f;
		}
		
		public void setY(float f) {
			y = f;
		}
		
		public float getX() {
			return x;
		}
		
		public float getY() {
			return y;
		}
		
		public float getWidth() {
			return wid;
		}
		
		public float getHeight() {
			return hei;
		}
		
		public String getFileName() {
			return fileName;
		}
		
		/**
		 * Picks the folder for product types 0 to 4 and appends fileName. Any other value, such as
		 * 7, falls back to the ID-photo folder, the same as type 0.
		 */
		public String getBgPath(int productType) {
			if(productType == 0) {
				return GlobalConst.PRINTPHOTO_IDPHOTO_DIR + fileName;
			} else if(productType == 1) {
				return GlobalConst.PRINTPHOTO_WALLETPHOTO_DIR + fileName;
			}else if(productType == 2) {
				return GlobalConst.PRINTPHOTO_POLAROIDPHOTO_DIR + fileName;
			}else if(productType == 3) {
				return GlobalConst.PRINTPHOTO_SQUAREPHOTO_DIR + fileName;
			}else if(productType == 4) {
				return GlobalConst.PRINTPHOTO_PARTITIONPHOTO_DIR + fileName;
			}
			
			return GlobalConst.PRINTPHOTO_IDPHOTO_DIR + fileName;
		}
	}
	
	/**
	 * One icon image on the page. Its path carries an update tag, which stays empty until
	 * setUpdate is given a non-null value.
	 */
	public class IconInfo  implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private String fileName = "";
		
		private float wid = 0;
		private float hei = 0;
		
		private float x = 0;
		private float y = 0;
		
		private String strUpdate = "";
		
		public void setX(float f) {
			x = f;
		}
		
		public void setY(float f) {
			y = f;
		}
		
		public float getX() {
			return x;
		}
		
		public float getY() {
			return y;
		}
		
		public float getWidth() {
			return wid;
		}
		
		public float getHeight() {
			return hei;
		}
		
		public String getFileName() {
			return fileName;
		}
		
		/**
		 * A null argument is ignored, so the previous tag (empty at first) stays in place.
		 */
		public void setUpdate(String str) {
			if(str != null) {
				strUpdate = str;
			}
		}
		 
		/**
		 * Chooses the folder the same way as getBgPath, then joins folder, tag, the literal _x_
		 * and the file name. With tag v2 and file a.png this gives the folder followed by
		 * v2_x_a.png; with no tag it gives the folder followed by _x_a.png.
		 */
		public String getIconPath(int productType) {
			String dir_path = productType == 0 ? GlobalConst.PRINTPHOTO_IDPHOTO_DIR :
				productType == 1 ? GlobalConst.PRINTPHOTO_WALLETPHOTO_DIR :
				productType == 2 ? GlobalConst.PRINTPHOTO_POLAROIDPHOTO_DIR :
				productType == 3 ? GlobalConst.PRINTPHOTO_SQUAREPHOTO_DIR :
				productType == 4 ? GlobalConst.PRINTPHOTO_PARTITIONPHOTO_DIR :
				GlobalConst.PRINTPHOTO_IDPHOTO_DIR;
				
			return String.format("%s%s%s%s", dir_path, strUpdate,"_x_", fileName);
		}
	}
	
	/**
	 * A photo slot read from an imageFrame element. It holds no file, only its box and the id
	 * attribute, and setId stores any value as given, null included.
	 */
	public class FrameInfo  implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private float wid = 0;
		private float hei = 0;
		
		private float x = 0;
		private float y = 0;
		
		private String id = "";
		
		public void setX(float f) {
			x = f;
		}
		
		public void setY(float f) {
			y = f;
		}
		
		public float getX() {
			return x;
		}
		
		public float getY() {
			return y;
		}
		
		public float getWidth() {
			return wid;
		}
		
		public float getHeight() {
			return hei;
		}
		
		public String getId() {
			return id;
		}
		
		public void setId(String s) {
			this.id = s;
		}
	}
	
	/**
	 * Page size, taken from the page element's width and height attributes; both stay 0 if no page
	 * element is read.
	 */
	private float wid = 0;
	private float hei = 0;
	
	/**
	 * Filled only by setDetailInfo. The getters return these same lists, so changes made by
	 * callers are seen here.
	 */
	private ArrayList<BgInfo> arrBg = new ArrayList<BgInfo>();
	private ArrayList<FrameInfo> arrFrame = new ArrayList<FrameInfo>();
	private ArrayList<IconInfo> arrIcon = new ArrayList<IconInfo>();
	
	public PrintProductPhotoInfo(String filename) {
		setDetailInfo(filename);
	}
	
	public float getWidth() {
		return wid;
	}
	
	public float getHeight() {
		return hei;
	}
	
	public ArrayList<BgInfo> getBgArray() {
		return arrBg;
	}
	
	public ArrayList<FrameInfo> getFrameArray() {
		return arrFrame;
	}
	
	public ArrayList<IconInfo> getIconArray() {
		return arrIcon;
	}
	
	/**
	 * Only element children named book under the root, page under book, and image or imageFrame
	 * under page are examined; all other nodes are skipped. An image element is kept only when its
	 * src is res:background or res:icon.
	 */
	private void setDetailInfo(String filename) {
		FileInputStream isFile = null;
		try {
			isFile = new FileInputStream(filename);
			
			DocumentBuilderFactory fact=DocumentBuilderFactory.newInstance();
			DocumentBuilder bldr=fact.newDocumentBuilder();
			// external entities are never resolved
			bldr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document xdoc=bldr.parse(isFile);

			Element marker=xdoc.getDocumentElement();
			NodeList nodes=marker.getChildNodes();

			for(int i=0; i<nodes.getLength(); i ++) {
				Node node=nodes.item(i);
				
				if(node.getNodeType()==Node.ELEMENT_NODE &&node.getNodeName().equals("book")) {
					NodeList childNodes=node.getChildNodes();
					for(int j =0; j<childNodes.getLength(); j ++) {
						Node childNode=childNodes.item(j);
						if(childNode.getNodeType()==Node.ELEMENT_NODE &&childNode.getNodeName().equals("page")) {
							// Each page overwrites the page size. With several pages the last
							// page's width and height remain, while the lists collect the items of
							// every page.
							wid = Float.parseFloat(childNode.getAttributes().getNamedItem("width").getTextContent());
							hei = Float.parseFloat(childNode.getAttributes().getNamedItem("height").getTextContent());
							
							NodeList mkNodes = childNode.getChildNodes();
							
							for(int k= 0; k <mkNodes.getLength(); k++) {
								Node marketNode = (Node)mkNodes.item(k);
								if(marketNode.getNodeType()==Node.ELEMENT_NODE && marketNode.getNodeName().equals("image")) {
									// Every attribute read below must be present, and the numeric
									// ones must parse as floats. An absent attribute or a
									// non-numeric value raises an unchecked exception that leaves
									// the constructor.
									if(marketNode.getAttributes().getNamedItem("src").getTextContent().equals("res:background")) {
										BgInfo bgInfo = new BgInfo();
										bgInfo.fileName = marketNode.getAttributes().getNamedItem("filename").getTextContent();
										// The outer class may assign the inner objects' private
										// size and position fields directly.
										bgInfo.wid = Float.parseFloat(marketNode.getAttributes().getNamedItem("width").getTextContent());
										bgInfo.hei = Float.parseFloat(marketNode.getAttributes().getNamedItem("height").getTextContent());
										bgInfo.x = Float.parseFloat(marketNode.getAttributes().getNamedItem("x").getTextContent());
										bgInfo.y = Float.parseFloat(marketNode.getAttributes().getNamedItem("y").getTextContent());
										arrBg.add(bgInfo);
									}
									else if(marketNode.getAttributes().getNamedItem("src").getTextContent().equals("res:icon")) {
										IconInfo iconInfo = new IconInfo();
										iconInfo.fileName = marketNode.getAttributes().getNamedItem("filename").getTextContent();
										iconInfo.wid = Float.parseFloat(marketNode.getAttributes().getNamedItem("width").getTextContent());
										iconInfo.hei = Float.parseFloat(marketNode.getAttributes().getNamedItem("height").getTextContent());
										iconInfo.x = Float.parseFloat(marketNode.getAttributes().getNamedItem("x").getTextContent());
										iconInfo.y = Float.parseFloat(marketNode.getAttributes().getNamedItem("y").getTextContent());
										arrIcon.add(iconInfo);
									}
								}
								else if(marketNode.getNodeType()==Node.ELEMENT_NODE && marketNode.getNodeName().equals("imageFrame")) {
									// A frame needs width, height, x, y and id, under the same
									// rule as images.
									FrameInfo frameInfo = new FrameInfo();
									frameInfo.wid = Float.parseFloat(marketNode.getAttributes().getNamedItem("width").getTextContent());
									frameInfo.hei = Float.parseFloat(marketNode.getAttributes().getNamedItem("height").getTextContent());
									frameInfo.x = Float.parseFloat(marketNode.getAttributes().getNamedItem("x").getTextContent());
									frameInfo.y = Float.parseFloat(marketNode.getAttributes().getNamedItem("y").getTextContent());
									frameInfo.id = marketNode.getAttributes().getNamedItem("id").getTextContent();
									arrFrame.add(frameInfo);
								}
							}
						}
					}
				}
			}

		} catch (IOException e) {
			// Checked I/O and parser errors are only printed. The object keeps whatever was read
			// before the failure, for example size 0 and empty lists if the file could not be
			// opened.
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			// The close runs in finally, so the stream is also closed after any error.
			// isFile stays null if opening the file failed.
			try {
				if(isFile != null) {
					isFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
