/*
 * Shows a debug list of agent-mapping mismatches and uploads them as an error report. After the
 * view is built, a posted task loads a module config (cached first, then from assets) and runs one
 * of three checks, chosen by the "wrongType" argument, against the global agent registry. The
 * check's key/value map is stored in agentMap, copied into dataList, and rendered by the adapter.
 * The upload button serializes the same agentMap to JSON and reports it in 8000-character chunks,
 * so it reflects whatever initData last produced. The views must exist before initData runs,
 * because it posts refreshes to the RecyclerView and sets the loading hint.
 */
package com.dianping.shield.debug;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.eunomia.ModuleHelper;
import com.dianping.eunomia.ModulesConfig;
import com.dianping.model.KV;
import com.dianping.shield.AgentRegisterKey;
import com.dianping.shield.AgentsRegisterMapping;
import com.dianping.shield.bridge.ErrorReportUploader;
import com.dianping.shield.framework.ShieldConfigInfo;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugAgentWrongListFragment extends Fragment {
    private View rootView;
    private TextView loadingHint;
    private WrongListAdapter wrongListAdapter;
    private RecyclerView recyclerView;

    /**
     * Set in initData. The checks read only its present flag and configs array, so a config with
     * present false counts as having no entries.
     */
    private ModulesConfig modulesConfig;

    /**
     * Backing list for WrongListAdapter, read by position. Each pair is one result entry: the
     * first value is shown as the main text, the second as the optional path line.
     */
    private List<Pair<String, String>> dataList = new ArrayList<>();
    /**
     * Result of the check selected by wrongType. Both the list and the upload payload are built
     * from it.
     */
    private HashMap<String, String> agentMap;
    private HashMap<AgentRegisterKey, ShieldConfigInfo> globalAgentMap;
    /**
     * Read from the "wronghint" argument. When empty, each row hides its key, path-name and hint
     * views instead of showing this text.
     */
    private String wrongHint;

    /**
     * 1-classpath与path映射出现问题
     * 2-接口有下发，本地没有映射
     * 3-本地注册了，但接口没有下发
     */
    private int wrongType;

    /**
     * Bound to the main looper, so the posted initData runs on the UI thread after onCreateView
     * has returned.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Views are wired before initData is posted because initData touches recyclerView,
     * wrongListAdapter and loadingHint.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() instanceof AppCompatActivity && (((AppCompatActivity) getActivity()).getSupportActionBar() != null)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }

        rootView = inflater.inflate(PaladinResources.resolve(R.layout.shield_debug_wrong_list_layout), container, false);

        loadingHint = rootView.findViewById(R.id.loading_text);
        initRecyclerview(rootView);
        initTitleBar(rootView);

        handler.post(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
        return rootView;
    }

    /**
     * Requires an arguments bundle with "wrongType" (1, 2 or 3) and optionally "wronghint". Types
     * 1 and 3 walk globalAgentMap; types 2 and 3 need modulesConfig. If no config is found, the
     * hint text is set but the method goes on, so type 1 can still list entries.
     */
    private void initData() {
        modulesConfig = ModuleHelper.getInstance().getCachedConfig();

        if (modulesConfig == null || modulesConfig.configs == null || modulesConfig.configs.length == 0) {
            modulesConfig = ModuleHelper.getInstance().loadConfigFromAssets(getContext());
        }
        if (modulesConfig == null || modulesConfig.configs == null || modulesConfig.configs.length == 0) {
            loadingHint.setText("没有数据哦");
        }

        Bundle bundle = getArguments();
        // Fetched for every type, but only the type 1 and 3 checks take it as input.
        globalAgentMap = AgentsRegisterMapping.getInstance().getGlobalAgentMap();
        wrongHint = bundle.getString("wronghint");
        wrongType = bundle.getInt("wrongType");

        if(wrongType==1){
            agentMap = checkClassPathAgentMap(globalAgentMap);
        }else if(wrongType ==2){
            agentMap = checkAgentMap();
        }else if(wrongType == 3){
            agentMap = checkRegisterAgentNotConfigMap(globalAgentMap);
        }

        // Clearing first keeps repeated runs from appending duplicate rows. For a three-entry
        // agentMap, dataList ends with three pairs in the map's iteration order.
        dataList.clear();
        for (Map.Entry<String, String> entry : agentMap.entrySet()) {
            dataList.add(new Pair<>(entry.getKey(), entry.getValue()));
            // A refresh is posted once per entry. An empty result posts none and shows the no-data
            // hint instead.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    wrongListAdapter.notifyDataSetChanged();
                    loadingHint.setVisibility(View.GONE);
                }
            });

        }
        if (dataList.isEmpty()) {
            loadingHint.setText("没有数据哦");
        }
    }

    private void initRecyclerview(View rootView) {
        recyclerView = rootView.findViewById(R.id.wrong_recyclerview);
        recyclerView.addItemDecoration(new ItemSpacingDecoration());
        wrongListAdapter = new WrongListAdapter();
        recyclerView.setAdapter(wrongListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void initTitleBar(View rootView) {
        ImageView backBtn = rootView.findViewById(R.id.debug_backBtn);
        TextView uploadText = rootView.findViewById(R.id.debug_upload);
        TextView title = rootView.findViewById(R.id.debug_title);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        uploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setItems(new String[]{"配置错误信息已上报"}, null)
                        .show();

                // A wrongType other than 1 to 3 leaves both strings empty, so the report goes out
                // with an empty type and hint prefix.
                String errorType = "";
                String hint="";
                switch(wrongType){
                    case 1:
                        hint = "本地path路径映射成class错误";
                        errorType = "ClassMappingError";
                        break;
                    case 2:
                        hint = "接口有key下发 本地无映射";
                        errorType = "LocalNoContentMappingError";
                        break;
                    case 3:
                        hint = "本地注册 接口没有key下发";
                        errorType = "RemoteNokeyMappingError";
                        break;
                }
                ErrorReportUploader errorReportUploader = new ErrorReportUploader();
                String upstring = uploadString(errorType);
                // 按每段8000个字符分段上报
                double num = Math.ceil((double)upstring.length()/(double)8000);
                for(int i=0;i<num;i++){
                    if(i<num){
                        // Each chunk's message is the errorType followed by an index marker, and
                        // the hint gets the same index suffix, so the chunks can be put back in
                        // order.
                        errorReportUploader.report(DebugAgentWrongListFragment.this.getClass(), errorType+"第"+i+"个"+upstring.substring(i*8000,upstring.length()>(i+1)*8000?(i+1)*8000:upstring.length()),hint + "第" + i+ "个");
                    }else{
                        break;
                    }
                }



            }
        });
    }

    /**
     * Nests agentMap under the errorType key, e.g. {"ClassMappingError":{"key":"path..."}}. If put
     * throws, the stack trace is printed and "{}" is returned.
     */
    private String uploadString(String errorType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(errorType,new JSONObject(agentMap));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 本地注册了，但是接口中没有下发的key
     */
    private HashMap<String, String> checkRegisterAgentNotConfigMap(HashMap<AgentRegisterKey, ShieldConfigInfo> globalAgentMap) {
        HashMap<String, String> map = new HashMap<>();
        if (modulesConfig != null) {
            KV[] kvs = modulesConfig.present ? modulesConfig.configs : new KV[0];
            if (kvs.length > 0) {
                List<ConfigData> configDataList = DebugConfigParser.parse(kvs);
                boolean isExist;
                for (Map.Entry<AgentRegisterKey, ShieldConfigInfo> entry : globalAgentMap.entrySet()) {
                    isExist = false;
                    for (ConfigData configData : configDataList) {
                        String key = configData.key;
                        String agentList = configData.agentList;
                        if (!TextUtils.isEmpty(agentList)) {
                            List<String> agentKeyList = Arrays.asList(agentList.split(","));
                            for (String agentKey : agentKeyList) {
                                if (TextUtils.equals(entry.getKey().key, agentKey)) {
                                    isExist = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!isExist) {
                        // The value prefers the class's canonical name and falls back to the
                        // registered path when no class object is set.
                        String classMap = entry.getValue().agentClass != null ? entry.getValue().agentClass.getCanonicalName() : entry.getValue().agentPath;
                        map.put(entry.getKey().key, classMap);
                    }
                }
            }
        }
        return map;
    }

    /**
     * Reverse of the check above: every config token that the registry cannot resolve to a class
     * or a non-empty path is reported. The literal "|" token is skipped.
     */
    private HashMap<String, String> checkAgentMap() {
        HashMap<String, String> map = new HashMap<>();
        if (modulesConfig != null) {
            KV[] kvs = modulesConfig.present ? modulesConfig.configs : new KV[0];
            if (kvs.length > 0) {
                List<ConfigData> configDataList = DebugConfigParser.parse(kvs);
                for (ConfigData configData : configDataList) {
                    String key = configData.key;
                    String agentList = configData.agentList;
                    if (!TextUtils.isEmpty(agentList)) {
                        List<String> agentKeyList = Arrays.asList(agentList.split(","));
                        for (String agentKey : agentKeyList) {
                            ShieldConfigInfo info = AgentsRegisterMapping.getInstance().getAgent(agentKey);
                            boolean flag = info != null && (info.agentClass != null || !TextUtils.isEmpty(info.agentPath));
                            if (!"|".equals(agentKey) && !flag) {
                                // The whole readable message, including the config key and agent
                                // key, is used as the map key with an empty value. The adapter
                                // therefore draws these rows in red at 16sp with no path line.
                                map.put("配置(" + key + ")" + "中:\n" + agentKey + "未找到本地映射", "");
                            }
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * 通过path能不能找到aClass，找不到就证明映射有问题
     */
    private HashMap<String, String> checkClassPathAgentMap(HashMap<AgentRegisterKey, ShieldConfigInfo> globalAgentMap) {
        HashMap<String, String> map = new HashMap<>();

        for (Map.Entry<AgentRegisterKey, ShieldConfigInfo> entry : globalAgentMap.entrySet()) {
            String classPath = "";
            try {
                classPath = !TextUtils.isEmpty(entry.getValue().agentPath) ? entry.getValue().agentPath : "";
                Class.forName(classPath);
            } catch (Exception e) {
                // The key is the registry key, and the value is the attempted path plus a failure
                // suffix; for an empty path, that is the suffix alone.
                map.put(entry.getKey().key, classPath + "映射失败");
            }
        }
        return map;
    }

    /**
     * 找出picasso的
     */
    private void nativeConfigMap() {
        HashMap<String, String> otherMap = new HashMap<>();
        HashMap<String, String> picassoMap = new HashMap<>();
        if (modulesConfig != null) {
            KV[] kvs = modulesConfig.present ? modulesConfig.configs : new KV[0];
            if (kvs.length > 0) {
                List<ConfigData> configDataList = DebugConfigParser.parse(kvs);
                for (ConfigData configData : configDataList) {
                    String key = configData.key;
                    String agentList = configData.agentList;
                    if (!TextUtils.isEmpty(agentList)) {
                        List<String> agentKeyList = Arrays.asList(agentList.split(","));
                        for (String agentKey : agentKeyList) {
                            if (agentKey.toLowerCase().contains("picasso")) {
                                picassoMap.put(agentKey, "");
                            } else {
                                otherMap.put(agentKey, "");
                            }
                        }
                    }
                }
            }
        }
        String picasso = new JSONObject(picassoMap).toString();
        String other = new JSONObject(otherMap).toString();
    }

    /**
     * Adds a 2-pixel bottom gap under every row and no other offsets.
     */
    class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, 0, 2);
        }

    }

    /**
     * Reads the fragment's dataList directly. getItemCount follows its size, so a refresh must
     * come after dataList changes.
     */
    private class WrongListAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((ItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the item's root layout params are not applied.
            // bindItemView sets match_parent width (-1) and wrap_content height (-2) itself.
            View itemView = LayoutInflater.from(getActivity()).inflate(PaladinResources.resolve(R.layout.shield_debug_wrong_config_itemview), null);
            ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);
            itemViewHolder.hintText = itemView.findViewById(R.id.wrong_hint);
            itemViewHolder.valueText = itemView.findViewById(R.id.key_value);
            itemViewHolder.keyText = itemView.findViewById(R.id.key);
            itemViewHolder.pathNameText = itemView.findViewById(R.id.module_path_name);
            itemViewHolder.pathValueText = itemView.findViewById(R.id.module_path_value);
            return itemViewHolder;
        }

        /**
         * Rows with a non-empty second value show it in the path view. Rows with an empty second
         * value get red 16sp main text and a hidden path view; this applies to every row produced
         * by checkAgentMap.
         */
        public void bindItemView(ItemViewHolder holder, final int position) {
            holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            if (TextUtils.isEmpty(wrongHint)) {
                holder.keyText.setVisibility(View.GONE);
                holder.pathNameText.setVisibility(View.GONE);
                holder.hintText.setVisibility(View.GONE);
            } else {
                holder.hintText.setText(wrongHint);
            }
            holder.valueText.setText(dataList.get(position).first);
            if (!TextUtils.isEmpty(dataList.get(position).second)) {
                holder.pathValueText.setText(dataList.get(position).second);
                holder.pathValueText.setVisibility(View.VISIBLE);
            } else {
                holder.valueText.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_red_dark));
                holder.valueText.setTextSize(16);
                holder.pathValueText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Plain holder whose five text views are looked up once in inflateViewHolder and reused on
     * each bind.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView keyText;
        public TextView valueText;
        public TextView pathNameText;
        public TextView pathValueText;
        public TextView hintText;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

    }

}
