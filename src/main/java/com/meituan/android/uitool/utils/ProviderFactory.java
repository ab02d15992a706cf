/*
 * Supplies AttrProvider objects in two ways. One picks a type from a view's class and makes a new
 * instance each call. The other builds a class by name through reflection and reuses it through a
 * cache.
 */
package com.meituan.android.uitool.utils;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.uitool.biz.attr.dialog.provider.AttrProvider;
import com.meituan.android.uitool.biz.attr.dialog.provider.impl.EmptyAttrProvider;
import com.meituan.android.uitool.biz.attr.dialog.provider.impl.TextViewAttrProvider;

import java.util.WeakHashMap;

public class ProviderFactory {

  static {
    com.meituan.android.paladin.b.a("2b57709fafa98899d917086fc903e537");
  }

  /**
   * Weak keys mean an entry can be dropped once its key string is no longer strongly reachable,
   * after which the next load builds a fresh instance.
   */
  private static WeakHashMap<String, AttrProvider> providerCache = new WeakHashMap<>();

  /**
   * 根据View类型选择AttrProvider，TextView和ImageView以外的类型返回null
   */
  public static AttrProvider createProviderForView(View v) {
    // TextView is checked first, so subclasses such as Button or EditText also get a
    // TextViewAttrProvider.
    if (v instanceof TextView) {
      return new TextViewAttrProvider();
    }
    if (v instanceof ImageView) {
      return new EmptyAttrProvider();
    }
    return null;
  }

  @Nullable
  public static AttrProvider loadProvider(String className) {
    AttrProvider provider = providerCache.get(className);
    if (provider == null) {
      try {
        // Needs a class with an accessible no-arg constructor. A missing class, a failed
        // constructor or a failed cast is caught below, and null is returned with nothing cached,
        // so the next call tries again.
        Class<?> cls = Class.forName(className);
        provider = (AttrProvider)cls.newInstance();
        providerCache.put(className, provider);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return provider;
  }
}
