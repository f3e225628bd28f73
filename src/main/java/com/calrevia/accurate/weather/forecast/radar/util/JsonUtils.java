package com.calrevia.accurate.weather.forecast.radar.util;

import com.google.b.e;
import com.google.b.r;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Helper class for Json related operation
 */
public class JsonUtils {

    /**
     * Returns null for null json, or when parsing fails with r, which is handed to a_2.a.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        T res = null;
        if (json != null) {
            try {
                // support parse generic type
                e gson = new e();
                res = gson.a(json, (Type) new GenericType(classOfT));
            } catch (r e) {
                com.google.a.a.a.a.a.a_2.a(e);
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
