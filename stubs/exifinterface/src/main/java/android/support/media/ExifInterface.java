// Stand-in for the support library's ExifInterface (com.android.support:exifinterface), which Picasso reads a file's orientation with and the registry does not serve: the platform's ExifInterface does that work.
package android.support.media;

public class ExifInterface extends android.media.ExifInterface {
	public ExifInterface(String filename) throws java.io.IOException {
		super(filename);
	}
}
