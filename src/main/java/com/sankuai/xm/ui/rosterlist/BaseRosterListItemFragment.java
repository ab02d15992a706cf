/*
 * Shared base for roster list rows. onCreate caches an inflater and the MarkupParser instance for
 * subclasses, and dealVCard fills a row's portrait and nickname from a UIInfo. When the given info
 * has no avatar, dealVCard uses the entry that MessageTransferManager holds for the same infoId
 * with type 1. It then sets the corner radius from the manager's round-image setting and loads the
 * avatar through Picasso.
 */
package com.sankuai.xm.ui.rosterlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.RosterViewHolder;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.processors.MarkupParser;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.view.RoundCornerTransform;
import com.squareup.picasso.Picasso;

public class BaseRosterListItemFragment extends BaseFragment {

    protected LayoutInflater  mInflater;
    /**
     * RosterItemFragment and NavigationItemFragment each declare their own TYPE, which hides this
     * one, and their holders compare against it to decide whether a view can be reused.
     */
    public static int         TYPE;
    public static final int   DEFAULT_PORTRAIT = R.drawable.default_portrait;
    public          MarkupParser markupParser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclass row builders inflate through this field, so onCreate must run before any
        // getContentView call.
        mInflater = LayoutInflater.from(getActivity());
        markupParser = MarkupParser.getInstance(getActivity());
    }

    protected void dealVCard(RosterViewHolder viewHolder, UIInfo uiInfo) {
        if (uiInfo == null) {
            return;
        }
        // Without an avatar, prefer the cached vcard info if one exists
        if (TextUtils.isEmpty(uiInfo.avatarUrl) && MessageTransferManager.getInstance().getUIInfo(uiInfo.infoId, (short) 1) != null) {
            UIInfo vcardInfo = MessageTransferManager.getInstance().getUIInfo(uiInfo.infoId, (short) 1);
            if (vcardInfo != null) {
                uiInfo = vcardInfo;
            }
        }
        // A radius of 90 gives a near-circular portrait when the shared setting asks for round
        // images; otherwise a radius of 20 only rounds the corners.
        if (MessageTransferManager.getInstance().getRoundImage()) {
            viewHolder.imgPortrait.setRectRadius(90f);
        } else {
            viewHolder.imgPortrait.setRectRadius(20f);
        }
        if (!TextUtils.isEmpty(uiInfo.avatarUrl)) {
            Picasso.with(getActivity()).load(uiInfo.avatarUrl).transform(new RoundCornerTransform()).placeholder(DEFAULT_PORTRAIT).error(DEFAULT_PORTRAIT).into(viewHolder.imgPortrait);
        } else {
            // A recycled view may still have a pending Picasso load from its previous row, which
            // would later overwrite the default portrait if it were not cancelled.
            Picasso.with(getActivity()).cancelRequest(viewHolder.imgPortrait);
            viewHolder.imgPortrait.setImageResource(DEFAULT_PORTRAIT);
        }
        if (TextUtils.isEmpty(uiInfo.name)) {
            // With no name, the numeric id is shown instead; for example, infoId 12345 shows
            // "12345".
            viewHolder.tvNick.setText("" + uiInfo.infoId);
        } else {
            viewHolder.tvNick.setText(uiInfo.name);
        }
    }
}
