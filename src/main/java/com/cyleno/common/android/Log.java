/*
 * Wraps android.util.Log under one tag, prefixing each message with the thread name and the class
 * and method of the first caller outside this class. Debug, info and verbose output, plus
 * method-entry and stack-trace logging, depend on a switch that starts from
 * BuildType.IS_DEVELOPMENT and can be changed at runtime; warnings and errors are passed on
 * regardless. The assertion helpers log and throw AssertionError only while BuildType reports
 * development mode, and do nothing otherwise.
 */
package com.cyleno.common.android;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.Toast;

import java.lang.reflect.Method;

public class Log {
    /**
     * Not final, so setIsLoggingEnabled overrides the build default for every later call.
     */
    private static boolean IS_LOGGING_ENABLED = BuildType.IS_DEVELOPMENT;
    private static final String CLASS_NAME = Log.class.getName();

    private static final String PIQ = "piq";

    /**
     * Reflective handle to Throwable.getStackTrace, looked up once; if the lookup fails it stays
     * null, the invoke below throws, and getClassAndMethodName returns "" through its catch.
     */
    private static Method getStackTraceElementMethod;

    static {
        try {
            getStackTraceElementMethod = Throwable.class.getDeclaredMethod("getStackTrace");
            getStackTraceElementMethod.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setIsLoggingEnabled(boolean isLoggingEnabledIn) {
        IS_LOGGING_ENABLED = isLoggingEnabledIn;
    }

    public static boolean isIsLoggingEnabled() {
        return IS_LOGGING_ENABLED;
    }

    /**
     * In development mode, throws an AssertionError if the caller was invoked from the named method.
     * 
     * @param fromMethodName the name of the calling method to catch
     * @param text the exception text
     */
    public static void debugAssertNotCalledFrom(String fromMethodName, String text) {
        if (BuildType.isInPiqDevelopmentMode()) {
            Throwable throwable = new Throwable();
            StackTraceElement[] stackTrace = throwable.getStackTrace();
            // Frame 0 is this method and frame 1 its direct caller, so frame 2 is whoever called
            // the caller. Only method names are compared, so a method of that name in any class
            // matches.
            if (stackTrace.length > 2 && stackTrace[2].getMethodName().equals(fromMethodName)) {
                e("_VC_ASSERTION" + text);
                throw new AssertionError(text);
            }
        }
    }

    public static void debugAssert(String text) {
        if (BuildType.isInPiqDevelopmentMode()) {
            // In development mode this always logs an error and throws; the boolean overloads
            // reach it only when their condition is false. AssertionError is an Error, so catch
            // blocks for Exception do not stop it.
            e(getCurrentStackDescription() + "ASSERTION: " + text);
            throw new AssertionError(text);
        }
    }

    public static void debugAssert(boolean condition) {
        if (BuildType.isInPiqDevelopmentMode() && !condition) {
            debugAssert(getCurrentStackDescription() + "Assertion failed");
        }
    }

    public static void debugAssert(boolean condition, String text) {
        if (BuildType.isInPiqDevelopmentMode() && !condition) {
            debugAssert(getCurrentStackDescription() + "Assertion failed: " + text);
        }
    }

    public static void showDebugToast(final Context context, final String string) {
        if (BuildType.isInPiqDevelopmentMode()) {
            // Toast.show needs a thread with a Looper, normally the main thread.
            Toast.makeText(context, string, Toast.LENGTH_LONG).show();
        }
    }

    public static void d(String string) {
        d(string, null);
    }

    public static void d(String string, @Nullable Throwable t) {
        if (IS_LOGGING_ENABLED) {
            android.util.Log.d(PIQ, getCurrentStackDescription() + string, t);
        }
    }

    public static void logMethodStart(@Nullable final String parameters) {
        if (IS_LOGGING_ENABLED) {
            String parametersString = parameters == null ? "" : parameters;
            android.util.Log.d(PIQ, getCurrentStackDescription() + "ENTERED. " + parametersString);
        }
    }

    public static void logMethodStart() {
        if (IS_LOGGING_ENABLED) {
            // The null parameters become "", so the logged line ends in "ENTERED. ".
            logMethodStart(null);
        }
    }

    public static void logStackTrace() {
        if (IS_LOGGING_ENABLED) {
            // The new Throwable supplies the current stack, which android.util.Log prints after
            // the message.
            android.util.Log.d(PIQ, "StackTrace: ", new Throwable());
        }
    }

    public static void e(String string) {
        e(string, null);
    }

    public static void e(String string, @Nullable Throwable t) {
        android.util.Log.e(PIQ, getCurrentStackDescription() + string, t);
    }

    public static void w(String string) {
        w(string, null);
    }

    public static void w(String string, @Nullable Throwable t) {
        android.util.Log.w(PIQ, getCurrentStackDescription() + string, t);
    }

    public static void i(String string) {
        i(string, null);
    }

    public static void i(String string, @Nullable Throwable t) {
        if (IS_LOGGING_ENABLED) {
            android.util.Log.i(PIQ, getCurrentStackDescription() + string, t);
        }
    }

    public static void v(String string) {
        v(string, null);
    }

    public static void v(String string, @Nullable Throwable t) {
        if (IS_LOGGING_ENABLED) {
            android.util.Log.v(PIQ, getCurrentStackDescription() + string, t);
        }
    }

    /**
     * Returns the simple class name and method name of the first caller outside this class,
     * separated by an arrow (->)
     * 
     * @return the method
     */
    public static String getClassAndMethodName() {

        try {
            // Frames come from a Throwable made inside this method, so they describe the current
            // call chain.
            StackTraceElement[] stackTrace = (StackTraceElement[]) getStackTraceElementMethod.invoke(new Throwable());

            int n = stackTrace.length;

            // Frame 0 is this method; Log frames are skipped by name so the first outside caller
            // is named.
            for (int i = 1; i < n; i++) {
                StackTraceElement stackTraceElement = stackTrace[i];

                String className = stackTraceElement.getClassName();

                if (className.equals(CLASS_NAME)) {
                    continue;
                }

                // Example: "com.cyleno.Foo" has its last dot at 10, so the name starts at 11 and
                // gives "Foo"; a class with no package gets -1 + 1 = 0 and keeps its full name,
                // and nested classes keep forms like "Foo$1".
                final int lastIndexOfDot = className.lastIndexOf('.') + 1;

                String simpleClassName = className.substring(lastIndexOfDot);

                return simpleClassName + "->" + stackTraceElement.getMethodName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also reached when every frame belongs to this class.
        return "";
    }

    private static String getCurrentStackDescription() {
        String threadName = Thread.currentThread().getName();
        // Example: "[main] MainActivity->onCreate ", with the trailing space keeping it apart from
        // the message.
        return "[" + threadName + "] " + getClassAndMethodName() + " ";
    }
}
