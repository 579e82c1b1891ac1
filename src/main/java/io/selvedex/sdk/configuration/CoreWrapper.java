/*
 * Static entry points that forward calls to the shared AbxController singleton along three paths.
 * Some calls queue a ControllerAction with its arguments through submit. Some read or write its
 * dataRegistry directly, using fixed fallback values when the registry is still null. Others build
 * an ActionEvent, show the matching in-app message and log the event at once. startController must
 * run before any of this works fully, because it sets the registry, the repository, the executor
 * and the queues that the other methods rely on. setServerMode rewrites the static endpoint fields
 * in ApiEndpoints from the app's manifest metadata.
 */
package io.selvedex.sdk.configuration;

import app.api.ActionApi;
import app.api.ApiEndpoints;
import app.config.AppLifecycle;
import app.config.S3ConfigHandler;
import app.tracking.ActionEventBus;
import app.tracking.BooleanObserverHub;
import app.tracking.DeeplinkObservable;
import app.tracking.DeferredDispatcher;
import app.tracking.SharedState;
import app.tracking.UploadScheduler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import data.registry.DataRegistry;
import data.storage.ConfigValue;
import data.storage.StorageKey;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.Component;
import io.selvedex.sdk.component.ComponentImpl;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.configuration.AbxController.ControllerAction;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.UserEvent;
import io.selvedex.sdk.domain.model.UserPropertyModel;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.controller.InitializingController;
import app.util.DeeplinkUtils;
import app.event.ActionEvent;

public class CoreWrapper {

	// region Lifecycle
	public static void onResume(final Activity activity) {
		// Forwarded straight to the controller on the caller's thread rather than queued with
		// submit, unlike onPause.
		AbxController.Holder.INSTANCE.onResume(activity);
	}

	/**
	 * Does nothing until startController has set the repository.
	 */
	public static void onDestroy(Activity activity) {
		AbxController controller = AbxController.Holder.INSTANCE;
		if (controller.repository != null) {
			controller.repository.dismissInAppMessage();
			controller.repository.unbindActivity(activity);
		}
	}

	public static void onPause() {
		AbxController controller = AbxController.Holder.INSTANCE;
		// The shared foreground flag is cleared before ON_PAUSE is queued. inForeground therefore
		// reports false as soon as onPause returns, even while the queued action is still waiting
		// to run.
		AppLifecycle.Holder.INSTANCE.foreground.getAndSet(false);
		controller.submit(ControllerAction.ON_PAUSE);
	}
	// endregion

	public static void initialize(Context context, String appKey, String secretKey) {
		// The keys are handed over unchanged. This call does not itself run startController or
		// touch the registry.
		AbxController.Holder.INSTANCE
				.initialize(context, appKey, secretKey);
	}

    public static void restartSDK(String deviceIdentifier, Runnable success, Runnable fail) {
        // The device identifier and both callbacks are queued together as the RESTART_SDK
        // arguments, in the order the controller action expects them.
        AbxController.Holder.INSTANCE
                .submit(ControllerAction.RESTART_SDK, deviceIdentifier, success, fail);
    }

    public static void pushEventTracking(JSONObject params) {
        // The shared pushOpened flag picks the path: log open_push now, or store the parameters
        // for later.
        if (AppLifecycle.Holder.INSTANCE.pushOpened.get()) {
            // On the immediate path the parameters are first rewritten with PREFIX type markers
            // and then turned into a map. The deferred path below stores a map of the raw
            // parameters without that rewriting.
            Map<String, Object> payload = CommonUtils.getMapFromJSONObject(CommonUtils.parseValueWithDataType(params, CommonUtils.FixType.PREFIX));
            ActionEvent event = new ActionEvent("abx", "open_push", payload, 0, 0);
            AbxController controller = AbxController.Holder.INSTANCE;
            // The in-app message for the event just created is shown before the event is logged.
            // The same pattern is used for every direct logEvent call in this class.
            controller.showInAppMessage(event.name);
            controller.logEvent(event);
            return;
        }
        // Deferred path: the pending flag is raised and the attributes field is replaced outright.
        // A second call before the push is marked opened discards the first call's parameters.
        SharedState state = SharedState.SharedStateHolder.instance;
        state.pushOpenPending.getAndSet(true);
        state.attributes = CommonUtils.getMapFromJSONObject(params);
    }

    public static boolean getOsPushEnable() {
        try {
            // dataRegistry stays null until startController sets it, so dereferencing it throws
            // NullPointerException. The catch turns that into the fallback false. Every registry
            // getter in this class uses the same pattern.
            DataRegistry d = AbxController.Holder.INSTANCE.dataRegistry;
            return d.getBoolean(StorageKey.BOOLEAN_IS_PUSH_ENABLE_OS, false);
        } catch (NullPointerException e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
        }
        return false;
    }
    
	public static void updateOsPushEnable(boolean isOSPushEnable) {
		// Declared outside the try so the event code after the catch can use it. The catch
		// returns, so the variable is always assigned on the path that reaches the event.
		AbxController controller;
		try {
            controller = AbxController.Holder.INSTANCE;
            DataRegistry d = controller.dataRegistry;
            // Writes straight to the registry with putUnit instead of going through putDataRegistry.
            // If the registry is missing, the method returns before any set_push event is logged.
            d.putUnit(
                    new ConfigValue(StorageKey.BOOLEAN_IS_PUSH_ENABLE_OS, isOSPushEnable, 5,
                            "com.igaworks.v2.core.push.PushController", true)
            );
        } catch (NullPointerException e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
            return;
        }
        // Reached only when the registry write above did not throw, so set_push is logged only
        // after a stored change.
        ActionEvent event = new ActionEvent("abx", "set_push", null, 0, 0);
        controller.showInAppMessage(event.name);
        controller.logEvent(event);
        AbxLog.d("CoreWrapper.updateOsPushEnable is called", true);
	}

    public static String getRegistrationID() {
        try {
            DataRegistry r = AbxController.Holder.INSTANCE.dataRegistry;
            // Returns null both when no token has been stored and when the registry does not exist
            // yet.
            return r.getString(StorageKey.STRING_REGISTRATION_ID, null);
        } catch (NullPointerException e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
        }
        return null;
    }

