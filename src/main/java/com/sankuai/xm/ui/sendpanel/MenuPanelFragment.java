package com.sankuai.xm.ui.sendpanel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.chatkit.panel.MenuPanel;
import com.sankuai.xm.chatkit.widget.MenuLayout;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.UIPubMenuInfo;
import com.sankuai.xm.ui.service.MessageTransferManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The send panel's public-account menu: the account's menu items (an item of type "menu" opens
 * its sub-items); a tap sends the item's value to the account, the switch goes back to the input.
 */
public class MenuPanelFragment extends Fragment implements MenuPanel.MenuPanelListener {
    private MenuPanel menuPanel;
    private MenuLayout.Menu menu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        menuPanel = new MenuPanel(getActivity());
        menuPanel.setMenuPanelListener(this);
        if (menu != null) {
            menuPanel.setMenu(menu);
        }
        return menuPanel;
    }

    /** Shows the account's menu (null: none). */
    public void showMenu(ArrayList<UIPubMenuInfo> items) {
        menu = new MenuLayout.Menu();
        if (items != null) {
            for (UIPubMenuInfo info : items) {
                menu.addItem(toItem(info));
            }
        }
        if (menuPanel != null) {
            menuPanel.setMenu(menu);
        }
    }

    @SuppressWarnings("unchecked")
    private static MenuLayout.Menu.MenuItem2 toItem(UIPubMenuInfo info) {
        MenuLayout.Menu.MenuItem2 item = new MenuLayout.Menu.MenuItem2();
        item.title = info.name;
        if ("menu".equals(info.type) && info.value instanceof List) {
            item.children = new ArrayList<>();
            for (UIPubMenuInfo child : (List<UIPubMenuInfo>) info.value) {
                item.children.add(toItem(child));
            }
        } else {
            item.data = info.value;
        }
        return item;
    }

    @Override
    public void onSwitchClick() {
        SendPanel panel = getActivity() == null ? null : (SendPanel) getActivity().findViewById(R.id.send_panel);
        if (panel != null) {
            panel.switch2Input(true);
        }
    }

    @Override
    public void onMenuItemClick(MenuLayout.Menu menu, MenuLayout.Menu.MenuItem2 item) {
        MessageTransferManager.getInstance().onPubMenuClick(String.valueOf(item.data));
    }

    @Override
    public boolean onSubMenuItemClick(MenuLayout.Menu menu, MenuLayout.Menu.MenuItem2 parent, MenuLayout.Menu.MenuItem2 item) {
        onMenuItemClick(menu, item);
        return false;
    }
}
