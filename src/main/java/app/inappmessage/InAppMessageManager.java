/*
 * Keeps a local copy of the in-app campaigns and hands out the one to show for an event.
 * insertApiResponseToTable parses the server answer, passes each campaign to insertCampaign, which
 * rewrites its rows in one transaction, and then drops the campaigns the answer left out.
 * getMessage filters by trigger, dates and orientation in SQL, then by frequency caps, the user's
 * "not today" choice and available times, and bumps the counters of the campaign it returns.
 * Images are files named by imageFile; getImageInfo downloads them on request, while getMessage
 * only reads the ones already on disk.
 */
package app.inappmessage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import data.registry.DataRegistry;
import data.storage.ConfigValue;
import data.storage.StorageKey;
import io.selvedex.sdk.component.AbxLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the in-app message campaigns of the server in InAppMessage.db and picks the message an
 * event triggers. The server answer reads:
 * {"checksum", "minutes_to_expiry", "campaigns": [{"campaign_id", "type" (modal | full_screen |
 * sticky_banner), "layout", "portrait_available", "landscape_available", "bg_style": {"bg_color",
 * "overlay_color"}, "contents": {"text", "buttons"}, "default_close_button": {"color",
 * "bg_color"}, "sticky_banner_option", "frequency_cap": {"per_session", "per_user",
 * "period_in_minutes", "per_period"}, "start_datetime", "end_datetime" (ms, 0 = open),
 * "triggers": [{"type", "event_name", "priority"}], "available_time": [{"day" ("Mon"...),
 * "start_min", "end_min"}], "images": [{"orientation", "url", "click_action"}]}]}.
 * A campaign the answer no longer holds is deleted.
 */
public class InAppMessageManager {
    public final Context context;
    public final DataRegistry registry;
    public final InAppMessageDbHelper dbHelper;
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public InAppMessageManager(Context context, DataRegistry registry) {
        this.context = context;
        this.registry = registry;
        this.dbHelper = new InAppMessageDbHelper(context);
    }

    /**
     * Malformed JSON throws before anything is stored. If insertCampaign throws partway, the
     * campaigns before it stay written, but the deletions and the checksum update are skipped.
     */
    public void insertApiResponseToTable(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        registry.putUnit(new ConfigValue(StorageKey.LONG_IN_APP_MESSAGE_LAST_RESPONSE_TIME, System.currentTimeMillis(), 5, InAppMessageManager.class.getName(), true));
        // Without minutes_to_expiry the stored expiry is 60 minutes.
        registry.putUnit(new ConfigValue(StorageKey.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY, json.optInt("minutes_to_expiry", 60), 5, InAppMessageManager.class.getName(), true));
        JSONArray campaigns = json.optJSONArray("campaigns");
        // When the answer has no campaigns array, no campaign is deleted and the old checksum
        // stays.
        if (campaigns != null) {
            ArrayList<String> kept = new ArrayList<>();
            for (int i = 0; i < campaigns.length(); i++) kept.add(insertCampaign(campaigns.getJSONObject(i)));
            // Deletion runs after all inserts, so ids are compared against the full answer: with A
            // and B stored and an answer of A and C, kept is [A, C] and only B is deleted.
            for (String campaignId : getCampaignIdQueue()) if (!kept.contains(campaignId)) deleteCampaignData(context, campaignId);
            registry.putUnit(new ConfigValue(StorageKey.STRING_IN_APP_MESSAGE_CHECKSUM, json.optString("checksum", ""), 5, InAppMessageManager.class.getName(), true));
        }
        registry.save();
    }

