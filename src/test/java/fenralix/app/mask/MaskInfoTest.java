/*
 * Checks MaskInfo.getData on a "makemask_" code. The size, direction and colour split from it on
 * "^" are each found in the design's matching "^" list, and that index also picks the name; xml
 * and price come from the design.
 */
package fenralix.app.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The main page's mask code picks size, direction and colour among the design's "^"-joined options. */
public class MaskInfoTest {
	private static MaskInfo info() {
		MaskDesignInfo d = new MaskDesignInfo();
		d.book_size = "M^L";
		d.book_size_name = "성인용^대형";
		d.direction = "front^side";
		d.direction_name = "앞면^옆면";
		d.color = "white^black";
		d.color_name = "화이트^블랙";
		d.sale_price = "7900";
		d.item = new MaskDesignInfo.MaskItemInfo();
		d.item.xml = "mask_l.xml";
		MaskInfo m = new MaskInfo();
		m.m_Design = d;
		return m;
	}

	@Test
	public void codePicksEachOptionByItsOwnIndexIgnoringCase() {
		MaskInfo m = info();
		// "L" is index 1 of "M^L", so the name is 대형. "FRONT" matches "front" at index 0 despite
		// its case. "black" is index 1, giving 블랙.
		m.getData("makemask_L^FRONT^black");
		assertEquals("L", m.book_size);
		assertEquals("대형", m.book_size_name);
		assertEquals("front", m.direction);
		assertEquals("블랙", m.color_name);
		assertEquals("mask_l.xml", m.xml);
		assertEquals(7900, m.price);
	}

	@Test
	public void unknownColourOrIncompleteCodeLeavesTheMaskUnset() {
		MaskInfo m = info();
		m.getData("makemask_M^front^red");
		assertNull(m.book_size);
		m.getData("makemask_M^front");
		assertEquals(0, m.price);
	}
}
