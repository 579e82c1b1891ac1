package fenralix.app.output.designid;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fenralix.app.PrintJobs;
import fenralix.app.R;
import fenralix.app.output.OutputInfo;
import fenralix.app.output.OutputSelectDuplicationImageActivity;
import fenralix.app.photoprint.TestGallery;

/**
 * Job 27: design ID photo from the main page's code, through the design update and the design, to the shared photo
 * picker with the design's page built. (The picker itself, output.OutputSelectDuplicationImageActivity, is the
 * output part's; see the report.)
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DesignIdJobTest {
	@After
	public void clear() {
		TestGallery.clear();
	}

	@Test
	public void designIdHandsItsPageToThePhotoPicker() throws Exception {
		// A device creates the manifest's providers at start; Robolectric creates them when first asked for (Picasso keeps its context from it).
		RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("fenralix.app.com.squareup.picasso").close();
		Activity home = PrintJobs.home("designid_make");
		PrintJobs.dialog(DlgDesignIdUpdate.class).findViewById(R.id.btnConfirm).performClick();
		DesignIDSelectActivity select = (DesignIDSelectActivity) PrintJobs.next(home, null);
		PrintJobs.loaded();
		select.findViewById(R.id.btnNext).performClick();

		Intent picker = PrintJobs.nextIntent(select);
		assertEquals(OutputSelectDuplicationImageActivity.class.getName(), picker.getComponent().getClassName());
		OutputInfo output = (OutputInfo) picker.getSerializableExtra("Output");
		assertEquals(22, output.m_nProductType);
		assertEquals(1, output.m_vtPageList.size());
		assertEquals(1, OutputSelectDuplicationImageActivity.mPageListTemplate.get(0).mListImageFrame.size());
		assertEquals("3x4", picker.getStringExtra("Size"));
	}
}
