/*
 * Send-panel plugin that lets the user pick contacts and sends each one as a card (vCard) message
 * into the chat. On click, a registered plugin click listener may take over. If it does not, the
 * contact picker is started with the plugin's index as the request code. The result is matched on
 * that code, each chosen id is resolved to display info, and the resulting card messages are sent
 * together through the chat fragment.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.ChatFragment;
import com.sankuai.xm.ui.PickRostersActivity;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.PluginMsgTypeClickListener;
import com.sankuai.xm.ui.adapter.UIMessage;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.sendpanel.PluginInteract;
import com.sankuai.xm.ui.service.MessageTransferManager;

import java.util.ArrayList;

public class PersonalCardPluginInteractFragment extends BaseFragment implements PluginInteract {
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
        return getResources().getString(R.string.chat_app_plugin_personal_card);
    }

    @Override
    public Drawable getPluginIcon() {
        return getResources().getDrawable(R.drawable.chat_ic_plugin_personal_card_selector);
    }

    @Override
    public void onPluginClick() {
        boolean isReplace = false;
        PluginMsgTypeClickListener pluginMsgTypeClickListener = ActionManager.getInstance().getPluginMsgTypeClickListener();
        if (pluginMsgTypeClickListener != null) {
            // A true return means the listener handled the click, which suppresses the default
            // picker.
            isReplace = pluginMsgTypeClickListener.onClick(PluginsManager.PluginType.VCARD, this, index, null);
        }
        if (!isReplace) {
            Intent intent = new Intent(getActivity(), PickRostersActivity.class);
            intent.putExtra("limit", 1);
            // index, set by setFragmentIndex, doubles as the request code checked in
            // onActivityResult, so it must be set before the click.
            startActivityForResult(intent, index);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == index && resultCode == Activity.RESULT_OK) {
            // The chosen ids arrive as a serialized ArrayList<Long> under the "uids" extra.
            ArrayList<Long> chooseContactIds = (ArrayList<Long>) data.getSerializableExtra("uids");

            if (chooseContactIds != null && !chooseContactIds.isEmpty()) {
                ArrayList<UIMessage> uiMessages = new ArrayList<>();
                for(long id : chooseContactIds) {
                    UIInfo uiInfo = MessageTransferManager.getInstance().getUIInfo(id, (short) 1);
                    // Ids with no info are skipped. If all of them are skipped, an empty list is
                    // still passed to sendMessages.
                    if (uiInfo == null) continue;
                    UIMessage uiMessage = UIMessage.createVCardUIMessage(uiInfo.infoId, uiInfo.name, null, (short) 1, (short) 1);
                    uiMessages.add(uiMessage);
                }
                ChatFragment chatFragment = (ChatFragment) getActivity().getSupportFragmentManager()
                        .findFragmentById(R.id.list);
                if (chatFragment != null) {
                    chatFragment.sendMessages(uiMessages);
                }
            }
        }
    }

    @Override
    public void setFragmentIndex(int index) {
        this.index = index;
    }
}
