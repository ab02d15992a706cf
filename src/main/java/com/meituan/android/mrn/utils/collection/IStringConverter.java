package com.meituan.android.mrn.utils.collection;

/**
 * Turns values of one type into text and back, for stores that keep text only.
 */
public interface IStringConverter<T> {

    IStringConverter<String> DEFAULT_STRING_CONVERTER = new IStringConverter<String>() {
        @Override
        public String toString(String value) {
            return value;
        }

        @Override
        public String fromString(String s) {
            return s;
        }
    };

    String toString(T value);

    T fromString(String s);
}
