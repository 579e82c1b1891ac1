/*
 * Defines the on-device SQLite schema for in-app message campaigns and the data tied to each
 * campaign. SQLiteOpenHelper calls onCreate the first time the file is opened, and it creates five
 * tables that each carry a CampaignId text column. It calls onUpgrade when the version passed to
 * the constructor rises, and that drops all five tables and rebuilds them empty. The nested
 * classes hold only table and column names, reached through the instance fields, so every
 * statement built from them uses the same strings.
 */
package app.inappmessage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.selvedex.sdk.component.AbxLog;

/**
 * Opening, creating and upgrading the file go through the SQLiteOpenHelper base class; this
 * subclass supplies only the schema and the upgrade policy.
 */
public class InAppMessageDbHelper extends SQLiteOpenHelper {

    /**
     * The constants in these holders are static, so these instance fields are just a short way to
     * reach them; the holder objects carry no state of their own.
     */
    public InAppMessageTable inAppMessageTable = new InAppMessageTable();
    public TriggersTable triggersTable = new TriggersTable();
    public AvailableTimeTable availableTimeTable = new AvailableTimeTable();
    public CurrentFrequencyTable currentFrequencyTable = new CurrentFrequencyTable();
    public ImageTable imageTable = new ImageTable();

    /**
     * One row per campaign: onCreate declares CampaignId UNIQUE, so a second row with the same id
     * violates the constraint. Availability flags, time values and frequency caps go in INT
     * columns, and text and style values go in TEXT columns.
     */
    public static class InAppMessageTable {
        static final String TABLE_NAME = "InAppMessage";
        static final String COL_CAMPAIGN_ID = "CampaignId";
        static final String COL_PORTRAIT_AVAILABLE = "PortraitAvailable";
        static final String COL_LANDSCAPE_AVAILABLE = "LandscapeAvailable";
        static final String COL_EXTERNAL_ATTRS = "ExternalAttr";
        static final String COL_TIME_ZONE_OFFSET = "TimezoneOffset";
        static final String COL_TIME_ZONE_TYPE = "TimezoneType";
        static final String COL_TYPE = "Type";
        static final String COL_LAYOUT = "Layout";
        static final String COL_HTML = "html";
        static final String COL_BG_STYLE_BG_COLOR = "BgStyleBgColor";
        static final String COL_BG_STYLE_OVERLAYCOLOR = "BgStyleOverlayColor";
        static final String COL_CONTENTS_TEXT = "ContentsText";
        static final String COL_CONTENTS_BUTTONS = "ContentsButtons";
        static final String COL_DEFAULT_CLOSE_BUTTON_COLOR = "DefaultCloseButtonColor";
        static final String COL_DEFAULT_CLOSE_BUTTON_BG_COLOR = "DefaultCloseButtonBgColor";
        static final String COL_STICKY_BANNER_OPTION = "StickyBannerOption";
        static final String COL_FREQUENCY_CAP_PER_SESSION = "FrequencyCapPerSession";
        static final String COL_FREQUENCY_CAP_PER_USER = "FrequencyCapPerUser";
        static final String COL_FREQUENCY_CAP_FOR_PERIOD_IN_MINUTES = "FrequencyCapForPeriodInMinutes";
        static final String COL_FREQUENCY_CAP_FOR_PERIOD_PER_PERIOD = "FrequencyCapForPeriodPerPeriod";
        static final String COL_START_DATE_TIME = "StartDateTime";
        static final String COL_END_DATE_TIME = "EndDateTime";
        static final String COL_LASTUPDATEDTIME = "LastUpdatedTime";
        static final String COL_UNAVAILABLEDAY = "UnavailableDay";
        static final String COL_UNAVAILABLETIME = "UnavailableTime";
    }
    /**
     * Triggers has no unique constraint, so one campaign may have several trigger rows, each with
     * its own type, event name and priority.
     */
    public static class TriggersTable {
        static final String TABLE_NAME = "Triggers";
        static final String COL_CAMPAIGN_ID = "CampaignId";
        static final String COL_TYPE = "Type";
        static final String COL_EVENT_NAME = "EventName";
        static final String COL_PRIORITY = "Priority";
    }
    /**
     * Also allows several rows per campaign, one for each Day value, each with a StartMin and
     * EndMin pair stored as integers.
     */
    public static class AvailableTimeTable {
        static final String TABLE_NAME = "AvailableTime";
        static final String COL_CAMPAIGN_ID = "CampaignId";
        static final String COL_DAY = "Day";
        static final String COL_START_MIN = "StartMin";
        static final String COL_END_MIN = "EndMin";
    }
    /**
     * Counters kept per campaign. CampaignId is UNIQUE here as in the InAppMessage table, so each
     * campaign has at most one row, and all of it is lost when onUpgrade rebuilds the tables.
     */
    public static class CurrentFrequencyTable {
        static final String TABLE_NAME = "CurrentFrequency";
        static final String COL_CAMPAIGN_ID = "CampaignId";
        static final String COL_CURRENT_FREQUENCY_CAP_PER_SESSION = "CurrentFrequencyCapPerSession";
        static final String COL_CURRENT_FREQUENCY_CAP_PER_USER = "CurrentFrequencyCapPerUser";
        static final String COL_FREQUENCY_LAST_GROUP_START_TIME = "FrequencyLastGroupStartTime";
        static final String COL_FREQUENCY_LAST_GROUP_COUNT = "FrequencyLastGroupCount";
    }
    /**
     * No unique constraint: one campaign may hold several image rows, for example one per
     * Orientation value, each with a URL, a local path string, a click action and a first-show
     * flag.
     */
    public static class ImageTable {
        static final String TABLE_NAME = "Image";
        static final String COL_CAMPAIGN_ID = "CampaignId";
        static final String COL_ORIENTATION = "Orientation";
        static final String COL_URL = "Url";
        static final String COL_IMAGE_PATHSTRING = "ImagePathString";
        static final String COL_CLICK_ACTION = "ClickAction";
        static final String COL_IS_FIRST_SHOW = "IsFirstShow";
    }

