/*
 * Stores the app's shopping cart and orders in an Android SQLite database through
 * SQLiteOpenHelper. A caller builds the adapter with a Context and calls open() before any other
 * method, because mDb is only set there; close() releases it. Each cart row has scalar columns
 * that cartValues writes from a CartInfo and getCartList reads back, plus a data blob that toBytes
 * makes with Java serialization and fromBytes restores. Most add methods write through putCart
 * (keyed by cart index) or putBook (keyed by book number), and the getters read through read and
 * readBlob, which match either key. Every order method ends in saveOrder, which stores the whole
 * OrderInfo as a blob beside its order_no and status columns.
 */
package fenralix.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import fenralix.app.aluminum.AluminumFrameInfo;
import fenralix.app.apparel.ApparelProductInfo;
import fenralix.app.bigprint.BigPrintInfo;
import fenralix.app.canvas.CanvasFrameInfo;
import fenralix.app.data.CalendarInfo;
import fenralix.app.data.CartInfo;
import fenralix.app.data.DeliveryInfo;
import fenralix.app.data.MetalFrameCartInfo;
import fenralix.app.data.MetalFrameXmlInfo;
import fenralix.app.data.MugCupInfo;
import fenralix.app.data.OrderInfo;
import fenralix.app.data.PhoneCaseFile;
import fenralix.app.data.PhoneCaseInfo;
import fenralix.app.data.PhotoBtnPhotoInfo;
import fenralix.app.data.PhotoFrameFile;
import fenralix.app.data.PhotoFrameInfo;
import fenralix.app.data.PhotoPackCartInfo;
import fenralix.app.data.PhotoPackThemeInfo;
import fenralix.app.data.PrintPhoto;
import fenralix.app.data.PrintProductCartInfo;
import fenralix.app.data.PrintProductFrameXmlInfo;
import fenralix.app.data.PrintProductXmlInfo;
import fenralix.app.data.TumblerInfo;
import fenralix.app.data.XbannerPhotoInfo;
import fenralix.app.diagonal.DiagonalFrameInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookInfo;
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
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.sticker.StickerProductInfo;
import fenralix.app.transparentphotocard.TransPhotoCard;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

/**
 * The cart and order store (PUBLOGPHOTO database). One CART_INFO row per cart item holds the
 * CartInfo columns plus the item's content serialized into data: the photo list of a print order
 * (type 0), or the product object (photo book, frame, ...). Book-like products are keyed by their
 * m_nBookNo in photobookidx; products edited by cart index get photobookidx = idx. ORDER_INFO holds
 * each OrderInfo (with its cart list and delivery info) serialized, looked up by order_no.
 */
public class DbAdapter {

	private static final String TAG = "DbAdapter";

	/**
	 * Both stay null until open(), so close() and every query need open() to have been called
	 * first.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade, which drops both tables and loses
	 * every stored cart item and order.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_PUBLOGPHOTO = "PUBLOGPHOTO";

	private static final String DATABASE_CART_TABLE = "CART_INFO";
	private static final String DATABASE_ORDER_TABLE = "ORDER_INFO";
	// Defaults follow the CartInfo field defaults.
	private static final String DATABASE_CART_TABLE_CREATE = "create table if not exists CART_INFO (idx integer primary key autoincrement, type integer,"
			+ " photobookidx long default 0, count integer default 1, price integer default 0, basket_no text default '', server_no text default '',"
			+ " url_path text default '', userid text default '', print_type integer default 1, paper_type integer default 1, compen_type integer default 1,"
			+ " print_size integer default 0, page_count integer default 1, taken_date integer default -1, phone_size text default '', case_id text default '',"
			+ " case_type integer default 0, upload_status integer default 0, coupon_uid integer default 0, coupon_price integer default 0,"
			+ " face_guide integer default 0, data blob)";
	/**
	 * Only idx, order_no and status can be queried; delivery info and the cart list exist only
	 * inside the serialized blob. Because of "if not exists", dbTestUpgrade can run this on a
	 * database that already has the table.
	 */
	private static final String DATABASE_ORDER_TABLE_CREATE = "create table if not exists ORDER_INFO (idx integer primary key autoincrement, order_no text, status integer, data blob)";

	/**
	 * The data column is left out, so listing the cart does not load every product blob; values
	 * are read back by column name, so the order here does not matter.
	 */
	private static final String[] CART_COLUMNS = {"idx", "type", "photobookidx", "count", "price", "basket_no", "server_no", "url_path", "userid",
			"print_type", "paper_type", "compen_type", "print_size", "page_count", "taken_date", "phone_size", "case_id", "case_type",
			"upload_status", "coupon_uid", "coupon_price", "face_guide"};

	// OrderInfo.status: 1 주문중(기본값), 2 결제완료, 3 결제실패
	private static final int ORDER_STATUS_PAID = 2;
	private static final int ORDER_STATUS_FAILED = 3;

