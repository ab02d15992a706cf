/*
 * Constants for user info and roster requests: direction and user type codes, query intervals, and
 * request type codes that map to server paths. getUrl turns a type code into a full URL by joining
 * the host for the current environment with the path stored in URLMap.
 */
package com.sankuai.xm.uinfo;

import com.sankuai.xm.login.env.PackageEnvFactory;

import java.util.HashMap;

/**
 * UInfo和Roster中使用到的常量定义
 */
public class UInfoConst {

    /**
     * Nested inner classes hold only constants and are read as UInfoConst.Direction.OUT and so on.
     */
    public class Direction {
        public static final int OUT = 0; // 发送
        public static final int IN = 1; // 接受
    }

    public class UserType {
        public static final short MEITUAN = 1;
        public static final short DIANPING = 2;
    }

    /**
     * All three intervals share the same value.
     */
    public static final long BUDDYLIST_QUERY_INTERVAL = 600000;
    public static final long UINFO_QUERY_INTERVAL = 600000;
    public static final long UINFO_SEARCH_INTERVAL = 600000;
    // URL路径配置
    public static final int TYPE_URL_GET_BUDDYLIST = 1;
    /**
     * The type codes are keys into URLMap and do not follow the order of the declarations: star
     * get uses 18 while portrait upload uses 12.
     */
    public static final int TYPE_URL_ADD_BUDDY = 2;
    public static final int TYPE_URL_DELETE_BUDDY = 3;
    public static final int TYPE_URL_GET_UINFO = 4;
    public static final int TYPE_URL_SET_UINFO = 5;
    public static final int TYPE_URL_SEARCH_UINFO = 6;
    public static final int TYPE_URL_SET_UCONFIG = 7;
    public static final int TYPE_URL_DEL_UCONFIG = 8;
    public static final int TYPE_URL_GET_UCONFIG = 9;
    public static final int TYPE_URL_REMARK_BUDDY = 10;
    public static final int TYPE_URL_STAR_SET= 11;
    public static final int TYPE_URL_STAR_GET= 18;
    public static final int TYPE_URL_UPLOAD_PORTRAIT = 12;
    public static final int TYPE_URL_EXTEND_SET= 13;
    public static final int TYPE_URL_EXTEND_REMOVE= 14;
    public static final int TYPE_URL_ADD_TO_BLACK_LIST = 15;
    public static final int TYPE_URL_REMOVE_FROM_BALCK_LIST = 16;
    public static final int TYPE_URL_SET_UCONFIGS = 17;
    public static final int TYPE_URL_GET_COMPANY_UNINFO = 19;


    public static final String URL_GET_BUDDYLIST = "/uinfo/api/v1/roster/get";
    public static final String URL_ADD_BUDDY = "/uinfo/api/v1/roster/set";
    public static final String URL_DELETE_BUDDY = "/uinfo/api/v1/roster/del";
    public static final String URL_GET_UINFO = "/uinfo/api/v1/user/get";
    public static final String URL_SEARCH_UINFO = "/uinfo/api/v1/user/search";
    public static final String URL_SET_UCONFIG = "/uinfo/api/v1/conf/set";
    public static final String URL_DEL_UCONFIG = "/uinfo/api/v1/conf/del";
    public static final String URL_GET_UCONFIG = "/uinfo/api/v1/conf/get";
    public static final String URL_REMARK_BUDDY = "/uinfo/api/v1/roster/nick";
    public static final String URL_STAR_SET = "/uinfo/api/v1/star/set";
    public static final String URL_UPLOAD_PORTRAIT = "/uinfo/api/v1/user/avatar/set";
    public static final String URL_EXTEND_SET = "/uinfo/api/v1/user/extend/set";
    public static final String URL_EXTEND_REMOVE = "/uinfo/api/v1/user/extend/remove";
    public static final String URL_SET_UINFO = "/uinfo/api/v1/user/set"; //设置个人信息
    public static final String URL_ADD_TO_BLACK_LIST = "/uinfo/api/v1/roster/setblack";
    public static final String URL_REMOVE_FROM_BALCK_LIST = "/uinfo/api/v1/roster/removeblack";
    public static final String URL_SET_UCONFIGS = "/uinfo/api/v1/conf/sets";
    public static final String URL_STAR_GET = "/uinfo/api/v1/star/get";
    /**
     * This field is not final, but URLMap copies the string it holds when the class initialises,
     * so assigning it later does not change what getUrl returns.
     */
    public static String URL_GET_COMPANY_UNINFO = "/ems-org/app/getVcard";


    // 每次调用getUrl时会按当前环境重新取值
    private static String URL_HOST = "https://dxw.example";

    /**
     * Filled once in an anonymous subclass's initializer block while the class initialises,
     * holding one path for each TYPE_URL constant; all nineteen codes from 1 to 19 have an entry.
     */
    private static final HashMap<Integer, String> URLMap = new HashMap<Integer, String>() {{
        put(TYPE_URL_GET_BUDDYLIST, URL_GET_BUDDYLIST);
        put(TYPE_URL_ADD_BUDDY, URL_ADD_BUDDY);
        put(TYPE_URL_DELETE_BUDDY, URL_DELETE_BUDDY);
        put(TYPE_URL_GET_UINFO, URL_GET_UINFO);
        put(TYPE_URL_SET_UINFO, URL_SET_UINFO);
        put(TYPE_URL_SEARCH_UINFO, URL_SEARCH_UINFO);
        put(TYPE_URL_SET_UCONFIG, URL_SET_UCONFIG);
        put(TYPE_URL_DEL_UCONFIG, URL_DEL_UCONFIG);
        put(TYPE_URL_GET_UCONFIG, URL_GET_UCONFIG);
        put(TYPE_URL_REMARK_BUDDY, URL_REMARK_BUDDY);
        put(TYPE_URL_STAR_SET, URL_STAR_SET);
        put(TYPE_URL_STAR_GET, URL_STAR_GET);
        put(TYPE_URL_UPLOAD_PORTRAIT, URL_UPLOAD_PORTRAIT);
        put(TYPE_URL_EXTEND_SET, URL_EXTEND_SET);
        put(TYPE_URL_EXTEND_REMOVE, URL_EXTEND_REMOVE);
        put(TYPE_URL_ADD_TO_BLACK_LIST, URL_ADD_TO_BLACK_LIST);
        put(TYPE_URL_REMOVE_FROM_BALCK_LIST, URL_REMOVE_FROM_BALCK_LIST);
        put(TYPE_URL_SET_UCONFIGS, URL_SET_UCONFIGS);
        put(TYPE_URL_GET_COMPANY_UNINFO, URL_GET_COMPANY_UNINFO);
    }};

    /**
     * The host is fetched again on every call and written to the shared static field before use,
     * so a change of environment takes effect on the next call. For example
     * getUrl(TYPE_URL_GET_UINFO) returns the host followed by "/uinfo/api/v1/user/get". For a code
     * with no entry, URLMap.get returns null and string concatenation appends the text "null" to
     * the host.
     */
    public static String getUrl(int type) {
        URL_HOST = PackageEnvFactory.getInstance().getHttpHost(false);
        return URL_HOST + URLMap.get(type);
    }
}
