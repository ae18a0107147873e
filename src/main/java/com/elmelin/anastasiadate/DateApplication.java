package com.elmelin.anastasiadate;

import android.app.Application;
import android.content.Context;

import com.elmelin.anastasiadate.dispatch.SharedDomains;

/**
 * The application: keeps its context for the classes that have none and creates the shared domain
 * of services.
 */
public class DateApplication extends Application {
    private static Context _context;

    @Override
    public void onCreate() {
        super.onCreate();
        _context = getApplicationContext();
        SharedDomains.getDomain(this);
    }

    public static Context getContext() {
        return _context;
    }

    public static String packageName() {
        return _context.getPackageName();
    }
}
