package fr.inria.oak.utils;

import org.apache.log4j.Logger;

public class Debugger {

    private static Logger log = Logger.getLogger(Debugger.class);
    /**
     * Starts false, so nothing is logged until turnOn or setFlag(true) is called; the flag is
     * shared by all callers.
     */
    private static boolean flag;

    public static void log(String msg) {
        if (flag) {
            log.debug(msg);
        }
    }

    public static void setFlag(boolean flag) {
        Debugger.flag = flag;
    }

    public static void turnOn() {
        flag = true;
    }

    public static void turnOff() {
        flag = false;
    }
}
