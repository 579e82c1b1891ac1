/*
 * Holds one shopping-cart entry. `type` selects the product family, and `idx` and `photobookidx`
 * are keys for loading that product's detail records through DbAdapter. The getNew…/get…Info
 * methods load each detail record on first use and keep it in a field. The getBookType,
 * getProductName, getProductName1, getSizeOfProduct and getCoverOfProduct methods branch on `type`
 * to build order codes, labels, sizes and cover codes, and some of them read those cached details.
 * calcuPrintSizeCount fills the per-size counts from photoList, and getSizeOfProduct reads those
 * counts for plain prints (type 0).
 */
package fenralix.app.data;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import fenralix.app.aluminum.AluminumFrameInfo;
import fenralix.app.bigprint.BigPrintInfo;
import fenralix.app.canvas.CanvasFrameInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.diagonal.DiagonalFrameInfo;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.download.FrameLibraryServerXML;
import fenralix.app.download.PhoneCase9ServerXML;
import fenralix.app.download.PhoneCaseServerXML;
import fenralix.app.download.PhotoFrameServerXML;
import fenralix.app.fourcut.FourCutInfo;
import fenralix.app.instagrambook.InstagramBook;
import fenralix.app.kidsgom.KidsBookInfo;
import fenralix.app.longsticker.LongStickerProductInfo;
import fenralix.app.mask.MaskInfo;
import fenralix.app.namesticker.NameStickerTemplate;
import fenralix.app.newcalendar.NewCalendarInfo;
import fenralix.app.newphotobook.PhotoBookInfo;
import fenralix.app.newphotoframe.NewPhotoFrameInfo;
import fenralix.app.output.OutputInfo;
import fenralix.app.photocard.PhotoCard;
import fenralix.app.sticker.StickerProductInfo;
import fenralix.app.transparentphotocard.TransPhotoCard;
import fenralix.app.utils.GlobalFunction;

/**
 * Serializable, and none of the cache fields below is transient, so any cached detail object that
 * is non-null when the entry is serialized must itself be Serializable or writing the entry fails.
 */
public class CartInfo implements Serializable {
	/**
	 * Key for the detail lookups that are made per cart row: photo, canvas, aluminum and diagonal
	 * frames, big print, banner, four-cut, mug, tumbler, button, metal frame and photo pack.
	 */
	public long idx;
	
	public int price = 0;
	public String basket_no = "";
	public String server_no = "";
	public String url_path = "";
	public String userid = "";
	
	public int m_nPrintType = 1;
	/**
	 * Also used by getFrameLibraryInfo as the id of the FrameLibrary entry.
	 */
	public int m_nPaperType = 1; // 종이 종류
	public int m_nCompenType = 1;
	/**
	 * For frames (type 2), this is matched against PhotoFrameInfo.id in getPhotoFrameInfo.
	 */
	public int m_nPrintSize = 0; // 액자 사이즈
	public int m_nPageCount = 1; // 장수
	public int m_nTakenDate = -1;
	
	public int count;
	public boolean selected;
	
	// 0 : 일반사진인화
	// 1 : 포토북
	// 2 : 포토액자
	// 3 : 폰케이스
	// 4 : 포토달력
	// 5 : 인화상품
	// 6 : 메탈액자
	// 7 : 포토팩
	// 8 : 인스타그램포토북
	// 9 : 포토달력
	// 10 : 인화포토북
	// 11 : 키즈북
	// 12 : 포토북
	// 14 : 미니배너
	// 15 : 포토버튼
	// 16 : 머그컵
	// 17 : 아이챌린지포토팩
	// 18 : 출력상품
	// 19 : 인생컷
	// 20 : 캔버스액자
	// 21 : 스티커
	// 22 : 텀블러
	// 23 : 대형출력
	// 24 : 알루미늄액자
	// 25 : 투명포토카드
	// 26 : 포토카드
	// 27 : 네임스티커
	// 28 : 원목사선액자
	// 29 : 마스크
	// 30 : 롱포토 스티커
	public int type;
	
	/**
	 * Key for the detail lookups that are made per product record: photo book, calendars, dica
	 * book, output, sticker, mask, photo cards, name sticker, kids book, long sticker and
	 * Instagram book.
	 */
	public long photobookidx;
	
	public String mProductSize;
	public int mUploadStatus;
	public int mUploadProgress;
	
	public int mCouponUsedPrice;
	public int mCouponUid;
	public int m_nCantUpload;
	
	/**
	 * getPhotoFrameInfo sets this to 1 when the frame size is found only in the mat list. Nothing
	 * in this class sets it back to 0.
	 */
	public int m_nFrameType;
	
