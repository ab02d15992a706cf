package com.dianping.picasso.view.command;

import android.view.View;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.model.PicassoModel;

/**
 * Stand-in for the Picasso renderer's command-taking view kind (the maker's renderer, not in the
 * tree): a view wrapper that reads a page's commands to its view and carries them out.
 */
public interface CommandViewInterface {
    DecodingFactory getCommandViewDecodingFactory();

    void handleCommandView(View innerView, BaseViewCommandModel commandModel, PicassoModel model);
}