	/**
	 * SQLiteOpenHelper calls onCreate the first time the database file is opened and onUpgrade
	 * when the stored version is lower than DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_PUBLOGPHOTO, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CART_TABLE_CREATE);
			db.execSQL(DATABASE_ORDER_TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_CART_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_ORDER_TABLE);
			// Recreating happens after the drops, so the tables are empty and use the current
			// schema.
			onCreate(db);
		}
	}

	public DbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * The constructor opens nothing; getWritableDatabase here creates or upgrades the file as
	 * needed, and returning this lets a caller write new DbAdapter(ctx).open().
	 */
	public DbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Creates the tables a database made before them lacks.
	 */
	public void dbTestUpgrade() {
		// "if not exists" leaves existing tables untouched, so columns are never added to a
		// CART_INFO that already exists.
		mDb.execSQL(DATABASE_CART_TABLE_CREATE);
		mDb.execSQL(DATABASE_ORDER_TABLE_CREATE);
	}

	//---장바구니---

	public int getCartCount() {
		// Counts every row of every type, web-made products and book rows included.
		return (int) DatabaseUtils.queryNumEntries(mDb, DATABASE_CART_TABLE);
	}

	/**
	 * Every cart row in the order it was added. Print orders (type 0) come with their photo list
	 * and per-size counts; product objects are read on demand by the get... methods.
	 */
	public ArrayList<CartInfo> getCartList() {
		ArrayList<CartInfo> list = new ArrayList<CartInfo>();
		Cursor cursor = mDb.query(DATABASE_CART_TABLE, CART_COLUMNS, null, null, null, null, "idx");
		while (cursor.moveToNext()) {
			ContentValues v = new ContentValues();
			// The create statement gives every column a default, so rows written by putBook or the
			// web-product methods, which set only a few columns, still read back numbers here (for
			// example count 1 and taken_date -1).
			DatabaseUtils.cursorRowToContentValues(cursor, v);
			CartInfo info = new CartInfo();
			info.idx = v.getAsLong("idx");
			info.type = v.getAsInteger("type");
			info.photobookidx = v.getAsLong("photobookidx");
			info.count = v.getAsInteger("count");
			info.price = v.getAsInteger("price");
			info.basket_no = v.getAsString("basket_no");
			info.server_no = v.getAsString("server_no");
			info.url_path = v.getAsString("url_path");
			info.userid = v.getAsString("userid");
			info.m_nPrintType = v.getAsInteger("print_type");
			info.m_nPaperType = v.getAsInteger("paper_type");
			info.m_nCompenType = v.getAsInteger("compen_type");
			info.m_nPrintSize = v.getAsInteger("print_size");
			info.m_nPageCount = v.getAsInteger("page_count");
			info.m_nTakenDate = v.getAsInteger("taken_date");
			info.m_phoneSize = v.getAsString("phone_size");
			info.m_caseId = v.getAsString("case_id");
			info.m_caseType = v.getAsInteger("case_type");
			info.mUploadStatus = v.getAsInteger("upload_status");
			info.mCouponUid = v.getAsInteger("coupon_uid");
			info.mCouponUsedPrice = v.getAsInteger("coupon_price");
			// cartValues stores 1 or 0, and any positive value reads back as true.
			info.mFaceDetectionGuide = v.getAsInteger("face_guide") > 0;
			if (info.type == 0) {
				// A type 0 row's blob is the photo list, found by the row's own idx. When the blob
				// is missing or unreadable, photos is null and photoList keeps its CartInfo
				// default, and calcuPrintSizeCount still runs on whatever list remains.
				ArrayList<PrintPhoto> photos = read(info.idx, ArrayList.class);
				if (photos != null)
					info.photoList = photos;
				info.calcuPrintSizeCount();
			}
			list.add(info);
		}
		cursor.close();
		return list;
	}

	public void deleteCartInfo(CartInfo info) {
		// Only the row with this idx goes; other rows that share its photobookidx, such as copies
		// of the same book, remain.
		mDb.delete(DATABASE_CART_TABLE, "idx=?", new String[] {String.valueOf(info.idx)});
	}