	/**
	 * Per-size totals of page counts. calcuPrintSizeCount rebuilds them from photoList, and
	 * getSizeOfProduct reads them for type 0.
	 */
	public int m_n34Count;
	public int m_n35Count;
	public int m_nD4Count;
	public int m_n46Count;
	public int m_n57Count;
	public int m_n68Count;
	public int m_n810Count;
	public int m_nA4Count;
	public int m_n1014Count;
	public int m_n1114Count;
	public int m_n1217Count;	
	
	/**
	 * The copy constructor shares this list instead of copying it.
	 */
	public ArrayList<PrintPhoto> photoList = new ArrayList<PrintPhoto>();
	
	// for product type
	public String m_phoneSize = ""; // for Phone Case
	public String m_caseId = ""; // for Phone Case
	public int m_caseType; // for Phone Case
	
	public int m_n34ExtraCount;
	public int m_n35ExtraCount;
	public int m_nD4ExtraCount;
	public int m_n46ExtraCount;
	public int m_n57ExtraCount;
	public int m_n68ExtraCount;
	public int m_n810ExtraCount;
	public int m_nA4ExtraCount;
	public int m_n1014ExtraCount;
	public int m_n1114ExtraCount;
	public int m_n1217ExtraCount;
	
	/**
	 * Lazily filled caches keyed by photobookidx. Each stays null until its getter runs and the
	 * database returns a record.
	 */
	private PhotoBookInfo curNewPhotoBook = null;
	private NewCalendarInfo curNewCalendar = null;
	private DicaBookInfo curDicaBook = null;
	private OutputInfo mCurOutput = null;
	private StickerProductInfo mCurSticker = null;
	private MaskInfo mCurMask = null;
	private TransPhotoCard transPhotoCard = null;
	private PhotoCard photoCard = null;
	private NameStickerTemplate nameStickerTemplate = null;
	private KidsBookInfo curKidsBook = null;
	private LongStickerProductInfo curLongSticker = null;
	private InstagramBook curInstagramBook = null;
	private CalendarInfo curCalendar = null;
	
	/**
	 * Package-visible caches keyed by idx instead of photobookidx.
	 */
	NewPhotoFrameInfo mPhotoFrame = null;
	CanvasFrameInfo mCanvasFrame = null;
	BigPrintInfo bigPrintInfo = null;
	AluminumFrameInfo aluminumFrameInfo = null;
	DiagonalFrameInfo diagonalFrameInfo = null;
	XbannerPhotoInfo mXbanner = null;
	FourCutInfo mFourCut = null;
	MugCupInfo mMugCup = null;
	TumblerInfo mTumblerInfo  = null;
	PhotoBtnPhotoInfo mPhotoBtn = null;
	
	public boolean mFaceDetectionGuide;
	
	public CartInfo() {
		idx = 0;
		m_nPaperType = 1;
		count = 0;
		selected = false;
		type = 0;
		photobookidx = 0;
		m_nPaperType = 1;
		mFaceDetectionGuide = false;
	}
	
	/**
	 * Copies the scalar fields and shares two references, photoList and curCalendar. Fields not
	 * assigned here keep their defaults in the copy, so the copy reloads those detail caches on
	 * demand. These include mProductSize, the Extra counts and every other cache.
	 */
	public CartInfo(CartInfo info) {
		idx = info.idx;
		count = info.count;
		type = info.type;
		photobookidx = info.photobookidx;;	
				
		price = info.price;
		basket_no = info.basket_no;
		server_no = info.server_no;
		url_path = info.url_path;
		userid = info.userid;
		
		m_nPrintType = info.m_nPrintType;
		m_nPaperType = info.m_nPaperType;
		m_nCompenType = info.m_nCompenType;
		m_nPrintSize = info.m_nPrintSize;
		m_nPageCount = info.m_nPageCount;
		m_nTakenDate = info.m_nTakenDate;
		
		m_phoneSize = info.m_phoneSize;
		m_caseId = info.m_caseId;
		m_caseType = info.m_caseType;
		
		m_n34Count = info.m_n34Count;
		m_n35Count = info.m_n35Count;
		m_nD4Count = info.m_nD4Count;
		m_n46Count = info.m_n46Count;
		m_n57Count = info.m_n57Count;
		m_n68Count = info.m_n68Count;
		m_n810Count = info.m_n810Count;
		m_nA4Count = info.m_nA4Count;
		m_n1014Count = info.m_n1014Count;
		m_n1114Count = info.m_n1114Count;
		m_n1217Count = info.m_n1217Count;
						
		selected = info.selected;
		
		mUploadStatus = info.mUploadStatus;
		mUploadProgress = info.mUploadProgress;
				
		mCouponUsedPrice = info.mCouponUsedPrice;
		mCouponUid = info.mCouponUid;
		m_nCantUpload = info.m_nCantUpload;
				
		// Both entries now hold the same list object. Adding or removing photos through either one
		// changes what calcuPrintSizeCount sees in both.
		photoList = info.photoList;	
		
		curCalendar = info.curCalendar;
		
		m_nFrameType = info.m_nFrameType;
		mFaceDetectionGuide = info.mFaceDetectionGuide;
	}
	
