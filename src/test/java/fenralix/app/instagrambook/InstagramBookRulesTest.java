package fenralix.app.instagrambook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.dialog.AlertDlg;

/** The rule the Instagram book's photo screen rests on: 20 to 96 photos of the chosen period make a book. */
@RunWith(AppTestRunner.class)
public class InstagramBookRulesTest {

	/** The photo screen as the option screen opens it, over n Instagram photos of 2012.01.01 and one outside the period. */
	private static Activity photos(int n) {
		PhotoImageContents.SNS.clear();
		PhotoImageContents.initSNSContents();
		for (int i = 0; i <= n; i++) {
			SNSContents.SNSImageFile f = new SNSContents.SNSImageFile();
			f.m_sId = "m" + i;
			f.m_strOriginalUrl = "https://cdn.example/instagram/p" + i + ".jpg";
			f.m_strFileExtension = "jpg";
			f.m_strTakenDate = i < n ? "2012.01.01" : "2012.02.01";
			PhotoImageContents.SNS.elementAt(4).SNSFiles.add(f);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstagramBookPhotoSelectActivity.class)
				.putExtra("StartDate", "2012.01.01").putExtra("EndDate", "2012.01.31").putExtra("Cover", 1)
				.putExtra("themeInfo", new InstagramBookThemeInfo()).putExtra("configInfo", new InstagramConfigXMLInfo());
		Activity a = Robolectric.buildActivity(InstagramBookPhotoSelectActivity.class, intent).setup().get();
		AppRunner.tap(a.findViewById(R.id.btnNext));
		ShadowLooper.idleMainLooper();
		return a;
	}

	@Test
	public void tooFewPhotosInThePeriodMakeNoBook() {
		Activity a = photos(19);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDlg);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void twentyPhotosInThePeriodGoToTheMaking() {
		Intent next = shadowOf(photos(20)).getNextStartedActivity();
		assertEquals(InstagramBookMakeProcessActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(20, ((java.util.List<?>) next.getSerializableExtra("photo_List")).size());
	}

	@Test
	public void moreThanNinetySixPhotosMakeNoBook() {
		Activity a = photos(97);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDlg);
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
