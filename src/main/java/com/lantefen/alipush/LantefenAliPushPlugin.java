/*
 * Bridges a Cordova web page to the cloud push SDK in both directions. Calls from JavaScript reach
 * execute, which matches the action string against the constants and passes the argument array to
 * one method per action. Each of those methods gets the SDK push service, reads its arguments by
 * position and answers through the CallbackContext, either at once or from the SDK's
 * CommonCallback. Every failure, whether from the SDK or from reading arguments, goes through
 * setFailCallback as a JSON object naming the action. The other direction relies on static state:
 * the constructor stores the instance and initialize stores the Activity, and the static transmit
 * methods use both to run a global JavaScript function in the web view on the UI thread.
 */
package com.lantefen.alipush;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LantefenAliPushPlugin extends CordovaPlugin {
	private static String TAG = "LantefenAliPushPlugin";
	/**
	 * Every construction overwrites this, including the one in MyApplication.onCreate, so the last
	 * plugin built wins. onDestroy clears it, and the transmit methods send nothing while it is
	 * null or Cordova has not initialised it.
	 */
	private static LantefenAliPushPlugin instance;
	/**
	 * Set only in initialize and null before it. It supplies both the UI thread for the transmit
	 * methods and the application context used by the init action.
	 */
	private static Activity cordovaActivity;

	/**
	 * These must equal the action strings the JavaScript side sends, because execute compares them
	 * exactly.
	 */
	public static final String INIT = "init";
	public static final String GET_DEVICE_ID = "getDeviceId";
	public static final String SET_LOG_LEVEL = "setLogLevel";
	public static final String BIND_ACCOUNT = "bindAccount";
	public static final String UNBIND_ACCOUNT = "unbindAccount";
	public static final String BIND_TAG = "bindTag";
	public static final String UNBIND_TAG = "unbindTag";
	public static final String ADD_ALIAS = "addAlias";
	public static final String REMOVE_ALIAS = "removeAlias";
	public static final String LIST_ALIASES = "listAliases";

	public LantefenAliPushPlugin() {
		instance = this;
	}

	/**
	 * super.initialize sets the cordova and webView fields that the later calls rely on.
	 * Registration then starts with a null CallbackContext, so its outcome is only logged. The
	 * Activity is saved last, for transmit and init.
	 */
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		Log.i(TAG, "LantefenAliPushPlugin initialize.");
		super.initialize(cordova, webView);
		Context applicationContext = cordova.getActivity().getApplicationContext();
		this.initCloudChannel(applicationContext, null, null);
		cordovaActivity = cordova.getActivity();
	}

	/**
	 * Initialises the SDK factory before asking it for the service, then registers asynchronously.
	 * The CallbackContext may be null, as it is from initialize and from the application class. In
	 * that case success and failure are only logged and nothing reaches JavaScript.
	 */
	public void initCloudChannel(Context applicationContext, JSONArray data, final CallbackContext callbackContext) {
		PushServiceFactory.init(applicationContext);
		final CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.register(applicationContext, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				Log.d(TAG, "init cloudchannel success");
				if (callbackContext != null) {
					callbackContext.success(response);
				}
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				Log.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
				if (callbackContext != null) {
					setFailCallback(callbackContext, INIT, errorCode, errorMessage);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static reference makes the transmit methods skip their work instead of
		// calling into a web view that is being destroyed.
		instance = null;
	}

	/**
	 * 推数据到web侧：收到消息
	 */
	static void transmitMessageReceive(final JSONObject data) {
		if (instance != null && instance.webView != null) {
			// The JSON text is placed as a JS object literal. For example, {"a":1} gives
			// com.lantefen.alipush.receiveMessageInAndroidCallback({"a":1});
			final String format = "com.lantefen.alipush.receiveMessageInAndroidCallback(%s);";
			final String js = String.format(format, data.toString());
			// WebView calls belong on the UI thread, so evaluation is posted there. The script
			// text is built beforehand, so the Runnable only captures a final string.
			cordovaActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					instance.webView.loadUrl("javascript:" + js);
				}
			});
		}
	}

	/**
	 * 推数据到web侧：打开通知
	 */
	static void transmitNotificationOpen(final JSONObject data) {
		if (instance != null && instance.webView != null) {
			// Same pattern as message delivery, with a different global function. For example,
			// {"id":"7"} becomes
			// com.lantefen.alipush.openNotificationInAndroidCallback({"id":"7"});
			final String format = "com.lantefen.alipush.openNotificationInAndroidCallback(%s);";
			final String js = String.format(format, data.toString());
			cordovaActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					instance.webView.loadUrl("javascript:" + js);
				}
			});
		}
	}

	/**
	 * 推数据到web侧：收到通知
	 */
	static void transmitNotificationReceive(final JSONObject data) {
		if (instance != null && instance.webView != null) {
			final String format = "com.lantefen.alipush.receiveNotificationInAndroidCallback(%s);";
			final String js = String.format(format, data.toString());
			cordovaActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "transmitNotificationReceive js: " + js);
					instance.webView.loadUrl("javascript:" + js);
				}
			});
		}
	}

	/**
	 * Returning true only means the action was dispatched, because most results arrive later
	 * through SDK callbacks. An unrecognised action returns false, which Cordova reports to
	 * JavaScript as an invalid action. The per-action methods catch their own argument errors.
	 */
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
		Log.i(TAG, "execute action : " + action);
		boolean result = true;
		if (TextUtils.equals(action, INIT)) {
			this.init(data, callbackContext);
		} else if (TextUtils.equals(action, GET_DEVICE_ID)) {
			this.getDeviceId(data, callbackContext);
		} else if (TextUtils.equals(action, SET_LOG_LEVEL)) {
			this.setLogLevel(data, callbackContext);
		} else if (TextUtils.equals(action, BIND_ACCOUNT)) {
			this.bindAccount(data, callbackContext);
		} else if (TextUtils.equals(action, UNBIND_ACCOUNT)) {
			this.unbindAccount(data, callbackContext);
		} else if (TextUtils.equals(action, BIND_TAG)) {
			this.bindTag(data, callbackContext);
		} else if (TextUtils.equals(action, UNBIND_TAG)) {
			this.unbindTag(data, callbackContext);
		} else if (TextUtils.equals(action, ADD_ALIAS)) {
			this.addAlias(data, callbackContext);
		} else if (TextUtils.equals(action, REMOVE_ALIAS)) {
			this.removeAlias(data, callbackContext);
		} else if (TextUtils.equals(action, LIST_ALIASES)) {
			this.listAliases(data, callbackContext);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 初始化
	 */
	void init(JSONArray data, final CallbackContext callbackContext) {
		// Relies on initialize having stored cordovaActivity. Unlike the registration in
		// initialize, this one passes the CallbackContext, so JavaScript receives the register
		// response or a failure object.
		this.initCloudChannel(cordovaActivity.getApplicationContext(), data, callbackContext);
	}

	/**
	 * 获取ID
	 */
	void getDeviceId(JSONArray data, final CallbackContext callbackContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		// Answers synchronously with whatever ID the SDK currently holds, without waiting for
		// registration to finish.
		String regID = pushService.getDeviceId();
		callbackContext.success(regID);
	}

	/**
	 * 设置日志打印级别
	 */
	void setLogLevel(JSONArray data, final CallbackContext callbackContext) {
		try {
			// Expects the level as the first argument. A missing or non-numeric first element
			// throws before the SDK is touched and is reported with a null errorCode.
			int logLevel = data.getInt(0);
			CloudPushService pushService = PushServiceFactory.getCloudPushService();
			pushService.setLogLevel(logLevel);
			callbackContext.success();
		} catch (JSONException e) {
			e.printStackTrace();
			setFailCallback(callbackContext, SET_LOG_LEVEL, null, e.getMessage());
		}
	}

	/**
	 * 用户账号设置接口
	 */
	void bindAccount(JSONArray data, final CallbackContext callbackContext) {
		try {
			// The account is the first argument. getString coerces non-string values, so 123 is
			// sent as "123".
			String account = data.getString(0);
			CloudPushService pushService = PushServiceFactory.getCloudPushService();
			pushService.bindAccount(account, new CommonCallback() {
				@Override
				public void onSuccess(String response) {
					callbackContext.success(response);
				}

				@Override
				public void onFailed(String errorCode, String errorMessage) {
					setFailCallback(callbackContext, BIND_ACCOUNT, errorCode, errorMessage);
				}
			});
		} catch (JSONException e){
			setFailCallback(callbackContext, BIND_ACCOUNT, null, e.getMessage());
		}
	}

	void unbindAccount(JSONArray data, final CallbackContext callbackContext){
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		// Takes no arguments from JavaScript, because the account to unbind is whichever one the
		// SDK holds.
		pushService.unbindAccount(new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				if (callbackContext != null) {
					callbackContext.success(response);
				}
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				setFailCallback(callbackContext, UNBIND_ACCOUNT, errorCode, errorMessage);
			}
		});
	}

	/**
	 * 绑定推送标签
	 *
	 * @param data  参数表：目标类型，标签列表，关联别名
	 */
	void bindTag(JSONArray data,final CallbackContext callbackContext) {
		try {
			// Arguments are [target, tags, alias]. For example, [1, ["a","b"], "x"] gives target
			// 1, tags {"a","b"} and alias "x". Any missing or mistyped element throws before
			// bindTag runs, so the SDK is never called with partial input.
			int target = data.getInt(0);
			JSONArray tagsJSONArray = data.getJSONArray(1);
			// The SDK takes a String array, so the JSON array is copied element by element. An
			// empty JSON array yields an empty array.
			String[] tags = new String[tagsJSONArray.length()];
			for (int i = 0; i < tags.length; i++) {
				tags[i] = tagsJSONArray.getString(i);
			}
			String alias = data.getString(2);

			CloudPushService pushService = PushServiceFactory.getCloudPushService();
			pushService.bindTag(target, tags, alias, new CommonCallback() {
				@Override
				public void onSuccess(String response) {
					callbackContext.success(response);
				}

				@Override
				public void onFailed(String errorCode, String errorMessage) {
					setFailCallback(callbackContext, BIND_TAG, errorCode, errorMessage);
				}
			});
		} catch (JSONException e) {
			setFailCallback(callbackContext, BIND_TAG, null, e.getMessage());
		}
	}

	/**
	 * 解绑推送标签
	 *
	 * @param data  参数表：目标类型，标签列表，关联别名
	 */
	void unbindTag(JSONArray data,final CallbackContext callbackContext) {
		try {
			// Same argument layout and error path as bindTag.
			int target = data.getInt(0);
			JSONArray tagsJSONArray = data.getJSONArray(1);
			String[] tags = new String[tagsJSONArray.length()];
			for (int i = 0; i < tags.length; i++) {
				tags[i] = tagsJSONArray.getString(i);
			}
			String alias = data.getString(2);
			CloudPushService pushService = PushServiceFactory.getCloudPushService();
			pushService.unbindTag(target, tags, alias, new CommonCallback() {
				@Override
				public void onSuccess(String response) {
					callbackContext.success(response);
				}

				@Override
				public void onFailed(String errorCode, String errorMessage) {
					setFailCallback(callbackContext, UNBIND_TAG, errorCode, errorMessage);
				}
			});
		} catch (JSONException e) {
			setFailCallback(callbackContext, UNBIND_TAG, null, e.getMessage());
		}
	}

	/**
	 * 为设备添加别名
	 *
	 * @param data 别名
	 */
	void addAlias(JSONArray data,final CallbackContext callbackContext) {
		try {
			// The alias is the first argument. A missing first argument is reported as an addAlias
			// failure with no errorCode.
			String alias = data.getString(0);
			CloudPushService pushService = PushServiceFactory.getCloudPushService();
			pushService.addAlias(alias, new CommonCallback() {
				@Override
				public void onSuccess(String response) {
					callbackContext.success(response);
				}

				@Override
				public void onFailed(String errorCode, String errorMessage) {
					setFailCallback(callbackContext, ADD_ALIAS, errorCode, errorMessage);
				}
			});
		} catch (JSONException e){
			setFailCallback(callbackContext, ADD_ALIAS, null, e.getMessage());
		}
	}

	/**
	 * 删除设备别名
	 *
	 * @param data 别名
	 */
	void removeAlias(JSONArray data,final CallbackContext callbackContext) {
		try {
			// The alias to delete is read from the first argument, in the same way as addAlias.
			String alias = data.getString(0);
			CloudPushService pushService = PushServiceFactory.getCloudPushService();
			pushService.removeAlias(alias, new CommonCallback() {
				@Override
				public void onSuccess(String response) {
					callbackContext.success(response);
				}

				@Override
				public void onFailed(String errorCode, String errorMessage) {
					setFailCallback(callbackContext, REMOVE_ALIAS, errorCode, errorMessage);
				}
			});
		} catch (JSONException e) {
			setFailCallback(callbackContext, REMOVE_ALIAS, null, e.getMessage());
		}
	}

	/**
	 * 查询设备绑定的所有别名
	 */
	void listAliases(JSONArray data,final CallbackContext callbackContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		// The SDK's response string is passed to JavaScript unchanged, without being parsed here.
		pushService.listAliases(new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				callbackContext.success(response);
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				setFailCallback(callbackContext, LIST_ALIASES, errorCode, errorMessage);
			}
		});
	}

	/**
	 * Builds the error object JavaScript receives. Putting a null value removes the key, so a null
	 * errorCode leaves it out. For example, (cb, "bindTag", null, "bad") gives
	 * {"method":"bindTag","errorMsg":"bad"}.
	 */
	public void setFailCallback(CallbackContext callbackContext,
	                            String method,
	                            String errorCode,
	                            String errorMsg
	) {
		Log.i(TAG, "setFailCallback errorCode : " + errorCode + " , errorMsg: " + errorMsg + ", method: " + method);
		JSONObject jsonObj = new JSONObject();
		// put throws only for a null name or a non-finite number, and neither can occur with these
		// string values.
		try {
			jsonObj.put("method", method);
			jsonObj.put("errorCode", errorCode);
			jsonObj.put("errorMsg", errorMsg);
		} catch (JSONException e) {
		}
		// With a null CallbackContext the failure is only logged.
		if (callbackContext != null) {
			callbackContext.error(jsonObj);
		}
	}
}
