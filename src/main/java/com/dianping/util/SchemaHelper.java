package com.dianping.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The history of the URL schemas the app was opened with, and of the pages shown, for crash and
 * monitor reports. Each keeps the latest 20.
 */
public class SchemaHelper {

    private static final int MAX = 20;

    /** A page's step ("Created", "Resumed" ...) and the schema it was opened with. */
    public static class PageInfo {
        public final String action;
        public final String urlSchema;

        public PageInfo(String action, String urlSchema) {
            this.action = action;
            this.urlSchema = urlSchema;
        }
    }

    public static final List<String> listSchemaAll = new LinkedList<String>();

    public static final List<PageInfo> pageHistory = new ArrayList<PageInfo>();

    public static synchronized void putUrlSchema(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        listSchemaAll.add(url);
        while (listSchemaAll.size() > MAX) {
            listSchemaAll.remove(0);
        }
    }
}
