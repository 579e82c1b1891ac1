package fenralix.app.output.designid;

import fenralix.app.AppRunner;
import fenralix.app.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import fenralix.app.CartActivity;
import fenralix.app.PrintJobs;
import fenralix.app.R;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.Confirm5Dlg;
import fenralix.app.output.OutputEditActivity;
import fenralix.app.output.OutputInfo;
import fenralix.app.TestGallery;

/** Design ID photo from the main page's code, through the design update, the design, its photo and the shared editor, to the cart. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignIdJobTest {
	@After
	public void clear() {
		TestGallery.clear();
	}

	@Test
	public void designIdEndsInCart() throws Exception {
		// A device creates the manifest's providers at start; Robolectric creates them when first asked for (Picasso keeps its context from it).
		RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("fenralix.app.com.squareup.picasso").close();
		TestGallery.add(2, 900, 1200);
		Activity home = PrintJobs.home("designid_make");
		AppRunner.tap(PrintJobs.dialog(DlgDesignIdUpdate.class).findViewById(R.id.btnConfirm));
		DesignIDSelectActivity select = (DesignIDSelectActivity) PrintJobs.next(home);
		PrintJobs.loaded();
		// the design's preview stands within its border (sized to the picture), not under it
		android.view.View border = select.findViewById(R.id.layoutBorder), gallery = select.findViewById(R.id.gallery);
		fenralix.app.CardSteps.until("the border", () -> border.getHeight() > 0);
		int[] b = new int[2], g = new int[2];
		border.getLocationOnScreen(b);
		gallery.getLocationOnScreen(g);
		assertTrue("the preview under its border", g[1] <= b[1] && g[1] + gallery.getHeight() >= b[1] + border.getHeight());
		AppRunner.tap(select.findViewById(R.id.btnNext));
		Activity picker = PrintJobs.next(select);
		PrintJobs.idle(1000);
		RecyclerView grid = picker.findViewById(R.id.recyclerView);
		PrintJobs.tap(grid, grid.getChildAt(1));
		DesignIdMakeProductActivity make = (DesignIdMakeProductActivity) PrintJobs.next(picker);
		OutputEditActivity edit = (OutputEditActivity) PrintJobs.next(make);
		PrintJobs.loaded();
		fenralix.app.CardSteps.photoColourAt(fenralix.app.CardSteps.drawn(fenralix.app.CardSteps.shownPage(edit.viewPager)), 0.5f, 0.5f); // the page as the editor shows it
		for (int[] change : new int[][] {{R.id.layoutBackgroundChange, R.id.btnClose}, {R.id.layoutDesignChange, R.id.imageClose}}) { // 변경's background and design dialogs: white boxes
			AppRunner.tap(edit.findViewById(R.id.layoutDesignChangeMenu));
			AppRunner.tap(edit.findViewById(change[0]));
			android.app.Dialog dlg = PrintJobs.dialog(android.app.Dialog.class);
			android.graphics.drawable.Drawable box = ((android.view.ViewGroup) dlg.findViewById(android.R.id.content)).getChildAt(0).getBackground();
			assertTrue("a white box", box instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) box).getColor() == 0xffffffff);
			AppRunner.tap(dlg.findViewById(change[1]));
		}
		AppRunner.tap(edit.findViewById(R.id.btnSave));
		AppRunner.tap(PrintJobs.dialog(Confirm5Dlg.class).findViewById(R.id.txtCancel));

		assertEquals(CartActivity.class.getName(), PrintJobs.nextIntent(edit).getComponent().getClassName());
		DbAdapter db = new DbAdapter(edit).open();
		assertEquals(1, db.getCartCount());
		OutputInfo saved = db.getOutputInfo(db.getCartList().get(0).idx);
		db.close();
		assertEquals(22, saved.m_nProductType);
		fenralix.app.CardSteps.photoAt(fenralix.app.utils.GlobalConst.OUTPUT_DELEGATE_PATH_PREFIX + saved.m_nBookNo + ".png", 0.5f, 0.5f); // the photo within its cut line
	}
}
