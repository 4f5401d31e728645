/*
 * Application subclass that installs MultiDex before anything else runs. Once created, it
 * publishes itself and its application context through static fields, so code without a Context
 * can reach them.
 */
package com.brivono.aprotect.app;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class MyApp extends Application {


    public static MyApp instance;

    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance     = this;
        appContext   = getApplicationContext();
    }
}
