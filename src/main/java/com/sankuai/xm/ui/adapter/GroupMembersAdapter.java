/*
 * Shows a group's members as a grid of cells: member cells first, then the add and delete action
 * cells, then blank filler cells, then one footer cell. Without expansion, members plus actions
 * are capped at MAX_COUNT_WHEN_NO_EXPAND cells. getCount works out the layout and stores the
 * filler count in emptySize, which getItem, getView and isEnabled then read. The cells themselves
 * are built by a headless GroupMemberItemFragment that initFragments registers under TAG. Whether
 * the current user is a "participant" decides the action cells and the footer buttons. The footer
 * toggles expansion and can quit or dismiss the group.
 */
package com.sankuai.xm.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.entity.UIGMemberInfo;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.groupsetting.GroupMemberItemFragment;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.view.RoundImageView;

import java.util.ArrayList;

public class GroupMembersAdapter extends BaseAdapter {
    public static final String TAG = "GroupMembersAdapter";

    /**
     * Cell kinds that getItem returns for non-member positions and that getView passes to
     * getActionView.
     */
    public static final int ITEM_ADD = 1;
    public static final int ITEM_DELETE = 2;
    public static final int ITEM_FOOT_VIEW = 3;
    public static final int ITEM_MEMBER = 4;
    public static final int ITEM_ACTION = 5;
    public static final int ITEM_EMPTY = 6;
    /**
     * Cap on member plus action cells while collapsed; later members are not shown until the list
     * is expanded.
     */
    public static final int MAX_COUNT_WHEN_NO_EXPAND = 16;

    /**
     * Owned copy of the members; setGMemberList refills it and never replaces it.
     */
    ArrayList<UIGMemberInfo> mUIMembers = new ArrayList<UIGMemberInfo>();

    public int itemTypeManager[] = {ITEM_ADD, ITEM_DELETE};//管理身份的item
    public int itemTypeBuddy[] = {ITEM_ADD};//普通成员身份item
    public int emptySize = 0;//填充空白item的个数

    private UIInfo mGinfo;
    /**
     * Set by setExpandList or by the footer's toggle; when true, getCount lifts the cap so every
     * member is shown.
     */
    private boolean expandList;

    /**
     * Passed to every member cell so the fragment can draw its delete state.
     */
    private boolean isDeleteMode;
    private FragmentManager fm;
    private Context mContext;

    /**
     * initFragments runs here so the item fragment exists before the list first asks for a view.
     */
    public GroupMembersAdapter(ArrayList<UIGMemberInfo> uiGInfos, FragmentManager fm, Context context) {
        setGMemberList(uiGInfos);
        this.fm = fm;
        mContext = context;
        initFragments();
    }

    @Override
    public int getCount() {
        // Example: a participant in a group of 6 gets 6 + 1 = 7 cells, then 1 filler, and 9 is
        // returned. A manager of 20 members, collapsed, gets 22, capped to 16, so 0 fillers and 17
        // is returned.
        int count = 0;
        if (isNormalMember() ) {
            count = mUIMembers.size() + itemTypeBuddy.length;
            if (count > MAX_COUNT_WHEN_NO_EXPAND && !expandList) {
                count = MAX_COUNT_WHEN_NO_EXPAND;
            }
        } else {
            count = mUIMembers.size() + itemTypeManager.length;
            if (count > MAX_COUNT_WHEN_NO_EXPAND && !expandList) {
                count = MAX_COUNT_WHEN_NO_EXPAND;
            }
        }
        //获取空白item的个数
        emptySize = count % 4 == 0 ? 0 : 4 - (count % 4);
        //+1 is foot item
        return count + emptySize + 1;
    }

