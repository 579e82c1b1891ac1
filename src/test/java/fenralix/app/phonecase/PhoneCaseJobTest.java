package fenralix.app.phonecase;

import fenralix.app.TestGallery;
import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;

import fenralix.app.CartActivity;
import fenralix.app.Goods;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.data.CartInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.drag.PhoneCaseImageCell;
import fenralix.app.photoprint.id.SelectMainDuplicationActivity;

/** Hard phone case from the main page, through the update, model/case, photo and edit screens, to the cart. */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PhoneCaseJobTest {
	@Test
	public void hardCaseFromMainPageEndsInCart() throws Exception {
		TestGallery.add(2, 800, 1200);
		MainHomeActivity home = Goods.home();
		Goods.page(home, "case_hard_make");
		android.app.Dialog update = Goods.dialog(R.id.btnConfirm); // the update's words on a white box of their own, not on the dimmed screen
		assertEquals(android.graphics.Color.WHITE, ((android.graphics.drawable.ColorDrawable) ((android.view.View) update.findViewById(R.id.txtFontName).getParent()).getBackground()).getColor());
		AppRunner.tap(update.findViewById(R.id.btnConfirm));

		PhoneCaseSelectActivity select = Goods.next(home, PhoneCaseSelectActivity.class);
		Goods.idle(500);
		sample(select);
		AppRunner.tap(select.findViewById(R.id.btnNext));
		Intent pick = Goods.started(select, SelectMainDuplicationActivity.class);
		Activity picker = Goods.start(pick);
		Goods.tap((RecyclerView) picker.findViewById(R.id.recyclerView), 1);
		Goods.result(select, pick, picker);

		PhoneCasePhotoSettingActivity setting = Goods.next(select, PhoneCasePhotoSettingActivity.class);
		Goods.idle(500);
		AppRunner.tap(setting.findViewById(R.id.btnBottomEdit));
		Intent edit = Goods.started(setting, PhoneCaseEditActivity.class);
		Activity editor = Goods.start(edit);
		Goods.idle(300);
		AppRunner.tap(editor.findViewById(R.id.btn_save));
		Goods.result(setting, edit, editor);

		AppRunner.tap(setting.findViewById(R.id.btnNext));
		AppRunner.tap(Goods.dialog(R.id.btnCart).findViewById(R.id.btnCart));
		Goods.next(setting, CartActivity.class);
		CartInfo row = Goods.cart().get(0);
		assertEquals(3, row.type);
		assertEquals(15900, row.price);
	}

	/** The cart's 수정 on the case opens its photo screen with the case's photo as the picker's selection. */
	@Test
	public void cartCaseReopensWithItsPhotoSelected() throws Exception {
		PhoneCasePhotoSettingActivity setting = hardCaseWithOnePhoto();
		AppRunner.tap(setting.findViewById(R.id.btnNext));
		AppRunner.tap(Goods.dialog(R.id.btnCart).findViewById(R.id.btnCart));
		CartActivity cart = Goods.next(setting, CartActivity.class);
		Goods.idle(500);

		AppRunner.tap(cart.findViewById(R.id.btnEditBook));
		Goods.next(cart, PhoneCasePhotoSettingActivity.class);
		Goods.idle(500);
		assertEquals(1, PhotoImageContents.selectedThumbIds.size());
	}

	/** The editor's zoom-in after the photo is dragged aside: it zooms the photo where the finger left it (the same point of the photo stays at the cell's centre). */
	@Test
	public void zoomInKeepsThePan() throws Exception {
		PhoneCasePhotoSettingActivity setting = hardCaseWithOnePhoto();
		AppRunner.tap(setting.findViewById(R.id.btnBottomEdit));
		Activity editor = Goods.start(Goods.started(setting, PhoneCaseEditActivity.class));
		Goods.idle(300);

		PhoneCaseImageCell photo = (PhoneCaseImageCell) ((ViewGroup) editor.findViewById(PhoneCaseEditActivity.IMAGECELL_IDS[0])).getChildAt(0);
		float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 30, y, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - 30, y, 0));
		float panned = atCentre(photo);
		AppRunner.tap(editor.findViewById(R.id.btn_zoomin));
		assertEquals(panned, atCentre(photo), 0.5f);
	}

	/** The hard case from the main page, through the update and model screens and a one-photo pick, to its photo screen. */
	static PhoneCasePhotoSettingActivity hardCaseWithOnePhoto() throws Exception {
		TestGallery.add(2, 800, 1200);
		MainHomeActivity home = Goods.home();
		Goods.page(home, "case_hard_make");
		AppRunner.tap(Goods.dialog(R.id.btnConfirm).findViewById(R.id.btnConfirm));
		PhoneCaseSelectActivity select = Goods.next(home, PhoneCaseSelectActivity.class);
		Goods.idle(500);
		AppRunner.tap(select.findViewById(R.id.btnNext));
		Intent pick = Goods.started(select, SelectMainDuplicationActivity.class);
		Activity picker = Goods.start(pick);
		Goods.tap((RecyclerView) picker.findViewById(R.id.recyclerView), 1);
		Goods.result(select, pick, picker);
		PhoneCasePhotoSettingActivity setting = Goods.next(select, PhoneCasePhotoSettingActivity.class);
		Goods.idle(500);
		return setting;
	}

	/** The photo's x (in its bitmap's pixels) at the cell's centre. */
	static float atCentre(PhoneCaseImageCell photo) {
		float[] v = new float[9];
		photo.matrix.getValues(v);
		return (photo.getWidth() / 2f - v[Matrix.MTRANS_X]) / v[Matrix.MSCALE_X];
	}

	/** The main page's case detail call (a bridge method the page can reach) opens the detail page, whose case link starts the tough case maker. */
	@Test
	public void caseDetailFromMainPageLeadsToToughCaseMaker() throws Exception {
		MainHomeActivity home = Goods.home();
		Object bridge = shadowOf((WebView) home.findViewById(R.id.webView)).getJavascriptInterface("javascriptAccessor");
		assertNotNull(bridge.getClass().getMethod("page_content_call", String.class).getAnnotation(JavascriptInterface.class));
		Goods.page(home, "page_content_call", "tough_case_detail");

		DetailViewActivity detail = Goods.next(home, DetailViewActivity.class);
		WebView page = detail.findViewById(R.id.webView);
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/service/main/case.asp#turp"));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://app.photoprint.example//service/main/turp_case_make.asp"));
		AppRunner.tap(Goods.dialog(R.id.btnConfirm).findViewById(R.id.btnConfirm));
		assertEquals(2, Goods.started(detail, PhoneCaseSelectActivity.class).getIntExtra("caseType", 0));
	}

	/** The note9 case: the main page code runs its own update and model screen up to the one-photo pick. */
	@Test
	public void note9CaseFromMainPageAsksForOnePhoto() throws Exception {
		MainHomeActivity home = Goods.home();
		Goods.page(home, "case_note9_make");
		AppRunner.tap(Goods.dialog(R.id.btnConfirm).findViewById(R.id.btnConfirm));

		PhoneCase9SelectActivity select = Goods.next(home, PhoneCase9SelectActivity.class);
		Goods.idle(500);
		sample(select);
		AppRunner.tap(select.findViewById(R.id.btnNext));
		assertEquals(1, Goods.started(select, SelectMainDuplicationActivity.class).getIntExtra("IMG_COUNT", 0));
	}

	/** The model screen, loaded, shows the chosen phone and case's sample picture, not the grey of a missing file, and no more its loading picture. */
	static void sample(Activity select) {
		assertTrue(!select.findViewById(R.id.imgLoading).isShown());
		android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) ((android.widget.Gallery) select.findViewById(R.id.gallery)).getSelectedView()).getDrawable()).getBitmap();
		assertTrue(b.getPixel(b.getWidth() / 2, b.getHeight() / 2) != 0xffdddddd);
	}
}
