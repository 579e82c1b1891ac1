/*
 * Collects the app's shared constants: integer codes for products, cart entries, pages, stickers
 * and sizes; SharedPreferences key texts; relative server download folders; and local folder paths
 * built by joining strings onto a storage root. The local paths are non-final statics. They are
 * first computed at class load from the external storage root. initPath rebuilds them after it
 * moves ROOT_DIR to the app-specific files folder and copies the old tree across through
 * copyDirectory. initStorage then creates the folder tree, empties some folders once per flag,
 * clears the photobook album lists and runs each database adapter's upgrade check.
 */
package fenralix.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.CalenarThemeDbAdapter;
import fenralix.app.db.DbAdapter;
import fenralix.app.db.FontDbAdapter;
import fenralix.app.db.FrameDbAdapter;
import fenralix.app.db.FrameLibraryDbAdapter;
import fenralix.app.db.InstagramBookThemeDbAdapter;
import fenralix.app.db.LayoutDbAdapter;
import fenralix.app.db.PhotoPackThemeDbAdapter;
import fenralix.app.db.StickerDbAdapter;
import fenralix.app.db.ThemeDbAdapter;
import fenralix.app.photobook.PhotoBookContents;

/**
 * Every member except Keyring_Url is static, so callers reach everything through the class name
 * rather than through an instance. The non-final String fields are process-wide mutable state.
 * initPath overwrites them in place, and any value copied out of them before that call keeps
 * pointing at the class-load root.
 */
public class GlobalConst {

    public static final String GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";

    /**
     * Mutable and empty at class load. Nothing in this class assigns it, so a reader sees the
     * empty string until some other part of the app writes a value.
     */
    public static String APP_VERSION_NAME = "";

    /**
     * Both package-name fields hold identical text at class load. They are separate non-final
     * fields, so assigning one at runtime leaves the other unchanged, and code comparing against
     * each could then get different answers.
     */
    public static String ONESTORE_APP_NAME = "com.abyz.ezphoto";
    public static String EZPHOTO_APP_NAME = "com.abyz.ezphoto";

    /**
     * The two base URLs hold the same text and both end in a slash. The SERVER_* folder constants
     * below are relative: some begin with a slash and some do not. Joining one to these bases
     * therefore gives either a single or a double slash, depending on which constant is used.
     */
    public final static String URL_APP_SERVER_HTTPS = "https://app.photoprint.example/";
    public final static String URL_APP_SERVER_HTTP = "https://app.photoprint.example/";

    /**
     * This key differs from PREF_KEY_INSTAGRAM_ACCOUNT ("account_instagram") only by the
     * "_session" suffix. That suffix is enough to keep the two values apart in the same
     * preferences file.
     */
    public final static String ACCOUNT_INSTAGRAM_SESSION = "account_instagram_session";

    //인스타북
    public final static int INSTAGRAMBOOK_PAGE_PADDING = 20;
    /**
     * Cover codes for this book are 1 and 2, so a stored 0 matches neither and any switch over
     * them falls to its default branch. The page padding declared just above is an int, unlike the
     * float page paddings further down.
     */
    public final static int INSTAGRAMBOOK_HARD_86_COVER = 1;
    public final static int INSTAGRAMBOOK_SOFT_86_COVER = 2;

    //프린트 서비스
    public final static int PRINT_SIZE_3_4 = 0;
    /**
     * Print sizes are numbered 0 to 10 in declaration order, with no gap or repeat: eleven codes
     * in all. A size code can therefore index an eleven-entry array laid out in the same order.
     * PRINT_SIZE_3_4 is 0, so 0 is a real size and not a not-set marker.
     */
    public final static int PRINT_SIZE_3_5 = 1;
    public final static int PRINT_SIZE_D4 = 2;
    public final static int PRINT_SIZE_4_6 = 3;
    public final static int PRINT_SIZE_5_7 = 4;
    public final static int PRINT_SIZE_6_8 = 5;
    public final static int PRINT_SIZE_8_10 = 6;
    public final static int PRINT_SIZE_10_14 = 7;
    public final static int PRINT_SIZE_11_14 = 8;
    public final static int PRINT_SIZE_12_17 = 9;
    public final static int PRINT_SIZE_A4 = 10;

    /**
     * Product types run 0 to 5 without gaps. Zero is PRINT_PRODUCT_TYPE_ID, a real product, so an
     * int field left at its default of 0 already selects that type.
     */
    public final static int PRINT_PRODUCT_TYPE_ID = 0;
    public final static int PRINT_PRODUCT_TYPE_WALLET= 1;
    public final static int PRINT_PRODUCT_TYPE_POLAROID = 2;
    public final static int PRINT_PRODUCT_TYPE_SQUARE = 3;
    public final static int PRINT_PRODUCT_TYPE_PARTITION = 4;
    public final static int PRINT_PRODUCT_TYPE_FOURCUT = 5;

    /**
     * SNS types run 0 to 4, and types 1 to 4 share their numbers with the positions of
     * PHOTO_FROM_SNS_DIR. For example, PHOTO_FROM_SNS_DIR[SNS_TYPE_GOOGLE] is ROOT_DIR +
     * "/.Fenralix/google/". Type 0 has only an empty entry there, and the folder loop in
     * initStorage starts at 1 to step past it.
     */
    public final static int SNS_TYPE_PHONE = 0;
    public final static int SNS_TYPE_KAKAO = 1;
    public final static int SNS_TYPE_GOOGLE = 2;
    public final static int SNS_TYPE_FACEBOOK = 3;
    public final static int SNS_TYPE_INSTAGRAM = 4;

    /**
     * All eight parameter keys have different text, so they can sit side by side in one key-value
     * map without overwriting each other.
     */
    public final static String KEY_PARAM_ARRAY = "key_param_array";

    public final static String KEY_PARAM1 = "key_param1";
    public final static String KEY_PARAM2 = "key_param2";
    public final static String KEY_PARAM3 = "key_param3";
    public final static String KEY_PARAM4 = "key_param4";
    public final static String KEY_PARAM5 = "key_param5";
    public final static String KEY_PARAM6 = "key_param6";
    public final static String KEY_PARAM7 = "key_param7";

    /**
     * If this value is passed to String.split, it is read as a regular expression, in which "$"
     * matches the end of input rather than a literal dollar sign. A literal split needs
     * Pattern.quote(DELIMETER) or an escaped "\\$".
     */
    public final static String DELIMETER ="$";

    /**
     * The product 50 * 1000 is computed at compile time as the int 50000. That is 50 seconds if
     * the consumer treats it as milliseconds.
     */
    public static final int CHECK_TIME_INTERVAL = 50*1000;

    public final static String GALLERY_BROADCAST_SENDING = "gallery_broadcast_sending";

    //Cart Gallery 연결 구분
    public final static int CART_TYPE_PRINT_PHOTO = 0;
    /**
     * The cart codes are declared out of numeric order. Checked one by one, they cover every value
     * from 0 to 36 exactly once, including PHONECASE at 3 and the two at 12 and 13 declared last.
     * The next unused code is 37, and reusing any existing number would make two cart kinds
     * indistinguishable.
     */
    public final static int CART_TYPE_PHOTOBOOK = 1;
    public final static int CART_TYPE_FRAME = 2;
    public final static int CART_TYPE_CALENDAR = 4;
    public final static int CART_TYPE_NEWCALENDAR = 9;

    public final static int CART_TYPE_PRINT_PRODUCT = 5;
    public final static int CART_TYPE_DICABOOK = 10;
    public final static int CART_TYPE_PHONECASE = 3;
    public final static int CART_TYPE_METALFRAME = 6;
    public final static int CART_TYPE_XBANNER = 14;
    public final static int CART_TYPE_MUGCUP = 16;
    public final static int CART_TYPE_PHOTOPACK = 7;
    public final static int CART_TYPE_ICPHOTOPACK = 17;
    public final static int CART_TYPE_OUTPUT = 18;
    public final static int CART_TYPE_PHOTOBTN = 15;
    public final static int CART_TYPE_KIDSBOOK = 11;
    public final static int CART_TYPE_FOURCUT = 19;
    public final static int CART_TYPE_INSTAGRAMBOOK = 8;

    public final static int CART_TYPE_CANVAS = 20;
    public final static int CART_TYPE_STICKER = 21;
    public final static int CART_TYPE_TUMBLER = 22;
    public final static int CART_TYPE_BIGPRINT = 23;
    public final static int CART_TYPE_ALUMINUM = 24;
    public final static int CART_TYPE_TRANSPHOTOCARD = 25;
    public final static int CART_TYPE_PHOTOCARD = 26;
    public final static int CART_TYPE_NAMESTICKER = 27;
    public final static int CART_TYPE_DIAGONAL = 28;
    public final static int CART_TYPE_MASK = 29;
    public final static int CART_TYPE_LONGSTICKER = 30;
    public final static int CART_TYPE_MAGNET = 31;
    public final static int CART_TYPE_CARDSLEEVE = 32;

    public final static int CART_TYPE_SIMPLEBOOK = 33;
    public final static int CART_TYPE_PROBOOK = 34;
    public final static int CART_TYPE_ACCESSARY = 35;
    public final static int CART_TYPE_KEYRING = 36;

    public final static int CART_TYPE_NEWPHOTOBOOK = 12;
    public final static int CART_TYPE_PHOTOFRAME = 13;

    // 배송 타입
    public final static int DELIVERY_TYPE_ALL = 0;
    /**
     * Delivery codes are sparse (0, 1, 2, 11, 21, 22), so they cannot index an array. They are
     * compared by value, and a number in a gap, such as 5, matches no delivery type.
     */
    public final static int DELIVERY_TYPE_PARCEL = 1;
    public final static int DELIVERY_TYPE_ONLY_PARCEL = 2;
    public final static int DELIVERY_TYPE_LIGHTNING = 11;
    public final static int DELIVERY_TYPE_EMS = 21;
    public final static int DELIVERY_TYPE_K_PACKET = 22;

    /**
     * initStorage opens its preferences under this name. initPath instead opens a file named by
     * the quoted literal "GlobalConst.PREFERENCE_NAME", so its ROOT_COPY_FLAG lives in a different
     * file from every key listed here, and clearing one file leaves the other untouched.
     */
    public final static String PREFERENCE_NAME = "fenralix_photo";
    /**
     * This is a bare file name with no folder, so it has to be joined to a directory path to
     * address an actual file.
     */
    public final static String CAPTURE_TEMP_FILE_NAME = "capture_temp.jpg";
    /**
     * Keys opened under one preferences name share a single map, so two constants with equal text
     * would read and overwrite the same entry. The stored entry is identified by the text, not by
     * the Java field name, so renaming a field is harmless but editing its text orphans the old
     * value.
     */
    public final static String PREF_KEY_GCM_REGID = "gcm_reg_id";
    public final static String PREF_KEY_GO_ACTIVITY = "go_activity";
    public final static String PREF_KEY_DELIVERY_INFO = "settlement_delivery_info";
    public final static String PREF_KEY_DELIVERY_PRICE = "settlement_delivery_price";
    public final static String PREF_KEY_DISCOUNT_INFO = "settlement_discount_info";
    public final static String PREF_KEY_DISCOUNT_PRICE = "settlement_discount_price";
    public final static String PREF_KEY_ISDELIVERY_NOTICE = "settlement_isdelivery_notice";
    public final static String PREF_KEY_CART_KEEP = "cart_keep";

    public final static String DEFAULT_WEB_CLIENT_ID = "YOUR_DEFAULT_WEB_CLIENT_ID";
    public final static String PREF_KEY_GOOGLE_ACCOUNT = "account_google";
    public final static String PREF_KEY_FACEBOOK_ACCOUNT = "account_facebook";
    public final static String PREF_KEY_KAKAO_ACCOUNT = "account_kakao";
    public final static String PREF_KEY_INSTAGRAM_ACCOUNT = "account_instagram";
    /**
     * These two keys are short, generic texts ("guest", "unique_id"). Any other key with the same
     * text in the same preferences file would share their stored value.
     */
    public final static String PREF_KEY_GUEST_FLAG = "guest";
    public final static String PREF_KEY_UNIQUE_ID = "unique_id";

    public final static String PREF_KEY_TRANS_PHOTO_CARD_GUIDE = "pref_key_trans_photo_card_guide";
    public final static String PREF_KEY_PROTOCOL = "pref_key_protocol";
    public final static String PREF_KEY_POST_DATA = "post_data";
    public final static String PREF_KEY_LOGIN_STATUS_MAIN_PAGE = "pref_key_login_status_mainpage";
    public final static String PREF_KEY_SELPHOTO_FROM_KAKAO = "selphotofromkakao";
    public final static String PREF_KEY_FRIEND_INVITATION = "friend_invitation";
    public final static String PREF_KEY_PERMISSION_ALARM = "permission_alarm";
    public final static String PREF_KEY_FACEBOOK_RESOLUTION_CHECK = "facebook_resolution_check";
    public final static String PREF_KEY_INSTAGRAM_RESOLUTION_CHECK = "instagram_resolution_check";
    public final static String PREF_KEY_KAKAO_RESOLUTION_CHECK = "kakao_resolution_check";
    public final static String PREF_KEY_REVIEW_FLAG = "fenralix_review_flag";
    public final static String PREF_KEY_USER_SNS_ID = "user_sns_id";
    public final static String PREF_KEY_USER_SNS_BIRTH = "user_sns_birth";
    public final static String PREF_KEY_USER_SNS_SITE = "user_sns_site";
    public final static String PREF_KEY_USER_SNS_GENDER = "user_sns_gender";
    public final static String PREF_KEY_USER_SNS_KEY = "user_sns_key";
    public final static String PREF_KEY_USER_SNS_NAME = "user_sns_name";
    public final static String PREF_KEY_USER_EMAIL = "user_email";
    public final static String PREF_KEY_USER_MOBILE = "user_mobile";
    public final static String PREF_KEY_DISCOUNT_EVENT_XML = "discount_event_xml";
    /**
     * Several help keys end in a digit, for example "HELP_EDIT1". Flags are looked up by exact
     * text, so changing that digit makes every install read the flag as unset again, and the old
     * flag stays behind unused.
     */
    public final static String PREF_KEY_PRINT_HELP = "HELP_PRINT";
    public final static String PREF_KEY_PHOTOBOOK_HELP = "HELP_PHOTOBOOK1";
    public final static String PREF_KEY_PHOTOBOOK_LAYOUT_HELP = "HELP_LAYOUT1";
    public final static String PREF_KEY_PRINT_ONCE_HELP = "HELP_PRINT_ONCE";
    public final static String PREF_KEY_PHOTOEDIT_HELP = "HELP_EDIT1";
    public final static String PREF_KEY_WRITE_TEXT_HELP = "HELP_WRITETEXT1";
    public final static String PREF_KEY_WRITE_TEXT_HELP_AFTER = "HELP_WRITETEXT2";
    public final static String PREF_KEY_MAIN_HELP = "HELP_MAIN1";
    public final static String PREF_KEY_CART_HELP = "HELP_CART";
    public final static String PREF_KEY_FRAME_GUIDE = "HELP_FRMAE_GUIDE";
    public final static String PREF_KEY_MASK_GUIDE = "HELP_MASK_GUIDE";
    public final static String PREF_KEY_PHOTOPRINT_FACE_CHECK = "photoprint_face_check";
    public final static String PREF_KEY_PHOTOPRINT_TAKEN_DATE = "photoprint_taken_date";
    public final static String PREF_KEY_PHOTOPRINT_PRINTTYPE_GUIDE = "photoprint_printtype_guide";
    public final static String PREF_KEY_PHOTOPRINT_GUIDE = "fenralix_photoprint_guide";
    public final static String PREF_KEY_ID_GUIDE = "fenralix_id_guide";
    public final static String PREF_KEY_PHOTOCARD_GUIDE = "PHOTOCARD_GUIDE";
    public final static String PREF_KEY_EVENT_NO_SEE = "pref_key_event_no_";
    public final static String PREF_KEY_EVENT_TODAY_NO_SEE = "pref_key_event_today_no";
    public final static String PREF_KEY_EVENT_URL_INFO = "pref_key_event_url_info";
    public final static String PREF_KEY_EXTRA_EVENT = "extra_event";
    public final static String PREF_KEY_EXIST_SHORTCUT = "HOME_SHORTCUT_ICON";
    public final static String PREF_KEY_INSTALL_FIRST_FLAG = "installFirstFlag";
    public final static String PREF_KEY_PUSH_FLAG = "pushNotificationFlag";
    public final static String PREF_KEY_PAY_METHOD = "Payment_Method";
    public final static String PREF_KEY_KIDSGOM_KEY = "kidsgomkey";
    /**
     * initStorage reads and writes this same text as a literal instead of through this constant.
     * Changing the text here without changing that literal would split the flag into two separate
     * entries.
     */
    public final static String PREF_KEY_PHOTOCALENDAR_GRID_DOWN = "photocalendar_grid_download";
    public final static String PREF_KEY_PHOTOBOOK_AUTOEDIT_GUIDE = "photobook_autoedit_guide";
    public final static String PREF_KEY_DICABOOK_AUTOEDIT_GUIDE = "dicabook_autoedit_guide";
    public final static String PREF_KEY_CALENDAR_AUTOEDIT_GUIDE = "dicabook_calendar_guide";
    public final static String PREF_KEY_TUMBLER_PRICE = "TumblerPrice";
    public final static String PREF_KEY_NAMESTICKER_LOCAL_VERSION = "namesticker_local_version";
    public final static String PREF_KEY_ALUMINUM_LOCAL_VERSION = "aluminum_local_version";
    public final static String PREF_KEY_BIG_PRINT_LOCAL_VERSION = "pref_key_big_pring_local_version";
    public final static String PREF_KEY_DIAGONAL_LOCAL_VERSION = "diagonal_local_version";
    public final static String PREF_KEY_OUTPUTPOSTCARD57_GUIDE = "OUTPUTPOSTCARD57_GUIDE";
    public final static String PREF_KEY_PHOTO_PACK_PRICE = "PhotoPackPrice";
    public final static String PREF_KEY_PHOTO_PACK_UPDATED_PRODUCT = "PhotoPack_updated_product_info";
    public final static String PREF_KEY_PHOHTOPACK_CONFIG_UPDATED_VERSION = "photopack_updated_config_xml_version";
    public final static String PREF_KEY_PHOTOPACK_THEME_UPDATED_VERSION = "photopac_updated_theme_info_version";
    public final static String PREF_KEY_SELPHOTO_FROM_FACEBOOK = "selphotofromfacebook";
    public final static String PREF_KEY_SELPHOTO_FROM_INSTAGRAM = "selphotofrominstagram";
    public final static String PREF_KEY_SELPHOTO_FROM_GOOGLE = "selphotofromgoogle";
    public final static String PREF_KEY_GALLERY_HELP = "gallery_help";
    /**
     * The *_VERSION keys from here down use mixed-case text such as "PhotoFrame_Version".
     * SharedPreferences keys are case-sensitive, so a lookup with retyped text that differs only
     * in case finds nothing.
     */
    public final static String PREF_KEY_PRINTFRAME_VERSION = "PhotoFrame_Version";
    public final static String PREF_KEY_PHONECASE_VERSION = "PhoneCase_Version";
    public final static String PREF_KEY_CALENDAR_VERSION = "Calendar_Version";
    public final static String PREF_KEY_STICKER_DESIGN_VERSION = "StickerVersion";
    public final static String PREF_KEY_LONGSTICKER_DESIGN_VERSION = "LongStickerVersion";
    public final static String PREF_KEY_MAGNET_DESIGN_VERSION = "MAGNETVersion";
    public final static String PREF_KEY_DICABOOK_DESIGN_VERSION = "DicaBookDesignVersion";
    public final static String PREF_KEY_DICABOOK_LAYOUT_VERSION = "DicaBookLayoutVersion";
    public final static String PREF_KEY_DICABOOK_BACKGROUND_VERSION = "DicaBookBackgroundVersion";
    public final static String PREF_KEY_DICABOOK_COVER_VERSION = "DicaBookCoverVersion";
    public final static String PREF_KEY_PROBOOK_DESIGN_VERSION = "ProBookDesignVersion";
    public final static String PREF_KEY_PROBOOK_LAYOUT_VERSION = "ProBookLayoutVersion";
    public final static String PREF_KEY_PROBOOK_BACKGROUND_VERSION = "ProBookBackgroundVersion";
    public final static String PREF_KEY_PROBOOK_COVER_VERSION = "ProBookCoverVersion";
    public final static String PREF_KEY_PROBOOK_UPDATE_VERSION = "ProBookUpdateVersion";
    public final static String PREF_KEY_SIMPLEBOOK_DESIGN_VERSION = "SimpleBookDesignVersion";
    public final static String PREF_KEY_SIMPLEBOOK_LAYOUT_VERSION = "SimpleBookLayoutVersion";
    public final static String PREF_KEY_SIMPLEBOOK_UPDATE_VERSION = "SimpleBookUpdateVersion";
    public final static String PREF_KEY_PHOTOBOOK_LAYOUT_VERSION = "PhotoBookLayoutVersion";
    public final static String PREF_KEY_PHOTOBOOK_BACKGROUND_VERSION = "PhotoBookBackgroundVersion";
    public final static String PREF_KEY_PHOTOBOOK_COVER_VERSION = "PhotoBookCoverVersion";
    public final static String PREF_KEY_CALENDAR_LAYOUT_VERSION = "CalendarLayoutVersion";
    public final static String PREF_KEY_CALENDAR_BACKGROUND_VERSION = "CalendarBackgroundVersion";
    public final static String PREF_KEY_CALENDAR_COVER_VERSION = "CalendarCoverVersion";
    public final static String PREF_KEY_OUTPUT_DESIGN_VERSION = "OutputDesignVersion";
    public final static String PREF_KEY_OUTPUT_LAYOUT_VERSION = "OutPutLayoutVersion";
    public final static String PREF_KEY_OUTPUT_BACKGROUND_VERSION = "OutPutBackgroundVersion";
    public final static String PREF_KEY_DESIGNID_PRODUCT_VERSION = "DesignIdProductVersion";
    public final static String PREF_KEY_DESIGNID_LAYOUT_VERSION = "DesignIdLayoutVersion";
    public final static String PREF_KEY_DESIGNID_BACKGROUND_VERSION = "DesignIdBackgroundVersion";
    public final static String PREF_KEY_AUTO_SAVE_CHECK = "edit_auto_save_check";
    public final static String PREF_KEY_MAGNET_LAYOUT_VERSION = "MagnetLayoutVersion";
    public final static String PREF_KEY_LOGIN_USERID = "autologin_userid";
    public final static String PREF_KEY_LOGIN_PASSWORD = "login_password";
    public final static String PREF_KEY_USERNAME = "username";
    public final static String PREF_KEY_LOGIN_STATUS = "loginstatus";
    public final static String PREF_KEY_AUTO_LOGIN = "autologin";
    public final static String PREF_KEY_SAVE_ID_FLAG = "saveID";
    public final static String PREF_KEY_PHOTOBTN_PRICE = "PhotoBtnPrice";
    public final static String PREF_KEY_PHOTOBTN_GUIDE = "PhotoBtnGuide";
    public final static String PREF_KEY_FRKEY = "frkey_go_activity";
    /**
     * Price keys spell product, cover and size in their text. PREF_KEY_KIDS_HARD_88_PRICE is
     * "Kidshard88CoverPrice" and PREF_KEY_DICA_HARD_88_PRICE is "dicahard88CoverPrice"; the prefix
     * alone keeps the two entries apart.
     */
    public final static String PREF_KEY_KIDS_HARD_88_PRICE = "Kidshard88CoverPrice";
    public final static String PREF_KEY_KIDS_SOFT_88_PRICE = "Kidssoft88CoverPrice";
    public final static String PREF_KEY_INSTAGRAMBOOK_HARD_86_PRICE = "InstagramBookHard86Price";
    public final static String PREF_KEY_INSTAGRAMBOOK_SOFT_86_PRICE = "InstagramBookSoft86Price";
    public final static String PREF_KEY_CALENDAR_MINI_PRICE = "CalendarMiniPrice";
    public final static String PREF_KEY_CALENDER_PRICE = "CalendarPrice";
    public final static String PREF_KEY_CALENDER_WALL_118W_PRICE = "CalendarWall118WPrice";
    public final static String PREF_KEY_CALENDER_WALL_1510_PRICE = "CalendarWall1510Price";
    public final static String PREF_KEY_CALENDER_DESK_86_PRICE = "CalendarDesk86Price";
    public final static String PREF_KEY_CALENDER_DESK_68_PRICE = "CalendarDesk68Price";
    public final static String PREF_KEY_CALENDER_DESK_84_PRICE = "CalendarDesk84Price";
    public final static String PREF_KEY_CALENDER_DESK_118D_PRICE = "CalendarDesk118DPrice";