    public static void setRegistrationID(String token) {
        AbxController controller = AbxController.Holder.INSTANCE;
        // Stored through putDataRegistry, not a direct putUnit. The set_push event is then shown
        // and logged exactly as in updateOsPushEnable.
        controller.putDataRegistry(
                new ConfigValue(StorageKey.STRING_REGISTRATION_ID, token, 5,
                        "com.igaworks.v2.core.push.PushController", true)
        );
        ActionEvent event = new ActionEvent("abx", "set_push", null, 0, 0);
        controller.showInAppMessage(event.name);
        controller.logEvent(event);
    }

    public static void postSameAbxEvent(String eventName, List<JSONObject> paramsList) {
        AbxController controller = AbxController.Holder.INSTANCE;
        // repository is set only after startController succeeds, so it may be null here.
        // showInAppMessage is called with the same name before the new event is queued.
        if (controller.repository != null) {
            controller.repository.showInAppMessage(eventName);
        }
        controller.submit(ControllerAction.LOG_SAME_EVENT_WITH_PAGING, eventName, paramsList);
    }

	public static boolean getPushEnable() {
		try {
			DataRegistry d = AbxController.Holder.INSTANCE.dataRegistry;
			// Reads the app-level push switch written by updatePushEnable, not the OS-level one
			// read by getOsPushEnable. Both fall back to false.
			return d.getBoolean(StorageKey.BOOLEAN_IS_PUSH_ENABLE, false);
		} catch (NullPointerException e) {
			AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
		}
		return false;
	}

