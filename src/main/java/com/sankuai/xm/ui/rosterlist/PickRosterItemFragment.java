/*
 * Builds a contact row for the picker list. It inflates the shared roster item layout into a
 * PickRostersAdapter.ViewHolder and sets the checkbox from the caller's checked and exit flags. It
 * fills the avatar and name through the inherited dealVCard, then decides the initial-letter
 * header and separator in dealNagivation. Headers and separators come from comparing the
 * upper-cased first pinyin letter of this row's name with those of its neighbours in the adapter.
 * Letters therefore group only as far as the adapter's order keeps equal initials next to each
 * other. Each row tags its nickname view with the contact's infoId, which the picker fragment
 * reads on click.
 */
package com.sankuai.xm.ui.rosterlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.PickRostersAdapter;
import com.sankuai.xm.ui.adapter.RosterViewHolder;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.util.PinyinUtils;
import com.sankuai.xm.ui.view.RoundImageView;

public class PickRosterItemFragment extends BaseRosterListItemFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    public View getContentView(View convertView, UIInfo uiInfo, boolean isExit, int position, PickRostersAdapter rosterListAdapter, boolean isChecked) {
        PickRostersAdapter.ViewHolder viewHolderItem = null;
        if (convertView != null) {
            viewHolderItem = (PickRostersAdapter.ViewHolder) convertView.getTag();
        }

        // Unlike the other row builders, reuse here checks only for a missing holder, not for its
        // type.
        if (viewHolderItem == null) {
            convertView = mInflater.inflate(R.layout.view_roster_list_item, null);
            viewHolderItem = new PickRostersAdapter.ViewHolder();
            viewHolderItem.tvNick = (TextView) convertView.findViewById(R.id.tv_roster_list_item_nick);
            viewHolderItem.imgPortrait = (RoundImageView) convertView.findViewById(R.id.img_roster_list_item_portrait);
            viewHolderItem.radioButton = (CheckBox) convertView.findViewById(R.id.radio_btn_pick_roster);
            viewHolderItem.rlNavigation = (RelativeLayout) convertView.findViewById(R.id.rl_roster_initials_navigation);
            viewHolderItem.tvNavigation = (TextView) convertView.findViewById(R.id.tv_navigation);
            viewHolderItem.imgSeperate = convertView.findViewById(R.id.img_roster_item_seperate);
        }
        // isExit greys out the checkbox but still shows it and its checked state.
        viewHolderItem.radioButton.setChecked(isChecked);
        viewHolderItem.radioButton.setEnabled(!isExit);
        viewHolderItem.radioButton.setVisibility(View.VISIBLE);
        dealVCard(viewHolderItem, uiInfo);
        dealNagivation(viewHolderItem, uiInfo, position, rosterListAdapter);

        // The picker's click handler casts this tag to Long and ignores 0, so the tag must stay
        // the numeric infoId.
        viewHolderItem.tvNick.setTag(uiInfo.infoId);

        convertView.setTag(viewHolderItem);
        return convertView;
    }

    protected void dealNagivation(RosterViewHolder viewHolder, UIInfo uiInfo, int position, PickRostersAdapter rosterAdapter) {
        // The initial is the first character of the first pinyin syllable, upper-cased; for
        // example, if hanzi2Pinyin returns ["zhang", ...] the header shows Z.
        char curInitials = PinyinUtils.hanzi2Pinyin(uiInfo.name)[0].toUpperCase().charAt(0);
        viewHolder.tvNavigation.setText(String.valueOf(curInitials));
        // The header starts visible and the separator hidden; the checks below change them only
        // where a neighbour decides.
        viewHolder.rlNavigation.setVisibility(View.VISIBLE);
        viewHolder.imgSeperate.setVisibility(View.GONE);
        // Row 0 always opens a group. A later row hides its header only when the previous
        // contact's initial matches; for example, "Li" after "Liu" both give L, so the header is
        // hidden.
        if (position >= 1) {
            UIInfo preContact = (UIInfo) rosterAdapter.getItem(position - 1);
            // A previous entry without a name leaves the header shown.
            if (preContact != null && !TextUtils.isEmpty(preContact.name)) {
                char cInitials = PinyinUtils.hanzi2Pinyin(preContact.name)[0].toUpperCase().charAt(0);
                if (cInitials != curInitials) {
                    viewHolder.tvNavigation.setText(String.valueOf(curInitials));
                    viewHolder.rlNavigation.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.rlNavigation.setVisibility(View.GONE);
                }
            }
        } else {
            viewHolder.tvNavigation.setText(String.valueOf(curInitials));
            viewHolder.rlNavigation.setVisibility(View.VISIBLE);
        }
        // The last row never shows a separator. Other rows show one only when the next contact has
        // the same initial, so separators sit between members of a group and not at its end. A
        // nameless next contact leaves the separator hidden from the reset above.
        if (position == rosterAdapter.getCount() - 1) {
            viewHolder.imgSeperate.setVisibility(View.GONE);
        } else {
            UIInfo nextContact = (UIInfo) rosterAdapter.getItem(position + 1);
            if (nextContact != null && !TextUtils.isEmpty(nextContact.name)) {
                char cInitials = PinyinUtils.hanzi2Pinyin(nextContact.name)[0].toUpperCase().charAt(0);
                if (cInitials != curInitials) {
                    viewHolder.imgSeperate.setVisibility(View.GONE);
                } else {
                    viewHolder.imgSeperate.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
