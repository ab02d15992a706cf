/*
 * Lazily created singleton that reads two system properties through reflection on
 * android.os.SystemProperties to flag EMUI 4+ and Flyme 6+ devices, exposing the results as the
 * public fields needHandleBoldFontStyle and isFlyme.
 */
package com.dianping.richtext;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.lang.reflect.Method;

public class RichTextHelper {
	public static RichTextHelper instance;
	/**
	 * EMUI 4 及以上、Flyme 6 及以上的设备需要特殊处理粗体字体样式
	 */
	public boolean needHandleBoldFontStyle = false;
	
	public boolean isFlyme = false;
	private static final String KEY_EMUI_VERSION_CODE = "ro.build.version.emui";
	private static final String KEY_FLYME_ID_FALG_KEY = "ro.build.display.id";
	private static final String KEY_FLYME_ID_FALG_VALUE_KEYWORD = "Flyme";

	static {
		b.a("39e64b8c33938f38e40af0b46cbcfcaf");
	}

	private RichTextHelper(){
		init();
	}
	
	public static RichTextHelper getInstance(){
		if(instance == null){
			instance = new RichTextHelper();
		}
		return instance;
	}
	
	private void init(){
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            String emuiVersion = (String) (get.invoke(c, KEY_EMUI_VERSION_CODE));
            if (!TextUtils.isEmpty(emuiVersion)) {
                if (!TextUtils.isEmpty(emuiVersion)) {
                    String[] items = emuiVersion.split("_");
                    // The major version is the first character after the first underscore: a value
                    // like EmotionUI_4.1 yields 4 and sets the flag.
                    if (items.length >= 2 && Integer.parseInt(items[1].substring(0, 1)) >= 4) {
                        needHandleBoldFontStyle = true;
                    }
                }
            }

			String displayId = (String) (get.invoke(c, KEY_FLYME_ID_FALG_KEY));
			if(!TextUtils.isEmpty(displayId) && displayId.contains(KEY_FLYME_ID_FALG_VALUE_KEYWORD)){
				isFlyme = true;
				String[] items = displayId.split(" ");
				// The major version is the first character of the second space-separated token, so
				// Flyme 6.1.0 yields 6; a non-digit there throws NumberFormatException.
				if(items.length >= 2 && Integer.parseInt(items[1].substring(0, 1)) >= 6){
					needHandleBoldFontStyle = true;
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
