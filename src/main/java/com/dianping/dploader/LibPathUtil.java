/*
 * Appends a folder to the native library search path of an Android class loader by reflection,
 * branching on the running API level. getPathList reads the private pathList field of
 * BaseDexClassLoader. addLibPath hands one object to addPathToElements and then
 * addPathToDirectories. Both helpers look fields, methods and nested classes up on that object's
 * own class, so it must be the pathList object rather than the loader. Apart from the Android 9
 * branch, which calls addNativePath, each helper places the new folder after every existing entry.
 */
package com.dianping.dploader;

import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

public class LibPathUtil {

    static {
        b.a("8277ec0d602170f6e58cefbad9429264");
    }

    /**
     * 获取 BaseDexClassLoader 的 pathList 字段
     */
    public static Object getPathList(Object classLoader) throws IllegalAccessException, NoSuchFieldException, ClassNotFoundException {
        // The field is looked up on BaseDexClassLoader itself, so it is found for any subclass
        // instance; a loader of another type makes get throw IllegalArgumentException.
        Class<?> baseDextClassLoaderClass = Class.forName("dalvik.system.BaseDexClassLoader");
        Field declaredField = baseDextClassLoaderClass.getDeclaredField("pathList");
        // pathList is private, so without this the read fails with IllegalAccessException.
        declaredField.setAccessible(true);
        return declaredField.get(classLoader);
    }

