/*
 * Describes a hidden watermark as either an image mark or a text mark, filled in through chained
 * setters that return this. Every getter first turns the stored type string into an int code
 * through the Type table, and that code decides the mode, the validity rule and what
 * getWatermarkResource returns. The MarkId table turns a listed mark id into a number. Both tables
 * give -1 for any string they do not list.
 */
package com.meituan.doraemon.api.upload;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.util.HashMap;

public class DarkWatermarkInfo {
    /**
     * Holds the raw type string as set; it is only read through Type.getCode, so any value other
     * than "img" or "text" counts as unknown.
     */
    private String mType;// text/img
    private String mText;
    private String mMarkId;// key of MarkId

    static {
        b.a("db64b09a2fe92252563242ad565712f9");
    }

    /**
     * Lookup from type string to code: "img" gives 0 and "text" gives 1. getCode gives -1 for any
     * other string, and also for null, since a HashMap lookup with a null key finds nothing here.
     */
    private static class Type {
        static final int TYPE_ING_CODE = 0;
        static final int TYPE_TEXT_CODE = 1;
        static private HashMap<String, Integer> typeMap = new HashMap<>();

        static {
            typeMap.put("img", TYPE_ING_CODE);
            typeMap.put("text", TYPE_TEXT_CODE);
        }

        static int getCode(String type) {
            return typeMap.get(type) != null ? typeMap.get(type) : -1;
        }
    }

    private static class Mode {
        static final int MODE_OPENCV = 0;
        static final int MODE_SELF_DEV = 1;
    }

    public int getType(){
        return Type.getCode(mType);
    }

    public DarkWatermarkInfo setType(String type){
        mType = type;
        return this;
    }

    public DarkWatermarkInfo setMarkId(String markId){
        mMarkId = markId;
        return this;
    }

    /**
     * An image mark gives MODE_SELF_DEV (1) and a text mark gives MODE_OPENCV (0). An unknown or
     * unset type gives -1.
     */
    public int getMode(){
        if(Type.getCode(mType) == Type.TYPE_ING_CODE) return Mode.MODE_SELF_DEV;
        else if (Type.getCode(mType) == Type.TYPE_TEXT_CODE) return Mode.MODE_OPENCV;
        else return -1;
    }

    public DarkWatermarkInfo setText(String text){
        mText = text;
        return this;
    }

    /**
     * An image mark is valid only when its mark id is a key of the MarkId table. A text mark is
     * valid only when its text is neither null nor empty.
     */
    public boolean isValid(){
        if(Type.getCode(mType) == Type.TYPE_ING_CODE) return MarkId.contains(mMarkId);
        else if (Type.getCode(mType) == Type.TYPE_TEXT_CODE) return !TextUtils.isEmpty(mText);
        else return false;
    }

    /**
     * For an image mark this returns the mark id's number as a string: "mt-logo" gives "4", and an
     * id that is not listed gives "-1". For a text mark it returns the text, and for an unknown
     * type it returns "".
     */
    public String getWatermarkResource(){
        if(Type.getCode(mType) == Type.TYPE_ING_CODE) return String.valueOf(MarkId.getCode(mMarkId));
        else if (Type.getCode(mType) == Type.TYPE_TEXT_CODE) return mText;
        else return "";
    }

    /**
     * Fixed table from the four listed mark ids to the numbers 1 to 4. isValid depends on
     * contains(), and getWatermarkResource depends on getCode().
     */
    private static class MarkId {
        static private HashMap<String, Integer> markIdMap = new HashMap<>();
        static {
            markIdMap.put("mt-waimai-logo", 1);
            markIdMap.put("mt-trip-logo", 2);
            markIdMap.put("mt-hotel-logo", 3);
            markIdMap.put("mt-logo", 4);
        }
        static int getCode(String markId) {
            return markIdMap.get(markId) != null ? markIdMap.get(markId) : -1;
        }
        static boolean contains(String markId){
            return markIdMap.containsKey(markId);
        }
    }
}
