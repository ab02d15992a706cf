/*
 * Builds the cells of a group-settings grid: member portraits, add/remove action cells, and a
 * footer holding the group's settings. Each builder reuses convertView only when its tag is a
 * GroupMembersAdapter holder with the matching type code (4 member, 5 action, 3 footer). Otherwise
 * it creates a new view and holder. It always ends by putting the holder back on the view's tag,
 * so the next recycle check can recognise it. Member and action cells inflate through mInflater,
 * so onCreate must run before them. The footer is sized to the screen width, and its context must
 * be an Activity.
 */
package com.sankuai.xm.ui.groupsetting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.GroupMembersAdapter;
import com.sankuai.xm.ui.entity.UIGMemberInfo;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.processors.MarkupParser;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.view.GridFootView;
import com.sankuai.xm.ui.view.RoundCornerTransform;
import com.sankuai.xm.ui.view.RoundImageView;
import com.squareup.picasso.Picasso;

public class GroupMemberItemFragment extends BaseFragment {
    public static final int DEFAULT_PORTRAIT = R.drawable.default_portrait;
    public static int TYPE = 0;
    public MarkupParser markupParser;
    /**
     * Set in onCreate. getMemberView and getActionView inflate with it.
     */
    protected LayoutInflater mInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
        markupParser = MarkupParser.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public View getMemberView(View convertView, UIGMemberInfo gMemberInfo, boolean isDeleteMode) {
        GroupMembersAdapter.MemberViewHolder holder = null;
        // 回收复用convertView，减少view创建数
        if (convertView != null) {
            GroupMembersAdapter.BaseViewHolder temp = (GroupMembersAdapter.BaseViewHolder) convertView.getTag();
            // A recycled view holding another kind of holder is dropped, because it lacks the
            // member views this code writes to.
            if (temp != null && temp.type == 4) {
                holder = (GroupMembersAdapter.MemberViewHolder) temp;
            }
        }
        // 如果convertView==null或convertView的类型不符(针对每种布局都要区分)
        if (holder == null) {
            convertView = mInflater.inflate(R.layout.view_group_portrait_item, null);
            holder = new GroupMembersAdapter.MemberViewHolder();
            holder.mImgPortrait = (RoundImageView) (convertView.findViewById(R.id.img_portrait));
            holder.mImgOwner = (ImageView) convertView.findViewById(R.id.img_gowner);
            holder.mImgDelete = (ImageView) convertView.findViewById(R.id.img_delete);
            holder.mTvNick = (TextView) convertView.findViewById(R.id.tv_nick);
            // This code is what lets the type check above match this view when it is recycled.
            holder.type = 4;
        }
        // 设置布局的信息
        dealVCard(holder, gMemberInfo, isDeleteMode);
        // Leaves the member record on the nick view so a handler can tell which member a cell
        // shows.
        holder.mTvNick.setTag(gMemberInfo);
        convertView.setTag(holder);
        return convertView;
    }

