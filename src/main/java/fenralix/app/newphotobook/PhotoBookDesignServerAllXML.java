/*
 * Reads two XML documents, from streams that Utils.OpenHttpConnection opens on paths under the
 * Utils.getServer base, and turns them into the four public lists: book configurations with their
 * paper options, cover ranges, designs with their items and discount events, and design
 * categories. The constructor builds both paths and calls initDocument, which parses the book
 * configuration document first and the category document second. Each parse has its own try block,
 * so a failure in the first does not stop the second. Both parses share mDocumentXML and
 * rootElement, and the second overwrites them. Failures are printed and swallowed, so callers read
 * whatever the lists hold once construction returns.
 */
package fenralix.app.newphotobook;

import android.content.Context;
import android.util.Log;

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

import fenralix.app.data.PhotoBookDiscountEventInfo;
import fenralix.app.dicabook.CoverRange;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.Utils;

/**
 * 포토북 전체 파라미터 데이터 파싱 클래스
 */

public class PhotoBookDesignServerAllXML {

  /**
   * Holds whichever document parsed last; if a stream is null or parsing throws, it keeps its
   * previous value.
   */
  Document mDocumentXML;

  /**
   * Each entry comes from one product element under book_product_list and is appended in document
   * order.
   */
  public ArrayList<DesignInfo> mAllServerDesignInfos = new ArrayList<>(); //포토북 프리셋 데이터
  /**
   * Filled from cover_range elements, which share the book_product_list parent with product
   * elements and may be interleaved with them.
   */
  public ArrayList<CoverRange> mAllServerRangeInfos = new ArrayList<>(); // 커버 범위 데이터
  /**
   * One entry per category element under category_list in the second document, in document order.
   */
  public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<>(); //디자인 카테고리 데이터
  /**
   * One entry per book element under book_config, each carrying its own list of paper options.
   */
  public ArrayList<BookConfig> mAllServerBookConfigInfos = new ArrayList<>(); //포토북 설정 데이터

  /**
   * Root of mDocumentXML, reassigned together with it by each successful parse.
   */
  Element rootElement;

  /**
   * Both paths are set once in the constructor, and initDocument reads only these fields to find
   * its sources.
   */
  private String xmlPath = "";
  private String categoryxmlPath = "";

  /**
   * All fetching and parsing happens during construction, so no separate load call is needed
   * before reading the lists.
   */
  public PhotoBookDesignServerAllXML(Context context)
  {
    xmlPath = Utils.getServer(context) + "/download/photobook_s8/book_config.asp";
    categoryxmlPath = Utils.getServer(context) + "/download/photobook_s8/category.asp";
    initDocument();
  }

