/*
 * Builds the all-functions screen as an ordered list of entity groups taken from the
 * CommonEntranceAllData singleton. The groups are an optional recent-use group, then the opened
 * entities grouped by GroupOrder in ascending order, then a group of entities not yet opened.
 * initData assembles linkSortData and writes one model-view event per opened or unopened entity to
 * the "cbg" statistics channel. onCreate then calls updateOpenRedAlert before init, so
 * mSortListAdapter is still null during that call and its notify step is skipped. The adapter is
 * created afterwards from the data as it then stands.
 */
package com.dianping.activity;

import android.os.Bundle;

import com.dianping.adapter.AllEntranceListViewAdapter;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.MeasuredListView;
import com.dianping.dppos.R;
import com.dianping.module.CommonEntranceAllData;
import com.dianping.module.CommonEntranceEntity;
import com.dianping.utils.ModuleUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用图标入口(全部功能)
 */
public class AllCommonEntranceActivity extends MerchantActivity {
	
	/**
	 * Holds the recent-use entities, pruned in initData to those still opened; it stays null when
	 * the recent group is turned off.
	 */
	private LinkedList<CommonEntranceEntity> recentData;
	private AllEntranceListViewAdapter mSortListAdapter; //排序容器的adapter
	private LinkedList<List<CommonEntranceEntity>> linkSortData = new LinkedList<List<CommonEntranceEntity>>();//用来添加排序所有顺序的list
	/**
	 * The entries are copied out and sorted by key in initData, so insertion order does not decide
	 * display order.
	 */
	private HashMap<Integer,List<CommonEntranceEntity>> sortData = new LinkedHashMap<Integer, List<CommonEntranceEntity>>();//按GroupOrder分组的已开通数据
	private MeasuredListView mSortListView;

