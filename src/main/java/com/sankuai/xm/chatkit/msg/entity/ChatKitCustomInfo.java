/*
 * Plain data holder for a custom message: text fields plus a nested extension whose custom entity
 * carries a card type, a version number, a list of button and action pairs, and one named link.
 * Only the nested classes implement Serializable; the outer class does not.
 */
package com.sankuai.xm.chatkit.msg.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatKitCustomInfo {

    public String content;
    public String summary;
    public String tip;
    public String title;
    public String subtitle;

    public Extention extension;

    public static class Extention implements Serializable {
        public CustomEntity custom;

        public static class CustomEntity implements Serializable {
            /**
             * 自定义卡片类型
             */
            public int type;
            public double version;
            public ArrayList<ButtonsEntity> buttons;
            public ClinkEntity clink;

            public static class ButtonsEntity implements Serializable {
                public String button;
                public String action;
            }

            public static class ClinkEntity implements Serializable {
                public String name;
                public String link;
            }
        }
    }
}
