/*
 * Holds the messages of one chosen language, loaded from a properties file whose keys carry a
 * language suffix. A constructor fixes the language, and loadFromFile fills the tag map with the
 * entries for that language. get and format look tags up, falling back to a default or to the tag
 * in brackets. With debug on, each missing tag is recorded with its caller, and dispose prints
 * these as property lines to fill in before it empties the map.
 */
package fabrica.ge.i18n;

import fabrica.ge.Ge;
import fabrica.ge.files.File;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Using a simple properties file direct access to the messages for one specific language
 */
public class Translate {
    static final String DEFAULT_LANGUAGE = "en";
    final String language;
    final HashMap<String, String> translation;
    HashMap<String, String> missing;
    boolean debug;

    public Translate() {
        this(DEFAULT_LANGUAGE);
    }

    public Translate(String language) {
        this.language = language;
        translation = new HashMap<String, String>();
    }

    /**
     * Picks the best offered language for the locale: an exact language_country match wins, then
     * the first exact language code, then the first entry starting with the language code, and
     * otherwise en. For locale pt_BR with offered {"pt", "pt_PT"} there is no exact match, so pt
     * is chosen; with only {"pt_PT"} offered, the prefix rule picks pt_PT.
     */
    public Translate(Locale locale, String... languages) {
        String l = locale.getLanguage();
        String c = locale.getCountry();
        String lc = l + "_" + c;
        String perfect = null;
        String language = null;
        String close = null;
        String chosen = null;
        for (String s : languages) {
            // is it the perfect match (language_country)
            if (s.equals(lc)) {
                perfect = s;
                break;
            }
            if (language == null && s.equals(l)) {
                // than the language
                language = s;
            }
            if (close == null && s.startsWith(l)) {
                // distant language match
                close = s;
            }
        }

        if (perfect != null) {
            chosen = perfect;
        } else if (language != null) {
            chosen = language;
        } else if (close != null) {
            chosen = close;
        } else {
            chosen = DEFAULT_LANGUAGE;
        }
        this.language = chosen;
        translation = new HashMap<String, String>();
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void loadFromFile(File file) {
        Properties prop = new Properties();
        // A file that cannot be read is logged and leaves the map as it was, since the empty
        // properties add nothing.
        try (InputStream stream = file.read()) {
            prop.load(new InputStreamReader(stream, "UTF8"));
        } catch (Exception e) {
            Ge.log.e("Unable to load language file: " + file, e);
        }
        String langPostfix = "." + language;
        for(Map.Entry<Object, Object> entry : prop.entrySet()) {
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            // only keys ending with the language postfix belong to this language
            int end = key.endsWith(langPostfix) ? key.length() - langPostfix.length() : -1;
            if (end > 1) {
                // Loading several files merges them, and a later value replaces an earlier one for
                // the same tag.
                translation.put(key.substring(0, end), value);
            }
        }
    }

    public String getLanguage() {
        return language;
    }

    public String get(String tag) {
        return get(tag, null);
    }

    public String get(String tag, String defaultValue) {
        String text = translation.get(tag);
        if (text == null) {
            if (debug) {
                if (missing == null) {
                    missing = new HashMap<String, String>();
                }
                StackTraceElement[] trace = Thread.currentThread().getStackTrace();
                // Frame 0 is getStackTrace and frame 1 is this method, which get(tag) and format
                // may call in turn, so the first frame outside Translate is the caller.
                int caller = 2;
                while (trace[caller].getClassName().equals(Translate.class.getName())) {
                    caller++;
                }
                String line = String.format("%s - %s - %s():%d", trace[caller].getClassName(), trace[caller].getFileName(), trace[caller].getMethodName(), trace[caller].getLineNumber());
                // Only the most recent caller is kept for each missing tag.
                missing.put(tag, line);
            }
            // Without a default, the tag is returned in brackets, so a missing message stays
            // visible in the output.
            if (defaultValue == null) {
                text =  "[" + tag + "]";
            } else {
                text = defaultValue;
            }
        }
        return text;
    }

    public String format(String tag, Object... params) {
        // A missing tag formats the bracketed tag itself, with the params applied to it.
        return String.format(get(tag), params);
    }

    public void dispose() {
        if (debug) {
            if (missing != null) {
                System.err.println("Missing translation tags:");
                String postFix = "." + language;
                for (Map.Entry<String, String> entry : missing.entrySet()) {
                    // Each line is the tag, the language suffix and an equals sign, the key shape
                    // that loadFromFile reads.
                    System.err.println(entry.getKey() + postFix + " = ");
                }
                missing = null;
            }
        }
        // After dispose, every lookup falls back to its default until a file is loaded again.
        translation.clear();
    }
}
