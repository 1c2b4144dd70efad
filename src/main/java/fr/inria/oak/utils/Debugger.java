package fr.inria.oak.utils;

import org.apache.log4j.Logger;

public class Debugger {

    private static Logger log = Logger.getLogger(Debugger.class);
    /**
     * Starts false, so nothing is logged until turnOn or setEnabled(true) is called; the flag is
     * shared by all callers.
     */
    private static boolean enabled;

    public static void log(String msg) {
        if (enabled) {
            log.debug(msg);
        }
    }

    public static void setEnabled(boolean enabled) {
        Debugger.enabled = enabled;
    }

    public static void turnOn() {
        enabled = true;
    }

    public static void turnOff() {
        enabled = false;
    }
}