    /**
     * Fixes the file name and schema version 1, with no cursor factory; raising this version is
     * what makes the framework call onUpgrade on devices that hold an older file.
     */
    public InAppMessageDbHelper(Context context) {
        super(context, "InAppMessage.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps a repeated call from failing on a table that is already there. The
        // bracketed numbers are zero-based column positions in declaration order, the order SELECT
        // * returns them in, so adding a column anywhere but the end shifts every later position.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + inAppMessageTable.TABLE_NAME + " (" +
                inAppMessageTable.COL_CAMPAIGN_ID + " TEXT UNIQUE," +                   //[0]
                inAppMessageTable.COL_PORTRAIT_AVAILABLE + " INT," +                    //[1]
                inAppMessageTable.COL_LANDSCAPE_AVAILABLE + " INT," +                   //[2]
                inAppMessageTable.COL_EXTERNAL_ATTRS + " TEXT," +                       //[3]
                inAppMessageTable.COL_TIME_ZONE_OFFSET + " INT," +                      //[4]
                inAppMessageTable.COL_TIME_ZONE_TYPE + " TEXT," +                       //[5]
                inAppMessageTable.COL_TYPE + " TEXT," +                                 //[6]
                inAppMessageTable.COL_LAYOUT + " TEXT," +                               //[7]
                inAppMessageTable.COL_HTML + " TEXT," +                                 //[8]
                inAppMessageTable.COL_BG_STYLE_BG_COLOR + " TEXT," +                    //[9]
                inAppMessageTable.COL_BG_STYLE_OVERLAYCOLOR + " TEXT," +                //[10]
                inAppMessageTable.COL_CONTENTS_TEXT + " TEXT," +                        //[11]
                inAppMessageTable.COL_CONTENTS_BUTTONS + " TEXT," +                     //[12]
                inAppMessageTable.COL_DEFAULT_CLOSE_BUTTON_COLOR + " TEXT," +           //[13]
                inAppMessageTable.COL_DEFAULT_CLOSE_BUTTON_BG_COLOR + " TEXT," +        //[14]
                inAppMessageTable.COL_STICKY_BANNER_OPTION + " TEXT," +                 //[15]
                inAppMessageTable.COL_FREQUENCY_CAP_PER_SESSION + " INT," +             //[16]
                inAppMessageTable.COL_FREQUENCY_CAP_PER_USER + " INT," +                //[17]
                inAppMessageTable.COL_FREQUENCY_CAP_FOR_PERIOD_IN_MINUTES + " INT," +   //[18]
                inAppMessageTable.COL_FREQUENCY_CAP_FOR_PERIOD_PER_PERIOD + " INT," +   //[19]
                inAppMessageTable.COL_START_DATE_TIME + " INT," +                       //[20]
                inAppMessageTable.COL_END_DATE_TIME + " INT," +                         //[21]
                inAppMessageTable.COL_LASTUPDATEDTIME + " INT," +                       //[22]
                inAppMessageTable.COL_UNAVAILABLEDAY + " TEXT," +                       //[23]
                inAppMessageTable.COL_UNAVAILABLETIME + " INT)");                       //[24]

        // The column types use SQLite affinity names; INT gives integer affinity, so Priority is
        // stored and compared as a number.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + triggersTable.TABLE_NAME + " (" +
                triggersTable.COL_CAMPAIGN_ID + " TEXT," +          //[0]
                triggersTable.COL_TYPE + " TEXT," +                 //[1]
                triggersTable.COL_EVENT_NAME + " TEXT, " +          //[2]
                triggersTable.COL_PRIORITY + " INT)");              //[3]

