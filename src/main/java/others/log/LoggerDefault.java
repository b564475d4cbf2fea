/*
 * Implements Logger by passing each tag, message and optional Throwable straight to the
 * android.util.Log method of the same level. Each call returns Log's result, which is the number
 * of bytes written.
 */
package others.log;

import android.util.Log;

/**
 * The default Logger: hands every call to android.util.Log.
 */
public class LoggerDefault implements Logger {
    @Override
    public int d(String tag, String message) {
        return Log.d(tag, message);
    }

    @Override
    public int i(String tag, String message) {
        return Log.i(tag, message);
    }

    @Override
    public int e(String tag, String message) {
        return Log.e(tag, message);
    }

    @Override
    public int w(String tag, String message) {
        return Log.w(tag, message);
    }

    @Override
    public int v(String tag, String message) {
        return Log.v(tag, message);
    }

    /**
     * In the Throwable overloads, Log appends the exception's stack trace to the message.
     */
    @Override
    public int d(String tag, String message, Throwable e) {
        return Log.d(tag, message, e);
    }

    @Override
    public int i(String tag, String message, Throwable e) {
        return Log.i(tag, message, e);
    }

    @Override
    public int e(String tag, String message, Throwable e) {
        return Log.e(tag, message, e);
    }

    @Override
    public int w(String tag, String message, Throwable e) {
        return Log.w(tag, message, e);
    }

    @Override
    public int v(String tag, String message, Throwable e) {
        return Log.v(tag, message, e);
    }
}
