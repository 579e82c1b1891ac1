/*
 * Reads a whole stream into one string and closes the stream even when reading fails; a null
 * stream gives an empty string.
 */
package fenralix.app.instagram.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtil {
	public static String streamToString(InputStream inputStream)
			throws IOException {
		String str = "";
		if (inputStream != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				while ((line = reader.readLine()) != null) {
					// readLine drops line breaks, so the lines are joined with no separator
					// between them.
					sb.append(line);
				}
				reader.close();
			} finally {
				inputStream.close();
			}
			str = sb.toString();
		}
		return str;
	}
}