    public final static String PREF_KEY_CALENDER_WOOD_1116_PRICE = "CalendarWoodWall1116Price";
    public final static String PREF_KEY_CALENDER_WOOD_84_PRICE = "CalendarWoodDesk84Price";
    public final static String PREF_KEY_CALENDER_WOOD_86_PRICE = "CalendarWoodDesk86Price";

    public final static String PREF_KEY_CALENDER_SCHEDULE_118S_PRICE = "CalendarSchedule118SPrice";
    public final static String PREF_KEY_CALENDER_WALL_1522_PRICE = "CalendarWall1522Price";
    public final static String PREF_KEY_CALENDER_WALL_1116_PRICE = "CalendarWall1116Price";
    public final static String PREF_KEY_CALENDER_WALL_2028_PRICE = "CalendarWall20282Price";

    public final static String PREF_KEY_DICA_SOFT_A4_PRICE = "dicasoftA4CoverPrice";
    public final static String PREF_KEY_DICA_SOFT_57_PRICE = "dicasoft57CoverPrice";
    public final static String PREF_KEY_DICA_SOFT_46_PRICE = "dicasoft46CoverPrice";
    public final static String PREF_KEY_DICA_SOFT_B5_PRICE = "dicasoftB5CoverPrice";
    public final static String PREF_KEY_DICA_SOFT_66_PRICE = "dicasoft66CoverPrice";
    public final static String PREF_KEY_DICA_SOFT_75_PRICE = "dicasoft75CoverPrice";
    public final static String PREF_KEY_DICA_SOFT_88_PRICE = "dicasoft88CoverPrice";
    public final static String PREF_KEY_DICA_SOFT_108_PRICE = "dicasoft108CoverPrice";
    public final static String PREF_KEY_DICA_SOFT_1010_PRICE = "dicasoft1010CoverPrice";
    public final static String PREF_KEY_DICA_HARD_66_PRICE = "dicahard66CoverPrice";
    public final static String PREF_KEY_DICA_HARD_75_PRICE = "dicahard75CoverPrice";
    public final static String PREF_KEY_DICA_HARD_88_PRICE = "dicahard88CoverPrice";
    public final static String PREF_KEY_DICA_HARD_108_PRICE = "dicahard108CoverPrice";
    public final static String PREF_KEY_DICA_HARD_1010_PRICE = "dicahard1010CoverPrice";

    public final static String PREF_KEY_DICA_LEATHER_66_PRICE = "dicaleather66CoverPrice";
    public final static String PREF_KEY_DICA_LEATHER_75_PRICE = "dicaleather75CoverPrice";
    public final static String PREF_KEY_DICA_LEATHER_88_PRICE = "dicaleather88CoverPrice";
    public final static String PREF_KEY_DICA_LEATHER_108_PRICE = "dicaleather108CoverPrice";
    public final static String PREF_KEY_DICA_LEATHER_1010_PRICE = "dicaleather1010CoverPrice";

    /**
     * The _OLD keys add the suffix "Old" to the matching current key text. For example,
     * "dicahard66CoverPrice" and "dicahard66CoverPriceOld" are stored as separate entries, so a
     * current and an old price for the same cover can be held at once.
     */
    public final static String PREF_KEY_DICA_HARD_66_PRICE_OLD = "dicahard66CoverPriceOld";
    public final static String PREF_KEY_DICA_HARD_75_PRICE_OLD = "dicahard75CoverPriceOld";
    public final static String PREF_KEY_DICA_HARD_88_PRICE_OLD = "dicahard88CoverPriceOld";
    public final static String PREF_KEY_DICA_HARD_108_PRICE_OLD = "dicahard108CoverPriceOld";
    public final static String PREF_KEY_DICA_HARD_1010_PRICE_OLD = "dicahard1010CoverPriceOld";

    public final static String PREF_KEY_DICA_LEATHER_66_PRICE_OLD = "dicaleather66CoverPriceOld";
    public final static String PREF_KEY_DICA_LEATHER_75_PRICE_OLD = "dicaleather75CoverPriceOld";
    public final static String PREF_KEY_DICA_LEATHER_88_PRICE_OLD = "dicaleather88CoverPriceOld";
    public final static String PREF_KEY_DICA_LEATHER_108_PRICE_OLD = "dicaleather108CoverPriceOld";
    public final static String PREF_KEY_DICA_LEATHER_1010_PRICE_OLD = "dicaleather1010CoverPriceOld";

    /**
     * Each *_UPDATED_PRODUCT key sits beside a *_PRICE key for the same product under different
     * text, so price and product information are stored as independent entries.
     */
    public final static String PREF_KEY_XBANNER_PRICE = "XbannerPrice";
    public final static String PREF_KEY_XBANNER_UPDATED_PRODUCT = "Xbanner_updated_product_info";
    public final static String PREF_KEY_MUGCUP_PRICE = "MugCupPrice";
    public final static String PREF_KEY_MUGCUP_UPDATED_PRODUCT = "MugCup_updated_product_info";
    public final static String PREF_KEY_METAL_FRAME_PRICE = "MetalFramePhotoPrice";
    public final static String PREF_KEY_METAL_FRAME_UPDATED_PRODUCT = "MetalFrame_updated_product_info";
    public final static String PREF_KEY_TIN_PACK_35_PRICE = "TinPack35Price";
    public final static String PREF_KEY_TIN_PACK_55_PRICE = "TinPack55Price";
    public final static String PREF_KEY_SOFT_PACK_35_PRICE = "SoftPack35Price";
    public final static String PREF_KEY_SOFT_PACK_55_PRICE = "SoftPack55Price";
    public final static String PREF_KEY_TIN_ICPACK_35_PRICE = "ICTinPack35Price";
    public final static String PREF_KEY_TIN_ICPACK_55_PRICE = "ICTinPack55Price";
    public final static String PREF_KEY_SOFT_ICPACK_35_PRICE = "ICSoftPack35Price";
    public final static String PREF_KEY_SOFT_ICPACK_55_PRICE = "ICSoftPack55Price";
    public final static String PREF_KEY_ADD_CALENDAR_TEMPLATE = "ADD_CALENDAR_TEMPLATE";
    public final static String PREF_KEY_MASK_CONFIG_LOCAL_VERSION = "mask_config_local_version";
    public final static String PREF_KEY_MASK_LAYOUT_LOCAL_VERSION = "mask_layout_local_version";
    /**
     * The plain hard and soft cover keys, such as "hard66CoverPrice", differ from the kids and
     * dica variants only by their prefix. Dropping that prefix from one of them would make it
     * collide with its plain counterpart.
     */
    public final static String PREF_KEY_HARD_66_PRICE = "hard66CoverPrice";
    public final static String PREF_KEY_HARD_68_PRICE = "hard68CoverPrice";
    public final static String PREF_KEY_HARD_88_PRICE = "hard88CoverPrice";
    public final static String PREF_KEY_HARD_1212_PRICE = "hard1212CoverPrice";
    public final static String PREF_KEY_HARD_811_PRICE = "hard811CoverPrice";
    public final static String PREF_KEY_HARD_1010_PRICE = "hard1010CoverPrice";
    public final static String PREF_KEY_PROBOOK_LEATHER_1411_PRICE = "probookleather1411CoverPrice";
    public final static String PREF_KEY_PROBOOK_LEATHER_1212_PRICE = "probookleather1212CoverPrice";
    public final static String PREF_KEY_SOFT_66_PRICE = "soft66CoverPrice";
    public final static String PREF_KEY_SOFT_68_PRICE = "soft68CoverPrice";
    public final static String PREF_KEY_SOFT_57_PRICE = "soft57CoverPrice";
    public final static String PREF_KEY_SOFT_88_PRICE = "soft88CoverPrice";
    public final static String PREF_KEY_SOFT_811_PRICE = "soft811CoverPrice";
    public final static String PREF_KEY_PRINT_PARTITIONPHOTO_PRICE = "printPartitionPhotoPrice";
    /**
     * For the print products, each *_UPDATED_VERSION text is the matching *_UPDATED_PRODUCT text
     * plus "_version". For example, "printPartition_updated_product_info" pairs with
     * "printPartition_updated_product_info_version". The pair therefore always occupies two
     * separate entries.
     */
    public final static String PREF_KEY_PRINT_PARTITIONPHOTO_UPDATED_VERSION = "printPartition_updated_product_info_version";
    public final static String PREF_KEY_PRINT_PARTITIONPHOTO_UPDATED_PRODUCT = "printPartition_updated_product_info";
    public final static String PREF_KEY_PRINT_FOURCUTPHOTO_DESIGN_UPDATE = "printFourCutPhotoDesignUpdate";
    public final static String PREF_KEY_PRINT_FOURCUTPHOTO_UPDATE = "printFourCutPhotoUpdate";
    public final static String PREF_KEY_PRINT_WALLETPHOTO_PRICE = "printWalletPhotoPrice";
    public final static String PREF_KEY_PRINT_POLAROIDPHOTO_PRICE = "printPolaroidPhotoPrice";
    public final static String PREF_KEY_PRINT_POLAROIDPHOTO_UPDATED_VERSION = "printPolaroid_updated_product_info_version";
    public final static String PREF_KEY_PRINT_POLAROIDPHOTO_UPDATED_PRODUCT = "printPolaroid_updated_product_info";
    public final static String PREF_KEY_PRINT_WALLETPHOTO_UPDATED_VERSION = "printWallet_updated_product_info_version";
    public final static String PREF_KEY_PRINT_WALLETPHOTO_UPDATED_PRODUCT = "printWallet_updated_product_info";
    public final static String PREF_KEY_PRINT_SQUAREPHOTO_PRICE = "printSquarePhotoPrice";
    public final static String PREF_KEY_PRINT_SQUAREPHOTO_UPDATED_VERSION = "printSquare_updated_product_info_version";
    public final static String PREF_KEY_PRINT_SQUAREPHOTO_UPDATED_PRODUCT = "printSquare_updated_product_info";
    public final static String PREF_KEY_PRINT_DESIGNIDPHOTO_PRICE = "DesignIDPhotoPrice";
    public final static String PREF_KEY_PRINT_IDPHOTO_PRICE = "printIDPhotoPrice";
    public final static String PREF_KEY_PRINT_IDPHOTO_UPDATED_VERSION = "printID_updated_product_info_version";
    public final static String PREF_KEY_PRINT_IDPHOTO_UPDATED_PRODUCT = "printID_updated_product_info";
    /**
     * Print price keys embed the size in their text irregularly: A4 becomes "printA_4Price" and D4
     * becomes "printD_4Price". A key built by formatting a size name will not match, so lookups go
     * through these constants.
     */
    public final static String PREF_KEY_PRINT_A4_PRICE = "printA_4Price";
    public final static String PREF_KEY_PRINT_D_4_PRICE = "printD_4Price";
    public final static String PREF_KEY_PRINT_5_7_PRICE = "print5_7Price";
    public final static String PREF_KEY_PRINT_6_8_PRICE = "print6_8Price";
    public final static String PREF_KEY_PRINT_8_10_PRICE = "print8_10Price";
    public final static String PREF_KEY_PRINT_10_14_PRICE = "print10_14Price";
    public final static String PREF_KEY_PRINT_11_14_PRICE = "print11_14Price";
    public final static String PREF_KEY_PRINT_12_17_PRICE = "print12_17Price";
    public final static String PREF_KEY_PRINT_3_5_PRICE = "print3_5Price";
    public final static String PREF_KEY_PRINT_4_6_PRICE = "print4_6Price";
    public final static String PREF_KEY_ACCESSARY_PRICE = "AccessaryPrice";
    public final static String PREF_KEY_CANVAS_EDIT_HELP = "canvas_edit_help";

    /**
     * Evaluated once, when the class is first loaded, from the shared external storage root. Every
     * path below is concatenated from this value or from another path field. Java runs static
     * initializers in declaration order, so a field must be declared after every field it reads;
     * otherwise it sees null and stores the text "null" in its path.
     */
    public static String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Ends with a slash, so children are appended without one. With a root of
     * "/storage/emulated/0", this gives "/storage/emulated/0/.Fenralix/", and SKIN_DIR_FULL
     * becomes ".../.Fenralix/skin/".
     */
    public static String CACHE_DIR_FULL = ROOT_DIR + "/.Fenralix/";
    /**
     * Unlike CACHE_DIR_FULL, this path has no leading dot and no trailing slash. A child path
     * built from it needs a separator added explicitly.
     */
    public static String WORK_DIR_FULL = ROOT_DIR + "/Fenralix";
    public static String SKIN_DIR_FULL = CACHE_DIR_FULL + "skin/";

    /**
     * These prefixes end in a name fragment such as "photobook_" rather than a slash. Each value
     * is therefore the start of a file name directly inside CACHE_DIR_FULL, not a folder.
     */
    public static String ALBUM_COLLAGE_FULL_PATH_PREFIX = CACHE_DIR_FULL + "photobook_";
    public static String OUTPUT_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "output_";
    public static String BIGPRINT_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "bigprint_";
    public static String STICKER_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "sticker_";
    public static String STICKER_NEW_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "new_sticker_";

