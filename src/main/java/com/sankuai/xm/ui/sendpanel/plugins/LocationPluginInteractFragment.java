/*
 * Send-panel plugin for sharing a location. It supplies its label and icon, forwards clicks to the
 * registered plugin click listener, and turns a matching activity result into a location message
 * sent through the chat fragment. The index set by setFragmentIndex is passed to the listener and
 * compared with the request code in onActivityResult.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.ChatFragment;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.PluginMsgTypeClickListener;
import com.sankuai.xm.ui.adapter.UIMessage;
import com.sankuai.xm.ui.sendpanel.PluginInteract;

public class LocationPluginInteractFragment extends BaseFragment implements PluginInteract {
    private int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getPluginName() {
        return getResources().getString(R.string.chat_app_plugin_location);
    }

    @Override
    public Drawable getPluginIcon() {
        return getResources().getDrawable(R.drawable.chat_ic_plugin_location_selector);
    }

    @Override
    public void onPluginClick() {
        // The listener's result is stored in isReplace, but this method starts no picker itself.
        boolean isReplace = false;
        PluginMsgTypeClickListener pluginMsgTypeClickListener = ActionManager.getInstance().getPluginMsgTypeClickListener();
        if (pluginMsgTypeClickListener != null) {
            isReplace = pluginMsgTypeClickListener.onClick(PluginsManager.PluginType.LOCATION, this, index,null);
        }
    }

    @Override
    public void setFragmentIndex(int index) {
        this.index = index;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result whose request code equals index is handled; any other result is
        // ignored.
        if(requestCode == index && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            // Missing extras fall back to 0.0 coordinates and empty strings, so a message is still
            // built.
            double latitude = 0.0f;
            double longitude = 0.0f;
            String name = "";
            String imgUrl = "";
            if (bundle.containsKey("latitude")) {
                latitude = bundle.getDouble("latitude");
            }
            if (bundle.containsKey("longitude")) {
                longitude = bundle.getDouble("longitude");
            }
            if (bundle.containsKey("name")) {
                name = bundle.getString("name");
            }
            if (bundle.containsKey("imgUrl")) {
                imgUrl = bundle.getString("imgUrl");
            }

            UIMessage uiMessage = UIMessage.createLocateUIMessage(latitude, longitude, name,imgUrl);
            // If no chat fragment is registered under R.id.list in the activity, the message is
            // dropped.
            ChatFragment chatFragment = (ChatFragment) getActivity().getSupportFragmentManager()
                    .findFragmentById(R.id.list);
            if (chatFragment != null) {
                chatFragment.sendMessage(uiMessage);
            }
        }
    }
}
