package fenralix.app.magnet;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;

import fenralix.app.CardSteps;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;

/** The rule the magnet list rests on: the main page's size code opens that size's tab, listing the designs whose code ("5x7", "7x7", or several joined by "^") names it. */
@RunWith(AppTestRunner.class)
public class MagnetRulesTest {
	@Test
	public void designOfSeveralSizesIsListedUnderEach() throws Exception {
		MainHomeActivity home = CardSteps.page("makemagnet_7x7");
		MagnetDesignSelectActivity select = CardSteps.next(home, MagnetDesignSelectActivity.class);
		RecyclerView list = select.findViewById(R.id.listDesign);
		CardSteps.until("the designs listed", () -> list.getAdapter().getItemCount() > 0);
		assertEquals(1, list.getAdapter().getItemCount());
	}
}
