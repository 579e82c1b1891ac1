package fenralix.app.data;

/**
 * pageType defaults to 0. Subclasses set 2 for icons and 3 for text. This class is not
 * Serializable, so pageType is not written with a serialized subclass.
 */
public class SimplePageFrame {

	public int pageType = 0;
	
}
