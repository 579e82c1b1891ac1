/*
 * Implements the controller used once the SDK is disabled: nearly every call only logs a warning
 * and does nothing further. Calls that return a Result give back an Error, and callback-based
 * history calls hand an Error to their completion, so callers still get an answer. Only restartSdk
 * and deleteUserData reach the ActionApi held in repository, which lets the SDK be restarted or
 * user data removed while everything else stays blocked. The constructor logs the disabling reason
 * once.
 */
package sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.api.ActionApi;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.UserEvent;

import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONObject;

import app.event.ActionEvent;
import data.storage.ConfigValue;

/**
 * SDK Disabled 상태인 경우에서 사용될 Controller 디자인 패턴 입니다
 * DisabledController 상태에서는 restartSdk, deleteUserData 외의 모든 기능이 경고 메세지와 함께 사용 금지 됩니다.
 */
public class DisabledController implements Controller {
    /**
     * Stored for restartSdk and deleteUserData; no other method here reads it.
     */
    public final ActionApi repository;

    /**
     * The reason is used only in the constructor's log message; with a null reason, String.format
     * writes the text "null".
     */
    public DisabledController(String reason, ActionApi repository) {
        AbxLog.d(String.format("ABX SDK가 Disabled 되었습니다. 이유는 = %s", reason), true);
        this.repository = repository;
    }

    @Override
    public Result<String> initialize(Context context, String appKey, String secretKey) {
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", true);
        // Returns an Error, so the context and keys passed in are neither stored nor checked.
        return Error.of("Disabled된 ABX SDK의 Method가 호출되었습니다.");
    }

    @Override
    public void clearAllActionHistoryInLocalDb() {
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", false);
    }

    @Override
    public void stop() {
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", false);

    }

    @Override
    public void pause() {
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", false);
    }

    @Override
    public Boolean saveUserPropertyWithoutEvent(UserEvent event) {
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", true);
        // Returns null rather than a Boolean value, so a caller that unboxes the result directly
        // gets a NullPointerException.
        return null;
    }

    @Override
    public void logEvent(ActionEvent event) {
        // The event is dropped after the warning; nothing is queued for a later retry.
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", true);
    }

    @Override
    public void logSameEventWithPaging(String eventName, List<JSONObject> pages) {
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", true);
    }

    @Override
    public void saveUserProperty(UserEvent event) {
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", true);
    }

    @Override
    public void deeplinkWithIntent(Intent intent) {
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", false);

    }

    @Override
    public void fetchActionHistoryFromServer(@Nullable String token, ActionHistoryIdType idType, List<String> actionTypes, Completion<Result<List<ActionHistory>>> completion) {
        // The completion runs before the warning is logged, so a null completion throws
        // NullPointerException and no warning is written.
        completion.handle(Error.of("Disabled된 ABX SDK의 Method가 호출되었습니다."));
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", false);
    }

    @Override
    public void getActionHistory(int offset, int limit, List<String> actionTypes, Completion<Result<List<ActionHistory>>> completion) {
        // offset, limit and actionTypes are ignored; the completion always receives the same
        // Error.
        completion.handle(Error.of("Disabled된 ABX SDK의 Method가 호출되었습니다."));
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", false);
    }

    @Override
    public void getAllActionHistory(List<String> actionTypes, Completion<Result<List<ActionHistory>>> completion) {
        completion.handle(Error.of("Disabled된 ABX SDK의 Method가 호출되었습니다."));
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", false);
    }

    @Override
    public void deleteActionHistory(@Nullable String token, String historyId, long timestamp, Completion<Result<Empty>> completion) {
        // historyId and timestamp are not used, so nothing is deleted.
        completion.handle(Error.of("Disabled된 ABX SDK의 Method가 호출되었습니다."));
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", false);
    }

    @Override
    public void deleteAllActionHistory(@Nullable String token, @Nullable ActionHistoryIdType idType, Completion<Result<Empty>> completion) {
        completion.handle(Error.of("Disabled된 ABX SDK의 Method가 호출되었습니다."));
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", false);
    }

    @Override
    public void clearSyncedActionHistory(Completion<Result<Empty>> completion) {
        // As with the other history calls, the caller learns of the refusal only through the Error
        // passed to the completion.
        completion.handle(Error.of("Disabled된 ABX SDK의 Method가 호출되었습니다."));
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", false);

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Lifecycle and deeplink callbacks only log here, unlike the initializing controller,
        // which throws for them.
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", false);
    }

    @Override
    public void insertPushData(String pushData) {
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", false);
    }

    @Override
    public void deeplink(Activity activity) {
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", false);
    }

    @Override
    public void addParameter(ConfigValue value) {
        // The ConfigValue is discarded, so no configuration change takes effect while disabled.
        AbxLog.w("Disabled된 ABX SDK의 Method가 호출되었습니다.", false);
    }

    /**
     * restartSdk and deleteUserData are the only methods here that do work. Each returns the
     * repository's Result unchanged.
     */
    @Override
    public Result<Empty> restartSdk(String uuid) {
        // Logs before delegating, so the log entry appears even if the repository call then
        // throws.
        AbxLog.d("Restart SDK api called!",true);
        return repository.restartSdk(uuid);
    }

    @Override
    public Result<Empty> deleteUserData(String uuid){
        AbxLog.d("Delete user data api called!",true);
        return repository.deleteUserData(uuid);
    }
}
