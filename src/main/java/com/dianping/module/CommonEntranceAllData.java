/*
 * Process-wide holder for the entrance lists: opened entries, unopened entries, a show-recent flag
 * and a per-shop list of recently used entries kept in storage. setRecentData clones the tapped
 * entry and skips it if it is among the first ten opened entries or anywhere in the unopened list.
 * Otherwise it moves the entry to the head of the saved list, trims the list to four and saves it.
 * getRecentDatas reads the list back through Base64 and Java deserialisation, then refreshes each
 * item's display fields from the matching opened entry.
 */
package com.dianping.module;

import android.util.Base64;

import com.dianping.app.DPApplication;
import com.meituan.android.cipstorage.k;
import com.meituan.android.paladin.b;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CommonEntranceAllData {
    private static CommonEntranceAllData instance;
    private List<CommonEntranceEntity> allOpenData = new ArrayList<>();
    private List<CommonEntranceEntity> allUnOpenData = new ArrayList<>();
    private boolean showRecent;
    static {
        b.a("01da48687ec8e370cea8bed38e527c50");
    }
    CommonEntranceAllData(){}
    /**
     * Lazily creates the single instance, holding the class lock on every call.
     */
    public static synchronized CommonEntranceAllData getInstance(){
        if(instance==null){
            instance=new CommonEntranceAllData();
        }
        return instance;
    }

    public List<CommonEntranceEntity> getAllOpenData() {
        return allOpenData;
    }

    public void setShowRecent(boolean showRecent) {
        this.showRecent = showRecent;
    }

    public boolean isShowRecent() {
        return showRecent;
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list show through
     * getAllOpenData.
     */
    public void setAllOpenData(List<CommonEntranceEntity> allOpenData) {
        this.allOpenData = allOpenData;
    }

    public List<CommonEntranceEntity> getAllUnOpenData() {
        return allUnOpenData;
    }

    public void setAllUnOpenData(List<CommonEntranceEntity> allUnOpenData) {
        this.allUnOpenData = allUnOpenData;
    }

    /**
     * 获取缓存每个门店的最近使用数据
     *
     * @return
     */
    public LinkedList<CommonEntranceEntity> getRecentDatas() {
        k ciPStorage = k.a(DPApplication.instance(), "merchantaccount", 2);
        // The key joins recentdata_ with the current shop account id, so each shop has its own
        // list. saveRecentData writes under the same key.
        String string = ciPStorage.b("recentdata_" + DPApplication.instance().accountService().shopAccountId(), "");
        byte[] byteArrayObject = android.util.Base64.decode(string, 0);
        ByteArrayInputStream baos = new ByteArrayInputStream(byteArrayObject);
        try {
            // The decoded bytes must hold one serialised LinkedList. Any failure, such as an empty
            // or corrupt value or a class mismatch, is caught and gives null rather than an empty
            // list, so callers must check for null.
            LinkedList<CommonEntranceEntity> datarecent = (LinkedList<CommonEntranceEntity>) new ObjectInputStream(baos).readObject();
            if (datarecent != null) {
                for (CommonEntranceEntity recentdata : datarecent) {
                    // Each saved item takes its display fields from every opened entry with the
                    // same ModuleId, so names, icons and links follow the current opened data.
                    // Saved items with no match keep their stored fields. Cost is the saved count
                    // times the opened count.
                    for (int j = 0; j < CommonEntranceAllData.getInstance().getAllOpenData().size(); j++) {
                        CommonEntranceEntity commonEntranceEntity = CommonEntranceAllData.getInstance().getAllOpenData().get(j);
                        if (commonEntranceEntity.ModuleId == recentdata.ModuleId) {
                            recentdata.ModuleName = commonEntranceEntity.ModuleName;
                            recentdata.IconUrl = commonEntranceEntity.IconUrl;
                            recentdata.ActionUrl = commonEntranceEntity.ActionUrl;
                            recentdata.Summary = commonEntranceEntity.Summary;
                            recentdata.ElementId = commonEntranceEntity.ElementId;
                            recentdata.TabType = commonEntranceEntity.TabType;
                            recentdata.ShowType = commonEntranceEntity.ShowType;
                            recentdata.Content = commonEntranceEntity.Content;
                            recentdata.GroupID = commonEntranceEntity.GroupID;
                            recentdata.GroupName = commonEntranceEntity.GroupName;
                            recentdata.GroupOrder = commonEntranceEntity.GroupOrder;
                            recentdata.isRecent = true;
                        }
                    }
                }
            }
            return datarecent;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存近期使用的数据
     *
     * @param entity
     */
    public void setRecentData(CommonEntranceEntity entity) {
        CommonEntranceEntity recentEntity = null;
        try {
            recentEntity = (CommonEntranceEntity) entity.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Only the first ten opened entries are checked, or all of them if there are fewer. For
        // example, with 15 opened entries, one at position 12 can still be saved as recent.
        int number = 10;
        if (allOpenData.size() < 10) {
            number = allOpenData.size();
        }
        for (int i = 0; i < number; i++) {
            if (allOpenData.get(i) != null && recentEntity != null && recentEntity.ModuleId == allOpenData.get(i).ModuleId) {
                return;
            }
        }
        // A match anywhere in the unopened list also stops the save.
        for (int j = 0; j < allUnOpenData.size(); j++) {
            if (recentEntity != null && recentEntity.ModuleId == allUnOpenData.get(j).ModuleId) {
                return;
            }
        }
        // Only the clone is marked recent and stored, so the caller's entity keeps its own
        // isRecent value.
        recentEntity.isRecent = true;
        // 获取历史数据
        LinkedList<CommonEntranceEntity> datarecent = getRecentDatas();
        // 为空创建，避免空指针
        if (datarecent == null) {
            datarecent = new LinkedList<>();
        }
        // 去除列表中本身存在的
        for (int i = 0; i < datarecent.size(); i++) {
            if(datarecent.get(i).ModuleId==recentEntity.ModuleId){
                datarecent.remove(i);
            }
        }
        datarecent.addFirst(recentEntity);
        // 超过4个时只保留前4个
        if (datarecent.size() > 4) {
            // subList is only a view, so it is copied into a new list. For example, four saved
            // entries plus one new one make five, and the oldest at the tail is dropped.
            datarecent = new LinkedList<>(datarecent.subList(0, 4));
        }
        saveRecentData(datarecent);
    }

    /**
     * 保存最近使用的数据
     *
     * @param datarecent
     */
    public void saveRecentData(LinkedList<CommonEntranceEntity> datarecent) {
        k ciPStorage = k.a(DPApplication.instance(), "merchantaccount", 2);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Java serialisation of the whole list means CommonEntranceEntity must stay
            // Serializable and keep a compatible shape for stored data to read back.
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(datarecent);
            // Encoded with default Base64 flags, matching the decode in getRecentDatas.
            String string = android.util.Base64.encodeToString(baos.toByteArray(), 0);
            // An IOException before this point is swallowed, so a failed save does nothing and
            // reports nothing.
            ciPStorage.a("recentdata_" + DPApplication.instance().accountService().shopAccountId(), string);
        } catch (IOException e) {
        }
    }
}