	// 상품 종류별 주문 북타입 코드
	public String getBookType(Context context) {
		if (type==0) {
			return "G";
		} else if (type==19) {
			return "G";
		} else if (type==1 || type==12) {
			return "H";	
		} else if (type==2) {
			
			return "I";	
		} else if (type==3) {
			return "UU";				  	
		} else if (type==4) {				// calender
			DbAdapter db = new DbAdapter(context);
			db.open();
			NewCalendarInfo info = getNewCalendar(db);
			db.close();						
			// An S8 calendar with a non-empty stored book type returns that type. For example,
			// version "S8" with book type "" falls through; product type 33 then gives "DD", and
			// any other product type gives "CC".
			if(info.m_nProductVersion != null && info.m_nProductVersion.equals("S8") &&
					info.m_nBookType != null && !info.m_nBookType.equals("")) {
				return info.m_nBookType;
			}
			
			if (info.m_nProductType == 33) {
				return "DD";
			}
					
			return "CC";		  	
		} else if (type==9) {
			DbAdapter db = new DbAdapter(context);
			db.open();
			NewCalendarInfo info = getNewCalendar(db);
			db.close();						
			// Same rule as the type 4 branch above.
			if(info.m_nProductVersion != null && info.m_nProductVersion.equals("S8") &&
					info.m_nBookType != null && !info.m_nBookType.equals("")) {
				return info.m_nBookType;
			}
			
			if (info.m_nProductType == 33) {
				return "DD";
			}
					
			return "CC";			  	
		} else if (type==10) {
			DbAdapter db = new DbAdapter(context);
			db.open();
			DicaBookInfo dicaBookInfo = getDicaBook(db);
			db.close();		
				
			// The version picks the base code: 1 gives "HA" and anything else gives "HB". The
			// simple-book and pro-book checks then override it in that order. If both checks
			// matched, "SS" would win because it is tested last.
			String bookType = "";
			if(dicaBookInfo.m_nVersion == 1) {
				bookType = "HA";
			} else {
				bookType = "HB";
			}
			
			if(GlobalFunction.isSimpleBook(dicaBookInfo.m_nProductType)) {
				bookType = "HC";
			}
			if(GlobalFunction.isProBook(dicaBookInfo.m_nProductType)) {
				bookType = "SS";
			}
			
			return bookType;
		} else if (type==20) {
			return "WD";
		} else if (type==6) {
			return "YA";
		} else if (type==7) {
			return "UT";
		} else if (type==17) {
			return "UZ";
		} else if (type==8) {
			return "HS";
		} else if (type==11) {
			return "HK";
		} else if (type==14) {
			return "HX";
		} else if (type==16) {
			return "YG";
		} else if (type==15) {
			return "HN";
		} else if (type==18) {
			DbAdapter db = new DbAdapter(context);
			db.open();
			OutputInfo info = getOutput(db);
			db.close();	
			
			// Output product type 22 is ordered under the same "G" code as plain prints. Every
			// other output product is ordered as "NA".
			if(info.m_nProductType != 22) { 	// 디자인증명사진 제외
				return "NA";
			}
			return "G";			
		} else if (type==21) {
			DbAdapter db = new DbAdapter(context);
			db.open();
			StickerProductInfo info = getSticker(db);
			db.close();	
	
			// Sticker product types 5, 7, 8, 12 and 13 each have their own code, 9 to 11 share
			// "TB", and any other value gives "NR".
			if(info.m_nProductType == 5) {
				return "NQ";
			} else if(info.m_nProductType == 7) {
				return "NM";
			} else if(info.m_nProductType == 8) {
				return "NS";
			} else if(info.m_nProductType == 13) {
				return "NJ";
			} else if(info.m_nProductType == 12) {
				return "TD";
			} else if(info.m_nProductType == 9 ||
					  info.m_nProductType == 10 ||
					  info.m_nProductType == 11) {
				return "TB";
			} else {
				return "NR";
			}
		} else if (type==22) {
			return "NU";
		} else if (type==23) {
			return "LL";			
		} else if (type==24) {			
			return "LB";
		} else if (type==29) {			
			return "TM2";		
		} else if (type==28) {			
			return "LD";		
		} else if (type==25) {			
			return "ND";		
		} else if (type==26) {			
			return "NF";	
		} else if (type==27) {			
			return "NV";
		} else if (type==30) {			
			return "NH";
 		} else if (type==32) {						
 			return "CE";
		} else if (type==35) {						
 			return "CE";		
 		} else { 
			return "G";
		}
	}
	
