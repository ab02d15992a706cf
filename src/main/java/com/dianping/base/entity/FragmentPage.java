/*
 * Describes one page to host under a tab: a class name, an optional page name, its TabItem and an
 * argument Bundle, and lets the whole description travel in a Parcel. The private Parcel
 * constructor reads the fields in the same order writeToParcel writes them, tabItem first and
 * pageName last.
 */
package com.dianping.base.entity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

public class FragmentPage implements Parcelable{

    private String className;
    private String pageName;
    private Bundle argBundle;
    private TabItem tabItem;

    /**
     * Uses an empty page name.
     */
    public FragmentPage(String className, TabItem tabItem, Bundle argBundle) {
        this(className, tabItem, argBundle, "");
    }

    public FragmentPage(String className, TabItem tabItem, Bundle argBundle, String pageName) {
        this.className = className;
        this.pageName = pageName;
        this.tabItem = tabItem;

        // A null argument bundle becomes an empty one, so getArgBundle never returns null for
        // objects built by the public constructors.
        if (argBundle != null) {
            this.argBundle = argBundle;
        } else {
            this.argBundle = new Bundle();
        }
    }

    public String getClassName() {
        return className;
    }

    public String getPageName() {
        return pageName;
    }

    public TabItem getTabItem() {
        return tabItem;
    }

    public Bundle getArgBundle() {
        return argBundle;
    }

    /**
     * The read order must match writeToParcel exactly; reordering either side makes every later
     * field read the wrong data.
     */
    private FragmentPage(Parcel source) {
        tabItem = source.readParcelable(TabItem.class.getClassLoader());
        className = source.readString();
        argBundle = source.readBundle();
        pageName = source.readString();
    }

    static {
        b.a("1edbebfac26e857ffe7e126dc4bda511");
    }

    public static final Creator<FragmentPage> CREATOR = new Creator<FragmentPage>() {

        @Override
        public FragmentPage createFromParcel(Parcel source) {
            return new FragmentPage(source);
        }

        @Override
        public FragmentPage[] newArray(int size) {
            return new FragmentPage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tabItem, flags);
        dest.writeString(className);
        dest.writeBundle(argBundle);
        dest.writeString(pageName);
    }
}