    public static String TRANSPHOTOCARD_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "transphotocard_";
    public static String PHOTOCARD_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "photocard_";
    public static String LONGSTICKER_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "longsticker_";
    public static String NAMESTICKER_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "namesticker_";
    /**
     * Despite its PREFIX name, this one ends in "preview/" and is a folder; initStorage passes it
     * to MakeDirectory.
     */
    public static String PHOTOBOOK_PREVIEW_PAGE_PATH_PREFIX = CACHE_DIR_FULL + "preview/";
    public static String CARDSLEEVE_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "cardsleeve_";
    public static String ACCESSARY_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "accessary_";
    public static String KEYRING_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "keyring_";

    public static String APPAREL_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "apparel_";
    public static String APPAREL_NEW_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "new_apparel_";

    /**
     * UPLOAD_TEMP_DIR is a folder with a trailing slash, while PRINT_XML_TEMP_PATH is the full
     * path of a single file in CACHE_DIR_FULL.
     */
    public static String UPLOAD_TEMP_DIR = CACHE_DIR_FULL + "upload_temp/";
    public static String PRINT_XML_TEMP_PATH = CACHE_DIR_FULL + "print.xml";

    /**
     * Built from ROOT_DIR + "/.Fenralix/", which gives the same text as CACHE_DIR_FULL. initPath
     * rebuilds it the same way.
     */
    public static String STICK_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/sticker/";
    /**
     * "frame/" here is a different folder from PRINTFRAME_DOWNLOAD_DIR ("printframe/") and
     * FRAMELIBRARY_DOWNLOAD_DIR ("printframelibrary/"). All three sit side by side under the same
     * .Fenralix root.
     */
    public static String PHOTOFRAME_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/frame/";
    public static String LAYOUT_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/layout/";
    public static String FONT_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/font/";
    public static String THEME_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/theme/";

    // apparel
    public final static String SERVER_APPAREL_BACK_DIR = "/download/apparel_s1/background/";
    public final static String SERVER_APPAREL_ICON_DIR = "/download/apparel_s1/icon/";
    public final static String SERVER_APPAREL_XML_DIR = "/download/apparel_s1/layout/";
    public final static String SERVER_APPAREL_DIR = "/download/apparel_s1/";
    public final static String SERVER_APPAREL_SDHADOW_DIR = "/download/apparel_s1/download/";
    public final static String SERVER_APPAREL_PREVIEW_DIR = "/download/apparel_s1/preview/";

    // 서버 다운로드 경로
    public final static String SERVER_ALUMINUM_BACK_DIR = "/download/aluminum_s1/background/";
    /**
     * Server folders are final, relative, and do not depend on ROOT_DIR, so initPath leaves them
     * alone. Most begin with a slash, but the calendar, diagonal, dicabook, mask, name sticker,
     * probook and simplebook groups do not.
     */
    public final static String SERVER_ALUMINUM_DIR = "/download/aluminum_s1/";
    public final static String SERVER_ALUMINUM_ICON_DIR = "/download/aluminum_s1/icon/";
    public final static String SERVER_ALUMINUM_LAYOUT_DIR = "/download/aluminum_s1/layout/";
    public final static String SERVER_ALUMINUM_PREVIEW_DIR = "/download/aluminum_s1/preview/";
    public final static String SERVER_ALUMINUM_SHADOW_DIR = "/download/aluminum_s1/frame/";
    public final static String SERVER_ALUMINUM_XML_DIR = "/download/aluminum_s1/xml/";
    public final static String SERVER_BIGPRINT_BACK_DIR = "/download/bigprint_s2/background/";
    public final static String SERVER_BIGPRINT_DIR = "/download/bigprint_s2/";
    public final static String SERVER_BIGPRINT_ICON_DIR = "/download/bigprint_s2/icon/";
    public final static String SERVER_BIGPRINT_LAYOUT_DIR = "/download/bigprint_s2/layout/";
    public final static String SERVER_BIGPRINT_PREVIEW_DIR = "/download/bigprint_s2/preview/";
    public final static String SERVER_BIGPRINT_SHADOW_DIR = "/download/bigprint_s2/frame/";
    public final static String SERVER_BIGPRINT_XML_DIR = "/download/bigprint_s2/xml/";
    /**
     * The S8 constants point at the calendar_s9 folder on the server, while the local
     * CALENDAR_S8_DOWNLOAD_DIR uses "calendar_s8/". The server and local folder names do not have
     * to match.
     */
    public final static String SERVER_CALENDAR_S8_DIRECTORY = "download/calendar_s9/";
    public final static String SERVER_CALENDAR_S8_SBACK_DIRECTORY = "download/calendar_s9/background/";
    public final static String SERVER_CALENDAR_S8_SGRID_DIRECTORY = "download/calendar_s9/grid/";
    public final static String SERVER_CALENDAR_S8_SICON_DIRECTORY = "download/calendar_s9/icon/";
    public final static String SERVER_CALENDAR_S8_SLAYOUT_DIRECTORY = "download/calendar_s9/layout/";
    public final static String SERVER_CALENDAR_S8_SPREVIEW_DIRECTORY = "download/calendar_s9/preview/";
    /**
     * The 2018_carlendar_s2 folders form a second server calendar tree, separate from the
     * calendar_s9 one above. No constant in either group is built from the other.
     */
    public final static String SERVER_CALENDAR_SBACK_DIRECTORY = "download/2018_carlendar_s2/background/";
    public final static String SERVER_CALENDAR_SGRID_DIRECTORY = "download/2018_carlendar_s2/grid/";
    public final static String SERVER_CALENDAR_SICON_DIRECTORY = "download/2018_carlendar_s2/icon/";
    public final static String SERVER_CALENDAR_SLAYOUT_DIRECTORY = "download/2018_carlendar_s2/layout/";
    public final static String SERVER_CALENDAR_SNEW_CALENDAR_DIRECTORY = "download/2018_carlendar_s2/";
    public final static String SERVER_CALENDAR_SPREVIEW_DIRECTORY = "download/2018_carlendar_s2/preview/";
    public final static String SERVER_CANVAS_BACK_DIR = "/download/canvas/background/";
    public final static String SERVER_CANVAS_DIR = "/download/canvas/";
    public final static String SERVER_CANVAS_ICON_DIR = "/download/canvas/icon/";
    public final static String SERVER_CANVAS_PREVIEW_DIR = "/download/canvas/preview/";
    public final static String SERVER_CANVAS_SDHADOW_DIR = "/download/canvas/download/";
    public final static String SERVER_CANVAS_XML_DIR = "/download/canvas/xml/";
    public final static String SERVER_CARDSLEEVE_DIR = "/download/cardsleeve_s1/";
    public final static String SERVER_CARDSLEEVE_PREVIEW_DIR = "/download/cardsleeve_s1/preview/";
    /**
     * Only SERVER_CARD_STICKER_DIR points at card_sticker_s1. The other card-sticker paths reuse
     * the same custom_sticker_s1 folders as the SERVER_CUSTOM_STICKER_* constants below, so both
     * sets download from identical locations.
     */
    public final static String SERVER_CARD_STICKER_BACK_DIR = "/download/custom_sticker_s1/background/";
    public final static String SERVER_CARD_STICKER_DIR = "/download/card_sticker_s1/";
    public final static String SERVER_CARD_STICKER_ICON_DIR = "/download/custom_sticker_s1/icon/";
    public final static String SERVER_CARD_STICKER_PREVIEW_DIR = "/download/custom_sticker_s1/preview/";
    public final static String SERVER_CARD_STICKER_SDHADOW_DIR = "/download/custom_sticker_s1/download/";
    public final static String SERVER_CARD_STICKER_XML_DIR = "/download/custom_sticker_s1/xml/";
    public final static String SERVER_CUSTOM_STICKER_BACK_DIR = "/download/custom_sticker_s1/background/";
    public final static String SERVER_CUSTOM_STICKER_DIR = "/download/custom_sticker_s1/";
    public final static String SERVER_CUSTOM_STICKER_ICON_DIR = "/download/custom_sticker_s1/icon/";
    public final static String SERVER_CUSTOM_STICKER_PREVIEW_DIR = "/download/custom_sticker_s1/preview/";
    public final static String SERVER_CUSTOM_STICKER_SDHADOW_DIR = "/download/custom_sticker_s1/download/";
    public final static String SERVER_CUSTOM_STICKER_XML_DIR = "/download/custom_sticker_s1/xml/";
    public final static String SERVER_DESIGNID_BACK_DIR = "/download/designid/background/";
    public final static String SERVER_DESIGNID_DECO_DIR = "/download/designid/deco/";
    public final static String SERVER_DESIGNID_DIR = "/download/designid/";
    public final static String SERVER_DESIGNID_LAYOUT_DIR = "/download/designid/layout/";
    public final static String SERVER_DESIGNID_PREVIEW_DIR = "/download/designid/preview/";
    public final static String SERVER_DIAGONAL_BACK_DIR = "download/diagonal_s1/background/";
    public final static String SERVER_DIAGONAL_DIR = "download/diagonal_s1/";
    public final static String SERVER_DIAGONAL_ICON_DIR = "download/diagonal_s1/icon/";
    public final static String SERVER_DIAGONAL_LAYOUT_DIR = "download/diagonal_s1/layout/";
    public final static String SERVER_DIAGONAL_PREVIEW_DIR = "download/diagonal_s1/preview/";
    public final static String SERVER_DIAGONAL_SHADOW_DIR = "download/diagonal_s1/frame/";
    public final static String SERVER_DIAGONAL_XML_DIR = "download/diagonal_s1/xml/";
    /**
     * The current dicabook tree on the server is dicabook_v2, with plain subfolder names. The
     * *_OLD constants point at the earlier dicabook tree, whose background, layout and download
     * subfolders carry an "_s5" suffix.
     */
    public final static String SERVER_DICABOOK_BACK_DIRECTORY = "download/dicabook_v2/background/";
    public final static String SERVER_DICABOOK_DECO_DIRECTORY = "download/dicabook_v2/deco/";
    public final static String SERVER_DICABOOK_DIRECTORY = "download/dicabook_v2/";
    public final static String SERVER_DICABOOK_LAYOUT_DIRECTORY = "download/dicabook_v2/layout/";
    public final static String SERVER_DICABOOK_PREVIEW_DIRECTORY = "download/dicabook_v2/preview/";
    public final static String SERVER_DICABOOK_SBACK_DIRECTORY_OLD = "download/dicabook/background_s5/";
    public final static String SERVER_DICABOOK_SDECO_DIRECTORY_OLD = "download/dicabook/deco/";
    public final static String SERVER_DICABOOK_SERVER_DIRECTORY_OLD = "download/dicabook/";
    public final static String SERVER_DICABOOK_SHADOW_DIRECTORY = "download/dicabook_v2/download/";
    public final static String SERVER_DICABOOK_SLAYOUT_DIRECTORY_OLD = "download/dicabook/layout_s5/";
    public final static String SERVER_DICABOOK_SPREVIEW_DIRECTORY_OLD = "download/dicabook/preview/";
    public final static String SERVER_DICABOOK_SSHADOW_DIRECTORY_OLD = "download/dicabook/download_s5/";
    /**
     * This is the common parent of the non-final SERVER_PHONECASE_DOWNLOAD_DIR and
     * SERVER_PHONECASE_XML_DIR further down. Both of those are spelled out in full rather than
     * built from this value.
     */
    public final static String SERVER_DOWNLOAD_MOBILECOVER = "/download/mobilecover_s2/";
    public final static String SERVER_FOURCUT_BACK_DIR = "/download/4cut_fancy/background/";
    public final static String SERVER_FOURCUT_DIR = "/download/4cut_fancy/";
    public final static String SERVER_FOURCUT_ICON_DIR = "/download/4cut_fancy/icon/";
    public final static String SERVER_FOURCUT_PREVIEW_DIR = "/download/4cut_fancy/preview/";
    public final static String SERVER_FOURCUT_XML_DIR = "/download/4cut_fancy/xml/";
    public final static String SERVER_KIDSBOOK_BACK_DIRECTORY = "/download/kidsbook/background/";
    public final static String SERVER_KIDSBOOK_DECO_DIRECTORY = "/download/kidsbook/deco/";
    public final static String SERVER_KIDSBOOK_DIRECTORY = "/download/kidsbook/";
    public final static String SERVER_KIDSBOOK_LAYOUT_DIRECTORY = "/download/kidsbook/layout/";
    public final static String SERVER_KIDSBOOK_PREVIEW_DIRECTORY = "/download/kidsbook/preview/";
    public final static String SERVER_KIDSBOOK_SHADOW_DIRECTORY = "/download/kidsbook/download/";
    public final static String SERVER_LONGSTICKER_BACK_DIR = "/download/longsticker_s1/background/";
    public final static String SERVER_LONGSTICKER_DIR = "/download/longsticker_s1/";
    public final static String SERVER_LONGSTICKER_ICON_DIR = "/download/longsticker_s1/icon/";
    public final static String SERVER_LONGSTICKER_PREVIEW_DIR = "/download/longsticker_s1/preview/";
    public final static String SERVER_LONGSTICKER_SDHADOW_DIR = "/download/longsticker_s1/download/";
    public final static String SERVER_LONGSTICKER_XML_DIR = "/download/longsticker_s1/xml/";
    public final static String SERVER_MAGNET_BACK_DIR = "/download/magnet_s1/background/";
    public final static String SERVER_MAGNET_DIR = "/download/magnet_s1/";
    public final static String SERVER_MAGNET_ICON_DIR = "/download/magnet_s1/icon/";
    public final static String SERVER_MAGNET_LAYOUT_DIR = "/download/magnet_s1/layout/";
    public final static String SERVER_MAGNET_PREVIEW_DIR = "/download/magnet_s1/preview/";
    public final static String SERVER_MAGNET_SHADOW_DIR = "/download/magnet_s1/download/";
    public final static String SERVER_MAGNET_XML_DIR = "/download/magnet_s1/xml/";
    public final static String SERVER_MASK_BACK_DIR = "download/mask_s1/background/";
    public final static String SERVER_MASK_DIR = "download/mask_s1/";
    public final static String SERVER_MASK_DOWNLOAD_DIR = "download/mask_s1/download/";
    public final static String SERVER_MASK_LAYOUT_DIR = "download/mask_s1/layout/";
    public final static String SERVER_MASK_PREVIEW_DIR = "download/mask_s1/preview/";
    public final static String SERVER_MASK_XML_DIR = "download/mask_s1/xml/";
    /**
     * These two are bare file names with no folder. By contrast, SERVER_NAME_STICKER_CONFIG below
     * includes its whole folder path, so the mask names must be joined to a mask folder before
     * use.
     */
    public final static String SERVER_NAME_MASK_CONFIG = "config.asp";
    public final static String SERVER_NAME_MASK_LAYOUT = "layout.asp";
    public final static String SERVER_NAME_STICKER_BACKGROUND_DIR = "download/namesticker_s2/background/";
    public final static String SERVER_NAME_STICKER_CONFIG = "download/namesticker_s2/config.asp";
    public final static String SERVER_NAME_STICKER_DIR = "download/namesticker_s2/";
    public final static String SERVER_NAME_STICKER_DOWNLOAD_DIR = "download/namesticker_s2/download/";
    public final static String SERVER_NAME_STICKER_ICON_DIR = "download/namesticker_s2/icon/";
    public final static String SERVER_NAME_STICKER_LAYOUT_DIR = "download/namesticker_s2/layout/";
    public final static String SERVER_NAME_STICKER_PREVIEW_DIR = "download/namesticker_s2/preview/";
    public final static String SERVER_NAME_STICKER_XML_DIR = "download/namesticker_s2/xml/";
    public final static String SERVER_OUTPUT_BACK_DIR = "/download/paper_fancy_s2/background/";
    public final static String SERVER_OUTPUT_DECO_DIR = "/download/paper_fancy_s2/deco/";
    public final static String SERVER_OUTPUT_DIR = "/download/paper_fancy_s2/";
    public final static String SERVER_OUTPUT_LAYOUT_DIR = "/download/paper_fancy_s2/layout/";
    public final static String SERVER_OUTPUT_PREVIEW_DIR = "/download/paper_fancy_s2/preview/";
    public final static String SERVER_PHOTOBOOK_BACK_DIRECTORY = "/download/photobook_s8/background/";
    public final static String SERVER_PHOTOBOOK_DECO_DIRECTORY = "/download/photobook_s8/deco/";
    public final static String SERVER_PHOTOBOOK_DIRECTORY = "/download/photobook_s8/";
    public final static String SERVER_PHOTOBOOK_LAYOUT_DIRECTORY = "/download/photobook_s8/layout/";
    public final static String SERVER_PHOTOBOOK_PREVIEW_DIRECTORY = "/download/photobook_s8/preview/";
    public final static String SERVER_PHOTOBOOK_SHADOW_DIRECTORY = "/download/photobook_s8/download/";
    public final static String SERVER_PHOTOFRAME_BACK_DIR = "/download/lineframe_s1/background/";
    public final static String SERVER_PHOTOFRAME_DIR = "/download/lineframe_s1/";
    public final static String SERVER_PHOTO_CARD_BACKGROUND_DIR = "/download/photocard_s1/background/";
    public final static String SERVER_PHOTO_CARD_CONFIG = "/download/photocard_s1/config.asp";
    public final static String SERVER_PHOTO_CARD_DIR = "/download/photocard_s1/";
    public final static String SERVER_PHOTO_CARD_ICON_DIR = "/download/photocard_s1/icon/";
    public final static String SERVER_PHOTO_CARD_PREVIEW_DIR = "/download/photocard_s1/preview/";
    public final static String SERVER_PHOTO_CARD_XML_DIR = "/download/photocard_s1/xml/";
    public final static String SERVER_PROBOOK_BACK_DIRECTORY = "download/probook_v2/background/";
    public final static String SERVER_PROBOOK_COVER_DIRECTORY = "download/probook_v2/cover/";
    public final static String SERVER_PROBOOK_DECO_DIRECTORY = "download/probook_v2/deco/";
    public final static String SERVER_PROBOOK_DIRECTORY = "download/probook_v2/";
    public final static String SERVER_PROBOOK_LAYOUT_DIRECTORY = "download/probook_v2/layout/";
    public final static String SERVER_PROBOOK_PREVIEW_DIRECTORY = "download/probook_v2/preview/";
    public final static String SERVER_PROBOOK_PRINTING_DIRECTORY = "download/probook_v2/printing/";
    public final static String SERVER_PROBOOK_SHADOW_DIRECTORY = "download/probook_v2/download/";
    /**
     * This is the path of a single file rather than a folder. Its local counterpart is
     * SAMPLE_TEXT_PATH, which stores a file named "text.xml" inside CACHE_DIR_FULL + "text/".
     */
    public final static String SERVER_SAMPLE_TEXT = "/download/textbox/horizontal_11pt.xml";
    public final static String SERVER_SIMPLEBOOK_BACK_DIRECTORY = "download/simplebook_v2/background/";
    public final static String SERVER_SIMPLEBOOK_DECO_DIRECTORY = "download/simplebook_v2/deco/";
    public final static String SERVER_SIMPLEBOOK_DIRECTORY = "download/simplebook_v2/";
    public final static String SERVER_SIMPLEBOOK_LAYOUT_DIRECTORY = "download/simplebook_v2/layout/";
    public final static String SERVER_SIMPLEBOOK_PREVIEW_DIRECTORY = "download/simplebook_v2/preview/";
    public final static String SERVER_SIMPLEBOOK_SHADOW_DIRECTORY = "download/simplebook_v2/download/";
    public final static String SERVER_SMARTTOK_STICKER_BACK_DIR = "/download/smarttok_s1/background/";
    public final static String SERVER_SMARTTOK_STICKER_DIR = "/download/smarttok_s1/";
    public final static String SERVER_SMARTTOK_STICKER_ICON_DIR = "/download/smarttok_s1/icon/";
    public final static String SERVER_SMARTTOK_STICKER_PREVIEW_DIR = "/download/smarttok_s1/preview/";
    public final static String SERVER_SMARTTOK_STICKER_SHADOW_DIR = "/download/smarttok_s1/download/";
    public final static String SERVER_SMARTTOK_STICKER_XML_DIR = "/download/smarttok_s1/xml/";
    public final static String SERVER_STICKER_BACK_DIR = "/download/sticker_s1/background/";
    public final static String SERVER_STICKER_DIR = "/download/sticker_s1/";
    public final static String SERVER_STICKER_ICON_DIR = "/download/sticker_s1/icon/";
    public final static String SERVER_STICKER_PREVIEW_DIR = "/download/sticker_s1/preview/";
    public final static String SERVER_STICKER_SDHADOW_DIR = "/download/sticker_s1/download/";
    public final static String SERVER_STICKER_XML_DIR = "/download/sticker_s1/xml/";
    public final static String SERVER_TATTOO_STICKER_BACK_DIR = "/download/tattoo_sticker_s1/background/";
    public final static String SERVER_TATTOO_STICKER_DIR = "/download/tattoo_sticker_s1/";
    public final static String SERVER_TATTOO_STICKER_ICON_DIR = "/download/tattoo_sticker_s1/icon/";
    public final static String SERVER_TATTOO_STICKER_PREVIEW_DIR = "/download/tattoo_sticker_s1/preview/";
    public final static String SERVER_TATTOO_STICKER_SDHADOW_DIR = "/download/tattoo_sticker_s1/download/";
    public final static String SERVER_TATTOO_STICKER_XML_DIR = "/download/tattoo_sticker_s1/xml/";
    /**
     * The TEST sticker paths use sticker_s2, one step above the sticker_s1 tree of the
     * SERVER_STICKER_* constants just before them, so the two sets never share files.
     */
    public final static String SERVER_TEST_STICKER_BACK_DIR = "/download/sticker_s2/background/";
    public final static String SERVER_TEST_STICKER_DIR = "/download/sticker_s2/";
    public final static String SERVER_TEST_STICKER_ICON_DIR = "/download/sticker_s2/icon/";
    public final static String SERVER_TEST_STICKER_PREVIEW_DIR = "/download/sticker_s2/preview/";
    public final static String SERVER_TEST_STICKER_SDHADOW_DIR = "/download/sticker_s2/download/";
    public final static String SERVER_TEST_STICKER_XML_DIR = "/download/sticker_s2/xml/";
    public final static String SERVER_TINCASE_STICKER_BACK_DIR = "/download/tincase_s1/background/";
    public final static String SERVER_TINCASE_STICKER_DIR = "/download/tincase_s1/";
    public final static String SERVER_TINCASE_STICKER_ICON_DIR = "/download/tincase_s1/icon/";
    public final static String SERVER_TINCASE_STICKER_PREVIEW_DIR = "/download/tincase_s1/preview/";
    public final static String SERVER_TINCASE_STICKER_SHADOW_DIR = "/download/tincase_s1/download/";
    public final static String SERVER_TINCASE_STICKER_XML_DIR = "/download/tincase_s1/xml/";
    /**
     * The config entry here is a file path ending in "config.asp", while its siblings are folders
     * ending in a slash.
     */
    public final static String SERVER_TRANS_PHOTO_CARD_BACKGROUND_DIR = "/download/transparency_card_s1/background/";
    public final static String SERVER_TRANS_PHOTO_CARD_CONFIG = "/download/transparency_card_s1/config.asp";
    public final static String SERVER_TRANS_PHOTO_CARD_DIR = "/download/transparency_card_s1/";
    public final static String SERVER_TRANS_PHOTO_CARD_ICON_DIR = "/download/transparency_card_s1/icon/";
    public final static String SERVER_TRANS_PHOTO_CARD_PREVIEW_DIR = "/download/transparency_card_s1/preview/";
    public final static String SERVER_TRANS_PHOTO_CARD_XML_DIR = "/download/transparency_card_s1/xml/";
    public final static String SERVER_XBANNER_DIR = "/download/xbanner_s2/";
    public final static String SERVER_XBANNER_PREVIEW_DIR = "/download/xbanner_s2/preview/";
    public final static String SERVER_XBANNER_XML_DIR = "/download/xbanner_s2/xml/";

