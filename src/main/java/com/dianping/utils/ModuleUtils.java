/*
 * Converts module entries, given either as server DPObjects or as a JSON array string, into
 * HighFrequencyEntity items stored in the shared HighFrequencyAllData list. It also provides view
 * helpers for entrance buttons: a flip animation that re-enables adapter items when it ends, a
 * gray press tint, opening an entry's action URL, and hiding badges. The red-dot logic looks up
 * each open entry's ModuleName in RedAlertManager and writes TabType, Content and ShowType back
 * onto the shared CommonEntranceEntity objects. Callers reach everything through the lazily
 * created singleton, which holds no data except the tint color.
 */
package com.dianping.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dianping.adapter.FrequentOperateAdapter;
import com.dianping.archive.DPObject;
import com.dianping.base.widget.BadgeView;
import com.dianping.module.CommonEntranceAllData;
import com.dianping.module.CommonEntranceEntity;
import com.dianping.module.HighFrequencyAllData;
import com.dianping.module.HighFrequencyEntity;
import com.dianping.utils.animation.Animation;
import com.dianping.utils.animation.AnimationListener;
import com.dianping.utils.animation.FlipVerticalAnimation;
import com.meituan.android.paladin.b;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按钮单元工具类
 */
public class ModuleUtils {

    public static ModuleUtils instance;

    /**
     * ARGB color multiplied over the image while it is pressed; it is fixed once the instance
     * exists.
     */
    private int grayColor = Color.parseColor("#FFBFB9B0");

    static {
        b.a("df6bad34fea85ba1bac2271b352bec9e");
    }

    private ModuleUtils() {

    }

    /**
     * The instance is created on the first call only; the second null check inside the lock stops
     * two threads that both passed the first check from each building one.
     */
    public static ModuleUtils getInstance() {
        if (instance == null) {
            synchronized (ModuleUtils.class) {
                if (instance == null) {
                    instance = new ModuleUtils();
                }
            }
        }

        return instance;
    }

    /**
     * 将DPObject数据映射到实体对象
     *
     * @param dpObject
     * @return 返回实体对象
     */
    public HighFrequencyEntity dpObject2Entity(DPObject dpObject) {
        // Copies ten fields one-for-one by key into a new entity; dpObject must not be null, since
        // it is read at once.
        HighFrequencyEntity entity = new HighFrequencyEntity();

        entity.ModuleName = dpObject.getString("ModuleName");
        entity.ModuleId = dpObject.getInt("ModuleId");

        entity.Number = dpObject.getInt("Number");
        entity.IconUrl = dpObject.getString("IconUrl");
        entity.ActionUrl = dpObject.getString("ActionUrl");
        entity.Summary = dpObject.getString("Summary");
        entity.ElementId = dpObject.getString("ElementId");

        entity.TabType = dpObject.getInt("TabType");
        entity.Content = dpObject.getString("Content");
        entity.TabText = dpObject.getString("TabText");

        return entity;
    }

    /**
     * 将JSON数据映射到实体对象
     */
    public HighFrequencyEntity JSON2Entity(JSONObject mJSONObject) {
        HighFrequencyEntity entity = new HighFrequencyEntity();

        // optInt and optString return 0 and an empty string for a missing key, so a sparse object
        // still yields an entity; for example, {"ModuleName":"x"} gives ModuleId 0 and IconUrl "".
        entity.TabType = mJSONObject.optInt("TabType");
        entity.Number = mJSONObject.optInt("Number");
        entity.IconUrl = mJSONObject.optString("IconUrl");
        entity.ActionUrl = mJSONObject.optString("ActionUrl");
        entity.Summary = mJSONObject.optString("Summary");
        entity.ElementId = mJSONObject.optString("ElementId");
        entity.ModuleId = mJSONObject.optInt("ModuleId");
        entity.Content = mJSONObject.optString("Content");
        entity.ModuleName = mJSONObject.optString("ModuleName");
        entity.TabText = mJSONObject.optString("TabText");

        return entity;
    }

