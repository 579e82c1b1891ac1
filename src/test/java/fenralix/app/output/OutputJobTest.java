package fenralix.app.output;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fenralix.app.CardSteps;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;

/** Job 36: the main page's 5x7 photo card code through the output design, update and photo screens. */
@RunWith(RobolectricTestRunner.class)
public class OutputJobTest {
	@Test
	public void photoCard5x7ReachesPhotos() throws Exception {
		CardSteps.photos(2, 1500, 2100);
		MainHomeActivity home = CardSteps.page("photocard_make_5x7");
		OutputDesignSelectActivity select = CardSteps.next(home, OutputDesignSelectActivity.class);
		CardSteps.child(() -> (ListView) select.findViewById(R.id.layoutList), R.id.btnTheme).performClick();
		OutputSelectDuplicationImageActivity pick = CardSteps.chain(select, OutputSelectDuplicationImageActivity.class);
	}
}
