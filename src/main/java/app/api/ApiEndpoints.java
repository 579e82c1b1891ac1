/*
 * Shared constants: two fixed key lists and URL templates for the SDK config, in-app message
 * campaigns, events, GDPR requests and action history. Templates containing %s are filled by
 * String.format-style substitution. The derived event, GDPR and action-history URLs are
 * concatenated from their base fields once, at class initialisation, so reassigning a non-final
 * base field later does not change them.
 */
package app.api;

import java.util.Arrays;
import java.util.List;

public class ApiEndpoints {

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> userPropertyKeys = Arrays.asList(
            "age",
            "gender",
            "user_id",
            "user_id_hash"
    );

    /**
     * A single-key list, fixed-size like userPropertyKeys.
     */
    public static final List<String> ciKeys = Arrays.asList(
            "kakao_id"
    );


    // SDK Config
    public static String remoteConfigBaseUrl = "https://static.selvedex.io/prod/sdk.config/%s/config.json";
    // Campaign Config
    public static String getInAppMessageCampaignUrl = "https://iam-api.gf.selvedex.io/api/v1/inappmessage/campaigns/get";


    // Event API
    public static String eventBaseUrl = "https://ap2.event.dfinery.io";
    /**
     * Takes one %s argument.
     */
    public static String getDeferredDeeplink = eventBaseUrl + "/api/v6/deferred-deeplink/%s";
    public static String eventBaseUrl_ols = eventBaseUrl + "/api/v6/event/bulk/%s";
    public static String getDrResult = eventBaseUrl + "/api/v6/drworks/%s";


    // GDPR
    public static String gdprBaseUrl = "https://gdpr.selvedex.io";
    public static String gdprRequestUrl = gdprBaseUrl + "/api/opengdpr_requests";


    // Action history
    public static String whiteListBaseUrl = "https://web-api.ap2.gf.dfinery.io";
    public static String whiteListUrlPostPaging = whiteListBaseUrl + "/api/v6/ActionHistory/List";
    /**
     * Takes two %s arguments, filled in the order the caller passes them.
     */
    public static String whiteListUrlDeleteAllDevice = whiteListBaseUrl + "/api/v6/actionhistory/%s/device/%s";
    public static String whiteListUrlDeleteAllUser = whiteListBaseUrl + "/api/v6/actionhistory/%s/user/%s";
}
