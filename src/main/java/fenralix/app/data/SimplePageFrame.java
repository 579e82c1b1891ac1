package fenralix.app.data;

/**
 * pageType defaults to 0. Subclasses set 1 for photos, 2 for icons and 3 for text; it is written
 * with a serialized subclass.
 */
public class SimplePageFrame implements java.io.Serializable {

	public int pageType = 0;
	
}
