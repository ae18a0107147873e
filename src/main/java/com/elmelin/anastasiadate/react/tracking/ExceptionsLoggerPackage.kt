/*
 * Registers one React Native module, exposed to JavaScript as "ExceptionsLogger", that turns a
 * JavaScript error message and its stack frames into a JavascriptException. The package supplies
 * no view managers. The module builds Java stack trace elements from the frame maps, then either
 * throws the exception on the calling thread when fatal or sends it to Crashlytics as a non-fatal
 * report.
 */
package com.elmelin.anastasiadate.react.tracking

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableType
import com.facebook.react.common.JavascriptException
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.util.JSStackTrace
import com.google.firebase.crashlytics.FirebaseCrashlytics

class ExceptionsLoggerPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(Module(reactContext))
    }

    private class Module constructor(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
        override fun getName(): String {
            return "ExceptionsLogger"
        }

        @ReactMethod
        fun logException(message: String?, frameArray: ReadableArray, isFatal: Boolean) {
            // Array entries that are not maps are dropped. They are read one by one, since the
            // bridge's toArrayList() hands maps on as HashMap.
            val frames = (0 until frameArray.size()).filter { frameArray.getType(it) == ReadableType.Map }.mapNotNull { frameArray.getMap(it) }.map {
                // Each frame becomes an element with an empty class name and a method name such as
                // "render@42". A missing methodName gives "Unknown Function" and a missing
                // lineNumber gives 0. The column goes into the line-number slot, and is -1 when
                // absent.
                StackTraceElement(
                    "",
                    (if (it.hasKey("methodName")) it.getString("methodName") ?: "Unknown Function" else "Unknown Function")
                            + "@" + (if (it.hasKey("lineNumber")) it.getInt("lineNumber") else 0),
                    it.getString("file"),
                    if (it.hasKey("column")) it.getInt("column") else -1
                )
            }.toTypedArray()
            // The message is formatted from the raw frameArray, not the filtered frames. A null
            // message becomes "[NULL]".
            val exception = JavascriptException(JSStackTrace.format(message ?: "[NULL]", frameArray))
            exception.setStackTrace(frames)
            if (isFatal) {
                throw exception
            } else {
                FirebaseCrashlytics.getInstance().recordException(exception)
            }
        }
    }
}
