/*
 * Holds process-wide app settings as public static mutable fields, each given a default when the
 * class first initializes. Fields declared without an initializer get their values in the static
 * block. robotVersion, maxWidth and maxHeight are set at declaration, which runs earlier because
 * it comes first in source order. Nothing here is final, so any code can overwrite a value at
 * runtime and later readers see the new one; this class does nothing to synchronize those writes.
 * The static block ends by asking the application for its config service, so the first use of any
 * field also performs that lookup.
 */
package com.dianping.configservice.impl;

import com.dianping.app.DPApplication;

/**
 * Final and holding only static state, so it works as a shared holder and cannot be subclassed.
 */
public final class ConfigConstants
{
  /**
   * String settings that default to null must be null-checked by readers until something assigns
   * them.
   */
  public static String COMMON_CONFIG;
  public static int CONFIG_VERSION;
  public static int SERVER_TIME_OFFSET;
  public static int REQUEST_TIMEOUT;
  public static boolean DEBUG_MODE;
  public static int LOCATE_MODE;
  public static boolean ENABLE_HTTPS;
  public static boolean ENABLE_TUNNEL;
  public static boolean ENABLE_CRASH_REPORT;
  public static boolean ENABLE_PUSH;
  public static int PUSH_INTERVAL;
  public static int LOCATE_INTERVAL;
  public static boolean ENABLE_WEBVIEW_DEBUG;
  public static boolean ENABLE_SHARK;
  public static String TUNNEL_ADDRESS;
  public static String UPGRADE_URL;
  public static boolean FORCE_UPGRADE;
  public static int UPLOAD_INTERVAL_SECONDS;
  public static String UPGRADE_VERSION;
  public static String UPGRADE_MESSAGE;
  public static boolean ENABLE_PRELOAD;
  public static int PRELOAD_COUNT;
  public static boolean ENABLE_IMAGE_CACHE;
  public static boolean ENABLE_WEBP;
  public static boolean ENABLE_HTTP_DNS;
  public static boolean ENABLE_MONITOR;
  public static boolean ENABLE_SPEED_TEST;
  public static boolean ENABLE_ANR_REPORT;
  public static boolean ENABLE_HOTFIX;
  public static boolean ENABLE_PICASSO;
  public static boolean ENABLE_MRN;
  public static boolean ENABLE_KNB_CACHE;
  public static String HOTFIX_URL;
  public static String PICASSO_CONFIG;
  public static String MRN_CONFIG;
  public static boolean ENABLE_LOCATION_CACHE;
  public static boolean ENABLE_SKIN;
  public static String SKIN_URL;
  public static boolean ENABLE_SPLASH_AD;
  public static String SPLASH_AD_URL;
  public static int SPLASH_SHOW_TIME;
  public static int SPLASH_INTERVAL;
  public static boolean ENABLE_SEARCH_SUGGEST;
  public static int SEARCH_SUGGEST_DELAY;
  public static int SEARCH_HISTORY_MAX;
  public static String SEARCH_HINT;
  public static String DEFAULT_CODE;
  public static boolean ENABLE_IMAGE_UPLOAD_COMPRESS;
  public static boolean ENABLE_VIDEO_UPLOAD;
  public static int UPLOAD_IMAGE_MAX_WIDTH;
  public static int UPLOAD_IMAGE_MAX_HEIGHT;
  // the image module's memory cache (a 1/robotVersion share of the heap) and its default image size
  public static int robotVersion = 8;
  /**
   * maxWidth and maxHeight both start at 1024; they are independent static ints, so overwriting
   * one does not adjust the other.
   */
  public static int maxWidth = 1024;
  public static int maxHeight = 1024;
  public static boolean ENABLE_LIVE;
  public static boolean ENABLE_MINI_PROGRAM;
  public static boolean ENABLE_HOME_REFRESH;
  public static String HOME_CONFIG;
  public static String MINE_CONFIG;
  public static String DISCOVERY_CONFIG;
  public static String TAB_CONFIG;
  public static String SHARE_CONFIG;
  public static String FEEDBACK_URL;
  public static boolean ENABLE_SPLASH;
  public static String SPLASH_KEY;
  public static String SPLASH_URL;
  public static String SPLASH_START_TIME;
  public static String SPLASH_END_TIME;
  public static String SPLASH_SCHEME;
  public static boolean ENABLE_DEAL_SEARCH;
  public static String DEAL_SEARCH_CONFIG;
  public static String SEARCH_DEAL_URL_PREFIX;
  public static int DEAL_SEARCH_MODE;
  public static String DEFAULT_ID;
  public static int MAX_RETRY_COUNT;
  public static int REFRESH_INTERVAL;
  public static double SAMPLE_RATE;
  public static int REPORT_LEVEL;
  public static boolean ENABLE_REPORT;
  public static boolean ENABLE_REPORT_DEBUG;
  public static String REPORT_URL;
  public static String REPORT_CONFIG;
  public static String LOG_CONFIG;
  public static String CAT_CONFIG;
  public static String BABEL_CONFIG;
  public static boolean ENABLE_LOG_UPLOAD;
  public static String LOG_UPLOAD_URL;
  public static String LOG_UPLOAD_CONFIG;
  public static int LOG_UPLOAD_RETRY;
  public static boolean ENABLE_MESSAGE_PUSH;
  public static boolean ENABLE_NOTIFICATION;
  public static String MESSAGE_CONFIG;
  public static String NOTIFICATION_CONFIG;
  public static String IM_CONFIG;
  public static String CHAT_CONFIG;
  public static String BUSINESS_CHAT_CONFIG;
  public static String ROBOT_CONFIG;
  public static String ACTION_REPORT_CONFIG;
  public static String ACTION_REPORT_URL;
  public static String ACTION_REPORT_KEYS;
  public static boolean ENABLE_CLEAN_CACHE;
  public static int CACHE_MAX_SIZE;
  public static int CACHE_EXPIRE_DAYS;
  public static boolean ENABLE_PAY;
  public static boolean ENABLE_COUPON;
  public static String PAY_CONFIG;
  public static String COUPON_CONFIG;
  public static boolean ENABLE_MAP;
  public static int MAP_TYPE;
  public static String MAP_CONFIG;
  public static String POI_CONFIG;
  public static boolean ENABLE_TRAVEL;
  public static int TRAVEL_MODE;
  public static String TRAVEL_CONFIG;
  public static String HOTEL_CONFIG;
  public static String MOVIE_CONFIG;
  public static String FOOD_CONFIG;
  public static String BEAUTY_CONFIG;
  public static String WEDDING_CONFIG;
  public static String EXTRA_CONFIG;

