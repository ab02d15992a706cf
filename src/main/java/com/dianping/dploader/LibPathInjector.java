/*
 * Adds a directory to the native library search path of an Android class loader at runtime, using
 * reflection on the private DexPathList of a BaseDexClassLoader. getPathList fetches that
 * DexPathList, and inject passes it first to addNativePathElement and then to addNativeDir. Each
 * helper chooses field names, field types and constructors by Build.VERSION.SDK_INT, because the
 * internal layout differs between releases. Failures come back either as false or as reflection
 * exceptions the caller must handle.
 */
package com.dianping.dploader;

import android.os.Build;
import android.text.TextUtils;

import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

public class LibPathInjector {

    static {
        com.meituan.android.paladin.b.a("");
    }

    /**
     * Reads the private pathList field declared on BaseDexClassLoader, so the argument must be an
     * instance of that class or a subclass; otherwise Field.get throws IllegalArgumentException.
     */
    public static Object getPathList(Object baseDexClassLoader)
            throws IllegalAccessException, NoSuchFieldException, ClassNotFoundException {
        Field pathListField = Class.forName("dalvik.system.BaseDexClassLoader").getDeclaredField("pathList");
        pathListField.setAccessible(true);
        return pathListField.get(baseDexClassLoader);
    }

    // Adds dir to the native library search path of the given DexPathList.
    public static boolean inject(Object pathList, String dir)
            throws NoSuchFieldException, IllegalAccessException, NoSuchMethodException,
            InstantiationException, InvocationTargetException {
        boolean result = true;
        // A null pathList or an empty dir yields false and changes nothing.
        if (pathList != null && !TextUtils.isEmpty(dir)) {
            // The path element is added first, and if that fails the directory list is left
            // untouched.
            if (!addNativePathElement(pathList, dir)) {
                return false;
            }
            // Parsed as (addNativeDir(...) || SDK >= M) ? result : false, so addNativeDir always
            // runs, but its false only counts below API 23: on API 21 a null directory array gives
            // false, while on API 28 an empty list is ignored and true is returned.
            result = addNativeDir(pathList, dir) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? result : false;

            return result;
        } else {
            return false;
        }
    }

    /**
     * Appends dir after every existing directory. Below API 23 the field is a File[] replaced by a
     * copy one slot longer; from API 23 it is a list changed in place. A null or empty original
     * returns false.
     */
    public static boolean addNativeDir(Object pathList, String dir) throws IllegalAccessException, NoSuchFieldException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Field nativeLibraryDirectoriesField = pathList.getClass().getDeclaredField("nativeLibraryDirectories");
            nativeLibraryDirectoriesField.setAccessible(true);
            File[] origNativeLibraryDirectories = (File[]) nativeLibraryDirectoriesField.get(pathList);
            if (origNativeLibraryDirectories == null || origNativeLibraryDirectories.length == 0) {
                return false;
            }
            File[] newNativeLibraryDirectories = new File[origNativeLibraryDirectories.length + 1];
            System.arraycopy(origNativeLibraryDirectories, 0, newNativeLibraryDirectories, 0,
                    origNativeLibraryDirectories.length);
            newNativeLibraryDirectories[origNativeLibraryDirectories.length] = new File(dir);
            nativeLibraryDirectoriesField.set(pathList, newNativeLibraryDirectories);
        } else {
            Field nativeLibraryDirectoriesField = pathList.getClass().getDeclaredField("nativeLibraryDirectories");
            nativeLibraryDirectoriesField.setAccessible(true);
            ArrayList<File> origNativeLibraryDirectories = (ArrayList<File>) nativeLibraryDirectoriesField.get(pathList);
            if (origNativeLibraryDirectories == null || origNativeLibraryDirectories.size() == 0) {
                return false;
            }
            origNativeLibraryDirectories.add(new File(dir));
            nativeLibraryDirectoriesField.set(pathList, origNativeLibraryDirectories);
        }
        return true;
    }

    /**
     * Below API 23 no branch matches, and true is returned without any change.
     */
    public static boolean addNativePathElement(Object pathList, String dir)
            throws NoSuchMethodException, InvocationTargetException,
            IllegalAccessException, NoSuchFieldException, InstantiationException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 DexPathList's own addNativePath takes a collection of directory strings
            // and builds the elements itself.
            Method addNativePath = pathList.getClass().getDeclaredMethod("addNativePath", Collection.class);
            Collection<String> libDirs = new ArrayList<>();
            libDirs.add(dir);
            addNativePath.invoke(pathList, libDirs);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Field nativeLibraryPathElementsField = pathList.getClass().getDeclaredField("nativeLibraryPathElements");
            nativeLibraryPathElementsField.setAccessible(true);
            Object[] origNativeLibraryPathElements = (Object[]) nativeLibraryPathElementsField.get(pathList);
            // The first entry supplies the element class, so an empty or null array cannot be
            // extended.
            if (origNativeLibraryPathElements == null || origNativeLibraryPathElements.length == 0) {
                return false;
            }
            // Using the runtime class of an existing entry gives the new array that element type
            // instead of plain Object[], which the field's declared array type would reject.
            Object[] newNativeLibraryPathElements = (Object[]) Array.newInstance(origNativeLibraryPathElements[0].getClass(), origNativeLibraryPathElements.length + 1);

            System.arraycopy(origNativeLibraryPathElements, 0, newNativeLibraryPathElements, 0,
                    origNativeLibraryPathElements.length);

            // If no nested class is named NativeLibraryElement, the new last slot stays null.
            for (Class clazz : pathList.getClass().getDeclaredClasses()) {
                if ("NativeLibraryElement".equals(clazz.getSimpleName())) {
                    Constructor constructor = clazz.getConstructor(File.class);
                    constructor.setAccessible(true);
                    newNativeLibraryPathElements[origNativeLibraryPathElements.length] = constructor.newInstance(new File(dir));
                }
            }

            nativeLibraryPathElementsField.set(pathList, newNativeLibraryPathElements);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Field nativeLibraryPathElementsField = pathList.getClass().getDeclaredField("nativeLibraryPathElements");
            nativeLibraryPathElementsField.setAccessible(true);
            Object[] origNativeLibraryPathElements = (Object[]) nativeLibraryPathElementsField.get(pathList);
            if (origNativeLibraryPathElements == null || origNativeLibraryPathElements.length == 0) {
                return false;
            }
            Object[] newNativeLibraryPathElements = (Object[]) Array.newInstance(origNativeLibraryPathElements[0].getClass(), origNativeLibraryPathElements.length + 1);

            System.arraycopy(origNativeLibraryPathElements, 0, newNativeLibraryPathElements, 0,
                    origNativeLibraryPathElements.length);
            for (Class clazz : pathList.getClass().getDeclaredClasses()) {
                if ("Element".equals(clazz.getSimpleName())) {
                    // Before API 26 the nested class is Element, built from the directory, true
                    // for the boolean flag, and null for the other File and the DexFile.
                    Constructor constructor = clazz.getConstructor(File.class, boolean.class, File.class, DexFile.class);
                    constructor.setAccessible(true);
                    newNativeLibraryPathElements[origNativeLibraryPathElements.length] = constructor.newInstance(new File(dir), true, null, null);
                }
            }

            nativeLibraryPathElementsField.set(pathList, newNativeLibraryPathElements);
        }
        return true;
    }
}