    static {
        b.a("b4c07fb56365ade429fafa960152092d");
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.activity_all_common_entrance));
        
        initData();
        updateOpenRedAlert();
        init();
    }
    
    /**
     * 整理数据   区分所有的功能
     */
    private void initData(){
        if(CommonEntranceAllData.getInstance().isShowRecent()){
            recentData = CommonEntranceAllData.getInstance().getRecentDatas();
            //最近有使用记录的 
            if(recentData != null && !recentData.isEmpty()){
                // 最近使用中数据
                for(int i=0;i<recentData.size();i++){
                    CommonEntranceEntity entity = recentData.get(i);
                    boolean needAdd = false;
                    // A recent entity survives only if some opened entity has the same ModuleId.
                    for(CommonEntranceEntity tmp:CommonEntranceAllData.getInstance().getAllOpenData()){
                        if(entity.ModuleId == tmp.ModuleId){
                            needAdd = true;
                            break;
                        }
                    }
                    // 已开通列表中已经没有了就删掉
                    if(!needAdd){
                        // Removing index i shifts later items down one, so i-- makes the loop
                        // check slot i again. With five items, removing index 2 moves the old
                        // index 3 into slot 2, which is checked next.
                        recentData.remove(i);
                        i--;
                    }
                }
                
                if(recentData.size() > 0){
                    //记录进去
                    CommonEntranceAllData.getInstance().saveRecentData(recentData);
                    linkSortData.add(recentData);
                }
            }
        }
    
        // 已开通的数据
        for(int i=0;i<CommonEntranceAllData.getInstance().getAllOpenData().size();i++){
            CommonEntranceEntity entity = CommonEntranceAllData.getInstance().getAllOpenData().get(i);
            
            // The entity named "全部" is kept out of both the groups and the statistics.
            if("全部".equals(entity.ModuleName)){
                continue;
            }
    
            // Example: GroupOrder values 2, 1, 2 for a, b, c give {2: [a, c], 1: [b]}, which the
            // sort below turns into the groups [b] then [a, c].
            if(sortData.containsKey(entity.GroupOrder)){
                sortData.get(entity.GroupOrder).add(entity);
            }else{
                List<CommonEntranceEntity> mList = new ArrayList<CommonEntranceEntity>();
                mList.add(entity);
                sortData.put(entity.GroupOrder,mList);
            }
            
            Map<String,Object> val = new HashMap<String, Object>();
            val.put("title", entity.ModuleName);
            JSONObject object = new JSONObject();
            try {
                object.put("reddot_type", CommonEntranceAllData.getInstance().getAllOpenData().get(i).TabType);
                // A null Content is sent as an empty string.
                object.put("reddot_text", CommonEntranceAllData.getInstance().getAllOpenData().get(i).Content == null ? "" : CommonEntranceAllData.getInstance().getAllOpenData().get(i).Content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            val.put("custom", object);
            String pageInfo = AppUtil.generatePageInfoKey(AllCommonEntranceActivity.this);
            Statistics.getChannel("cbg").writeModelView(pageInfo, "home_openfunction_view", val, "c_rkpipy4j");
        }
        List<Map.Entry<Integer, List<CommonEntranceEntity>>> list = new ArrayList<Map.Entry<Integer, List<CommonEntranceEntity>>>(sortData.entrySet());
    
        Collections.sort(list, new Comparator<Map.Entry<Integer, List<CommonEntranceEntity>>>() {
            //升序排序
            public int compare(Map.Entry<Integer, List<CommonEntranceEntity>> o1,
                               Map.Entry<Integer, List<CommonEntranceEntity>> o2) {
                return o1.getKey().compareTo( o2.getKey());
            }
        });
    
        for (Map.Entry<Integer, List<CommonEntranceEntity>> entry : list) {
            linkSortData.add(entry.getValue());
        }
        
        //待开通的数据
        if(CommonEntranceAllData.getInstance().getAllUnOpenData() != null && !CommonEntranceAllData.getInstance().getAllUnOpenData().isEmpty()){
            // Only the first unopened entity gets the group label, set on the object held by the
            // list from getAllUnOpenData. That list itself is then added as the last group.
            CommonEntranceAllData.getInstance().getAllUnOpenData().get(0).GroupName = "待开通功能";
            linkSortData.add(CommonEntranceAllData.getInstance().getAllUnOpenData());
            for(CommonEntranceEntity entity:CommonEntranceAllData.getInstance().getAllUnOpenData()){
                Map<String,Object> val = new HashMap<String, Object>();
                val.put("title", entity.ModuleName);
                JSONObject object = new JSONObject();
                try {
                    object.put("reddot_type", entity.TabType);
                    object.put("reddot_text", entity.Content == null ? "" : entity.Content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                val.put("custom", object);
                String pageInfo = AppUtil.generatePageInfoKey(AllCommonEntranceActivity.this);
                Statistics.getChannel("cbg").writeModelView(pageInfo, "home_unopenfunction_view", val, "c_rkpipy4j");
            }
        }
    
        //去掉没有数据的列表
        for(int i=linkSortData.size()-1;i>=0;i--){
            List<CommonEntranceEntity> list1 = linkSortData.get(i);
            if(list1 == null || list1.size() == 0){
                linkSortData.remove(i);
            }
        }
    }
    
    private void init() {
		mSortListView = (MeasuredListView) findViewById(R.id.sort_list);
        // With no groups left, no adapter is set and the list view stays empty.
        if(linkSortData != null && linkSortData.size() > 0){
            mSortListAdapter = new AllEntranceListViewAdapter(AllCommonEntranceActivity.this, linkSortData);
        	mSortListView.setAdapter(mSortListAdapter);
        }
    }
    
    //更新小红点
    private void updateOpenRedAlert(){
        ModuleUtils.getInstance().commonEntranceRedHot();
        // The second call passes recentData, which is null when the recent group is off.
        ModuleUtils.getInstance().commonEntranceRedHot(recentData);
        if(mSortListAdapter != null && linkSortData != null && linkSortData.size() > 0){
            mSortListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from shutting down Picasso is printed and caught, so it does not
            // escape onDestroy.
            Picasso.with(AllCommonEntranceActivity.this).shutdown();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