  /**
   * Runs once, on the first active use of the class, after the declaration initializers above. The
   * getService call at its end runs inside this initializer. If that call throws, the JVM raises
   * ExceptionInInitializerError, and every later access to the class fails with
   * NoClassDefFoundError, so none of these defaults become usable.
   */
  static
  {
    com.meituan.android.paladin.b.a("759d124a598397d46e4ce1c95490850c");
    // Assignments of null, false or 0 repeat the JVM defaults the fields already hold. Only the
    // nonzero numbers, the non-null strings and the four flags set to true actually change a
    // value: ENABLE_HOME_REFRESH, ENABLE_SPLASH, ENABLE_REPORT and ENABLE_NOTIFICATION.
    COMMON_CONFIG = null;
    CONFIG_VERSION = 0;
    SERVER_TIME_OFFSET = 0;
    REQUEST_TIMEOUT = 30000;
    DEBUG_MODE = false;
    LOCATE_MODE = 0;
    ENABLE_HTTPS = false;
    ENABLE_TUNNEL = false;
    ENABLE_CRASH_REPORT = false;
    ENABLE_PUSH = false;
    PUSH_INTERVAL = 0;
    LOCATE_INTERVAL = 0;
    ENABLE_WEBVIEW_DEBUG = false;
    ENABLE_SHARK = false;
    TUNNEL_ADDRESS = null;
    UPGRADE_URL = null;
    FORCE_UPGRADE = false;
    UPLOAD_INTERVAL_SECONDS = 30;
    UPGRADE_VERSION = null;
    UPGRADE_MESSAGE = null;
    ENABLE_PRELOAD = false;
    PRELOAD_COUNT = 0;
    ENABLE_IMAGE_CACHE = false;
    ENABLE_WEBP = false;
    ENABLE_HTTP_DNS = false;
    ENABLE_MONITOR = false;
    ENABLE_SPEED_TEST = false;
    ENABLE_ANR_REPORT = false;
    ENABLE_HOTFIX = false;
    ENABLE_PICASSO = false;
    ENABLE_MRN = false;
    ENABLE_KNB_CACHE = false;
    HOTFIX_URL = null;
    PICASSO_CONFIG = null;
    MRN_CONFIG = null;
    ENABLE_LOCATION_CACHE = false;
    ENABLE_SKIN = false;
    SKIN_URL = null;
    ENABLE_SPLASH_AD = false;
    SPLASH_AD_URL = null;
    SPLASH_SHOW_TIME = 0;
    SPLASH_INTERVAL = 0;
    ENABLE_SEARCH_SUGGEST = false;
    SEARCH_SUGGEST_DELAY = 0;
    SEARCH_HISTORY_MAX = 0;
    SEARCH_HINT = null;
    DEFAULT_CODE = "12345678";
    ENABLE_IMAGE_UPLOAD_COMPRESS = false;
    ENABLE_VIDEO_UPLOAD = false;
    // These upload limits of 1400 are separate from maxWidth and maxHeight at 1024; changing one
    // pair leaves the other untouched.
    UPLOAD_IMAGE_MAX_WIDTH = 1400;
    UPLOAD_IMAGE_MAX_HEIGHT = 1400;
    ENABLE_LIVE = false;
    ENABLE_MINI_PROGRAM = false;
    ENABLE_HOME_REFRESH = true;
    HOME_CONFIG = null;
    MINE_CONFIG = null;
    DISCOVERY_CONFIG = null;
    TAB_CONFIG = null;
    SHARE_CONFIG = null;
    FEEDBACK_URL = null;
    ENABLE_SPLASH = true;
    // SPLASH_KEY is the only splash string with a non-null default; SPLASH_URL, the start and end
    // times and the scheme stay null.
    SPLASH_KEY = "splashpic";
    SPLASH_URL = null;
    SPLASH_START_TIME = null;
    SPLASH_END_TIME = null;
    SPLASH_SCHEME = null;
    ENABLE_DEAL_SEARCH = false;
    DEAL_SEARCH_CONFIG = null;
    // The prefix already ends in '?', so a caller can append a query string such as key=value
    // directly without adding a separator.
    SEARCH_DEAL_URL_PREFIX = "//home#/searchdealgn.bin?";
    DEAL_SEARCH_MODE = 0;
    DEFAULT_ID = "844890293";
    MAX_RETRY_COUNT = 4;
    REFRESH_INTERVAL = 60000;
    SAMPLE_RATE = 1.0;
    REPORT_LEVEL = 0;
    ENABLE_REPORT = true;
    ENABLE_REPORT_DEBUG = false;
    REPORT_URL = null;
    REPORT_CONFIG = null;
    LOG_CONFIG = null;
    CAT_CONFIG = null;
    BABEL_CONFIG = null;
    ENABLE_LOG_UPLOAD = false;
    LOG_UPLOAD_URL = null;
    LOG_UPLOAD_CONFIG = null;
    LOG_UPLOAD_RETRY = 3;
    ENABLE_MESSAGE_PUSH = false;
    ENABLE_NOTIFICATION = true;
    MESSAGE_CONFIG = null;
    NOTIFICATION_CONFIG = null;
    IM_CONFIG = null;
    CHAT_CONFIG = null;
    BUSINESS_CHAT_CONFIG = null;
    ROBOT_CONFIG = null;
    // The default is a JSON object literal with keys actSupported (an array holding 1),
    // timerInterval (2000) and maxNum (20). Code parsing it depends on those key names, so a
    // replacement value should keep the same shape.
    ACTION_REPORT_CONFIG = "{\"actSupported\":[1],\"timerInterval\":2000,\"maxNum\":20}";
    ACTION_REPORT_URL = null;
    ACTION_REPORT_KEYS = null;
    ENABLE_CLEAN_CACHE = false;
    CACHE_MAX_SIZE = 0;
    CACHE_EXPIRE_DAYS = 7;
    ENABLE_PAY = false;
    ENABLE_COUPON = false;
    PAY_CONFIG = null;
    COUPON_CONFIG = null;
    ENABLE_MAP = false;
    MAP_TYPE = 0;
    MAP_CONFIG = null;
    POI_CONFIG = null;
    ENABLE_TRAVEL = false;
    TRAVEL_MODE = 0;
    TRAVEL_CONFIG = null;
    HOTEL_CONFIG = null;
    MOVIE_CONFIG = null;
    FOOD_CONFIG = null;
    BEAUTY_CONFIG = null;
    WEDDING_CONFIG = null;
    // This is the last default assigned before the service lookup below, so anything that lookup
    // triggers already sees every field in place.
    EXTRA_CONFIG = null;
    // 获取配置服务，返回值未使用
    DPApplication.instance().getService("config");
  }
}