    /**
     * 模拟数字切换器滚动动画
     *
     * @param clickView        点击的View
     * @param clickViewPostion 点击的位置
     * @param adapter          UI数据适配器：用于后续的ItemView的使能
     */
    public void digitalContainerRolate(
            View clickView, int clickViewPostion,
            final FrequentOperateAdapter adapter) {
        FlipVerticalAnimation mutilView = new FlipVerticalAnimation(clickView, clickViewPostion);
		mutilView.setListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// 滚动动画结束,设置ItemView使能
				if (adapter != null) {
					adapter.setItemEnable();
				}
			}
		});
		// setItemEnable is called only from the end callback above, so the adapter is re-enabled
		// after the flip finishes, not when this method returns.
		mutilView.animate();
    }

    /**
     * 解析JsonArray的数组到AllData
     *
     * @param jsonoStr
     */
    public void resolveModuleJSONObject(String jsonoStr) {
        // The shared list is emptied before parsing, so a malformed string leaves it empty. A
        // failure at element i keeps only the entities already added for the elements before i.
        HighFrequencyAllData.getInstance().getAllData().clear();
        try {
            JSONArray array = new JSONArray(jsonoStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                HighFrequencyAllData.getInstance().getAllData().add(ModuleUtils.getInstance().JSON2Entity(object));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //填充服务端返回的数据
    public void resolveModuleData(DPObject[] mDpArray) {
        // A null array returns before the clear, so the previously stored entities stay; an empty
        // array does empty the list.
        if (mDpArray == null) {
            return;
        }
        HighFrequencyAllData.getInstance().getAllData().clear();
        for (int i = 0; i < mDpArray.length; i++) {
            HighFrequencyAllData.getInstance().getAllData().add(ModuleUtils.getInstance().dpObject2Entity(mDpArray[i]));
        }
    }

    public void goToActivity(Context context, DPObject entity) {
        // Only the ActionUrl field is read; the navigation itself is handed to TitansIntentUtils,
        // the same as in the String overload below.
        String actionUrl = entity.getString("ActionUrl");

        TitansIntentUtils.startActivity(context, actionUrl);
    }

    public void goToActivity(Context context, String entity) {
        String actionUrl = entity;
        TitansIntentUtils.startActivity(context, actionUrl);
    }

    //恢复View布局
    public void recoverLayout(BadgeView badgeView) {
        // INVISIBLE hides the badge but keeps its space in the layout, so the surrounding views do
        // not shift.
        badgeView.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置Touch事件：点击变灰效果
     *
     * @param imageContainer 点击的View容器
     * @param imageView      点击的View
     */
    public void setOnTouchChangeGray(
            View imageContainer, final ImageView imageView) {
        imageContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // MULTIPLY darkens the existing image pixels with the gray rather than
                    // replacing them with a flat color.
                    imageView.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Clearing the tint on CANCEL as well as on UP stops it from sticking when the
                    // gesture is taken away from this view.
                    imageView.setColorFilter(null);
                }
                // Returning false leaves the event unconsumed, so the container's own click
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * 红点逻辑
     */
    public void commonEntranceRedHot() {

        // First pass: each open entry takes its badge state from the red-alert config for its
        // ModuleName. If no config exists, the entry is reset to TabType 0 with empty Content, and
        // ShowType keeps its old value.
        if (CommonEntranceAllData.getInstance().getAllOpenData() != null) {
            for (int i = 0; i < CommonEntranceAllData.getInstance().getAllOpenData().size(); i++) {
                CommonEntranceEntity data = CommonEntranceAllData.getInstance().getAllOpenData().get(i);
                /**
                 * 根据红点配置更新入口的红点状态
                 */
                DPObject dpObject = RedAlertManager.getInstance().checkRedAlertByModuleName(data.ModuleName);
                if (dpObject != null) {
                    int type = dpObject.getInt("Type");
                    int showType = dpObject.getInt("ShowType");
                    String content = dpObject.getString("Content");
                    data.TabType = type;
                    data.Content = content;
                    data.ShowType = showType;
                } else {
                    data.TabType = 0;
                    data.Content = "";
                }
            }
        }

        // Second pass: for each entry whose TabType is now nonzero, the first entry named 全部 whose
        // TabType is not 1, 2, 4 or 5 is set to 3. For example, a badged entry plus 全部 at TabType
        // 0 turns 全部 into 3, while a 全部 that already has TabType 2 from its own config keeps it.
        if (CommonEntranceAllData.getInstance().getAllOpenData() != null) {
            for (int i = 0; i < CommonEntranceAllData.getInstance().getAllOpenData().size(); i++) {
                CommonEntranceEntity entity = CommonEntranceAllData.getInstance().getAllOpenData().get(i);
                if (entity.TabType != 0) {
                    for (CommonEntranceEntity dataTwo : CommonEntranceAllData.getInstance().getAllOpenData()) {
                        if ("全部".equals(dataTwo.ModuleName)) {

                            /**
                             * 有入口带红点时，点亮第一个尚未显示红点的“全部”入口
                             */
                            if (dataTwo.TabType != 1
                                    && dataTwo.TabType != 2
                                    && dataTwo.TabType != 4
                                    && dataTwo.TabType != 5) {
                                dataTwo.TabType = 3;
                                // break exits only the inner scan. Because 3 is not an excluded
                                // value, later badged entries match the same 全部 entry again, so
                                // they never light a second one.
                                break;
                            }

                        }
                    }
                }
            }
        }

    }

    /**
     * Runs only the first pass of the no-argument version, on the given list: a config lookup or
     * reset per entry, with nothing propagated to a 全部 entry. A null list does nothing.
     */
    public void commonEntranceRedHot(LinkedList<CommonEntranceEntity> entities) {

        if (entities != null) {
            for (int i = 0; i < entities.size(); i++) {
                CommonEntranceEntity data = entities.get(i);
                /**
                 * 根据红点配置更新入口的红点状态
                 */
                DPObject dpObject = RedAlertManager.getInstance().checkRedAlertByModuleName(data.ModuleName);
                if (dpObject != null) {
                    int type = dpObject.getInt("Type");
                    int showType = dpObject.getInt("ShowType");
                    String content = dpObject.getString("Content");
                    data.TabType = type;
                    data.Content = content;
                    data.ShowType = showType;
                } else {
                    data.TabType = 0;
                    data.Content = "";
                }
            }
        }

    }

}
