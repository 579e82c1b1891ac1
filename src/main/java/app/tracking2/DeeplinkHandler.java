/*
 * Two entry points, one for an Activity and one for an Intent, run the same pipeline. Each checks
 * for deeplink parameters, resolves the URI and parses it into a map, then stops if the sender
 * blocks it. Otherwise it builds the event, persists its id, notifies observers, passes the URI to
 * deeplink analytics and only then clears the parameters. The Intent path also rewrites the
 * intent's data: tracking keys are stripped and app links are marked as used.
 */
package app.tracking2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.tracking.Analytics;
import app.tracking.AnalyticsSender;
import data.registry.DataRegistry;
import data.storage.ConfigValue;
import data.storage.StorageKey;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.utils.CommonUtils;
import app.event.ActionEvent;
import app.util.DeeplinkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Turns an selvedex deeplink into a "deeplink_open" event, stores its id as the last deeplink and
 * last open, and notifies observers.
 */
public class DeeplinkHandler {
    public DataRegistry storage;
    public AnalyticsSender logger;

    public List<IObserver<ActionEvent>> observers;

    public DeeplinkHandler(DataRegistry storage, AnalyticsSender logger) {
        this.storage = storage;
        this.logger = logger;
        this.observers = new ArrayList<>();
    }

    public void handleActivityDeeplink(Activity activity) {
        // Without selvedex parameters nothing is stored or tracked.
        if (!DeeplinkUtils.hasDeeplinkParams(activity, storage)) {
            AbxLog.e("Check selvedex Parameters :: There is no selvedex deeplink parameter in Activity!", true);
            return;
        }

        Uri deeplinkUri = DeeplinkUtils.getActivityUri(activity);
        if (deeplinkUri == null) {
            AbxLog.d("deeplink uri is null", true);
            return;
        }

        Map<String, Object> param = DeeplinkUtils.parseDeeplink(deeplinkUri.toString());
        if (logger.isBlocked(param)) {
            return;
        }

        ActionEvent action = new ActionEvent("abx", "deeplink_open", CommonUtils.parseValueWithDataType(param, CommonUtils.FixType.PREFIX), 0, 0);
        // The same event id becomes both the last deeplink id and the last open id.
        storage.putUnit(new ConfigValue(StorageKey.STRING_LAST_DEEPLINK_ID, action.eventId, 5, DeeplinkHandler.class.getName(), true));
        storage.putUnit(new ConfigValue(StorageKey.STRING_LAST_OPEN_ID, action.eventId, 5, DeeplinkHandler.class.getName(), true));

        for (IObserver<ActionEvent> obs : observers) {
            obs.update(action);
        }
        // Tracking runs before the parameters are cleared, so analytics still receives the full
        // URI.
        Analytics.DeeplinkAnalytics.sender.track(DeeplinkUtils.getActivityUri(activity).toString());

        DeeplinkUtils.clearDeeplinkParams(activity, storage);
    }


    /**
     * Mirrors handleActivityDeeplink, but reads the decoded intent data and rewrites it
     * afterwards.
     */
    public void handleIntentDeeplink(Intent intent) {

        if (!DeeplinkUtils.hasIntentDeeplinkParams(intent, storage)) {
            AbxLog.e("Check selvedex Parameters :: There is no selvedex deeplink parameter in Intent!", true);
            return;
        }

        // The URI is percent-decoded before parsing, so encoded selvedex query keys are still found.
        Uri deeplinkUri = (intent != null && intent.getData() != null) ? Uri.parse(Uri.decode(intent.getData().toString())) : null;

        if (deeplinkUri == null) {
            AbxLog.d("deeplink uri is null", true);
            return;
        }

        Map<String, Object> param = DeeplinkUtils.parseDeeplink(deeplinkUri.toString());
        if (logger.isBlocked(param)) {
            return;
        }

        ActionEvent action = new ActionEvent("abx", "deeplink_open", CommonUtils.parseValueWithDataType(param, CommonUtils.FixType.PREFIX), 0, 0);
        storage.putUnit(new ConfigValue(StorageKey.STRING_LAST_DEEPLINK_ID, action.eventId, 5, DeeplinkHandler.class.getName(), true));
        storage.putUnit(new ConfigValue(StorageKey.STRING_LAST_OPEN_ID, action.eventId, 5, DeeplinkHandler.class.getName(), true));

        for (IObserver<ActionEvent> obs : observers) {
            obs.update(action);
        }
        // This rebuilds the same decoded URI checked above, so it is non-null here.
        Analytics.DeeplinkAnalytics.sender.track(((intent != null && intent.getData() != null) ? Uri.parse(Uri.decode(intent.getData().toString())) : null).toString());

        removeDeeplinkParams(storage, intent);
    }

