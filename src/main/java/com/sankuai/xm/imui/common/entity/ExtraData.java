/*
 * Plain data holder with no logic. SendPanel uses each extra's key as a drawable resource and its
 * value as the text to insert.
 */
package com.sankuai.xm.imui.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情包: 一组表情 (图标, 类型, 名称) 与其中各表情的图标和文字
 */
public class ExtraData {
    public int type;
    public int size;
    public boolean local;
    public String url;
    public String format;
    public List<Extra> extras = new ArrayList<>();

    public static class Extra {
        public int key;
        public String value;
    }
}
