package com.elmelin.anastasiadate;

import com.elmelin.anastasiadate.dispatch.server.ApiServer;

import java.lang.reflect.Field;

/**
 * The application Robolectric runs the tests with (it takes "Test" + the manifest's application class).
 * A test's app starts as in a new process: without the API client that an earlier test's app left in its
 * static field, whose queues may still hold that app's unanswered requests.
 */
public class TestDateApplication extends DateApplication {

    @Override
    public void onCreate() {
        try {
            Field initialized = ApiServer.class.getDeclaredField("_initialized");
            initialized.setAccessible(true);
            initialized.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
