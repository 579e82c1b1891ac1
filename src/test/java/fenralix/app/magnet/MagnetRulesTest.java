package fenralix.app.magnet;

import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;

import fenralix.app.CardSteps;
import fenralix.app.Goods;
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

	/** The shop's magnet config with its designs but no size options: every design is listed and drawn. */
	@Test
	public void designsWithoutSizeOptionsAreListed() throws Exception {
		MainHomeActivity home = CardSteps.page("makemagnet_5x7");
		String config = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/data/download/magnet_s1/config.asp")), "UTF-8");
		byte[] noOptions = config.replaceAll("(?s)<fenralix_product_category>.*</fenralix_product_category>", "").getBytes("UTF-8");
		stubs.server.ShopServer.route("/download/magnet_s1/config.asp", r -> new stubs.server.ShopServer.Answer(200, "text/xml", noOptions));
		try {
			MagnetDesignSelectActivity select = CardSteps.next(home, MagnetDesignSelectActivity.class);
			RecyclerView list = select.findViewById(R.id.listDesign);
			CardSteps.until("the designs drawn", () -> list.getChildCount() == 2);
		} finally {
			stubs.server.ShopServer.ROUTES.remove("/download/magnet_s1/config.asp");
		}
	}

	/** The magnet editor opened without its pages (the app's state lost): it goes home. */
	@Test
	public void editorWithoutPagesGoesHome() throws Exception {
		MagnetEditActivity.mPageListTemplate = null;
		android.app.Activity edit = Goods.start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), MagnetEditActivity.class));
		assertTrue(edit.isFinishing());
		assertEquals(MainHomeActivity.class.getName(), org.robolectric.Shadows.shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
	}
}
