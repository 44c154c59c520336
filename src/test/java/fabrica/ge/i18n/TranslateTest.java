/*
 * Checks how Translate chooses among its offered languages for a locale, and looks tags up in a
 * properties file on the test classpath.
 */
package fabrica.ge.i18n;

import static org.junit.Assert.assertEquals;

import fabrica.ge.files.StandardFile;

import java.io.File;
import java.util.Locale;

import org.junit.Test;

public class TranslateTest {

    @Test
    public void picksTheLanguageFromTheLocaleAndLooksTagsUp() throws Exception {
        // de_AT is not offered, so the plain language de is chosen.
        Translate translate = new Translate(new Locale("de", "AT"), "en", "de_DE", "de");
        assertEquals("de", translate.getLanguage());
        translate.loadFromFile(new StandardFile(new File(getClass().getResource("translation.properties").toURI())));
        assertEquals("Los geht\u2019s", translate.get("menu.start"));
        // A missing tag comes back as its name in brackets.
        assertEquals("[menu.quit]", translate.get("menu.quit"));

        // language_country first; an unknown language falls back to English
        assertEquals("de_DE", new Translate(Locale.GERMANY, "de", "de_DE").getLanguage());
        assertEquals("en", new Translate(Locale.FRANCE, "de", "es").getLanguage());
    }
}