    // photopack
    public static String SEVER_PHOTOPACK_PATH = "/download/photopack/";
    /**
     * The server path just above is non-final, unlike most server constants. This local folder and
     * the two below it are rebuilt by initPath in the same parent-then-child order as here.
     */
    public static String PHOTOPACK_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/photopack/";
    public static String PHOTOPACK_THEME_SAMPLE_DOWNLOAD_DIR = PHOTOPACK_DOWNLOAD_DIR + "sample/";
    public static String PHOTOPACK_THEME_XML_DOWNLOAD_DIR = PHOTOPACK_DOWNLOAD_DIR + "xml/";

    //icPhotopack
    public static String ICPHOTOPACK_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/photopack_ic/";
    /**
     * The ic variant mirrors the photopack layout ("sample/" and "xml/") under its own
     * "photopack_ic/" folder, so the two products never overwrite each other's files.
     */
    public static String ICPHOTOPACK_THEME_SAMPLE_DOWNLOAD_DIR = ICPHOTOPACK_DOWNLOAD_DIR + "sample/";
    public static String ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR = ICPHOTOPACK_DOWNLOAD_DIR + "xml/";

    public static String PHOTOBTN_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/photobtn/";
    public static String MUGCUP_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/mugcup/";
    public static String METALFRAME_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/metalframe/";
    public static String PRINTFRAME_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/printframe/";
    public static String FRAMELIBRARY_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/printframelibrary/";
    public static String CALENDAR_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/calendar/";
    public static String CALENDAR_S8_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/calendar_s8/";
    /**
     * These two server folders are non-final. initPath reassigns them to exactly this text, so any
     * runtime change made before initPath is undone.
     */
    public static String SERVER_PHONECASE_DOWNLOAD_DIR = "/download/mobilecover_s2/background/";
    public static String SERVER_PHONECASE_XML_DIR = "/download/mobilecover_s2/xml/";
    public static String PHONECASE_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/phonecase/";
    public static String PHONECASE9_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/phonecase9/";
    public static String PHOTOBOOK_LAYOUT_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/booklayout/";
    public static String PHONECASE_DOWNLOAD_SAMPLEIMAGE_DIR = ROOT_DIR + "/.Fenralix/phonecase/sampleimage/";
    public static String PHONECASE9_DOWNLOAD_SAMPLEIMAGE_DIR = ROOT_DIR + "/.Fenralix/phonecase9/sampleimage/";
    public static String TUMBLER_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/tumbler/";

    /**
     * SAMPLE_TEXT_PATH must be declared after SAMPLE_TEXT_DIR because it is built from it; with
     * ROOT_DIR "/r" it becomes "/r/.Fenralix/text/text.xml".
     */
    public static String SAMPLE_TEXT_DIR = CACHE_DIR_FULL + "text/";
    public static String SAMPLE_TEXT_PATH = SAMPLE_TEXT_DIR + "text.xml";
    /**
     * The five calendar subfolders all hang off CALENDAR_DOWNLOAD_DIR, so each is rebuilt only
     * after that parent is reassigned.
     */
    public static String CALENDAR_BACKGROUND_PATH = CALENDAR_DOWNLOAD_DIR + "background/";
    public static String CALENDAR_LAYOUT_PATH = CALENDAR_DOWNLOAD_DIR + "layout/";
    public static String CALENDAR_GRID_PATH = CALENDAR_DOWNLOAD_DIR + "grid/";
    public static String CALENDAR_ICON_PATH = CALENDAR_DOWNLOAD_DIR + "icon/";
    public static String CALENDAR_PREVIEW_PATH = CALENDAR_DOWNLOAD_DIR + "preview/";

    public static String CALENDAR_S8_BACKGROUND_PATH = CALENDAR_S8_DOWNLOAD_DIR + "background/";
    public static String CALENDAR_S8_LAYOUT_PATH = CALENDAR_S8_BACKGROUND_PATH + "layout/";
    public static String CALENDAR_S8_GRID_PATH = CALENDAR_S8_BACKGROUND_PATH + "grid/";
    public static String CALENDAR_S8_ICON_PATH = CALENDAR_S8_BACKGROUND_PATH + "icon/";
    public static String CALENDAR_S8_PREVIEW_PATH = CALENDAR_S8_BACKGROUND_PATH + "preview/";

    /**
     * The old dicabook folders sit beside the v2 tree under different names ("dicabook/" versus
     * "dicabook_v2/"), and initStorage still creates both.
     */
    public static String DICABOOK_DOWNLOAD_DIR_OLD = ROOT_DIR + "/.Fenralix/dicabook/";
    public static String DICABOOK_SHADOW_PATH_OLD = DICABOOK_DOWNLOAD_DIR_OLD + "shadow/";
    public static String DICABOOK_BACKGROUND_PATH_OLD = DICABOOK_DOWNLOAD_DIR_OLD + "background/";
    public static String DICABOOK_LAYOUT_PATH_OLD = DICABOOK_DOWNLOAD_DIR_OLD + "layout/";
    public static String DICABOOK_DECO_PATH_OLD = DICABOOK_DOWNLOAD_DIR_OLD + "deco/";
    public static String DICABOOK_PREVIEW_DIRECTORY_OLD = DICABOOK_DOWNLOAD_DIR_OLD + "preview/";

    public static String DICABOOK_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/dicabook_v2/";
    public static String DICABOOK_SHADOW_PATH = DICABOOK_DOWNLOAD_DIR + "shadow/";
    public static String DICABOOK_BACKGROUND_PATH = DICABOOK_DOWNLOAD_DIR + "background/";
    public static String DICABOOK_LAYOUT_PATH = DICABOOK_DOWNLOAD_DIR + "layout/";
    public static String DICABOOK_DECO_PATH = DICABOOK_DOWNLOAD_DIR + "deco/";
    public static String DICABOOK_PREVIEW_DIRECTORY = DICABOOK_DOWNLOAD_DIR + "preview/";

    /**
     * PHOTOBOOK_PREVIEW_AIRO_PATH is a sibling of PHOTOBOOK_PREVIEW_PATH, not a child of it.
     */
    public static String PHOTOBOOK_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/photobook/";
    public static String PHOTOBOOK_SHADOW_PATH = PHOTOBOOK_DOWNLOAD_DIR + "shadow/";
    public static String PHOTOBOOK_BACKGROUND_PATH = PHOTOBOOK_DOWNLOAD_DIR + "background/";
    public static String PHOTOBOOK_LAYOUT_PATH = PHOTOBOOK_DOWNLOAD_DIR + "layout/";
    public static String PHOTOBOOK_DECO_PATH = PHOTOBOOK_DOWNLOAD_DIR + "deco/";
    public static String PHOTOBOOK_PREVIEW_PATH = PHOTOBOOK_DOWNLOAD_DIR + "preview/";
    public static String PHOTOBOOK_PREVIEW_AIRO_PATH = PHOTOBOOK_DOWNLOAD_DIR + "preview_airo/";

    /**
     * The kidsbook tree is built from CACHE_DIR_FULL, while most other product trees use ROOT_DIR
     * + "/.Fenralix/". Both land in the same folder only because the two texts are equal. Changing
     * either form alone would split products across two roots.
     */
    public static String KIDSBOOK_DOWNLOAD_DIR = CACHE_DIR_FULL + "kidsbook/";
    public static String KIDSBOOK_IMAGE_PATH = KIDSBOOK_DOWNLOAD_DIR + "image/";
    public static String KIDSBOOK_BACKGROUND_PATH = KIDSBOOK_DOWNLOAD_DIR + "background/";
    public static String KIDSBOOK_LAYOUT_PATH = KIDSBOOK_DOWNLOAD_DIR + "layout/";
    public static String KIDSBOOK_DECO_PATH = KIDSBOOK_DOWNLOAD_DIR + "deco/";
    public static String KIDSBOOK_PREVIEW_PATH = KIDSBOOK_DOWNLOAD_DIR + "preview/";

    /**
     * OUTPUT_XML_DIR and the other output subfolders are children of OUTPUT_DOWNLOAD_DIR.
     * OUTPUT_DELEGATE_PATH_PREFIX further up is a file-name prefix directly in CACHE_DIR_FULL and
     * is unrelated to this tree.
     */
    public static String OUTPUT_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/output/";
    public static String OUTPUT_XML_DIR = OUTPUT_DOWNLOAD_DIR + "xml/";
    public static String OUTPUT_BACKGROUND_PATH = OUTPUT_DOWNLOAD_DIR + "background/";
    public static String OUTPUT_LAYOUT_PATH = OUTPUT_DOWNLOAD_DIR + "layout/";
    public static String OUTPUT_DECO_PATH = OUTPUT_DOWNLOAD_DIR + "deco/";

    public static String DESIGNID_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/designid/";
    public static String DESIGNID_XML_DIR = DESIGNID_DOWNLOAD_DIR + "xml/";
    public static String DESIGNID_BACKGROUND_PATH = DESIGNID_DOWNLOAD_DIR + "background/";
    public static String DESIGNID_LAYOUT_PATH = DESIGNID_DOWNLOAD_DIR + "layout/";
    public static String DESIGNID_DECO_PATH = DESIGNID_DOWNLOAD_DIR + "deco/";

    public static String FOURCUT_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/fourcut/";
    public static String FOURCUT_BACKGROUND_DIR = FOURCUT_DOWNLOAD_DIR + "background/";
    public static String FOURCUT_ICON_DIR = FOURCUT_DOWNLOAD_DIR + "icon/";
    public static String FOURCUT_XML_DIR = FOURCUT_DOWNLOAD_DIR + "xml/";
    public static String FOURCUT_PREVIEW_DIR = FOURCUT_DOWNLOAD_DIR + "prevew/";

    /**
     * The canvas tree has both a preview folder and a "download/" folder. The field naming the
     * latter is CANVAS_SDHADOW_DIR, following the same spelling as the server constants.
     */
    public static String CANVAS_DOWNLOAD_DIR = CACHE_DIR_FULL + "canvas/";
    public static String CANVAS_BACKGROUND_DIR = CANVAS_DOWNLOAD_DIR + "background/";
    public static String CANVAS_ICON_DIR = CANVAS_DOWNLOAD_DIR + "icon/";
    public static String CANVAS_XML_DIR = CANVAS_DOWNLOAD_DIR + "xml/";
    public static String CANVAS_PREVIEW_DIR = CANVAS_DOWNLOAD_DIR + "prevew/";
    public static String CANVAS_SDHADOW_DIR = CANVAS_DOWNLOAD_DIR + "download/";

    /**
     * This is a folder path with a trailing slash, distinct from CARDSLEEVE_DELEGATE_PATH_PREFIX,
     * which is a file-name prefix ending in "cardsleeve_".
     */
    public static String LOCAL_CARDSLEEVE_DIR = CACHE_DIR_FULL + "cardsleeve/";

    public static String XBANNER_DOWNLOAD_DIR = CACHE_DIR_FULL + "xbanner/";
    public static String XBANNER_XML_DIR = XBANNER_DOWNLOAD_DIR + "xml/";
    public static String XBANNER_PREVIEW_DIR = XBANNER_DOWNLOAD_DIR + "preview/";

    /**
     * SERVER_ACCESSARY_DIR is final, but the preview path and LOCAL_ACCESSARY_DIR are not; only
     * the local one depends on ROOT_DIR, and initPath rebuilds it.
     */
    public final static String SERVER_ACCESSARY_DIR = "/download/accessary/";
    public static String SERVER_ACCESSARY_PREVIEW_DIR = "/download/accessary/preview/";
    public static String LOCAL_ACCESSARY_DIR = CACHE_DIR_FULL + "accessary/";

    /**
     * "sticker_p/" is a separate folder from STICK_DOWNLOAD_DIR ("sticker/"). Files written
     * through one field are not visible through the other.
     */
    public static String STICKER_DOWNLOAD_DIR = CACHE_DIR_FULL + "sticker_p/";
    public static String STICKER_BACKGROUND_DIR = STICKER_DOWNLOAD_DIR + "background/";
    public static String STICKER_ICON_DIR = STICKER_DOWNLOAD_DIR + "icon/";
    public static String STICKER_XML_DIR = STICKER_DOWNLOAD_DIR + "xml/";
    public static String STICKER_SDHADOW_DIR = STICKER_DOWNLOAD_DIR + "download/";

    /**
     * The four index images live in STICKER_DOWNLOAD_DIR + "download/", which is the same text as
     * STICKER_SDHADOW_DIR. They therefore share that folder with whatever else is downloaded
     * there.
     */
    public static String CUSTOM_STICKER_INDEX = STICKER_DOWNLOAD_DIR + "download/custom_sticker_index.png";
    public static String CARD_STICKER_INDEX = STICKER_DOWNLOAD_DIR + "download/card_sticker_index.png";
    public static String TATTOO_STICKER_INDEX = STICKER_DOWNLOAD_DIR + "download/tattoo_sticker_index.png";
    public static String TINCASE_STICKER_INDEX = STICKER_DOWNLOAD_DIR + "download/tincase_sticker_index.png";

    // tincase
    public static String STICKER_TINCASE_DOWNLOAD_DIR = CACHE_DIR_FULL + "sticker_tincase/";

    /**
     * The apparel subfolders are built from LOCAL_APPAREL_DIR, and initStorage creates the parent
     * before the children.
     */
    public static String LOCAL_APPAREL_DIR = CACHE_DIR_FULL + "apparel/";
    public static String LOCAL_APPAREL_BACKGROUND_DIR = LOCAL_APPAREL_DIR + "background/";
    public static String LOCAL_APPAREL_ICON_DIR = LOCAL_APPAREL_DIR + "icon/";
    public static String LOCAL_APPAREL_XML_DIR = LOCAL_APPAREL_DIR + "xml/";
    public static String LOCAL_APPAREL_DOWNLOAD_DIR = LOCAL_APPAREL_DIR + "download/";