    @Override
    public Object getItem(int position) {
        int foot = getCount() - 1; // getCount also brings emptySize up to date
        int[] actions = isNormalMember() ? itemTypeBuddy : itemTypeManager;
        // Example: a manager with 20 members, collapsed, has foot = 16 and emptySize = 0, so
        // firstAction = 14. Positions 0 to 13 are members, 14 is ITEM_ADD, 15 is ITEM_DELETE and
        // 16 is the footer.
        int firstAction = foot - emptySize - actions.length;
        if (position == foot) {
            return ITEM_FOOT_VIEW;
        } else if (position >= foot - emptySize) {
            return ITEM_EMPTY;
        } else if (position < firstAction) {
            return mUIMembers.get(position);
        } else {//is add or delete item
            return actions[position - firstAction];
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // The fragment added by initFragments; each branch below casts it to
        // GroupMemberItemFragment.
        Fragment fragment = fm.findFragmentByTag(TAG);
        View rootView = null;
        if (position == getCount() - 1) {//last item is footView
            // The footer gets whether the member plus action cells exceed the cap, which governs
            // showing the expand control.
            rootView = ((GroupMemberItemFragment) fragment).getFootView(mContext, convertView, mUIMembers.size() + (isNormalMember() ? itemTypeBuddy.length : itemTypeManager.length) > MAX_COUNT_WHEN_NO_EXPAND, mGinfo);
            // The footer view's tag holds the FootViewHolder filled in by getFootView, and it is
            // reused here to set the labels and listeners.
            final FootViewHolder holder = (FootViewHolder) rootView.getTag();
            if (expandList) {
                holder.mTvExpandList.setText(R.string.group_members_foot_view_pack_up);
                holder.mImgExpandList.setImageResource(R.drawable.ic_up);
            } else {
                holder.mTvExpandList.setText(R.string.group_members_foot_view_expand_all);
                holder.mImgExpandList.setImageResource(R.drawable.ic_down);
            }
            // Toggling and then calling notifyDataSetChanged makes the list query getCount again,
            // so the cap is applied or lifted and the footer label flips.
            holder.mLlDropDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandList = !expandList;
                    notifyDataSetChanged();
                }
            });
            // Participants see only the quit button; anyone else sees only the dismiss button.
            if (isNormalMember()) {
                holder.mQuit.setVisibility(View.VISIBLE);
                holder.mDestory.setVisibility(View.GONE);
            } else {
                holder.mQuit.setVisibility(View.GONE);
                holder.mDestory.setVisibility(View.VISIBLE);
            }

