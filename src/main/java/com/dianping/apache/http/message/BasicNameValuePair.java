/*
 * Holds a required name and an optional value that cannot change after construction. toString,
 * equals and hashCode each handle a null value, so two pairs with the same name and equal or
 * both-null values are equal and hash alike.
 */
package com.dianping.apache.http.message;

import com.dianping.apache.http.NameValuePair;

/**
 * An immutable name and value pair.
 */
public class BasicNameValuePair implements NameValuePair {

    private final String name;
    private final String value;

    public BasicNameValuePair(String name, String value) {
        // Only the name is checked; a null value is accepted.
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // A pair with a null value prints only its name, so ("a", null) prints a and ("a", "b")
        // prints a=b.
        return value == null ? name : name + "=" + value;
    }

    @Override
    public boolean equals(Object o) {
        // Any NameValuePair implementation, not only this class, can compare equal to this pair.
        if (!(o instanceof NameValuePair)) {
            return false;
        }
        NameValuePair p = (NameValuePair) o;
        return name.equals(p.getName()) && (value == null ? p.getValue() == null : value.equals(p.getValue()));
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + (value == null ? 0 : value.hashCode());
    }
}
