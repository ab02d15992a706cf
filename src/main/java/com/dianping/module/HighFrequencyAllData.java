/*
 * Lazily created process-wide holder for one list of high-frequency entries. setAllData replaces
 * the list as a whole, and getAllData returns it by reference. getInstance uses double-checked
 * locking, and the volatile field makes other threads see a fully built instance.
 */
package com.dianping.module;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class HighFrequencyAllData {
    private List<HighFrequencyEntity> allData = new ArrayList<>();
    private static volatile HighFrequencyAllData instance;
    static {
        b.a("71396011aa4f67a8ca1c52b7053d280f");
    }
    private HighFrequencyAllData(){}
    public static HighFrequencyAllData getInstance(){
        if(instance==null){
            synchronized (HighFrequencyAllData.class){
                if(instance==null){
                    instance=new HighFrequencyAllData();
                }
            }
        }
        return instance;
    }

    public List<HighFrequencyEntity> getAllData() {
        return allData;
    }

    public void setAllData(List<HighFrequencyEntity> allData) {
        this.allData = allData;
    }
}
