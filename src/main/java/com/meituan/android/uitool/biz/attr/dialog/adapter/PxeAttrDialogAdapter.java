/*
 * Supplies the rows of the attribute dialog. setTarget rebuilds the row list by asking every
 * provider named in UiTool's provider set for the node's attributes, then notifies the
 * RecyclerView. Each row's type selects the holder that PxeHolderFactory creates, and binding
 * passes the row model to that holder.
 */
package com.meituan.android.uitool.biz.attr.dialog.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.meituan.android.uitool.UiTool;
import com.meituan.android.uitool.biz.attr.dialog.mode.PxeBaseAttr;
import com.meituan.android.uitool.biz.attr.dialog.provider.AttrProvider;
import com.meituan.android.uitool.biz.attr.dialog.viewholder.PxeBaseViewHolder;
import com.meituan.android.uitool.biz.attr.dialog.viewholder.PxeHolderFactory;
import com.meituan.android.uitool.helper.mode.ViewNode;
import com.meituan.android.uitool.utils.ProviderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Attr属性列表适配器
 */

public class PxeAttrDialogAdapter extends RecyclerView.Adapter {

    private ViewNode attrTarget;

    private List<PxeBaseAttr> attrs = new ArrayList<>();

    static {
        com.meituan.android.paladin.b.a("ba094e416cd691e5354e46906af2f026");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because holders come from createHolder, which returns PxeBaseViewHolder.
        bindViewHolder((PxeBaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PxeBaseViewHolder createHolder(ViewGroup parent, int viewType) {
        return PxeHolderFactory.getInstance().createViewHolder(parent, viewType);
    }

    public void bindViewHolder(PxeBaseViewHolder holder, int position) {
        PxeBaseAttr attr = attrs.get(position);
        holder.bind(attr);
    }

    @Override
    public int getItemCount() {
        return attrs.size();
    }


    public void setTarget(ViewNode viewNode) {
        // A null node is ignored and the previous rows stay in place.
        if (viewNode != null) {
            attrTarget = viewNode;
            reloadAttrs();
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        PxeBaseAttr attr = attrs.get(position);
        if (attr != null) {
            // For PxeTextAttr this is 1; a null row falls back to RecyclerView's default type.
            return attr.getType();
        }
        return super.getItemViewType(position);
    }

    private void reloadAttrs() {
        // Rows are appended in provider iteration order. A name that loadProvider resolves to null
        // adds nothing instead of failing.
        attrs.clear();
        java.util.Set<String> providerNames = UiTool.getAttrProviderNames();
        for (String providerName : providerNames) {
            AttrProvider AttrProvider = ProviderFactory.loadProvider(providerName);
            if (AttrProvider != null) {
                attrs.addAll(AttrProvider.getAttrs(attrTarget));
            }
        }
    }

}
