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
 * while deleteUser and removeUser return a Result directly.
 */
public interface ActionApi {
    Boolean validateEvent(UserEvent userEvent);

    /**
     * eventName may be null; the result is delivered to onCompleted rather than returned.
     */
    void sendEvent(@Nullable String eventName, String eventValue, long userContext, Completion<Result<Empty>> onCompleted);

    void setEventProperties(String prefix, List<JSONObject> properties);

    void setUserId(String userId);

    Result<Empty> deleteUser(String userId);

    Result<Empty> removeUser(String userId);

    void onForeground();

    void onBackground();

    /**
     * userId and type may both be null; the outcome arrives only through listener.
     */
    void fetchActionHistory(@Nullable String userId, @Nullable ActionHistoryIdType type, Completion<Result<Empty>> listener);

    /**
     * idType is not nullable here, unlike fetchActionHistory.
     */
    void fetchActionHistoryByKeys(@Nullable String userId, ActionHistoryIdType idType, List<String> actionNames, Completion<Result<List<ActionHistory>>> onUpdate);

    void trackActivity(Activity activity);

    void bindActivity(Activity activity);

    void fetchActionHistoryList(List<String> keys, Completion<Result<List<ActionHistory>>> listener);

    /**
     * count and page are passed as plain ints; no range is enforced by this interface.
     */
    void getActionHistory(int count, int page, List<String> names, Completion<Result<List<ActionHistory>>> listener);

    void submitAction(ActionEvent actionEvent);

    void stop();

    void syncConfig();

    void flushQueue();

    void deleteEvent(String eventId);

    void refresh();

    void initialize();

    void start();

    void flushEvents();

    void enableLogging();

    void disableLogging();

    void requestConfig(Completion<Result<Empty>> onComplete);

    void requestPermissions();

}