	/**
	 * Adds info as a new row with the content of the row info.idx. A product keyed by its cart
	 * index gets its own index as key; copies of a book share the book.
	 */
	public void copyCartInfo(CartInfo info) {
		ContentValues v = cartValues(info);
		v.put("data", readBlob(info.idx));
		long idx = mDb.insert(DATABASE_CART_TABLE, null, v);
		// A row keyed by its own cart index would otherwise carry the original's key. For example,
		// copying row 7 with photobookidx 7 inserts row 12, and this rewrites row 12's
		// photobookidx to 12.
		if (info.photobookidx == info.idx)
			setPhotoBookIdx(idx);
		// the cart reads a print's previews from the folder of its cart index, and other products' pictures
		// (which the upload sends) from files named by it: the copy gets its own
		if (info.type == 0) {
			// The folder name is the preview prefix followed by the new index, for example prefix
			// plus "12". It is made before the original's folder is copied into it.
			File previewDir = new File(GlobalConst.PRINTPHOTO_PREVIEW_DIR + idx);
			previewDir.mkdir();
			GlobalConst.copyDirectory(new File(GlobalConst.PRINTPHOTO_PREVIEW_DIR + info.idx), previewDir);
		}
		// The picture path is built from the type and cart index. When copying it fails, the new
		// row is deleted again and only the original item remains.
		String skin = GlobalFunction.getSkinByCartIdx(info.type, info.idx);
		if (skin != null && new File(skin).exists()) {
			try {
				GlobalFunction.copyFile(skin, GlobalFunction.getSkinByCartIdx(info.type, idx));
			} catch (IOException e) {
				e.printStackTrace();
				mDb.delete(DATABASE_CART_TABLE, "idx=?", new String[] {String.valueOf(idx)});
			}
		}
	}

	// 일반사진인화: 새 항목이면 info.idx 를 채운다
	public void savePrintInfo(CartInfo info) {
		// putCart updates the row when info.idx names an existing row and otherwise inserts one.
		// When it inserts, it also sets photobookidx to the new idx, replacing the value
		// cartValues gave. Writing the index back makes the next save update the same row.
		info.idx = putCart(info.idx, cartValues(info), info.photoList);
	}

	/**
	 * Clears what an upload left on every row (basket/server numbers, path, status), so the items
	 * are sent again with the next order.
	 */
	public void resetCartUploadStatus() {
		ContentValues v = new ContentValues();
		v.put("upload_status", 0);
		v.put("basket_no", "");
		v.put("server_no", "");
		v.put("url_path", "");
		// A null where clause updates every row; the coupon columns are left as they are.
		mDb.update(DATABASE_CART_TABLE, v, null, null);
	}

	public void setCartCouponInfo(CartInfo info) {
		ContentValues v = new ContentValues();
		v.put("coupon_uid", info.mCouponUid);
		v.put("coupon_price", info.mCouponUsedPrice);
		// Only the two coupon columns of this row change; its other columns and its blob keep
		// their values.
		mDb.update(DATABASE_CART_TABLE, v, "idx=?", new String[] {String.valueOf(info.idx)});
	}

	//---주문---

	public void createOrderInfo(OrderInfo order, String userid) {
		// saveOrder gives a new order its row index inside the object, so later calls must pass
		// this same OrderInfo to update that row rather than insert another.
		order.userid = userid;
		saveOrder(order);
	}

	// 주문에 담긴 수량, 가격, 사용자를 장바구니 항목에도 기록한다
	public void addCartToOrder(CartInfo info, OrderInfo order, String userid) {
		info.userid = userid;
		// All scalar columns are rewritten from info, but not the data blob. The order blob saved
		// next holds whatever its cartList contains at this moment.
		mDb.update(DATABASE_CART_TABLE, cartValues(info), "idx=?", new String[] {String.valueOf(info.idx)});
		saveOrder(order);
	}

	// 주문 취소로 장바구니에 돌아온 항목은 쿠폰 적용을 잃는다
	public void removeCartFromOrder(CartInfo info) {
		info.mCouponUid = 0;
		info.mCouponUsedPrice = 0;
		// The in-memory info is cleared as well, so the caller's object matches the stored row.
		setCartCouponInfo(info);
	}

	public void saveOrderDeliveryInfo(OrderInfo order, DeliveryInfo delivery) {
		order.deliveryInfo = delivery;
		// Delivery info has no column; it is kept only in the serialized order.
		saveOrder(order);
	}

	public void setOderNo(OrderInfo order) {
		// saveOrder copies order.order_no into its own column, which getOrderInfo searches.
		saveOrder(order);
	}

	public OrderInfo getOrderInfo(String orderNo) {
		// When several rows share an order number, "idx DESC" with limit 1 returns the newest. A
		// missing row or an unreadable blob gives null.
		Cursor cursor = mDb.query(DATABASE_ORDER_TABLE, new String[] {"data"}, "order_no=?", new String[] {orderNo}, null, null, "idx DESC", "1");
		Object order = cursor.moveToFirst() ? fromBytes(cursor.getBlob(0)) : null;
		cursor.close();
		return (OrderInfo) order;
	}