    /**
     * The local magnet folder reuses the server folder's name "magnet_s1/". Its five subfolders
     * are built from LOCAL_MAGNET_DIR and are rebuilt after it in initPath.
     */
    public static String LOCAL_MAGNET_DIR = CACHE_DIR_FULL + "magnet_s1/";
    public static String LOCAL_MAGNET_BACKGROUND_DIR = LOCAL_MAGNET_DIR + "background/";
    public static String LOCAL_MAGNET_ICON_DIR = LOCAL_MAGNET_DIR + "icon/";
    public static String LOCAL_MAGNET_XML_DIR = LOCAL_MAGNET_DIR + "xml/";
    public static String LOCAL_MAGNET_DOWNLOAD_DIR = LOCAL_MAGNET_DIR + "download/";
    public static String LOCAL_MAGNET_PREVIEW_DIR = LOCAL_MAGNET_DIR + "preview/";

    // smarttok
    public static String STICKER_SMARTTOK_DOWNLOAD_DIR = CACHE_DIR_FULL + "sticker_smarttok/";

    // longSticker
    public static String LOCAL_LONGSTICKER_DIR = CACHE_DIR_FULL + "longsticker/";
    /**
     * The long-sticker subfolders are declared after LOCAL_LONGSTICKER_DIR, so each one picks up
     * its value at class load.
     */
    public static String LOCAL_LONGSTICKER_BACKGROUND_DIR = LOCAL_LONGSTICKER_DIR + "background/";
    public static String LOCAL_LONGSTICKER_ICON_DIR = LOCAL_LONGSTICKER_DIR + "icon/";
    public static String LOCAL_LONGSTICKER_XML_DIR = LOCAL_LONGSTICKER_DIR + "xml/";
    public static String LOCAL_LONGSTICKER_DOWNLOAD_DIR = LOCAL_LONGSTICKER_DIR + "download/";
    public static String LOCAL_LONGSTICKER_PREVIEW_DIR = LOCAL_LONGSTICKER_DIR + "preview/";

    // longstickerSetting
    public static int LONGSTICKER_MAX_COUNT = 3;
    /**
     * LONGSTICKER_MAX_COUNT and the size text are non-final, so code elsewhere can change them at
     * runtime. LONGSTICKER_POPUP_DISMISS is a preference-style key text, not a path.
     */
    public static String LONGSTICKER_PRODUCT_SIZE = "2x6";
    public static  String LONGSTICKER_POPUP_DISMISS = "longsticker_popup_dismiss";

    /**
     * Declared well below PHOTOFRAME_DOWNLOAD_DIR, which it reads, so it resolves to
     * ".../.Fenralix/frame/xml/" at class load. initPath rebuilds it after the frame folder.
     */
    public static String PHOTOFRAME_LAYOUT_PATH = PHOTOFRAME_DOWNLOAD_DIR + "xml/";

    public static String SHADOW_IMAGE_PATH = CACHE_DIR_FULL + "shadow/";
    /**
     * This is a full file path, not a folder, unlike SHADOW_IMAGE_PATH just above it.
     */
    public static String EMPTY_IMAGE_PATH = CACHE_DIR_FULL + "empty_image.png";
    public static String SNSBOOK_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/snsbook/";
    public static String INSTAGRAM_DOWNLOAD_DIR = SNSBOOK_DOWNLOAD_DIR + "instagram/";
    /**
     * Five entries whose positions match the SNS_TYPE_* codes. initPath replaces the whole array
     * with a new one, so any code that kept a reference to the old array still sees class-load
     * paths.
     */
    public static String[] PHOTO_FROM_SNS_DIR = {"", ROOT_DIR + "/.Fenralix/kakao/", ROOT_DIR + "/.Fenralix/google/", ROOT_DIR + "/.Fenralix/facebook/", ROOT_DIR + "/.Fenralix/instagram/"};

    /**
     * The print-photo subfolders are built from PRINTPHOTO_DIR, and initStorage creates
     * PRINTPHOTO_DIR first and then each child.
     */
    public static String PRINTPHOTO_DIR = CACHE_DIR_FULL + "printphoto/";
    public static String PRINTPHOTO_PREVIEW_DIR = PRINTPHOTO_DIR + "preview/";
    public static String PRINTPHOTO_IDPHOTO_DIR = PRINTPHOTO_DIR + "idphoto/";
    public static String PRINTPHOTO_WALLETPHOTO_DIR = PRINTPHOTO_DIR + "walletphoto/";
    public static String PRINTPHOTO_POLAROIDPHOTO_DIR = PRINTPHOTO_DIR + "walletphoto/";
    public static String PRINTPHOTO_SQUAREPHOTO_DIR = PRINTPHOTO_DIR + "squarephoto/";
    public static String PRINTPHOTO_PARTITIONPHOTO_DIR = PRINTPHOTO_DIR + "partitionphoto/";

    /**
     * Each of these label arrays has exactly two entries, so only indices 0 and 1 are valid. Index
     * 2 throws ArrayIndexOutOfBoundsException.
     */
    public final static String[] PRINT_OPTIONS = {"인화지맞춤", "이미지 맞춤"};
    public final static String[] PRINT_COMPEN_TYPES = {"밝게보정", "보정안함"};
    public final static String[] PRINT_BORDER_TYPES = {"테두리 있음", "테두리 없음"};
    public final static String[] PRINT_TAKEN_DATES = {"촬영일 입력", "촬영일 미입력"};
    /**
     * Both arrays have four entries, so one index reads a short code and its label in step. For
     * example, index 1 gives "mp" and the second label.
     */
    public final static String[] PAPER_PARAMETERS = {"gp", "mp", "pp", "lf"};
    public final static String[] PAPER_NAMES = {"유광", "무광", "프리미엄", "레이플렛"};

    /**
     * This array has three entries, one fewer than PAPER_NAMES. An index of 3, valid in
     * PAPER_NAMES, throws here.
     */
    public final static String[] PRINT_PAPER_NAMES = {"고급유광지", "고급무광지", "프리미엄"};
    public final static String[] COPY_STATUS_CONTENTS = {"결제 후 장바구니 비움", "결제 후 장바구니 비우지 않음"};

    /**
     * Names and aliases have three entries each. Index 2 gives "mir" from the alias array and the
     * third label from the names array.
     */
    public final static String[] PHOTOBTN_OPTION_NAMES = {"핀버튼", "자석버튼", "거울버튼"};
    public final static String[] PHOTOBTN_OPTION_ALIAS = {"pin", "mag", "mir"};

    /**
     * Six entries in each array, with the display text equal to the size plus " inch". For
     * example, index 3 gives "8x10" and "8x10 inch".
     */
    public final static String[] PHOTOFRAME_SIZES = {"4x6", "5x7", "6x8", "8x10", "11x14", "12x17"};
    public final static String[] PHOTOFRAME_SIZE_STRS = {"4x6 inch", "5x7 inch", "6x8 inch", "8x10 inch", "11x14 inch", "12x17 inch"};
    /**
     * Frame style codes step by ten (1, 11, 21, 31, 41, 51), so they cannot index an array, and a
     * value such as 12 matches no style.
     */
    public final static int PHOTOFRAME_SIMPLELINE = 1;
    public final static int PHOTOFRAME_JEMBOLINE = 11;
    public final static int PHOTOFRAME_MATLINE = 21;
    public final static int PHOTOFRAME_DIASEK = 31;
    public final static int PHOTOFRAME_SOLID = 41;
    public final static int PHOTOFRAME_CRYSTAL = 51;

    /**
     * The mat-frame sizes equal the last four PHOTOFRAME_SIZES in the same order, so mat index i
     * corresponds to photo-frame index i + 2. For example, mat index 0 "6x8" is photo-frame index
     * 2.
     */
    public final static String[] MATFRAME_SIZES = {"6x8", "8x10", "11x14", "12x17"};
    public final static String[] MATFRAME_SIZE_STRS = {"6x8 inch", "8x10 inch", "11x14 inch", "12x17 inch"};

    /**
     * Built from TUMBLER_DOWNLOAD_DIR, which is declared earlier, so the mask file resolves to
     * ".../.Fenralix/tumbler/mask.png". The size and name arrays below have two entries each.
     */
    public static String TUMBLER_MASK_FILE = TUMBLER_DOWNLOAD_DIR + "mask.png";
    public final static String[] TUMBLER_SIZE_STR = {"3x5", "3x7"};
    public final static String[] TUMBLER_NAME_STR = {"고급형", "프리미엄"};

    /**
     * Big-print subfolders are built from BIGPRINT_DOWNLOAD_DIR; its layout and shadow folders are
     * siblings of the preview folder.
     */
    public static String BIGPRINT_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/bigprint/";
    public static String BIGPRINT_BACKGROUND_DIR = BIGPRINT_DOWNLOAD_DIR + "background/";
    public static String BIGPRINT_ICON_DIR = BIGPRINT_DOWNLOAD_DIR + "icon/";
    public static String BIGPRINT_XML_DIR = BIGPRINT_DOWNLOAD_DIR + "xml/";
    public static String BIGPRINT_PREVIEW_DIR = BIGPRINT_DOWNLOAD_DIR + "prevew/";
    public static String BIGPRINT_SHADOW_DIR = BIGPRINT_DOWNLOAD_DIR + "shadow/";
    public static String BIGPRINT_LAYOUT_DIR = BIGPRINT_DOWNLOAD_DIR + "layout/";

    public static String ALUMINUM_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/aluminum/";
    public static String ALUMINUM_BACKGROUND_DIR = ALUMINUM_DOWNLOAD_DIR + "background/";
    public static String ALUMINUM_ICON_DIR = ALUMINUM_DOWNLOAD_DIR + "icon/";
    public static String ALUMINUM_XML_DIR = ALUMINUM_DOWNLOAD_DIR + "xml/";
    public static String ALUMINUM_PREVIEW_DIR = ALUMINUM_DOWNLOAD_DIR + "prevew/";
    public static String ALUMINUM_SHADOW_DIR = ALUMINUM_DOWNLOAD_DIR + "shadow/";
    public static String ALUMINUM_LAYOUT_DIR = ALUMINUM_DOWNLOAD_DIR + "layout/";

    /**
     * Unlike its neighbours, this folder path has no trailing slash, so a file name appended to it
     * needs a separator added first.
     */
    public static String HEIC_PHOTO_DIR = CACHE_DIR_FULL + "heic";

    /**
     * The transparent and plain photo-card trees use separate root folders, "transphotocard/" and
     * "photocard/", with the same four subfolders each.
     */
    public static String TRANSPHOTOCARD_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/transphotocard/";
    public static String TRANSPHOTOCARD_XML_DIR = TRANSPHOTOCARD_DOWNLOAD_DIR + "xml/";
    public static String TRANSPHOTOCARD_PREVIEW_DIR = TRANSPHOTOCARD_DOWNLOAD_DIR + "preview/";
    public static String TRANSPHOTOCARD_BACK_DIR = TRANSPHOTOCARD_DOWNLOAD_DIR + "background/";
    public static String TRANSPHOTOCARD_ICON_DIR = TRANSPHOTOCARD_DOWNLOAD_DIR + "icon/";

    public static String PHOTOCARD_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/photocard/";
    public static String PHOTOCARD_XML_DIR = PHOTOCARD_DOWNLOAD_DIR + "xml/";
    public static String PHOTOCARD_PREVIEW_DIR = PHOTOCARD_DOWNLOAD_DIR + "preview/";
    public static String PHOTOCARD_BACK_DIR = PHOTOCARD_DOWNLOAD_DIR + "background/";
    public static String PHOTOCARD_ICON_DIR = PHOTOCARD_DOWNLOAD_DIR + "icon/";

    public static String NAMESTICKER_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/namesticker/";
    public static String NAMESTICKER_XML_DIR = NAMESTICKER_DOWNLOAD_DIR + "xml/";
    public static String NAMESTICKER_PREVIEW_DIR = NAMESTICKER_DOWNLOAD_DIR + "preview/";
    public static String NAMESTICKER_BACK_DIR = NAMESTICKER_DOWNLOAD_DIR + "background/";
    public static String NAMESTICKER_LAYOUT_DIR = NAMESTICKER_DOWNLOAD_DIR + "layout/";
    public static String NAMESTICKER_ICON_DIR = NAMESTICKER_DOWNLOAD_DIR + "icon/";

    public static String DIAGONAL_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/diagonal/";
    public static String DIAGONAL_BACKGROUND_DIR = DIAGONAL_DOWNLOAD_DIR + "background/";
    public static String DIAGONAL_ICON_DIR = DIAGONAL_DOWNLOAD_DIR + "icon/";
    public static String DIAGONAL_XML_DIR = DIAGONAL_DOWNLOAD_DIR + "xml/";
    public static String DIAGONAL_PREVIEW_DIR = DIAGONAL_DOWNLOAD_DIR + "prevew/";
    public static String DIAGONAL_SHADOW_DIR = DIAGONAL_DOWNLOAD_DIR + "shadow/";
    public static String DIAGONAL_LAYOUT_DIR = DIAGONAL_DOWNLOAD_DIR + "layout/";

    public static String MASK_LOCAL_DIR = ROOT_DIR + "/.Fenralix/mask/";
    public static String MASK_DOWNLOAD_DIR = MASK_LOCAL_DIR + "download/";
    public static String MASK_XML_DIR = MASK_LOCAL_DIR + "xml/";

    /**
     * These width and height limits are plain int constants. Nothing in this class compares
     * against them.
     */
    public static final int MAX_WIDTH = 13000;
    public static final int MAX_HEIGHT = 13000;
    /**
     * Computed as the int 30 * 1024 * 1024 = 31,457,280, which fits below Integer.MAX_VALUE, and
     * only then widened to long.
     */
    public static final long MAX_SIZE= 30*1024*1024;

    /**
     * Text types run 1 to 14 without gaps. A zero value matches none of them.
     */
    public static final int TEXT_TYPE_LEFT_WRITE = 1;
    public static final int TEXT_TYPE_RIGHT_WRITE = 2;
    public static final int TEXT_TYPE_LEFT_TAKEN = 3;
    public static final int TEXT_TYPE_RIGHT_TAKEN = 4;
    public static final int TEXT_TYPE_COVER_HORIZONTAL = 5;
    public static final int TEXT_TYPE_COVER_VERTICAL = 6;
    public static final int TEXT_TYPE_AUTHOR = 7;
    public static final int TEXT_TYPE_MADE_DATE = 8;
    public static final int TEXT_TYPE_WRITE = 9;
    public static final int TEXT_TYPE_TAKEN = 10;
    public static final int TEXT_TYPE_FIXED = 11;
    public static final int TEXT_TYPE_STATIC = 12;
    public static final int TEXT_TYPE_ADDRESS = 13;
    public static final int TEXT_TYPE_PHONE = 14;

    /**
     * Width codes are 1 to 3, with 0 left unassigned.
     */
    public static final int TEXT_WIDTH_BIG = 1;
    public static final int TEXT_WIDTH_MEDIUM = 2;
    public static final int TEXT_WIDTH_SMALL = 3;

    public static final int PAGE_TYPE_NORMAL = 0;
    public static final int PAGE_TYPE_IMAGE = 1;
    public static final int PAGE_TYPE_ICON = 2;
    public static final int PAGE_TYPE_TEXT = 3;
    public static final int PAGE_TYPE_COVER_FRONT = 4;
    public static final int PAGE_TYPE_TWO_PAGE = 7;
    public static final int PAGE_TYPE_CALENDAR_FRONT = 8;
    public static final int PAGE_TYPE_CALENDAR_BACK = 9;
    /**
     * The page-type codes reuse values: PAGE_TYPE_COVER equals PAGE_TYPE_IMAGE (1),
     * PAGE_TYPE_PROLOG equals PAGE_TYPE_ICON (2), and PAGE_TYPE_EPILOG equals PAGE_TYPE_TEXT (3).
     * A single switch cannot list both members of any of these pairs as case labels, and a stored
     * value cannot say which of the pair it meant.
     */
    public static final int PAGE_TYPE_COVER = 1;
    public static final int PAGE_TYPE_PROLOG = 2;
    public static final int PAGE_TYPE_EPILOG = 3;
    public static final int PAGE_TYPE_START_PAGE = 5;
    public static final int PAGE_TYPE_ONE_PAGE = 6;
    public static final int PAGE_TYPE_COVER002 = 12;
    public static final int PAGE_TYPE_COVER003 = 13;
    public static final int PAGE_TYPE_COVER004 = 14;
    /**
     * The two border strokes are float constants of different widths, so photobook and
     * new-calendar borders are drawn with separate values.
     */
    public static final float PHOTOBOOK_BORDER_STROKE = 4.55f;
    public static final float NEWCALENDAR_BORDER_STROKE = 2.55f;

    public static final String FILE_EXT = ".png";
    /**
     * THUMB_EXT is FILE_EXT followed by THUMBNAIL_SUFFIX (".png" + "_" = ".png_"). Changing either
     * of those two constants alone breaks that match. FILE_EXT also equals EXTENSION_PNG.
     */
    public static final String THUMB_EXT = ".png_";
    public static final String THUMBNAIL_SUFFIX = "_";
    public static final String EXTENSION_JPG = ".jpg";
    public static final String EXTENSION_PNG = ".png";
    public static final String EXTENSION_XML = ".xml";

    /**
     * Rotation values are plain degree counts in steps of 90, so they can be added and reduced
     * modulo 360.
     */
    public final static int ROTATION_0 = 0;
    public final static int ROTATION_90 = 90;
    public final static int ROTATION_180 = 180;
    public final static int ROTATION_270 = 270;

    /**
     * Image sizes are plain pixel-style numbers, and 0 is a named value. A size of 0 can therefore
     * be passed deliberately and is not just a missing field.
     */
    public final static int IMG_SIZE_0 = 0;
    public final static int IMG_SIZE_128 = 128;
    public final static int IMG_SIZE_192 = 192;
    public final static int IMG_SIZE_256 = 256;
    public final static int IMG_SIZE_512 = 512;
    public final static int IMG_SIZE_1024 = 1024;
    public final static int IMG_SIZE_2048 = 2048;
    /**
     * Sticker kinds run 1 to 14 without gaps, from STICKER_55 through STICKER_APPAREL.
     */
    public final static int STICKER_55 = 1;
    public final static int STICKER_22 = 2;
    public final static int STICKER_11 = 3;
    public final static int STICKER_32 = 4;
    public final static int STICKER_58 = 5;
    public final static int STICKER_98 = 6;
    public final static int STICKER_TATTOO = 7;
    public final static int STICKER_CARD = 8;
    public final static int STICKER_TINCASE_SMALL = 9;
    public final static int STICKER_TINCASE_MIDDLE = 10;
    public final static int STICKER_TINCASE_LARGE = 11;
    public final static int STICKER_SMARTTOK = 12;
    public final static int STICKER_MAGNET = 13;
    public final static int STICKER_APPAREL = 14;

