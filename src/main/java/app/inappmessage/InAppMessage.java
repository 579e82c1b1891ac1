/*
 * Holds one in-app message campaign. It combines display settings parsed once from JSON strings,
 * per-orientation image fields, and an action object that a later image lookup may replace. The
 * constructor turns raw strings into JSON objects and fills in defaults. The getters read action
 * fields from those objects, returning null instead of throwing when an object or value is
 * missing.
 */
package app.inappmessage;

import android.graphics.Bitmap;

import io.selvedex.sdk.component.AbxLog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppMessage {
    public final String campaignId;
    public final String messageName;
    public final String textLayoutColor;
    public final String dimColor;
    public final String closeButtonColor;
    public final String closeButtonBorderColor;

    public final String layoutType;
    /**
     * These image fields are not final because FullscreenMessageFactory.loadImage fills them when
     * a later lookup returns them.
     */
    public Bitmap portraitImage;
    public String portraitImageUrl;
    public Boolean portraitImageDownloaded;
    public Bitmap landscapeImage;
    public String landscapeImageUrl;
    public Boolean landscapeImageDownloaded;

    public final JSONArray buttons;
    /**
     * Equals buttons.length(), or 0 when buttons was null or any JSON failed to parse.
     */
    public final int buttonCount;
    /**
     * The getClickAction getters read this object through its nested "click_action" object, while
     * the action getters read actionJson directly.
     */
    public final JSONObject clickActionJson;
    public final String title;
    public final String titleColor;
    public final String body;
    public final String bodyColor;
    public final String textAlign;
    public JSONObject actionJson;

    public InAppMessage(
        final String campaignId,
        final String messageName,
        final String layoutType,
        final Bitmap portraitImage,
        final String portraitImageUrl,
        final Boolean portraitImageDownloaded,
        final Bitmap landscapeImage,
        final String landscapeImageUrl,
        final Boolean landscapeImageDownloaded,
        final String clickAction,
        final String textLayoutColor,
        final String dimColor,
        final String text,
        final String buttons,
        final String closeButtonColor,
        final String closeButtonBorderColor,
        final String clickActionJson
    ) {
        this.campaignId = campaignId;
        this.messageName = messageName;
        this.layoutType = layoutType;
        this.portraitImage = portraitImage;
        this.portraitImageUrl = portraitImageUrl;
        this.portraitImageDownloaded = portraitImageDownloaded;
        this.landscapeImage = landscapeImage;
        this.landscapeImageUrl = landscapeImageUrl;
        this.landscapeImageDownloaded = landscapeImageDownloaded;
        // Only the literal string "null" is replaced here; a Java null stays null. The
        // close-button colors below check for both, so a null closeButtonColor becomes "#FFFFFF".
        this.textLayoutColor = ("null".equals(textLayoutColor)) ? "#FFFFFF" : textLayoutColor;
        this.dimColor = ("null".equals(dimColor)) ? "#EEEEEEEE" : dimColor;
        this.closeButtonColor = (closeButtonColor == null | "null".equals(closeButtonColor)) ? "#FFFFFF" : closeButtonColor;
        this.closeButtonBorderColor = (closeButtonBorderColor == null | "null".equals(closeButtonBorderColor)) ? "#000000" : closeButtonBorderColor;

        JSONArray bTempButtons = null;
        int buttonCount = 0;
        JSONObject bTempClickAction = null;
        String title = "";
        String titleColor = "#000000";
        String body = "";
        String bodyColor = "#000000";
        // These defaults apply when text is null or a key is missing.
        String textAlign = MessageViewFactory.Alignment.CENTER.getValue();
        JSONObject bTempClickActionJson = null;

        // One try covers all parsing, so a failure anywhere empties buttons and both action
        // objects, including ones already parsed. Text fields keep whatever was read before the
        // throw. With text {"title":"Hi","title_color":"#FF0000"}, title and titleColor are set,
        // body stays "" and bodyColor stays "#000000".
        try {
            bTempClickActionJson = (clickActionJson == null) ? null : new JSONObject(clickActionJson);
            bTempButtons = (buttons != null) ? new JSONArray(buttons) : null;
            buttonCount  = (bTempButtons == null) ? 0 : bTempButtons.length();
            JSONObject bTempText = (text == null) ? null : new JSONObject(text);

            if (text != null) {
                title  = bTempText.getString("title");
                titleColor = bTempText.getString("title_color");
                body  = bTempText.getString("body");
                bodyColor = bTempText.getString("body_color");
                textAlign = bTempText.getString("align");
            }
            bTempClickAction = (clickAction != null) ? new JSONObject(clickAction) : null;

        } catch (JSONException e) {
            AbxLog.e("JsonError while construct inAppMessage" + Arrays.toString(e.getStackTrace()), true);
            bTempButtons = new JSONArray();
            buttonCount = 0;
            bTempClickAction = new JSONObject();
            bTempClickActionJson = new JSONObject();
        }

        this.buttons = bTempButtons;
        this.buttonCount = buttonCount;
        this.clickActionJson = bTempClickActionJson;
        this.title = title;
        this.titleColor = titleColor;
        this.body = body;
        this.bodyColor = bodyColor;
        this.textAlign = textAlign;
        this.actionJson = bTempClickAction;
    }

    /**
     * optString returns "" for a missing key. These three getters therefore return "" when
     * actionJson exists without the key, and null only when actionJson is null.
     */
    public String getActionArg() {
        try {
            return this.actionJson.optString("action_arg");
        } catch (NullPointerException e) {
            return null;
        }
    }

    public String getActionId() {
        try {
            return this.actionJson.optString("action_id");
        } catch (NullPointerException e) {
            return null;
        }
    }

    public String getActionType() {
        try {
            return this.actionJson.optString("action_type");
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * A missing "click_action" object, a missing key or a null clickActionJson all yield null.
     */
    public String getClickActionId() {
        try {
            return clickActionJson.getJSONObject("click_action").getString("action_id");
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public String getClickActionType() {
        try {
            return clickActionJson.getJSONObject("click_action").getString("action_type");
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public String getClickActionArg() {
        try {
            return clickActionJson.getJSONObject("click_action").getString("action_arg");
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /**
     * A null flag, as when no lookup has set it, counts as not downloaded.
     */
    public boolean isLandscapeImageDownloaded() {
        return (landscapeImageDownloaded == null) ? false : landscapeImageDownloaded; 
    }

    public boolean isPortraitImageDownloaded() { 
        return (portraitImageDownloaded == null) ? false : portraitImageDownloaded; 
    }

    /**
     * Reads from buttons[i].click_action; an index out of range or a missing key returns null.
     */
    public String getButtonActionArg(int i) {
        try {
            return buttons.getJSONObject(i).getJSONObject("click_action").getString("action_arg");
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public String getButtonActionId(int i) {
        try {
            return buttons.getJSONObject(i).getJSONObject("click_action").getString("action_id");
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Catches only JSONException, so a null buttons array throws here. Callers reach this only for
     * indexes below buttonCount, which is 0 when buttons is null.
     */
    public String getButtonActionType(int i) {
        try {
            return buttons.getJSONObject(i).getJSONObject("click_action").getString("action_type");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Invalid JSON sets actionJson to null, after which the action getters return null.
     */
    public void setActionJson(String action) {
        try {
            this.actionJson = new JSONObject(action);
        } catch (JSONException e) {
            this.actionJson = null;
        }
    }
}
