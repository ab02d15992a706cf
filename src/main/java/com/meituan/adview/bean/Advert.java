/*
 * Holds one advert as Gson deserializes it from an element of the adverts response, plus a content
 * map specific to its type and a local image file attached later. Gson fills the plain fields, and
 * genContent then copies the extra keys that the advert's type requires from the same JSON element
 * into content. genContent must therefore run after deserialization has set type. Gson uses the
 * no-argument constructor, so omitted strings stay empty and content starts as an empty map.
 * AdListLoader filters adverts on type, pkg and time window, and attaches the image.
 */
package com.meituan.adview.bean;

import com.meituan.android.paladin.b;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Advert implements Serializable {
    /**
     * Matches case 10000 in genContent, which requires the url, impression and click URL keys.
     */
    public static final int ADVERT_TYPE_DIANPING = 10000;

    /**
     * Selects which keys genContent copies into content; AdListLoader also checks types 9 and 10
     * for an installed package.
     */
    private int type;
    private String name = "";
    private int closable;
    private long id;
    private String app = "";
    private String imgUrl = "";
    private String typeDesc = "";
    private int level;
    private int newUser;

    private int contentType;

    /**
     * AdListLoader keeps an advert only while System.currentTimeMillis() lies between startTime
     * and endTime inclusive; if the JSON omits endTime it stays 0, and the advert is always
     * dropped.
     */
    private long startTime;
    private long endTime;

    /**
     * Filled by genContent; a "content" value in the JSON replaces this map, and an explicit null
     * makes genContent return false through its catch.
     */
    private Map<String, String> content = new HashMap<String ,String>();
    private List<Integer> standIdList;

    /**
     * transient keeps the file out of Java serialization and, by default, out of Gson;
     * AdListLoader sets it from the image cache.
     */
    private transient File image;
    private String commonTitle = "";

    private String adMark;

    private String play;

    static {
        b.a("5fdbed48febae954d294abedcc31bfa9");
    }

    public Advert() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getClosable() {
        return closable;
    }

    public void setClosable(int closable) {
        this.closable = closable;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getNewUser() {
        return newUser;
    }

    public void setNewUser(int newUser) {
        this.newUser = newUser;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public Map<String, String> getContent() {
        return content;
    }

    public void setContent(Map<String, String> content) {
        this.content = content;
    }

    public List<Integer> getStandIdList() {
        return this.standIdList;
    }

    public void setStandIdList(List<Integer> standIdList) {
        this.standIdList = standIdList;
    }

    public File getImage() {
        return image;
    }

    public void setImage(File image) {
        this.image = image;
    }

    /**
     * Returns false when a required key is missing or cannot be read as a string, because
     * getString throws and the catch swallows the exception. Keys stored before the failure stay
     * in content. Types not listed add nothing and return true. Example: a type 6 advert with
     * "tel" but no "msg" stores tel, then returns false, and the fetcher drops it.
     */
    public boolean genContent(JSONObject jsonAdvert) {
        try {
            switch (type) {
                case 2:
                    content.put("title", jsonAdvert.getString("title"));
                    content.put("url", jsonAdvert.getString("url"));
                    break;
                case 3:
                    content.put("url", jsonAdvert.getString("url"));
                    break;
                case 4:
                    content.put("url1", jsonAdvert.getString("url1"));
                    content.put("url2", jsonAdvert.getString("url2"));
                    break;
                case 5:
                    content.put("tel", jsonAdvert.getString("tel"));
                    break;
                case 6:
                    content.put("tel", jsonAdvert.getString("tel"));
                    content.put("msg", jsonAdvert.getString("msg"));
                    break;
                case 7:
                    content.put("subject", jsonAdvert.getString("subject"));
                    content.put("text", jsonAdvert.getString("text"));
                    content.put("to", jsonAdvert.getString("to"));
                    break;
                case 8:
                    content.put("lng", jsonAdvert.getString("lng"));
                    content.put("lat", jsonAdvert.getString("lat"));
                    break;
                // Types 9 and 10 need the same url and pkg keys.
                case 9:
                case 10:
                    content.put("url", jsonAdvert.getString("url"));
                    content.put("pkg", jsonAdvert.getString("pkg"));
                    break;
                case 11:
                    content.put("url", jsonAdvert.getString("url"));
                    content.put("bigImgUrl", jsonAdvert.getString("bigImgUrl"));
                    break;
                case 10000:
                    content.put("url", jsonAdvert.getString("url"));
                    content.put("monitorImpUrl", jsonAdvert.getString("monitorImpUrl"));
                    content.put("monitorClickUrl", jsonAdvert.getString("monitorClickUrl"));
                    content.put("impUrl", jsonAdvert.getString("impUrl"));
                    content.put("clickUrl", jsonAdvert.getString("clickUrl"));
                    break;
                default:
                    break;
            }
        } catch (Exception je) {
            return false;
        }
        return true;
    }

    public String getCommonTitle() {
        return commonTitle;
    }

    public void setCommonTitle(String commonTitle) {
        this.commonTitle = commonTitle;
    }

    public String getAdMark() {
        return adMark;
    }

    public void setAdMark(String adMark) {
        this.adMark = adMark;
    }


    public void setPlay(String play) {
        this.play = play;
    }

    public String getPlay() {
        return play;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getContentType() {
        return contentType;
    }
}
