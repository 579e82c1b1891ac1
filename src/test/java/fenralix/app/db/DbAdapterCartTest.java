/*
 * Tests a DbAdapter that is opened against the Robolectric application before each test and closed
 * after it. The print helper saves a one-photo item at once, so each test starts from a cart that
 * already holds rows. The tests then check the cart count and list after a resave, a repeated
 * photo book add and two payment calls.
 */
package fenralix.app.db;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import fenralix.app.data.CartInfo;
import fenralix.app.data.DeliveryInfo;
import fenralix.app.data.OrderInfo;
import fenralix.app.data.PrintPhoto;
import fenralix.app.newphotobook.PhotoBookInfo;

/** The cart rules the shop rests on: how items are saved, replaced and leave the cart when paid. */
@RunWith(AppTestRunner.class)
public class DbAdapterCartTest {
	private DbAdapter db;

	@Before
	public void open() {
		db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void close() {
		db.close();
	}

	/**
	 * Saves immediately, so the returned object is already a cart row and saving it again
	 * exercises the update path rather than an insert.
	 */
	private CartInfo print(int price) {
		CartInfo info = new CartInfo();
		info.type = 0;
		info.price = price;
		info.photoList.add(new PrintPhoto());
		db.savePrintInfo(info);
		return info;
	}

	@Test
	public void printOrderIsUpdatedInPlaceWithItsPhotos() {
		CartInfo info = print(1000);
		info.price = 2000;
		// Resaving the same object must replace its row: the count stays 1, the price reads back
		// as 2000 rather than 1000, and the single photo is neither lost nor doubled.
		db.savePrintInfo(info);

		assertEquals(1, db.getCartCount());
		CartInfo saved = db.getCartList().get(0);
		assertEquals(info.idx, saved.idx);
		assertEquals(2000, saved.price);
		assertEquals(1, saved.photoList.size());
	}

	@Test
	public void bookAlreadyInCartIsReplacedNotAddedAgain() {
		PhotoBookInfo book = new PhotoBookInfo();
		db.addNewPhotoBookCart(book);
		// The second add carries the same book number, so it must overwrite the first entry and
		// leave the count at 1.
		db.addNewPhotoBookCart(book);

		assertEquals(1, db.getCartCount());
		assertEquals(book.m_nBookNo, db.getNewPhotoBookInfo(book.m_nBookNo).m_nBookNo);
	}

	@Test
	public void paidItemsLeaveTheCartOnlyWhenTheCartIsNotKept() {
		OrderInfo order = new OrderInfo();
		order.cartList.add(print(1000));
		print(500);

		// With 0 as the last argument both items stay, so the count is 2. With 1, only the item
		// listed in order.cartList leaves, so the 500 item is the one row left.
		db.doPaymentSuccess(order, new DeliveryInfo(), 0);
		assertEquals(2, db.getCartCount());
		db.doPaymentSuccess(order, new DeliveryInfo(), 1);
		assertEquals(1, db.getCartCount());
		assertEquals(500, db.getCartList().get(0).price);
	}
}