	/**
	 * Display name for the entry. Calendars (types 4 and 9) choose between two names by product
	 * type 33, dica books by the simple/pro checks, and output by product type 22. Each of those
	 * reads the database through its own short-lived adapter. Any type without a branch gets the
	 * same name as type 0.
	 */
	public String getProductName(Context context) {
		if (type==0) {
			return "사진인화";
		} else if (type==5) {
			return "인화상품";
		} else if (type==19) {
			return "인생컷";
		} else if (type==1 || type==12) {
			return "포토북";		
		} else if (type==2) {
			return "액자";		
		} else if (type==3) {
			return "폰케이스";			
		} else if (type==4) {			// calender
			DbAdapter db = new DbAdapter(context);
			db.open();
			NewCalendarInfo info = getNewCalendar(db);
			db.close();						
			if (info.m_nProductType == 33) {
				return "미니달력";
			} else {
				return "포토달력";
			}			
		} else if (type==9) {
			DbAdapter db = new DbAdapter(context);
			db.open();
			NewCalendarInfo info = getNewCalendar(db);
			db.close();						
			if (info.m_nProductType == 33) {
				return "미니달력";
			} else {
				return "포토달력";
			}	
		} else if (type==10) {
			DbAdapter db = new DbAdapter(context);
			db.open();
			DicaBookInfo dicaBookInfo = getDicaBook(db);
			db.close();			
			
			if(GlobalFunction.isSimpleBook(dicaBookInfo.m_nProductType)) {
				return "심플북";
			}
			if(GlobalFunction.isProBook(dicaBookInfo.m_nProductType)) {
				return "프로포토북";
			}				
			
			return "인화포토북";
		} else if (type==20) {
			return "캔버스액자";
		} else if (type==6) {
			return "메탈액자";
		} else if (type==7) {
			return "포토팩";
		} else if (type==17) {
			return "아이챌린지포토팩";
		} else if (type==8) {
			return "인스타그램 포토북";
		} else if (type==11) {
			return "키즈북";
		} else if (type==14) {
			return "미니배너";
		} else if (type==16) {
			return "머그컵";
		} else if (type==15) {
			return "포토버튼";
		} else if (type==18) {
			DbAdapter db = new DbAdapter(context);
			db.open();
			OutputInfo info = getOutput(db);
			db.close();	
			
			if(info.m_nProductType == 22) {
				return "디자인증면사진";
			}
			return "출력";			
		} else if (type==21) {
			return "스티커";			
		} else if (type==22) {
			return "텀블러";			
		} else if (type==23) {
			return "대형출력";			
		} else if (type==24) {
			return "알루미늄액자";			
		} else if (type==29) {
			return "마스크";
		} else if (type==28) {
			return "원목사선액자";
		} else if (type==26) {
			return "포토카드";
		} else if (type==27) {
			return "네임스티커";
		} else if (type==30) {
			return "롱포토 스티커";
		}
		
		return "사진인화";
	}
	
	/**
	 * A second label set. Unlike getProductName, calendars here need no database read. Types 5, 20
	 * and 21 have no branch and get the default name. Only dica books (10) and output (18) open an
	 * adapter.
	 */
	public String getProductName1(Context context) {
		if (type==0) {
			return "일반사진인화";
		} else if (type==19) {
			return "인생컷";
		} else if (type==1 || type==12) {
			return "포토북";		
		} else if (type==2) {
			return "사진액자";		
		} else if (type==3) {
			return "폰케이스";			
		} else if (type==4) {			
			return "포토달력";			
		} else if (type==9) {
			return "포토달력";			
		} else if (type==10) {
			DbAdapter db = new DbAdapter(context);
			db.open();
			DicaBookInfo dicaBookInfo = getDicaBook(db);
			db.close();			
			
			if(GlobalFunction.isSimpleBook(dicaBookInfo.m_nProductType)) {
				return "심플북";
			}
			if(GlobalFunction.isProBook(dicaBookInfo.m_nProductType)) {
				return "프로포토북";
			}
			
			return "인화포토북";
		} else if (type==6) {
			return "메탈액자";
		} else if (type==7) {
			return "포토팩";
		} else if (type==17) {
			return "아이챌린지포토팩";
		} else if (type==8) {
			return "인스타그램북";
		} else if (type==11) {
			return "키즈곰곰북";
		} else if (type==14) {
			return "미니배너";
		} else if (type==16) {
			return "머그컵";
		} else if (type==15) {
			return "포토버튼";
		} else if (type==18) {
			DbAdapter db = new DbAdapter(context);
			db.open();
			OutputInfo info = getOutput(db);
			db.close();	
			
			if(info.m_nProductType == 22) {
				return "디자인증명사진";
			}
			return "출력상품";			
		} else if (type==22) {
			return "텀블러";			
		} else if (type==23) {
			return "대형출력";			
		} else if (type==24) {
			return "알루미늄액자";			
		} else if (type==29) {
			return "마스크";
		} else if (type==28) {
			return "원목사선액자";
		} else if (type==25) {
			return "투명포토카드";
		} else if (type==26) {
			return "포토카드";
		} else if (type==27) {
			return "네임스티커";
		} else if (type==30) {
			return "롱포토 스티커";
		}
		
		return "사진인화";
	}
	
