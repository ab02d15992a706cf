/*
 * Declares the contract a dynamic runtime fulfils for a DynamicModule: binding the module and
 * receiving keys to disable. It follows the lifecycle from attach through pause, resume, refresh,
 * reload and stop to detach. It also may supply cell processors (null allowed) and handles events
 * raised by a computing item together with their JSON data.
 */
package com.dianping.shield.dynamic.env;

import com.dianping.shield.dynamic.protocols.ComputingItem;
import com.dianping.shield.node.processor.CellProcessor;

import java.util.ArrayList;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public interface DynamicEnvironment {
    //bind dynamicModule
    public void bindModule(DynamicModule module);

    public void setDisabledKeys(@NotNull Set<String> keys);
    //生命周期
    public void onAttach();

    public void onPause();

    public void onResume();

    public void onRefresh();

    public void onReload();

    public void onStop();

    public void onDetach();

    //获取CellProcessor
    @Nullable
    public ArrayList<CellProcessor> getCellProcessors();

    //处理事件
    public void handleEvent(@NotNull ComputingItem item, @NotNull JSONObject eventData);

}