    /**
     * Name-sticker content mode and size are each 0 or 1. The size code selects between the paired
     * small and large width, height, product size and maximum count below.
     */
    public final static int NAMESTICKER_NAME_ONLY = 0;
    public final static int NAMESTICKER_NAME_AND_CLASS = 1;

    public final static int NAMESTICKER_SIZE_SMALL= 0;
    public final static int NAMESTICKER_SIZE_LARGE = 1;

    public final static float NAMESTICKER_SMALL_WIDTH = 90.708664f;
    public final static float NAMESTICKER_SMALL_HEIGHT = 34.015747f;

    public final static float NAMESTICKER_LARGE_WIDTH = 117.92126f;
    public final static float NAMESTICKER_LARGE_HEIGHT = 44.220474f;

    /**
     * Product sizes are text, not numbers. The small entries pair "30x10" with a maximum count of
     * 56, and the large entries pair "39x13" with 33.
     */
    public final static String NAMESTICKER_SMALL_PRODUCT_SIZE = "30x10";
    public final static String NAMESTICKER_LARGE_PRODUCT_SIZE = "39x13";

    public final static int NAMESTICKER_SMALL_MAX_COUNT = 56;
    public final static int NAMESTICKER_LARGE_MAX_COUNT = 33;

    public final static String NAMESTICKER_POPUP_DISMISS = "namesticker_popup_dismiss";

    /**
     * Both card products share the size text "3x5" but differ in MAX_COUNT, 34 against 17, and
     * each has its own popup-dismiss key text.
     */
    public final static String PHOTOCARD_PRODUCT_SIZE = "3x5";
    public final static String TRANSPHOTOCARD_PRODUCT_SIZE = "3x5";
    public final static String PHOTOCARD_POPUP_DISMISS = "photocard_popup_dismiss";

    public final static String TRANSPHOTOCARD_POPUP_DISMISS = "transphotocard_popup_dismiss";
    public final static int PHOTOCARD_MAX_COUNT = 34;
    public final static int TRANSPHOTOCARD_MAX_COUNT = 17;

    /**
     * Ten entries, indices 0 to 9. Index 0 holds 0, index 1 holds 41 (the same as
     * PHOTOBOOK_SOFTCOVER_57_PHOTOCNT), and every other index holds 25. Any index of 10 or more
     * throws ArrayIndexOutOfBoundsException.
     */
    public final static int[] PHOTOBOOK_PHOTOCNT = {0, 41, 25, 25, 25, 25, 25, 25, 25, 25};
    public final static int PHOTOBOOK_HARDCOVER_1212_PHOTOCNT = 25;
    public final static int PHOTOBOOK_SOFTCOVER_57_PHOTOCNT = 41;
    public final static int PHOTOBOOK_HARDCOVER_68_PHOTOCNT = 25;
    public final static int PHOTOBOOK_HARDCOVER_66_PHOTOCNT = 25;
    public final static int PHOTOBOOK_SOFTCOVER_66_PHOTOCNT = 25;
    public final static int PHOTOBOOK_HARDCOVER_88_PHOTOCNT = 25;
    public final static int PHOTOBOOK_SOFTCOVER_88_PHOTOCNT = 25;
    public final static int PHOTOBOOK_SOFTCOVER_68_PHOTOCNT = 25;
    public final static int PHOTOBOOK_HARDCOVER_1010_PHOTOCNT = 25;

    /**
     * Photobook cover codes run 1 to 11 without gaps. PHOTOBOOK_SOFT_57_COVER is 1, the index in
     * PHOTOBOOK_PHOTOCNT that holds 41.
     */
    public final static int PHOTOBOOK_SOFT_57_COVER = 1;
    public final static int PHOTOBOOK_HARD_68_COVER = 2;
    public final static int PHOTOBOOK_HARD_88_COVER = 3;
    public final static int PHOTOBOOK_SOFT_66_COVER = 4;
    public final static int PHOTOBOOK_HARD_1010_COVER = 5;
    public final static int PHOTOBOOK_HARD_66_COVER = 6;
    public final static int PHOTOBOOK_SOFT_68_COVER = 7;
    public final static int PHOTOBOOK_HARD_1212_COVER = 8;
    public final static int PHOTOBOOK_SOFT_88_COVER = 9;
    public final static int PHOTOBOOK_HARD_811_COVER = 10;
    public final static int PHOTOBOOK_SOFT_811_COVER = 11;

    public final static int KIDSBOOK_HARD_88 = 1;
    public final static int KIDSBOOK_SOFT_88 = 2;

    // 디카북
    public final static int DICABOOK_HARD_88 = 1;
    /**
     * The dicabook codes run 1 to 17 and continue into SIMPLEBOOK (18 to 21) and PROBOOK (22 and
     * 23), giving one unbroken range from 1 to 23 with no repeats. A new book variant in this
     * family would take 24.
     */
    public final static int DICABOOK_LEATHER_88 = 2;
    public final static int DICABOOK_HARD_66 = 3;
    public final static int DICABOOK_LEATHER_66 = 4;
    public final static int DICABOOK_HARD_57 = 5;
    public final static int DICABOOK_LEATHER_57 = 6;
    public final static int DICABOOK_HARD_75 = 7;
    public final static int DICABOOK_LEATHER_75 = 8;
    public final static int DICABOOK_HARD_108 = 9;
    public final static int DICABOOK_LEATHER_108 = 10;
    public final static int DICABOOK_HARD_1010 = 11;
    public final static int DICABOOK_LEATHER_1010 = 12;
    public final static int DICABOOK_SOFT_88 = 13;
    public final static int DICABOOK_SOFT_66 = 14;
    public final static int DICABOOK_SOFT_75 = 15;
    public final static int DICABOOK_SOFT_108 = 16;
    public final static int DICABOOK_SOFT_1010 = 17;

    public final static int SIMPLEBOOK_SOFT_46 = 18;
    public final static int SIMPLEBOOK_SOFT_57 = 19;
    public final static int SIMPLEBOOK_SOFT_B5 = 20;
    public final static int SIMPLEBOOK_SOFT_A4 = 21;

    public final static int PROBOOK_LEATHER_1411 = 22;
    public final static int PROBOOK_LEATHER_1212 = 23;

    /**
     * This is a size label in text form, matching DICABOOK_PAGE_STANDARDSIZE below.
     */
    public final static String PHOTOBOOK_PAGE_STANDARDSIZE = "10x10";

    public final static float PAGE_PADDING_MINI = 11.00f;
    public final static float PAGE_PADDING = 51f;
    /**
     * Both side paddings are computed at compile time as 45.2f / 2, which gives 22.6f each.
     */
    public final static float PAGE_LEFT_PADDING = 45.2f / 2;
    public final static float PAGE_RIGHT_PADDING = 45.2f / 2;
    /**
     * Computed at compile time as 30f / 2f, which gives 15f.
     */
    public final static float DICABOOK_PAGE_PADDING = 30f / 2f;
    public final static String NEWCALENDAR_PAGE_STANDARDSIZE = "15x10";
    public final static String DICABOOK_PAGE_STANDARDSIZE = "10x10";
    /**
     * DICABOOK_PAGE_UNIT is 2; MAX_PHOTOBOOK_TEXT is a separate limit of 25.
     */
    public final static int DICABOOK_PAGE_UNIT = 2;
    public final static int MAX_PHOTOBOOK_TEXT = 25;

    public final static int IMAGE_TYPE_LEFT = 1;
    public final static int IMAGE_TYPE_RIGHT = 2;

    /**
     * Print types are 1 and 2. Because PRINT_OPTIONS has only indices 0 and 1, these codes cannot
     * be used as indices into it without adjustment.
     */
    public final static int PRINT_TYPE_PAPER_FULL = 1;
    public final static int PRINT_TYPE_IMAGE_FULL = 2;

    // 출력물
    public final static int OUTPUT_SLOGAN_SMALL = 1;
    /**
     * Output codes are grouped by tens: slogans are 1 to 3, posters 11 to 13, and 21 and 22 hold
     * the postcard and design ID. Numbers inside the gaps, such as 4 or 14, match nothing.
     */
    public final static int OUTPUT_SLOGAN_MEDIUM = 2;
    public final static int OUTPUT_SLOGAN_LARGE = 3;
    public final static int OUTPUT_POSTER_A4 = 11;
    public final static int OUTPUT_POSTER_A3 = 12;
    public final static int OUTPUT_POSTER_A2 = 13;
    public final static int OUTPUT_POSTCARD_57 = 21;
    public final static int OUTPUT_DESIGNID = 22;

    // 메탈 액자
    public final static int METSLFRAME_SIZE_55 = 0;
    /**
     * Metal-frame sizes run 0 to 12, but 9 is not assigned, so they are twelve sparse codes rather
     * than a dense range of thirteen.
     */
    public final static int METSLFRAME_SIZE_88 = 1;
    public final static int METSLFRAME_SIZE_57 = 2;
    public final static int METSLFRAME_SIZE_75 = 3;
    public final static int METSLFRAME_SIZE_810 = 4;
    public final static int METSLFRAME_SIZE_108 = 5;
    public final static int METSLFRAME_SIZE_1116 = 6;
    public final static int METSLFRAME_SIZE_1611 = 7;
    public final static int METSLFRAME_SIZE_1623 = 8;
    public final static int METSLFRAME_SIZE_2316 = 10;
    public final static int METSLFRAME_SIZE_2333 = 11;
    public final static int METSLFRAME_SIZE_3323 = 12;

    // 캔버스
    public final static int CANVAS_1010 = 1;
    /**
     * Canvas codes run 1 to 14 without gaps.
     */
    public final static int CANVAS_1024 = 2;
    public final static int CANVAS_1114 = 3;
    public final static int CANVAS_1212 = 4;
    public final static int CANVAS_1217 = 5;
    public final static int CANVAS_1234 = 6;
    public final static int CANVAS_1414 = 7;
    public final static int CANVAS_1620 = 8;
    public final static int CANVAS_2020 = 9;
    public final static int CANVAS_2030 = 10;
    public final static int CANVAS_A1 = 11;
    public final static int CANVAS_A2 = 12;
    public final static int CANVAS_A3 = 13;
    public final static int CANVAS_A4 = 14;

    // 빅프린트
    public final static int BIGPRINT_SIZE_A1 = 0;
    public final static int BIGPRINT_SIZE_A2 = 1;
    public final static int BIGPRINT_SIZE_A3 = 2;

    /**
     * Each C-prefixed option equals its plain counterpart plus 9, with CANVAS at 10 between the
     * two groups. For example, BLK is 2 and CBLK is 11, and WOO is 9 and CWOO is 18.
     */
    public final static int BIGPRINT_OPTION_PAPER = 0;
    public final static int BIGPRINT_OPTION_FORM = 1;
    public final static int BIGPRINT_OPTION_BLK = 2;
    public final static int BIGPRINT_OPTION_WHI = 3;
    public final static int BIGPRINT_OPTION_BRN = 4;
    public final static int BIGPRINT_OPTION_WAL = 5;
    public final static int BIGPRINT_OPTION_IVY = 6;
    public final static int BIGPRINT_OPTION_SVR = 7;
    public final static int BIGPRINT_OPTION_CHY = 8;
    public final static int BIGPRINT_OPTION_WOO = 9;
    public final static int BIGPRINT_OPTION_CANVAS = 10;
    public final static int BIGPRINT_OPTION_CBLK = 11;
    public final static int BIGPRINT_OPTION_CWHI = 12;
    public final static int BIGPRINT_OPTION_CBRN = 13;
    public final static int BIGPRINT_OPTION_CWAL = 14;
    public final static int BIGPRINT_OPTION_CIVY = 15;
    public final static int BIGPRINT_OPTION_CSVR = 16;
    public final static int BIGPRINT_OPTION_CCHY = 17;
    public final static int BIGPRINT_OPTION_CWOO = 18;

    /**
     * The aluminum and diagonal frame sizes use the same 0 to 2 numbering as the big-print sizes,
     * so the three sets of codes cannot be told apart by value alone.
     */
    public final static int ALUMINUM_FRAME_SIZE_A1 = 0;
    public final static int ALUMINUM_FRAME_SIZE_A2 = 1;
    public final static int ALUMINUM_FRAME_SIZE_A3 = 2;

    public final static int DIAGONAL_FRAME_SIZE_A1 = 0;
    public final static int DIAGONAL_FRAME_SIZE_A2 = 1;
    public final static int DIAGONAL_FRAME_SIZE_A3 = 2;

    //photocalendar
    public final static int CALENDAR_PHOTOCNT = 16;
    /**
     * All seven calendar arrays have fourteen entries, so one index reads matching entries across
     * them. This array repeats "8x6" at 0 and 6, "8x4" at 5 and 7, and "11x16" at 8 and 9, so a
     * search by value always returns the first match. CALENDAR_SIZE_STR_FOR_DELEGATE tells those
     * pairs apart; for example, index 6 there is "8x6_wood".
     */
    public final static String[] CALENDAR_SIZE_STR = {"8x6", "11x8D", "11x8W", "15x10", "6x8", "8x4", "8x6", "8x4", "11x16", "11x16", "15x22", "11x8S", "4x5", "20x28"};
    /**
     * Checked entry by entry, this array is identical to CALENDAR_S8_SIZE_STR_FOR_DELEGATE. Its
     * fourteen entries are all distinct, so a search by value here finds the right index.
     */
    public final static String[] CALENDAR_S8_SIZE_STR = {"8x6", "11x8D", "11x8L", "15x10", "6x8", "8x4", "8x6W", "8x4W", "11x16W", "11x16", "15x22", "11x8S", "4x5", "20x28"};
    /**
     * The centimetre texts repeat for the same pairs of indices as the inch sizes. For example,
     * indices 1, 2 and 11 all read "29.4x21cm".
     */
    public final static String[] CALENDAR_SIZE_STR_CM = {"21x15cm", "29.4x21cm", "29.4x21cm", "38x27.2cm", "15x21cm", "20.4x9.5cm", "21x15cm", "20.4x9.5cm", "29.9x41.9cm", "29.9x41.9cm", "38.8x54.4cm", "29.4x21cm", "10x12cm", "50.1x70cm"};
    public final static String[] CALENDAR_SIZE_STR_FOR_DELEGATE = {"8x6", "11x8D", "11x8W", "15x10", "6x8", "8x4", "8x6_wood", "8x4_wood", "11x16_wood", "11x16", "15x22", "11x8S", "4x5", "20x28"};
    public final static String[] CALENDAR_S8_SIZE_STR_FOR_DELEGATE = {"8x6", "11x8D", "11x8L", "15x10", "6x8", "8x4", "8x6W", "8x4W", "11x16W", "11x16", "15x22", "11x8S", "4x5", "20x28"};
    /**
     * The label text is split across three source lines but forms one fourteen-entry array,
     * aligned index for index with the size arrays above.
     */
    public final static String[] CALENDAR_NAME_LIST = {"탁상 스탠다드","탁상 라지","2단벽걸이 스탠다드","2단벽걸이 라지"
                                                        ,"탁상 슬림","탁상 와이드","우드탁상 스탠다드","우드탁상 와이드"
                                                        ,"우드벽걸이 스탠다드","벽걸이 스탠다드","벽걸이 라지", "스케줄러","미니","벽걸이 라지 플러스"};

    /**
     * Resource ids are aligned with the fourteen calendar indices, but the same images repeat.
     * calendar_desktop_standard appears at 0, 4 and 6, and calendar_wall_large appears at 10 to
     * 13, so an id cannot be mapped back to a single calendar.
     */
    public final static int[] CALENDAR_DRAWABLE_LIST = {
            R.drawable.calendar_desktop_standard, R.drawable.calendar_desktop_large
            , R.drawable.calendar_wall2_standard, R.drawable.calendar_wall2_large
            , R.drawable.calendar_desktop_standard, R.drawable.calendar_desktop_large
            , R.drawable.calendar_desktop_standard, R.drawable.calendar_desktop_large
            , R.drawable.calendar_wall2_standard, R.drawable.calendar_wall_standard
            , R.drawable.calendar_wall_large,R.drawable.calendar_wall_large,R.drawable.calendar_wall_large,R.drawable.calendar_wall_large
    };

    /**
     * Apart from CALENDAR_STANDARD (11), the calendar codes cover 21 to 34, each exactly once.
     * Ordered by number, their size text lines up with CALENDAR_SIZE_STR_FOR_DELEGATE at index
     * code minus 21. For example, CALENDAR_WOOD_86 is 27, and index 6 holds "8x6_wood".
     */
    public final static int CALENDAR_STANDARD = 11;

    public final static int CALENDAR_WALL_118W = 23;
    public final static int CALENDAR_WALL_1510 = 24;
    public final static int CALENDAR_DESK_86 = 21;
    public final static int CALENDAR_DESK_68 = 25;
    public final static int CALENDAR_DESK_118D = 22;
    public final static int CALENDAR_DESK_84 = 26;
    public final static int CALENDAR_WOOD_86 = 27;
    public final static int CALENDAR_WOOD_84 = 28;
    public final static int CALENDAR_WOOD_1116 = 29;
    public final static int CALENDAR_WALL_1116 = 30;
    public final static int CALENDAR_WALL_1522 = 31;
    public final static int CALENDAR_SCHEDULE_118S = 32;
    public final static int CALENDAR_MINI_45 = 33;
    public final static int CALENDAR_WALL_2028 = 34;