	/**
	 * Records the payment. With cartKeep 1 (장바구니 설정 "삭제") the ordered items leave the
	 * cart; otherwise they stay.
	 */
	public void doPaymentSuccess(OrderInfo order, DeliveryInfo delivery, int cartKeep) {
		order.deliveryInfo = delivery;
		// The status is set before saving, so the status column and the status inside the blob
		// agree.
		order.status = ORDER_STATUS_PAID;
		saveOrder(order);
		if (cartKeep == 1) {
			// Rows are removed by each CartInfo's idx. The saved order still holds its own
			// serialized copies of these items.
			for (CartInfo info : order.cartList)
				deleteCartInfo(info);
		}
	}

	public void doPaymentSuccess(OrderInfo order, DeliveryInfo delivery) {
		// Passing 0 keeps the ordered items in the cart.
		doPaymentSuccess(order, delivery, 0);
	}

	// 결제 실패: 항목은 장바구니에 그대로 남아 다시 주문할 수 있다
	public void doPaymentFailed(OrderInfo order) {
		order.status = ORDER_STATUS_FAILED;
		saveOrder(order);
	}

	/**
	 * After a paid order whose items stay in the cart: they become plain cart items again, without
	 * the upload state and coupon of that order.
	 */
	public void keepCart(OrderInfo order, DeliveryInfo delivery) {
		// Each item is cleared in memory and then its whole row is rewritten by cartValues, so
		// counts, prices and the user id from the order persist. Unlike resetCartUploadStatus,
		// this touches only the order's items and also drops their coupons.
		for (CartInfo info : order.cartList) {
			info.basket_no = "";
			info.server_no = "";
			info.url_path = "";
			info.mUploadStatus = 0;
			info.mCouponUid = 0;
			info.mCouponUsedPrice = 0;
			mDb.update(DATABASE_CART_TABLE, cartValues(info), "idx=?", new String[] {String.valueOf(info.idx)});
		}
	}

	//---상품 (m_nBookNo 로 찾는 상품)---

	public void addNewPhotoBookCart(PhotoBookInfo info) {
		// putBook keys the row by type 12 and the book number, so saving the same book again
		// replaces only its content and keeps its count and price.
		putBook(12, info.m_nBookNo, info);
	}

	public PhotoBookInfo getNewPhotoBookInfo(long bookNo) {
		// read returns null when the row found under this key holds an object of another class.
		return read(bookNo, PhotoBookInfo.class);
	}

	public void addNewCalendarCart(NewCalendarInfo info) {
		putBook(9, info.m_nBookNo, info);
	}

	public NewCalendarInfo getNewCalendarInfo(long bookNo) {
		return read(bookNo, NewCalendarInfo.class);
	}

	public void addDicaBookCart(DicaBookInfo info) {
		putBook(10, info.m_nBookNo, info);
	}

	public DicaBookInfo getDicaBookInfo(long bookNo) {
		return read(bookNo, DicaBookInfo.class);
	}

	public void addKidsBookCart(KidsBookInfo info) {
		putBook(11, info.m_nBookNo, info);
	}

	public KidsBookInfo getKidsBookInfo(long bookNo) {
		return read(bookNo, KidsBookInfo.class);
	}

	public void addInstagramBookToCart(InstagramBook info) {
		putBook(8, info.m_nBookNo, info);
	}

	public InstagramBook getInstagramBookInfo(long bookNo) {
		return read(bookNo, InstagramBook.class);
	}

	public void addCalendarToCart(CalendarInfo info) {
		putBook(4, info.m_nBookNo, info);
	}

	public CalendarInfo getCalendarInfo(long bookNo) {
		return read(bookNo, CalendarInfo.class);
	}

	// 저장된 포토달력 목록, status -1 이면 전부
	public ArrayList<CalendarInfo> getCalendarList(int status) {
		ArrayList<CalendarInfo> list = new ArrayList<CalendarInfo>();
		// Grouping by photobookidx folds copies of one book into a single result row; SQLite then
		// takes the blob from any one row of the group. The status test runs here in Java because
		// m_nStatus exists only in the blob: status 2 keeps calendars whose m_nStatus is 2, and -1
		// keeps them all.
		Cursor cursor = mDb.query(DATABASE_CART_TABLE, new String[] {"data"}, "type=?", new String[] {"4"}, "photobookidx", null, "idx");
		while (cursor.moveToNext()) {
			Object info = fromBytes(cursor.getBlob(0));
			if (info instanceof CalendarInfo && (status < 0 || ((CalendarInfo) info).m_nStatus == status))
				list.add((CalendarInfo) info);
		}
		cursor.close();
		return list;
	}

	public void deleteCalendar(CalendarInfo info) {
		// Every type 4 row with this book number goes, so copies of the calendar are deleted as
		// well.
		mDb.delete(DATABASE_CART_TABLE, "type=? AND photobookidx=?", new String[] {"4", String.valueOf(info.m_nBookNo)});
	}

	public void addOutputCart(OutputInfo info) {
		putBook(18, info.m_nBookNo, info);
	}

	public OutputInfo getOutputInfo(long bookNo) {
		return read(bookNo, OutputInfo.class);
	}

