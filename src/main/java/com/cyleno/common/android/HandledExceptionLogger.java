/*
 * Reports caught, non-fatal exceptions as exception hits through the Tracker that Analytics
 * provides. One lazily made instance holds a key/value payload that addToTrace fills; logException
 * builds a description with PiqExceptionParser, appends the serialized payload, sends the hit,
 * then clears the payload, so extras apply only to the next report. The parser picks a summary
 * frame from the package of the CyleNo class when one exists.
 */
package com.cyleno.common.android;

import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleno.CyleNo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class HandledExceptionLogger {
    private static final String TAG = HandledExceptionLogger.class.getSimpleName();

    private static HandledExceptionLogger instance;

    /**
     * Created on the first call and reused for the rest of the process.
     */
    public static HandledExceptionLogger getInstance() {

        if (instance == null) {
            instance = new HandledExceptionLogger();
        }

        return instance;
    }

    private HandledExceptionLogger() {
        super();
    }

    /**
     * Extra key/value pairs appended to the next reported exception.
     */
    private Map<String, String> payload = new HashMap<>();

    public void logException(final Throwable throwable) {
        Tracker tracker = Analytics.getInstance().getTracker();

        String description = generateDescription(throwable);

        // setFatal(false) marks the hit as a handled exception rather than a crash.
        tracker.send(new HitBuilders.ExceptionBuilder().setDescription(description).setFatal(false).build());

        // Cleared after sending, so values from addToTrace go with one report only.
        payload.clear();

        Log.i("LOGGING REMOTE EXCEPTION: " + description);
    }

    public void log(final String message) {
    }

    /**
     * A repeated key replaces its earlier value.
     */
    public void addToTrace(final String key, final String value) {
        payload.put(key, value);
    }

    private String generateDescription(final Throwable throwable) {
        StringBuilder builder = new StringBuilder();

        String description = new PiqExceptionParser().getDescription(Thread.currentThread().getName(), throwable);

        builder.append(description);

        // The payload goes on its own line after the description and stack trace text.
        if (!payload.isEmpty()) {
            builder.append("\n");
            builder.append(SerializationUtil.serializeMap(payload));
        }
        return builder.toString();
    }

    public static class PiqExceptionParser implements ExceptionParser {
        public String getDescription(String threadName, Throwable t) {
            // Only one level of cause is unwrapped, so a wrapped exception reports its inner one;
            // deeper causes appear only in the printed trace.
            if (t.getCause() != null) {
                t = t.getCause();
            }
            String exceptionThreadDescriptionString = (threadName == null) ? "" : "[" + threadName + "]";

            String className = "N/A";
            String methodName = "N/A";
            int lineNumber = -1;
            String exceptionMessage = t.getMessage();

            String stackTrace = "";

            StackTraceElement[] elements = t.getStackTrace();
            if (elements != null && elements.length > 0) {
                final Writer result = new StringWriter();
                final PrintWriter printWriter = new PrintWriter(result);
                t.printStackTrace(printWriter);

                stackTrace = result.toString();

                StackTraceElement ste = getBestStackTraceElement(t);
                if (ste != null) {
                    className = ste.getClassName();
                    methodName = ste.getMethodName();
                    lineNumber = ste.getLineNumber();
                }
            }

            // Example: "com.x.Foo::bar#42 boom [main]" followed by the full trace on the next
            // line; with no frames the head reads "N/A::N/A#-1" with an empty trace, and a null
            // message prints as "null".
            return String.format("%s::%s#%d %s %s\n%s",
                    className, methodName, lineNumber, exceptionMessage, exceptionThreadDescriptionString, stackTrace);
        }

        protected StackTraceElement getBestStackTraceElement(final Throwable throwable) {

            StackTraceElement[] elements = throwable.getStackTrace();

            if (elements == null || elements.length == 0) {
                return null;
            }

            // Prefer the first frame from the SDK's own package
            String piqPackageName = CyleNo.class.getPackage().getName();

            for (StackTraceElement element : elements) {

                String className = element.getClassName();

                if (className.startsWith(piqPackageName)) {
                    return element;
                }
            }

            // Falls back to the top frame when no class name starts with that package name.
            return elements[0];
        }
    }
}
