/*
 * Binds a list of ModuleEntity items to grid cells, each showing a network icon, a title and a
 * corner marker chosen by the entity's ssType. getView reuses a recycled cell only when its
 * tag_view tag holds a ModuleEntity. It stores the entity, the position and any BadgeView it
 * creates back on the cell as tags, so later binds and the click handler can read them.
 * visibleChildView maps each moduleId to the cell currently bound to it, and the old entry is
 * dropped when a cell is rebound. A tap opens the entity's actionUrl, refreshes its ssType and
 * redDotcontent from RedAlertManager, and calls notifyDataSetChanged so the markers are redrawn.
 */
package com.dianping.merchant.main.entity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.merchant.main.utils.IconUtils;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.ZeusIntentUtils;
import com.dianping.widget.BadgeView;
import com.dianping.widget.NetworkThumbView;
import com.dianping.widget.view.GAHelper;

import java.util.List;

public class OpenBizGridAdapter extends BaseAdapter {
    /**
     * Held by reference as passed in; getCount treats a null list as empty.
     */
    private List<ModuleEntity> moduleList;

    private Context context;
    /**
     * Multiplied over the icon while a finger is down, to give press feedback.
     */
    private int grayColor = Color.parseColor("#FFBFB9B0");

    public OpenBizGridAdapter(Context context, List<ModuleEntity> list) {
        this.context = context;
        moduleList = list;
    }

    @Override
    public int getCount() {
        return moduleList == null ? 0 : moduleList.size();
    }

    @Override
    public ModuleEntity getItem(int position) {
        // Returns null for any index outside 0..size-1 instead of throwing, and the click handler
        // checks for that null.
        return position < 0 || position >= moduleList.size() ? null : moduleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    /**
     * Public and keyed by moduleId; holds the cell last bound to each moduleId, and a later entity
     * with the same moduleId replaces the earlier entry.
     */
    public SparseArray<View> visibleChildView = new SparseArray<View>();

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled cell is kept only if an earlier call here tagged it with the entity it
        // showed. Its old moduleId is removed from visibleChildView before rebinding, so the map
        // never points at a cell that now shows another module. Otherwise a fresh
        // layout_openbiz_grid is inflated without a parent.
        if (convertView != null && (convertView.getTag(R.id.tag_view) instanceof ModuleEntity)) {
            ModuleEntity temp = (ModuleEntity) convertView.getTag(R.id.tag_view);
            visibleChildView.delete(temp.moduleId);
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_openbiz_grid, null);
        }
        NetworkThumbView iconView = (NetworkThumbView) convertView.findViewById(R.id.bizIcon);
        iconView.placeholderEmpty = R.drawable.dpgj_home_icon_moren_andriod;
        iconView.placeholderLoading = R.drawable.dpgj_home_icon_moren_andriod;
        // If the download fails, a local icon looked up by moduleId is shown instead, so the cell
        // still gets a module-specific image.
        iconView.placeholderError = IconUtils.getOpenIcon(getItem(position).moduleId);
        TextView titleView = (TextView)convertView.findViewById(R.id.bizTitle);
        ImageView scriptView = (ImageView)convertView.findViewById(R.id.scriptImg);

        final View layout = convertView.findViewById(R.id.openbiz_layout);
        iconView.setImage(getItem(position).iconUrl);
        titleView.setText(getItem(position).moduleTitle);

        BadgeView badgeView = null;

