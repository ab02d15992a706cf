package com.sankuai.xm.imui.sessionlist.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.im.ImCallback;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.common.util.UiUtils;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.imui.session.entity.SessionViewEntry;
import com.sankuai.xm.imui.session.view.SafeDialog;
import com.sankuai.xm.imui.sessionlist.view.ConnectStatusHeaderView;
import com.sankuai.xm.imui.sessionlist.view.SessionItemView;

import java.util.List;

public class SessionListAdapter extends RecyclerView.Adapter {

    private Context context;

    private View headerView;

    private List<SessionViewEntry> sessions;

    static {
        PaladinResources.record("2a097fc33e57d62bf7c9333056f12805");
    }

    public SessionListAdapter(Context context) {
        this.context = context;
        setHeaderView(new ConnectStatusHeaderView(context));
    }

    public void setSessions(List<SessionViewEntry> sessions) {
        this.sessions = sessions;
    }

    public void setHeaderView(View view) {
        if (headerView == view) {
            return;
        }
        UiUtils.removeFromParent(view);
        headerView = view;
        notifyItemChanged(0);
    }

    public final View getHeaderView() {
        return headerView;
    }

    public int getHeaderCount() {
        return (getItemViewType(0) == 1) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSessionItem((SessionItemViewHolder)holder, position);
    }

    public SessionItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View target;
        if (1 == viewType && headerView != null) {
            UiUtils.removeFromParent(headerView);
            target = headerView;
        } else {
            target = createItemView(context, parent);
        }
        SessionItemViewHolder holder = new SessionItemViewHolder(target);
        return holder;
    }

    protected View createItemView(Context context, ViewGroup parent) {
        SessionItemView view = new SessionItemView(context);
        return view;
    }

    public void bindSessionItem(SessionItemViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            // header view
            holder.setItemVisible(holder.itemView.getVisibility() == View.GONE ? false : true);
            return;
        }
        int header = getHeaderCount();
        position -= header;
        SessionViewEntry entry = sessions.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSession(v, entry);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return showSessionMenu(v, entry);
            }
        });
        if (holder.itemView instanceof SessionItemView) {
            ((SessionItemView)holder.itemView).bindSession(entry);
        }
    }

    @Override
    public int getItemCount() {
        int count = CollectionUtils2.sizeOf(sessions);
        count += (getItemViewType(0) == 1) ? 1 : 0;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headerView != null) {
            return 1;
        }
        return 2;
    }

    protected void openSession(View view, SessionViewEntry entry) {
        SessionId sid = entry.getSessionId();
        SessionParams params = new SessionParams();
        params.setEnableMsgAdminCancel(true);
        IMUIClient.getInstance().startSession(view.getContext(), sid, null, params);
    }

    protected boolean showSessionMenu(final View view, final SessionViewEntry entry) {
        CharSequence title = null;
        View vt = view.findViewById(R.id.tv_session_item_name);
        if (vt != null && vt instanceof TextView) {
            title = ((TextView)vt).getText();
        } else if (entry.getVcard() != null) {
            title = entry.getVcard().name;
        }
        Resources res = view.getContext().getResources();
        String[] items = res.getStringArray(R.array.xm_sdk_session_item_long_click_menu);
        SafeDialog.Builder dlg = new SafeDialog.Builder(view.getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        dlg.setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                IMUIClient.getInstance().deleteSession(entry, new ImCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void o) {
                                    }

                                    @Override
                                    public void onFailure(int code, String reason) {
                                        ToastUtils.showToast(view.getContext(), R.string.xm_sdk_session_delete_failed);
                                    }
                                });
                                break;
                            case 1:
                                if (entry.getUnreadCount() > 0) {
                                    IMUIClient.getInstance().clearUnread(CollectionUtils2.arrayToList(new SessionViewEntry[]{entry}));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).setCancelable(true).show();
        return true;
    }

    public static class SessionItemViewHolder extends RecyclerView.ViewHolder {

        private int savedWidth;
        private int savedHeight;

        public SessionItemViewHolder(View itemView) {
            super(itemView);
        }

        public void setItemVisible(boolean visible) {
            ViewGroup.LayoutParams param = itemView.getLayoutParams();
            if (param == null) {
                param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (visible) {
                itemView.setVisibility(View.VISIBLE);
                if (savedWidth != 0 && savedHeight != 0) {
                    param.width = savedWidth;
                    param.height = savedHeight;
                }
            } else {
                itemView.setVisibility(View.GONE);
                if (param.width != 0 && param.height != 0) {
                    savedWidth = param.width;
                    param.width = 0;
                    savedHeight = param.height;
                    param.height = 0;
                }
            }
        }
    }

}
