package com.dianping.parrot.kit.template;

import com.dianping.parrot.annotation.model.ViewHolderModel;

import java.util.List;

/**
 * A generated class that adds a plugin's message view holder (its layouts and class).
 */
public interface IViewHolder {
    void loadViewHolder(List<ViewHolderModel> viewHolderModels);
}