    /**
     * A missing campaign_id throws here, before any write. The result is the id, which
     * insertApiResponseToTable collects to decide what to keep.
     */
    public final String insertCampaign(JSONObject campaign) throws JSONException {
        String id = campaign.getString("campaign_id");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        JSONObject bg = campaign.optJSONObject("bg_style"), contents = campaign.optJSONObject("contents"), close = campaign.optJSONObject("default_close_button"), cap = campaign.optJSONObject("frequency_cap");
        if (bg == null) bg = new JSONObject();
        if (contents == null) contents = new JSONObject();
        if (close == null) close = new JSONObject();
        if (cap == null) cap = new JSONObject();
        db.beginTransaction();
        try {
            // The old image URLs are read before the Image rows are deleted, so the loop below can
            // tell which cached image files are still valid.
            HashMap<String, String> oldUrls = new HashMap<>();
            try (Cursor c = db.rawQuery("SELECT Orientation, Url FROM Image WHERE CampaignId = ?", new String[]{id})) {
                while (c.moveToNext()) oldUrls.put(c.getString(0), c.getString(1));
            }
            // Trigger, time and image rows are replaced as a whole, so an entry dropped from the
            // answer disappears.
            for (String table : new String[]{"Triggers", "AvailableTime", "Image"}) db.delete(table, "CampaignId = ?", new String[]{id});
            ContentValues v = new ContentValues();
            v.put("CampaignId", id);
            v.put("PortraitAvailable", campaign.optBoolean("portrait_available", true) ? 1 : 0);
            v.put("LandscapeAvailable", campaign.optBoolean("landscape_available", true) ? 1 : 0);
            v.put("ExternalAttr", campaign.optString("ext_attr", null));
            v.put("TimezoneOffset", campaign.optInt("timezone_offset"));
            v.put("TimezoneType", campaign.optString("timezone_type", null));
            v.put("Type", campaign.optString("type", "modal"));
            v.put("Layout", campaign.optString("layout", "text"));
            v.put("html", campaign.optString("html", null));
            // A missing colour is stored as the text "null", not as SQL NULL.
            v.put("BgStyleBgColor", bg.optString("bg_color", "null"));
            v.put("BgStyleOverlayColor", bg.optString("overlay_color", "null"));
            v.put("ContentsText", contents.optString("text", null));
            v.put("ContentsButtons", contents.optString("buttons", null));
            v.put("DefaultCloseButtonColor", close.optString("color", null));
            v.put("DefaultCloseButtonBgColor", close.optString("bg_color", null));
            v.put("StickyBannerOption", campaign.optString("sticky_banner_option", null));
            v.put("FrequencyCapPerSession", cap.optInt("per_session"));
            v.put("FrequencyCapPerUser", cap.optInt("per_user"));
            v.put("FrequencyCapForPeriodInMinutes", cap.optInt("period_in_minutes"));
            v.put("FrequencyCapForPeriodPerPeriod", cap.optInt("per_period"));
            v.put("StartDateTime", campaign.optLong("start_datetime"));
            v.put("EndDateTime", campaign.optLong("end_datetime"));
            v.put("LastUpdatedTime", System.currentTimeMillis());
            // An update keeps the user's "not today" (UnavailableDay / UnavailableTime) over a refresh.
            if (db.update("InAppMessage", v, "CampaignId = ?", new String[]{id}) == 0) db.insert("InAppMessage", null, v);
            JSONArray triggers = campaign.optJSONArray("triggers"), times = campaign.optJSONArray("available_time"), images = campaign.optJSONArray("images");
            for (int i = 0; triggers != null && i < triggers.length(); i++) {
                JSONObject t = triggers.getJSONObject(i);
                v = new ContentValues();
                v.put("CampaignId", id);
                v.put("Type", t.optString("type", "event"));
                v.put("EventName", t.optString("event_name"));
                v.put("Priority", t.optInt("priority"));
                db.insert("Triggers", null, v);
            }
            for (int i = 0; times != null && i < times.length(); i++) {
                JSONObject t = times.getJSONObject(i);
                v = new ContentValues();
                v.put("CampaignId", id);
                v.put("Day", t.optString("day"));
                v.put("StartMin", t.optInt("start_min"));
                // Without end_min the window runs to minute 1440, the end of the day.
                v.put("EndMin", t.optInt("end_min", 24 * 60));
                db.insert("AvailableTime", null, v);
            }
            for (int i = 0; images != null && i < images.length(); i++) {
                JSONObject image = images.getJSONObject(i);
                String imageOrientation = image.optString("orientation", "portrait"), imageUrl = image.optString("url", null);
                // The cached file is removed when the URL has changed or is absent. With an
                // unchanged portrait URL the file stays, while a new one makes getImageInfo
                // download it again.
                if (imageUrl == null || !imageUrl.equals(oldUrls.get(imageOrientation))) imageFile(context, id, imageOrientation).delete();
                v = new ContentValues();
                v.put("CampaignId", id);
                v.put("Orientation", image.optString("orientation", "portrait"));
                v.put("Url", image.optString("url", null));
                v.put("ClickAction", image.optString("click_action", null));
                v.put("IsFirstShow", 1);
                db.insert("Image", null, v);
            }
            v = new ContentValues();
            v.put("CampaignId", id);
            v.put("CurrentFrequencyCapPerSession", 0);
            v.put("CurrentFrequencyCapPerUser", 0);
            v.put("FrequencyLastGroupStartTime", 0);
            v.put("FrequencyLastGroupCount", 0);
            // CONFLICT_IGNORE skips the insert when a row for this campaign breaks a table
            // constraint, so the counters already kept for it stay and are not reset by a refresh.
            db.insertWithOnConflict("CurrentFrequency", null, v, SQLiteDatabase.CONFLICT_IGNORE);
            db.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful, as on any exception above, ending the transaction
            // rolls back every change to this campaign.
            db.endTransaction();
        }
        return id;
    }

