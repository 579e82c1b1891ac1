/*
 * Declares the operations every SDK state controller must provide: startup, event and
 * user-property logging, deeplink handling, lifecycle hooks, action-history queries and deletions,
 * and user-data restart or deletion. DisabledController and InitializingController each implement
 * the full set with their own behavior, so the same call can log, do nothing, throw or report an
 * error depending on which controller is active.
 */
package sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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
import data.storage.ConfigValue;

/**
 * ABX SDK 시작에 사용되는 Controller 디자인 패턴입니다
 */
public interface Controller {
    /**
     * Reports startup success or failure through the returned Result rather than by throwing, so
     * callers must inspect it.
     */
    Result<String> initialize(Context context, String appKey, String secretKey);
    void clearAllActionHistoryInLocalDb();
    void stop();
    void pause();
    Boolean saveUserPropertyWithoutEvent(UserEvent event);
    void logEvent(ActionEvent actionEvent);
    void saveUserProperty(UserEvent event);
    void logSameEventWithPaging(String eventName, List<JSONObject> pages);
    void deeplinkWithIntent(Intent intent);

    /**
     * The six action-history methods return nothing directly; each delivers its outcome by calling
     * the given Completion with a Result.
     */
    void fetchActionHistoryFromServer(@Nullable String token, ActionHistoryIdType idType, List<String> actionTypes, Completion<Result<List<ActionHistory>>> completion);
    void getActionHistory(int offset, int limit, List<String> actionTypes, Completion<Result<List<ActionHistory>>> completion);
    void getAllActionHistory(List<String> actionTypes, Completion<Result<List<ActionHistory>>> completion);
    void deleteActionHistory(@Nullable String token, String historyId, long timestamp, Completion<Result<Empty>> completion);
    void deleteAllActionHistory(@Nullable String token, @Nullable ActionHistoryIdType idType, Completion<Result<Empty>> completion);
    void clearSyncedActionHistory(Completion<Result<Empty>> completion);

    void onActivityResumed(Activity activity);

    void insertPushData(String pushData);

    void deeplink(Activity activity);

    void addParameter(ConfigValue value);

    /**
     * Unlike the history methods, restartSdk and deleteUserData return their Result synchronously
     * to the caller.
     */
    Result<Empty> restartSdk(String uuid);

    Result<Empty> deleteUserData(String uuid);
}
