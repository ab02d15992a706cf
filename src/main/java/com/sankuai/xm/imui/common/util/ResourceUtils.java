/*
 * Checks whether resource ids resolve, falling back to a default, reads resource value strings,
 * and parses an emotion list XML resource into ExtraData objects. The *OrDefault checks load the
 * resource and treat any exception as missing. parseEmotionList walks pull-parser events, creating
 * one ExtraData per emotion tag and attaching the item tags inside it. It also recurses into a
 * parent list resource named on the list tag.
 */
package com.sankuai.xm.imui.common.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;

import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.imui.common.entity.ExtraData;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class ResourceUtils {
    static {
        com.meituan.android.paladin.b.a("e910107e1ce4caf7e506c00912e37e3b");
    }

    public static int getDrawableOrDefault(Context context, int drawableId, int defaultId) {
        try {
            // The drawable is loaded only to see whether loading throws; the object is discarded.
            context.getResources().getDrawable(drawableId);
        } catch (Exception e) {
            return defaultId;
        }
        return drawableId;
    }

    public static int getLayoutOrDefault(Context context, int layoutId, int defaultId) {
        // Id 0 is never a valid resource, so it goes straight to the default without a lookup.
        if (layoutId == 0) {
            return defaultId;
        }
        try {
            // The parser is closed at once so the check holds no open parser.
            context.getResources().getLayout(layoutId).close();
        } catch (Exception e) {
            return defaultId;
        }
        return layoutId;
    }

    public static int getXmlOrDefault(Context context, int xmlId, int defaultId) {
        try {
            // Id 0 is not special-cased here; getXml throws for it, which also yields the default.
            context.getResources().getXml(xmlId).close();
        } catch (Exception e) {
            return defaultId;
        }
        return xmlId;
    }

    public static String getResourceString(Context context, int resId) {
        TypedValue value = new TypedValue();
        try {
            // With resolveRefs true, references are followed to the final value; for file-based
            // resources such as drawables, string holds the file path inside the package.
            context.getResources().getValue(resId, value, true);
        } catch (Exception e) {
            ImLog.logThrowable(e);
        }
        // On a lookup failure the exception is only logged and value stays empty, so null is
        // returned; null is also returned for values with no string form, such as integers.
        return (value.string == null) ? null : value.string.toString();
    }

    public static String getResourceSimpleName(Context context, int resId) {
        String value = getResourceString(context, resId);
        if (value != null) {
            int index = value.lastIndexOf('.');
            // Takes the text after the last dot, e.g. "res/drawable/a.png" gives "png"; no dot, or
            // a dot as the last character, gives null.
            if (index > -1 && index+1 < value.length()) {
                return value.substring(index+1);
            }
        }
        return null;
    }

    public static List<ExtraData> parseEmotionList(Context context, int resId) {
        if (resId == 0 || context == null) {
            return null;
        }
        List<ExtraData> result = null;
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(resId);
            ExtraData curExtraData = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        IMLog.debug("ResourceUtils", "Start document");
                        break;
                    case XmlPullParser.START_TAG:
                        // Every list tag starts a fresh result, so with two list tags only the
                        // entries from the last one survive.
                        if ("list".equalsIgnoreCase(name)) {
                            result = new ArrayList<ExtraData>();
                            // 列表可通过parent属性引入另一个xml资源中的表情
                            int pid = parser.getAttributeResourceValue(null,"parent", 0);
                            if (pid != 0) {
                                List<ExtraData>  list = parseEmotionList(context, pid);
                                if (!CollectionUtils2.isEmpty(list)) {
                                    result.addAll(list);
                                }
                            }
                        } else if ("emotion".equalsIgnoreCase(name)){
                            // An emotion tag before any list tag ends parsing and returns null.
                            if (result == null) {
                                return result;
                            }
                            curExtraData = new ExtraData();
                            // Attributes map to fields as coded: icon resource id into type, type
                            // into size, show_name into local, name into url.
                            curExtraData.type = parser.getAttributeResourceValue(null, "icon", 0);
                            curExtraData.size = parser.getAttributeIntValue(null, "type", 0);
                            curExtraData.local = parser.getAttributeBooleanValue(null, "show_name", false);
                            curExtraData.url = parser.getAttributeValue(null, "name");
                            // When the raw name starts with "@string/", the referenced string's
                            // text replaces it; if the id cannot be read (0), the raw text stays.
                            if (curExtraData.url != null && curExtraData.url.startsWith("@string/")) {
                                int strId = parser.getAttributeResourceValue(null, "name", 0);
                                if (strId != 0)  {
                                    curExtraData.url = context.getString(strId);
                                }
                            }
                            // format gets the text after the last dot of the icon resource's value
                            // string, i.e. its file extension for a file-based drawable.
                            curExtraData.format = getResourceSimpleName(context, curExtraData.type);
                            result.add(curExtraData);
                        } else if ("item".equalsIgnoreCase(name)){
                            if (curExtraData == null) {
                                // An item outside an emotion ends parsing early and returns what
                                // was collected so far.
                                return result;
                            }
                            ExtraData.Extra extra = new ExtraData.Extra();
                            curExtraData.extras.add(extra);
                            extra.key = parser.getAttributeResourceValue(null, "icon", -1);
                            // nextText leaves the parser on the item's own end tag, so that end
                            // tag never reaches the END_TAG case and the current emotion stays set
                            // for the next item.
                            extra.value = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Any other end tag, including the emotion's closing tag, clears the
                        // current emotion, so items must sit directly inside their emotion.
                        curExtraData = null;
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Any resource or parse failure is reported and logged, and the entries collected up
            // to that point are returned.
            com.sankuai.xm.monitor.statistics.ErrorReporter.reportException("imui", "ResourcesUtils::parserEmotion", e);
            ImLog.logThrowable(e);
        } finally {
            // Runs on every path, including the early returns inside the loop.
            if (parser != null) {
                parser.close();
            }
        }
        return result;
    }

    public static int valueOrDefault(int value, int defaultValue) {
        // Only negative values map to the default; zero is kept, e.g. (-1, 8) gives 8 and (0, 8)
        // gives 0.
        return value < 0 ? defaultValue : value;
    }
}