        // A BadgeView is created lazily, only for numeric markers, and cached on the cell under
        // the openbiz_layout tag. Reused cells find it there and hide or refresh it instead of
        // adding a second one.
        Object view = convertView.getTag(R.id.openbiz_layout);
        if(view != null && view instanceof BadgeView)
            badgeView = (BadgeView)view;
        //超级角标,需要根据服务端的type字段1:New;2:HOT;3:DOT; 4:数字角标;
        switch (getItem(position).ssType) {
            case 1://new
                if(badgeView != null)
                    badgeView.hide();

                scriptView.setImageResource(R.drawable.dpgj_home_icon_new);
                scriptView.setVisibility(View.VISIBLE);
                break;
            case 2: //hot
                if(badgeView != null)
                    badgeView.hide();

                scriptView.setImageResource(R.drawable.dpgj_home_icon_hot);
                scriptView.setVisibility(View.VISIBLE);
                break;
            case 3: //dot
                if(badgeView != null)
                    badgeView.hide();

                scriptView.setImageResource(R.drawable.dot_home_icon_new);
                scriptView.setVisibility(View.VISIBLE);
                break;
            case 4: //数字角标
                // The count is parsed from redDotcontent. A null or non-numeric string throws, the
                // trace is printed, and envelope stays 0, so the badge is hidden.
                scriptView.setVisibility(View.INVISIBLE);

                int envelope = 0;
                try{
                    envelope = Integer.valueOf(getItem(position).redDotcontent);
                }catch(Exception e){
                    e.printStackTrace();
                }
                if (envelope > 0) {
                    if (badgeView == null) {
                        badgeView = new BadgeView(context, layout);
                        badgeView.setBackgroundResource(R.drawable.badge_ifaux);
                        badgeView.setTextSize(14);
                        convertView.setTag(R.id.openbiz_layout, badgeView);
                    }

                    // Counts above 99 are capped: redDotcontent "150" shows "99", while "7" shows
                    // "7".
                    if(envelope > 99)
                        badgeView.setText("99");
                    else
                        badgeView.setText(Integer.toString(envelope));

                    badgeView.show();
                } else {
                    if(badgeView != null)
                        badgeView.hide();

                }
                break;
            // Type 0 and any unknown code clear both the image marker and the badge.
            case 0:
            default://无
                if(badgeView != null)
                    badgeView.hide();

                scriptView.setVisibility(View.INVISIBLE);
                break;
        }

        // Returns false, so the event is not consumed and the click listener below still fires.
        // The filter is cleared on UP or CANCEL, so a cancelled gesture does not leave the icon
        // gray.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Looks the icon up from the touched view instead of using the one captured at
                // bind time.
                NetworkThumbView iconView = (NetworkThumbView) v.findViewById(R.id.bizIcon);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    iconView.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    iconView.setColorFilter(null);
                }
                return false;
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position comes from the tag_index set at the end of getView.
                int index = (Integer) view.getTag(R.id.tag_index);
                ModuleEntity entity = getItem(index);
                if(entity != null){
                    // An empty or null actionUrl only shows a short toast and changes nothing
                    // else.
                    if(TextUtils.isEmpty(entity.actionUrl)){
                        Toast.makeText(context,"网络连接不可用",Toast.LENGTH_SHORT).show();
                    }else {
                        // Marks the alert for this module's title, then re-reads the alert by
                        // moduleName. The entity's marker then follows whatever alert remains, or
                        // none (ssType 0 and empty content).
                        RedAlertManager.getInstance().updateRedAlert(entity.moduleTitle);
                        ZeusIntentUtils.startActivity(context, entity.actionUrl);
                        DPObject obj = RedAlertManager.getInstance().checkRedAlertByModuleName(entity.moduleName);
                        if (obj != null) //有红色提醒
                        {
                            entity.ssType = obj.getInt("Type");
                            entity.redDotcontent = obj.getString("Content");
                        } else {
                            entity.ssType = 0;
                            entity.redDotcontent = "";
                        }
                        // Rebinds every visible cell so the changed ssType and content are drawn.
                        OpenBizGridAdapter.this.notifyDataSetChanged();
                        //点击事件统计
                        GAHelper.instance().statisticsEvent(context, entity.elementId, "", 0, "tap");
                    }
                }

            }
        });

        // The next getView for this cell reads tag_view to accept it and clear its
        // visibleChildView entry, and onClick reads tag_index.
        convertView.setTag(R.id.tag_view, getItem(position));
        convertView.setTag(R.id.tag_index, position);
        visibleChildView.put(getItem(position).moduleId, convertView);
        return convertView;
    }
}
