/*
 * Binds ModuleEntity items to grid cells that show an icon, a title, a promotion line and an
 * optional tag label. A recycled cell is reused only when its tag_view tag holds a ModuleEntity.
 * Every field is rebound on each call, and the entity and position are stored as tags. While
 * pressed, the icon is tinted gray. A tap on a module with a non-empty actionUrl marks its red
 * alert by moduleName, opens the URL and logs a tap event, without re-reading alert state or
 * redrawing the grid.
 */
package com.dianping.merchant.main.entity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.dianping.merchant.main.utils.IconUtils;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.ViewUtils;
import com.dianping.utils.ZeusIntentUtils;
import com.dianping.widget.NetworkThumbView;
import com.dianping.widget.view.GAHelper;

import java.util.List;

public class UnOpenBizGridAdapter extends BaseAdapter {
    private List<ModuleEntity> moduleList;

    private Context context;
    private int grayColor = Color.parseColor("#FFBFB9B0");

    public UnOpenBizGridAdapter(Context context, List<ModuleEntity> list) {
        this.context = context;
        moduleList = list;
    }

    @Override
    public int getCount() {
        return moduleList == null ? 0 : moduleList.size();
    }

    @Override
    public ModuleEntity getItem(int position) {
        // Null for out-of-range positions; onClick checks for it.
        return position < 0 || position >= moduleList.size() ? null : moduleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh layout_unopenbiz_grid is inflated when there is no cell to reuse or the cell was
        // not tagged with an entity by this method.
        if (convertView == null || !(convertView.getTag(R.id.tag_view) instanceof ModuleEntity)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_unopenbiz_grid, null);
        }
        NetworkThumbView iconView = (NetworkThumbView) convertView.findViewById(R.id.bizIcon);
        iconView.placeholderEmpty = R.drawable.dpgj_home_icon_moren_andriod;
        iconView.placeholderLoading = R.drawable.dpgj_home_icon_moren_andriod;
        // A failed icon download falls back to a local icon chosen by moduleId.
        iconView.placeholderError = IconUtils.getUnopenIcon(getItem(position).moduleId);
        TextView titleView = (TextView)convertView.findViewById(R.id.bizTitle);
        TextView promptText = (TextView)convertView.findViewById(R.id.bizPromotion);
        TextView tagText = (TextView)convertView.findViewById(R.id.tagText);

        iconView.setImage(getItem(position).iconUrl);
        titleView.setText(getItem(position).moduleTitle);
        promptText.setText(getItem(position).modulePro);

        // Only ssType 3 shows tabText in the tag label. Any other code hides the label with GONE,
        // so it takes no space in the layout.
        if(getItem(position).ssType == 3){
            tagText.setVisibility(View.VISIBLE);
            ViewUtils.setText(tagText, getItem(position).tabText);
        }else {
            tagText.setVisibility(View.GONE);
        }

        // Touch feedback only: it returns false so the click listener still receives the gesture,
        // and it clears the tint on UP or CANCEL.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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

                // The position comes from the tag_index set at the end of getView; getItem returns
                // null if the list no longer reaches that index.
                int index = (Integer) view.getTag(R.id.tag_index);
                ModuleEntity entity = getItem(index);

                if(entity != null){
                    if(TextUtils.isEmpty(entity.actionUrl)){
                        Toast.makeText(context,"网络连接不可用",Toast.LENGTH_SHORT).show();
                    }else {
                        // Nothing here re-reads alert state or calls notifyDataSetChanged, so the
                        // cell keeps the display it was bound with.
                        RedAlertManager.getInstance().updateRedAlert(entity.moduleName);
                        ZeusIntentUtils.startActivity(context, entity.actionUrl);
                        //点击事件统计
                        GAHelper.instance().statisticsEvent(context, entity.elementId, "", 0, "tap");
                    }
                }
            }
        });

        // onClick reads tag_index, and the next getView for this cell checks tag_view to decide
        // whether to reuse it.
        convertView.setTag(R.id.tag_view, getItem(position));
        convertView.setTag(R.id.tag_index, position);
        return convertView;
    }

}