	/**
	 * Unlike the name methods, this takes an adapter the caller has already opened and will close.
	 * Branches whose lookup returns null, and types without a branch, end with an empty string.
	 */
	public String getSizeOfProduct(DbAdapter db, Context context) {
		if(type == 0) {
			// Appends a label for every size whose count is positive, in fixed order and with no
			// separator. For example, a 4x6 count of 3 and an A4 count of 1 give "4x6A4", and
			// all-zero counts give "". The counts are used as last stored, so photoList changes
			// need calcuPrintSizeCount first.
			String school_size = "";
			if(m_n34Count > 0) {
				school_size += "3x4";		
				
			}
			if(m_n35Count > 0) {
				school_size += "3x5";		
			}
			if(m_nD4Count > 0) {
				school_size += "D4";		
			}
			if(m_n46Count > 0) {
				school_size += "4x6";				
				
			}	
			if(m_n57Count > 0) {
				school_size += "5x7";		
			}
			if(m_n68Count > 0) {
				school_size += "6x8";		
			}
			if(m_n810Count > 0) {
				school_size += "8x10";		
			}
			if(m_nA4Count > 0) {
				school_size += "A4";		
			}
			if(m_n1014Count > 0) {
				school_size += "10x14";		
			}
			if(m_n1114Count > 0) {
				school_size += "11x14";		
			}
			if(m_n1217Count > 0) {
				school_size += "12x17";		
			}
			return school_size;
		} else if (type == 12) {
			PhotoBookInfo bookInfo = getNewPhotoBook(db);
			if(bookInfo != null) {
				return GlobalFunction.getPhotoBookSize(bookInfo.m_nProductType);
			}
		} else if (type == 2) {
			// Frame size comes from the frame XML lookup. This can set m_nFrameType to 1 as a side
			// effect.
			PhotoFrameInfo frameInfo = getPhotoFrameInfo();
			if(frameInfo != null) {
				return frameInfo.size;
			}
		} else if (type == 3) {
			// getPhoneCaseInfo always returns a new object, so this branch always returns
			// m_phoneSize.
			PhoneCaseInfo phoneCaseInfo = getPhoneCaseInfo();
			if(phoneCaseInfo != null) {
				return phoneCaseInfo.phoneSize;
			}
		} else if (type == 4) {
			
		} else if (type == 9) {
			NewCalendarInfo info = getNewCalendar(db);
			if(info != null) {
				// Version "S8" calendars use their own size table. Every other version uses the
				// general one.
				if(info.m_nProductVersion != null && info.m_nProductVersion.equals("S8")) {
					return GlobalFunction.getNewCalendarS8SizeStr(info.m_nProductType);
				} else {
					return GlobalFunction.getNewCalendarSizeStr(info.m_nProductType);
				}				
			}			
		} else if (type == 10) {
			DicaBookInfo info = getDicaBook(db);
			if(info != null) {
				return GlobalFunction.getDicaBookSize(info.m_nProductType);
			}
		} else if (type == 6) {
			// Metal frame and photo pack details are read straight from the adapter on each call
			// and are not cached in this entry.
			MetalFrameCartInfo info = db.getMetalFrameCartInfo(idx);
			if(info != null) {
				return GlobalFunction.getMetalFrameSizeString(info.m_nSizeType);
			}
		} else if (type == 7) {
			PhotoPackCartInfo info = db.getPhotoPackCartInfo(idx);
			if(info != null) {
				return info.sizeType;
			}
		} else if (type == 17) {
			PhotoPackCartInfo info = db.getPhotoPackCartInfo(idx);
			if(info != null) {
				return info.sizeType;
			}
		} else if (type == 8) {
			InstagramBook info = getInstagramBook(db);
			
			if(info != null) {
				// Cover types 1 and 2 both give "8x6". Any other cover type falls through to "".
				if(info.m_nCoverType == 1) {
					return "8x6";
				} else if(info.m_nCoverType == 2) {
					return "8x6";
				}				
			}
		} else if (type == 11) {
			KidsBookInfo info = getKidsBook(db);
			
			if(info != null) {
				// Product types 1 and 2 both give "8x8". Any other product type falls through to
				// "".
				if(info.m_nProductType == 1) {
					return "8x8";
				} else if(info.m_nProductType == 2) {
					return "8x8";
				}				
			}
		} else if (type == 14) {
			XbannerPhotoInfo info = db.getXbannerCartInfo(idx);
			if(info != null) {
				return info.m_Design.book_size;
			}
		} else if (type == 16) {
			// Reads the design size from a fresh database record instead of the mMugCup cache. The
			// button and tumbler branches do the same.
			MugCupInfo info = db.getMugCupCartInfo(idx, context);
			if(info != null) {
				return info.m_Design.book_size;
			}
		} else if (type == 15) {
			PhotoBtnPhotoInfo info = db.getPhotoBtnCartInfo(idx, context);
			if(info != null) {
				return info.m_Design.book_size;
			}
		} else if (type == 22) {
			TumblerInfo info = db.getTumblerCartInfo(idx, context);
			if(info != null) {
				return info.m_Design.book_size;
			}
		} else if (type == 25 || type == 26) {
			return "3x5";
		} else if (type == 27) {
			NameStickerTemplate info = getNameSticker(db);
			if(info != null) {
				return info.getSizeString();
			}
		} else if (type == 30) {
			return "55x160";
		}
		
		return "";
	}
	
