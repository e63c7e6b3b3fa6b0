package com.fr.general;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The texts shown to people, read by key from /com/fr/general/locale/fr.properties (UTF-8); a key
 * without a text stands for itself.
 */
public class Inter {

    private static final Properties TEXTS = new Properties();

    static {
        // Read once, when the class loads. Without the file every key stands for itself.
        InputStream in = Inter.class.getResourceAsStream("/com/fr/general/locale/fr.properties");
        if (in != null) {
            try {
                // A reader in UTF-8, because Properties.load given a stream reads ISO-8859-1.
                TEXTS.load(new InputStreamReader(in, "UTF-8"));
                in.close();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    private Inter() {
    }

    public static String getLocText(String key) {
        return TEXTS.getProperty(key, key);
    }

    /**
     * The texts of the keys, joined by spaces.
     */
    public static String getLocText(String[] keys) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            // {"A", "B"} gives the text of A, a space, then the text of B. An empty array gives
            // "".
            sb.append(i == 0 ? "" : " ").append(getLocText(keys[i]));
        }
        return sb.toString();
    }

    /**
     * The texts of the keys in turn, each followed by the suffix of its place (when there is one).
     */
    public static String getLocText(String[] keys, String[] suffixes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            sb.append(getLocText(keys[i]));
            // Keys past the end of the suffixes, or all keys when the suffixes are null, get none.
            if (suffixes != null && i < suffixes.length) {
                sb.append(suffixes[i]);
            }
        }
        return sb.toString();
    }
}
