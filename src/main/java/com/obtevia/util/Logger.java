/*
 * Static wrappers over android.util.Log at verbose, debug, warning and error levels, each skipped
 * when the logging flag is off. Every call builds its tag from the first argument through getTag.
 * The overloads that take only a Throwable log it with the fixed message "stack: ". The Class
 * overloads give the same tag as the Object ones and are chosen only when the argument's static
 * type is Class.
 */
package com.obtevia.util;

public class Logger {

    /**
     * Starts true and no method here changes it, so every call reaches Log.
     */
    private static boolean isLoggingEnabled = true;

    /**
     * A Class gives its simple name and a String is used as the tag itself. Any other object gives
     * its runtime class's simple name, which is empty for an anonymous class. A null argument
     * throws NullPointerException at getClass.
     */
    private static String getTag(final Object c) {
        String tag;
        if (c instanceof Class<?>) {
            tag = ((Class<?>) c).getSimpleName();
        } else if (c instanceof String) {
            tag = (String) c;
        } else {
            tag = c.getClass().getSimpleName();
        }
        return tag;
    }

    public static void v(final Object c, final String msg) {
        if (isLoggingEnabled) {
            android.util.Log.v(getTag(c), msg);
        }
    }

    public static void v(final Object c, final Throwable th) {
        if (isLoggingEnabled) {
            android.util.Log.v(getTag(c), "stack: ", th);
        }
    }

    public static void d(final Object c, final String msg) {
        if (isLoggingEnabled) {
            android.util.Log.d(getTag(c), msg);
        }
    }

    public static void d(final Object c, final Throwable th) {
        if (isLoggingEnabled) {
            android.util.Log.d(getTag(c), "stack: ", th);
        }
    }

    public static void d(final Class<?> c, final String msg) {
        if (isLoggingEnabled) {
            android.util.Log.d(getTag(c), msg);
        }
    }

    public static void d(final Class<?> c, final Throwable th) {
        if (isLoggingEnabled) {
            android.util.Log.d(getTag(c), "stack: ", th);
        }
    }

    public static void e(final Object c, final String msg) {
        if (isLoggingEnabled) {
            android.util.Log.e(getTag(c), msg);
        }
    }

    public static void e(final Object c, final Throwable th) {
        if (isLoggingEnabled) {
            android.util.Log.e(getTag(c), "stack: ", th);
        }
    }

    public static void e(final Class<?> c, final String msg) {
        if (isLoggingEnabled) {
            android.util.Log.e(getTag(c), msg);
        }
    }

    public static void e(final Class<?> c, final Throwable th) {
        if (isLoggingEnabled) {
            android.util.Log.e(getTag(c), "stack: ", th);
        }
    }

    public static void w(final Object c, final String msg) {
        if (isLoggingEnabled) {
            android.util.Log.w(getTag(c), msg);
        }
    }

    public static void w(final Object c, final Throwable th) {
        if (isLoggingEnabled) {
            android.util.Log.w(getTag(c), "stack: ", th);
        }
    }

    /**
     * Only the warning level accepts a message together with a Throwable; the other levels pair
     * the Throwable with "stack: ".
     */
    public static void w(final Object c, final String msg, Throwable th) {
        if (isLoggingEnabled) {
            android.util.Log.w(getTag(c), msg, th);
        }
    }

    public static void w(final Class<?> c, final String msg) {
        if (isLoggingEnabled) {
            android.util.Log.w(getTag(c), msg);
        }
    }

    public static void w(final Class<?> c, final String msg, Throwable th) {
        if (isLoggingEnabled) {
            android.util.Log.w(getTag(c), msg, th);
        }
    }

    public static void stack(final Class<?> c) {
        if (isLoggingEnabled) {
            // Logs a new RuntimeException with an empty message so the debug output shows the
            // caller's current stack trace without anything being thrown.
            android.util.Log.d(getTag(c), "", new RuntimeException("stack"));
        }
    }

    public static void stack(final Object c) {
        if (isLoggingEnabled) {
            android.util.Log.d(getTag(c), "", new RuntimeException("stack"));
        }
    }
}
