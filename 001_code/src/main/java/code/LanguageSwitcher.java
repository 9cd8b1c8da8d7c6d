/*
 * Loads the "Messages" resource bundle once for the given locale and looks up translated strings
 * by key.
 */
package code;

import java.util.Locale;
import java.util.ResourceBundle;

public class LanguageSwitcher {

    private ResourceBundle bundle;

    public LanguageSwitcher(Locale locale) {
        bundle = ResourceBundle.getBundle("Messages", locale);
    }

    public String getTranslation(String key) {
        return bundle.getString(key);
    }
}
