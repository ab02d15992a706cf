/*
 * Turns the skeleton JSON into drawable rows and per-row styles. load() hands the "data" string to
 * a background task, which decodes it into integer rows and scales each five-value row to pixels
 * using the screen width captured at construction. The same task maps the "style" object to
 * StyleContentInfo entries with resolved colors. The result reaches DataCallback on the main
 * thread through onPostExecute. If the weakly held context is collected before the task runs,
 * every converted value becomes 0.
 */
package com.sankuai.ehcore.skeleton.util;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.sankuai.ehcore.skeleton.bean.StyleContentInfo;
import com.sankuai.ehcore.tools.EhLogger;
import com.sankuai.ehcore.tools.GsonProvider;
import com.sankuai.ehcore.util.DeviceInfo;
import com.sankuai.ehcore.util.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 数据解析类
 *
 */

public class SkeletonDataParser {

    static {
        com.meituan.android.paladin.b.a("");
    }

    private JsonElement json;
    private WeakReference<Context> contextRef;
    private int screenWidth;

    public SkeletonDataParser(Context context, JsonElement json) {
        EhLogger.logInfo(GsonProvider.getGson().toJson(json));
        this.json = json;

        this.contextRef = new WeakReference<>(context);
        screenWidth = DeviceInfo.getScreenWidth(context);

    }

