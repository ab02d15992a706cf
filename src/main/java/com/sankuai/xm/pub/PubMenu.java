package com.sankuai.xm.pub;

/***
 * <p>
 * 公共号的menu菜单定义
 */
public class PubMenu {
    public String type = null; // MENU的类型 {@link PubMsgMenu.MenuType}
    public String name = null; // 菜单的名称
    /**
     * value is held as an Object, so readers must check its runtime type before casting.
     */
    public Object value = null; // 菜单的数据
}
