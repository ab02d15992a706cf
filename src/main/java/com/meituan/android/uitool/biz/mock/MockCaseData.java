/*
 * Response model with a code, a message and mock cases. Each case carries mock data text, an API
 * path and an ID, and @Keep keeps the field names.
 */
package com.meituan.android.uitool.biz.mock;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import java.util.List;

@Keep
public class MockCaseData {

    public int code;
    public String message;
    public List<Case> data;

    static {
        b.a("ef360218161cd8ebee638859fc447cf6");
    }

    @Keep
    public static class Case {

        public String mockData;
        public String APIPath;
        public int mockDataID;
    }
}
