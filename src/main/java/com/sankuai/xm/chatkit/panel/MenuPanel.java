/*
 * Shows a white horizontal bar whose inflated layout holds a switch button and a MenuLayout, and
 * routes their events to one MenuPanelListener. Clicks on the switch button go to onSwitchClick.
 * The same listener object is also registered on the menu for item clicks, so a caller wires both
 * through setMenuPanelListener.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.widget.MenuLayout;

public class MenuPanel extends LinearLayout {

    private ImageView switchView;
    private MenuLayout menu;
    private MenuPanelListener listener;

    public MenuPanel(Context context) {
        super(context);
        initView();
    }

    public MenuPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MenuPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setBackgroundColor(getResources().getColor(R.color.xmui_white));
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
        // Inflating with attachToRoot true makes the layout's views children of this bar, so the
        // findViewById lookups below only work after this call.
        LayoutInflater.from(getContext()).inflate(R.layout.xmui_menu_panel_layout, this, true);

        switchView = (ImageView) findViewById(R.id.menu_to_text_switcher);
        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read when the click happens, so clicks before
                // setMenuPanelListener do nothing.
                if (listener != null) {
                    listener.onSwitchClick();
                }
            }
        });

        menu = (MenuLayout) findViewById(R.id.menu);
    }

    public void setMenu(MenuLayout.Menu menu) {
        this.menu.setMenu(menu);
    }

    public void setMenuPanelListener(MenuPanelListener listener) {
        this.listener = listener;
        this.menu.setOnMenuItemClickListener(listener);
    }

    public void setSwitchVisible(boolean visible) {
        switchView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The divider is looked up on each call and toggled together with the button, so hiding
        // the switch leaves no stray separator, and GONE also frees the space both took.
        findViewById(R.id.menu_to_text_switcher_divider).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public interface MenuPanelListener extends MenuLayout.OnMenuItemClickListener {

        void onSwitchClick();
    }
}