    public View getActionView(View convertView, int type) {
        GroupMembersAdapter.ActionViewHolder holder = null;
        // 回收复用convertView，减少view创建数
        if (convertView != null) {
            GroupMembersAdapter.BaseViewHolder temp = (GroupMembersAdapter.BaseViewHolder) convertView.getTag();
            // Code 5 marks an action cell; footer and member holders are not reused here.
            if (temp != null && temp.type == 5) {
                holder = (GroupMembersAdapter.ActionViewHolder) temp;
            }
        }
        // 如果convertView==null或convertView的类型不符(针对每种布局都要区分)
        if (holder == null) {
            convertView = mInflater.inflate(R.layout.view_gmember_action_item, null);
            holder = new GroupMembersAdapter.ActionViewHolder();
            holder.mImgAction = (RoundImageView) convertView.findViewById(R.id.img_gmember_action);
            holder.type = 5;
        }
        // 设置布局的信息
        if (MessageTransferManager.getInstance().getRoundImage()) {
            holder.mImgAction.setRectRadius(90);
        } else {
            holder.mImgAction.setRectRadius(20);
        }
        // 1 shows the add image and 2 the delete image. 6 hides the cell with INVISIBLE, so it
        // keeps its grid slot. Any other value leaves a recycled cell's image and visibility as
        // they were.
        switch (type) {
            case 1: // 添加成员
                holder.mImgAction.setImageResource(R.drawable.selector_group_setting_add);
                holder.mImgAction.setVisibility(View.VISIBLE);
                break;
            case 2: // 删除成员
                holder.mImgAction.setImageResource(R.drawable.selector_group_setting_del);
                holder.mImgAction.setVisibility(View.VISIBLE);
                break;
            case 6: // 无操作，占位
                holder.mImgAction.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        // The action code stays on the image so a click handler can tell which action was tapped.
        holder.mImgAction.setTag(type);
        convertView.setTag(holder);
        return convertView;
    }

    public View getFootView(Context context, View convertView, boolean isMore, UIInfo mGinfo) {
        GroupMembersAdapter.FootViewHolder holder = null;
        // 回收复用convertView，减少view创建数
        if (convertView != null) {
            GroupMembersAdapter.BaseViewHolder temp = (GroupMembersAdapter.BaseViewHolder) convertView.getTag();
            if (temp != null && temp.type == 3) {
                holder = (GroupMembersAdapter.FootViewHolder) temp;
            }
        }
        // 如果convertView==null或convertView的类型不符(针对每种布局都要区分)
        if (holder == null) {
            holder = new GroupMembersAdapter.FootViewHolder();
            convertView = new GridFootView(context);
            // Width is the full display width in pixels and height is FILL_PARENT; the cast throws
            // unless context is an Activity.
            AbsListView.LayoutParams pl = new AbsListView.LayoutParams(getDisplayWidth((Activity) context), ViewGroup.LayoutParams.FILL_PARENT);
            convertView.setLayoutParams(pl);
            holder.mLlDropDown = (LinearLayout) convertView.findViewById(R.id.drop_down_layout);
            holder.mTvExpandList = (TextView) convertView.findViewById(R.id.tv_group_members_expand);
            holder.mImgExpandList = (ImageView) convertView.findViewById(R.id.pull_down_image);
            holder.mTopSwitcher = (ImageView) convertView.findViewById(R.id.top_dialog_switcher);
            holder.mMsgNotify = (ImageView) convertView.findViewById(R.id.message_notify_switcher);
            holder.mSaveToContact = (ImageView) convertView.findViewById(R.id.save_to_contcat_switcher);
            holder.mName = (TextView) convertView.findViewById(R.id.room_name);
            holder.mDescription = (TextView) convertView.findViewById(R.id.muc_description);
            holder.mDestory = (TextView) convertView.findViewById(R.id.img_group_destory);
            holder.mQuit = (TextView) convertView.findViewById(R.id.img_group_quit);
            holder.type = 3;
        }
        //设置底部更多布局
        if (isMore) {
            holder.mLlDropDown.setVisibility(View.VISIBLE);
        } else {
            holder.mLlDropDown.setVisibility(View.GONE);
        }
        //设置群组信息
        holder.mName.setText(TextUtils.isEmpty(mGinfo.name) ? getString(R.string.group_setting_gname_not_set) : mGinfo.name);
        convertView.setTag(holder);
        return convertView;
    }

    private int getDisplayWidth(Activity activity) {
        // Fills the metrics from the default display to read its width in pixels.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Looks up the member's peer info by uid; if none is cached, the default portrait is shown and
     * the nick text is cleared. uiGMemberInfo.role must be non-null.
     */
    protected void dealVCard(GroupMembersAdapter.MemberViewHolder viewHolder, UIGMemberInfo uiGMemberInfo, boolean isDeleteMode) {
        String url = null;
        String nick = "";
        // Avatar and nick come only from the cached peer record; the member record supplies just
        // the uid.
        UIInfo uiInfo = MessageTransferManager.getInstance().getUIInfo(uiGMemberInfo.uid, UIInfo.TYPE_IM_PEER);
        if (uiInfo != null) {
            url = uiInfo.avatarUrl;
            nick = uiInfo.name;
        }
        if (MessageTransferManager.getInstance().getRoundImage()) {
            viewHolder.mImgPortrait.setRectRadius(90);
        } else {
            viewHolder.mImgPortrait.setRectRadius(20);
        }
        // On the empty-url path, cancelling stops an earlier request for this recycled cell from
        // overwriting the default portrait.
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(getActivity()).load(url).transform(new RoundCornerTransform()).placeholder(DEFAULT_PORTRAIT).error(DEFAULT_PORTRAIT).into(viewHolder.mImgPortrait);
        } else {
            Picasso.with(getActivity()).cancelRequest(viewHolder.mImgPortrait);
            viewHolder.mImgPortrait.setImageResource(DEFAULT_PORTRAIT);
        }
        if (!TextUtils.isEmpty(nick)) {
            viewHolder.mTvNick.setText(nick);
        } else {
            viewHolder.mTvNick.setText("");
        }
        //成员角色
        if (uiGMemberInfo.role.equals("participant")) {
            viewHolder.mImgOwner.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mImgOwner.setVisibility(View.VISIBLE);
        }
        //移除成员按钮
        if (isDeleteMode) {
            viewHolder.mImgDelete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mImgDelete.setVisibility(View.INVISIBLE);
        }
    }
}
