/*
 * Response model for a three-level tree: sub-categories hold tasks, and tasks hold cases, each
 * level with an ID and a name. A task also carries a landing page URL. The nested Case here has
 * only an ID and a name, and is separate from MockCaseData.Case.
 */
package com.meituan.android.uitool.biz.mock;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import java.util.List;

@Keep
public class MockSubCategory {

    public int code;
    public String message;
    public List<SubCategory> data;

    static {
        b.a("41bf62231eb3bbd5370b4b94193bfa86");
    }

    @Keep
    public static class SubCategory {

        public int subCategoryID;
        public String subCategoryName;
        public List<Task> taskList;
    }

    @Keep
    public static class Task {

        public int taskID;
        public String taskName;
        public String landPageURL;
        public List<Case> caseList;
    }

    @Keep
    public static class Case {

        public int caseID;
        public String caseName;
    }
}
