package com.torvinor.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.landaren.combo.framework.InvokeNotify;
import com.landaren.combo.framework.LifecycleManager;
import com.landaren.combo.framework.ModulesManager;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The application the game runs, or extends. On create it loads the SDK's modules and runs their
 * init, and it keeps the current activity. The static methods below are the game's entry.
 */
public class ComboApplication extends Application {
    private static Application sApplication;
    private static WeakReference<Activity> sCurrentActivity = new WeakReference<>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sCurrentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {
                sCurrentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (sCurrentActivity.get() == activity) {
                    sCurrentActivity = new WeakReference<>(null);
                }
            }
        });
        registerActivityLifecycleCallbacks(LifecycleManager.INSTANCE);
        ModulesManager.INSTANCE.init(this);
    }

    public static Context getContext() {
        return sApplication;
    }

    public static Activity getCurrentActivity() {
        return sCurrentActivity.get();
    }

    /** Finishes the current activity when it is one of the SDK's pages, not the game's own. */
    public static void finishCurrentSDKActivity() {
        Activity activity = getCurrentActivity();
        if (activity != null && !activity.getClass().getName().startsWith(activity.getPackageName())) {
            activity.finish();
        }
    }

    /** The game's call: module key, function name, params, and the id its answer comes back under. */
    public static void invoke(String key, String functionName, String params, int callbackId) {
        ModulesManager.INSTANCE.invoke(key, functionName, params, callbackId);
    }

    /** The game's synchronous call. */
    public static String invokeReturn(String key, String functionName, String params) {
        return ModulesManager.INSTANCE.invokeReturn(key, functionName, params);
    }

    /** Registers the game's one receiver of every callback and notify, each as one JSON line. */
    public static void setReceiver(Function1<String, Unit> receiver) {
        InvokeNotify.INSTANCE.setReceiver(receiver);
    }

    /** The game forwards its activity results here. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        LifecycleManager.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }

    /** The game forwards its permission results here. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LifecycleManager.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
