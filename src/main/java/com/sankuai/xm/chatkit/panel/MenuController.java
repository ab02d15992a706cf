package com.sankuai.xm.chatkit.panel;

import android.content.Context;

import com.sankuai.xm.chatkit.widget.MenuLayout;

/**
 * 菜单控制器：
 *
 * 需实现如下接口方法：
 *
 * 1. {@link #defaultShow() defaultShow()} 默认显示菜单还是扩展面板
 * 2. {@link #switchEnable() switchEnable()} 是否可以切换
 * 3. 提供菜单
 * 4. 菜单点击事件：{@link com.sankuai.xm.chatkit.widget.MenuLayout.OnMenuItemClickListener OnMenuItemClickListener}
 */
abstract public class MenuController extends Controller implements MenuLayout.OnMenuItemClickListener {

    /**
     * Subclasses decide the default view, whether switching is allowed, the menu, and item clicks.
     */
    public MenuController(Context context) {
        super(context);
    }

    // 默认显示菜单还是扩展面板
    abstract public boolean defaultShow();

    // 是否可以切换
    abstract public boolean switchEnable();

    // 菜单内容
    abstract public MenuLayout.Menu getMenu();

    // 菜单改变
    abstract protected void setMenuChangedListener(MenuChangedListener listener);


    /**
     * 菜单变更通知
     */
    public interface MenuChangedListener {
        /**
         * 菜单发生变化，可能菜单内容或者主、次菜单选中状态。
         *
         * 处理方法：需要通知给界面更新
         */
        void onMenuChanged(MenuController entity);
    }

}
