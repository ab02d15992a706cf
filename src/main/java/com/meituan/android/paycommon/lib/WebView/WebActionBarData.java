/*
 * Gson-mapped description of the navigation bar a web page asks for: a title with its click
 * callback and data, plus image buttons, each giving a bridge callback name, a payload and an
 * image URL.
 */
package com.meituan.android.paycommon.lib.WebView;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.util.List;

@JsonBean
public class WebActionBarData {

    public List<WebButtonData> buttonList;
    public String title;
    public String titleClickedCallback;
    public String titleClickedData;

    // Struct definition of button data
    @JsonBean
    public static class WebButtonData {

        public String buttonCallback;
        public String buttonData;
        public String buttonNormalURL;
    }
}
