package fenralix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import fenralix.app.data.CartInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.PhotoPrintFaceGuideDlg;
import fenralix.app.instagram.InstagramDialog;
import fenralix.app.instagram.InstagramSession;
import fenralix.app.kakao.KakaoLoginActivity;
import fenralix.app.photoprint.PhotoSelectMainActivity;
import fenralix.app.photoprint.PrintGuideDlg;
import fenralix.app.photoprint.PrintSettingActivity;

/** A picker's Instagram, Facebook and Kakao buttons sign the site's account in and list its photos; a Kakao and an Instagram photo end in a photo print's cart row. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnsPhotosTest {
	/** The SNS lists and the selection are the app's statics, which outlive a test in this JVM. */
	@After
	public void clear() {
		fenralix.app.data.PhotoImageContents.SNS.clear();
		fenralix.app.data.PhotoImageContents.selectedThumbIds.clear();
	}

	/** Opens the picker's source panel, taps the site's button, signs in on the screen it starts and hands its answer back; returns the photos listed. */
	static int signIn(Activity picker, int button) throws Exception {
		AppRunner.tap(picker.findViewById(R.id.txtDetailTitle));
		AppRunner.tap(picker.findViewById(button));
		ShadowActivity.IntentForResult req = shadowOf(picker).getNextStartedActivityForResult();
		shadowOf(picker).getNextStartedActivity(); // the same start, taken above
		Activity signIn = AppRunner.start(req.intent);
		if (signIn instanceof KakaoLoginActivity) AppRunner.tap(signIn.findViewById(R.id.com_kakao_login));
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof InstagramDialog) {
			// the WebView's part: the sign-in page goes on to the redirect address, which the dialog's client takes
			WebView web = (WebView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
			String to = Pages.refresh(Pages.get(shadowOf(web).getLastLoadedUrl())).replace("&amp;", "&");
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, to);
		}
		CartOrderTest.until(signIn::isFinishing, "sign-in");
		shadowOf(picker).receiveResult(req.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		PrintJobs.idle(500);
		return ((RecyclerView) picker.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
	}

	/** A saved Instagram session the site refuses (expired or revoked) is dropped and the login shown again, not an empty photo list. */
	@Test
	public void aRefusedInstagramSessionShowsTheLoginAgain() throws Exception {
		PhotoSelectMainActivity picker = (PhotoSelectMainActivity) PrintJobs.fromPage("photo_make_4x6");
		PrintJobs.idle(1000);
		picker.getSharedPreferences("fenralix_photo", 0).edit().putString("account_instagram_session", "expired-token").commit();
		AppRunner.tap(picker.findViewById(R.id.txtDetailTitle));
		AppRunner.tap(picker.findViewById(R.id.btnSNSInstagram));
		AppRunner.start(shadowOf(picker).getNextStartedActivity());
		CartOrderTest.until(() -> ShadowDialog.getLatestDialog() instanceof InstagramDialog, "the login again");
		assertEquals("", new InstagramSession(picker).getAccessToken());
	}

	@Test
	public void snsPhotosReachThePickerAndTheCart() throws Exception {
		PhotoSelectMainActivity picker = (PhotoSelectMainActivity) PrintJobs.fromPage("photo_make_4x6");
		PrintJobs.idle(1000);
		assertEquals(40, signIn(picker, R.id.btnSNSInstagram));
		assertEquals(3, signIn(picker, R.id.btnSNSFacebook));
		assertEquals(3, signIn(picker, R.id.btnSNSKakao));

		RecyclerView grid = picker.findViewById(R.id.recyclerView);
		PrintJobs.tap(grid, grid.getChildAt(2));
		// signed in, Instagram's button lists its photos again
		AppRunner.tap(picker.findViewById(R.id.txtDetailTitle));
		AppRunner.tap(picker.findViewById(R.id.btnSNSInstagram));
		PrintJobs.idle(500);
		PrintJobs.tap(grid, grid.getChildAt(1));
		AppRunner.tap(picker.findViewById(R.id.btnNext));
		PrintSettingActivity setting = (PrintSettingActivity) PrintJobs.next(picker);
		AppRunner.tap(PrintJobs.dialog(PrintGuideDlg.class).findViewById(R.id.txtClose));
		PrintJobs.idle(500);
		AppRunner.tap(setting.findViewById(R.id.btnNext));
		AppRunner.tap(PrintJobs.dialog(PhotoPrintFaceGuideDlg.class).findViewById(R.id.txtYes));
		AppRunner.tap(PrintJobs.dialog(ConfirmDlg.class).findViewById(R.id.btnConfirm));
		AppRunner.tap(PrintJobs.dialog(CartConfirmDlg.class).findViewById(R.id.btnCart));
		assertEquals(CartActivity.class.getName(), PrintJobs.nextIntent(setting).getComponent().getClassName());
		DbAdapter db = new DbAdapter(setting).open();
		CartInfo row = db.getCartList().get(0);
		db.close();
		assertEquals(2, row.photoList.size());
		java.util.Set<Integer> colours = new java.util.HashSet<>();
		for (fenralix.app.data.PrintPhoto photo : row.photoList) {
			boolean kakao = photo.m_strFullPath.contains("s03");
			assertTrue(photo.m_strFullPath, kakao || photo.m_strFullPath.contains("p02"));
			if (kakao) assertEquals(1, photo.m_nSNSType);
			// the photo the print is cut from is the size the site reported for it, which the size checks and crop use
			String reported = kakao ? "900x1200" : "1080x1350";
			android.graphics.Bitmap got = BitmapFactory.decodeFile(photo.m_strFullPath);
			assertEquals(reported, photo.m_nWidth + "x" + photo.m_nHeight);
			assertEquals(reported, got.getWidth() + "x" + got.getHeight());
			colours.add(got.getPixel(0, 0));
		}
		assertEquals("each photo its own colour", 2, colours.size());
	}

	/** An Instagram photo the site fails to send keeps the picker open with its notice; tried again once it answers, the print goes on with that one photo. */
	@Test
	public void snsPhotoThatFailsToDownloadKeepsThePicker() throws Exception {
		PhotoSelectMainActivity picker = (PhotoSelectMainActivity) PrintJobs.fromPage("photo_make_4x6");
		PrintJobs.idle(1000);
		assertEquals(40, signIn(picker, R.id.btnSNSInstagram));
		RecyclerView grid = picker.findViewById(R.id.recyclerView);
		PrintJobs.tap(grid, grid.getChildAt(3));
		while (shadowOf(picker).getNextStartedActivity() != null) {
			// the gallery help and the sign-in, started before
		}
		stubs.server.ShopServer.route("cdn.example", r -> stubs.server.ShopServer.text(503, "text/plain", "no network"));
		try {
			AppRunner.tap(picker.findViewById(R.id.btnNext));
			CartOrderTest.until(() -> "사진을 불러오지 못했습니다. 다시 시도해 주십시오.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), "the notice");
			assertFalse(picker.isFinishing());
			assertNull(shadowOf(picker).getNextStartedActivity());
		} finally {
			stubs.server.ShopServer.ROUTES.remove("cdn.example");
		}
		AppRunner.tap(picker.findViewById(R.id.btnNext));
		assertEquals(1, ((CartInfo) PrintJobs.nextIntent(picker).getSerializableExtra("PRINT_INFO")).photoList.size());
	}
}