	public void addStickerCart(StickerProductInfo info) {
		putBook(21, info.m_nBookNo, info);
	}

	// 자석(상품타입 13)도 스티커 항목이다; 장바구니는 상품타입으로 자석 편집으로 보낸다
	public void addMagnetCart(StickerProductInfo info) {
		putBook(21, info.m_nBookNo, info);
	}

	/**
	 * Apparel goes to the cart as a sticker item (product type 14): the cart prices it from its
	 * first design name, "size^type".
	 */
	public void addApparelCart(ApparelProductInfo apparel) {
		// Only the fields copied here are stored, and the row deserializes as a StickerProductInfo
		// that getStickerInfo can read; the apparel object itself is never written. The photo
		// lists are assigned, not copied.
		StickerProductInfo info = new StickerProductInfo();
		info.m_nBookNo = apparel.m_nBookNo;
		info.m_nCopy = apparel.m_nCopy;
		info.m_nProductType = apparel.m_nProductType;
		info.m_nPageCnt = apparel.m_nPageCnt;
		info.m_nPhotoCnt = apparel.m_nPhotoCnt;
		info.m_nPrice = apparel.m_nPrice;
		info.m_nStatus = apparel.m_nStatus;
		info.mBackgroundFileName = apparel.mBackgroundFileName;
		info.m_sDesign_BookContent = apparel.m_sDesign_BookContent;
		info.m_vtPhotoFiles = apparel.m_vtPhotoFiles;
		info.m_lstPhotoFiles = apparel.m_lstPhotoFiles;
		DesignInfo design = new DesignInfo();
		// For example, book_size 30 and book_type 1 give the name "30^1".
		design.name = apparel.apparelInfo.book_size + "^" + apparel.apparelInfo.book_type;
		info.m_DesignList.add(design);
		addStickerCart(info);
	}

	public StickerProductInfo getStickerInfo(long bookNo) {
		return read(bookNo, StickerProductInfo.class);
	}

	public void addPhotoCardCart(PhotoCard info) {
		putBook(26, info.m_nBookNo, info);
	}

	public PhotoCard getPhotoCard(long bookNo) {
		return read(bookNo, PhotoCard.class);
	}

	public void addTransPhotoCardCart(TransPhotoCard info) {
		putBook(25, info.m_nBookNo, info);
	}

	public TransPhotoCard getTransPhotoCard(long bookNo) {
		return read(bookNo, TransPhotoCard.class);
	}

	public void addNameStickerCart(NameStickerTemplate info) {
		putBook(27, info.m_nBookNo, info);
	}

	public NameStickerTemplate getNameSticker(long bookNo) {
		return read(bookNo, NameStickerTemplate.class);
	}

	public void addLongStickerCart(LongStickerProductInfo info) {
		putBook(30, info.m_nBookNo, info);
	}

	public LongStickerProductInfo getLongSticker(long bookNo) {
		return read(bookNo, LongStickerProductInfo.class);
	}

	//---상품 (장바구니 인덱스로 찾는 상품): idx 0 이면 새 항목, 돌려준 인덱스로 다시 저장한다---
	// Frames opened from the cart take m_nBookNo as their cart index, so their getters set it.

	public long addPhotoFrameToCart(long idx, NewPhotoFrameInfo info, ArrayList<ImageFile> files) {
		// The files are attached before putCart serializes info, so they travel in the blob. Only
		// type and data are written: a new row takes the column defaults, and an updated row keeps
		// its count and price.
		info.m_vtPhotoFiles = files;
		return putCart(idx, typeValues(13), info);
	}

	public NewPhotoFrameInfo getPhotoFrameCartInfo(long idx) {
		// m_nBookNo is set only on the returned object; the stored blob is not rewritten.
		NewPhotoFrameInfo info = read(idx, NewPhotoFrameInfo.class);
		if (info != null)
			info.m_nBookNo = idx;
		return info;
	}

	public long addCanvasFrameToCart(long idx, CanvasFrameInfo info, ArrayList<ImageFile> files) {
		info.m_vtPhotoFiles = files;
		return putCart(idx, typeValues(20), info);
	}

	public CanvasFrameInfo getCanvasFrameCartInfo(long idx) {
		CanvasFrameInfo info = read(idx, CanvasFrameInfo.class);
		if (info != null)
			info.m_nBookNo = idx;
		return info;
	}

	public long addBigPrintToCart(long idx, BigPrintInfo info, ArrayList<ImageFile> files) {
		info.m_vtPhotoFiles = files;
		return putCart(idx, typeValues(23), info);
	}

	public BigPrintInfo getBigPrintCartInfo(long idx) {
		BigPrintInfo info = read(idx, BigPrintInfo.class);
		if (info != null)
			info.m_nBookNo = idx;
		return info;
	}

