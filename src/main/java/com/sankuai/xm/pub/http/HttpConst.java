/*
 * Turns integer request-type codes into full HTTP URLs for the pub (subscription account) and
 * message endpoints. A path suffix is looked up in URLMap and prefixed with a host fetched from
 * the PackageEnvFactory singleton on each call. isUploadUrl passes a flag to that lookup that is
 * true only for the four upload codes, so uploads can resolve to a different host than the other
 * calls. Each getUrl call also overwrites the shared static URL_HOST with the host it used.
 */
package com.sankuai.xm.pub.http;

import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.login.env.PackageEnvFactory;

import java.util.HashMap;

public class HttpConst
{
    /**
     * Request-type codes are used only as URLMap keys. Their values are 1 to 13, 21 and 101 to
     * 113. A new code needs a value no other code uses and its own put in URLMap, or getUrl cannot
     * find its path.
     */
    public static final int TYPE_URL_UPLOAD_FILE = 1;
    public static final int TYPE_URL_GET_OFFLINE_MSG = 2;
    public static final int TYPE_URL_GET_HISTORY_MSG_BY_TIME = 3;
    public static final int TYPE_URL_GET_BC_MSG_BY_TIME = 4;
    public static final int TYPE_URL_GET_SINGLE_BC_MSG = 5;
    public static final int TYPE_URL_GET_KF_HISTORY_MSG_BY_TIME = 6;
    public static final int TYPE_URL_GET_SYNC_MSG = 7;
    public static final int TYPE_URL_GET_HISTORY_MSG_BY_MSG_ID = 8;
    public static final int TYPE_URL_GET_KF_HISTORY_MSG_BY_MSG_ID = 9;
    public static final int TYPE_URL_GET_BC_MSG_BY_MSG_ID = 10;
    public static final int TYPE_URL_UPLOAD_IMAGE = 11;
    public static final int TYPE_URL_UPLOAD_AUDIO = 12;
    public static final int TYPE_URL_UPLOAD_VIDEO = 13;
    public static final int TYPE_URL_DEL_CHAT = 21;
    public static final int TYPE_URL_GET_PUBINFO = 101;
    public static final int TYPE_URL_GET_PUB_MENU = 102;
    public static final int TYPE_URL_CLICK_PUB_MENU = 103;
    public static final int TYPE_URL_SUBSCRIBE_PUB = 104;
    public static final int TYPE_URL_UNSUBSCRIBE_PUB = 105;
    public static final int TYPE_URL_GET_SUBSCRIBE_LIST = 106;
    public static final int TYPE_URL_GET_SYS_PUB_LIST = 107;
    public static final int TYPE_URL_KEEP_SYS_PUB = 108;
    public static final int TYPE_URL_UNKEEP_SYS_PUB = 109;
    public static final int TYPE_URL_PUB_SYS_STAR = 110;
    public static final int TYPE_URL_PUB_SYS_UNSTAR = 111;
    public static final int TYPE_URL_OFFLINE_SYNC_READ = 112;
    public static final int TYPE_URL_GET_MSG_CHAT_LIST = 113;
    
    // overwritten with the environment's host on every getUrl call
    private static String URL_HOST = "https://chat.example";
    
    /**
     * The four upload paths end in a slash, so getUrl's result for an upload type also ends in a
     * slash. Every other path ends without one.
     */
    public static final String URL_UPLOAD_FILE = "/xs/file/v1/";;
    public static final String URL_GET_OFFLINE_MSG = "/msg/api/pub/v1/offline/chat";
    public static final String URL_GET_HISTORY_MSG_BY_TIME = "/msg/api/pub/v1/history/chat/bytime";
    public static final String URL_GET_BC_MSG_BY_TIME = "/msg/api/pub/v1/history/broadcast/bytime";
    public static final String URL_GET_SINGLE_BC_MSG = "/msg/api/pub/v1/single";
    public static final String URL_GET_KF_HISTORY_MSG_BY_TIME = "/msg/api/pub/v1/history/chat/kf/bytime";
    public static final String URL_GET_SYNC_MSG = "/msg/api/pub/v1/sync/chat";
    public static final String URL_GET_HISTORY_MSG_BY_MSG_ID = "/msg/api/pub/v1/history/chat/byid";
    public static final String URL_GET_KF_HISTORY_MSG_BY_MSG_ID = "/msg/api/pub/v1/history/chat/kf/byid";
    public static final String URL_GET_BC_MSG_BY_MSG_ID = "/msg/api/pub/v1/history/broadcast/byid";
    public static final String URL_UPLOAD_IMAGE = "/xs/image/v1/";;
    public static final String URL_UPLOAD_AUDIO = "/xs/audio/v1/";;
    public static final String URL_UPLOAD_VIDEO = "/xs/minivideo/v1/";;
    public static final String URL_DEL_CHAT = "/pubread/v1/user/chat/remove";
    public static final String URL_GET_PUBINFO = "/pubinfo/info/get";
    public static final String URL_GET_PUB_MENU = "/pubinfo/menu/get";
    public static final String URL_CLICK_PUB_MENU = "/pubinfo/menu/click";
    public static final String URL_SUBSCRIBE_PUB = "/pubinfo/pub/subscribe";
    public static final String URL_UNSUBSCRIBE_PUB = "/pubinfo/pub/unsubscribe";
    public static final String URL_GET_SUBSCRIBE_LIST = "/pubinfo/pub/sublist";
    public static final String URL_GET_SYS_PUB_LIST = "/pubinfo/pub/storelist";
    public static final String URL_KEEP_SYS_PUB = "/pubinfo/pub/store";
    public static final String URL_UNKEEP_SYS_PUB = "/pubinfo/pub/unstore";
    public static final String URL_PUB_SYS_STAR = "/pubinfo/pub/star";
    public static final String URL_PUB_SYS_UNSTAR = "/pubinfo/pub/unstar";
    public static final String URL_OFFLINE_SYNC_READ = "/pubread/v1/user/chat/getUnread";
    public static final String URL_GET_MSG_CHAT_LIST = "/pubread/v1/user/chat/getPubList";