        db.execSQL("CREATE TABLE IF NOT EXISTS " + availableTimeTable.TABLE_NAME + " (" +
                availableTimeTable.COL_CAMPAIGN_ID + " TEXT," +     //[0]
                availableTimeTable.COL_DAY + " TEXT," +             //[1]
                availableTimeTable.COL_START_MIN + " INT," +        //[2]
                availableTimeTable.COL_END_MIN + " INT)");          //[3]

        // This statement has no position comments, but its columns keep their declared order just
        // the same.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + currentFrequencyTable.TABLE_NAME + " (" +
                currentFrequencyTable.COL_CAMPAIGN_ID + " TEXT UNIQUE," +
                currentFrequencyTable.COL_CURRENT_FREQUENCY_CAP_PER_SESSION + " INT," +
                currentFrequencyTable.COL_CURRENT_FREQUENCY_CAP_PER_USER + " INT, " +
                currentFrequencyTable.COL_FREQUENCY_LAST_GROUP_START_TIME + " INT, " +
                currentFrequencyTable.COL_FREQUENCY_LAST_GROUP_COUNT + " INT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + imageTable.TABLE_NAME + " (" +
                imageTable.COL_CAMPAIGN_ID + " TEXT," +             //[0]
                imageTable.COL_ORIENTATION + " TEXT," +             //[1]
                imageTable.COL_URL + " TEXT," +                     //[2]
                imageTable.COL_IMAGE_PATHSTRING + " TEXT,"+         //[3]
                imageTable.COL_CLICK_ACTION + " TEXT," +            //[4]
                imageTable.COL_IS_FIRST_SHOW + " INT)");            //[5]

        // Reached only after all five statements succeed; an exception from execSQL propagates to
        // the framework before this line.
        AbxLog.d("InAppMessage Database onCreate",true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table whatever oldVersion and newVersion are, so an upgrade discards all
        // stored campaigns, triggers, images and frequency counts instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + inAppMessageTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + triggersTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + availableTimeTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + currentFrequencyTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + imageTable.TABLE_NAME);
        // Rebuilding through onCreate keeps the upgraded schema identical to a fresh install.
        onCreate(db);

        AbxLog.d("InAppMessage Database onUpgrade",true);
    }
}