	public long addAluminumToCart(long idx, AluminumFrameInfo info, ArrayList<ImageFile> files) {
		info.m_vtPhotoFiles = files;
		return putCart(idx, typeValues(24), info);
	}

	public AluminumFrameInfo getAluminumCartInfo(long idx) {
		AluminumFrameInfo info = read(idx, AluminumFrameInfo.class);
		if (info != null)
			info.m_nBookNo = idx;
		return info;
	}

	public long addDiagonalToCart(long idx, DiagonalFrameInfo info, ArrayList<ImageFile> files) {
		info.m_vtPhotoFiles = files;
		return putCart(idx, typeValues(28), info);
	}

	public DiagonalFrameInfo getDiagonalCartInfo(long idx) {
		DiagonalFrameInfo info = read(idx, DiagonalFrameInfo.class);
		if (info != null)
			info.m_nBookNo = idx;
		return info;
	}

	public long addMaskToCart(long idx, MaskInfo info, ArrayList<ImageFile> files) {
		info.m_vtPhotoFiles = files;
		return putCart(idx, typeValues(29), info);
	}

	public MaskInfo getMaskCartInfo(long idx) {
		MaskInfo info = read(idx, MaskInfo.class);
		if (info != null)
			info.m_nBookNo = idx;
		return info;
	}

	public long addXbannerToCart(long idx, XbannerPhotoInfo info, ArrayList<ImageFile> files) {
		info.m_vtPhotoFiles = files;
		return putCart(idx, typeValues(14), info);
	}

	public XbannerPhotoInfo getXbannerCartInfo(long idx) {
		return read(idx, XbannerPhotoInfo.class);
	}

	public long addFourCutToCart(long idx, FourCutInfo info, ArrayList<ImageFile> files) {
		info.m_vtPhotoFiles = files;
		return putCart(idx, typeValues(19), info);
	}

	public FourCutInfo getFourCutCartInfo(long idx, Context context) {
		return read(idx, FourCutInfo.class);
	}

	public long addMugCupToCart(long idx, MugCupInfo info, ArrayList<ImageFile> files) {
		info.m_vtPhotoFiles = files;
		return putCart(idx, typeValues(16), info);
	}

	public MugCupInfo getMugCupCartInfo(long idx, Context context) {
		return read(idx, MugCupInfo.class);
	}

	public long addTumblerToCart(long idx, TumblerInfo info, ArrayList<ImageFile> files) {
		info.m_vtPhotoFiles = files;
		return putCart(idx, typeValues(22), info);
	}

	public TumblerInfo getTumblerCartInfo(long idx, Context context) {
		return read(idx, TumblerInfo.class);
	}

	public long addPhotoBtnToCart(long idx, PhotoBtnPhotoInfo info, ArrayList<ImageFile> files) {
		info.m_vtPhotoFiles = files;
		return putCart(idx, typeValues(15), info);
	}

	public PhotoBtnPhotoInfo getPhotoBtnCartInfo(long idx, Context context) {
		return read(idx, PhotoBtnPhotoInfo.class);
	}

	// 인화상품: kind 0 증명, 1 지갑, 2 폴라로이드, 3 스퀘어, 4 분할
	public long addPrintProductToCart(long idx, int kind, int productType, int paperType, int brightStatus,
			PrintProductXmlInfo xmlInfo, PrintProductFrameXmlInfo xmlFrameInfo, ArrayList<ImageFile> files, int price) {
		PrintProductCartInfo info = new PrintProductCartInfo();
		info.m_nProductKind = kind;
		info.m_nProductType = productType;
		info.m_nPaperType = paperType;
		info.m_nBrightStatus = brightStatus;
		info.xmlInfo = xmlInfo;
		info.xmlFrameInfo = xmlFrameInfo;
		info.imageFileList = files;
		// Unlike the frame methods, the price column is written on both insert and update; kind,
		// product type, paper and brightness exist only in the blob.
		ContentValues v = typeValues(5);
		v.put("price", price);
		return putCart(idx, v, info);
	}

	public PrintProductCartInfo getPrintProductCartInfo(long idx) {
		return read(idx, PrintProductCartInfo.class);
	}

	public ArrayList<ImageFile> getPrintProductFileList(long idx) {
		PrintProductCartInfo info = getPrintProductCartInfo(idx);
		// A missing row, or one holding another class, gives an empty list rather than null.
		return info != null ? info.imageFileList : new ArrayList<ImageFile>();
	}

	public long addMetalFrameToCart(long idx, String size, MetalFrameXmlInfo xmlInfo, ArrayList<ImageFile> files, int price) {
		MetalFrameCartInfo info = new MetalFrameCartInfo();
		// The stored object keeps the size type that GlobalFunction derives, not the size string.
		info.m_nSizeType = GlobalFunction.getMetalFrameSizeType(size);
		info.xmlInfo = xmlInfo;
		info.imageFileList = files;
		ContentValues v = typeValues(6);
		v.put("price", price);
		return putCart(idx, v, info);
	}