  /**
   * Calling this again reads both sources again and appends to the existing lists, since nothing
   * here clears them.
   */
  public void initDocument(){
    InputStream is = null;
    try
    {
      is = Utils.OpenHttpConnection(xmlPath);
      // A null stream skips the whole first document, and the method goes straight on to the
      // categories.
      if (is != null)
      {
        DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentbuilder = null;
        documentbuilder = documentbuilderfactory.newDocumentBuilder();
        // The DOM parse reads the whole document before any list is touched. A malformed response
        // therefore throws SAXException here with nothing added. A NumberFormatException during
        // the walk below ends the walk, leaving the entries added so far in the lists.
        mDocumentXML = documentbuilder.parse(is);
        rootElement = mDocumentXML.getDocumentElement();
        // Only direct children of the root are examined; book_config and book_product_list
        // sections are matched by name, and anything else is skipped.
        NodeList list_node_main = rootElement.getChildNodes();
        for (int i=0; i<list_node_main.getLength(); i++) {
          Node node = list_node_main.item(i);
          // The ELEMENT_NODE test drops the whitespace text nodes the DOM keeps between tags, so
          // indentation in the response never produces entries.
          if(node.getNodeType() == Node.ELEMENT_NODE &&
                  list_node_main.item(i).getNodeName().equals("book_config")){
              NodeList list_node_main2 = list_node_main.item(i).getChildNodes();

              for (int j=0; j<list_node_main2.getLength(); j++)
              {
                // A BookConfig and paper list are made for every child, but only book elements
                // reach the add below, so text nodes leave nothing behind.
                BookConfig bookwere = new BookConfig();
                ArrayList<BookConfig.PaperInfo> listPaperinfo = new ArrayList<>();
                listPaperinfo.clear();
                if (list_node_main2.item(j).getNodeType() == Node.ELEMENT_NODE &&
                        list_node_main2.item(j).getNodeName().equals("book"))
                {
                  Element e = (Element) list_node_main2.item(j);
                  // The DOM getAttribute returns an empty string for a missing attribute, so these
                  // fields are empty rather than null when the attribute is absent.
                  bookwere.type = e.getAttribute("type");
                  bookwere.size = e.getAttribute("size");
                  bookwere.cover = e.getAttribute("cover");
                  NodeList listPaper = list_node_main2.item(j).getChildNodes();
                  // Only paper children count; a book without any is still added, with an empty
                  // paperInfos list.
                  for(int k=0; k<listPaper.getLength(); k++)
                  {
                    if (listPaper.item(k).getNodeType() == Node.ELEMENT_NODE &&
                            listPaper.item(k).getNodeName().equals("paper"))
                    {
                      BookConfig.PaperInfo paper = new BookConfig.PaperInfo();
                      Element e2 = (Element) listPaper.item(k);
                      // Prices and page limits are kept as raw strings and are not checked for
                      // numbers here.
                      paper.code = e2.getAttribute("code");
                      paper.selling_price = e2.getAttribute("selling_price");
                      paper.discount_price = e2.getAttribute("discount_price");
                      paper.page_price = e2.getAttribute("page_price");
                      paper.min = e2.getAttribute("min");
                      paper.max = e2.getAttribute("max");
                      listPaperinfo.add(paper);
                    }
                  }
                  bookwere.paperInfos = listPaperinfo;
                  // Books are appended in document order, so a repeated type, size and cover
                  // combination appears twice.
                  mAllServerBookConfigInfos.add(bookwere);
                }
              }
          }
          else if (list_node_main.item(i).getNodeType() == Node.ELEMENT_NODE &&
                  list_node_main.item(i).getNodeName().equals("book_product_list"))
          {
              // Inside book_product_list, cover_range and product children are told apart by name,
              // and each goes to its own list.
              NodeList list_node_sub = list_node_main.item(i).getChildNodes();
              for (int j = 0; j< list_node_sub.getLength(); j++){
                  //여기있는게 info 하나
                  CoverRange copyRange = new CoverRange();
                  ArrayList<CoverRange.RangeInfo> listRangeinfo = new ArrayList<>();
                  listRangeinfo.clear();
                  if (list_node_sub.item(j).getNodeType() == Node.ELEMENT_NODE &&
                          list_node_sub.item(j).getNodeName().equals("cover_range"))
                  {
                      Element e = (Element) list_node_sub.item(j);
                      copyRange.id = e.getAttribute("id");
                      copyRange.type = e.getAttribute("type");
                      // Both edit dimensions must be non-empty. If either is missing, both are
                      // left as CoverRange sets them, so a half-given pair is ignored rather than
                      // partly applied.
                      if (!e.getAttribute("edit_width").isEmpty() && !e.getAttribute("edit_height").isEmpty())
                      {
                          // Float.valueOf ignores surrounding whitespace, so " 210.5 " parses. A
                          // non-numeric value throws NumberFormatException.
                          copyRange.edit_width = Float.valueOf(e.getAttribute("edit_width"));
                          copyRange.edit_height = Float.valueOf(e.getAttribute("edit_height"));
                      }

                      NodeList listRange = list_node_sub.item(j).getChildNodes();
                      for (int k = 0; k < listRange.getLength(); k++) {
                          if (listRange.item(k).getNodeType() == Node.ELEMENT_NODE &&
                                  listRange.item(k).getNodeName().equals("range_info")) {
                              CoverRange.RangeInfo rangeinfo = new CoverRange.RangeInfo();
                              Element e2 = (Element) listRange.item(k);
                              // range, width and height are required: a missing one yields an
                              // empty string, which makes the parse throw, and the walk stops
                              // before this cover range is added. Integer.valueOf, unlike
                              // Float.valueOf, does not trim whitespace.
                              rangeinfo.range = Integer.valueOf(e2.getAttribute("range"));
                              rangeinfo.width = Float.valueOf(e2.getAttribute("width"));
                              rangeinfo.height = Float.valueOf(e2.getAttribute("height"));
                              // img is assigned only when present, so an absent img keeps the
                              // RangeInfo default instead of becoming an empty string.
                              if (e2.hasAttribute("img"))
                              {
                                  rangeinfo.img = e2.getAttribute("img");
                              }
                              listRangeinfo.add(rangeinfo);
                          }
                      }
                      // The cover range is added only after all its range_info children have
                      // parsed, so a failure partway through leaves no half-built entry in
                      // mAllServerRangeInfos.
                      copyRange.rangeInfos = listRangeinfo;
                      mAllServerRangeInfos.add(copyRange);
                  }
                  else if (list_node_sub.item(j).getNodeType() == Node.ELEMENT_NODE &&
                          list_node_sub.item(j).getNodeName().equals("product"))
                  {
                      // A product's fields are filled from its child elements in document order. A
                      // repeated child name overwrites the earlier text value, while item and
                      // event children accumulate.
                      DesignInfo intent = new DesignInfo();
                      ArrayList<DesignInfo.ConfigItemInfo> listConfiginfo = new ArrayList<>();
                      listConfiginfo.clear();
                      NodeList list_node_sub_sub = list_node_sub.item(j).getChildNodes();
                      for (int k = 0; k < list_node_sub_sub.getLength(); k++)
                      {
                          if (list_node_sub_sub.item(k).getNodeType() == Node.ELEMENT_NODE &&
                                  list_node_sub_sub.item(k).getNodeName().equals("book_type"))
                          {
                              // getTextContent returns the text untrimmed, so whitespace around
                              // the value inside the tag stays in the string.
                              intent.book_type = list_node_sub_sub.item(k).getTextContent();
                          }
                          else if (list_node_sub_sub.item(k).getNodeType() == Node.ELEMENT_NODE &&
                                  list_node_sub_sub.item(k).getNodeName().equals("book_form"))
                          {
                              intent.book_form = list_node_sub_sub.item(k).getTextContent();
                          }
                          else if (list_node_sub_sub.item(k).getNodeType() == Node.ELEMENT_NODE &&
                                  list_node_sub_sub.item(k).getNodeName().equals("version"))
                          {
                              // Integer.parseInt does not trim, so the text must be the bare
                              // digits. Surrounding whitespace or a newline inside the tag throws
                              // NumberFormatException, which ends this walk.
                              intent.version = Integer.parseInt(list_node_sub_sub.item(k).getTextContent());
                          }
                          else if (list_node_sub_sub.item(k).getNodeType() == Node.ELEMENT_NODE &&
                                  list_node_sub_sub.item(k).getNodeName().equals("size"))
                          {
                              // Float.parseFloat tolerates surrounding whitespace here, unlike the
                              // Integer.parseInt used for version.
                              intent.size = Float.parseFloat(list_node_sub_sub.item(k).getTextContent());
                          }
                          else if (list_node_sub_sub.item(k).getNodeType() == Node.ELEMENT_NODE &&
                                  list_node_sub_sub.item(k).getNodeName().equals("name"))
                          {
                              intent.name = list_node_sub_sub.item(k).getTextContent();
                          }
                          else if (list_node_sub_sub.item(k).getNodeType() == Node.ELEMENT_NODE &&
                                  list_node_sub_sub.item(k).getNodeName().equals("book_content"))
                          {
                              intent.book_content = list_node_sub_sub.item(k).getTextContent();
                          }
                          else if (list_node_sub_sub.item(k).getNodeType() == Node.ELEMENT_NODE &&
                                  list_node_sub_sub.item(k).getNodeName().equals("category_code"))
                          {
                              intent.category_code = list_node_sub_sub.item(k).getTextContent();
                          }
                          else if (list_node_sub_sub.item(k).getNodeType() == Node.ELEMENT_NODE &&
                                  list_node_sub_sub.item(k).getNodeName().equals("need_img"))
                          {
                              intent.need_img = list_node_sub_sub.item(k).getTextContent();
                          }
                          else if (list_node_sub_sub.item(k).getNodeType() == Node.ELEMENT_NODE &&
                                  list_node_sub_sub.item(k).getNodeName().equals("delegate_img"))
                          {
                              // Both cover images come from attributes of one delegate_img
                              // element; a missing attribute gives an empty string.
                              Element e = (Element) list_node_sub_sub.item(k);
                              intent.hard_img = e.getAttribute("hard_cover_img");
                              intent.soft_img = e.getAttribute("soft_cover_img");
                          }
                          else if (list_node_sub_sub.item(k).getNodeType() == Node.ELEMENT_NODE &&
                                  list_node_sub_sub.item(k).getNodeName().equals("item"))
                          {
                              DesignInfo.ConfigItemInfo configinfo = new DesignInfo.ConfigItemInfo();
                              Element e = (Element) list_node_sub_sub.item(k);
                              configinfo.type = e.getAttribute("type");
                              configinfo.size = e.getAttribute("size");
                              // Only items of type "cover" feed design_select, which joins their
                              // sizes with underscores: cover items sized 20, 25 and 30, in that
                              // order, give "20_25_30". Other types leave it unchanged.
                              if (configinfo.type.equals("cover")) {
                                  // The first cover size is stored bare and later ones get a
                                  // leading underscore, which relies on design_select starting
                                  // equal to the empty string.
                                  if (intent.design_select.equals(""))
                                  {
                                      intent.design_select = configinfo.size;
                                  }
                                  else {
                                      intent.design_select += ("_" + configinfo.size);
                                  }
                              }

                              configinfo.sort = e.getAttribute("sort");
                              configinfo.background_xml = e.getAttribute("background_xml");
                              configinfo.layout_xml = e.getAttribute("layout_xml");
                              configinfo.deco_xml = e.getAttribute("deco_xml");
                              configinfo.thumb = e.getAttribute("thumb");
                              listConfiginfo.add(configinfo);
                          }
                          else if (list_node_sub_sub.item(k).getNodeType() == Node.ELEMENT_NODE &&
                                  list_node_sub_sub.item(k).getNodeName().equals("event")) {

                              // Each event element becomes its own entry. Every attribute is
                              // optional and is copied only when present, so absent ones keep the
                              // PhotoBookDiscountEventInfo defaults.
                              PhotoBookDiscountEventInfo eventInfo = new PhotoBookDiscountEventInfo();
                              Element e = (Element) list_node_sub_sub.item(k);
                              if (e.hasAttribute("size"))
                              {
                                  eventInfo.size = e.getAttribute("size");
                              }
                              if (e.hasAttribute("cover"))
                              {
                                  eventInfo.cover = e.getAttribute("cover");
                              }
                              if (e.hasAttribute("discount_price"))
                              {
                                  // A present but empty or non-integer value, such as "1,000" or
                                  // "12.5", makes Integer.parseInt throw and ends the walk before
                                  // this product is added.
                                  eventInfo.discountPrice = Integer.parseInt(e.getAttribute("discount_price"));
                              }
                              if (e.hasAttribute("page_price"))
                              {
                                  eventInfo.pagePrice = Integer.parseInt(e.getAttribute("page_price"));
                              }
                              if (e.hasAttribute("premium_page_price"))
                              {
                                  eventInfo.premiumPagePrice = Integer.parseInt(e.getAttribute("premium_page_price"));
                              }
                              if (e.hasAttribute("gp"))
                              {
                                  eventInfo.gp = Integer.parseInt(e.getAttribute("gp"));
                              }
                              if (e.hasAttribute("mp"))
                              {
                                  eventInfo.mp = Integer.parseInt(e.getAttribute("mp"));
                              }
                              if (e.hasAttribute("pp"))
                              {
                                  eventInfo.pp = Integer.parseInt(e.getAttribute("pp"));
                              }
                              if (e.hasAttribute("img"))
                              {
                                  eventInfo.img = e.getAttribute("img");
                              }
                              // Events go straight onto the DesignInfo's own list, while items are
                              // gathered in listConfiginfo and attached below.
                              intent.discountEventList.add(eventInfo);
                          }
                      }
                      intent.items = listConfiginfo;
                      // The product is added only after all its children have parsed, so a parse
                      // failure inside it drops the product as a whole.
                      mAllServerDesignInfos.add(intent);
                  }
              }
          }
        }
      }
    } catch (IOException e)
    {
      // Each caught failure is only printed; entries added before it stay, and the category
      // section below still runs. Runtime exceptions other than NumberFormatException are not
      // caught here.
      e.printStackTrace();
    } catch (ParserConfigurationException e)
    {
      e.printStackTrace();
    }catch (SAXException e)
    {
      e.printStackTrace();
    }catch (NumberFormatException e)
    {
      e.printStackTrace();
    }

    // Closing comes after the catches, so the stream is closed whether the walk finished or
    // stopped on a caught exception.
    if (is != null)
    {
      try
      {
        is.close();
      } catch (IOException e)
      {
        e.printStackTrace();
      }
    }

    // A separate stream and try block keep the category parse independent of how the first
    // document ended.
    InputStream is2 = null;

    try
    {
      is2 = Utils.OpenHttpConnection(categoryxmlPath);
      if (is2 != null)
      {
        DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentbuilder = null;
        documentbuilder = documentbuilderfactory.newDocumentBuilder();
        // A successful parse reassigns the shared document, and rootElement is reassigned on the
        // next line, so from here on both refer to the category document.
        mDocumentXML = documentbuilder.parse(is2);
        rootElement = mDocumentXML.getDocumentElement();
        // Holds the child under examination in the innermost loop; each branch reads it right
        // after it is set.
        Node NODE_3 = null;
        NodeList list_node_main = rootElement.getChildNodes();
        // Only category_list sections under the root are read, and within them only category
        // elements; other nodes are skipped.
        for (int i=0; i<list_node_main.getLength(); i++) {
          if(list_node_main.item(i).getNodeType() == Node.ELEMENT_NODE &&
                  list_node_main.item(i).getNodeName().equals("category_list")){

              NodeList list_node_main2 = list_node_main.item(i).getChildNodes();

              for (int j=0; j<list_node_main2.getLength(); j++)
              {
                  if (list_node_main2.item(j).getNodeType() == Node.ELEMENT_NODE &&
                          list_node_main2.item(j).getNodeName().equals("category"))
                  {
                      // One DesignCategoryInfo per category. As with products, a repeated child
                      // name overwrites earlier text, while event children accumulate.
                      DesignCategoryInfo intent = new DesignCategoryInfo();
                      NodeList list_node_sub_sub = list_node_main2.item(j).getChildNodes();
                      for (int k = 0; k < list_node_sub_sub.getLength(); k++)
                      {
                          NODE_3 = list_node_sub_sub.item(k);
                          if (NODE_3.getNodeType() == Node.ELEMENT_NODE &&
                                  NODE_3.getNodeName().equals("code"))
                          {
                              intent.code = NODE_3.getTextContent();
                              // Logs every parsed code at error level under a fixed tag, once per
                              // code element.
                              Log.e("Parse ThemeCategory", "code = " + intent.code);
                          }
                          else if (NODE_3.getNodeType() == Node.ELEMENT_NODE &&
                                  NODE_3.getNodeName().equals("name"))
                          {
                              intent.name = NODE_3.getTextContent();
                          }
                          else if (NODE_3.getNodeType() == Node.ELEMENT_NODE &&
                                  NODE_3.getNodeName().equals("sort"))
                          {
                              // sort must be bare digits because Integer.parseInt does not trim;
                              // surrounding whitespace throws and stops the walk before this
                              // category is added.
                              intent.sort = Integer.parseInt(NODE_3.getTextContent());
                          }
                          else if (NODE_3.getNodeType() == Node.ELEMENT_NODE &&
                                  NODE_3.getNodeName().equals("btn_on"))
                          {
                              intent.btn_on = NODE_3.getTextContent();
                          }
                          else if (NODE_3.getNodeType() == Node.ELEMENT_NODE &&
                                  NODE_3.getNodeName().equals("btn_out"))
                          {
                              intent.btn_out = NODE_3.getTextContent();
                          }
                          else if (NODE_3.getNodeType() == Node.ELEMENT_NODE &&
                                  NODE_3.getNodeName().equals("event"))
                          {
                              // Category events follow the same rules as product events: only
                              // present attributes are copied, and numeric ones must parse as
                              // integers.
                              PhotoBookDiscountEventInfo eventInfo = new PhotoBookDiscountEventInfo();
                              Element e = (Element) NODE_3;
                              if (e.hasAttribute("size"))
                              {
                                  eventInfo.size = e.getAttribute("size");
                              }
                              if (e.hasAttribute("cover"))
                              {
                                  eventInfo.cover = e.getAttribute("cover");
                              }
                              if (e.hasAttribute("discount_price"))
                              {
                                  eventInfo.discountPrice = Integer.parseInt(e.getAttribute("discount_price"));
                              }
                              if (e.hasAttribute("page_price"))
                              {
                                  eventInfo.pagePrice = Integer.parseInt(e.getAttribute("page_price"));
                              }
                              if (e.hasAttribute("premium_page_price"))
                              {
                                  eventInfo.premiumPagePrice = Integer.parseInt(e.getAttribute("premium_page_price"));
                              }
                              if (e.hasAttribute("gp"))
                              {
                                  eventInfo.gp = Integer.parseInt(e.getAttribute("gp"));
                              }
                              if (e.hasAttribute("mp"))
                              {
                                  eventInfo.mp = Integer.parseInt(e.getAttribute("mp"));
                              }
                              if (e.hasAttribute("pp"))
                              {
                                  eventInfo.pp = Integer.parseInt(e.getAttribute("pp"));
                              }
                              if (e.hasAttribute("img"))
                              {
                                  eventInfo.img = e.getAttribute("img");
                              }
                              intent.discountEventList.add(eventInfo);
                          }
                      }

                      // A category is added only after all its children have parsed, so the list
                      // keeps document order and a failing category is left out along with every
                      // later one.
                      mDesignCategoryInfos.add(intent);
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
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }

    // As with the first stream, closing after the catches covers both normal completion and the
    // caught failures.
    if (is2 != null) {
      try {
        is2.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }



  }
}
