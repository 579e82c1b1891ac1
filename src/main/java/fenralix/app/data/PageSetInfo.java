/*
 * Pairs a product count with a book size string; the no-argument form gives 0 and an empty size.
 */
package fenralix.app.data;

import java.io.Serializable;

public class PageSetInfo implements Serializable {

	public int product_count = 0;
	public String book_size = "";
	
	public PageSetInfo() {
		
	}
	
	public PageSetInfo(int _product_count, String _book_size) {
		product_count = _product_count;
		book_size = _book_size;
	}
	
}
