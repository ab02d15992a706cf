/*
 * Lets the user pick one group member, or everyone, to mention, and returns the pick to the caller
 * as a one-element AtInfo list under at_info_list with RESULT_OK. onCreate reads the gid and uid
 * extras and, for a nonzero gid, asks GroupController for the members of the current session's id;
 * the main-thread callback drops null entries and the member whose uid equals the uid extra.
 * mMembers is shared by the activity and MemberAdapter, whose constructor adds the everyone entry
 * with uid -1. Each row shows the default portrait first and fills in name and avatar from an
 * asynchronous vCard query.
 */
package com.sankuai.xm.imui.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.im.MainThreadResultCallback;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.vcard.entity.VCardInfo;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.SessionManager;
import com.sankuai.xm.imui.base.BaseActivity;
import com.sankuai.xm.imui.common.entity.AtInfo;
import com.sankuai.xm.imui.common.view.titlebar.DefaultTitleBarAdapter;
import com.sankuai.xm.imui.controller.group.GroupController;
import com.sankuai.xm.imui.controller.group.bean.GroupMember;
import com.sankuai.xm.imui.theme.PageTheme;
import com.sankuai.xm.imui.theme.ThemeManager;
import com.sankuai.xm.integration.imageloader.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择群成员Activity.
 */
public class SelectAtMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private LayoutInflater mInflater;
    private List<GroupMember> mMembers = new ArrayList<>();
    private ListView mListView;
    private DefaultTitleBarAdapter mTitleBar;

    /**
     * The gid only guards the query and tags the everyone entry; the member query itself uses
     * SessionManager's current session id.
     */
    private long mGid;
    /**
     * The member with this uid is left out of the list.
     */
    private long mUid;

    static {
        PaladinResources.trace("6a8344e8cd9da047308f3521e6f27f5c");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PaladinResources.getResourceId(R.layout.xm_sdk_activity_select_at_member));
        mInflater = LayoutInflater.from(this);

        mTitleBar = new DefaultTitleBarAdapter();
        mTitleBar.onAttach(this);
        mTitleBar.createView(this, (ViewGroup) findViewById(R.id.fragment_toolbar));
        mTitleBar.setTitle(R.string.xm_sdk_select_select_2_remind);
        mTitleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.person_list);

        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);

        mGid = getIntent().getLongExtra("gid", 0);
        mUid = getIntent().getLongExtra("uid", 0);

        initTheme();
        getGroupMember(mGid);
    }

    private void getGroupMember(long gid) {
        // A gid of 0, the default when the extra is missing, means no adapter is set, so the list
        // stays empty.
        if (gid == 0) {
            return;
        }

        GroupController.getInstance().queryGroupMembers(SessionManager.getInstance().getSessionId(), false,
                new MainThreadResultCallback<List<GroupMember>>() {
            @Override
            public void deliverResult(List<GroupMember> members) {
                // The adapter is built before the loop and its constructor appends the everyone
                // entry, so that entry is at position 0, followed by the fetched members.
                MemberAdapter memberAdapter = new MemberAdapter();
                if (members != null) {
                    for (GroupMember member : members) {
                        if (member != null && member.getUid() != mUid) {
                            mMembers.add(member);
                        }
                    }
                }
                mListView.setAdapter(memberAdapter);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index mMembers directly, since the list view is given no header rows.
        GroupMember member = mMembers.get(position);
        ViewHolder2 holder = (ViewHolder2) view.getTag();
        Intent intent = new Intent();
        ArrayList<AtInfo> atInfoList = new ArrayList<>(1);
        // The name sent with the mention is whatever the row shows: the everyone label for uid -1,
        // the vCard name once loaded, or an empty string if the query has not answered yet.
        atInfoList.add(new AtInfo(member.getUid(), holder.nameView.getText() + ""));
        intent.putParcelableArrayListExtra("at_info_list", atInfoList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onThemeChanged(PageTheme pageTheme) {

        mTitleBar.onThemeChanged(pageTheme);

        // 状态栏
        ThemeManager.applyStatusBarColor(pageTheme.getStatusBarColor(), this);

        // 页面背景色
        ThemeManager.applyBackground(pageTheme.getPageBackgroundRes(), pageTheme.getPageBackgroundColor(),
                getActivityContentView());
        // 内容区背景色
        ThemeManager.applyBackground(pageTheme.getContentAreaBackgroundRes(), pageTheme.getContentAreaBackgroundColor(),
                mListView);

    }

    /**
     * Stored as the row's tag; uid records which member the row currently shows, so late vCard
     * results for a recycled row can be recognised.
     */
    private static final class ViewHolder2 {
        View avatarView;
        TextView nameView;
        long uid;
    }

    private class MemberAdapter extends BaseAdapter {

        /**
         * getView uses uid -1 to mark the everyone row; the gid and role string are passed as
         * given.
         */
        MemberAdapter() {
            // uid为-1的成员表示"所有人"
            GroupMember member = new GroupMember(mGid, -1, "participant");
            mMembers.add(member);
        }

        @Override
        public int getCount() {
            return mMembers.size();
        }

        @Override
        public Object getItem(int position) {
            return mMembers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, matching how onItemClick indexes mMembers.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupMember member = mMembers.get(position);
            ViewHolder2 holder;
            // A recycled row reuses its tagged holder, while a new row is inflated below and gets
            // a fresh holder as its tag.
            if (convertView != null) {
                holder = (ViewHolder2) convertView.getTag();
            } else {
                holder = new ViewHolder2();
            }

            if (convertView == null) {
                convertView = mInflater.inflate(PaladinResources.getResourceId(R.layout.xm_sdk_select_at_member_item),
                        parent, false);
                holder.avatarView = convertView.findViewById(R.id.avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            }

            // Set before the async query so the callback can check whether the row still shows
            // this member.
            holder.uid = member.getUid();
            if (member.getUid() == -1) {
                holder.nameView.setText(R.string.xm_sdk_select_all);
                holder.avatarView.setBackgroundResource(PaladinResources.getResourceId(R.drawable.xm_sdk_default_portrait));
            } else {
                // Clearing the text and resetting the avatar keeps a recycled row from showing the
                // previous member until the vCard arrives.
                holder.nameView.setText("");
                holder.avatarView.setBackgroundResource(PaladinResources.getResourceId(R.drawable.xm_sdk_default_portrait));
                SessionId sessionId = SessionManager.getInstance().getSessionId();
                final ViewHolder2 finalHolder = holder;
                final long memberUid = member.getUid();
                IMUIClient.getInstance()
                        .queryVCard(member.getUid(), 1, sessionId.getChannel(),
                                new MainThreadResultCallback<VCardInfo>() {
                                    @Override
                                    public void deliverResult(VCardInfo result) {
                                        // Example: a row bound to uid 5 and then reused for uid 9
                                        // has holder.uid 9, so the answer for uid 5 is dropped.
                                        if (result != null && finalHolder.uid == memberUid) {
                                            finalHolder.nameView.setText(result.name);
                                            ImageLoader2.load(result.avatarUrl).shape(1)
                                                    .placeholder(PaladinResources.getResourceId(R.drawable.xm_sdk_default_portrait))
                                                    .error(PaladinResources.getResourceId(R.drawable.xm_sdk_default_portrait))
                                                    .into(finalHolder.avatarView);
                                        }
                                    }
                                });
            }
            return convertView;
        }
    }
}