    /**
     * Each call starts a new task; the "data" member is passed with "" as its fallback, and an
     * empty string decodes to an empty list.
     */
    public void load(DataCallback callback) {
        new ParseTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                JsonUtils.getStringOr(JsonUtils.getMember(json, "data"), ""));
    }

    public int getType2() {
        return JsonUtils.getIntOr(JsonUtils.getMember(json, "type"), 1);
    }

    public JsonElement getJson() {
        return json;
    }

    public int getPrimaryColor() {
        return parseColor(JsonUtils.getStringOr(JsonUtils.getMember(JsonUtils.getMember(json, "conf"), ""), ""), 1);
    }

    public int getSecondaryColor() {
        return parseColor(JsonUtils.getStringOr(JsonUtils.getMember(JsonUtils.getMember(json, "conf"), ""), ""), 2);
    }

    public String getData() {
        return JsonUtils.getStringOr(JsonUtils.getMember(json, "data"), "");
    }

    public interface DataCallback {

        /**
         * Runs on the main thread; styles stays null when the JSON has no "style" object.
         */
        void onDataParsed(List<ArrayList<Integer>> rows, HashMap<Integer, StyleContentInfo> styles);
    }

    private class ParseTask extends AsyncTask<String, Integer, List<ArrayList<Integer>>> {
        private DataCallback callback;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs only after the
         * background step has finished.
         */
        private HashMap<Integer, StyleContentInfo> styles;

        public ParseTask(DataCallback callback) {
            this.callback = callback;
        }

        @Override
        protected List<ArrayList<Integer>> doInBackground(String... inputs) {
            EhLogger.logInfo("");
            if (inputs == null) {
                return new ArrayList<>();
            }

            String input = inputs[0];
            //base64解码
            List<ArrayList<Integer>> rects = decodeRects(input);
            for (int i=0;rects!=null&&i<rects.size();i++ ) {
                // Rows of exactly five values are scaled in place; other rows keep raw units, and
                // the view skips them because it draws only five-value rows.
                ArrayList<Integer> rect = rects.get(i);
                //只把5位数组的各值转换为像素
                if (rect!=null && rect.size() == 5){
                    for (int j=0;j<5;j++){
                        rect.set(j,toPixels(screenWidth,rect.get(j)));
                    }
                }
            }

            JsonElement styleElement = JsonUtils.getMember(json, "style");
            //解析样式
            if (styleElement != null && styleElement.isJsonObject()) {
                try {
                    // Keys are row indexes, matching the position EHShimmerView uses to look up a
                    // row's color.
                    styles = GsonProvider.getGson().fromJson(styleElement,
                            new TypeToken<HashMap<Integer, StyleContentInfo>>() {
                            }.getType());

                    if (styles != null) {
                        for (int styleIndex : styles.keySet()) {
                            StyleContentInfo info = styles.get(styleIndex);
                            // Type 2 makes a missing or unparseable color fall back to the
                            // placeholder gray instead of white.
                            int secondaryColor = parseColor(info.getColor(), 2);
                            info.setDeColor(secondaryColor);
                        }
                    }
                } catch (Exception e) {
                    // A malformed style object is logged and the rows are still returned to the
                    // callback.
                    EhLogger.logError(e.getMessage());
                }
            }
            return rects;
        }

        @Override
        protected void onPostExecute(List<ArrayList<Integer>> rects) {
            notifyCallback(rects);
        }

        protected void notifyCallback(List<ArrayList<Integer>> rects) {
            EhLogger.logInfo("");
            callback.onDataParsed(rects, styles);
        }
    }

    /**
     * Accepts 6-digit RRGGBB or 8-digit RRGGBBAA hex without "#". The 8-digit form is rotated into
     * Android's AARRGGBB order, e.g. "FF000080" becomes "#80FF0000", half-transparent red. Any
     * other length leaves only "#", which Color.parseColor rejects, so the catch falls through to
     * defaultColor(type).
     */
    public int parseColor(String color, int type) {
        if (!TextUtils.isEmpty(color)) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("#");

                if (color.length() == 6) {
                    sb.append(color);
                }

                if (color.length() == 8) {
                    sb.append(color.substring(color.length() - 2));
                    sb.append(color.substring(0, color.length() - 2));
                }
                if (sb.length() > 0) {
                    return Color.parseColor(sb.toString());
                }
            } catch (Exception e) {
                EhLogger.logError(e.getMessage());
            }
        }
        return defaultColor(type);
    }

    private int defaultColor(int type) {
        switch (type) {
            case 1:
                return Color.WHITE;
            case 2:
                return SkeletonColors.placeholderColor;
        }
        return Color.WHITE;
    }



    /**
     * 按屏幕宽度(最大768)缩放协议给的DP并转换为像素
     * @param screenWidth 屏幕宽度
     * @param skeDp 协议给的DP
     * @return 转换后的像素值
     */
    private int toPixels(int screenWidth,int skeDp){
        // Example: a 1080-pixel screen is capped at 768, so a value of 1000 becomes round(768 /
        // 7.5 * 1000 / 1000) = round(102.4) = 102 dp before conversion. Narrower screens shrink
        // the result in proportion.
        if (contextRef.get() != null) {
            int screen = Math.min(screenWidth, 768);
            return DeviceInfo.dip2px(contextRef.get(), Math.round(screen / 7.5 * skeDp / 1000));
        }
        return 0;
    }


    /**
     * 遇到无法解析的字符时返回空的List 让之后代码继续执行
     * @param data base64编码的数据
     * @return 装有解析后Rect List
     */
    private List<ArrayList<Integer>> decodeRects(String data){

        if (TextUtils.isEmpty(data)){
            return new ArrayList<>();
        }

        // Each comma-separated group becomes one row. Each character is looked up in the standard
        // base64 alphabet; its low 5 bits are payload, and bit 32 marks that more digits follow.
        List<ArrayList<Integer>> decodeList = new ArrayList<ArrayList<Integer>>();
        String[] stringData = data.split(",");
        // o accumulates the current value and n its bit shift; both reset only when a value
        // completes, not at a group boundary.
        int o = 0, n = 0,r,base64 = 0;

        for (String rect: stringData){
            int l,d;
            ArrayList<Integer> arrayRect = new ArrayList<Integer>();
            for ( r = 0; r < rect.length(); r++) {
                l = rect.charAt(r);
                d = base64Index(l);
                if (d == -1){
                    // A single character outside the alphabet discards everything decoded so far,
                    // not just the current row.
                    return new ArrayList<>();
                }
                o += (d & 31) << n;
                if ((d & 32)>0) {
                    n += 5;
                } else {
                    // The lowest bit is the sign and the rest the magnitude. Example: "C" is digit
                    // 2, giving 1; "D" is 3, giving -1; "gB" is 32 then 1, so o = 1 << 5 = 32 and
                    // the value is 16.
                    base64 = o >> 1;
                    arrayRect.add(((o&1) != 0) ? -base64:base64);
                    o=n=0;
                }
            }
            decodeList.add(arrayRect);
        }
        return decodeList;
    }

    /**
     * Maps a character code to its index in A-Z, a-z, 0-9, "+", "/" order, or -1 for anything
     * else, including "=".
     */
    private int base64Index(int l) {

        int d;

        if (l == 43) {
            d = 62;
        } else if (l == 47) {
            d = 63;
        } else if (l >= 48 && l <= 57) {
            d = 52 + l - 48;
        } else if (l >= 65 && l <= 90) {
            d = 0 + l - 65;
        } else if (l >= 97 && l <= 122) {
            d = 26 + l - 97;
        } else {
            d = -1;
        }
        return d;
    }

}