            holder.mQuit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses mGinfo, so setGInfo must have been called before the footer can be
                    // tapped.
                    MessageTransferManager.getInstance().exitGroup(mGinfo.infoId);
                }
            });
            holder.mDestory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageTransferManager.getInstance().destoryGroup(mGinfo.infoId);
                }
            });
        } else if (emptySize != 0 && position >= getCount() - 1 - emptySize) {
            rootView = ((GroupMemberItemFragment) fragment).getActionView(convertView, ITEM_EMPTY);
        } else if (expandList) {//expanded item list
            // When expanded there is no cap, so the action cells follow the last member directly,
            // and action index = position - member count.
            if (position < mUIMembers.size()) {
                UIGMemberInfo item = mUIMembers.get(position);
                if (fragment != null && item != null) {
                    rootView = ((GroupMemberItemFragment) fragment).getMemberView(convertView, item, isDeleteMode);
                }
            } else {//xx个成员的位置
                rootView = isNormalMember() ?
                        ((GroupMemberItemFragment) fragment).getActionView(convertView, itemTypeBuddy[position - mUIMembers.size()])
                        : ((GroupMemberItemFragment) fragment).getActionView(convertView, itemTypeManager[position - mUIMembers.size()]);
            }
        } else {//collapsed item list
            if (isNormalMember()) {
                // When collapsed, the action cells are the last ones before the fillers. Example:
                // a participant with 20 members gets 21 cells, capped to 16, so getCount is 17.
                // Position 15 is itemTypeBuddy[0], and members fill positions 0 to 14.
                if (position >= getCount() - itemTypeBuddy.length - 1 - emptySize) {//xx个成员的位置或者add操作
                    rootView = ((GroupMemberItemFragment) fragment).getActionView(convertView, itemTypeBuddy[position - (getCount() - 1 - emptySize - itemTypeBuddy.length)]);
                } else {
                    UIGMemberInfo item = mUIMembers.get(position);
                    if (fragment != null && item != null) {
                        rootView = ((GroupMemberItemFragment) fragment).getMemberView(convertView, item, isDeleteMode);
                    }
                }
            } else {
                // The same rule with two action cells. For a capped manager list, positions 14 and
                // 15 map to itemTypeManager[0] and itemTypeManager[1].
                if (position >= getCount() - itemTypeManager.length - 1 - emptySize) {
                    rootView = ((GroupMemberItemFragment) fragment).getActionView(convertView, itemTypeManager[position - (getCount() - itemTypeManager.length - 1 - emptySize)]);
                } else {
                    UIGMemberInfo item = mUIMembers.get(position);
                    if (fragment != null && item != null) {
                        rootView = ((GroupMemberItemFragment) fragment).getMemberView(convertView, item, isDeleteMode);
                    }
                }
            }
        }
        return rootView;
    }

    /**
     * Replaces the contents in place. Passing a null list makes ArrayList.addAll throw a
     * NullPointerException.
     */
    public void setGMemberList(ArrayList<UIGMemberInfo> uiGInfos) {
        if (mUIMembers != null) {
            mUIMembers.clear();
            mUIMembers.addAll(uiGInfos);
        }
    }

    /**
     * Adds the headless item fragment once per FragmentManager. It commits only when something was
     * added, and executePendingTransactions makes the fragment findable by getView at once.
     */
    public void initFragments() {
        FragmentTransaction ft = fm.beginTransaction();
        if (fm.findFragmentByTag(TAG) == null) {
            GroupMemberItemFragment fragment = new GroupMemberItemFragment();
            ft.add(fragment, TAG);
        }
        if (!ft.isEmpty()) {
            ft.commit();
            fm.executePendingTransactions();
        }
    }

    public void setExpandList(boolean isExpand) {
        this.expandList = isExpand;
    }

    public void setDeleteMode(boolean isDeleteMode) {
        this.isDeleteMode = isDeleteMode;
    }

    public void setGInfo(UIInfo ginfo) {
        mGinfo = ginfo;
    }

    /**
     * Scans the whole list on every call. It is true only when the current user's uid is present
     * with role "participant"; a missing user or any other role gets the manager layout.
     */
    public boolean isNormalMember() {
        for (UIGMemberInfo memberinfo : mUIMembers) {
            if (memberinfo.uid == MessageTransferManager.getInstance().getMyUId() && memberinfo.role.equals("participant")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holders are filled in by the item fragment and kept as view tags; the adapter itself reads
     * only FootViewHolder.
     */
    public static class BaseViewHolder {
        public int type;
    }

    public static class MemberViewHolder extends BaseViewHolder {
        //普通Item成员
        public RoundImageView mImgPortrait;
        public ImageView mImgDelete;
        public TextView mTvNick;
        public ImageView mImgOwner;

        public MemberViewHolder() {
            mImgPortrait = null;
            mImgDelete = null;
            mTvNick = null;
            mImgOwner = null;
        }
    }

    public static class ActionViewHolder extends BaseViewHolder {
        //成员管理Item
        public RoundImageView mImgAction;

        public ActionViewHolder() {
            mImgAction = null;
        }
    }

    public static class FootViewHolder extends BaseViewHolder {
        //群聊详情页的底部Item
        public TextView mDescription;
        public TextView mName;
        public ImageView mTopSwitcher;
        public ImageView mMsgNotify;
        public ImageView mSaveToContact;
        public LinearLayout mLlDropDown;
        public TextView mTvExpandList;
        public TextView mQuit;
        public TextView mDestory;
        public ImageView mImgExpandList;
    }

    @Override
    public boolean isEnabled(int position) {
        // Filler cells are disabled. Members, action cells and the footer stay clickable.
        if (emptySize == 0 || (position < getCount() - 1 - emptySize) || position == getCount() - 1) {
            return true;
        }
        return false;
    }
}