    // Strips the selvedex tracking parameters from the intent data and marks app links as used
    private void removeDeeplinkParams(DataRegistry prefs, Intent intent) {
        // An intent with no data is left unchanged.
        if (intent != null && intent.getData() != null) {

            Uri dataUri = Uri.parse(Uri.decode(intent.getData().toString()));

            // A literal '#' is re-encoded as %23, so anything after it stays in the query and its
            // keys can still be read.
            if (dataUri.toString().indexOf('#') != -1) {
                dataUri = Uri.parse(dataUri.toString().replaceAll("\\#", "%23"));
            }

            // This decoded string is the text that is edited and finally written back as the
            // intent's data.
            String data = Uri.decode(intent.getDataString());

            if (dataUri == null || !dataUri.isHierarchical()) {
                // ignore
            } else {
                String pattern;

                if (dataUri.getQueryParameter("abx_tid") != null) {
                    String queryTidString = "abx_tid=" + dataUri.getQueryParameter("abx_tid");

                    if (dataUri.getQuery().length() == queryTidString.length()) {
                        pattern = "\\?" + Pattern.quote(queryTidString);

                    } else if (data != null && data.length() - queryTidString.length() == data.indexOf(queryTidString)) {
                        pattern = "&" + Pattern.quote(queryTidString);

                    } else {
                        pattern = Pattern.quote(queryTidString) + "&";
                    }

                    // Pattern.quote makes the value match literally, and replaceFirst removes only
                    // the first match.
                    if (!CommonUtils.isNullOrEmpty(data)) {
                        data = data.replaceFirst(pattern, "");
                    }
                } else {
                    AbxLog.d("abx_tid doesn't exist", true);
                }

                if (dataUri.getQueryParameter("abx_tracker_id") != null) {
                    String queryAbxTrackerIdString = "abx_tracker_id=" + dataUri.getQueryParameter("abx_tracker_id");

                    // Here the end-of-string check uses endsWith with the '?' included, rather
                    // than comparing against the whole query.
                    if (data != null && data.endsWith("?" + queryAbxTrackerIdString)) {
                        pattern = "\\?" + Pattern.quote(queryAbxTrackerIdString);

                    } else if (data != null && data.length() - queryAbxTrackerIdString.length() == data.indexOf(queryAbxTrackerIdString)) {
                        pattern = "&" + Pattern.quote(queryAbxTrackerIdString);

                    } else {
                        pattern = Pattern.quote(queryAbxTrackerIdString) + "&";
                    }

                    if (!CommonUtils.isNullOrEmpty(data)) {
                        data = data.replaceFirst(pattern, "");
                    }
                } else {
                    AbxLog.d("abx_tracker_id doesn't exist", true);
                }

                String appKey = prefs.getString(StorageKey.STRING_APPKEY, null);
                if (DeeplinkUtils.isAbxApplink(dataUri, appKey)) {

                    // The marker is appended only when it is absent, so handling the same link
                    // again does not add it twice.
                    if (!CommonUtils.isNullOrEmpty(data) && dataUri.getQueryParameter("is_used_abx_applink") == null) {
                        data = Uri.parse(data).buildUpon().appendQueryParameter("is_used_abx_applink", "true").build().toString();
                    }
                }

                // Intent data is replaced only when at least one selvedex marker was present.
                // Otherwise the intent is left untouched.
                if ((dataUri.getQueryParameter("abx_tid") == null && dataUri.getQueryParameter("abx_tracker_id") == null) && !DeeplinkUtils.isAbxApplink(dataUri, appKey)) {
                    AbxLog.e("Check Selvedex Parameters :: There is no Deeplink information in Activity!", true);
                } else {
                    // The new data is the decoded, edited string, so percent-encoding in the
                    // original data is not kept.
                    intent.setData(Uri.parse(data));
                }
            }
        }
    }

}
