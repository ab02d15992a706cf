/*
 * Collects a class loader's native library directories by reading the loader's internal fields
 * through reflection. The entry point picks a reader from the running API level, falls back to an
 * older reader when the newer one throws, and turns any remaining failure into a null result. V25
 * and V23 return app directories followed by system directories. V14 copies a File array, and V4
 * splits a path string and adds listed elements.
 */
package com.meituan.android.mrn.util;

import android.os.Build;

import com.meituan.android.paladin.b;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 获取ClassLoader的native库目录
 */
public class SoPathUtil {

  static {
    b.a("dad1070839221679b8f7b59dd8189754");
  }

  public static List<File> getNavitveLibraryABI(ClassLoader classLoader) {

    try {
      return getNativeLibraryPath(classLoader);
    } catch (Throwable throwable) {
      // Any Throwable, including one from a fallback reader, is printed and turned into null, so
      // callers must handle a null list.
      System.out.print("installNativeLibraryPath fail:" +throwable);
      return null;
    } finally {
      // Runs on success and failure alike, printing the loader after the attempt.
      System.out.print("after hack classloader:" + classLoader.toString());
    }

  }

  private static List<File> getNativeLibraryPath(ClassLoader classLoader) throws Throwable {
    // API 25 goes here only as a preview build (PREVIEW_SDK_INT non-zero). Released API 25 and API
    // 23 or 24 take the V23 branch, and anything newer than 25 starts with V25.
    if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 && Build.VERSION.PREVIEW_SDK_INT != 0) || Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
      try {
        return V25.getPath(classLoader);
      } catch (Throwable throwable) {
        System.out.print(String.format("installNativeLibraryPath, v25 fail, sdk: %d, error: %s, try to fallback to V23", Build.VERSION.SDK_INT, throwable.getMessage()));
        // A fallback's own failure is not caught here and propagates to getNavitveLibraryABI.
        return V23.getPath(classLoader);
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      try {
        return V23.getPath(classLoader);
      } catch (Throwable throwable) {
        System.out.print(String.format("installNativeLibraryPath, v23 fail, sdk: %d, error: %s, try to fallback to V14", Build.VERSION.SDK_INT, throwable.getMessage()));
        return V14.getPath(classLoader);
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      // API 14 through 22 use V14 with no fallback; anything below 14 uses V4.
      return V14.getPath(classLoader);
    } else {
      return V4.getPath(classLoader);
    }
  }


  /**
   * BaseDexClassLoader中获取nativeLibraryDirectories的实现
   */
  private static final class V25 {

    private static List<File> getPath(ClassLoader classLoader) throws Throwable {
      final List<File> nativeLibraryDirectories = new ArrayList<>();

      final Object pathList = SoReflectUtil.findField(classLoader, "pathList").get(classLoader);
      List<File> libPaths = (List<File>) SoReflectUtil.findField(pathList, "nativeLibraryDirectories").get(pathList);
      // Either list field may be null and then contributes nothing; app directories come before
      // system ones in the result.
      if (libPaths != null) {
        nativeLibraryDirectories.addAll(libPaths);
      }

      List<File> systemLibraryDirectories = (List<File>) SoReflectUtil.findField(pathList, "systemNativeLibraryDirectories").get(pathList);
      if (systemLibraryDirectories != null) {
        nativeLibraryDirectories.addAll(systemLibraryDirectories);
      }

      return nativeLibraryDirectories;
    }
  }

  /**
   * BaseDexClassLoader中 nativeLibraryDirectories与systemNativeLibraryDirectories的方式
   */
  private static final class V23 {
    private static List<File> getPath(ClassLoader classLoader) throws Throwable {
      final List<File> nativeLibrarys = new ArrayList<>();

      final Object pathList = SoReflectUtil.findField(classLoader, "pathList").get(classLoader);
      List<File> libPaths = (List<File>) SoReflectUtil.findField(pathList, "nativeLibraryDirectories").get(pathList);
      if (libPaths != null) {
        nativeLibrarys.addAll(libPaths);
      }

      List<File> systemLibraryDirectories = (List<File>) SoReflectUtil.findField(pathList, "systemNativeLibraryDirectories").get(pathList);
      if (systemLibraryDirectories != null) {
        nativeLibrarys.addAll(systemLibraryDirectories);
      }

      return nativeLibrarys;
    }
  }



  /**
   * BaseDexClassLoader中 nativeLibraryDirectories方式
   */
  private static final class V14 {

    private static List<File> getPath(ClassLoader classLoader) throws Throwable {
      final Object pathList = SoReflectUtil.findField(classLoader, "pathList").get(classLoader);
      // The field is read as a File array and copied into an ArrayList, so the caller gets a
      // mutable list separate from the loader's array.
      return new ArrayList<>(Arrays.asList((File[]) SoReflectUtil.findField(pathList, "nativeLibraryDirectories").get(pathList)));
    }
  }

  /**
   * ClassLoader中 libPath与libraryPathElements的获取方式
   */
  private static final class V4 {

    private static List<File> getPath(ClassLoader classLoader) throws Throwable {
      final List<File> nativeLibrarys = new ArrayList<>();
      final String libPath = (String) SoReflectUtil.findField(classLoader, "libPath").get(classLoader);
      if (libPath != null) {
        // libPath is colon-separated: "/data/lib:/system/lib" gives two File entries.
        for (String lib : libPath.split(":")) {
          nativeLibrarys.add(new File(lib));
        }
      }

      // Elements listed here are appended after the libPath entries, without removing duplicates.
      final List<String> libPathElements = (List<String>) SoReflectUtil.findField(classLoader, "libraryPathElements").get(classLoader);
      if (libPathElements != null) {
        for (String lib : libPathElements) {
          nativeLibrarys.add(new File(lib));
        }
      }

      return nativeLibrarys;
    }
  }
}
