/*
 * Holds engine-wide state in static fields: the log tag, a running flag, the log, and the files,
 * translate and commander services. The log starts as a DefaultLog; the other three services stay
 * null until startup code assigns them.
 */
package fabrica.ge;

import fabrica.ge.command.Commander;
import fabrica.ge.files.Files;
import fabrica.ge.i18n.Translate;
import fabrica.ge.utils.DefaultLog;
import fabrica.ge.utils.Log;

/**
 * Global variables for easy accessing them anywhere.
 */
public class Ge {
    public static String TAG = "GE";

    public static boolean running = true;

    public static Log log = new DefaultLog();
    public static Files files;
    public static Translate translate;
    public static Commander commander;

    private Ge() {}

    /**
     * All three translate helpers delegate to translate, so it must be set before any of them is
     * called.
     */
    public static String translate(String tag) {
    	return translate.get(tag);
    }
    
    public static String translateFormat(String tag, Object ... params) {
        return translate.format(tag, params);
    }

    public static String translate(String tag, String defaultValue) {
        return translate.get(tag, defaultValue);
    }
}