    /**
     * Double-brace initialisation builds an anonymous HashMap subclass, filled once when the class
     * loads, with one entry for each of the 27 type codes above. A code that has no entry makes
     * get return null, and the string concatenation in getUrl then yields the host followed by the
     * text null.
     */
    private static final HashMap<Integer, String> URLMap = new HashMap<Integer, String>() {
		{
			put(TYPE_URL_UPLOAD_FILE, URL_UPLOAD_FILE);
        	put(TYPE_URL_UPLOAD_IMAGE, URL_UPLOAD_IMAGE);
        	put(TYPE_URL_UPLOAD_AUDIO, URL_UPLOAD_AUDIO);
        	put(TYPE_URL_UPLOAD_VIDEO, URL_UPLOAD_VIDEO);
        	put(TYPE_URL_GET_OFFLINE_MSG, URL_GET_OFFLINE_MSG);
        	put(TYPE_URL_GET_HISTORY_MSG_BY_TIME, URL_GET_HISTORY_MSG_BY_TIME);
        	put(TYPE_URL_GET_BC_MSG_BY_TIME, URL_GET_BC_MSG_BY_TIME);
        	put(TYPE_URL_GET_SINGLE_BC_MSG, URL_GET_SINGLE_BC_MSG);
        	put(TYPE_URL_GET_KF_HISTORY_MSG_BY_TIME, URL_GET_KF_HISTORY_MSG_BY_TIME);
        	put(TYPE_URL_GET_SYNC_MSG, URL_GET_SYNC_MSG);
        	put(TYPE_URL_GET_HISTORY_MSG_BY_MSG_ID, URL_GET_HISTORY_MSG_BY_MSG_ID);
        	put(TYPE_URL_GET_KF_HISTORY_MSG_BY_MSG_ID, URL_GET_KF_HISTORY_MSG_BY_MSG_ID);
        	put(TYPE_URL_GET_BC_MSG_BY_MSG_ID, URL_GET_BC_MSG_BY_MSG_ID);
        	put(TYPE_URL_GET_PUBINFO, URL_GET_PUBINFO);
        	put(TYPE_URL_GET_PUB_MENU, URL_GET_PUB_MENU);
        	put(TYPE_URL_CLICK_PUB_MENU, URL_CLICK_PUB_MENU);
        	put(TYPE_URL_SUBSCRIBE_PUB, URL_SUBSCRIBE_PUB);
        	put(TYPE_URL_UNSUBSCRIBE_PUB, URL_UNSUBSCRIBE_PUB);
        	put(TYPE_URL_GET_SUBSCRIBE_LIST, URL_GET_SUBSCRIBE_LIST);
        	put(TYPE_URL_GET_SYS_PUB_LIST, URL_GET_SYS_PUB_LIST);
        	put(TYPE_URL_KEEP_SYS_PUB, URL_KEEP_SYS_PUB);
        	put(TYPE_URL_UNKEEP_SYS_PUB, URL_UNKEEP_SYS_PUB);
        	put(TYPE_URL_OFFLINE_SYNC_READ, URL_OFFLINE_SYNC_READ);
        	put(TYPE_URL_PUB_SYS_STAR, URL_PUB_SYS_STAR);
        	put(TYPE_URL_PUB_SYS_UNSTAR, URL_PUB_SYS_UNSTAR);
            put(TYPE_URL_GET_MSG_CHAT_LIST, URL_GET_MSG_CHAT_LIST);
            put(TYPE_URL_DEL_CHAT, URL_DEL_CHAT);
		}    
    };
    
    /**
     * The host is resolved on every call rather than cached. For example, type 11 makes
     * isUploadUrl return true, and the result is the upload host plus "/xs/image/v1/". Type 103
     * passes false, and the result is the regular host plus "/pubinfo/menu/click".
     */
    public static String getUrl(EnvType envIndex, int type) {
    	String host = PackageEnvFactory.getInstance().getHttpHost(isUploadUrl(type));
    	URL_HOST = host;
    	return host + URLMap.get(type);
    }

 
    /**
     * Returns true only for codes 1, 11, 12 and 13, the file, image, audio and minivideo uploads.
     * Every other code, including codes with no entry in URLMap, returns false.
     */
    private static boolean isUploadUrl(int type) {
        switch (type) {
        case TYPE_URL_UPLOAD_AUDIO:
        case TYPE_URL_UPLOAD_FILE:
        case TYPE_URL_UPLOAD_IMAGE:
        case TYPE_URL_UPLOAD_VIDEO:
            return true;
        default:
            break;
        }
        return false;
    }
}
