/*
 * Builds the fixed navigation rows that RosterListAdapter shows above the roster. Each row gets a
 * caller-supplied label and drawable, and a separator under every such row except the last one
 * above the roster. The class keeps its own inflater and parser fields, which hide the base ones,
 * and fills them in onCreate after the base has filled its own. Row views are reused only when
 * their holder carries this class's TYPE of 2.
 */
package com.sankuai.xm.ui.rosterlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.RosterListAdapter;
import com.sankuai.xm.ui.adapter.RosterViewHolder;
import com.sankuai.xm.ui.processors.MarkupParser;
import com.sankuai.xm.ui.view.RoundImageView;

public class NavigationItemFragment extends BaseRosterListItemFragment {

    protected LayoutInflater            mInflater;
    public static        int            TYPE = 2;
    public static final  String         TAG = "NavigationItemFragment";
    public               MarkupParser   markupParser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
        markupParser = MarkupParser.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    public View getContentView(View convertView, int itemRes, int drawableRes, String navigation, RosterListAdapter rosterListAdapter) {
        RosterViewHolder viewHolderItem = null;

        if (convertView != null) {
            viewHolderItem = (RosterViewHolder) convertView.getTag();
        }
        // A view with no tag, or one whose holder belongs to another row kind (such as a roster
        // row with type 1), is inflated fresh, so navigation fields are never read from a
        // different layout.
        if (viewHolderItem == null || viewHolderItem.type != TYPE) {
            convertView = mInflater.inflate(R.layout.view_roster_list_navigation_item, null);
            viewHolderItem = new RosterViewHolder();
            viewHolderItem.tvNick = (TextView) convertView.findViewById(R.id.tv_roster_list_navigation_item);
            viewHolderItem.imgPortrait = (RoundImageView) convertView.findViewById(R.id.img_roster_list_navigation_item);
            viewHolderItem.imgSeperate = convertView.findViewById(R.id.img_roster_item_seperate);
            viewHolderItem.type = TYPE;
        }
        // Navigation icons always use radius 20, whatever the round-image setting that dealVCard
        // checks.
        viewHolderItem.imgPortrait.setRectRadius(20f);
        viewHolderItem.tvNick.setText(navigation);
        viewHolderItem.imgPortrait.setImageResource(drawableRes);
        // Here the nickname view's tag holds the label text, whereas roster rows tag it with a
        // UIInfo.
        viewHolderItem.tvNick.setTag(navigation);
        // itemRes is the row's index among the items above the roster. With getAboveItemCount()
        // equal to 3, rows 0 and 1 show the separator and row 2 hides it. A larger index leaves
        // the visibility as the reused view had it.
        if (itemRes < rosterListAdapter.getAboveItemCount()-1) {
            viewHolderItem.imgSeperate.setVisibility(View.VISIBLE);
        } else if (itemRes == rosterListAdapter.getAboveItemCount()-1) {
            viewHolderItem.imgSeperate.setVisibility(View.GONE);
        }
        convertView.setTag(viewHolderItem);
        return convertView;
    }
}
