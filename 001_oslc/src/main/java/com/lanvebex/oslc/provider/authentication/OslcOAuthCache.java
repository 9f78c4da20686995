package com.lanvebex.oslc.provider.authentication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Simple OAuth2 auth token store on cache, evicting the eldest entry once the maximum size is exceeded.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class OslcOAuthCache<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = -3846345693980360667L;
    private final int max;

    public OslcOAuthCache(final int max) {
        this.max = max;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return super.size() > this.max;
    }
}