	/**
	 * Cover code for the order. Most single-item products are a fixed "S". Books take the code
	 * from their product type, and photo packs use their stored cover type. Instagram cover type 1
	 * and kids product type 1 give "H", and value 2 gives "S". Anything unmatched gives "".
	 */
	public String getCoverOfProduct(DbAdapter db) {
		if(type == 0) {
			return "S";		
		} else if (type == 12) {
			PhotoBookInfo bookInfo = getNewPhotoBook(db);
			if(bookInfo != null) {
				return GlobalFunction.getPhotoBookType(bookInfo.m_nProductType);
			}
		} else if (type == 2) {
			return "S";
		} else if (type == 3) {
			return "S";
		} else if (type == 4) {
			return "S";
		} else if (type == 9) {
			return "S";
		} else if (type == 10) {
			DicaBookInfo info = getDicaBook(db);
			if(info != null) {
				return GlobalFunction.getDicaBookType(info.m_nProductType);
			}
		} else if (type == 6) {
			return "S";
		} else if (type == 7) {
			PhotoPackCartInfo info = db.getPhotoPackCartInfo(idx);
			if(info != null) {
				return info.coverType;
			}
		} else if (type == 17) {
			PhotoPackCartInfo info = db.getPhotoPackCartInfo(idx);
			if(info != null) {
				return info.coverType;
			}
		} else if (type == 8) {
			InstagramBook info = getInstagramBook(db);
			
			if(info != null) {
				if(info.m_nCoverType == 1) {
					return "H";
				} else if(info.m_nCoverType == 2) {
					return "S";
				}				
			}
		} else if (type == 11) {
			KidsBookInfo info = getKidsBook(db);
			
			if(info != null) {
				if(info.m_nProductType == 1) {
					return "H";
				} else if(info.m_nProductType == 2) {
					return "S";
				}				
			}
		} else if (type == 14) {
			return "S";
		} else if (type == 16) {
			return "S";
		} else if (type == 15) {
			return "S";
		} else if (type == 22) {
			return "S";
		} else if (type == 26) {
			return "S";		
		} else if (type == 27) {
			return "S";		
		} else if (type == 30) {
			return "S";		
		}
		return "";
	}
	
	/**
	 * Every lazy getter here follows this pattern. The first call queries by the key and keeps the
	 * result. If the query returns null, nothing is cached, so the next call queries again. The
	 * cache is never cleared, so changing photobookidx after a successful load still returns the
	 * old record.
	 */
	public PhotoBookInfo getNewPhotoBook(DbAdapter db) {
		if(curNewPhotoBook == null) {
			curNewPhotoBook = db.getNewPhotoBookInfo(photobookidx);
		}
		
		return curNewPhotoBook;
	}
	
	/**
	 * Both getBookType and the name methods reach the calendar through this cache, so the record
	 * is loaded at most once per entry once it is found.
	 */
	public NewCalendarInfo getNewCalendar(DbAdapter db) {
		if(curNewCalendar == null) {
			curNewCalendar = db.getNewCalendarInfo(photobookidx);
		}
		
		return curNewCalendar;
	}
	
	public DicaBookInfo getDicaBook(DbAdapter db) {
		if(curDicaBook == null) {
			curDicaBook = db.getDicaBookInfo(photobookidx);
		}
		
		return curDicaBook;
	}
	
	public OutputInfo getOutput(DbAdapter db) {
		if(mCurOutput == null) {
			mCurOutput = db.getOutputInfo(photobookidx);
		}
		
		return mCurOutput;
	}
	
	public StickerProductInfo getSticker(DbAdapter db) {
		if(mCurSticker == null) {
			mCurSticker = db.getStickerInfo(photobookidx);
		}
		
		return mCurSticker;
	}
	
	public MaskInfo getMaskInfo(DbAdapter db) {
		if(mCurMask == null) {
			mCurMask = db.getMaskCartInfo(photobookidx);
		}
		
		return mCurMask;
	}
	