	public MetalFrameCartInfo getMetalFrameCartInfo(long idx) {
		return read(idx, MetalFrameCartInfo.class);
	}

	public ArrayList<ImageFile> getMetalFrameFileList(long idx) {
		MetalFrameCartInfo info = getMetalFrameCartInfo(idx);
		return info != null ? info.imageFileList : new ArrayList<ImageFile>();
	}

	// 아이챌린지 테마(ic_type 1)는 17, 그 외 포토팩은 7
	public long addPhotoPackToCart(long idx, String coverType, String sizeType, PhotoPackThemeInfo theme, ArrayList<ImageFile> files) {
		PhotoPackCartInfo info = new PhotoPackCartInfo();
		info.theme_idx = theme.id;
		info.coverType = coverType;
		info.sizeType = sizeType;
		info.imageFileList = files;
		// Only theme.id is stored, not the theme object. For example, ic_type 0 gives type 7.
		return putCart(idx, typeValues(theme.ic_type == 1 ? 17 : 7), info);
	}

	public PhotoPackCartInfo getPhotoPackCartInfo(long idx) {
		return read(idx, PhotoPackCartInfo.class);
	}

	public long addPhoneCaseToCart(long idx, int caseType, PhoneCaseInfo caseInfo, ArrayList<PhoneCaseFile> files, int price) {
		ContentValues v = typeValues(3);
		v.put("phone_size", caseInfo.phoneSize);
		v.put("case_id", caseInfo.caseId);
		v.put("case_type", caseType);
		v.put("price", price);
		// Here the blob is the bare file list. Phone size, case id and case type go into columns,
		// which getCartList puts into m_phoneSize, m_caseId and m_caseType.
		return putCart(idx, v, files);
	}

	public ArrayList<PhoneCaseFile> getPhoneCaseFileList(long idx) {
		// ArrayList.class checks only the list type; its elements are not checked. A missing row
		// gives an empty list.
		ArrayList<PhoneCaseFile> files = read(idx, ArrayList.class);
		return files != null ? files : new ArrayList<PhoneCaseFile>();
	}

	// 디자인액자: 액자 id 는 print_size, 프레임라이브러리 id 는 paper_type 에 (CartInfo 와 같게)
	public long addPrintFrameToCart(long idx, PhotoFrameInfo frame, PhotoFrameFile file, int flid, int price) {
		ContentValues v = typeValues(2);
		v.put("print_size", frame.id);
		v.put("paper_type", flid);
		v.put("price", price);
		// The blob holds only the PhotoFrameFile. The frame is kept as its id in print_size and
		// the library id in paper_type.
		return putCart(idx, v, file);
	}

	public PhotoFrameFile getPrintFrameFile(long idx) {
		return read(idx, PhotoFrameFile.class);
	}

	//---웹에서 만든 상품: photobookidx 는 대표 이미지 파일 이름, case_id 는 서버가 준 상품 정보---

	// 키링: orderNo 는 서버의 상품 주문번호 (case_id 의 1번째 값)
	public void addKeyringCart(long fileTime, int price, int count, String code, String orderNo) {
		ContentValues v = typeValues(36);
		// photobookidx holds the file time, not a row key. These rows have no data blob, so read
		// finds null for them, and setPhotoBookIdx is never applied.
		v.put("photobookidx", fileTime);
		v.put("price", price);
		v.put("count", count);
		v.put("case_id", code);
		v.put("server_no", orderNo);
		// The new index is discarded, so the caller cannot address this row except by listing the
		// cart.
		mDb.insert(DATABASE_CART_TABLE, null, v);
	}

	public void addAccessaryCart(long fileTime, int price, int count, String code) {
		ContentValues v = typeValues(35);
		v.put("photobookidx", fileTime);
		v.put("price", price);
		v.put("count", count);
		v.put("case_id", code);
		mDb.insert(DATABASE_CART_TABLE, null, v);
	}

	public void addCardSleeveCart(long fileTime, int price) {
		ContentValues v = typeValues(32);
		v.put("photobookidx", fileTime);
		v.put("price", price);
		mDb.insert(DATABASE_CART_TABLE, null, v);
	}

	//---내부---

	private static ContentValues typeValues(int type) {
		// On insert, every column not set here takes its default from the create statement.
		ContentValues v = new ContentValues();
		v.put("type", type);
		return v;
	}

