/*
 * Shows the members of one group in a grid and turns taps into add, delete-mode toggle, remove or
 * avatar-click actions. In onCreate the fragment registers itself with MessageTransferManager as
 * the member listener, and it clears that registration in onDestroy. In between, query results and
 * add/remove results arrive through the IGMemberFragmentListener callbacks and update uiGMembers,
 * the list it shares with GroupMembersAdapter. Adapter refreshes are posted to the UI thread with
 * runOnUiThread.
 */
package com.sankuai.xm.ui.groupsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.GroupSettingActivity;
import com.sankuai.xm.ui.PickRostersActivity;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.AvatarClickListener;
import com.sankuai.xm.ui.adapter.GroupMembersAdapter;
import com.sankuai.xm.ui.entity.UIGMemberInfo;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.service.IGMemberFragmentListener;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.view.RoundCornerTransform;
import com.sankuai.xm.ui.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GroupMemberListFragment extends BaseFragment implements IGMemberFragmentListener{

    private static final String TAG = "GroupMemberListFragment";

    private GroupMembersAdapter mListAdapter;

    /**
     * Matches the result of the PickRostersActivity launch in onActivityResult.
     */
    public static final int INTENT_REQUEST_CODE_PICK = 101;

    private GridView mGridView = null;

    /**
     * Shared by reference with the adapter. setGid and onQueryGrpMembersRes replace it, and the
     * add/remove results change it in place, so each change is passed to the adapter again through
     * setGMemberList.
     */
    ArrayList<UIGMemberInfo> uiGMembers = new ArrayList<>();

    private long mGid;

    private UIInfo gInfo;

    private boolean mExpandList = false;

    /**
     * While true, tapping a member removes that member instead of calling the avatar click
     * listener; each toggle is pushed to the adapter.
     */
    private boolean isDeleteMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for member, user-info and group-info query results and for add/remove results;
        // onDestroy sets the listener back to null.
        MessageTransferManager.getInstance().setIGMemberFragmentListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_group_members, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mGridView = (GridView) view.findViewById(R.id.gv_portrait);
        // The adapter first gets the empty initial list; setGid below replaces it with the group's
        // members.
        mListAdapter = new GroupMembersAdapter(uiGMembers,getChildFragmentManager(),getActivity());
        mGridView.setAdapter(mListAdapter);
        mListAdapter.setGMemberList(uiGMembers);
        notifyDataSetChanged();

        // Must run after the adapter is created, because setGid writes into mListAdapter. The cast
        // requires the host activity to be a GroupSettingActivity.
        setGid(((GroupSettingActivity)getActivity()).getGid());
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When collapsed, the last cells of the grid are not members: the action items,
                // emptySize padding cells and one more cell. Example: 12 cells, one buddy action
                // item, emptySize 2 gives 12 - 1 - 2 - 1 = 8, so positions 8 to 11 go to
                // onActionClick.
                if (!mExpandList) {
                    if (mListAdapter.isNormalMember()) {
                        if (position >= mListAdapter.getCount() - mListAdapter.itemTypeBuddy.length - mListAdapter.emptySize - 1) {
                            onActionClick(view);
                        } else {
                            onMemberClick(view);
                        }
                    } else {
                        if (position >= mListAdapter.getCount() - mListAdapter.itemTypeManager.length - mListAdapter.emptySize - 1) {
                            onActionClick(view);
                        } else {
                            onMemberClick(view);
                        }
                    }
                } else {
                    // When expanded, every position past the member count is treated as an action
                    // cell.
                    if (position < uiGMembers.size()) {
                        onMemberClick(view);
                    } else {
                        onActionClick(view);
                    }
                }
            }
        });
    }

    private void onActionClick(View view) {
        // The cell type comes from the view holder in the view tag. Only type 5 is handled, so
        // padding or footer cells routed here do nothing.
        GroupMembersAdapter.BaseViewHolder baseViewHolder = (GroupMembersAdapter.BaseViewHolder) view.getTag();
        // type 5: action item
        if (baseViewHolder != null && baseViewHolder.type == 5) {
            GroupMembersAdapter.ActionViewHolder holder = (GroupMembersAdapter.ActionViewHolder) baseViewHolder;
            // The action kind is stored as an Integer tag on the action image: 1 opens the roster
            // picker and 2 toggles delete mode; other values are ignored.
            int type = (Integer)holder.mImgAction.getTag();
            switch (type) {
                case 1://增加
                    Intent intent = new Intent(getActivity(), PickRostersActivity.class);
                    // Passes a limit of 5 and the uids of the current members to the picker; null
                    // entries are skipped.
                    intent.putExtra("limit", 5);
                    ArrayList<Long> uids = new ArrayList<>();
                    for (UIGMemberInfo info : uiGMembers) {
                        if (info != null) {
                            uids.add(info.uid);
                        }
                    }
                    intent.putExtra("uids", uids);
                    startActivityForResult(intent, INTENT_REQUEST_CODE_PICK);
                    break;
                case 2://删除
                    isDeleteMode = !isDeleteMode;
                    mListAdapter.setDeleteMode(isDeleteMode);
                    mListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results that carry no data, are dropped.
        if (data == null || resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case INTENT_REQUEST_CODE_PICK://新增
                ArrayList<Long> mAddMembers = (ArrayList<Long>) data.getSerializableExtra("uids");
                if (mAddMembers != null && !mAddMembers.isEmpty()) {
                    // This only sends the request; the local list changes when
                    // onGroupMembersAddRes reports success.
                    MessageTransferManager.getInstance().addGroupMembers(mGid, mAddMembers);
                }
                break;
        }
    }

    private void onMemberClick(View view) {
        GroupMembersAdapter.BaseViewHolder baseViewHolder = (GroupMembersAdapter.BaseViewHolder) view.getTag();
        // type 4: member item
        if (baseViewHolder != null && baseViewHolder.type == 4) {
            GroupMembersAdapter.MemberViewHolder holder = (GroupMembersAdapter.MemberViewHolder) baseViewHolder;
            // The member is carried as the tag of the nickname view; a cell without one is
            // ignored.
            UIGMemberInfo info = (UIGMemberInfo) holder.mTvNick.getTag();
            if (info != null) {
                ArrayList<Long> uids = new ArrayList<>();
                uids.add(info.uid);
                if (isDeleteMode) {
                    // Uses the member's own gid rather than mGid; the grid is updated later by
                    // onGroupMembersRemoveRes.
                    MessageTransferManager.getInstance().removeGroupMembers(info.gid, uids);
                } else {
                    AvatarClickListener listener = ActionManager.getInstance().getAvatarClickListener();
                    if (listener != null) {
                        // Passes the nickname as currently shown in the cell, which
                        // onQueryUInfoRes may have updated.
                        listener.avatarInfoClick(getActivity(), info.uid, holder.mTvNick.getText().toString());
                    }
                }
            }
        }
    }

    public void setGid(long gid) {
        mGid = gid;
        uiGMembers = MessageTransferManager.getInstance().getGMembers(mGid);
        gInfo = MessageTransferManager.getInstance().getUIInfo(mGid, (short) 2);
        // A null result becomes an empty list, so the adapter never receives null.
        if (uiGMembers == null) {
            uiGMembers = new ArrayList<>();
        }
        mListAdapter.setGMemberList(uiGMembers);
        mListAdapter.setGInfo(gInfo);
        notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageTransferManager.getInstance().setIGMemberFragmentListener(null);
    }

    public void notifyDataSetChanged() {
        // Requires an attached activity; getActivity() is called without a null check.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onQueryGrpMembersRes(long gid, ArrayList<UIGMemberInfo> members) {
        // Results for other groups are ignored; a null member list is stored as an empty list.
        if (mGid == gid) {
            if (members == null) {
                uiGMembers = new ArrayList<>();
            } else {
                uiGMembers = members;
            }
            mListAdapter.setGMemberList(uiGMembers);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onQueryUInfoRes(long uid, final UIInfo uinfo) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the child views currently in the grid are patched. Each child is matched by
                // the member tagged on its tv_nick view against uinfo.infoId.
                int childCount = mGridView.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    View childView = mGridView.getChildAt(j);
                    if (childView != null) {
                        TextView tvNick = (TextView) childView.findViewById(R.id.tv_nick);
                        if (tvNick != null && tvNick.getTag() != null) {
                            UIGMemberInfo gmember = (UIGMemberInfo) tvNick.getTag();
                            if (uinfo != null && gmember.uid == uinfo.infoId) {
                                tvNick.setText(uinfo.name);
                                RoundImageView img = (RoundImageView) childView.findViewById(R.id.img_portrait);
                                // An empty avatar URL shows the default portrait. Otherwise
                                // Picasso loads the URL with a rounded-corner transform and uses
                                // the default portrait as placeholder and on error.
                                if (!TextUtils.isEmpty(uinfo.avatarUrl) && img != null) {
                                    Picasso.with(getActivity()).load(uinfo.avatarUrl)
                                            .transform(new RoundCornerTransform())
                                            .placeholder(R.drawable.default_portrait)
                                            .error(R.drawable.default_portrait)
                                            .into(img);
                                } else if (img != null) {
                                    img.setImageResource(R.drawable.default_portrait);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onQueryGInfoRes(long gid, final UIInfo ginfo) {
        // A zero mGid means no group has been set yet, so group info for any gid is accepted.
        if (mGid == 0 || gid == mGid) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int childCount = mGridView.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        View childView = mGridView.getChildAt(j);
                        if (childView != null) {
                            GroupMembersAdapter.BaseViewHolder baseViewHolder = (GroupMembersAdapter.BaseViewHolder) childView.getTag();
                            // type 3: footer item
                            if (baseViewHolder != null && baseViewHolder.type == 3) {
                                GroupMembersAdapter.FootViewHolder footViewHolder = (GroupMembersAdapter.FootViewHolder) baseViewHolder;
                                footViewHolder.mName.setText(ginfo.name);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onGroupMembersAddRes(int res, final long gid, final ArrayList<Long> adds) {
        // A nonzero res is a failure. The toast is shown only when it concerns the displayed
        // group, and no local state changes.
        if (res != 0) {
            if (gid == mGid) {
                Toast.makeText(getActivity(), R.string.group_setting_add_gmember_failed, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (gid != mGid) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Long uid : adds) {
                    // Success builds local entries holding only the uid, the gid, role
                    // "participant" and the current time as join time; names and avatars are not
                    // filled in here.
                    UIGMemberInfo item = new UIGMemberInfo();
                    item.uid = uid;
                    item.gid = gid;
                    item.role = "participant";
                    item.jts = System.currentTimeMillis();
                    uiGMembers.add(item);
                }
                mListAdapter.setGMemberList(uiGMembers);
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onGroupMembersRemoveRes(int res, long gid, ArrayList<Long> dels) {
        // As with adds, a nonzero res shows a failure toast only for the displayed group and
        // leaves the list unchanged.
        if (res != 0) {
            if (gid == mGid) {
                Toast.makeText(getActivity(), R.string.group_setting_delete_gmember_failed, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The list is changed on the callback's thread, and the adapter refresh is posted to the
        // UI thread afterwards.
        for (Long uid : dels) {
            delMember(uid);
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListAdapter.setGMemberList(uiGMembers);
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Removes only the first entry with a matching uid; a uid that is not in the list leaves it
     * unchanged.
     */
    void delMember(long uid) {
        for (int i = 0; i < uiGMembers.size(); i++) {
            UIGMemberInfo info = uiGMembers.get(i);
            if (info.uid == uid) {
                uiGMembers.remove(i);
                break;
            }
        }
    }
}
