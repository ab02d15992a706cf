/*
 * Opens LinkActivity for the user to build a link card and sends the returned card into the chat
 * as a link message. The request code is the index given by setFragmentIndex, and onActivityResult
 * acts only on that code with RESULT_OK.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.LinkActivity;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.util.FileMessageFactory;

public class LinkPluginInteractFragment extends AbstractPluginFragment {

    private int index;

    @Override
    public void onPluginClick() {
        startActivityForResult(new Intent(getActivity(), LinkActivity.class), index);
    }

    @Override
    public String getPluginName() {
        return getResources().getString(R.string.chat_app_plugin_link);
    }

    @Override
    public Drawable getPluginIcon() {
        return getResources().getDrawable(R.drawable.chat_ic_plugin_link_selector);
    }

    @Override
    public void setFragmentIndex(int index) {
        this.index = index;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == index && resultCode == Activity.RESULT_OK) {
            Bundle b = data.getExtras();
            // The card travels as a parcelable under "richcard"; a result without that key, or
            // with a null card, sends nothing.
            if (b.containsKey("richcard")) {
                LinkActivity.RichCard richCard = b.getParcelable("richcard");
                if (richCard != null) {
                    // URL, title, image URL and detail are copied from the card into the factory
                    // call in that order.
                    LinkMessage message =
                            FileMessageFactory.createLinkMessage(richCard.getUrl(), richCard.getTitle(), richCard.getImageUrl(), richCard.getDetail());
                    SessionFragment sessionFragment = (SessionFragment) (getActivity().getSupportFragmentManager().findFragmentById(R.id.list));
                    if (sessionFragment != null) {
                        sessionFragment.sendMessage(message, false);
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
