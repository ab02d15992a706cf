/*
 * Abstract base for building chat list view holders: a subclass maps a list position to a view
 * type in getItemType and creates the matching holder in getViewHolder, normally by delegating to
 * getHolder. getHolder inflates the layout, builds the named holder class by reflection and
 * applies the shared style to holders that implement IStyleMessage. The item list and the style
 * are handed in once at construction and shared by both hooks.
 */
package com.dianping.parrot.kit.commons.interfaces;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.parrot.kit.commons.MessageTypeProxy;
import com.dianping.parrot.kit.commons.MessageWrapper;
import com.dianping.parrot.kit.commons.ViewHolder;
import com.dianping.parrot.kit.commons.style.CommonListStyle;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * 构建ViewHolder的Helper
 */

public abstract class IViewHolderHelper {

    public static final int TYPE_UNKNOWN = -9999;
    public MessageTypeProxy typeProxy;
    public CommonListStyle mStyle;
    public List<MessageWrapper> mItems;
    public Context context;

    /**
     * The list is kept by reference, not copied, so later changes the caller makes to it are seen
     * through mItems.
     */
    public IViewHolderHelper(List<MessageWrapper> mItems, CommonListStyle mStyle) {
        this.mItems = mItems;
        this.mStyle = mStyle;
        typeProxy = new MessageTypeProxy();
    }

    /**
     * 获取ViewHolder的钩子，需要调用getHolder进行构造
     *
     * @param parent   父容器
     * @param viewType 视图类型
     * @return ViewHolder
     */
    public abstract ViewHolder getViewHolder(ViewGroup parent, int viewType);

    /**
     * 通过反射构造指定类名的ViewHolder，失败时返回null
     *
     * @param parent            父容器
     * @param layoutId          布局id
     * @param viewHolderClsName ViewHolder类名，可带泛型参数
     * @param isSender          是否是发送方
     * @param <HOLDER>          ViewHolder类型
     * @return ViewHolder
     */
    public <HOLDER extends ViewHolder> ViewHolder getHolder(ViewGroup parent, int layoutId, String viewHolderClsName,
                                                            boolean isSender) {
        // attachToRoot is false, so the view takes the parent's layout params but is not added to
        // it; the list adds it when the holder is bound.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // Any failure (unknown class, missing constructor, constructor exception, styling error)
        // lands in the catch and gives null, so callers must handle null. For example,
        // "a.b.TextHolder<Foo>" is cut at '<' and loaded as "a.b.TextHolder".
        try {
            // 判断当前这个Holder应该实例化哪个类型的ViewHolder
            Class cls = Class.forName(viewHolderClsName.contains("<") ? viewHolderClsName.substring(0, viewHolderClsName.indexOf("<")) : viewHolderClsName);
            // The holder class must declare a constructor taking exactly (View, boolean);
            // setAccessible lets a non-public one be used as well.
            Constructor constructor = cls.getDeclaredConstructor(View.class, boolean.class);
            constructor.setAccessible(true);
            HOLDER holder = (HOLDER) constructor.newInstance(view, isSender);
            // Styling happens before the holder is returned, so it is in place by the time the
            // holder is first bound.
            if (holder instanceof IStyleMessage) {
                IStyleMessage iStyleMessage = (IStyleMessage) holder;
                iStyleMessage.applyStyle(mStyle);
            }

            return holder;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * 获取Item的视图类型，用于getItemViewType(position)的实现
     *
     * @param position 位置
     * @return 视图类型
     */
    public abstract int getItemType(int position);
}