    /**
     * 把路径加入到 native 库搜索路径，包括 nativeLibraryPathElements 和 nativeLibraryDirectories
     */
    public static boolean addLibPath(Object classLoader, String libFolderPath)
            throws NoSuchFieldException, IllegalAccessException, NoSuchMethodException,
            InstantiationException, InvocationTargetException {
        // A null target or a null or empty path returns false before any reflection runs.
        if (classLoader == null || TextUtils.isEmpty(libFolderPath)) {
            return false;
        }

        // Elements are updated first; if that step returns false the directories are left
        // untouched.
        if (!LibPathUtil.addPathToElements(classLoader, libFolderPath)) {
            return false;
        }

        // From M on, a false result here is ignored and the call still returns true; below M this
        // list is the only thing changed, since addPathToElements has no branch for those levels.
        if (!LibPathUtil.addPathToDirectories(classLoader, libFolderPath)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return false;
            }
        }
        return true;
    }

    /**
     * 将路径加入到 nativeLibraryDirectories
     */
    public static boolean addPathToDirectories(Object loader, String path) throws IllegalAccessException, NoSuchFieldException {
        // Below M the field is a File[], which cannot grow, so a copy one slot longer is built and
        // written back; from M on it is a list that is appended in place. Example: three
        // directories give a four-element array with the new folder at index 3.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //获取 pathList 对象的成员 nativeLibraryDirectories 数组
            Field nativeLibraryDirectoriesField = loader.getClass().getDeclaredField("nativeLibraryDirectories");
            nativeLibraryDirectoriesField.setAccessible(true);
            File[] nativeLibraryDirectories = (File[]) nativeLibraryDirectoriesField.get(loader);
            // An absent or empty array returns false and leaves the field as it was.
            if (nativeLibraryDirectories == null || nativeLibraryDirectories.length == 0) {
                return false;
            }
            //创建一个新数组
            File[] newLibraryDirectories = new File[nativeLibraryDirectories.length + 1];
            //将元素数组的内容拷贝到新数组中
            System.arraycopy(nativeLibraryDirectories, 0, newLibraryDirectories, 0, nativeLibraryDirectories.length);
            //将新的库路径添加到数组末尾
            newLibraryDirectories[nativeLibraryDirectories.length] = new File(path);
            //将新数组赋值给成员变量
            nativeLibraryDirectoriesField.set(loader, newLibraryDirectories);
        } else {
            Field nativeLibraryDirectoriesField = loader.getClass().getDeclaredField("nativeLibraryDirectories");
            nativeLibraryDirectoriesField.setAccessible(true);
            ArrayList<File> nativeLibraryDirectories = (ArrayList<File>) nativeLibraryDirectoriesField.get(loader);
            // An empty list also returns false, so the folder is never added as the only entry.
            if (nativeLibraryDirectories == null || nativeLibraryDirectories.size() == 0) {
                return false;
            }
            nativeLibraryDirectories.add(new File(path));
            // add already changed the list in place; setting the field again stores the same
            // reference.
            nativeLibraryDirectoriesField.set(loader, nativeLibraryDirectories);
        }
        return true;
    }

    /**
     * 将路径加入到 nativeLibraryPathElements
     */
    public static boolean addPathToElements(Object loader, String path)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException,
            NoSuchFieldException, InstantiationException {
        //Android 9 及以上直接反射调用 addNativePath 方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getDeclaredMethod finds only a method declared on the object's own class that takes
            // a single Collection parameter.
            Method addNativePathMethod = loader.getClass().getDeclaredMethod("addNativePath", Collection.class);

            // The path is wrapped in a one-element list to match that Collection parameter.
            Collection<String> nativeLibraryPaths = new ArrayList<>();
            nativeLibraryPaths.add(path);

            // This branch returns true unless the lookup or the call throws; an exception raised
            // inside addNativePath arrives wrapped in InvocationTargetException.
            addNativePathMethod.invoke(loader, nativeLibraryPaths);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //获取 pathList 对象的成员 nativeLibraryPathElements 数组
            Field nativeLibraryPathElementsField = loader.getClass().getDeclaredField("nativeLibraryPathElements");
            nativeLibraryPathElementsField.setAccessible(true);
            Object nativeLibraryPathElements[] = (Object[]) nativeLibraryPathElementsField.get(loader);

            // An empty array returns false; element 0 is also needed below to learn the runtime
            // element type for the new array.
            if (nativeLibraryPathElements == null || nativeLibraryPathElements.length == 0) {
                return false;
            }

            //创建长度加一的新数组
            Object nativeLibraryPathsObj = Array.newInstance(nativeLibraryPathElements[0].getClass(), nativeLibraryPathElements.length + 1);

            //将元素数组的内容拷贝到新数组中
            System.arraycopy(nativeLibraryPathElements, 0, nativeLibraryPathsObj, 0, nativeLibraryPathElements.length);

            Class<?> classNativeLibraryEle = null;
            Constructor<?> NativeLibraryEleConstructor = null;

            // The element class is picked by simple name from the nested classes of the object's
            // class, built through its public File constructor, and stored in the last slot.
            // Example: four existing elements give a length-five array whose index 4 holds the new
            // element.
            Class<?>[] classes = loader.getClass().getDeclaredClasses();
            for (Class<?> aClass : classes) {
                if ("NativeLibraryElement".equals(aClass.getSimpleName())) {
                    classNativeLibraryEle = aClass;
                    //NativeLibraryElement 的构造方法需要一个 File 参数
                    NativeLibraryEleConstructor = classNativeLibraryEle.getConstructor(File.class);
                    NativeLibraryEleConstructor.setAccessible(true);
                    //将新的库路径元素添加到数组末尾
                    Object libraryElements = NativeLibraryEleConstructor.newInstance(new File(path));
                    java.lang.reflect.Array.set(nativeLibraryPathsObj, nativeLibraryPathElements.length, libraryElements);
                }
            }
            //将新数组赋值给成员变量
            nativeLibraryPathElementsField.set(loader, nativeLibraryPathsObj);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //获取 pathList 对象的成员 nativeLibraryPathElements 数组
            Field nativeLibraryPathElementsField = loader.getClass().getDeclaredField("nativeLibraryPathElements");
            nativeLibraryPathElementsField.setAccessible(true);
            Object nativeLibraryPathElements[] = (Object[]) nativeLibraryPathElementsField.get(loader);

            if (nativeLibraryPathElements == null || nativeLibraryPathElements.length == 0) {
                return false;
            }

            //创建长度加一的新数组
            Object nativeLibraryPathsObj = Array.newInstance(nativeLibraryPathElements[0].getClass(), nativeLibraryPathElements.length + 1);

            //将元素数组的内容拷贝到新数组中
            System.arraycopy(nativeLibraryPathElements, 0, nativeLibraryPathsObj, 0, nativeLibraryPathElements.length);

            Class<?> classNativeLibraryEle = null;
            Constructor<?> NativeLibraryEleConstructor = null;

            // Between M and O the nested class is named Element and takes (File, boolean, File,
            // DexFile); the folder is passed with true and two nulls, and the result fills the
            // last slot as in the branch above.
            Class<?>[] classes = loader.getClass().getDeclaredClasses();
            for (Class<?> aClass : classes) {
                if ("Element".equals(aClass.getSimpleName())) {
                    classNativeLibraryEle = aClass;
                    //Element 的构造方法参数为 (File, boolean, File, DexFile)
                    NativeLibraryEleConstructor = classNativeLibraryEle.getConstructor(File.class, boolean.class, File.class, DexFile.class);
                    NativeLibraryEleConstructor.setAccessible(true);
                    //将新的库路径元素添加到数组末尾
                    Object libraryElements = NativeLibraryEleConstructor.newInstance(new File(path), true, null, null);
                    Array.set(nativeLibraryPathsObj, nativeLibraryPathElements.length, libraryElements);
                }
            }
            //将新数组赋值给成员变量
            nativeLibraryPathElementsField.set(loader, nativeLibraryPathsObj);
        }
        // Below M none of the branches run, so true is returned with nothing changed.
        return true;
    }
}
