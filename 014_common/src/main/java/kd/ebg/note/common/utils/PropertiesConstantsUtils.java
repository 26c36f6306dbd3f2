package kd.ebg.note.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Fixed texts the bank plug-ins use (file headers, region names, refusal reasons), read once from
 * the class path resource ebg-note-constants.properties (UTF-8).
 */
public class PropertiesConstantsUtils {

    static final String RESOURCE = "ebg-note-constants.properties";

    /**
     * Read once, when the class is first initialized. Changes to the resource need a restart.
     */
    private static final Properties PROPERTIES = load();

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = PropertiesConstantsUtils.class.getClassLoader().getResourceAsStream(RESOURCE)) {
            // A missing resource leaves the table empty, so every lookup then returns its key.
            if (in != null) {
                // Read as UTF-8 through a Reader; Properties.load on a raw stream assumes
                // ISO-8859-1.
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + RESOURCE, e);
        }
        return properties;
    }

    /**
     * The text of the key; a key that is not in the resource gives the key itself, so callers
     * never get null.
     */
    public static String getValue(String key) {
        return PROPERTIES.getProperty(key, key);
    }
}
