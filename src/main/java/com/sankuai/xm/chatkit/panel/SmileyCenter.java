/*
 * Registry of emoji sets: one small set tagged type 0 and any number of big sets tagged type 1,
 * keyed by category in insertion order. getSmileysList puts the small set first, then the big sets
 * in the order added. Only the application context of the given Context is kept.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xm.chatkit.panel.entity.Smileys;
import com.sankuai.xm.chatkit.util.CollectionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SmileyCenter {

    private Context mContext;
    private Smileys mSmallSmileys;
    //保持添加顺序，key：表情分类,value：表情
    private Map<String, Smileys> mBigSmileys = new LinkedHashMap<>();

    public SmileyCenter(Context context) {
        // Storing the application context keeps this long-lived registry from holding an Activity.
        mContext = context.getApplicationContext();
    }

    public void setSmallSmileys(Smileys smallSmileys) {
        // Tags the caller's object in place; a null argument throws here.
        smallSmileys.type = 0;
        mSmallSmileys = smallSmileys;
    }

    public Smileys getSmallSmileys() {
        return mSmallSmileys;
    }

    public void addBigSmileys(String category, Smileys bigSmileys) {
        // Sets with a null or empty category are silently dropped.
        if (TextUtils.isEmpty(category)) {
            return;
        }
        bigSmileys.type = 1;
        // A repeated category replaces the stored set but keeps its first position, since
        // LinkedHashMap re-insertion does not change order.
        mBigSmileys.put(category, bigSmileys);
    }

    public void addBigSmileysList(List<Smileys> smileysList) {
        if (CollectionUtils.isEmpty(smileysList)) {
            return;
        }
        for (Smileys smileys : smileysList) {
            addBigSmileys(smileys.category, smileys);
        }
    }

    public Smileys getBigSmileys(String category) {
        return mBigSmileys.get(category);
    }

    public List<Smileys> getAllBigSmileys() {
        // Returns a fresh copy, so callers' edits never touch the map.
        return new ArrayList<>(mBigSmileys.values());
    }

    public List<Smileys> getSmileysList() {
        List<Smileys> smileysList = new LinkedList<>();
        if (this.getSmallSmileys() != null) {
            smileysList.add(this.getSmallSmileys());
        }
        if (!CollectionUtils.isEmpty(this.getAllBigSmileys())) {
            smileysList.addAll(this.getAllBigSmileys());
        }
        return smileysList;
    }

    public Context getContext() {
        return mContext;
    }
}
