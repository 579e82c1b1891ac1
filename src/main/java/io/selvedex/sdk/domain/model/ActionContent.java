/*
 * Immutable snapshot of a push message's shown fields. getJson turns it into the snake_case object
 * that is stored as the history entry's contents.
 */
package io.selvedex.sdk.domain.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shown content of a push, stored as the Contents of its action history entry.
 */
public class ActionContent {
    public final long notificationId;
    public final String title, subTitle, body, bigTextTitle, bigTextBody, summaryText, largeIcon, image;
    public final JSONObject deepLinkJson;
    public final String deepLinkUrl;
    public final boolean isRead;
    public final String groupCode;
    public final List<Object> buttons;

    public ActionContent(long notificationId, String title, String subTitle, String body, String bigTextTitle, String bigTextBody,
                         String summaryText, String largeIcon, String image, JSONObject deepLinkJson, String deepLinkUrl,
                         boolean isRead, String groupCode, List<Object> buttons) {
        this.notificationId = notificationId;
        this.title = title;
        this.subTitle = subTitle;
        this.body = body;
        this.bigTextTitle = bigTextTitle;
        this.bigTextBody = bigTextBody;
        this.summaryText = summaryText;
        this.largeIcon = largeIcon;
        this.image = image;
        this.deepLinkJson = deepLinkJson;
        this.deepLinkUrl = deepLinkUrl;
        this.isRead = isRead;
        this.groupCode = groupCode;
        this.buttons = buttons;
    }

    /**
     * JSONObject.put with a null value drops the key, so null strings, such as a missing subtitle,
     * leave their key out. The long and boolean fields are always written. image goes under "img",
     * and buttons are copied into a JSONArray.
     */
    public JSONObject getJson() throws JSONException {
        return new JSONObject().put("notification_id", notificationId).put("title", title).put("sub_title", subTitle).put("body", body)
                .put("big_text_title", bigTextTitle).put("big_text_body", bigTextBody).put("summary_text", summaryText)
                .put("large_icon", largeIcon).put("img", image).put("deep_link_json", deepLinkJson).put("deep_link_url", deepLinkUrl)
                .put("is_read", isRead).put("group_code", groupCode).put("buttons", new JSONArray(buttons));
    }
}