	public TransPhotoCard getTransPhotoCard(DbAdapter db) {
		if(transPhotoCard == null) {
			transPhotoCard = db.getTransPhotoCard(photobookidx);
		}
		
		return transPhotoCard;
	}
	
	public PhotoCard getPhotoCard(DbAdapter db) {
		if(photoCard == null) {
			photoCard = db.getPhotoCard(photobookidx);
		}
		
		return photoCard;
	}
	
	public NameStickerTemplate getNameSticker(DbAdapter db) {
		if(nameStickerTemplate == null) {
			nameStickerTemplate = db.getNameSticker(photobookidx);
		}
		
		return nameStickerTemplate;
	}
	
	public KidsBookInfo getKidsBook(DbAdapter db) {
		if(curKidsBook == null) {
			curKidsBook = db.getKidsBookInfo(photobookidx);
		}
		
		return curKidsBook;
	}
	
	public LongStickerProductInfo getLongSticker(DbAdapter db) {
		if(curLongSticker == null) {
			curLongSticker = db.getLongSticker(photobookidx);
		}
		
		return curLongSticker;
	}
	
	public InstagramBook getInstagramBook(DbAdapter db) {
		if(curInstagramBook == null) {
			curInstagramBook = db.getInstagramBookInfo(photobookidx);
		}
		
		return curInstagramBook;
	}
	
	/**
	 * The copy constructor shares this field, so a copy starts with the source's cached calendar,
	 * if any.
	 */
	public CalendarInfo getCalendar(DbAdapter db) {
		if(curCalendar == null) {
			curCalendar = db.getCalendarInfo(photobookidx);
		}
		
		return curCalendar;
	}
		
	// 폰케이스 정보
	public PhoneCaseInfo getPhoneCaseInfo() {
		// Builds a new object from the two phone-case fields on every call, so the result is never
		// null.
		return new PhoneCaseInfo(m_phoneSize, m_caseId);
	}
	
	/**
	 * m_phoneSize must not be null because equals is called on it; the default "" is fine.
	 * "Note9s" selects the second phone list and any other size selects the first. The method
	 * returns the first entry whose size equals m_phoneSize, or null when none does.
	 */
	public PhoneInfo getPhoneInfo(Context mContext) {
		ArrayList<PhoneInfo> infoList = new ArrayList<PhoneInfo>();
		if(!m_phoneSize.equals("Note9s")) {
			infoList.addAll(PhoneCaseServerXML.getPhoneInfoList(mContext, 3));
		} else {
			infoList.addAll(PhoneCase9ServerXML.getPhoneInfoList(mContext, 3));
		}
		
		PhoneInfo item = null;
		for(PhoneInfo info : infoList) {
			if(info.size.equals(m_phoneSize)) {
				item = info;
				break;
			}
		}	
		return item;
	}
	
	/**
	 * Same source choice as getPhoneInfo, but this matches on case id against m_caseId. It returns
	 * null when no entry matches.
	 */
	public CaseInfo getCaseInfo(Context mContext) {
		ArrayList<CaseInfo> infoList = new ArrayList<CaseInfo>();
		if(!m_phoneSize.equals("Note9s")) {
			infoList.addAll(PhoneCaseServerXML.getCaseInfoList(mContext, 3));
		} else {
			infoList.addAll(PhoneCase9ServerXML.getCaseInfoList(mContext, 3));
		}
		
		CaseInfo item = null;
		for(CaseInfo info : infoList) {
			if(info.id.equals(m_caseId)) {
				item = info;
				break;
			}
		}	
		return item;
	}
		
	// 포토액자
	public NewPhotoFrameInfo getNewPhotoFrameInfo(DbAdapter db) {
		if(mPhotoFrame == null) {
			mPhotoFrame = db.getPhotoFrameCartInfo(idx);
		}
		return mPhotoFrame;
	}
			
	public CanvasFrameInfo getCanvasFrameInfo(DbAdapter db) {
		if(mCanvasFrame == null) {
			mCanvasFrame = db.getCanvasFrameCartInfo(idx);
		}
		return mCanvasFrame;
	}
		
	public BigPrintInfo getBigPrintInfo(DbAdapter db) {
		if(bigPrintInfo == null) {
			bigPrintInfo = db.getBigPrintCartInfo(idx);
		}
		return bigPrintInfo;
	}
	
	public AluminumFrameInfo getAluminumInfo(DbAdapter db) {
		if(aluminumFrameInfo == null) {
			aluminumFrameInfo = db.getAluminumCartInfo(idx);
		}
		return aluminumFrameInfo;
	}
	
	public DiagonalFrameInfo getDiagonalInfo(DbAdapter db) {
		if(diagonalFrameInfo == null) {
			diagonalFrameInfo = db.getDiagonalCartInfo(idx);
		}
		return diagonalFrameInfo;
	}
	