	private static ContentValues cartValues(CartInfo info) {
		// idx and data are left out, so an update keeps the row's blob and an insert gets its idx
		// from autoincrement.
		ContentValues v = typeValues(info.type);
		v.put("photobookidx", info.photobookidx);
		v.put("count", info.count);
		v.put("price", info.price);
		v.put("basket_no", info.basket_no);
		v.put("server_no", info.server_no);
		v.put("url_path", info.url_path);
		v.put("userid", info.userid);
		v.put("print_type", info.m_nPrintType);
		v.put("paper_type", info.m_nPaperType);
		v.put("compen_type", info.m_nCompenType);
		v.put("print_size", info.m_nPrintSize);
		v.put("page_count", info.m_nPageCount);
		v.put("taken_date", info.m_nTakenDate);
		v.put("phone_size", info.m_phoneSize);
		v.put("case_id", info.m_caseId);
		v.put("case_type", info.m_caseType);
		v.put("upload_status", info.mUploadStatus);
		v.put("coupon_uid", info.mCouponUid);
		v.put("coupon_price", info.mCouponUsedPrice);
		v.put("face_guide", info.mFaceDetectionGuide ? 1 : 0);
		return v;
	}

	/**
	 * Updates row idx, or adds a row (count 1 unless given) keyed by its own index when idx is 0
	 * or gone. Returns the row's index.
	 */
	private long putCart(long idx, ContentValues v, Object data) {
		// For example, putCart(0, ...) inserts, say, row 15 and sets its photobookidx to 15;
		// putCart(15, ...) then updates and returns 15. putCart(99, ...) with no row 99 inserts a
		// fresh row, so the caller must keep the returned index.
		v.put("data", toBytes(data));
		if (idx > 0 && mDb.update(DATABASE_CART_TABLE, v, "idx=?", new String[] {String.valueOf(idx)}) > 0)
			return idx;
		idx = mDb.insert(DATABASE_CART_TABLE, null, v);
		// After this second update, the row matches readBlob both by idx and by photobookidx.
		setPhotoBookIdx(idx);
		return idx;
	}

	private void setPhotoBookIdx(long idx) {
		ContentValues v = new ContentValues();
		v.put("photobookidx", idx);
		mDb.update(DATABASE_CART_TABLE, v, "idx=?", new String[] {String.valueOf(idx)});
	}

	// 같은 책이 이미 장바구니에 있으면 내용만 바꾸고, 없으면 1개로 담는다
	private void putBook(int type, long bookNo, Object data) {
		ContentValues v = new ContentValues();
		v.put("data", toBytes(data));
		String[] args = {String.valueOf(type), String.valueOf(bookNo)};
		// Only data is in v at this point, so an existing book row keeps its count, price and
		// other columns. An insert sets type, photobookidx and data, and the rest take their
		// defaults, such as count 1.
		if (mDb.update(DATABASE_CART_TABLE, v, "type=? AND photobookidx=?", args) > 0)
			return;
		v.put("type", type);
		v.put("photobookidx", bookNo);
		mDb.insert(DATABASE_CART_TABLE, null, v);
	}

	/**
	 * A key is a book number (photobookidx) or a cart index; the two never overlap, as book
	 * numbers are times in milliseconds. Null when nothing of class cls is stored under it.
	 */
	private <T> T read(long key, Class<T> cls) {
		Object data = fromBytes(readBlob(key));
		// isInstance is false for null, so a missing or unreadable blob also gives null.
		return cls.isInstance(data) ? cls.cast(data) : null;
	}

	private byte[] readBlob(long key) {
		String k = String.valueOf(key);
		// The query matches either column and takes the first hit with limit 1, without any
		// ordering.
		Cursor cursor = mDb.query(DATABASE_CART_TABLE, new String[] {"data"}, "idx=? OR photobookidx=?", new String[] {k, k}, null, null, null, "1");
		byte[] data = cursor.moveToFirst() ? cursor.getBlob(0) : null;
		cursor.close();
		return data;
	}

	private void saveOrder(OrderInfo order) {
		// The insert needs the nullColumnHack "order_no" because SQLite cannot insert an empty row
		// without a column to set. The index is stored in order.idx before toBytes, so the
		// serialized order carries its own row index.
		if (order.idx == 0)
			order.idx = mDb.insert(DATABASE_ORDER_TABLE, "order_no", new ContentValues());
		ContentValues v = new ContentValues();
		v.put("order_no", order.order_no);
		v.put("status", order.status);
		v.put("data", toBytes(order));
		mDb.update(DATABASE_ORDER_TABLE, v, "idx=?", new String[] {String.valueOf(order.idx)});
	}

	private static byte[] toBytes(Object data) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// Everything reachable from data must be Serializable. The resulting IOException is
			// rethrown unchecked, so a failed save stops the caller instead of storing an empty
			// blob.
			oos.writeObject(data);
			oos.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException("cannot store " + data.getClass().getName(), e);
		}
	}

	private static Object fromBytes(byte[] data) {
		if (data == null)
			return null;
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			// a row written by an older form of the class reads as missing
			e.printStackTrace();
			return null;
		}
	}
}
