/*
 * A key and value pair that lets a method return a status code together with a result.
 */
package com.dortario.scenari_reader.lib.util;

import java.util.AbstractMap;

/**
 * A Map.Entry built from a key and a value, used to return a status code together with a result.
 */
public class MySimpleEntry<K, V> extends AbstractMap.SimpleEntry<K, V> {
    public MySimpleEntry(K key, V value) {
        super(key, value);
    }
}
