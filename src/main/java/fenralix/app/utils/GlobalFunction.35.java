package fenralix.app.utils;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.util.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import fenralix.app.data.PhotoPackPhotoInfo;
import fenralix.app.data.PhotoPackThemeInfo;
import fenralix.app.data.ThemeInfo;
import fenralix.app.photopack.ConfigXMLInfo;
import fenralix.app.photopack.skin;

public class GlobalFunction {

	/**
	 * Maps a calendar size code to a type number from 21 to 34. Any unknown code, including
	 * null-free but unlisted ones, falls back to 21.
	 */
	public static final int getNewCalendarSize(String size)
	{
		switch (size) {
			case "11x8S":
				return 32;
			case "11x8D":
				return 22;
			case "11x8W":
				return 23;
			case "15x10":
				return 24;
			case "6x8":
				return 25;
			case "8x4":
				return 26;
			case "8x6W":
				return 27;
			case "8x4W":
				return 28;
			case "11x16W":
				return 29;
			case "11x16":
				return 30;
			case "15x22":
				return 31;
			case "4x5":
				return 33;
			case "20x28":
				return 34;
			default:
				return 21;
		}
	}

	/**
	 * This matches getNewCalendarSize except that "11x8L" instead of "11x8W" maps to 23.
	 */
	public static final int getNewCalendarS8_Size(String size)
	{
		switch (size) {
			case "11x8S":
				return 32;
			case "11x8D":
				return 22;
			case "11x8L":
				return 23;
			case "15x10":
				return 24;
			case "6x8":
				return 25;
			case "8x4":
				return 26;
			case "8x6W":
				return 27;
			case "8x4W":
				return 28;
			case "11x16W":
				return 29;
			case "11x16":
				return 30;
			case "15x22":
				return 31;
			case "4x5":
				return 33;
			case "20x28":
				return 34;
			default:
				return 21;
		}
	}

	public static String getNewCalendarSizeStr(int index) {
		// Index 21 maps to element 0 and 34 to element 13. An index below 21 or past the array end
		// throws ArrayIndexOutOfBoundsException.
		return GlobalConst.CALENDAR_SIZE_STR[index - 21];
	}
	public static String getNewCalendarS8SizeStr(int index)
	{
		return GlobalConst.CALENDAR_S8_SIZE_STR[index - 21];
	}

