package com.calrevia.accurate.weather.forecast.radar.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Helper class for Json related operation
 */
public class JsonUtils {

    /**
     * Returns null for null json, or when parsing fails with JsonSyntaxException, whose trace is printed.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        T res = null;
        if (json != null) {
            try {
                // support parse generic type
                Gson gson = new Gson();
                res = gson.fromJson(json, new GenericType(classOfT));
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return res;
    }


    /**
     * Reports type both as raw type and as its only type argument, with no owner.
     * GenericType(List.class) therefore stands for List<List>.
     */
    public static class GenericType<T> implements ParameterizedType {

        private Class<T> type;

        public GenericType(Class<T> type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{type};
        }

        @Override
        public Type getRawType() {
            return type;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }
}
