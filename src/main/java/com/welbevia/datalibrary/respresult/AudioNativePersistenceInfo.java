/*
 * Holds a key and a value the page passes for native persistence, with getters only.
 */
package com.welbevia.datalibrary.respresult;

/**
 * The page's native persistence arguments.
 */
public class AudioNativePersistenceInfo {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