    /**
     * Returns a snapshot of the stored ids; later changes to the table do not alter it.
     */
    public Queue<String> getCampaignIdQueue() {
        ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT CampaignId FROM InAppMessage", null)) {
            while (cursor.moveToNext()) queue.offer(cursor.getString(0));
        }
        return queue;
    }

    /**
     * Removes the rows from all five tables one by one, outside a transaction, then both possible
     * image files.
     */
    public void deleteCampaignData(Context context, String campaignId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (String table : new String[]{"InAppMessage", "Triggers", "AvailableTime", "CurrentFrequency", "Image"}) {
            db.delete(table, "CampaignId = ?", new String[]{campaignId});
        }
        for (String orientation : new String[]{"portrait", "landscape"}) imageFile(context, campaignId, orientation).delete();
    }

    /**
     * Writes nothing when no InAppMessage row has this id. getMessage reads both values back to
     * skip the campaign for the rest of that day.
     */
    public void saveDontShowToday(String campaignId, String day, long localTime) {
        ContentValues v = new ContentValues();
        v.put("UnavailableDay", day);
        v.put("UnavailableTime", localTime);
        dbHelper.getWritableDatabase().update("InAppMessage", v, "CampaignId = ?", new String[]{campaignId});
    }

    /**
     * The first campaign, by trigger priority, that eventName triggers and that may show now in
     * this orientation: inside its dates and available times, under its frequency caps and not put
     * off for today. Showing it counts against the caps.
     */
    public InAppMessage getMessage(String eventName, boolean isPortrait) {
        // A writable handle is needed because the chosen campaign's counters are updated.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long now = System.currentTimeMillis();
        // localNow shifts UTC milliseconds by the current zone offset, so dividing by 86400000
        // gives the local day number. With an offset of 3600000, now = 86400000 * 10 - 1800000 is
        // day 9 in UTC, but localNow = 86400000 * 10 + 1800000 is local day 10.
        long localNow = now + TimeZone.getDefault().getOffset(now);
        // Weekday as a short English name in the default zone, compared with AvailableTime.Day and
        // UnavailableDay.
        String today = new SimpleDateFormat("EE", Locale.ENGLISH).format(now);
        Calendar calendar = Calendar.getInstance();
        // Local minute of the day, so 14:35 gives 14 * 60 + 35 = 875.
        int minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // A date of 0 leaves that side open. The LEFT JOIN keeps campaigns without a
        // CurrentFrequency row, and rows come highest trigger priority first.
        String query = "SELECT m.*, f.CurrentFrequencyCapPerSession, f.CurrentFrequencyCapPerUser, f.FrequencyLastGroupStartTime, f.FrequencyLastGroupCount"
                + " FROM InAppMessage m JOIN Triggers t ON t.CampaignId = m.CampaignId LEFT JOIN CurrentFrequency f ON f.CampaignId = m.CampaignId"
                + " WHERE t.EventName = ? AND " + (isPortrait ? "m.PortraitAvailable" : "m.LandscapeAvailable") + " = 1"
                + " AND (m.StartDateTime = 0 OR m.StartDateTime <= ?) AND (m.EndDateTime = 0 OR m.EndDateTime >= ?) ORDER BY t.Priority DESC";
        try (Cursor c = db.rawQuery(query, new String[]{eventName, String.valueOf(now), String.valueOf(now)})) {
            while (c.moveToNext()) {
                String id = c.getString(c.getColumnIndexOrThrow("CampaignId"));
                int capSession = c.getInt(c.getColumnIndexOrThrow("FrequencyCapPerSession")), capUser = c.getInt(c.getColumnIndexOrThrow("FrequencyCapPerUser"));
                int period = c.getInt(c.getColumnIndexOrThrow("FrequencyCapForPeriodInMinutes")), perPeriod = c.getInt(c.getColumnIndexOrThrow("FrequencyCapForPeriodPerPeriod"));
                int shownSession = c.getInt(c.getColumnIndexOrThrow("CurrentFrequencyCapPerSession")), shownUser = c.getInt(c.getColumnIndexOrThrow("CurrentFrequencyCapPerUser"));
                long groupStart = c.getLong(c.getColumnIndexOrThrow("FrequencyLastGroupStartTime"));
                int groupCount = c.getInt(c.getColumnIndexOrThrow("FrequencyLastGroupCount"));
                // A period group lasts period minutes from its start. With period 60 and a group
                // started 30 minutes ago, inPeriod is true; 90 minutes later it is false.
                boolean inPeriod = period > 0 && now - groupStart < period * 60000L;
                // A cap of 0 means no limit. With per_period 3 and groupCount 3 inside the period,
                // the campaign is skipped and the next row is tried.
                if ((capSession > 0 && shownSession >= capSession) || (capUser > 0 && shownUser >= capUser) || (inPeriod && perPeriod > 0 && groupCount >= perPeriod)) continue;
                // UnavailableTime holds the time plus the raw zone offset; its day is read with the offset of that time.
                long unavailable = c.getLong(c.getColumnIndexOrThrow("UnavailableTime")) - TimeZone.getDefault().getRawOffset();
                if (today.equals(c.getString(c.getColumnIndexOrThrow("UnavailableDay"))) && (unavailable + TimeZone.getDefault().getOffset(unavailable)) / 86400000L == localNow / 86400000L) continue;
                // Available times are checked last because each check runs its own query.
                if (!isAvailableNow(db, id, today, minuteOfDay)) continue;
                // Counters rise before the message is built. Once the period has run out, a new
                // group starts now with count 1; otherwise the group keeps its start and its count
                // goes up by one.
                ContentValues v = new ContentValues();
                v.put("CurrentFrequencyCapPerSession", shownSession + 1);
                v.put("CurrentFrequencyCapPerUser", shownUser + 1);
                v.put("FrequencyLastGroupStartTime", inPeriod ? groupStart : now);
                v.put("FrequencyLastGroupCount", inPeriod ? groupCount + 1 : 1);
                db.update("CurrentFrequency", v, "CampaignId = ?", new String[]{id});
                // With download false only files already on disk are decoded, so no network call
                // is made here.
                HashMap<String, Object> portrait = getImageInfo(id, "portrait", false), landscape = getImageInfo(id, "landscape", false);
                HashMap<String, Object> shown = isPortrait ? portrait : landscape;
                // When the image for this orientation cannot be loaded, the click action is read
                // straight from the Image row.
                return new InAppMessage(id, c.getString(c.getColumnIndexOrThrow("Type")), c.getString(c.getColumnIndexOrThrow("Layout")),
                        portrait == null ? null : (Bitmap) portrait.get("imageBitmap"), imageUrl(id, "portrait"), portrait != null,
                        landscape == null ? null : (Bitmap) landscape.get("imageBitmap"), imageUrl(id, "landscape"), landscape != null,
                        shown == null ? imageClickAction(id, isPortrait ? "portrait" : "landscape") : (String) shown.get("clickAction"),
                        c.getString(c.getColumnIndexOrThrow("BgStyleBgColor")), c.getString(c.getColumnIndexOrThrow("BgStyleOverlayColor")),
                        c.getString(c.getColumnIndexOrThrow("ContentsText")), c.getString(c.getColumnIndexOrThrow("ContentsButtons")),
                        c.getString(c.getColumnIndexOrThrow("DefaultCloseButtonColor")), c.getString(c.getColumnIndexOrThrow("DefaultCloseButtonBgColor")),
                        c.getString(c.getColumnIndexOrThrow("StickyBannerOption")));
            }
        }
        // Null when no row passes every check.
        return null;
    }

    /**
     * A campaign without AvailableTime rows may show at any time.
     */
    public final boolean isAvailableNow(SQLiteDatabase db, String campaignId, String today, int minuteOfDay) {
        // Any row for today whose inclusive minute range holds the current minute is enough: a Mon
        // row of 540 to 1020 allows Mondays from 9:00 to 17:00.
        try (Cursor c = db.rawQuery("SELECT Day, StartMin, EndMin FROM AvailableTime WHERE CampaignId = ?", new String[]{campaignId})) {
            if (c.getCount() == 0) return true;
            while (c.moveToNext()) {
                if (today.equalsIgnoreCase(c.getString(0)) && c.getInt(1) <= minuteOfDay && minuteOfDay <= c.getInt(2)) return true;
            }
        }
        return false;
    }

    public final String imageUrl(String campaignId, String orientation) {
        return imageColumn(campaignId, orientation, "Url");
    }

    public final String imageClickAction(String campaignId, String orientation) {
        return imageColumn(campaignId, orientation, "ClickAction");
    }

    /**
     * column is joined into the SQL text, so it must be a column name of Image such as Url or
     * ClickAction; only the first matching row is read.
     */
    public final String imageColumn(String campaignId, String orientation, String column) {
        try (Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT " + column + " FROM Image WHERE CampaignId = ? AND Orientation = ?", new String[]{campaignId, orientation})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Characters outside letters, digits, "_" and "-" become "_", so id "a/b" with portrait maps
     * to "a_b_portrait" in the selvedex_inappmessage folder.
     */
    public static File imageFile(Context context, String campaignId, String orientation) {
        return new File(new File(context.getFilesDir(), "selvedex_inappmessage"), campaignId.replaceAll("[^A-Za-z0-9_-]", "_") + "_" + orientation);
    }

    /**
     * The message image with its URL and click action, read from the file downloaded before; with
     * download it is fetched when missing (isDownLoaded then true). Null while there is no image.
     */
    public HashMap<String, Object> getImageInfo(String campaignId, String orientation, boolean download) {
        String url = imageUrl(campaignId, orientation);
        // Without a stored URL there is no image, and no file is looked at.
        if (url == null) return null;
        File file = imageFile(context, campaignId, orientation);
        boolean downloaded = false;
        // An existing file is never fetched again here; insertCampaign removes it when the URL
        // changes.
        if (!file.exists() && download) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                // The folder may not exist before the first download.
                file.getParentFile().mkdirs();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] chunk = new byte[8192];
                    for (int n; (n = in.read(chunk)) != -1; ) out.write(chunk, 0, n);
                }
                downloaded = true;
                ContentValues v = new ContentValues();
                // The file path is recorded on the Image row only after the whole body has been
                // written.
                v.put("ImagePathString", file.getPath());
                dbHelper.getWritableDatabase().update("Image", v, "CampaignId = ? AND Orientation = ?", new String[]{campaignId, orientation});
            } catch (Exception e) {
                // A partial file is removed, so the next call with download true tries again.
                file.delete();
                AbxLog.d("InAppMessage image download failed: " + url + " " + e, true);
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
        // A file that does not decode as an image also gives null.
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap == null) return null;
        HashMap<String, Object> info = new HashMap<>();
        info.put("imageBitmap", bitmap);
        info.put("imageURL", url);
        // isDownLoaded is true only when this call fetched the file.
        info.put("isDownLoaded", downloaded);
        info.put("clickAction", imageClickAction(campaignId, orientation));
        return info;
    }

    /**
     * Gives the same result as getImageInfo with the same arguments.
     */
    public HashMap<String, Object> fetchImageInfo(String campaignId, String orientation, boolean download) {
        return getImageInfo(campaignId, orientation, download);
    }

    /**
     * Gives the same result as getImageInfo with the same arguments.
     */
    public HashMap<String, Object> getImageData(String campaignId, String orientation, boolean download) {
        return getImageInfo(campaignId, orientation, download);
    }
}
