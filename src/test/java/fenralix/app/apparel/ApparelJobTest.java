package fenralix.app.apparel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import fenralix.app.CardSteps;
import fenralix.app.CartActivity;
import fenralix.app.Goods;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;

/** Apparel: the main page's apparel codes (joined here): the make screen and the editor to the cart; the shop editor's basket code; the cart code. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApparelJobTest {
	@Test
	public void apparelCodeReachesCart() throws Exception {
		MainHomeActivity home = CardSteps.page("apparel_make_TS^L^^WH^^^G100^ic1");
		ApparelEditActivity edit = CardSteps.chain(CardSteps.next(home, ApparelMakeProductActivity.class), ApparelEditActivity.class);
		// 글 추가: the text written in a dark red from the colour row, on the shirt
		AppRunner.tap(edit.findViewById(R.id.layoutText));
		android.content.Intent asked = Goods.started(edit, fenralix.app.general.InputTextPortraitActivity.class);
		android.app.Activity input = Goods.start(asked);
		((TextView) input.findViewById(R.id.editText)).setText("우리반");
		AppRunner.tap(input.findViewById(R.id.ivTextColor3));
		AppRunner.tap(input.findViewById(R.id.btnApply));
		Goods.result(edit, asked, input);
		ApparelPageTemplate.TextFrame text = (ApparelPageTemplate.TextFrame) ApparelEditActivity.mPageListTemplate.get(0).mListPageFrame.get(ApparelEditActivity.mPageListTemplate.get(0).mListPageFrame.size() - 1);
		assertEquals("우리반 192", text.text + " " + text.colorR);
		// it shows on the shirt through the front's print-area window, its 11 mm on the 300 mm area that takes 216 of the 360 dp: 7 dp high
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		AppRunner.onScreen(edit.findViewById(R.id.viewMultitouch));
		assertEquals(7, Math.round(text.height * ((ApparelPageFragment) edit.getSupportFragmentManager().getFragments().get(0)).scale));
		android.graphics.Bitmap seen = android.graphics.Bitmap.createBitmap(360, 640, android.graphics.Bitmap.Config.ARGB_8888);
		edit.getWindow().getDecorView().draw(new android.graphics.Canvas(seen));
		int red = 0;
		for (int i = 0; i < 360 * 640; i++) if (android.graphics.Color.red(seen.getPixel(i % 360, i / 360)) > android.graphics.Color.green(seen.getPixel(i % 360, i / 360)) + 60) red++;
		assertTrue("dark red text pixels: " + red, red > 20);
		// 설정: the setting page, served with the bridge codes the screen reads; its 닫기 closes it
		AppRunner.tap(edit.findViewById(R.id.btnSetting));
		android.content.Intent toSetting = Goods.started(edit, ApparelSettingActivity.class);
		android.app.Activity setting = Goods.start(toSetting);
		android.webkit.WebView web = setting.findViewById(R.id.webView);
		String page = fenralix.app.Pages.get(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
		assertTrue(page, page.contains("getClickData('apparel_change')") && page.contains("getClickData('apparel_close')"));
		fenralix.app.Pages.call(web, "getClickData", "apparel_close");
		assertTrue(setting.isFinishing());
		Goods.result(edit, toSetting, setting);
		// 설정 again, 옵션 변경 (the page's TF3 / XL / red): the editor reloads that shirt from the shop
		AppRunner.tap(edit.findViewById(R.id.btnSetting));
		toSetting = Goods.started(edit, ApparelSettingActivity.class);
		setting = Goods.start(toSetting);
		fenralix.app.Pages.call(setting.findViewById(R.id.webView), "getClickData", "apparel_change");
		Goods.result(edit, toSetting, setting);
		CardSteps.until("the changed shirt in the editor", () -> edit.mPagerAdapter.mCurApparel.apparelInfo.book_type.equals("TF3"));
		assertEquals("XL 레드", ApparelEditActivity.mCurApparel.apparelInfo.book_size + " " + ApparelEditActivity.mCurApparel.apparelInfo.color_name);
		AppRunner.tap(edit.findViewById(R.id.btnNext));
		AppRunner.tap(CardSteps.dialogWith(R.id.btnCart).findViewById(R.id.btnCart));
		CartActivity cart = CardSteps.next(edit, CartActivity.class);
		CardSteps.until("the cart row", () -> cart.findViewById(R.id.txtPriceValue) != null);
		// the cart prices the apparel from the shop's T-shirt config for the chosen type and size
		assertEquals("24,800원", ((TextView) cart.findViewById(R.id.txtPriceValue)).getText().toString());

		assertEquals(1, CardSteps.cart().size());
		assertEquals(21, CardSteps.cart().get(0).type);
		assertEquals(14, CardSteps.sticker(0).m_nProductType);
		assertEquals("XL^TF3", CardSteps.sticker(0).m_DesignList.get(0).name);

		// the shop's own apparel editor put it in the basket: the main page offers the cart; its cart code opens it
		Goods.page(home, "apparel_make_TS^L^^WH^^^G100^ic1^apparel_basket");
		AppRunner.tap(CardSteps.dialogWith(R.id.btnConfirm).findViewById(R.id.btnConfirm));
		CardSteps.next(home, CartActivity.class);
		Goods.page(home, "go_to_basket");
		CardSteps.next(home, CartActivity.class);
	}

	/** The editor re-created (the phone turned) with its page sheet open, then again with the text input open: it comes back, its sheet opens and closes, and the text input returns to it. */
	@Test
	public void editorReCreatedWithSheetOrTextInputOpen() throws Exception {
		MainHomeActivity home = CardSteps.page("apparel_make_TS^L^^WH^^^G100^ic1");
		ApparelEditActivity first = CardSteps.chain(CardSteps.next(home, ApparelMakeProductActivity.class), ApparelEditActivity.class);
		org.robolectric.android.controller.ActivityController<ApparelEditActivity> edit = org.robolectric.Robolectric.buildActivity(ApparelEditActivity.class, first.getIntent()).setup();
		AppRunner.tap(edit.get().findViewById(R.id.btnPageMenu));
		edit.recreate();
		AppRunner.tap(edit.get().findViewById(R.id.btnPageMenu));
		AppRunner.tap(CardSteps.dialogWith(R.id.btnOk).findViewById(R.id.btnOk));
		AppRunner.tap(edit.get().findViewById(R.id.layoutText));
		android.content.Intent asked = Goods.started(edit.get(), fenralix.app.general.InputTextPortraitActivity.class);
		edit.recreate();
		org.robolectric.Shadows.shadowOf(edit.get()).receiveResult(asked, android.app.Activity.RESULT_CANCELED, null);
		AppRunner.tap(edit.get().findViewById(R.id.btnPageMenu));
		assertTrue(CardSteps.dialogWith(R.id.btnOk).isShowing());
	}

	/** The make screen made again by the system (the phone turned) while it builds the shirt: the editor opens once, from the screen made again. */
	@Test
	public void makeScreenReCreatedOpensTheEditorOnce() throws Exception {
		MainHomeActivity home = CardSteps.page("apparel_make_TS^L^^WH^^^G100^ic1");
		org.robolectric.android.controller.ActivityController<ApparelMakeProductActivity> make = org.robolectric.Robolectric.buildActivity(ApparelMakeProductActivity.class, Goods.started(home, ApparelMakeProductActivity.class)).setup();
		android.os.AsyncTask<?, ?, ?> first = make.get().makeProduce;
		make.recreate();
		android.os.AsyncTask<?, ?, ?> again = make.get().makeProduce;
		int[] editors = {0};
		CardSteps.until("both makes done", () -> {
			android.content.Intent i;
			while ((i = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(ApparelEditActivity.class.getName())) editors[0]++;
			return first.getStatus() == android.os.AsyncTask.Status.FINISHED && again.getStatus() == android.os.AsyncTask.Status.FINISHED;
		});
		assertEquals(1, editors[0]);
	}

	/** A photo frame added with 사진 whose photo pick is then cancelled stays empty: the save asks for its photo and puts nothing in the cart. */
	@Test
	public void cancelledPhotoPickLeavesFrameEmptyAndUnsaved() throws Exception {
		fenralix.app.TestGallery.add(1, 800, 800);
		MainHomeActivity home = CardSteps.page("apparel_make_TS^L^^WH^^^G100^ic1");
		ApparelEditActivity edit = CardSteps.chain(CardSteps.next(home, ApparelMakeProductActivity.class), ApparelEditActivity.class);
		AppRunner.tap(edit.findViewById(R.id.layoutPhotoMenu));
		android.content.Intent asked = Goods.started(edit, fenralix.app.general.PortOnePhotoSelectActivity.class);
		android.app.Activity pick = Goods.start(asked);
		AppRunner.tap(pick.findViewById(R.id.btnBack));
		Goods.result(edit, asked, pick);
		AppRunner.tap(edit.findViewById(R.id.btnNext));
		TextView msg = CardSteps.dialogWith(R.id.txtMsg).findViewById(R.id.txtMsg);
		assertEquals("빈사진틀이 있습니다.\n사진을 모두 채워주세요.", msg.getText().toString());
		assertEquals(0, CardSteps.cart().size());
	}

	/** The page reset (초기화) after a photo was put in, then a new frame with 사진 and its photo: the page is full, and the save puts it in the cart. */
	@Test
	public void resetPageThenNewPhotoSaves() throws Exception {
		fenralix.app.TestGallery.add(1, 800, 800);
		MainHomeActivity home = CardSteps.page("apparel_make_TS^L^^WH^^^G100^ic1");
		ApparelEditActivity edit = CardSteps.chain(CardSteps.next(home, ApparelMakeProductActivity.class), ApparelEditActivity.class);
		for (int i = 0; i < 2; i++) {
			if (i == 1) AppRunner.tap(edit.findViewById(R.id.btnReset));
			AppRunner.tap(edit.findViewById(R.id.layoutPhotoMenu));
			android.content.Intent asked = Goods.started(edit, fenralix.app.general.PortOnePhotoSelectActivity.class);
			android.app.Activity pick = Goods.start(asked);
			CardSteps.tapPhotos(pick, 1);
			Goods.result(edit, asked, pick);
		}
		AppRunner.tap(edit.findViewById(R.id.btnNext));
		AppRunner.tap(CardSteps.dialogWith(R.id.btnCart).findViewById(R.id.btnCart));
		CardSteps.next(edit, CartActivity.class);
		assertEquals(1, CardSteps.cart().size());
	}

	/** A shirt with a back (its second page): an icon added there keeps the editor on the back, under the back's title. */
	@Test
	public void iconAddedOnBackKeepsTheBack() throws Exception {
		String config = "/download/apparel_s1/fancy_config_s1.asp";
		stubs.server.ShopServer.Handler front = stubs.server.ShopServer.ROUTES.get(config);
		stubs.server.ShopServer.route(config, r -> {
			stubs.server.ShopServer.Answer a = front.handle(r);
			String xml = new String(a.body, "UTF-8").replace("{앞면}", "{앞면|뒷면}").replace("\"front_h\":[", "\"back_h\":[500,600,100,100,300,400,0,0,300,400],\"front_h\":[")
					.replace("<item type=\"front\" xml=\"ts_front.xml\" code=\"front\"/>", "<item type=\"front\" xml=\"ts_front.xml\" code=\"front\"/><item type=\"back\" xml=\"ts_front.xml\" code=\"back\"/>");
			return new stubs.server.ShopServer.Answer(a.status, a.type, xml.getBytes("UTF-8"));
		});
		try {
			MainHomeActivity home = CardSteps.page("apparel_make_TS^L^^WH^^^G100^ic1");
			ApparelEditActivity edit = CardSteps.chain(CardSteps.next(home, ApparelMakeProductActivity.class), ApparelEditActivity.class);
			AppRunner.tap(edit.findViewById(R.id.btnGoNextPage));
			AppRunner.tap(edit.findViewById(R.id.btnIconEdit));
			android.view.ViewGroup icons = CardSteps.dialogWith(R.id.layoutList).findViewById(R.id.layoutList);
			CardSteps.until("the icons", () -> icons.getChildCount() > 0);
			AppRunner.tap(((android.view.ViewGroup) icons.getChildAt(0)).getChildAt(0));
			CardSteps.until("the icon added", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof fenralix.app.dialog.LoadingDialog && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
			Goods.idle(200);
			assertEquals(1, edit.viewPager.getCurrentItem());
			assertEquals("뒷면", ((TextView) edit.findViewById(R.id.txtRightPageTitle)).getText().toString());
		} finally {
			stubs.server.ShopServer.route(config, front);
		}
	}

	/** A second photo put in with 사진 while the shirt changed in 설정 still loads (its back image slow to come): the photo goes to the shirt shown, then the changed shirt shows. */
	@Test
	public void photoAddedWhileTheShirtChanges() throws Exception {
		fenralix.app.TestGallery.add(1, 800, 800);
		MainHomeActivity home = CardSteps.page("apparel_make_TS^L^^WH^^^G100^ic1");
		ApparelEditActivity edit = CardSteps.chain(CardSteps.next(home, ApparelMakeProductActivity.class), ApparelEditActivity.class);
		String slow = "/download/apparel_s1/background/tf3_back_L.png";
		java.util.concurrent.CountDownLatch sent = new java.util.concurrent.CountDownLatch(1), answer = new java.util.concurrent.CountDownLatch(1);
		stubs.server.ShopServer.route(slow, r -> { sent.countDown(); answer.await(); return stubs.server.ShopServer.text(404, "text/plain", "not found"); });
		try {
			for (int i = 0; i < 2; i++) {
				if (i == 1) {
					AppRunner.tap(edit.findViewById(R.id.btnSetting));
					android.content.Intent toSetting = Goods.started(edit, ApparelSettingActivity.class);
					android.app.Activity setting = Goods.start(toSetting);
					fenralix.app.Pages.call(setting.findViewById(R.id.webView), "getClickData", "apparel_change");
					Goods.result(edit, toSetting, setting);
					assertTrue(sent.await(20, java.util.concurrent.TimeUnit.SECONDS));
				}
				AppRunner.tap(edit.findViewById(R.id.layoutPhotoMenu));
				android.content.Intent asked = Goods.started(edit, fenralix.app.general.PortOnePhotoSelectActivity.class);
				android.app.Activity pick = Goods.start(asked);
				CardSteps.tapPhotos(pick, 1);
				Goods.result(edit, asked, pick);
			}
			assertEquals(2, ApparelEditActivity.mCurApparel.m_lstPhotoFiles.get(0).size());
			answer.countDown();
			CardSteps.until("the changed shirt in the editor", () -> edit.mPagerAdapter.mCurApparel.apparelInfo.book_type.equals("TF3"));
		} finally {
			answer.countDown();
			stubs.server.ShopServer.ROUTES.remove(slow.toLowerCase());
		}
	}

	/** The setting page's link to another app's address (here the store's) opens that app, and the page stays as it was. */
	@Test
	public void settingPageLinkToAnotherAppOpensThatApp() throws Exception {
		android.app.Activity setting = Goods.start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ApparelSettingActivity.class));
		android.webkit.WebView web = setting.findViewById(R.id.webView);
		String page = org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
		assertTrue(org.robolectric.Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=fenralix.app"));
		assertEquals("market://details?id=fenralix.app", org.robolectric.Shadows.shadowOf(setting).getNextStartedActivity().getDataString());
		assertEquals(page, org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
	}
}
