/*
 * Holds objects in memory in one process-wide instance, in three separate maps addressed by
 * runtime class, by int key or by String key. push stores or replaces, get reads without removing,
 * and pop reads and removes, so a value pushed once is popped once while get can repeat.
 */
package com.calrevia.accurate.weather.forecast.radar.database;

import java.util.HashMap;
import java.util.Map;

public class DataCache {

    private static DataCache instance = null;
    private Map<Class<?>, Object> dataMap = new HashMap<>();
    private Map<Integer, Object> intKeyMap = new HashMap<>();
    private Map<String, Object> stringKeyMap = new HashMap<>();

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static DataCache getInstance() {
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache();
                }
            }
        }
        return instance;
    }

    /**
     * This returns the live map, which is empty until the first push with a String key.
     */
    public Map<String, Object> getStringKeyMap() {
        return stringKeyMap;
    }


    public <T> void push(T data) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }

        // Keyed by the runtime class, so a subclass instance is found only under its own class,
        // not its parent's; null data throws.
        dataMap.put(data.getClass(), data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(Class clazz) {
        Object object = dataMap.get(clazz);

        dataMap.remove(clazz);

        // A missing key gives null; if the stored value is not the caller's T, a
        // ClassCastException arises where the result is assigned.
        return (T) object;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class clazz) {
        return (T) dataMap.get(clazz);
    }


    public <T> void push(int key, T data) {
        if (intKeyMap == null) {
            intKeyMap = new HashMap<>();
        }

        intKeyMap.put(key, data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(int key) {
        Object object = intKeyMap.get(key);

        intKeyMap.remove(key);

        return (T) object;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int key) {
        return (T) intKeyMap.get(key);
    }


    public <T> void push(String key, T data) {
        if (stringKeyMap == null) {
            stringKeyMap = new HashMap<>();
        }

        stringKeyMap.put(key, data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(String key) {
        Object object = stringKeyMap.get(key);

        stringKeyMap.remove(key);

        return (T) object;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) stringKeyMap.get(key);
    }

}
