package fenralix.app.utils;

import java.io.File;

/**
 * 파일 관련 공용 함수
 */
public class FileManager {

	public static boolean isFileExist(File file) {
		return file != null && file.exists();
	}
}
