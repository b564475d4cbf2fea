/*
 * Declares a tagged logging contract with five levels, each method taking a tag and message and
 * returning an int.
 */
package others.log;

public interface Logger {
    int d(String tag, String message);

    int i(String tag, String message);

    int e(String tag, String message);

    int w(String tag, String message);

    int v(String tag, String message);

    /**
     * These overloads repeat the five levels, also passing a Throwable along with the message.
     */
    int d(String tag, String message, Throwable e);

    int i(String tag, String message, Throwable e);

    int e(String tag, String message, Throwable e);

    int w(String tag, String message, Throwable e);

    int v(String tag, String message, Throwable e);
}
