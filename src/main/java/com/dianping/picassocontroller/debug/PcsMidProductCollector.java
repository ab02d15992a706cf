/*
 * Process-wide registry of PicassoVCHost screens, kept only while collection is switched on. Hosts
 * are held through weak references, so hosts that have been garbage-collected drop out of
 * getCurrentVcHosts. While collection is disabled, register and unregister do nothing, and
 * disabling clears the list. The single instance comes from a lazily loaded holder class.
 */
package com.dianping.picassocontroller.debug;

import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PcsMidProductCollector
{
    private boolean mShouldCollectMidProducts = false;
    /**
     * Weak references, so registration does not keep a host alive.
     */
    private List<WeakReference<PicassoVCHost>> mVcRecords = new ArrayList<>();

    static
    {
        b.a("da611a0f84503599a3c070f1c47298c1");
    }

    private PcsMidProductCollector()
    {
    }

    public static PcsMidProductCollector instance()
    {
        return H.I;
    }

    /**
     * 开启、关闭PicassoMid产物的统计
     */
    public void toggleCollector(boolean enable)
    {
        mShouldCollectMidProducts = enable;
        // Turning collection off forgets every recorded host.
        if (!mShouldCollectMidProducts)
            mVcRecords.clear();
    }

    /**
     * 是否开启了mid收集器
     */
    public boolean isCollectingEnabled()
    {
        return mShouldCollectMidProducts;
    }

    /**
     * 添加picasso需要监听的界面
     */
    public void registerPicassoVcHost(PicassoVCHost pcs)
    {
        // 没有开启统计功能时不记录
        if (!mShouldCollectMidProducts)
            return;

        // 已经存在时不重复添加
        for (int i = 0; i < mVcRecords.size(); i++)
        {
            WeakReference<PicassoVCHost> record = mVcRecords.get(i);
            // Compares by identity, so the same host object is never added twice.
            if (record != null && record.get() != null && record.get() == pcs)
                return;
        }
        mVcRecords.add(new WeakReference<>(pcs));
    }

    /**
     * 移除picasso需要监听的界面
     */
    public void unregisterPicassoVcHost(PicassoVCHost host)
    {
        // 没有开启统计功能时不需要删除
        if (!mShouldCollectMidProducts)
            return;

        for (int i = 0; i < mVcRecords.size(); i++)
        {
            WeakReference<PicassoVCHost> record = mVcRecords.get(i);
            // Removes only the first match, which is enough because registration prevents
            // duplicates.
            if (record != null && record.get() != null && record.get() == host)
            {
                mVcRecords.remove(i);
                break;
            }
        }
    }

    /**
     * 获取正在被录制界面的列表
     */
    public List<PicassoVCHost> getCurrentVcHosts()
    {
        List<PicassoVCHost> pcsList = new ArrayList<>();

        // Skips cleared references but leaves them in the list.
        for (WeakReference<PicassoVCHost> ref : mVcRecords)
        {
            if (ref != null && ref.get() != null)
                pcsList.add(ref.get());
        }
        return pcsList;
    }


    /**
     * The instance is created when instance() first loads this class; JVM class initialisation
     * makes that creation happen once.
     */
    private static final class H
    {
        private static final PcsMidProductCollector I = new PcsMidProductCollector();
    }
}
