/*
 * Tests the exceptions logger package without a JS engine. The helper builds two stack frames,
 * finds the package's "ExceptionsLogger" module and calls its logException by reflection, the way
 * the bridge calls a @ReactMethod. recorded() then reads back what Robolectric's ShadowLog
 * captured under the "Crashlytics" tag. The tests expect a non-fatal call to be logged as a
 * JavascriptException, a null message to be logged with a "[NULL]" prefix, and a fatal call to be
 * thrown and not logged.
 */
package com.elmelin.anastasiadate.react.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.JavascriptException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The README's example: does React Native's part as the bridge would (its JS engine can't run here), creating
 * the package's native modules and calling the "ExceptionsLogger" module's logException.
 */
@RunWith(RobolectricTestRunner.class)
public class ExceptionsLoggerPackageTest {

    /** Calls logException on the module named "ExceptionsLogger", as the bridge calls a @ReactMethod. */
    private static void logException(String message, boolean isFatal) throws Throwable {
        // Like the bridge's native array, toArrayList() hands the frames on as HashMap.
        JavaOnlyArray frames = new JavaOnlyArray() {
            // The base JavaOnlyArray would hand back its own map objects, so this override
            // converts each frame with toHashMap() to match what the module receives from the real
            // bridge.
            @Override
            public ArrayList<Object> toArrayList() {
                ArrayList<Object> list = new ArrayList<Object>();
                // Each element is read with getMap(i), so this holds only while every pushed
                // element is a map, as both frames below are.
                for (int i = 0; i < size(); i++)
                    list.add(getMap(i).toHashMap());
                return list;
            }
        };
        frames.pushMap(JavaOnlyMap.of("methodName", "onPress", "lineNumber", 12, "file", "App.js", "column", 4));
        frames.pushMap(JavaOnlyMap.of("methodName", "render", "lineNumber", 30, "file", "App.js", "column", 8));
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // A fresh context and package are built on every call, so no module state carries over
        // from one test to the next.
        for (NativeModule module : new ExceptionsLoggerPackage().createNativeModules(context)) {
            if (module.getName().equals("ExceptionsLogger")) {
                // getMethod only finds public methods, and the parameter types must match the
                // declared signature exactly, so the frames parameter has to be given as
                // ReadableArray and not as JavaOnlyArray.
                Method method = module.getClass().getMethod("logException", String.class,
                        com.facebook.react.bridge.ReadableArray.class, boolean.class);
                try {
                    method.invoke(module, message, frames, isFatal);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    // Reflection wraps whatever the module throws, so the cause is rethrown;
                    // without this the fatal test would catch InvocationTargetException instead of
                    // JavascriptException.
                    throw e.getCause();
                }
                // Only the first module with the name is called.
                return;
            }
        }
        // Reached only when no created module reports the name "ExceptionsLogger".
        fail("no ExceptionsLogger module");
    }

    /**
     * Keeps the throwable of the last entry under the tag, so the latest call wins; it returns
     * null when nothing was logged, which the fatal test relies on.
     */
    private static Throwable recorded() {
        Throwable last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            last = item.throwable;
        }
        return last;
    }

    @Test
    public void nonFatalExceptionIsRecordedWithMessageAndFrames() throws Throwable {
        logException("undefined is not a function", false);

        Throwable recorded = recorded();
        assertTrue(recorded instanceof JavascriptException);
        assertTrue(recorded.getMessage().contains("undefined is not a function"));
        assertTrue(recorded.getMessage().contains("onPress"));
        assertTrue(recorded.getMessage().contains("render"));
        // The test expects the top stack element's method name to join the first frame's
        // methodName and lineNumber as "onPress@12".
        assertEquals("onPress@12", recorded.getStackTrace()[0].getMethodName());
    }

    @Test
    public void nullMessageIsRecordedAsNull() throws Throwable {
        logException(null, false);

        // The message is checked only for its "[NULL]" prefix; the rest may carry the frames.
        assertTrue(recorded().getMessage().startsWith("[NULL]"));
    }

    @Test
    public void fatalExceptionIsThrown() throws Throwable {
        try {
            logException("fatal", true);
            fail();
        } catch (JavascriptException e) {
            assertTrue(e.getMessage().contains("fatal"));
            // A fatal exception must be thrown instead of logged, so nothing may appear under the
            // tag.
            assertEquals(null, recorded());
        }
    }
}