    /**
     * Moves the app's file tree from the shared external storage root to the app-specific external
     * files folder. Once per install it copies the old /.Fenralix/ contents across, then rebuilds
     * every derived path field from the new root. Run it before initStorage or any code that reads
     * these fields. Directories made or paths cached before this call stay under the old root.
     */
    public static void initPath(Context context) {
        // The preferences file here is named by the quoted literal, not by the value of
        // PREFERENCE_NAME. ROOT_COPY_FLAG is therefore stored apart from the keys that initStorage
        // reads.
        SharedPreferences pref = context.getSharedPreferences("GlobalConst.PREFERENCE_NAME", Context.MODE_PRIVATE);
        // getBoolean falls back to false when the key is absent, so a fresh install, or one whose
        // preferences were cleared, attempts the copy.
        Boolean rootCopyFlag = pref.getBoolean("ROOT_COPY_FLAG", false);
        // Captured before ROOT_DIR is reassigned, so the copy source is always the shared storage
        // root, even on later calls when ROOT_DIR already points at the app folder.
        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        Environment.getExternalStorageState();

        // This runs before ROOT_DIR is reassigned. On the first call it creates /.Fenralix/ under
        // the external storage root from class load; on any later call ROOT_DIR already holds the
        // app-specific folder.
        GlobalFunction.MakeDirectory(ROOT_DIR + "/.Fenralix/");

        try {
            // Context.getExternalFilesDir(null) can return null when shared storage is
            // unavailable. The resulting NullPointerException lands in this catch.
            ROOT_DIR = context.getExternalFilesDir(null).getAbsolutePath();
        } catch (Exception e)
        {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            // Returning here skips the reassignment of every derived path, so they all keep their
            // class-load values under the shared root. initStorage will then build its tree there.
            return;
        }
        // This gives copyDirectory an existing destination. copyDirectory opens files directly
        // under dstPath and creates subfolders one level at a time with mkdir, so it cannot create
        // the top folder itself.
        GlobalFunction.MakeDirectory(ROOT_DIR + "/.Fenralix/");

        // 기존 외부 저장소의 데이터를 앱 전용 폴더로 한 번만 복사
        if (!rootCopyFlag) {
            try {
                // An absent or empty old folder makes copyDirectory return at once. That still
                // counts as success, so the flag is set and the copy is never tried again.
                copyDirectory(new File(sdCardPath + "/.Fenralix/"), new File(ROOT_DIR + "/.Fenralix/"));
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("ROOT_COPY_FLAG", true);
                // commit writes synchronously before the method continues. The flag is reached
                // only if copyDirectory returns normally; failures on single files are caught
                // inside it and do not stop this step. An exception escaping copyDirectory skips
                // the flag, so the copy runs again on the next call and overwrites files already
                // copied.
                editor.commit();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Parents are reassigned before their children throughout this method, because each child
        // expression reads its parent's current value. Moving a child line above its parent would
        // rebuild it from the old root.
        CACHE_DIR_FULL = ROOT_DIR + "/.Fenralix/";
        WORK_DIR_FULL = ROOT_DIR + "/Fenralix";
        CACHE_DIR_FULL = ROOT_DIR + "/.Fenralix/";
        SKIN_DIR_FULL = CACHE_DIR_FULL + "skin/";

        // These file-name prefixes are rebuilt from the new CACHE_DIR_FULL, so names produced
        // after this point go under the app folder, while files already written with the old
        // prefixes stay where they are.
        ALBUM_COLLAGE_FULL_PATH_PREFIX = CACHE_DIR_FULL + "photobook_";
        OUTPUT_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "output_";
        BIGPRINT_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "bigprint_";
        STICKER_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "sticker_";
        STICKER_NEW_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "new_sticker_";
        CARDSLEEVE_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "cardsleeve_";

        ACCESSARY_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "accessary_";
        KEYRING_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "keyring_";

        APPAREL_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "apparel_";
        APPAREL_NEW_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "new_apparel_";

        TRANSPHOTOCARD_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "transphotocard_";
        PHOTOCARD_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "photocard_";
        LONGSTICKER_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "longsticker_";
        NAMESTICKER_DELEGATE_PATH_PREFIX = CACHE_DIR_FULL + "namesticker_";
        PHOTOBOOK_PREVIEW_PAGE_PATH_PREFIX = CACHE_DIR_FULL + "preview/";

        UPLOAD_TEMP_DIR = CACHE_DIR_FULL + "upload_temp/";
        PRINT_XML_TEMP_PATH = CACHE_DIR_FULL + "print.xml";

        // These five are built from ROOT_DIR + "/.Fenralix/" again, rather than from
        // CACHE_DIR_FULL, matching how they are declared.
        STICK_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/sticker/";
        PHOTOFRAME_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/frame/";
        LAYOUT_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/layout/";
        FONT_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/font/";
        THEME_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/theme/";

        // The photopack sample and xml folders follow their parent, which is reassigned on the
        // line just before them.
        PHOTOPACK_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/photopack/";
        PHOTOPACK_THEME_SAMPLE_DOWNLOAD_DIR = PHOTOPACK_DOWNLOAD_DIR + "sample/";
        PHOTOPACK_THEME_XML_DOWNLOAD_DIR = PHOTOPACK_DOWNLOAD_DIR + "xml/";

        //icPhotopack
        ICPHOTOPACK_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/photopack_ic/";
        ICPHOTOPACK_THEME_SAMPLE_DOWNLOAD_DIR = ICPHOTOPACK_DOWNLOAD_DIR + "sample/";
        ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR = ICPHOTOPACK_DOWNLOAD_DIR + "xml/";

        PHOTOBTN_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/photobtn/";
        MUGCUP_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/mugcup/";
        METALFRAME_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/metalframe/";
        PRINTFRAME_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/printframe/";
        FRAMELIBRARY_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/printframelibrary/";
        // CALENDAR_DOWNLOAD_DIR and CALENDAR_S8_DOWNLOAD_DIR must be set here, because the
        // calendar subfolder block below reads them.
        CALENDAR_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/calendar/";
        CALENDAR_S8_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/calendar_s8/";
        // These two do not depend on ROOT_DIR; they are reset to their class-load text.
        SERVER_PHONECASE_DOWNLOAD_DIR = "/download/mobilecover_s2/background/";
        SERVER_PHONECASE_XML_DIR = "/download/mobilecover_s2/xml/";
        PHONECASE_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/phonecase/";
        PHONECASE9_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/phonecase9/";
        PHOTOBOOK_LAYOUT_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/booklayout/";
        PHONECASE_DOWNLOAD_SAMPLEIMAGE_DIR = ROOT_DIR + "/.Fenralix/phonecase/sampleimage/";
        PHONECASE9_DOWNLOAD_SAMPLEIMAGE_DIR = ROOT_DIR + "/.Fenralix/phonecase9/sampleimage/";
        TUMBLER_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/tumbler/";

        SAMPLE_TEXT_DIR = CACHE_DIR_FULL + "text/";
        SAMPLE_TEXT_PATH = SAMPLE_TEXT_DIR + "text.xml";
        // Uses the CALENDAR_DOWNLOAD_DIR assigned above, so all five calendar subfolders move
        // together with it.
        CALENDAR_BACKGROUND_PATH = CALENDAR_DOWNLOAD_DIR + "background/";
        CALENDAR_LAYOUT_PATH = CALENDAR_DOWNLOAD_DIR + "layout/";
        CALENDAR_GRID_PATH = CALENDAR_DOWNLOAD_DIR + "grid/";
        CALENDAR_ICON_PATH = CALENDAR_DOWNLOAD_DIR + "icon/";
        CALENDAR_PREVIEW_PATH = CALENDAR_DOWNLOAD_DIR + "preview/";

        CALENDAR_S8_BACKGROUND_PATH = CALENDAR_S8_DOWNLOAD_DIR + "background/";
        CALENDAR_S8_LAYOUT_PATH = CALENDAR_S8_BACKGROUND_PATH + "layout/";
        CALENDAR_S8_GRID_PATH = CALENDAR_S8_BACKGROUND_PATH + "grid/";
        CALENDAR_S8_ICON_PATH = CALENDAR_S8_BACKGROUND_PATH + "icon/";
        CALENDAR_S8_PREVIEW_PATH = CALENDAR_S8_BACKGROUND_PATH + "preview/";

        DICABOOK_DOWNLOAD_DIR_OLD = ROOT_DIR + "/.Fenralix/dicabook/";
        DICABOOK_SHADOW_PATH_OLD = DICABOOK_DOWNLOAD_DIR_OLD + "shadow/";
        DICABOOK_BACKGROUND_PATH_OLD = DICABOOK_DOWNLOAD_DIR_OLD + "background/";
        DICABOOK_LAYOUT_PATH_OLD = DICABOOK_DOWNLOAD_DIR_OLD + "layout/";
        DICABOOK_DECO_PATH_OLD = DICABOOK_DOWNLOAD_DIR_OLD + "deco/";
        DICABOOK_PREVIEW_DIRECTORY_OLD = DICABOOK_DOWNLOAD_DIR_OLD + "preview/";

        DICABOOK_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/dicabook_v2/";
        DICABOOK_SHADOW_PATH = DICABOOK_DOWNLOAD_DIR + "shadow/";
        DICABOOK_BACKGROUND_PATH = DICABOOK_DOWNLOAD_DIR + "background/";
        DICABOOK_LAYOUT_PATH = DICABOOK_DOWNLOAD_DIR + "layout/";
        DICABOOK_DECO_PATH = DICABOOK_DOWNLOAD_DIR + "deco/";
        DICABOOK_PREVIEW_DIRECTORY = DICABOOK_DOWNLOAD_DIR + "preview/";

        PHOTOBOOK_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/photobook/";
        PHOTOBOOK_SHADOW_PATH = PHOTOBOOK_DOWNLOAD_DIR + "shadow/";
        PHOTOBOOK_BACKGROUND_PATH = PHOTOBOOK_DOWNLOAD_DIR + "background/";
        PHOTOBOOK_LAYOUT_PATH = PHOTOBOOK_DOWNLOAD_DIR + "layout/";
        PHOTOBOOK_DECO_PATH = PHOTOBOOK_DOWNLOAD_DIR + "deco/";
        PHOTOBOOK_PREVIEW_PATH = PHOTOBOOK_DOWNLOAD_DIR + "preview/";
        PHOTOBOOK_PREVIEW_AIRO_PATH = PHOTOBOOK_DOWNLOAD_DIR + "preview_airo/";

        // Built from CACHE_DIR_FULL, which was already updated at the top of this method.
        KIDSBOOK_DOWNLOAD_DIR = CACHE_DIR_FULL + "kidsbook/";
        KIDSBOOK_IMAGE_PATH = KIDSBOOK_DOWNLOAD_DIR + "image/";
        KIDSBOOK_BACKGROUND_PATH = KIDSBOOK_DOWNLOAD_DIR + "background/";
        KIDSBOOK_LAYOUT_PATH = KIDSBOOK_DOWNLOAD_DIR + "layout/";
        KIDSBOOK_DECO_PATH = KIDSBOOK_DOWNLOAD_DIR + "deco/";
        KIDSBOOK_PREVIEW_PATH = KIDSBOOK_DOWNLOAD_DIR + "preview/";

        OUTPUT_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/output/";
        OUTPUT_XML_DIR = OUTPUT_DOWNLOAD_DIR + "xml/";
        OUTPUT_BACKGROUND_PATH = OUTPUT_DOWNLOAD_DIR + "background/";
        OUTPUT_LAYOUT_PATH = OUTPUT_DOWNLOAD_DIR + "layout/";
        OUTPUT_DECO_PATH = OUTPUT_DOWNLOAD_DIR + "deco/";

        DESIGNID_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/designid/";
        DESIGNID_XML_DIR = DESIGNID_DOWNLOAD_DIR + "xml/";
        DESIGNID_BACKGROUND_PATH = DESIGNID_DOWNLOAD_DIR + "background/";
        DESIGNID_LAYOUT_PATH = DESIGNID_DOWNLOAD_DIR + "layout/";
        DESIGNID_DECO_PATH = DESIGNID_DOWNLOAD_DIR + "deco/";

        FOURCUT_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/fourcut/";
        FOURCUT_BACKGROUND_DIR = FOURCUT_DOWNLOAD_DIR + "background/";
        FOURCUT_ICON_DIR = FOURCUT_DOWNLOAD_DIR + "icon/";
        FOURCUT_XML_DIR = FOURCUT_DOWNLOAD_DIR + "xml/";
        FOURCUT_PREVIEW_DIR = FOURCUT_DOWNLOAD_DIR + "prevew/";

        XBANNER_DOWNLOAD_DIR = CACHE_DIR_FULL + "xbanner/";
        XBANNER_XML_DIR = XBANNER_DOWNLOAD_DIR + "xml/";
        XBANNER_PREVIEW_DIR = XBANNER_DOWNLOAD_DIR + "preview/";

        CANVAS_DOWNLOAD_DIR = CACHE_DIR_FULL + "canvas/";
        CANVAS_BACKGROUND_DIR = CANVAS_DOWNLOAD_DIR + "background/";
        CANVAS_ICON_DIR = CANVAS_DOWNLOAD_DIR + "icon/";
        CANVAS_XML_DIR = CANVAS_DOWNLOAD_DIR + "xml/";
        CANVAS_PREVIEW_DIR = CANVAS_DOWNLOAD_DIR + "prevew/";
        CANVAS_SDHADOW_DIR = CANVAS_DOWNLOAD_DIR + "download/";

        // STICKER_DOWNLOAD_DIR is reassigned here, before the four index-file paths further down
        // that read it.
        STICKER_DOWNLOAD_DIR = CACHE_DIR_FULL + "sticker_p/";
        STICKER_BACKGROUND_DIR = STICKER_DOWNLOAD_DIR + "background/";
        STICKER_ICON_DIR = STICKER_DOWNLOAD_DIR + "icon/";
        STICKER_XML_DIR = STICKER_DOWNLOAD_DIR + "xml/";
        STICKER_SDHADOW_DIR = STICKER_DOWNLOAD_DIR + "download/";

        LOCAL_CARDSLEEVE_DIR = CACHE_DIR_FULL + "cardsleeve/";
        LOCAL_ACCESSARY_DIR = CACHE_DIR_FULL + "accessary/";
        LOCAL_LONGSTICKER_DIR = CACHE_DIR_FULL + "longsticker/";
        LOCAL_LONGSTICKER_ICON_DIR = LOCAL_LONGSTICKER_DIR + "icon/";
        LOCAL_LONGSTICKER_XML_DIR = LOCAL_LONGSTICKER_DIR + "xml/";
        LOCAL_LONGSTICKER_DOWNLOAD_DIR = LOCAL_LONGSTICKER_DIR + "download/";
        LOCAL_LONGSTICKER_PREVIEW_DIR = LOCAL_LONGSTICKER_DIR + "preview/";
        LOCAL_LONGSTICKER_BACKGROUND_DIR = LOCAL_LONGSTICKER_DIR + "background/";

        // Each index path reads the STICKER_DOWNLOAD_DIR set a few lines up. Run before that line,
        // they would keep the old root.
        CUSTOM_STICKER_INDEX = STICKER_DOWNLOAD_DIR + "download/custom_sticker_index.png";
        CARD_STICKER_INDEX = STICKER_DOWNLOAD_DIR + "download/card_sticker_index.png";
        TATTOO_STICKER_INDEX = STICKER_DOWNLOAD_DIR + "download/tattoo_sticker_index.png";
        TINCASE_STICKER_INDEX = STICKER_DOWNLOAD_DIR + "download/tincase_sticker_index.png";

        STICKER_TINCASE_DOWNLOAD_DIR = CACHE_DIR_FULL + "sticker_tincase/";

        LOCAL_MAGNET_DIR = CACHE_DIR_FULL + "magnet_s1/";
        LOCAL_MAGNET_BACKGROUND_DIR = LOCAL_MAGNET_DIR + "background/";
        LOCAL_MAGNET_ICON_DIR = LOCAL_MAGNET_DIR + "icon/";
        LOCAL_MAGNET_XML_DIR = LOCAL_MAGNET_DIR + "xml/";
        LOCAL_MAGNET_DOWNLOAD_DIR = LOCAL_MAGNET_DIR + "download/";
        LOCAL_MAGNET_PREVIEW_DIR = LOCAL_MAGNET_DIR + "preview/";

        STICKER_SMARTTOK_DOWNLOAD_DIR = CACHE_DIR_FULL + "sticker_smarttok/";

        // PHOTOFRAME_DOWNLOAD_DIR was reassigned earlier in this method, so the layout path
        // follows it to the new root.
        PHOTOFRAME_LAYOUT_PATH = PHOTOFRAME_DOWNLOAD_DIR + "xml/";

        SHADOW_IMAGE_PATH = CACHE_DIR_FULL + "shadow/";
        EMPTY_IMAGE_PATH = CACHE_DIR_FULL + "empty_image.png";
        SNSBOOK_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/snsbook/";
        INSTAGRAM_DOWNLOAD_DIR = SNSBOOK_DOWNLOAD_DIR + "instagram/";
        // A new array instance replaces the old one. Holders of the previous array reference keep
        // the old paths, while reads through the field see the new ones.
        PHOTO_FROM_SNS_DIR = new String[]{"", ROOT_DIR + "/.Fenralix/kakao/", ROOT_DIR + "/.Fenralix/google/", ROOT_DIR + "/.Fenralix/facebook/", ROOT_DIR + "/.Fenralix/instagram/"};

        PRINTPHOTO_DIR = CACHE_DIR_FULL + "printphoto/";
        PRINTPHOTO_PREVIEW_DIR = PRINTPHOTO_DIR + "preview/";
        PRINTPHOTO_IDPHOTO_DIR = PRINTPHOTO_DIR + "idphoto/";
        PRINTPHOTO_WALLETPHOTO_DIR = PRINTPHOTO_DIR + "walletphoto/";
        PRINTPHOTO_POLAROIDPHOTO_DIR = PRINTPHOTO_DIR + "walletphoto/";
        PRINTPHOTO_SQUAREPHOTO_DIR = PRINTPHOTO_DIR + "squarephoto/";
        PRINTPHOTO_PARTITIONPHOTO_DIR = PRINTPHOTO_DIR + "partitionphoto/";

        // Reads TUMBLER_DOWNLOAD_DIR, which was reassigned earlier in this method, so the mask
        // file moves with it.
        TUMBLER_MASK_FILE = TUMBLER_DOWNLOAD_DIR + "mask.png";

        BIGPRINT_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/bigprint/";
        BIGPRINT_BACKGROUND_DIR = BIGPRINT_DOWNLOAD_DIR + "background/";
        BIGPRINT_ICON_DIR = BIGPRINT_DOWNLOAD_DIR + "icon/";
        BIGPRINT_XML_DIR = BIGPRINT_DOWNLOAD_DIR + "xml/";
        BIGPRINT_PREVIEW_DIR = BIGPRINT_DOWNLOAD_DIR + "prevew/";
        BIGPRINT_SHADOW_DIR = BIGPRINT_DOWNLOAD_DIR + "shadow/";
        BIGPRINT_LAYOUT_DIR = BIGPRINT_DOWNLOAD_DIR + "layout/";

        ALUMINUM_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/aluminum/";
        ALUMINUM_BACKGROUND_DIR = ALUMINUM_DOWNLOAD_DIR + "background/";
        ALUMINUM_ICON_DIR = ALUMINUM_DOWNLOAD_DIR + "icon/";
        ALUMINUM_XML_DIR = ALUMINUM_DOWNLOAD_DIR + "xml/";
        ALUMINUM_PREVIEW_DIR = ALUMINUM_DOWNLOAD_DIR + "prevew/";
        ALUMINUM_SHADOW_DIR = ALUMINUM_DOWNLOAD_DIR + "shadow/";
        ALUMINUM_LAYOUT_DIR = ALUMINUM_DOWNLOAD_DIR + "layout/";

        HEIC_PHOTO_DIR = CACHE_DIR_FULL + "heic";

        TRANSPHOTOCARD_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/transphotocard/";
        TRANSPHOTOCARD_XML_DIR = TRANSPHOTOCARD_DOWNLOAD_DIR + "xml/";
        TRANSPHOTOCARD_PREVIEW_DIR = TRANSPHOTOCARD_DOWNLOAD_DIR + "preview/";
        TRANSPHOTOCARD_BACK_DIR = TRANSPHOTOCARD_DOWNLOAD_DIR + "background/";
        TRANSPHOTOCARD_ICON_DIR = TRANSPHOTOCARD_DOWNLOAD_DIR + "icon/";

        PHOTOCARD_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/photocard/";
        PHOTOCARD_XML_DIR = PHOTOCARD_DOWNLOAD_DIR + "xml/";
        PHOTOCARD_PREVIEW_DIR = PHOTOCARD_DOWNLOAD_DIR + "preview/";
        PHOTOCARD_BACK_DIR = PHOTOCARD_DOWNLOAD_DIR + "background/";
        PHOTOCARD_ICON_DIR = PHOTOCARD_DOWNLOAD_DIR + "icon/";

        NAMESTICKER_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/namesticker/";
        NAMESTICKER_XML_DIR = NAMESTICKER_DOWNLOAD_DIR + "xml/";
        NAMESTICKER_PREVIEW_DIR = NAMESTICKER_DOWNLOAD_DIR + "preview/";
        NAMESTICKER_BACK_DIR = NAMESTICKER_DOWNLOAD_DIR + "background/";
        NAMESTICKER_LAYOUT_DIR = NAMESTICKER_DOWNLOAD_DIR + "layout/";
        NAMESTICKER_ICON_DIR = NAMESTICKER_DOWNLOAD_DIR + "icon/";

        DIAGONAL_DOWNLOAD_DIR = ROOT_DIR + "/.Fenralix/diagonal/";
        DIAGONAL_BACKGROUND_DIR = DIAGONAL_DOWNLOAD_DIR + "background/";
        DIAGONAL_ICON_DIR = DIAGONAL_DOWNLOAD_DIR + "icon/";
        DIAGONAL_XML_DIR = DIAGONAL_DOWNLOAD_DIR + "xml/";
        DIAGONAL_PREVIEW_DIR = DIAGONAL_DOWNLOAD_DIR + "prevew/";
        DIAGONAL_SHADOW_DIR = DIAGONAL_DOWNLOAD_DIR + "shadow/";
        DIAGONAL_LAYOUT_DIR = DIAGONAL_DOWNLOAD_DIR + "layout/";

        MASK_LOCAL_DIR = ROOT_DIR + "/.Fenralix/mask/";
        MASK_DOWNLOAD_DIR = MASK_LOCAL_DIR + "download/";
        MASK_XML_DIR = MASK_LOCAL_DIR + "xml/";

        // The apparel group is rebuilt last, and nothing later in this method reads it.
        LOCAL_APPAREL_DIR = CACHE_DIR_FULL + "apperal/";
        LOCAL_APPAREL_BACKGROUND_DIR = LOCAL_APPAREL_DIR + "background/";
        LOCAL_APPAREL_ICON_DIR = LOCAL_APPAREL_DIR + "icon/";
        LOCAL_APPAREL_XML_DIR = LOCAL_APPAREL_DIR + "xml/";
        LOCAL_APPAREL_DOWNLOAD_DIR = LOCAL_APPAREL_DIR + "download/";
    }

    /**
     * Prepares local storage from the path fields as they stand when called, so its folders follow
     * whichever root initPath left in ROOT_DIR. In order, it runs a one-time purge of the calendar
     * grid folder, creates the product folder tree, runs a one-time purge of each SNS folder,
     * clears the photobook album lists, and opens, runs dbTestUpgrade on and closes each database
     * adapter, all on the calling thread.
     */
    public static void initStorage(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The grid purge is keyed by the literal "photocalendar_grid_download". If the grid folder
        // does not exist yet, the flag stays false and the check repeats on every launch until the
        // folder appears.
        if (!pref.getBoolean("photocalendar_grid_download", false)) {
            File f = new File(CALENDAR_GRID_PATH);
            if (f.isDirectory()) {
                // 디렉토리 안의 목록을 불러온다.
                String[] arrFiles = f.list();
                // Only direct entries are deleted. File.delete fails on a folder that still has
                // contents, so non-empty subfolders survive, and the boolean it returns is not
                // checked.
                for (int i = 0; i < arrFiles.length; i++) {
                    File theFile = new File(f, arrFiles[i]);
                    theFile.delete();
                }

                // The flag is written after the loop whatever the individual deletes returned. The
                // purge therefore runs once per install, even if some files remained.
                SharedPreferences.Editor pefEditor = pref.edit();
                pefEditor.putBoolean("photocalendar_grid_download", true);
                pefEditor.commit();
            }
        }

        // Creates ROOT_DIR/.Fenralix/ before anything nested under it. The single-level mkdir in the
        // SNS loop below depends on this folder existing.
        GlobalFunction.MakeDirectory(CACHE_DIR_FULL);

        // Within each product group, the parent folder is passed before its children, so a parent
        // exists before anything is made inside it.
        GlobalFunction.MakeDirectory(GlobalConst.HEIC_PHOTO_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PRINTPHOTO_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PRINTPHOTO_PREVIEW_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PRINTPHOTO_IDPHOTO_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PRINTPHOTO_WALLETPHOTO_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PRINTPHOTO_POLAROIDPHOTO_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PRINTPHOTO_SQUAREPHOTO_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PRINTPHOTO_PARTITIONPHOTO_DIR);

        // These single calls make only the top folder of each product. Their subfolders, where
        // present, are created later in this method or by other code.
        GlobalFunction.MakeDirectory(GlobalConst.FOURCUT_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.METALFRAME_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.XBANNER_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.MUGCUP_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.CANVAS_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.STICKER_DOWNLOAD_DIR);

        //LongSticker
        GlobalFunction.MakeDirectory(GlobalConst.LOCAL_LONGSTICKER_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.LOCAL_LONGSTICKER_BACKGROUND_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.LOCAL_LONGSTICKER_ICON_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.LOCAL_LONGSTICKER_XML_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.LOCAL_LONGSTICKER_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.LOCAL_LONGSTICKER_PREVIEW_DIR);

        //Tincase, Magnet
        GlobalFunction.MakeDirectory(GlobalConst.STICKER_TINCASE_DOWNLOAD_DIR);
        // LOCAL_MAGNET_DIR is created here and again with its subfolders further down. Repeating
        // the call on an existing folder does no harm to what is already in it.
        GlobalFunction.MakeDirectory(GlobalConst.LOCAL_MAGNET_DIR);

        GlobalFunction.MakeDirectory(GlobalConst.PHOTOBTN_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.TUMBLER_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOPACK_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR);

        //icPhotopack
        GlobalFunction.MakeDirectory(GlobalConst.ICPHOTOPACK_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR);

        GlobalFunction.MakeDirectory(GlobalConst.PHOTOPACK_THEME_SAMPLE_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOBOOK_PREVIEW_PAGE_PATH_PREFIX);
        GlobalFunction.MakeDirectory(GlobalConst.SKIN_DIR_FULL);
        GlobalFunction.MakeDirectory(GlobalConst.UPLOAD_TEMP_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.STICK_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOFRAME_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.LAYOUT_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.FONT_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.THEME_DOWNLOAD_DIR);
        // THEME_DOWNLOAD_DIR already ends in a slash, so these arguments contain a double slash,
        // for example ".../theme//background".
        GlobalFunction.MakeDirectory(GlobalConst.THEME_DOWNLOAD_DIR + "/background");
        GlobalFunction.MakeDirectory(GlobalConst.THEME_DOWNLOAD_DIR + "/shadow");
        GlobalFunction.MakeDirectory(GlobalConst.FRAMELIBRARY_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHONECASE_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHONECASE9_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHONECASE_DOWNLOAD_SAMPLEIMAGE_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHONECASE9_DOWNLOAD_SAMPLEIMAGE_DIR);

        // The apparel folders come from LOCAL_APPAREL_DIR and its children, so their location
        // depends on whether initPath ran.
        GlobalFunction.MakeDirectory(GlobalConst.LOCAL_APPAREL_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.LOCAL_APPAREL_BACKGROUND_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.LOCAL_APPAREL_ICON_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.LOCAL_APPAREL_XML_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.LOCAL_APPAREL_DOWNLOAD_DIR);

        ///파일 정리
        //포토 Source를 정리
        PhotoImageContents.initSNSContents();

        // SNS 폴더별로 기존 파일을 한 번만 삭제
        for (int i = 1; i < 5; ++i) {
            // Indices 1 to 4 match SNS_TYPE_KAKAO to SNS_TYPE_INSTAGRAM. Index 0 is skipped
            // because its entry names no folder.
            File f = new File(PHOTO_FROM_SNS_DIR[i]);
            // A folder created in this branch does not get its flag set. On the next launch it
            // already exists and is emptied then, including anything saved into it in between.
            if (!f.isDirectory()) {
                // File.mkdir creates only the last path segment. It relies on ROOT_DIR/.Fenralix/
                // already existing, which the CACHE_DIR_FULL call near the top of this method
                // provides, so moving this loop above that call can leave the SNS folders
                // uncreated.
                f.mkdir();
            } else {
                // The flag key is the folder's full path text. When ROOT_DIR changes, each key
                // changes with it, so every SNS folder under the new root is emptied once more,
                // even on an install that already emptied the old ones.
                if (!pref.getBoolean(PHOTO_FROM_SNS_DIR[i], false)) {
                    String[] arrFiles = f.list();
                    // Only top-level entries are removed. A non-empty subfolder stays because
                    // File.delete cannot remove it.
                    for (int j = 0; j < arrFiles.length; j++) {
                        File theFile = new File(f, arrFiles[j]);
                        if (theFile.exists()) {
                            theFile.delete();
                        }
                    }

                    // The flag is committed after the loop, so an exception thrown mid-loop leaves
                    // it unset and the purge is retried next launch.
                    SharedPreferences.Editor prefEditor = pref.edit();
                    prefEditor.putBoolean(PHOTO_FROM_SNS_DIR[i], true);
                    prefEditor.commit();
                }
            }
        }

        // These folders are created after the SNS loop, and SNSBOOK_DOWNLOAD_DIR is created before
        // its child INSTAGRAM_DOWNLOAD_DIR.
        GlobalFunction.MakeDirectory(SAMPLE_TEXT_DIR);
        GlobalFunction.MakeDirectory(SNSBOOK_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(INSTAGRAM_DOWNLOAD_DIR);

        GlobalFunction.MakeDirectory(CALENDAR_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(CALENDAR_PREVIEW_PATH);

        // Both the old dicabook tree and the v2 tree are still created on every run.
        GlobalFunction.MakeDirectory(DICABOOK_DOWNLOAD_DIR_OLD);
        GlobalFunction.MakeDirectory(DICABOOK_SHADOW_PATH_OLD);

        GlobalFunction.MakeDirectory(DICABOOK_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(DICABOOK_SHADOW_PATH);
        GlobalFunction.MakeDirectory(DICABOOK_LAYOUT_PATH);
        GlobalFunction.MakeDirectory(DICABOOK_PREVIEW_DIRECTORY);
        GlobalFunction.MakeDirectory(DICABOOK_BACKGROUND_PATH);
        GlobalFunction.MakeDirectory(DICABOOK_DECO_PATH);

        GlobalFunction.MakeDirectory(KIDSBOOK_DOWNLOAD_DIR);

        GlobalFunction.MakeDirectory(OUTPUT_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(OUTPUT_XML_DIR);

        GlobalFunction.MakeDirectory(DESIGNID_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(DESIGNID_LAYOUT_PATH);
        GlobalFunction.MakeDirectory(DESIGNID_BACKGROUND_PATH);
        GlobalFunction.MakeDirectory(DESIGNID_DECO_PATH);
        GlobalFunction.MakeDirectory(PHOTOBOOK_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(PHOTOBOOK_SHADOW_PATH);
        GlobalFunction.MakeDirectory(PHOTOBOOK_BACKGROUND_PATH);
        GlobalFunction.MakeDirectory(PHOTOBOOK_LAYOUT_PATH);
        GlobalFunction.MakeDirectory(PHOTOBOOK_DECO_PATH);
        GlobalFunction.MakeDirectory(PHOTOBOOK_PREVIEW_PATH);
        GlobalFunction.MakeDirectory(PHOTOBOOK_PREVIEW_AIRO_PATH);

        // Only the big-print root is created here, while the aluminum and diagonal blocks below
        // create every subfolder.
        GlobalFunction.MakeDirectory(GlobalConst.BIGPRINT_DOWNLOAD_DIR);

        GlobalFunction.MakeDirectory(GlobalConst.ALUMINUM_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.ALUMINUM_BACKGROUND_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.ALUMINUM_ICON_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.ALUMINUM_XML_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.ALUMINUM_PREVIEW_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.ALUMINUM_SHADOW_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.ALUMINUM_LAYOUT_DIR);

        GlobalFunction.MakeDirectory(GlobalConst.DIAGONAL_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.DIAGONAL_BACKGROUND_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.DIAGONAL_ICON_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.DIAGONAL_XML_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.DIAGONAL_PREVIEW_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.DIAGONAL_SHADOW_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.DIAGONAL_LAYOUT_DIR);

        GlobalFunction.MakeDirectory(GlobalConst.PRINTFRAME_DOWNLOAD_DIR);

        GlobalFunction.MakeDirectory(GlobalConst.TRANSPHOTOCARD_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.TRANSPHOTOCARD_XML_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.TRANSPHOTOCARD_PREVIEW_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.TRANSPHOTOCARD_BACK_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.TRANSPHOTOCARD_ICON_DIR);

        GlobalFunction.MakeDirectory(GlobalConst.PHOTOCARD_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOCARD_XML_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOCARD_PREVIEW_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOCARD_BACK_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOCARD_ICON_DIR);

        GlobalFunction.MakeDirectory(GlobalConst.NAMESTICKER_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.NAMESTICKER_XML_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.NAMESTICKER_PREVIEW_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.NAMESTICKER_BACK_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.NAMESTICKER_ICON_DIR);

        GlobalFunction.MakeDirectory(GlobalConst.MASK_LOCAL_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.MASK_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.MASK_XML_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.STICKER_SMARTTOK_DOWNLOAD_DIR);

        // LOCAL_MAGNET_DIR is passed again, before its four subfolders, which this method has not
        // created until now.
        GlobalFunction.MakeDirectory(GlobalConst.LOCAL_MAGNET_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.LOCAL_MAGNET_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.LOCAL_MAGNET_XML_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.LOCAL_MAGNET_ICON_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.LOCAL_MAGNET_PREVIEW_DIR);

        // CLEANUP BOOK CACHE ALL ALBUM DIRS
        PhotoBookContents.albumDirs.clear();
        // These lists belong to PhotoBookContents and are shared across the app. Any code still
        // holding them sees them emptied in place.
        PhotoBookContents.albumFiles.clear();

        // Each adapter is opened, upgraded and closed in sequence. close is not in a finally
        // block, so an exception from open or dbTestUpgrade escapes initStorage, leaves that
        // adapter open and skips every adapter after it.
        DbAdapter dba = new DbAdapter(context);
        dba.open();
        dba.dbTestUpgrade();
        dba.close();

        //스티커 업그레이드 동작 테스트
        StickerDbAdapter stickerDba = new StickerDbAdapter(context);
        // The sticker adapter runs after the main DbAdapter has been closed, so at most one
        // adapter from this method is open at a time.
        stickerDba.open();
        stickerDba.dbTestUpgrade();
        stickerDba.close();

        FrameDbAdapter frameDba = new FrameDbAdapter(context);
        frameDba.open();
        frameDba.dbTestUpgrade();
        frameDba.close();

        LayoutDbAdapter layoutDba = new LayoutDbAdapter(context);
        layoutDba.open();
        layoutDba.dbTestUpgrade();
        layoutDba.close();

        FontDbAdapter fontDba = new FontDbAdapter(context);
        fontDba.open();
        fontDba.dbTestUpgrade();
        fontDba.close();

        ThemeDbAdapter themeDba = new ThemeDbAdapter(context);
        themeDba.open();
        themeDba.dbTestUpgrade();
        themeDba.close();

        PhotoPackThemeDbAdapter photoPackThemeDba = new PhotoPackThemeDbAdapter(context);
        photoPackThemeDba.open();
        photoPackThemeDba.dbTestUpgrade();
        photoPackThemeDba.close();

        FrameLibraryDbAdapter photoFrameThemedba = new FrameLibraryDbAdapter(context);
        photoFrameThemedba.open();
        photoFrameThemedba.dbTestUpgrade();
        photoFrameThemedba.close();

        CalenarThemeDbAdapter calendarThemeDba = new CalenarThemeDbAdapter(context);
        calendarThemeDba.open();
        calendarThemeDba.dbTestUpgrade();
        calendarThemeDba.close();

        // This is the last step of initStorage. Everything above has finished by the time the
        // Instagram-book adapter runs.
        InstagramBookThemeDbAdapter instagramBookThemeDba = new InstagramBookThemeDbAdapter(context);
        instagramBookThemeDba.open();
        instagramBookThemeDba.dbTestUpgrade();
        instagramBookThemeDba.close();
    }

    /**
     * This is the only instance field in the class. Each new GlobalConst object gets its own copy,
     * starting as an empty string, and the static members never read it.
     */
    public String Keyring_Url = "";

    /**
     * Recursively copies the contents of srcPath into dstPath, mirroring names and nesting.
     * dstPath must already exist, because files are opened directly inside it. Existing
     * destination files with the same name are overwritten, and destination files absent from the
     * source are kept.
     */
    public static void copyDirectory(File srcPath, File dstPath) {

        // File.listFiles returns null when srcPath is not a readable directory, and the order of
        // the entries it returns is unspecified.
        File[] files = srcPath.listFiles();

        // A missing, unreadable or empty source makes the call a no-op that returns normally, so
        // the caller cannot tell it apart from a successful copy.
        if (files == null || files.length == 0) return;

        for (File file : files) {
            // The destination is built from the entry's name alone. For example, src/a/b.png
            // copies to dst/b.png at this level, and to dst/a/b.png when reached through the
            // recursive call for folder a.
            File copyFile = new File(dstPath.getAbsolutePath() + File.separator + file.getName());

            // Recursion depth equals the folder depth of the source tree, one call per subfolder.
            if (file.isDirectory()) {
                // mkdir makes a single level and returns false if the folder already exists. The
                // result is ignored, so copying into an existing folder merges into it.
                copyFile.mkdir();
                copyDirectory(file, copyFile);
            } else {
                FileInputStream fis = null;
                FileOutputStream fos = null;
                try {
                    fis = new FileInputStream(file);
                    // FileOutputStream truncates an existing file of the same name before writing,
                    // so a re-run rewrites files rather than appending.
                    fos = new FileOutputStream(copyFile);

                    int readCount = 0;
                    // With a 4096-byte buffer, a 10000-byte file is read in chunks of 4096, 4096
                    // and 1808 bytes, and then read returns -1.
                    byte[] buffer = new byte[4096];

                    // Only readCount bytes are written, so the last short chunk is not padded with
                    // stale bytes from the previous read.
                    while ((readCount = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, readCount);
                    }
                } catch (Exception e) {
                    // The exception is caught per file and the loop moves on to the next entry. A
                    // partly written destination file can remain, and the caller is not told.
                    e.printStackTrace();
                } finally {
                    // Both streams are closed in the finally block, whether or not the copy threw.
                    try {
                        if (fis != null) fis.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
