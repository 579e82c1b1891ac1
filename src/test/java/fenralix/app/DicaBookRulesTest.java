/*
 * Tests the rules behind the dica and kids book screens by driving the real app from the home
 * page. Each flow test hands a code to the page's `getClickData`, waits for each screen in turn,
 * and checks either the next Intent's extras or what the screen shows. The `@Before` step runs
 * ahead of every test, and the waits and row lookups come from `DicaBookJobsTest`. Nothing carries
 * over between tests: each one builds its home screen afresh.
 */
package fenralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.utils.GlobalFunction;

/** The rules the dica and kids book jobs rest on: product codes, cover choice, and the kids partner's refusals. */
@RunWith(AppTestRunner.class)
public class DicaBookRulesTest {
	@Before
	public void picasso() {
		TestGallery.picasso();
	}

	@Test
	public void everyBookProductComesBackFromItsCode() {
		// Products 1 to 23 inclusive are checked, so a code added past 23 is not covered until
		// this bound grows.
		for (int product = 1; product <= 23; product++) {
			if (product == 5 || product == 6) continue; // no code of their own
			String code = GlobalFunction.getDicaBookCode(product);
			// A code is the size, a caret, then the type; for example, 6x6 with type L gives
			// "6x6^L", as the cover test below expects.
			assertEquals(code, GlobalFunction.getDicaBookSize(product) + "^" + GlobalFunction.getDicaBookType(product));
			// The code is the failure message, so a broken round trip names the code that failed.
			assertEquals(code, product, GlobalFunction.getDicaBookProduct(code));
		}
	}