	public static void setNotificationOption(int priority, int visibility) {
		try {
            AbxController controller = AbxController.Holder.INSTANCE;
            // Both ints are widened to long because these keys are long-typed. getPriority and
            // getVisibility narrow them back with an int cast, which returns the original value
            // because it came from an int.
            controller.putDataRegistry(
                    new ConfigValue(StorageKey.LONG_PUSH_DB_PRIORITY, (long) priority, 5,
                            "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true)
            );
            controller.putDataRegistry(
                    new ConfigValue(StorageKey.LONG_PUSH_DB_VISIBILITY, (long) visibility, 5,
                            "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true)
            );
        } catch (Exception e) {
            // Any exception from either write ends up here. If the second write fails, the
            // priority written first stays stored.
            AbxLog.d("ERROR :: can't set push properties", true);
        }
	}

	public static void setNotificationChannel(String channelName, String channelDescription, int importance, boolean vibration) {
		AbxController controller = AbxController.Holder.INSTANCE;
		// Four independent writes. A failure part-way leaves the earlier ones in place, and unlike
		// the neighbouring setters there is no catch here.
		controller.putDataRegistry(
				new ConfigValue(StorageKey.STRING_PUSH_DB_NOTIFICATION_CHANNEL_NAME, channelName, 5,
						"com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true)
		);
		controller.putDataRegistry(
				new ConfigValue(StorageKey.STRING_PUSH_DB_NOTIFICATION_CHANNEL_DESCRIPTION, channelDescription, 5,
						"com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true)
		);
		controller.putDataRegistry(
				new ConfigValue(StorageKey.LONG_PUSH_DB_IMPORTANCE, (long) importance, 5,
						"com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true)
		);
		// The boolean is stored as 1L or 0L. getNotificationChannelVibrate reads it back as an int
		// and defaults to 1 when nothing has been stored.
		controller.putDataRegistry(
				new ConfigValue(StorageKey.LONG_PUSH_DB_NOTIFICATION_CHANNEL_VIBRATE, vibration ? 1L : 0L, 5,
						"com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true)
		);

	}

	public static void setPushIconStyle(String smallIcon, String largeIcon, int argb) {
		try {
            AbxController controller = AbxController.Holder.INSTANCE;
            controller.putDataRegistry(
                    new ConfigValue(StorageKey.STRING_PUSH_DB_SMALL_ICON_NAME, smallIcon, 5,
                            "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true)
            );
            controller.putDataRegistry(
                    new ConfigValue(StorageKey.STRING_PUSH_DB_LARGE_ICON_NAME, largeIcon, 5,
                            "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true)
            );
            // -1 means "leave the colour alone": the key is not written, so any colour stored
            // earlier survives. getARGB also returns -1 when nothing is stored.
            if (argb != -1) {
                controller.putDataRegistry(
                        new ConfigValue(StorageKey.LONG_PUSH_DB_ARGB, (long) argb, 5,
                                "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true)
                );
            }
        } catch (Exception e) {
            AbxLog.d("ERROR :: can't set push properties", true);
        }
	}

	public static void setStackingNotificationOption(boolean useStacking, boolean useTitle, String summaryContent, String summaryTitle, String stackingContent, String stackingTitle) {
		try {
            AbxController controller = AbxController.Holder.INSTANCE;
            // Flags are stored as 1L or 0L. getUseStacking and getUseTitleforStacking treat only
            // an exact 1 as true.
            controller.putDataRegistry(
                    new ConfigValue(StorageKey.LONG_PUSH_DB_USE_STACKING, (long) (useStacking ? 1 : 0), 5,
                            "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true)
            );
            controller.putDataRegistry(
                    new ConfigValue(StorageKey.LONG_PUSH_DB_USE_TITLE_FOR_STACKING, (long) (useTitle ? 1 : 0), 5,
                            "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true)
            );
            // The texts go under the keys their getters read.
            StorageKey[] keys = {StorageKey.STRING_PUSH_DB_STACKING_BIG_CONTENT_SUMMARY_TEXT, StorageKey.STRING_PUSH_DB_STACKING_BIG_CONTENT_TITLE,
                    StorageKey.STRING_PUSH_DB_STACKING_CONTENT_TEXT, StorageKey.STRING_PUSH_DB_STACKING_CONTENT_TITLE};
            // Indexes line up with keys. For example, i = 1 stores summaryTitle under
            // STRING_PUSH_DB_STACKING_BIG_CONTENT_TITLE, and i = 3 stores stackingTitle under
            // STRING_PUSH_DB_STACKING_CONTENT_TITLE.
            String[] texts = {summaryContent, summaryTitle, stackingContent, stackingTitle};
            for (int i = 0; i < keys.length; i++) {
                // Each text is a separate write. A null text is passed through as the stored
                // value, and an exception stops the loop, keeping the writes already done.
                controller.putDataRegistry(new ConfigValue(keys[i], texts[i], 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true));
            }
		} catch (Exception e) {
			AbxLog.d("ERROR :: can't set stacking option properties", true);
		}
	}

	public static int getARGB() {
		try {
			DataRegistry d = AbxController.Holder.INSTANCE.dataRegistry;
			// The long is narrowed to int. A colour such as -16711936 that setPushIconStyle
			// widened from an int comes back unchanged.
			return (int) d.getLong(StorageKey.LONG_PUSH_DB_ARGB, -1L);
		} catch (NullPointerException e) {
			AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
		}
		return -1;
	}

	public static String getSmallIconName() {
		try {
			DataRegistry d = AbxController.Holder.INSTANCE.dataRegistry;
			String name = d.getString(StorageKey.STRING_PUSH_DB_SMALL_ICON_NAME, null);
			// A missing name is logged, and then an empty string is returned rather than null.
			if (name != null) {
				return name;
			} else {
				AbxLog.d("ERROR :: can't get small_icon_value", true);
				// An empty string here contrasts with getLargeiconName, which returns null for the
				// same situation. Callers must check each result in its own way.
				return "";
			}
		} catch (NullPointerException e) {
			AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
			return "";
		}
	}

	public static String getLargeiconName() {
		try {
			DataRegistry d = AbxController.Holder.INSTANCE.dataRegistry;
			String name = d.getString(StorageKey.STRING_PUSH_DB_LARGE_ICON_NAME, null);
			if (name != null) {
				return name;
			} else {
				AbxLog.d("ERROR :: can't get large_icon_value", true);
				// Null, not an empty string, is the "no large icon" value, both when the key is
				// absent and when the registry is missing.
				return null;
			}
		} catch (NullPointerException e) {
			AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
			return null;
		}
	}

	public static String getNotificationChannelName() {
		try {
			DataRegistry d = AbxController.Holder.INSTANCE.dataRegistry;
			// Null when nothing is stored or the registry is missing. setNotificationChannel is
			// the writer of this key.
			return d.getString(StorageKey.STRING_PUSH_DB_NOTIFICATION_CHANNEL_NAME, null);
		} catch (NullPointerException e) {
			AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
			return null;
		}
	}

	public static String getNotificationChannelDescription() {
		try {
			DataRegistry d = AbxController.Holder.INSTANCE.dataRegistry;
			return d.getString(StorageKey.STRING_PUSH_DB_NOTIFICATION_CHANNEL_DESCRIPTION, null);
		} catch (NullPointerException e) {
			AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
			return null;
		}
	}

	public static int getNotificationChannelLight() {
		try {
			DataRegistry d = AbxController.Holder.INSTANCE.dataRegistry;
			// Defaults to 1 both when the key is absent and when the registry is missing.
			return (int)d.getLong(StorageKey.LONG_PUSH_DB_NOTIFICATION_CHANNEL_LIGHT, 1L);
		} catch (NullPointerException e) {
			AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
			return 1;
		}
	}

	public static int getNotificationChannelVibrate() {
		try {
			DataRegistry d = AbxController.Holder.INSTANCE.dataRegistry;
			// Defaults to 1 when unset, which matches the 1L that setNotificationChannel stores
			// for vibration = true.
			return (int)d.getLong(StorageKey.LONG_PUSH_DB_NOTIFICATION_CHANNEL_VIBRATE, 1L);
		} catch (NullPointerException e) {
			AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
			return 1;
		}
	}

	public static int getImportance() {
		try {
			DataRegistry d = AbxController.Holder.INSTANCE.dataRegistry;
			// Defaults to 0 when setNotificationChannel has not stored an importance or when the
			// registry is missing.
			return (int)d.getLong(StorageKey.LONG_PUSH_DB_IMPORTANCE, 0L);
		} catch (NullPointerException e) {
			AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
			return 0;
		}
	}

	public static int getPriority() {
		try {
			DataRegistry d = AbxController.Holder.INSTANCE.dataRegistry;
			// Defaults to 0, the same as getVisibility. Both keys are written together by
			// setNotificationOption.
			return (int)d.getLong(StorageKey.LONG_PUSH_DB_PRIORITY, 0L);
		} catch (NullPointerException e) {
			AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
			return 0;
		}
	}

	public static int getVisibility() {
		try {
			DataRegistry d = AbxController.Holder.INSTANCE.dataRegistry;
			return (int)d.getLong(StorageKey.LONG_PUSH_DB_VISIBILITY, 0L);
		} catch (NullPointerException e) {
			AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
			return 0;
		}
	}

	public static boolean getUseStacking() {
		try {
			DataRegistry d = AbxController.Holder.INSTANCE.dataRegistry;
			// Only a stored 1 counts as enabled. A missing key gives 0 and therefore false.
			return d.getLong(StorageKey.LONG_PUSH_DB_USE_STACKING, 0L) == 1L;
		} catch (NullPointerException e) {
			AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
			return false;
		}
	}

	public static boolean getUseTitleforStacking() {
		try {
			DataRegistry d = AbxController.Holder.INSTANCE.dataRegistry;
			// Same rule as getUseStacking: only a stored 1 counts as true.
			return d.getLong(StorageKey.LONG_PUSH_DB_USE_TITLE_FOR_STACKING, 0L) == 1L;
		} catch (NullPointerException e) {
			AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
			return false;
		}
	}
	public static String getStackingContentTitle() {
		try {
			DataRegistry d = AbxController.Holder.INSTANCE.dataRegistry;
			// These four text getters read the keys that setStackingNotificationOption writes by
			// array index. Each returns null when the key is unset or the registry is missing.
			return d.getString(StorageKey.STRING_PUSH_DB_STACKING_CONTENT_TITLE, null);
		} catch (NullPointerException e) {
			AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
			return null;
		}
	}
	public static String getStackingContentText() {
		try {
			DataRegistry d = AbxController.Holder.INSTANCE.dataRegistry;
			return d.getString(StorageKey.STRING_PUSH_DB_STACKING_CONTENT_TEXT, null);
		} catch (NullPointerException e) {
			AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
			return null;
		}
	}
	public static String getStackingBigContentSummaryText() {
		try {
			DataRegistry d = AbxController.Holder.INSTANCE.dataRegistry;
			return d.getString(StorageKey.STRING_PUSH_DB_STACKING_BIG_CONTENT_SUMMARY_TEXT, null);
		} catch (NullPointerException e) {
			AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
			return null;
		}
	}
	public static String getStackingBigContentTitle() {
		try {
			DataRegistry d = AbxController.Holder.INSTANCE.dataRegistry;
			return d.getString(StorageKey.STRING_PUSH_DB_STACKING_BIG_CONTENT_TITLE, null);
		} catch (NullPointerException e) {
			AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
			return null;
		}
	}



	public static String getRegion(Context context) {
		String region = "";
		try {
			PackageManager pm = context.getPackageManager();
			// The manifest meta-data bundle is read for this package. If it is null, getString
			// throws, the exception is swallowed and "" is returned. A missing key makes region
			// null instead.
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			region = metaData.getString("DfnRegion");

		} catch (Exception e) {
		}
		return region;
	}

	public static int getServerMode(Context context) {
		int serverMode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// Bundle.getInt returns 0 for a missing key. Any exception also leaves 0, which
			// setServerMode treats as the live branch.
			serverMode = metaData.getInt("SelvedexServerMode");
		} catch (Exception e) {
		}
		return serverMode;
	}

	public static void setServerMode(Context context) {
		int serverMode = getServerMode(context);
		String region = getRegion(context);
		// Only the exact string "ap1" selects the first host of each pair. An empty or null
		// region, or any other value, selects the second host.
		boolean isAp1 = "ap1".equals(region); //Seoul
		// 1 selects the dev hosts and 2 the stage hosts. Every other value, including 0 from a
		// missing key, selects live.
		if (serverMode == 1) {
			//개발서버
			ApiEndpoints.eventBaseUrl = isAp1 ? "https://ap1.event-qa.tracking-cloud.example" : "https://ap2.event-qa.tracking-cloud.example";
			ApiEndpoints.getInAppMessageCampaignUrl = isAp1 ? "http://iam-api-dev.ap1.gf.tracking-cloud.example/api/v1/inappmessage/campaigns/get" : "http://iam-api-dev.gf.mobile-sdk.example/api/v1/inappmessage/campaigns/get";
			ApiEndpoints.gdprBaseUrl = isAp1 ? "https://gdpr-qa.tracking-cloud.example" : "https://gdpr-qa.mobile-sdk.example";
			ApiEndpoints.whiteListBaseUrl = isAp1 ? "https://web-api-dev.ap1.gf.tracking-cloud.example" : "https://web-api-dev.ap2.gf.tracking-cloud.example";
            // The remote config path does not depend on the region, and its %s placeholder is
            // filled in elsewhere.
            ApiEndpoints.remoteConfigBaseUrl = "https://static.mobile-sdk.example/dev/sdk.config/%s/config.json";

			AbxLog.d("END POINT is changed from ABX_LIVE_SERVER to ABX_DEV_SERVER"+ (isAp1 ? "_SEOUL" : ""), true);
		} else if (serverMode == 2) {
			//STGAE 서버
			ApiEndpoints.eventBaseUrl = isAp1 ? "https://ap1.event-stage.tracking-cloud.example" : "https://ap2.event-stage.tracking-cloud.example";
			ApiEndpoints.getInAppMessageCampaignUrl = isAp1 ? "https://iam-api.ap1.gf.tracking-cloud.example/api/v1/inappmessage/campaigns/get" : "https://iam-api.gf.mobile-sdk.example/api/v1/inappmessage/campaigns/get";
			ApiEndpoints.gdprBaseUrl = isAp1 ? "https://gdpr.tracking-cloud.example" : "https://gdpr.mobile-sdk.example";
			ApiEndpoints.whiteListBaseUrl = isAp1 ? "https://web-api.ap1.gf.tracking-cloud.example" : "https://web-api.ap2.gf.tracking-cloud.example";
            ApiEndpoints.remoteConfigBaseUrl = "https://static.mobile-sdk.example/prod/sdk.config/%s/config.json";
			AbxLog.d("END POINT is changed from ABX_LIVE_SERVER to ABX_STAGE_SERVER" + (isAp1 ? "_SEOUL" : ""), true);
		} else {
			//live 서버
			ApiEndpoints.eventBaseUrl = isAp1 ? "https://ap1.event.tracking-cloud.example" : "https://ap2.event.tracking-cloud.example";
			ApiEndpoints.getInAppMessageCampaignUrl = isAp1 ? "https://iam-api.ap1.gf.tracking-cloud.example/api/v1/inappmessage/campaigns/get" : "https://iam-api.gf.mobile-sdk.example/api/v1/inappmessage/campaigns/get";
			ApiEndpoints.gdprBaseUrl = isAp1 ? "https://gdpr.tracking-cloud.example" : "https://gdpr.mobile-sdk.example";
			ApiEndpoints.whiteListBaseUrl = isAp1 ? "https://web-api.ap1.gf.tracking-cloud.example" : "https://web-api.ap2.gf.tracking-cloud.example";
            ApiEndpoints.remoteConfigBaseUrl = "https://static.mobile-sdk.example/prod/sdk.config/%s/config.json";
			if (isAp1)
				AbxLog.d("END POINT is changed from ABX_LIVE_SERVER to ABX_LIVE_SERVER_SEOUL", true);
		}
		// The derived URLs are built after the branch from whichever bases were just chosen, so
		// they must stay below it. For example, eventBaseUrl_ols is eventBaseUrl followed by
		// /api/v6/event/bulk/%s. The %s placeholders are left for later String.format calls.
		ApiEndpoints.gdprRequestUrl = ApiEndpoints.gdprBaseUrl + "/api/opengdpr_requests";
		ApiEndpoints.eventBaseUrl_ols = ApiEndpoints.eventBaseUrl + "/api/v6/event/bulk/%s";
        ApiEndpoints.getDeferredDeeplink = ApiEndpoints.eventBaseUrl + "/api/v6/deferred-deeplink/%s";
        ApiEndpoints.getDrResult = ApiEndpoints.eventBaseUrl + "/api/v6/drworks/%s";
        ApiEndpoints.whiteListUrlPostPaging = ApiEndpoints.whiteListBaseUrl + "/api/v6/ActionHistory/List";
        ApiEndpoints.whiteListUrlDeleteAllDevice = ApiEndpoints.whiteListBaseUrl + "/api/v6/actionhistory/%s/device/%s";
        ApiEndpoints.whiteListUrlDeleteAllUser = ApiEndpoints.whiteListBaseUrl + "/api/v6/actionhistory/%s/user/%s";
	}

	public static void updatePushEnable(boolean enable) {
		AbxController controller = AbxController.Holder.INSTANCE;
		// The app-level push switch is stored first, and then set_push is shown and logged, the
		// same order as updateOsPushEnable.
		controller.putDataRegistry(
				new ConfigValue(StorageKey.BOOLEAN_IS_PUSH_ENABLE, enable, 5,
						"com.igaworks.v2.core.push.PushController", true)
		);
		ActionEvent event = new ActionEvent("abx", "set_push", null, 0, 0);
		controller.showInAppMessage(event.name);
		controller.logEvent(event);

	}

	public static boolean inForeground() {
		// Reads the same flag that onPause clears.
		return AppLifecycle.Holder.INSTANCE.foreground.get();
	}

	public static void deeplink(Activity activity) {
		// The DEEPLINK action is queued only when isFirstOpenTriggered returns false. That happens
		// when a first-open id is stored or when the registry is still null.
		if (!isFirstOpenTriggered()) {
			AbxController.Holder.INSTANCE.submit(ControllerAction.DEEPLINK, activity);
		}
	}

	public static void deeplinkWithIntent(Intent intent) {
		// Same gate as deeplink. Here the Intent, not the Activity, is queued as the action's
		// argument.
		if (!isFirstOpenTriggered()) {
			AbxController.Holder.INSTANCE.submit(ControllerAction.DEEPLINK_WITH_INTENT, intent);
		}
	}

	public static boolean isFirstOpenTriggered() {
		try {
			DataRegistry d = AbxController.Holder.INSTANCE.dataRegistry;
			String str = d.getString(StorageKey.STRING_LAST_FIRSTOPEN_ID, null);
			// True only when the registry exists and holds no first-open id. A missing registry
			// yields false through the catch below.
			return str == null;
		} catch (NullPointerException e) {
			AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
			return false;
		}
	}


	public static void saveUserProperty(JSONObject params) {
		AbxController controller = AbxController.Holder.INSTANCE;
		// The request is built on the caller's thread, so the property cap is checked against the
		// store's current state before the action is queued.
		UserEvent userEvent = createUserPropertyRequest(params);
		controller.submit(ControllerAction.SAVE_USER_PROPERTY,userEvent);
	}

	public static void saveUserPropertyWithoutEvent(JSONObject params) {
		AbxController controller = AbxController.Holder.INSTANCE;
		UserEvent userEvent = createUserPropertyRequest(params);
		// Same request building as saveUserProperty, but queued under the action kind whose name
		// says no event is produced.
		controller.submit(ControllerAction.SAVE_USER_PROPERTY_WITHOUT_EVENT,userEvent);
	}

	/**
	 * Works like createUserPropertyRequest, but every key is stored under the "abxwalterci_"
	 * prefix and saved through the event-producing SAVE_USER_PROPERTY action.
	 */
	public static void saveCi(JSONObject params) {
		AbxController controller = AbxController.Holder.INSTANCE;
		UserEvent userEvent = new UserEvent();
		UserPropertyModel currentUserPropertyModel = getCurrentUserPropertyModel();

		JSONObject truncated = CommonUtils.truncate(params);
		JSONObject values = CommonUtils.parseValueWithDataType(truncated, CommonUtils.FixType.PREFIX);

		Iterator<String> keys = values.keys();

		// The count starts from the properties already stored. Each accepted key adds one, even if
		// that key already exists in the store.
		int currentSize = currentUserPropertyModel.properties.size();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				// The cap is checked per key, so keys past the limit are dropped while earlier
				// ones in the same call are kept.
				if (currentSize < getPropertyMaxSize()) {
					// CI values are stored under a prefixed key
					userEvent.set("abxwalterci_" + key, values.get(key));
					currentSize = currentSize + 1;
				} else {
					AbxLog.d("UserProperties reaches MAX_PROPERTY_KEYS: " + getPropertyMaxSize(), true);
					break;
				}
			} catch (JSONException e) {
				AbxLog.e("updateLocalUserProperties Error: " + e.toString(), true);
			}
		}
        controller.submit(ControllerAction.SAVE_USER_PROPERTY, userEvent);
	}

	/**
	 * Example: with a limit of 100 and 98 stored properties, a five-key object gets its first two
	 * keys set. The loop then logs and breaks. The order comes from JSONObject.keys().
	 */
	public static UserEvent createUserPropertyRequest(JSONObject params) {
		UserEvent userEvent = new UserEvent();
		UserPropertyModel currentUserPropertyModel = getCurrentUserPropertyModel();

		JSONObject truncated = CommonUtils.truncate(params);
		// Values are rewritten with PREFIX type markers after truncation, so the stored values
		// carry a type prefix.
		JSONObject values = CommonUtils.parseValueWithDataType(truncated, CommonUtils.FixType.PREFIX);

		Iterator<String> keys = values.keys();

		int currentSize = currentUserPropertyModel.properties.size();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				// getPropertyMaxSize reads the shared config on every pass, so a change to the
				// limit during the loop takes effect from the next key.
				if (currentSize < getPropertyMaxSize()) {
					userEvent.set(key, values.get(key));
					currentSize = currentSize + 1;
				} else {
					AbxLog.d("UserProperties reaches MAX_PROPERTY_KEYS: " + getPropertyMaxSize(), true);
					break;
				}
			} catch (JSONException e) {
				// A key whose value can't be read is logged and skipped without counting toward
				// the limit, and the loop carries on.
				AbxLog.e("updateLocalUserProperties Error: " + e.toString(), true);
			}
		}
		return userEvent;
	}

	/**
	 * Never returns null. Before startController, or on any failure, it returns an empty model
	 * with a null first argument and an empty HashMap.
	 */
	public static UserPropertyModel getCurrentUserPropertyModel() {
		AbxController controller = AbxController.Holder.INSTANCE;
		UserPropertyModel userProperties;
		try {
			Component component = controller.component;
			if (component != null) {
				// The component is cast to ComponentImpl to reach userPropertyStore. A
				// ClassCastException or any failure in get or toModel falls into the generic
				// catch.
				ComponentImpl impl = (ComponentImpl) component;
				userProperties = impl.userPropertyStore.get().toModel();
			} else {
				AbxLog.d("controller.getCurrentUserPropertyModel is called before controller.startcontroller", true);
				userProperties = new UserPropertyModel(null, new HashMap<String, Object>());
			}
		} catch (Exception e) {
			AbxLog.e(Arrays.toString(e.getStackTrace()), true);
			userProperties = new UserPropertyModel(null, new HashMap<String, Object>());
		}
		return userProperties;
	}

	public static void clearUserProperties() {
		UserPropertyModel model = getCurrentUserPropertyModel();
		UserEvent event = new UserEvent();
		// One UNSET change is queued for each stored key. With no stored properties the event
		// carries no changes but is still submitted.
		for (Map.Entry<String, Object> it : model.properties.entrySet()) {
			String key = it.getKey();
			event.changes.offer(new UserEvent.Change(UserEvent.ChangeType.UNSET, key, null));
		}
		AbxController controller = AbxController.Holder.INSTANCE;
		// Submitted under the no-event action, so clearing does not go through the event-producing
		// SAVE_USER_PROPERTY action.
		controller.submit(ControllerAction.SAVE_USER_PROPERTY_WITHOUT_EVENT,event);
	}

	public static boolean isLoginIdExist(String loginId) {
		UserPropertyModel model = getCurrentUserPropertyModel();
		Map<String, Object> properties = model.properties;
		// Stored values carry a type prefix. The login id "u42" is therefore matched against the
		// stored value "string:u42".
		String userId = "string:" + loginId;
		for (Map.Entry<String, Object> it : properties.entrySet()) {
			String key = it.getKey();
			// Only the user_id entry is compared. Returns false when the store is empty or
			// unavailable, since the model is then empty.
			if ("user_id".equals(key)) {
				Object storedUserId = it.getValue();
				if (userId.equals(storedUserId)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void clearAllActionHistoryInLocalDB() {
		AbxController controller = AbxController.Holder.INSTANCE;
		// Queued with no arguments, so the caller gets no signal when the local clearing finishes.
		controller.submit(ControllerAction.CLEAR_ALL_ACTION_HISTORY_IN_LOCAL_DB);
	}

	public static void clearSyncedActionHistoryInLocalDB(Completion<Result<Empty>> callback) {
		AbxController controller = AbxController.Holder.INSTANCE;
		// Unlike the clear-all variant, a completion callback is queued with the action to receive
		// its result.
		controller.submit(ControllerAction.CLEAR_SYNCED_ACTION_HISTORY_IN_LOCAL_DB, callback);
	}

	public static void runInBackGroundWithoutOrder(Runnable task) {
		AbxController controller = AbxController.Holder.INSTANCE;
		// Both background helpers hand the Runnable to the controller as a queued action. The two
		// action kinds differ only in which one the controller runs.
		controller.submit(ControllerAction.RUN_IN_BACKGROUND_WITHOUT_ORDER,task);
	}

	public static void runInBackGroundInOrder(Runnable task) {
		AbxController controller = AbxController.Holder.INSTANCE;
		controller.submit(ControllerAction.RUN_IN_BACKGROUND_IN_ORDER,task);
	}

    public static void gdprForgetMe() {
        AbxController controller = AbxController.Holder.INSTANCE;
        // Queued with no arguments or callback.
        controller.submit(ControllerAction.GDPR_FORGET_ME);

    }

	public static void postAbxEvent(String eventName) {
		AbxController controller = AbxController.Holder.INSTANCE;
        // repository is null until startController succeeds. The in-app message step is then
        // skipped, but the event is still logged.
        if (controller.repository != null) {
            controller.repository.showInAppMessage(eventName);
        }
        // Events from postAbxEvent carry the "abx" category, and those from event() carry
        // "custom". The other fields are the same.
        controller.logEvent(new ActionEvent("abx", eventName, null, 0, 0));
	}

    public static void postAbxEvent(String eventName, JSONObject params) {
        AbxController controller = AbxController.Holder.INSTANCE;
        if (controller.repository != null) {
            controller.repository.showInAppMessage(eventName);
        }
        // The parameters are converted to a map as given, without the PREFIX rewriting that
        // pushEventTracking applies.
        controller.logEvent(new ActionEvent("abx", eventName, CommonUtils.getMapFromJSONObject(params), 0, 0));
    }

	public static void event(String eventName) {
		AbxController controller = AbxController.Holder.INSTANCE;
		if (controller.repository != null) {
			controller.repository.showInAppMessage(eventName);
		}
		// Same order as postAbxEvent: in-app message first when a repository exists, then the
		// event is logged under "custom".
		controller.logEvent(new ActionEvent("custom", eventName, null, 0, 0));
	}

	public static void event(String eventName, JSONObject params) {
		AbxController controller = AbxController.Holder.INSTANCE;
		if (controller.repository != null) {
			controller.repository.showInAppMessage(eventName);
		}
		controller.logEvent(new ActionEvent("custom", eventName, CommonUtils.getMapFromJSONObject(params), 0, 0));
	}

	public static void setLocation(double latitude, double longitude) {
		AbxController controller = AbxController.Holder.INSTANCE;
		// A fresh random id is stored with each call next to the coordinates. These are three
		// separate writes, so a reader between them can see a new id with old coordinates.
		controller.putDataRegistry(
				new ConfigValue(StorageKey.STRING_LOCATION_LWID, UUID.randomUUID().toString(), 5,
						"com.igaworks.v2.core.SelveDexRm", true)
		);
		controller.putDataRegistry(
				new ConfigValue(StorageKey.DOUBLE_LOCATION_LAT, latitude, 5,
						"com.igaworks.v2.core.SelveDexRm", true)
		);
		controller.putDataRegistry(
				new ConfigValue(StorageKey.DOUBLE_LOCATION_LNG, longitude, 5,
						"com.igaworks.v2.core.SelveDexRm", true)
		);
	}

	public static int getPropertyMaxSize() {
		// The limit comes from the shared remote-config singleton. It is read on each call, not
		// cached.
		return S3ConfigHandler.InstanceHolder.INSTANCE.propertyMaxSize;
	}

	public static String getSDKVersion() {
		return "2.2.0.1";
	}

	public static void insertPushData(String pushData) {
		AbxController controller = AbxController.Holder.INSTANCE;
		controller.submit(
				ControllerAction.INSERT_PUSH_DATA,
				pushData
		);
	}

	public static boolean checkDuplicatedNotification(int notificationId) {
		// Starts empty so that a missing or empty stored string leads straight to storing a
		// one-element array.
		JSONArray notificationIDs = new JSONArray();

		String notificationIDStr;
		try {
			DataRegistry r = AbxController.Holder.INSTANCE.dataRegistry;
			// A missing registry returns false before anything is parsed or saved.
			notificationIDStr = r.getString(StorageKey.STRING_ABX_NOTIFICATION_ID, null);
		} catch (NullPointerException e) {
			AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
			return false;
		}

		// A null or empty stored string skips parsing. The new id then becomes the only entry of a
		// fresh array.
		if (!CommonUtils.isNullOrEmpty(notificationIDStr)) {
			try {
				notificationIDs = new JSONArray(notificationIDStr);
				for (int i = 0; i < notificationIDs.length(); ++i) {
					int item = notificationIDs.getInt(i);
					// An id of 0 never counts as a duplicate, so 0 is appended and saved every
					// time it is passed.
					if (item != 0 && item == notificationId) {
						return true;
					}
				}
			} catch (JSONException e) {
				// Unparseable stored text returns false and saves nothing, so the bad string stays
				// stored.
				AbxLog.d("Invalid json array", true);
				AbxLog.d(Arrays.toString(e.getStackTrace()), true);
				return false;
			}
		}
		// Example: the stored "[3,7]" with id 7 returned true above. With id 9 the array becomes
		// [3,7,9] and is saved, and false is returned.
		notificationIDs.put(notificationId);
		AbxController.Holder.INSTANCE.putDataRegistry(
				new ConfigValue(StorageKey.STRING_ABX_NOTIFICATION_ID, notificationIDs.toString(), 5,
						"com.igaworks.v2.core.push.PushController", true)
		);
		return false;
	}

	public static boolean isSelvedexDisabled() {
		AbxController abxController = AbxController.Holder.INSTANCE;
		DataRegistry dataRegistry = abxController.dataRegistry;
		// The registry is passed as is, and it may be null before startController. forgetMe is
		// wrapped in a lambda so DeeplinkUtils decides whether to run it.
		return DeeplinkUtils.isDisabled(dataRegistry, () -> abxController.forgetMe());
	}

	/**
	 * The pipeline is assigned before the try block because the catch reports through it. If
	 * createDataRegistry throws, dataRegistry, repository and initializingController keep
	 * their earlier values, which are null on a first start. The null checks and
	 * NullPointerException handlers in this class depend on that.
	 */
	public static void startController(Context context) {
		// Each call builds a new component and replaces the controller's component, pipeline,
		// executor and both queues.
		ComponentImpl component = new ComponentImpl();
		component.context = context;

		AbxController controller = AbxController.Holder.INSTANCE;
		controller.component = component;
		// The pipeline is set up before the try because the catch reports failures through it.
		controller.pipeline = component.createPipeline();
		controller.executor = Executors.newSingleThreadExecutor();
		controller.priorityQueue = new ConcurrentLinkedQueue<>();
		controller.commandQueue = new ConcurrentLinkedQueue<>();

		try {
			// registerConfigListeners runs only after the registry is assigned. The repository and
			// InitializingController follow only if the registry was created.
			controller.dataRegistry = ((ComponentImpl) controller.component).createDataRegistry();
			controller.registerConfigListeners();

			ActionApi actionApi = component.createActionApi();
			controller.repository = actionApi;

			// The controller field named context is given the InitializingController built from
			// the new component and ActionApi, not the Android Context.
			controller.context = new InitializingController(controller.component, actionApi);
		} catch (Component.ComponentException e) {
			// The failure text goes to the pipeline first, and then the SDK is disabled.
			controller
					.pipeline
					.onFailure(e.toString());
			controller.disableSdk("Cannot start controller.");
		}
	}

	public static void stopController() {
		AbxController controller = AbxController.Holder.INSTANCE;
		// Both parts are null-guarded, so calling this before startController, or after it failed
		// to create the repository, skips those steps.
		if (controller.executor != null) {
			controller.executor.shutdown();
		}

		if (controller.repository != null) {
			controller.repository.shutdown();
		}
	}

    public static boolean getStopPopUpFlag() {
        try {
            DataRegistry dataRegistry = AbxController.Holder.INSTANCE.dataRegistry;
            // Defaults to -1, so an unset flag reads as false. Only a stored 1 means stop.
            return dataRegistry.getLong(StorageKey.LONG_POP_UP_STOP_FLAG, -1L) == 1L;
        } catch(NullPointerException e){
            AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
        }
        return false;
    }

    public static void setStopPopUpFlag(boolean isStop) {
        // Stored as 1L or 0L to match the long comparison in getStopPopUpFlag.
        if(isStop) {
            AbxController.Holder.INSTANCE.putDataRegistry(
                    new ConfigValue(StorageKey.LONG_POP_UP_STOP_FLAG, 1L, 5,
                            "com.igaworks.v2.core.push.popup.AbxPopUpCommonDAO", true)
            );
        } else {
            AbxController.Holder.INSTANCE.putDataRegistry(
                    new ConfigValue(StorageKey.LONG_POP_UP_STOP_FLAG, 0L, 5,
                            "com.igaworks.v2.core.push.popup.AbxPopUpCommonDAO", true)
            );
        }
    }


    public static void fetchActionHistoryFromServer(String token, ActionHistoryIdType idType, List<String> actionTypes, Completion<Result<List<ActionHistory>>> completion) {
		AbxController controller = AbxController.Holder.INSTANCE;
		// The token, id type, action types and completion are queued in this order as the action's
		// arguments.
		controller.submit(ControllerAction.FETCH_ACTION_HISTORY_FROM_SERVER, token, idType, actionTypes, completion);
	}

    public static void deleteActionHistory(String token, String historyId, long timestamp, Completion<Result<Empty>> completion) {
        AbxController controller = AbxController.Holder.INSTANCE;
        // The timestamp is boxed with Long.valueOf so it can travel with the other queued
        // arguments.
        controller.submit(ControllerAction.DELETE_ACTION_HISTORY, token, historyId, Long.valueOf(timestamp), completion);
    }

    public static void deleteAllActionHistory(String token, ActionHistoryIdType idType, Completion<Result<Empty>> completion) {
        AbxController controller = AbxController.Holder.INSTANCE;
        // Queued like the fetch call. The result arrives through the completion.
        controller.submit(ControllerAction.DELETE_ALL_ACTION_HISTORY, token, idType, completion);
    }

    public static void getActionHistory(int offset, int limit, List<String> actionTypes, Completion<Result<List<ActionHistory>>> callback) {
        AbxController controller = AbxController.Holder.INSTANCE;
        // Offset and limit are passed as given, without range checks here.
        controller.submit(ControllerAction.GET_ACTION_HISTORY, offset, limit, actionTypes, callback);
    }

    public static void getAllActionHistory(List<String> actionTypes, Completion<Result<List<ActionHistory>>> callback) {
        AbxController controller = AbxController.Holder.INSTANCE;
        // The same as getActionHistory without paging arguments.
        controller.submit(ControllerAction.GET_ALL_ACTION_HISTORY, actionTypes, callback);
    }

    public static void deleteUserDataAndStopSDK(String deviceIdentifier, Runnable success, Runnable fail) {
        AbxController controller = AbxController.Holder.INSTANCE;
        // The identifier and the success and fail callbacks are queued together, as in restartSDK.
        controller.submit(ControllerAction.DELETE_USER_DATA_AND_STOP_SDK, deviceIdentifier, success, fail);
    }

    public static void setCountInterval(int count) {
        // Only the field is set. Unlike setTimeInterval, nothing is restarted.
        UploadScheduler.UploaderHolder.instance.uploadCountInterval = count;
        AbxLog.v("set EventUploadCountInterval : " + count, true);
    }

    public static void setTimeInterval(int timeInterval) {
        UploadScheduler scheduler = UploadScheduler.UploaderHolder.instance;
        // The new interval is written before the old timer is torn down and a new one is started.
        scheduler.uploadIntervalMillis = timeInterval;
        // The timer is cancelled, its reference nulled and the observers cleared while holding the
        // scheduler's monitor, so these three steps happen together.
        synchronized (scheduler) {
            Timer timer = scheduler.timer;
            if (timer != null) {
                timer.cancel();
                scheduler.timer = null;
                scheduler.observers.clear();
            }
        }
        // startUploadTimer is called after the monitor is released, once any old timer has been
        // cleared.
        scheduler.startUploadTimer();
        AbxLog.v("set EventUploadTimeInterval : " + timeInterval, true);
    }

    public static Uri getDeeplinkUriExceptSelvedexParameter(Uri uri) {
        try {
            DataRegistry d = AbxController.Holder.INSTANCE.dataRegistry;
            // The registry is passed along so the parameter stripping can use stored settings.
            // Returns null if the registry is missing.
            return DeeplinkUtils.removeSelvedexParameter(uri, d);
        } catch (NullPointerException e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
        }
        return null;
    }

    public static void setEnableLocationListening(Boolean location) {
        AbxController controller = AbxController.Holder.INSTANCE;
        // The boxed Boolean is stored as given, so a null argument is passed through to the
        // registry.
        controller.putDataRegistry(
                new ConfigValue(StorageKey.BOOLEAN_LOCATION_PERMISSION_GRANTED, location, 5,
                        "com.igaworks.v2.core.SelveDexRm", true)
        );
    }

    public static void setAppScanEnable(boolean enable) {
        // Only logs a message. The argument is ignored.
        AbxLog.d("AbxApplicationScan:: DEPRECATED!!!", true);
    }

	/**
	 * Each addObserver method appends to a shared observer collection on a singleton. None of them
	 * removes observers or checks for duplicates.
	 */
	public static void addObserverToDeferredDeeplinkPostingObservable(IObserver<String> observer) {
		DeferredDispatcher.Holder.INSTANCE
				.observers
				.add(observer);
	}

	public static void addObserverToOsPushEnableObservable(IObserver<Boolean> observer) {
		BooleanObserverHub.ObserverHubHolder.instance
				.observers
				.add(observer);
	}

	public static void addObserverToDeeplinkPostingObservable(IObserver<String> observer) {
		DeeplinkObservable.Holder.INSTANCE
				.observers
				.add(observer);
	}

	public static void addObserverToInAppMessageClickPostingObservable(IObserver<HashMap<String, Object>> observer) {
		ActionEventBus.ActionBusHolder.instance
				.observers
				.add(observer);
	}
}
