package fabrica.ge.i18n;

import java.util.Properties;

/**
 * The properties a translation file is read into.
 */
public class PropertiesCompat extends Properties {
}