	public static String getPrintProductSkinByCartIdx(long idx)
	{
		// An idx of 7 gives SKIN_DIR_FULL followed by "printproduct_7.png". The sibling methods
		// differ only in the prefix.
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "printproduct_" + String.valueOf(idx));
	}

	public static String getFourCutSkinByCartIdx(long idx) {
        return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "fourcut_" + String.valueOf(idx));
    }

    public static String getPhotoFrameSkinByCartIdx(long idx) {
        return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "photoframe_" + String.valueOf(idx));
    }

    public static String getCanvasFrameSkinByCartIdx(long idx) {
        return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "canvasframe_" + String.valueOf(idx));
    }

	public static String getBigPrintSkinByCartIdx(long idx)
	{
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "bigprint_" + String.valueOf(idx));
	}


	public static String getAluminumSkinByCartIdx(long idx)
	{
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "aluminum_" + String.valueOf(idx));
	}

	public static String getMaskSkinByCartIdx(long idx)
	{
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "mask_" + String.valueOf(idx));
	}


	public static String getDiagonalSkinByCartIdx(long idx) {
        return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "diagonal_" + String.valueOf(idx));
    }

	public static String getTransPhotoCardSkinByCartIdx(long idx) {
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "transphotocard_" + String.valueOf(idx));
	}

	public static String getMetalFrameSkinByCartIdx(long idx) {
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "metalframe_" + String.valueOf(idx));
	}

	public static String getXbannerSkinByCartIdx(long idx) {
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "xbanner_" + String.valueOf(idx));
	}

	public static String getMugCupSkinByCartIdx(long idx) {
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "mugcup_" + String.valueOf(idx));
	}

	public static String getPhotoBtnSkinByCartIdx(long idx) {
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "photobtn_" + String.valueOf(idx));
	}

	public static String getTumblerSkinByCartIdx(long idx) {
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "tumbler_" + String.valueOf(idx));
	}

	public static String getPhotoPackSkinByCartIdx(long idx){
		return String.format("%s%s.png", GlobalConst.SKIN_DIR_FULL, "photopack_" + String.valueOf(idx));
	}

	public static boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
		Cursor mCursor = null;
		// Any failure, including a missing table, returns false. The cursor is closed in finally,
		// even after the early returns.
		try {
			// Query no rows; only the column names are needed
			mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

			// getColumnIndex gives us the index (0 to ...) of the column - otherwise we get a -1
			if (mCursor.getColumnIndex(columnToCheck) != -1)
				return true;
			else
				return false;

		} catch (Exception Exp) {
			Log.e("GlobalFunction", "... - existsColumnInTable  When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
			return false;
		} finally {
			if (mCursor != null) mCursor.close();
		}
	}

	public static void addColumnToTable(SQLiteDatabase inDatabase, String inTable, String columnToAdd, String columnType) {
		// Errors propagate as SQLException. SQLite refuses to add a column that already exists, so
		// check with existsColumnInTable first.
		inDatabase.execSQL("ALTER TABLE " + inTable + " ADD COLUMN " + columnToAdd + " " + columnType);
	}



	// Covers are added to arList; the returned list holds the pages
	public static ArrayList<PhotoPackPhotoInfo> getPhotoPackList(ConfigXMLInfo mConfig, PhotoPackThemeInfo info, ArrayList<PhotoPackPhotoInfo> arList, Context context){
		int i = 1;
		int j = 0;
		ArrayList<PhotoPackPhotoInfo> InfoAr;
		InfoAr = new ArrayList<>();
		String url;

		if(info.ic_type==0)
			url = Utils.getServer(context) + "/download/photopack/";
		else
			url = Utils.getServer(context) + "/download/photopack_ic/";

		if(!mConfig.cover_front.xml.equals("")) {
			String xmlurl;
			String xmlpath;

			if(info.ic_type == 0) {
				xmlurl = url + info.path + "/xml/" + mConfig.cover_front.xml;
				xmlpath = GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR + mConfig.cover_front.xml;
			}
			else{
				xmlurl = url + info.path + "/xml/" + mConfig.cover_front.xml;
				xmlpath = GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR + mConfig.cover_front.xml;
			}


			// Files already on disk are reused, and nothing is downloaded again.
			if(xmlpath!=null && !new File(xmlpath).exists())
				Utils.downloadFile(xmlurl, xmlpath);

			PhotoPackPhotoInfo temp = new PhotoPackPhotoInfo(xmlpath);
			for(PhotoPackPhotoInfo.BgInfo bg: temp.getBgArray()){

				if(!Utils.isFileExist(bg.getBgPath())){
					Utils.downloadFile(String.format("%s%s%s%s", url, info.path,"/background/", bg.getFileName()), bg.getBgPath());
				}
			}
			for(PhotoPackPhotoInfo.IconInfo icon: temp.getIconArray())
			{
				if(!Utils.isFileExist(icon.getIconPath()))
					Utils.downloadFile(String.format("%s%s%s", url, "/icon/", icon.getFileName()), icon.getIconPath());
			}

			arList.add(temp);
		}
		if(!mConfig.cover_back.xml.equals("")) {
			String xmlurl;
			String xmlpath;
			if(info.ic_type == 0) {
				xmlurl = url + info.path + "/xml/" + mConfig.cover_back.xml;
				xmlpath = GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR + mConfig.cover_back.xml;
			}
			else{
				xmlurl = url + info.path + "/xml/" + mConfig.cover_back.xml;
				xmlpath = GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR + mConfig.cover_back.xml;
			}

			if(xmlpath!=null && !new File(xmlpath).exists())
				Utils.downloadFile(xmlurl, xmlpath);

			PhotoPackPhotoInfo temp = new PhotoPackPhotoInfo(xmlpath);

			for(PhotoPackPhotoInfo.BgInfo bg: temp.getBgArray())
			{
				if(!Utils.isFileExist(bg.getBgPath()))
					Utils.downloadFile(String.format("%s%s%s%s", url, info.path,"/background/", bg.getFileName()), bg.getBgPath());

			}
			for(PhotoPackPhotoInfo.IconInfo icon: temp.getIconArray())
			{
				if(!Utils.isFileExist(icon.getIconPath()))
					Utils.downloadFile(String.format("%s%s%s", url, "/icon/", icon.getFileName()), icon.getIconPath());
			}

			arList.add(temp);
		}

		// Cycle through the page skins until twice the theme's page count is reached
		while(i != 0){
			for(skin page : mConfig.page){
				String xmlpath;
				if(info.ic_type==0)
					xmlpath = GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR + page.xml;
				else
					xmlpath = GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR + page.xml;

				if(xmlpath!=null && !new File(xmlpath).exists())
					Utils.downloadFile(url + info.path + "/xml/" + page.xml, xmlpath);

				PhotoPackPhotoInfo temp = new PhotoPackPhotoInfo(xmlpath);

				for(PhotoPackPhotoInfo.BgInfo bg: temp.getBgArray())
				{
					if(!Utils.isFileExist(bg.getBgPath()))
						Utils.downloadFile(String.format("%s%s%s%s", url, info.path,"/background/", bg.getFileName()), bg.getBgPath());
				}
				for(PhotoPackPhotoInfo.IconInfo icon: temp.getIconArray())
				{
					if(!Utils.isFileExist(icon.getIconPath()))
						Utils.downloadFile(String.format("%s%s%s", url, "/icon/", icon.getFileName()), icon.getIconPath());
				}

				InfoAr.add(temp);
				j = j+1;

				if(j >= info.page*2){
					i = 0;
					break;
				}
			}
		}

		return InfoAr;
	}

	//대표이미지가 같은 테마들 찾는 함수
	public static ArrayList<ThemeInfo> getSamePathTheme(ThemeInfo temp, ArrayList<ThemeInfo> arList){
		ArrayList<ThemeInfo> samePathArray = new ArrayList<>();

		samePathArray.clear();
		for(ThemeInfo info: arList) {
			// Type 68 themes are grouped only with other type 68 themes, and all other types only
			// with non-68 themes. If temp itself is in arList, it is included.
			if(temp.type==68){
				if(info.path.equals(temp.path) && info.type==68)
					samePathArray.add(info);
			}
			else{
				if(info.path.equals(temp.path) && info.type != 68)
					samePathArray.add(info);
			}
		}
		return samePathArray;
	}

	//사진 attribute에 저장된 찍은날짜 가져오는 함수
	public static String getPhotoDate(String path){
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(exif == null) return "";
		String str = exif.getAttribute(ExifInterface.TAG_DATETIME);
		if(str == null) str = "";
        // EXIF DateTime is "YYYY:MM:DD HH:MM:SS". Keeping 10 characters and swapping the colons
        // gives "YYYY.MM.DD". The result is "" when there is no EXIF data or no tag.
        if(str.length() > 10) {
            str = str.substring(0, 10);
        }
		str = str.replace(":", ".");

		return str;
	}

	//파일 최종 수정 날짜

	public static String getCreateDate(String path){
		File file = new File(path);
		java.util.Date lastModDate = new java.util.Date(file.lastModified());
		// Date counts years from 1900 and months from 0, hence the offsets. A missing file has
		// lastModified 0, which yields the epoch date in the local time zone.
		return String.format("%04d.%02d.%02d", lastModDate.getYear() + 1900, lastModDate.getMonth() + 1, lastModDate.getDate());
	}

	//폴더 생성 함수
	public static void MakeDirectory( String Dir ) {
		File dir;
		dir = new File( Dir );
		// mkdir creates only the last level, so the parent must already exist. A failure is
		// ignored.
		if( !dir.isDirectory() )
			dir.mkdir();
	}

	// 이모지 거름함수
	public static String FilterText( String temp ) {
		// Characters in this list are kept even when the earlier tests would drop them.
		int[] exceptchar = {0x20a9, 0xA5, 0xA3, 0xD7, 0xF7, 0xB0, 0x2022, 0x25CB, 0x25CF, 0x25A1, 0x25A0, 0x2664, 0x2661, 0x2662, 0x2667, 0x2606, 0x25AA, 0xA4, 0x300A,0x300B, 0xA1, 0xBF};// 필터하지 않고 살릴 특수문자 유니코드 값. 추가하려면 여기만 추가하면됨.
		String finaltext = "";
		for( int i = 0; i < temp.length(); i++ ) {
			char c = temp.charAt( i );
			boolean isfilter = true;

			//한글,영문,숫자 거름함수
			if( Character.isLetterOrDigit( temp.charAt( i ) ) ) isfilter = false;
			else if( Character.toString( temp.charAt( i ) ).equals( " " ) ) isfilter = false;
			else if( Character.toString( temp.charAt( i ) ).equals( "." ) ) isfilter = false;
			else if( Character.toString( temp.charAt( i ) ).equals( "," ) ) isfilter = false;
			else if( Character.toString( temp.charAt( i ) ).equals( "\n" ) ) isfilter = false;
			else { // 특수기호 거름함수
				// Any char strictly between 0x14 and 0x7F is kept, which covers printable ASCII
				// and a few control codes. Each half of an emoji surrogate pair fails every test,
				// so the emoji is dropped.
				boolean b = ( 0x0014 < c ) && ( c < 0x007F );
				if( b ) isfilter = false;
			}
			int length = exceptchar.length;
			for( int j = 0; j < length; j++ ) {
				if( exceptchar[j] == c ) {
					isfilter = false;
					break;
				}
			}
			if( isfilter ) continue;
			finaltext += temp.charAt( i );
		}
		return finaltext;
	}

	//SHA-256 해시 문자열을 만드는 함수
	public static String Encryption_SHA256(String password) {
		MessageDigest md;
		String output = null;
		try {
			md = MessageDigest.getInstance("SHA-256");
			md.update(password.getBytes());
			byte[] bytedata = md.digest();
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<bytedata.length;i++) {
				// Adding 0x100 forces three hex digits and substring(1) drops the leading one,
				// giving two lowercase digits per byte: 0x0A becomes "10a", then "0a". The full
				// hash is 64 characters.
				sb.append(Integer.toString((bytedata[i]&0xff) + 0x100, 16 ).substring( 1 ));
			}
			output = sb.toString();
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// This is null only when SHA-256 is unavailable.
		return output;
	}

	//XSS 디코딩 함수
	public static String getDecodeHexXSS( String str )
	{
		// A null str throws NullPointerException here.
		if(str.equals("")) return str;

		str = str.replaceAll("(?i)&#xB7;", "\u00B7");
		str = str.replaceAll("(?i)&#x3E;", ">");
		str = str.replaceAll("(?i)&#x3D;", "=");
		str = str.replaceAll("(?i)&#x3C;", "<");
		str = str.replaceAll("(?i)&#x2F;", "/");
		str = str.replaceAll("(?i)&#x2D;", "-");
		str = str.replaceAll("(?i)&#x29;", "\\)");
		str = str.replaceAll("(?i)&#x28;", "\\(");
		str = str.replaceAll("(?i)&#x27;", "'");
		str = str.replaceAll("(?i)&#x25;", "%");
		// In replaceAll a bare "$" in the replacement means a group reference, so it must be
		// escaped to come out literally.
		str = str.replaceAll("(?i)&#x24;", "\\$");
		str = str.replaceAll("(?i)&#x22;", "\"");
		str = str.replaceAll("(?i)&#x21;", "!");
		str = str.replaceAll("(?i)&#x20;", " ");
		// &#x26; becomes "&amp;" here, and the later "&amp;" passes turn it into "&". Because
		// "&amp;" is replaced twice, "&amp;amp;" also ends up as a single "&".
		str = str.replaceAll("(?i)&#x26;", "&amp;");
		str = str.replaceAll("(?i)&#x23;", "#");
		str = str.replace("&amp;", "&");
		str = str.replace("&quot;", "\"");
		str = str.replace("&apos;", "'");
		str = str.replace("&amp;", "&");
		str = str.replace("&lt;", "<");
		str = str.replace("&gt;", ">");
		str = str.replace("&middot;", "\u00B7");

		return str;
	}

	// 앱 설치되어 있나 확인하는 함수
	public static boolean appInstalledOrNot(Context context, String packagename)
	{
		PackageManager pm = context.getPackageManager();
		try
		{
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return false;
	}

    public static Bitmap cropCenterBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        if(bitmap == null) return null;

        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();

        // The bitmap is returned untouched only when both sides are smaller than the target. If
        // just one side is smaller, that side is kept whole.
        if(srcWidth < targetWidth && srcHeight < targetHeight) return bitmap;

        int startX = 0;
        int startY = 0;
        int resultWidth = targetWidth;
        int resultHeight = targetHeight;

        // The result is centered on the crop and clamped to the source. A 1000x600 source with an
        // 800x800 target gives startX 100, startY 0, and an 800x600 result.
        if(srcWidth > targetWidth) startX = (srcWidth - targetWidth) / 2;
        if(srcHeight > targetHeight) startY = (srcHeight - targetHeight) / 2;

        if(targetWidth > srcWidth) resultWidth = srcWidth;
        if(targetHeight > srcHeight) resultHeight = srcHeight;

        return Bitmap.createBitmap(bitmap, startX, startY, resultWidth, resultHeight);
    }

	/**
	 * Unknown sizes give 0, which getBigPrintSizeStr shows as "A1".
	 */
	public static int getBigPrintSize(String size) {
		switch (size)
		{
			case "A2":
				return 1;
			case "A3":
				return 2;
			default:
				return 0;
		}
	}
	public static int getBigPrintCode(String code) {
		switch (code)
		{
			case "form":
				return 1;
			case "blk":
				return 2;
			case "whi":
				return 3;
			case "brn":
				return 4;
			case "wal":
				return 5;
			case "ivy":
				return 6;
			case "svr":
				return 7;
			case "chy":
				return 8;
			case "woo":
				return 9;
			case "canvas":
				return 10;
			case "cblk":
				return 11;
			case "cwhi":
				return 12;
			case "cbrn":
				return 13;
			case "cwal":
				return 14;
			case "civy":
				return 15;
			case "csvr":
				return 16;
			case "cchy":
				return 17;
			case "cwoo":
				return 18;
			default:
				return 0;
		}
	}
	public static int getAluminumSize(String size) {
		switch (size)
		{
			case "A2":
				return 1;
			case "A3":
				return 2;
			default:
				return 0;
		}
	}

	public static int getNameStickerSize(String size) {
		switch (size)
		{
			case "39x13":
				return 1;
			default:
				return 0;
		}
	}

	public static void copyFile(String inputPath, String outputPath) throws IOException {
		FileChannel inChannel = null;
		FileChannel outChannel = null;

        File inputFile = new File(inputPath);
        File outputFile = new File(outputPath);

        // 폴더 생성

        if (!outputFile.getParentFile().exists())
            outputFile.getParentFile().mkdirs();

        // 파일 생성
        if (!outputFile.exists())
            outputFile.createNewFile();

		try {
			inChannel = new FileInputStream(inputFile).getChannel();
			outChannel = new FileOutputStream(outputFile).getChannel();
			outChannel.transferFrom(inChannel, 0, inChannel.size());
		}
		finally {
			if(inChannel != null)
				inChannel.close();
			if(outChannel != null)
				outChannel.close();
		}
	}

	//북유형중 심플북인지 확인
	public static Boolean isSimpleBook(int status){
		boolean flag;
		switch (status){
			case 18:
			case 19:
			case 20:
			case 21:
				flag = true;
				break;
			default:
				flag = false;
				break;
		}
		return flag;
	}

	//북유형중 프로북인지 확인
	public static Boolean isProBook(int status){
		boolean flag;
		switch (status){
			case 22:
			case 23:
				flag = true;
				break;
			default:
				flag = false;
				break;
		}
		return flag;
	}

	//악세사리 타입에 맞는 전체 가격 리스트에서 클릭된 타입에 해당하는 가격 JSONObject 리턴
	public static JSONObject getAccessaryObject(Context context, String cover_type, String SizeCode)
	{
		try{
			JSONArray priceArray = new JSONArray(Utils.readPref(context, "AccessaryPrice"));
			for(int i = 0; i < priceArray.length(); i++){
				// The first entry whose book_type matches is returned. The result is null when the
				// preference is absent or unparsable, or when nothing matches.
				if(cover_type.equals(priceArray.getJSONObject(i).getString("book_type")))
					return priceArray.getJSONObject(i);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	//알루미늄 사이즈 STR 만들기
	public static String getAluminumSizeStr(int size){
		switch (size) {
			case 1:
				return "A2";
			case 2:
				return "A3";
			default:
				return "A1";
		}
	}

	/**
	 * This is the inverse of getBigPrintCode. Code 0, which getBigPrintCode returns for unknown
	 * names, maps to "paper".
	 */
	public static String getBigPrintCodeStr(int code) {
		switch (code) {
			case 1:
				return "form";
			case 2:
				return "blk";
			case 3:
				return "whi";
			case 4:
				return "brn";
			case 5:
				return "wal";
			case 6:
				return "ivy";
			case 7:
				return "svr";
			case 8:
				return "chy";
			case 9:
				return "woo";


			case 10:
				return "canvas";
			case 11:
				return "cblk";
			case 12:
				return "cwhi";
			case 13:
				return "cbrn";
			case 14:
				return "cwal";
			case 15:
				return "civy";
			case 16:
				return "csvr";
			case 17:
				return "cchy";
			case 18:
				return "cwoo";
			default:
				return "paper";
		}
	}

	/**
	 * Codes 10 to 18 are the canvas variants and everything else is paper.
	 */
	public static String getBigPrintPaper(int code){
		switch (code) {
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
				return "canvas";
			default:
				return "paper";
		}
	}

	public static String getBigPrintPaperName(int code){
		switch (code) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				return "인화지";

			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
				return "캔버스";
			// This is reached only for codes outside 0 to 18.
			default:
				return "paper";
		}
	}

	/**
	 * Size 0, the value returned for unknown names by getBigPrintSize, is shown as "A1".
	 */
	public static String getBigPrintSizeStr(int size){
		switch (size) {
			case 1:
				return "A2";
			case 2:
				return "A3";
			default:
				return "A1";
		}
	}

	//달력의 타입을 받아서 타입의 스트링을 내보낸다.
	public static String getCalendarType(int type){
		if(type == 21) return "탁상 스탠다드";
		else if(type == 22) return "탁상 라지";
		else if(type == 25) return "탁상 슬림";
		else if(type == 26) return "탁상 와이드";
		else if(type == 30) return "벽걸이 스탠다드";
		else if(type == 31) return "벽걸이 라지";
        else if(type == 34) return "벽걸이 라지 플러스";

		else if(type == 23) return "2단 벽걸이 스탠다드";
		else if(type == 24) return "2단 벽걸이 라지";

		else if(type == 27) return "우드 탁상 스탠다드";
		else if(type == 28) return "우드 탁상 와이드";
		else if(type == 29) return "우드 벽걸이 스탠다드";

        else if(type == 33) return "미니";

		// Any other value, including 32, yields an empty string.
		return "";
	}
}