	@Test
	public void coverChoiceSetsTheBookKindOfTheSameSize() throws Exception {
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "getClickData", "dicabook_make_6x6");
		Activity select = AppRunner.runUntil(home, fenralix.app.dicabook.DicaBookDesignSelectActivity.class, null);
		android.widget.ListView list = select.findViewById(R.id.layoutList);
		// The rows arrive after the screen starts, so the count is waited on before it is read.
		DicaBookJobsTest.until("design list", () -> list.getAdapter().getCount() > 0);
		assertEquals("only the designs made in 6x6", 2, list.getAdapter().getCount());
		AppRunner.tap(DicaBookJobsTest.shown(list, 0).findViewById(R.id.btnTheme));
		Activity option = AppRunner.runUntil(select, fenralix.app.dicabook.DicaBookOptionSelectActivity.class, null);
		assertEquals("16 Pages", ((TextView) option.findViewById(R.id.txtPage)).getText().toString());
		// The leather cover lies below the design's picture, so it is scrolled into view before
		// the tap reaches it.
		option.findViewById(R.id.layoutCoverLeather).requestRectangleOnScreen(new android.graphics.Rect(0, 0, 360, 48), true); // scrolled to, under the design's picture
		AppRunner.tap(option.findViewById(R.id.layoutCoverLeather));
		AppRunner.tap(option.findViewById(R.id.btnMake));
		// The started screen is not run; its Intent is read instead, and it carries the whole book
		// under "DicaBook".
		DicaBookInfo book = (DicaBookInfo) shadowOf(option).getNextStartedActivity().getSerializableExtra("DicaBook");
		assertEquals("6x6^L", GlobalFunction.getDicaBookCode(book.m_nProductType));
		assertEquals("blk", book.m_sLeatherCode); // the key that names its pictures (leather_cover_black_...)
		assertEquals(16, book.m_nPageCnt);
	}

	@Test
	public void designTakenFromItsDetailPageOpensTheOptions() throws Exception {
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "getClickData", "dicabook_make_8x8");
		Activity select = AppRunner.runUntil(home, fenralix.app.dicabook.DicaBookDesignSelectActivity.class, null);
		android.widget.ListView list = select.findViewById(R.id.layoutList);
		DicaBookJobsTest.until("design list", () -> list.getAdapter().getCount() > 0);
		// Row 1 is the second design, reached through its detail button rather than its choose
		// button.
		AppRunner.tap(DicaBookJobsTest.shown(list, 1).findViewById(R.id.btnThemeDetail));
		Intent toDetail = shadowOf(select).getNextStartedActivity();
		Activity detail = AppRunner.start(toDetail);
		AppRunner.tap(detail.findViewById(R.id.btnUse));
		assertTrue(detail.isFinishing());
		// Robolectric does not hand a finished screen's result back on its own, so the detail's
		// result Intent is passed to the select screen by hand, which makes it start the options
		// screen.
		shadowOf(select).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		Intent toOptions = shadowOf(select).getNextStartedActivity();
		assertEquals(fenralix.app.dicabook.DicaBookOptionSelectActivity.class.getName(), toOptions.getComponent().getClassName());
		assertEquals("travel", ((fenralix.app.dicabook.DesignInfo) toOptions.getSerializableExtra("Design")).book_content);
		assertEquals(1, toOptions.getIntExtra("Product", 0));
	}

	@Test
	public void editorOpensItsTools() throws Exception {
		new DicaBookJobsTest().photos();
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "getClickData", "dicabook_make_8x8");
		Activity option = DicaBookJobsTest.chooseDesign(home, fenralix.app.dicabook.DicaBookDesignSelectActivity.class, fenralix.app.dicabook.DicaBookOptionSelectActivity.class);
		AppRunner.tap(option.findViewById(R.id.btnMake));
		Activity images = AppRunner.runUntil(option, fenralix.app.dicabook.DicaBookSelectImageActivity.class, null);
		DicaBookJobsTest.choosePhotos(images);
		Activity edit = AppRunner.runUntil(images, fenralix.app.dicabook.DicaBookEditActivity.class, null);
		// Two seconds of main-looper time let the editor finish its delayed setup before any tool
		// is tapped.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		for (int id : new int[] {R.id.btnLayout, R.id.btnBackgroundChange, R.id.btnDesign}) {
			AppRunner.tap(edit.findViewById(id));
			// The tap's work is run out so that the tool's dialog is shown before it is looked up.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			android.app.Dialog tool = ShadowDialog.getLatestDialog();
			assertTrue(tool.getClass().getSimpleName(), tool.isShowing());
			// Each tool is closed so the next pass's latest dialog is that tool's own.
			tool.dismiss();
		}
		Activity manage = null;
		for (int id : new int[] {R.id.btnSetting, R.id.btnPageManage}) {
			AppRunner.tap(edit.findViewById(id));
			// Each button starts a screen, and only the last, page manage, is kept in `manage`;
			// its guide dialog is the one closed next.
			manage = AppRunner.start(shadowOf(edit).getNextStartedActivity());
		}
		// page manage: once its guide is closed and the pages are placed, the grid and its bar show, not the loading text
		AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnClose));
		// A final copy lets the wait's lambda read the page-manage screen.
		Activity pages = manage;
		DicaBookJobsTest.until("pages placed", () -> !pages.findViewById(R.id.layoutLoading).isShown());
		assertFalse(pages.findViewById(R.id.txtLoading).isShown());
		AppRunner.onScreen(pages.findViewById(R.id.dragableGrid));
		int[] bar = {R.id.btnBack, R.id.btnAddPage, R.id.btnSave, R.id.btnCancel};
		for (int i = 0; i < bar.length; i++) { // in one row, side by side
			AppRunner.onScreen(pages.findViewById(bar[i]));
			assertEquals(pages.findViewById(bar[0]).getTop(), pages.findViewById(bar[i]).getTop());
			// From the second button on, each one starts at or after the right edge of the one
			// before it.
			assertTrue(i == 0 || pages.findViewById(bar[i - 1]).getRight() <= pages.findViewById(bar[i]).getLeft());
		}
		// adding a page: the dialog tells the current pages and price from the new ones
		AppRunner.tap(pages.findViewById(R.id.btnAddPage));
		android.app.Dialog add = ShadowDialog.getLatestDialog();
		AppRunner.wordOn((android.view.View) add.findViewById(R.id.txtLeftPage).getParent(), "현재");
		AppRunner.wordOn((android.view.View) add.findViewById(R.id.txtRightPage).getParent(), "변경");
		AppRunner.tap(add.findViewById(R.id.btnCancel));
		AppRunner.tap(pages.findViewById(R.id.btnSave));
		assertEquals(Activity.RESULT_OK, shadowOf(pages).getResultCode());
		// The saved order has one entry for each page shown in the grid.
		assertEquals(((android.view.ViewGroup) pages.findViewById(R.id.dragableGrid)).getChildCount(), shadowOf(pages).getResultIntent().getIntegerArrayListExtra("REORDER_LIST").size());
	}

	@Test
	public void kidsBookWithoutPartnerKeyStopsAtTheNotice() throws Exception {
		MainHomeActivity home = AppRunner.home();
		AppRunner.callPage(home, "getClickData", "kidsbook_make_soft_8x8");
		// No key means no screen opens; a notice dialog is shown instead.
		assertNull(shadowOf(home).getNextStartedActivity());
		TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.txtMsg);
		assertTrue(notice.getText().toString().startsWith("키즈곰곰앱으로 참여한 내역이 없습니다."));
	}

	@Test
	public void kidsBookWithAKeyThePartnerDoesNotKnowStaysOnTheDesigns() throws Exception {
		// The link supplies a key, so the design list opens, but the partner refuses the key once
		// a design is chosen.
		MainHomeActivity home = DicaBookJobsTest.openLink("fenralix://kidsgom?key=NOT-A-FAMILY");
		AppRunner.callPage(home, "getClickData", "kidsbook_make_hard_8x8");
		Activity select = AppRunner.runUntil(home, fenralix.app.kidsgom.KidsBookDesignSelectActivity.class, null);
		android.widget.ListView list = select.findViewById(R.id.layoutList);
		DicaBookJobsTest.until("design list", () -> list.getAdapter().getCount() > 0);
		AppRunner.tap(DicaBookJobsTest.shown(list, 0).findViewById(R.id.btnTheme));
		// `String.valueOf` turns a missing toast into "null", so the wait keeps going instead of
		// failing on null.
		DicaBookJobsTest.until("the partner's refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("키즈곰곰 연결이 종료되었습니다."));
		// After the refusal the design screen stays put and starts nothing.
		assertNull(shadowOf(select).getNextStartedActivity());
	}
}
