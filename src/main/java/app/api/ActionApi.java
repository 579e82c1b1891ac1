package app.api;

import android.app.Activity;

import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.UserEvent;

import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONObject;

import app.event.ActionEvent;

/**
 * Event, user and action-history operations. Most report results through a Completion callback,
 * while restartSdk and deleteUserData return a Result directly.
 */
public interface ActionApi {
    Boolean saveUserProperty(UserEvent userEvent);

    /**
     * token may be null; the result is delivered to onCompleted rather than returned.
     */
    void deleteActionHistory(@Nullable String token, String historyId, long timeStamp, Completion<Result<Empty>> onCompleted);

    void logSameEventWithPaging(String eventName, List<JSONObject> pages);

    void insertPushData(String pushData);

    Result<Empty> restartSdk(String userId);

    Result<Empty> deleteUserData(String userId);

    void onForeground();

    void onBackground();

    /**
     * token and type may both be null; the outcome arrives only through listener.
     */
    void deleteAllActionHistory(@Nullable String token, @Nullable ActionHistoryIdType type, Completion<Result<Empty>> listener);

    /**
     * idType is not nullable here, unlike deleteAllActionHistory.
     */
    void fetchActionHistoryFromServer(@Nullable String token, ActionHistoryIdType idType, List<String> actionTypes, Completion<Result<List<ActionHistory>>> onUpdate);

    void unbindActivity(Activity activity);

    void bindActivity(Activity activity);

    void getAllActionHistory(List<String> actionTypes, Completion<Result<List<ActionHistory>>> listener);

    /**
     * offset and limit are passed as plain ints; no range is enforced by this interface.
     */
    void getActionHistory(int offset, int limit, List<String> actionTypes, Completion<Result<List<ActionHistory>>> listener);

    void submitAction(ActionEvent actionEvent);

    void flushEvents();

    void scheduleUpload();

    void reloadConfig();

    void showInAppMessage(String eventCode);

    void registerNetworkCallback();

    void shutdown();

    void requestInAppMessages();

    void clearAllActionHistoryInLocalDb();

    void dismissInAppMessage();

    void requestAppConfig();

    void clearSyncedActionHistory(Completion<Result<Empty>> onComplete);

    void requestGdprForgetMe();

}
