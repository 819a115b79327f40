/*
 * Stand-in for the cloud push SDK (no registry serves it): a small working push service that
 * keeps the device's registration, account, tags and aliases in memory.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Every callback answers synchronously on the caller's thread before the method returns, and
 * nothing reaches a push server, unlike the real service, which answers after a network round
 * trip. Each call other than register fails with NOT_REGISTERED until register has run once.
 */
public class CloudPushService {
    private static final String TAG = "CloudPushService";
    public static final String NOT_REGISTERED = "NOT_REGISTERED";
    public static final String EMPTY_ARGUMENT = "EMPTY_ARGUMENT";

    /** The least android.util.Log priority that this service writes. */
    private int logLevel = Log.VERBOSE;
    private String deviceId;
    private String account = "";
    /** Bound tags, keyed by target and alias. */
    private final Map<String, Set<String>> tags = new HashMap<>();
    private final Set<String> aliases = new LinkedHashSet<>();

    public void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            // The id is made locally from a random UUID with its dashes removed, giving 32 hex
            // digits; the real service gets it from its server. Later registers keep and return
            // the same id.
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        log("registered " + context.getPackageName() + " as " + deviceId);
        callback.onSuccess(deviceId);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void bindAccount(String account, CommonCallback callback) {
        if (!refused(TextUtils.isEmpty(account), "account", callback)) {
            this.account = account;
            answer("bindAccount", account, callback);
        }
    }

    public void unbindAccount(CommonCallback callback) {
        if (!refused(false, null, callback)) {
            String unbound = account;
            account = "";
            answer("unbindAccount", unbound, callback);
        }
    }

    public void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
        if (!refused(tags == null || tags.length == 0, "tags", callback)) {
            Set<String> bound = tagsOf(target, alias);
            Collections.addAll(bound, tags);
            answer("bindTag", TextUtils.join(",", bound), callback);
        }
    }

    public void unbindTag(int target, String[] tags, String alias, CommonCallback callback) {
        if (!refused(tags == null || tags.length == 0, "tags", callback)) {
            Set<String> bound = tagsOf(target, alias);
            bound.removeAll(Arrays.asList(tags));
            answer("unbindTag", TextUtils.join(",", bound), callback);
        }
    }

    public void addAlias(String alias, CommonCallback callback) {
        if (!refused(TextUtils.isEmpty(alias), "alias", callback)) {
            aliases.add(alias);
            answer("addAlias", alias, callback);
        }
    }

    public void removeAlias(String alias, CommonCallback callback) {
        if (!refused(TextUtils.isEmpty(alias), "alias", callback)) {
            aliases.remove(alias);
            answer("removeAlias", alias, callback);
        }
    }

    public void listAliases(CommonCallback callback) {
        if (!refused(false, null, callback)) {
            answer("listAliases", TextUtils.join(",", aliases), callback);
        }
    }

    private Set<String> tagsOf(int target, String alias) {
        String key = target + "/" + alias;
        if (!tags.containsKey(key)) {
            tags.put(key, new LinkedHashSet<String>());
        }
        return tags.get(key);
    }

    /** Answers onFailed, and true, before register or when the argument is missing. */
    private boolean refused(boolean missing, String argument, CommonCallback callback) {
        if (deviceId == null) {
            callback.onFailed(NOT_REGISTERED, "the device is not registered");
        } else if (missing) {
            callback.onFailed(EMPTY_ARGUMENT, "no " + argument + " given");
        } else {
            return false;
        }
        return true;
    }

    private void answer(String call, String response, CommonCallback callback) {
        log(call + ": " + response);
        callback.onSuccess(response);
    }

    private void log(String message) {
        if (Log.INFO >= logLevel) {
            Log.i(TAG, message);
        }
    }
}
