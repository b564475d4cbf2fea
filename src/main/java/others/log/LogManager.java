/*
 * Holds one static, replaceable Logger; getLogger returns whatever setLogger last stored.
 */
package others.log;

public final class LogManager {
    private static Logger logger = new LoggerDefault();

    public static void setLogger(Logger l) {
        logger = l;
    }

    public static Logger getLogger() {
        return logger;
    }
}
