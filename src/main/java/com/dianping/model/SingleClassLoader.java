package com.dianping.model;

/**
 * The class loader given to Parcel.readParcelable for a field of one model class: it hands back
 * that class and leaves every other name to the class's own loader.
 */
public class SingleClassLoader extends ClassLoader {

    private final Class<?> target;

    public SingleClassLoader(Class<?> target) {
        super(target.getClassLoader());
        this.target = target;
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        if (target.getName().equals(name)) {
            return target;
        }
        return super.loadClass(name);
    }
}
