/*
 * Builds contact rows for RosterListAdapter, which places them after its navigation rows. A view
 * is reused only when its holder carries TYPE 1. The row fills avatar and name through the
 * inherited dealVCard and tags the nickname view with the UIInfo itself. dealNagivation then shows
 * a letter header where the name's pinyin initial differs from the previous contact's, and a
 * separator where it matches the next contact's.
 */
package com.sankuai.xm.ui.rosterlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.RosterListAdapter;
import com.sankuai.xm.ui.adapter.RosterViewHolder;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.util.PinyinUtils;
import com.sankuai.xm.ui.view.RoundImageView;

public class RosterItemFragment extends BaseRosterListItemFragment {

    /**
     * Differs from NavigationItemFragment's TYPE of 2, so the two row kinds never reuse each
     * other's views.
     */
    public static int TYPE = 1;
    public static final String TAG = "RosterItemFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    public View getContentView(View convertView, UIInfo uiInfo, int position, RosterListAdapter rosterListAdapter) {
        RosterViewHolder viewHolderItem = null;
        if (convertView != null) {
            viewHolderItem = (RosterViewHolder) convertView.getTag();
        }

        if (viewHolderItem == null || viewHolderItem.type != TYPE) {
            convertView = mInflater.inflate(R.layout.view_roster_list_item, null);
            viewHolderItem = new RosterViewHolder();
            viewHolderItem.tvNick = (TextView) convertView.findViewById(R.id.tv_roster_list_item_nick);
            viewHolderItem.imgPortrait = (RoundImageView) convertView.findViewById(R.id.img_roster_list_item_portrait);
            viewHolderItem.rlNavigation = (RelativeLayout) convertView.findViewById(R.id.rl_roster_initials_navigation);
            viewHolderItem.tvNavigation = (TextView) convertView.findViewById(R.id.tv_navigation);
            viewHolderItem.imgSeperate = convertView.findViewById(R.id.img_roster_item_seperate);
            viewHolderItem.type = TYPE;
        }
        dealVCard(viewHolderItem, uiInfo);
        dealNagivation(viewHolderItem, uiInfo, position, rosterListAdapter);

        // The whole UIInfo is tagged here, whereas picker rows tag only the infoId.
        viewHolderItem.tvNick.setTag(uiInfo);
        convertView.setTag(viewHolderItem);
        return convertView;
    }

    protected void dealNagivation(RosterViewHolder viewHolder, UIInfo uiInfo, int position, RosterListAdapter rosterAdapter) {
        // The separator is reset first so that the early returns below leave it hidden.
        viewHolder.imgSeperate.setVisibility(View.GONE);
        // Contacts without a name, or whose name yields no pinyin, get no header at all.
        if (uiInfo == null || TextUtils.isEmpty(uiInfo.name)) {
            viewHolder.rlNavigation.setVisibility(View.GONE);
            return;
        }

        String[] arrPinYin = PinyinUtils.hanzi2Pinyin(uiInfo.name);
        if (arrPinYin == null || arrPinYin.length == 0) {
            viewHolder.rlNavigation.setVisibility(View.GONE);
            return;
        }

        char curInitials = arrPinYin[0].toUpperCase().charAt(0);
        // The first contact row sits at index getAboveItemCount(), so it always shows a header.
        // For example, with 3 navigation rows, row 3 shows its letter and row 4 compares its
        // initial with row 3's.
        if (position >= rosterAdapter.getAboveItemCount() + 1) {
            UIInfo preContact = (UIInfo) rosterAdapter.getItem(position - 1);
            // A previous contact with no name leads to a shown header, so this contact starts a
            // new group.
            if (preContact != null && !TextUtils.isEmpty(preContact.name)) {
                char cInitials = PinyinUtils.hanzi2Pinyin(preContact.name)[0].toUpperCase().charAt(0);
                if (cInitials != curInitials) {
                    viewHolder.tvNavigation.setText("" + curInitials);
                    viewHolder.rlNavigation.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.rlNavigation.setVisibility(View.GONE);
                }
            } else {
                viewHolder.tvNavigation.setText("" + curInitials);
                viewHolder.rlNavigation.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.tvNavigation.setText("" + curInitials);
            viewHolder.rlNavigation.setVisibility(View.VISIBLE);
        }
        // The last row hides the separator. Other rows show it only when the next contact has a
        // name with the same initial; a nameless next contact leaves it hidden.
        if (position == rosterAdapter.getCount() - 1) {
            viewHolder.imgSeperate.setVisibility(View.GONE);
        } else {
            UIInfo nextRoster = (UIInfo) rosterAdapter.getItem(position + 1);
            if (nextRoster != null && !TextUtils.isEmpty(nextRoster.name)) {
                char cInitials = PinyinUtils.hanzi2Pinyin(nextRoster.name)[0].toUpperCase().charAt(0);
                if (cInitials != curInitials) {
                    viewHolder.imgSeperate.setVisibility(View.GONE);
                } else {
                    viewHolder.imgSeperate.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
