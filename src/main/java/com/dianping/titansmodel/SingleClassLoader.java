package com.dianping.titansmodel;

/**
 * The class loader a Parcel reads one model type's array with.
 */
public class SingleClassLoader extends ClassLoader {
    private final Class<?> type;

    public SingleClassLoader(Class<?> type) {
        super(type.getClassLoader());
        this.type = type;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (type.getName().equals(name)) {
            return type;
        }
        return super.loadClass(name, resolve);
    }
}
