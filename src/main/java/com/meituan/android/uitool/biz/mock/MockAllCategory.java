/*
 * Gson model for the category list: a code, a message, and categories, each with an ID and a name.
 * @Keep stops shrinking from renaming the fields.
 */
package com.meituan.android.uitool.biz.mock;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import java.util.List;

@Keep
public class MockAllCategory {

    public int code;
    public String message;
    public List<Category> data;

    static {
        b.a("116cc67852a428739f5131678489f28d");
    }

    @Keep
    public static class Category {

        public int categoryID;
        public String categoryName;
    }
}
