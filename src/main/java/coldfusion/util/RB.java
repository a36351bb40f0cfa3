/*
 * Looks up a localized message for a class by loading the "RB" resource bundle from that class's
 * package and filling the message's numbered placeholders.
 */
package coldfusion.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Message lookup: reads a key from the resource bundle named RB in the package of the given class.
 */
public class RB {

    /**
     * Returns the message for the key, with {0}, {1}, ... filled from the arguments.
     */
    public static String getString(Class<?> owner, String key, Object... args) {
        ResourceBundle bundle = ResourceBundle.getBundle(owner.getPackage().getName() + ".RB");
        // A missing key throws MissingResourceException. MessageFormat treats a single quote as an
        // escape, so a literal apostrophe in a message must be doubled.
        return MessageFormat.format(bundle.getString(key), args);
    }
}
