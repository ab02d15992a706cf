/*
 * Holds the shared state of one photo-picking session in a single process-wide instance: the image
 * loader, the folder list, the selected images and the multi-select, limit and camera settings.
 * Pages toggle images through selectImage, which first updates the selection and then tells every
 * registered OnImageSelectedListener, in registration order. saveState and restoreState carry the
 * three settings across an Activity rebuild under the same Bundle keys, and restoreState also
 * installs a loader. reset clears the folders, listeners, selection and folder index for the next
 * session but leaves the settings and loader in place.
 */
package com.dianping.bizcomponent.photoselect.ui;

import android.os.Bundle;

import com.dianping.bizcomponent.photoselect.PhotoSelectConfig;
import com.dianping.bizcomponent.photoselect.bean.ImageFolder;
import com.dianping.bizcomponent.photoselect.bean.ImageItem;
import com.dianping.bizcomponent.photoselect.datasource.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能概述：
 * 图片选择器，控制图片选择过程
 * 进行图片展示与选择
 */
public final class PhotoSelector {
    static {
        com.meituan.android.paladin.b.a("dc98061bba38d3b21adb8bc2135c6cc6");
    }

    public static final String TAG = PhotoSelector.class.getSimpleName();

    /** 单例，保证全局唯一的多线程解决方案 */
    private static class SingletonHolder {
        /**
         * The holder idiom creates the instance on the first getInstance call, and class
         * initialization makes that creation happen once even with concurrent callers.
         */
        private final static PhotoSelector INSTANCE = new PhotoSelector();
    }

    private PhotoSelector() {
        //do nothing
    }

    public static PhotoSelector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Null until setImageLoader or restoreState runs.
     */
    private ImageLoader2 imageLoader;               //图片加载器，内置实现类ThumbnailLoader，可外接实现类

    private List<ImageFolder> folders;              //图片目录列表
    private List<OnImageSelectedListener> listeners;    //图片选择监听器

    // 以下变量登记配置参数
    private boolean multiMode = true;               //是否多选模式
    private int selectLimit = 9;                    //最大选择数量
    private boolean showCamera = false;             //是否显示拍摄张图

    private ArrayList<ImageItem> selectedItems = new ArrayList<>(); //选择的图片列表
    /**
     * Only reset writes this field, setting it back to 0.
     */
    private int currentFolderIndex = 0;                             //当前目录序号，用于目录切换

    /**
     * {@link #getSelectLimit()}
     *
     * @return 最大可选容量
     */
    public int getSelectLimit() {
        return selectLimit;
    }

    /**
     * {@link #setSelectLimit(int)}
     *
     * @param selectLimit 最大可选容量
     */
    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    /**
     * {@link #isShowCamera()}
     *
     * @return 是否显示拍摄张
     */
    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * {@link #setShowCamera(boolean)}}
     *
     * @param showCamera 是否显示拍摄张
     */
    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /**
     * {@link #getImageLoader()} ()}
     *
     * @return 图片加载器
     */
    public ImageLoader2 getImageLoader() {
        return imageLoader;
    }

    /**
     * {@link #setImageLoader(ImageLoader2)}
     *
     * @param imageLoader 图片加载器
     */
    public void setImageLoader(ImageLoader2 imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * 设置图片目录信息，用于页面初始化参数传递
     *
     * @param folds 图片目录
     */
    public void setFolders(List<ImageFolder> folds) {
        // The list is kept by reference, not copied, so a later reset clears the caller's own list
        // too.
        folders = folds;
    }

    public int getSelectedCount() {
        if (selectedItems == null) return 0;
        return selectedItems.size();
    }

    public ArrayList<ImageItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Listeners and folders are cleared and then dropped, so the next addListener starts a new
     * list. selectedItems is cleared in place, which also empties any list passed to
     * setSelectedItems or returned from getSelectedItems.
     */
    public void reset() {
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
        if (folders != null) {
            folders.clear();
            folders = null;
        }
        if (selectedItems != null) selectedItems.clear();
        currentFolderIndex = 0;
    }

    public void addListener(OnImageSelectedListener listener) {
        // The list is made lazily, so listeners stays null between a reset and the next
        // addListener.
        if (listeners == null) listeners = new ArrayList<>();
        listeners.add(listener);
    }

    public void removeListener(OnImageSelectedListener listener) {
        if (listeners == null) return;
        listeners.remove(listener);
    }

    public void selectImage(int position, ImageItem item, boolean selected) {
        // Adding checks neither duplicates nor selectLimit. Removing drops the first element equal
        // to item and does nothing if none matches. Listeners run after the list has changed, so
        // they see the updated count.
        if (selected) selectedItems.add(item);
        else selectedItems.remove(item);
        notifyImageSelected(position, item, selected);
    }

    /**
     * A null argument is ignored and the current selection stays. Otherwise the given list itself
     * becomes the selection.
     */
    public void setSelectedItems(ArrayList<ImageItem> items) {
        if (items == null) return;
        selectedItems = items;
    }

    private void notifyImageSelected(int position, ImageItem item, boolean selected) {
        if (listeners == null) return;
        for (OnImageSelectedListener listener : listeners) {
            // 通知监听器选择项状态变化
            listener.onImageSelected(position, item, selected);
        }
    }

    /**
     * 恢复配置参数
     *
     * @param savedInstState {@link android.app.Activity#onSaveInstanceState(Bundle)}
     */
    public void restoreState(Bundle savedInstState) {
        // 工程设置的ImageLoader,如果没有再初始化一个缩略图数据加载器
        ImageLoader2 dataSource = PhotoSelectConfig.getInstance().getDataSource();
        // A data source set in PhotoSelectConfig takes priority. A new ThumbnailLoader is made on
        // each call only when no data source is set.
        if (dataSource != null) setImageLoader(dataSource);
        else setImageLoader(new ThumbnailLoader());

        // Bundle returns false or 0 for missing keys, so a bundle not filled by saveState leaves
        // selectLimit at 0. savedInstState must be non-null.
        multiMode = savedInstState.getBoolean("multiMode");
        showCamera = savedInstState.getBoolean("showCamera");
        selectLimit = savedInstState.getInt("selectLimit");
    }

    /**
     * 保存配置参数
     *
     * @param outState 传递数据载体
     */
    public void saveState(Bundle outState) {
        // These keys must match the ones restoreState reads.
        outState.putBoolean("multiMode", multiMode);
        outState.putBoolean("showCamera", showCamera);
        outState.putInt("selectLimit", selectLimit);
    }

    /**
     * 页面回调接口
     */
    public interface OnImageSelectedListener {
        /**
         * @param position   图片列表索引
         * @param item       选择的图片对象
         * @param isSelected true=选择 false=取消选择
         */
        void onImageSelected(int position, ImageItem item, boolean isSelected);
    }
}