	public XbannerPhotoInfo getXbannerInfo(DbAdapter db) {
		if(mXbanner == null) {
			mXbanner = db.getXbannerCartInfo(idx);
		}
		return mXbanner;
	}
	
	/**
	 * The getters that take a context pass it on to the adapter's lookup along with idx.
	 */
	public FourCutInfo getFourCutInfo(DbAdapter db, Context context) {
		if(mFourCut == null) {
			mFourCut = db.getFourCutCartInfo(idx, context);
		}
		return mFourCut;
	}
	
	public MugCupInfo getMugCupInfo(DbAdapter db, Context context) {
		if(mMugCup == null) {
			mMugCup = db.getMugCupCartInfo(idx, context);
		}
		return mMugCup;
	}
	
	public TumblerInfo getTumblerInfo(DbAdapter db, Context context) {
		if(mTumblerInfo == null) {
			mTumblerInfo = db.getTumblerCartInfo(idx, context);
		}
		return mTumblerInfo;
	}
	
	public PhotoBtnPhotoInfo getPhotoBtnInfo(DbAdapter db, Context context) {
		if(mPhotoBtn == null) {
			mPhotoBtn = db.getPhotoBtnCartInfo(idx, context);
		}
		return mPhotoBtn;
	}

	// 액자정보
	public PhotoFrameInfo getPhotoFrameInfo() {
		PhotoFrameServerXML.initLocalDocument();
		
		PhotoFrameInfo itemInfo = null;
		for(PhotoFrameInfo info : PhotoFrameServerXML.mFrameList) {
			if(info.id == m_nPrintSize) {
				itemInfo = info;
				break;
			}
		}
		
		// The mat list is searched only when the frame list has no match. For example, if
		// m_nPrintSize is absent from the frame list but present in the mat list, the mat entry is
		// returned and m_nFrameType becomes 1. If neither list has it, the result is null.
		if(itemInfo == null) {
			for(PhotoFrameInfo info : PhotoFrameServerXML.mMatList) {
				if(info.id == m_nPrintSize) {
					itemInfo = info;
					m_nFrameType = 1; 
					break;
				}
			}
		}
		
		return itemInfo;
	}
	
	/**
	 * Looks up the library whose id equals m_nPaperType, after loading the local library document.
	 * It returns null when no id matches.
	 */
	public FrameLibrary getFrameLibraryInfo() {
		FrameLibraryServerXML.initLocalDocument();
		
		FrameLibrary library = null;
		for(FrameLibrary info : FrameLibraryServerXML.mLibraryList) {
			if(info.id == m_nPaperType) {
				library = info;
				break;
			}				
		}		
		return library;
	}
	
	/**
	 * All counts are reset first, so calling this again does not double them, and an empty
	 * photoList leaves every count at zero.
	 */
	public void calcuPrintSizeCount() {
		m_n34Count = 0;
		m_n35Count = 0;
		m_nD4Count = 0;
		m_n46Count = 0;
		m_n57Count = 0;
		m_n68Count = 0;
		m_n810Count = 0;
		m_nA4Count = 0;
		m_n1014Count = 0;
		m_n1114Count = 0;
		m_n1217Count = 0;
		
		// Adds each photo's page count to the total for its size code. Codes 0 to 6 go in list
		// order, 10 is A4, and 7 to 9 are the three large sizes; any other code is not counted.
		// For example, photos with size 3 and 2 pages, size 3 and 1 page, and size 10 and 4 pages
		// give m_n46Count 3 and m_nA4Count 4.
		for(PrintPhoto photo : photoList) {
			if(photo.m_nPrintSize == 0) {
				m_n34Count+=photo.m_nPageCount;		
				
			}
			else if(photo.m_nPrintSize == 1) {
				m_n35Count+=photo.m_nPageCount;		
			}
			else if(photo.m_nPrintSize == 2) {
				m_nD4Count+=photo.m_nPageCount;		
			}
			else if(photo.m_nPrintSize == 3) {
				m_n46Count+=photo.m_nPageCount;				
				
			}	
			else if(photo.m_nPrintSize == 4) {
				m_n57Count+=photo.m_nPageCount;		
			}
			else if(photo.m_nPrintSize == 5) {
				m_n68Count+=photo.m_nPageCount;		
			}
			else if(photo.m_nPrintSize == 6) {
				m_n810Count+=photo.m_nPageCount;		
			}
			else if(photo.m_nPrintSize == 10) {
				m_nA4Count+=photo.m_nPageCount;		
			}
			else if(photo.m_nPrintSize == 7) {
				m_n1014Count+=photo.m_nPageCount;				
			}
			else if(photo.m_nPrintSize == 8) {
				m_n1114Count+=photo.m_nPageCount;		
			}
			else if(photo.m_nPrintSize == 9) {
				m_n1217Count+=photo.m_nPageCount;		
			}
		}
	}	
}
