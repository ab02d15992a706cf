/*
 * Process-wide registry that maps a sub-identity key to a MediaBatchVisonViewModel, which holds
 * the media beans for one batch preview and its PreviewInterface. Every lookup goes through
 * getBatchVisionViewModel, which creates an empty model for an unknown non-empty key, so even
 * read-only getters add entries. The outer cache is guarded by this instance's monitor, and each
 * model's videoBeanMap is guarded by its own monitor. PicassoMediaUtils locks that same map
 * monitor when it copies the map.
 */
package com.dianping.bizcomponent.picasso.manager;

import android.text.TextUtils;

import com.dianping.bizcomponent.picasso.interfaces.PreviewInterface;
import com.dianping.bizcomponent.picasso.model.MediaBatchVisonViewModel;
import com.dianping.bizcomponent.widgets.videoview.bean.BizMixedMediaBean;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PicassoBatchPreviewManager {

    /**
     * Guarded by the instance lock. Entries leave only through resetBatchVisionViewModelForKey.
     */
    private LinkedHashMap<String, MediaBatchVisonViewModel> previewCache = new LinkedHashMap<>();

    static {
        b.a("7a6e1124f4e244d51022d78ac413e3dd");
    }

    /**
     * The holder class is initialised on the first call, and JVM class initialisation ensures a
     * single instance across threads.
     */
    public static PicassoBatchPreviewManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final PicassoBatchPreviewManager INSTANCE = new PicassoBatchPreviewManager();
    }

    private PicassoBatchPreviewManager() {

    }

    /**
     * Returns null for an empty key, or when null was explicitly stored for the key.
     */
    public synchronized MediaBatchVisonViewModel getBatchVisionViewModel(String subIdentity) {
        if(TextUtils.isEmpty(subIdentity)) {
            return null;
        }

        MediaBatchVisonViewModel viewModel = null;

        if(previewCache.containsKey(subIdentity)) {
            viewModel = previewCache.get(subIdentity);
        } else {
            viewModel = new MediaBatchVisonViewModel();
            // The reentrant monitor lets this synchronized call run while the lock is already
            // held.
            putBatchVisionViewModel(subIdentity, viewModel);
        }

        return viewModel;
    }

    public synchronized void putBatchVisionViewModel(String subIdentity, MediaBatchVisonViewModel viewModel) {
        if(TextUtils.isEmpty(subIdentity)) {
            return;
        }

        previewCache.put(subIdentity, viewModel);
    }

    /**
     * After removal, the next lookup creates a fresh model, so stored beans and the preview
     * interface are dropped.
     */
    public synchronized void resetBatchVisionViewModelForKey(String key) {
        if(!TextUtils.isEmpty(key) && previewCache.containsKey(key)) {
            previewCache.remove(key);
        }
    }

    // -------------------------------视屏批量预览---------------------------------

    public BizMixedMediaBean getMediaBean(String subIdentity, String beanIdentity) {
        // This call creates an empty model if the key was unknown.
        MediaBatchVisonViewModel viewModel = getBatchVisionViewModel(subIdentity);

        if(viewModel == null || viewModel.videoBeanMap == null || TextUtils.isEmpty(beanIdentity)) {
            return null;
        }

        HashMap videoBeanMap = viewModel.videoBeanMap;

        if(null != videoBeanMap) {
            // Locks the same monitor that putMediaBean and the copies in PicassoMediaUtils use.
            synchronized (videoBeanMap) {
                if(videoBeanMap.containsKey(beanIdentity)) {
                    return (BizMixedMediaBean) videoBeanMap.get(beanIdentity);
                }
            }
        }

        return null;
    }

    public void putMediaBean(String subIdentity, String beanIdentity, BizMixedMediaBean mediaBean) {

        if(TextUtils.isEmpty(subIdentity) || TextUtils.isEmpty(beanIdentity)) {
            return;
        }

        MediaBatchVisonViewModel viewModel = getBatchVisionViewModel(subIdentity);

        // Creating the map under the model's lock stops two concurrent puts from each installing
        // their own map. A LinkedHashMap is required because readers cast copies to it and rely on
        // its insertion order.
        synchronized (viewModel) {
            if(viewModel.videoBeanMap == null) {
                viewModel.videoBeanMap = new LinkedHashMap<>();
            }
        }

        synchronized (viewModel.videoBeanMap) {
            // Reusing a beanIdentity replaces the bean but keeps its original position in the
            // order.
            viewModel.videoBeanMap.put(beanIdentity, mediaBean);
        }

    }

    public PreviewInterface getBatchVisionPreviewInterface(String subIdentity) {
        MediaBatchVisonViewModel visionViewModel = getBatchVisionViewModel(subIdentity);

        // Null until putBatchVisionPreviewInterface sets one. The lookup still creates an empty
        // model for an unknown key.
        if(visionViewModel == null || visionViewModel.previewInterface == null) {
            return null;
        }

        return visionViewModel.previewInterface;
    }

    public void putBatchVisionPreviewInterface(String subIdentity, PreviewInterface previewInterface) {
        // A null interface is ignored, so this method cannot clear an existing one.
        if(previewInterface == null) {
            return;
        }

        MediaBatchVisonViewModel visonViewModel = getBatchVisionViewModel(subIdentity);

        if(visonViewModel == null) {
            return;
        }

        // Any earlier interface for the key is overwritten.
        visonViewModel.previewInterface = previewInterface;
    }
}
