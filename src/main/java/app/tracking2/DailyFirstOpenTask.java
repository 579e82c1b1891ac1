/*
 * A timer task that, on each run, compares today's yyyyMMdd date with the stored previous date. On
 * a change it clears the stored notification id, persists the new date, sets a persisted send flag
 * and requests app config. In the foreground a pending flag is consumed, and unless tracking is
 * paused a daily_first_open event goes to every observer on the shared state. Each run also
 * refetches in-app messages when their cached expiry has passed, and any exception is logged, not
 * rethrown.
 */
package app.tracking2;

import app.config.AppLifecycle;
import data.storage.ConfigValue;
import data.storage.StorageKey;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.utils.CommonUtils;
import app.event.ActionEvent;
import app.util.DeeplinkUtils;

import java.util.Arrays;
import java.util.TimerTask;

public class DailyFirstOpenTask extends TimerTask {
    public final DailyFirstOpenState state;

    public DailyFirstOpenTask(DailyFirstOpenState state) {
        this.state = state;
    }


    @Override
    public void run() {

        if (DeeplinkUtils.isAbxDisabled(state.storage)) {
            return;
        }
        AppLifecycle lifecycle = AppLifecycle.Holder.INSTANCE;
        if (lifecycle.stopped.get()) {
            return;
        }

        try {

            state.previousDate = state.storage.getString(StorageKey.STRING_DAILY_FIRST_OPEN_PREV_DATE, null);
            String dateNow = DeeplinkUtils.formatCurrentDate("yyyyMMdd");
            String datePrev = state.previousDate;

            // Loaded only once per state object. A missing stored value gives false, and
            // Boolean.valueOf gives false for any string other than "true", ignoring case.
            if (state.sendDailyFirstOpen == null) {
                if (state.storage.getString(StorageKey.STRING_SEND_DAILY_FIRST_OPEN_EVT, null) == null) {
                    state.sendDailyFirstOpen = false;
                } else {
                    state.sendDailyFirstOpen = Boolean.valueOf(state.storage.getString(StorageKey.STRING_SEND_DAILY_FIRST_OPEN_EVT, null));
                }
            }

            // On the first run no date is stored yet, so today is seeded and the change check
            // below cannot fire that day.
            if (CommonUtils.isNullOrEmpty(datePrev)) {
                state.storage.putUnit(new ConfigValue(StorageKey.STRING_DAILY_FIRST_OPEN_PREV_DATE, dateNow, 5, DailyFirstOpenState.class.getName(), true));
                state.previousDate = dateNow;
                datePrev = dateNow;
            }

            AbxLog.i("Daily First Open... NOW : " + dateNow + " , PREV : " + datePrev, true);

            // Only a stored date that differs from today sets the flag, so at most one event is
            // armed per new calendar day.
            if (!datePrev.equals(dateNow)) {
                state.storage.putUnit(new ConfigValue(StorageKey.STRING_ABX_NOTIFICATION_ID, "", 5, DailyFirstOpenState.class.getName(), true));
                state.storage.putUnit(new ConfigValue(StorageKey.STRING_DAILY_FIRST_OPEN_PREV_DATE, dateNow, 5, DailyFirstOpenState.class.getName(), true));
                state.sendDailyFirstOpen = true;
                state.storage.putUnit(new ConfigValue(StorageKey.STRING_SEND_DAILY_FIRST_OPEN_EVT, state.sendDailyFirstOpen.toString(), 5, DailyFirstOpenState.class.getName(), true));
                state.repository.requestAppConfig();
            }

            // The flag is cleared and persisted before notifying, so each armed event is sent
            // once. In the background it stays true in storage, so a later foreground run sends
            // it.
            if (lifecycle.foreground.get() && state.sendDailyFirstOpen) {
                state.sendDailyFirstOpen = false;
                state.storage.putUnit(new ConfigValue(StorageKey.STRING_SEND_DAILY_FIRST_OPEN_EVT, state.sendDailyFirstOpen.toString(), 5, DailyFirstOpenState.class.getName(), true));

                if (!DeeplinkUtils.isTrackingPaused(state.storage)) {
                    ActionEvent action = new ActionEvent("abx", "daily_first_open", null, 0, 0);
                    for (IObserver<ActionEvent> observer : state.observers) {
                        observer.update(action);
                    }
                }
            }
            state.previousDate = dateNow;

            // check in-app message state
            int minutes = state.storage.getInt(StorageKey.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY, -1);
            long lastResponseTime = state.storage.getLong(StorageKey.LONG_IN_APP_MESSAGE_LAST_RESPONSE_TIME, -1L);

            // A -1 sentinel means never stored. With minutes = 30, messages are refetched once now
            // exceeds lastResponseTime + 1,800,000 ms.
            if (minutes == -1 || lastResponseTime == -1 || (lastResponseTime + (minutes * 60L * 1000L) < System.currentTimeMillis())) {
                state.repository.requestInAppMessages();
            }

        } catch (Exception e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        }
    }
}
