/*
 * Keeps a static table that maps an address string to its translated form. The table is filled
 * from a properties file when the class is initialized. Translation is enabled only if the
 * configured path is set and the file exists; otherwise getTranslation returns null. main prints
 * the loaded table and one sample lookup.
 */
package jeus.transaction.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import jeus.util.JeusRuntimeException;
import jeus.util.properties.JeusTMProperties;

public class NetworkAddressTranslation {
    private static final ConcurrentHashMap<String, String> NAT_TABLE = new ConcurrentHashMap<String, String>();
    private static final File PROPERTIES_FILE =
            JeusTMProperties.NAT_PROPERTIES_PATH == null ? null : new File(JeusTMProperties.NAT_PROPERTIES_PATH);
    private static boolean ENABLED;

    // load NAT table when firstly loaded.
    static {
        try {
            if (PROPERTIES_FILE != null && PROPERTIES_FILE.exists()) {
                ENABLED = true;
                load();
            } else {
                ENABLED = false;
            }
        } catch (Throwable t) {
            throw new JeusRuntimeException(t);
        }
    }

    private static void load() throws IOException {
        if (ENABLED == false) {
            return;
        }

        Properties properties = new Properties();
        FileInputStream in = new FileInputStream(PROPERTIES_FILE);
        try {
            properties.load(in);
        } finally {
            in.close();
            in = null;
        }

        // The table is cleared only after the whole file has been read.
        NAT_TABLE.clear();

        Enumeration<?> keys = properties.propertyNames();
        while (keys.hasMoreElements()) {
            // Keys and values are trimmed before they are stored. getTranslation does not trim its
            // argument, so a lookup must pass the address without surrounding spaces.
            String key = ((String) keys.nextElement()).trim();
            String value = properties.getProperty(key).trim();

            NAT_TABLE.put(key, value);
        }
    }

    /**
     * Returns null in three cases: translation is disabled, origin is null, or the address has no
     * entry.
     */
    public static String getTranslation(String origin) {
        if (ENABLED == false) {
            return null;
        }

        if (origin == null) {
            return null;
        }

        return NAT_TABLE.get(origin);
    }

    public static void main(String[] args) {
        for (String key : NAT_TABLE.keySet()) {
            String value = NAT_TABLE.get(key);
            System.out.println("key=" + key + ", value=" + value);
        }

        System.out.println(getTranslation("203.0.113.10"));
    }
}
