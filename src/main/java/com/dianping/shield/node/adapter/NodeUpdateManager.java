/*
 * Keeps a set of floating view nodes attached to a LayoutController, adding, reusing and removing
 * their containers as the wanted set changes. updateNodes copies the new set into pendingNodes and
 * posts runUpdate on the host view, so several calls before the post runs collapse into one pass.
 * runUpdate reuses containers for nodes that were present last time, attaches new ones and
 * detaches the rest. It then swaps the two sets. containerInfos links each attached container to
 * its child info and is shared with the scroll listener that repositions scrolling nodes.
 * setLayoutController must precede updateNodes.
 */
package com.dianping.shield.node.adapter;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;

import com.dianping.agentsdk.framework.LayoutParamCalFinishCallBack;
import com.dianping.shield.layoutcontrol.LayoutController;
import com.dianping.shield.layoutcontrol.ZLayoutChildInfo;
import com.dianping.shield.node.cellnode.CellNode;
import com.dianping.shield.node.cellnode.FloatViewNode;
import com.dianping.shield.node.cellnode.InnerHoverInfo;
import com.dianping.shield.node.itemcallbacks.ContentScrollOffsetListener;
import com.dianping.shield.node.itemcallbacks.ItemCallbacks;
import com.dianping.shield.preload.PreloadListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class NodeUpdateManager implements PreloadListener {
    // 前一次layout完成添加的Node集合
    private HashSet<FloatViewNode> lastNodes;
    // 这一次layout待添加的Node集合
    private HashSet<FloatViewNode> pendingNodes;
    // 记录CellNode对应的container和ChildViewInfo，当node被复用时，直接更新而不需要从LayoutController中删除和重新添加
    private HashMap<DisplayNodeContainer, ZLayoutChildInfo> containerInfos;
    private LayoutController layoutController;
    private ItemCallbacks itemCallbacks;

    private Context context;
    /**
     * Every child info built here uses this one hover type.
     */
    private final InnerHoverInfo.HoverType hoverType = InnerHoverInfo.HoverType.HOVER_NORMAL;
    /**
     * Grows by one for each newly attached node and is reset only by recycle; it becomes the child
     * order of nodes that scroll.
     */
    private int pendingIndex = 0;

    public NodeUpdateManager(Context context) {
        this.context = context;
        pendingNodes = new HashSet<>(2);
        lastNodes = new HashSet<>(2);
        containerInfos = new HashMap<>(2);
    }

    public void setLayoutController(LayoutController layoutController) {
        this.layoutController = layoutController;
    }

    /**
     * The registered listener walks the nodes from the last completed pass, rebuilds each one's
     * child info with its stored order and shifts it by the vertical scroll offset.
     */
    public void setItemCallbacks(ItemCallbacks itemCallbacks) {
        this.itemCallbacks = itemCallbacks;
        itemCallbacks.addContentScrollOffsetListener(new ContentScrollOffsetListener() {
            @Override
            public void onContentScrollOffsetChanged(int offsetx, int offsety) {
                for (FloatViewNode cellNode : lastNodes) {
                    // Skips null entries and free-floating nodes that neither belong to a row nor
                    // follow scroll, so those stay in place while content scrolls.
                    if (cellNode == null || (cellNode.row == null && !cellNode.followScroll)) {
                        continue;
                    }
                    DisplayNodeContainer container = cellNode.container;
                    if (container != null) {
                        ZLayoutChildInfo childInfo = containerInfos.get(container);
                        // Reuses the order assigned at attach time, so scrolling does not change a
                        // child's order.
                        ZLayoutChildInfo newChildInfo = createChildInfo(cellNode, childInfo.order);
                        // Negated, so content scrolled by offsety 120 moves the node by -120.
                        newChildInfo.offsetY = -offsety;
                        //有锚定位置的node使用左上对齐
                        if (cellNode.anchorIndex >= 0) {
                            newChildInfo.gravity = Gravity.START | Gravity.TOP;
                        }
                        layoutController.updateChild(container, newChildInfo);
                    }
                }
            }
        });
    }

    public void updateNodes(@NonNull HashSet<FloatViewNode> newCellNodes) {
        // 只有前后都为空时才能跳过更新，若前一个非空但后一个为空，仍然需要进行更新
        if (newCellNodes.size() <= 0 && lastNodes.size() <= 0) {
            return;
        }
        // The elements are copied into pendingNodes, so the caller keeps its own set; an empty
        // input leaves pendingNodes empty, which makes runUpdate detach every node from the last
        // pass.
        pendingNodes.clear();
        if (newCellNodes.size() > 0) {
            pendingNodes.addAll(newCellNodes);
        }
        postUpdate();
    }

    // 更新通过post延后执行
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            runUpdate();
        }
    };

    /**
     * Removing any queued run before posting means that repeated updates before it executes run
     * only once, using the latest pending set.
     */
    private void postUpdate() {
        layoutController.getHostView().removeCallbacks(updateRunnable);
        layoutController.getHostView().post(updateRunnable);
    }

    /**
     * Does nothing when no layout controller has been set.
     */
    public void cancelUpdate() {
        if (layoutController != null){
            layoutController.getHostView().removeCallbacks(updateRunnable);
        }
    }

    /**
     * Exchanges the references instead of copying. Afterwards lastNodes holds the nodes just
     * shown, and pendingNodes holds the detached leftovers until the next updateNodes clears it.
     */
    private void swapNodeSets() {
        HashSet<FloatViewNode> temp = lastNodes;
        lastNodes = pendingNodes;
        pendingNodes = temp;
    }

    /**
     * 复用前一次已存在的Node，添加新的Node，
     * 不再存在的Node从parentGroup中删除，同时从container中删除CellView保证CellView能够被回收
     */
    private void runUpdate() {
        // Set membership uses the nodes' equals and hashCode, so a new node equal to an old one is
        // treated as the same node and reuses its container.
        for (FloatViewNode cellNode : pendingNodes) {
            if (cellNode == null)
                continue;
            // remove both tests membership and takes the node out of lastNodes, so what remains
            // afterwards is exactly the set of nodes no longer wanted.
            if (lastNodes.remove(cellNode)) {
                //需要复用
                reuseContainer(cellNode);
            } else {
                if (cellNode.attachStateListener != null){
                    cellNode.attachStateListener.onAttachStateChanged(true);
                }
                // The attach callback fires before the view is created and added to the
                // controller.
                attachNode(cellNode, pendingIndex++); // 需要添加
            }
        }
        //update the remaining lastNodes
        detachRemovedNodes();
        // Must come after detachRemovedNodes, which iterates the old lastNodes.
        swapNodeSets();
    }

    /**
     * Creates and binds the node's view, sizes the view and its container from the node's layout
     * params, and registers the container with the layout controller. A node with no view creator,
     * or one whose binding yields no view, is skipped and gets no containerInfos entry.
     */
    private void attachNode(FloatViewNode cellNode, int index) {
        if (cellNode.viewCreator == null) {
            return;
        }
        cellNode.createView(context, null);
        cellNode.bindView();
        if (cellNode.viewHolder == null || cellNode.viewHolder.itemView == null) {
            return;
        }

        // The item view gets only the width and height, while the container takes the full
        // FrameLayout params, including gravity and margins.
        cellNode.viewHolder.itemView.setLayoutParams(new LayoutParams(cellNode.layoutParams.width, cellNode.layoutParams.height));
        cellNode.container.setLayoutParams(cellNode.layoutParams);

        ZLayoutChildInfo childInfo = createChildInfo(cellNode, index);

        //添加到LayoutController中
        if (layoutController.addChild(cellNode.container, childInfo)) {
            //第一次attach必须先removeAllViews，避免一个container中出现两个view
            cellNode.container.removeAllViews();
            //设置animator
            cellNode.container.setLayoutTransition(createTransition(cellNode));
            cellNode.container.setSubView(cellNode.viewHolder.itemView);
            // A measured height that differs from the laid-out height means the view has not yet
            // been laid out at its new size, so the controller is asked for another layout pass.
            if (cellNode.viewHolder.itemView.getMeasuredHeight() != cellNode.viewHolder.itemView.getHeight()) {
                layoutController.requestRelayout();
            }
        }

        // An anchored node gets one listener, created once and kept on the node, that applies
        // layout params computed later through the item callbacks; reuseContainer carries this
        // listener over to a replacing node.
        if (cellNode.anchorIndex >= 0 && cellNode.layoutParamListener == null) {
            cellNode.layoutParamListener = new LayoutParamCalFinishCallBack.Listener() {
                @Override
                public void onLayoutParamCalFinish(DisplayNodeContainer container, LayoutParams layoutParams) {
                    //没有计算出布局参数时按0大小处理
                    if (layoutParams == null) {
                        layoutParams = new LayoutParams(0, 0);
                    }
                    // Only changed params are applied, and they are posted to the container so
                    // that they are set after the current callback returns.
                    if (container != null && layoutParamsChanged((LayoutParams) container.getLayoutParams(), layoutParams)) {
                        final LayoutParams finalLayoutParams = layoutParams;
                        container.post(new Runnable() {
                            @Override
                            public void run() {
                                // Looks up the container's node when the post runs, so the params
                                // reach whichever node holds the container at that time.
                                container.getNode().viewHolder.itemView.setLayoutParams(new LayoutParams(finalLayoutParams.width, finalLayoutParams.height));
                                container.setLayoutParams(finalLayoutParams);
                            }
                        });
                    }
                }
            };
            addLayoutCallback(cellNode);
        }
        // Stored even when addChild returns false, so the scroll listener and reuseContainer can
        // still find this container.
        containerInfos.put(cellNode.container, childInfo);
    }

    /**
     * Runs over the nodes left in lastNodes after runUpdate has taken out the reused ones.
     */
    private void detachRemovedNodes() {
        for (FloatViewNode cellNode : lastNodes) {
            CellAdapter cellViewHolder = cellNode.viewHolder;
            if (cellViewHolder != null) {
                if (cellNode.container instanceof ViewGroup) {
                    View cellView = cellViewHolder.itemView;
                    //删除时需要监听parentGroup是否可以删除
                    cellView.addOnAttachStateChangeListener(new ViewDetachListener(cellNode.container));
                    cellNode.container.removeView(cellView);
                    // Dropping the entry means reuseContainer can no longer match this container.
                    containerInfos.remove(cellNode.container);
                }
                if (cellNode.anchorIndex >= 0 && cellNode.layoutParamListener != null) {
                    itemCallbacks.removeLayoutParamCalFinishCallBack(cellNode.layoutParamListener);
                }
            }

            if (cellNode.attachStateListener != null){
                cellNode.attachStateListener.onAttachStateChanged(false);
            }

        }
    }

    /**
     * 对于复用的CellNode，只需要将container引用指向新的CellNode对象即可。
     */
    private void reuseContainer(@NonNull FloatViewNode newNode) {
        Iterator<Map.Entry<DisplayNodeContainer, ZLayoutChildInfo>> iterator = containerInfos.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<DisplayNodeContainer, ZLayoutChildInfo> entry = iterator.next();
            DisplayNodeContainer container = entry.getKey();
            CellNode oldNode = container.getNode();
            if (!oldNode.equals(newNode)) {
                continue;
            }
            FloatViewNode currentNode = (FloatViewNode) oldNode;
            if (currentNode != null) {
                currentNode.container = null;
            }
            container.setNode(newNode);
            newNode.container = container;
            newNode.viewHolder = container.getViewHolder();
            newNode.layoutParamListener = currentNode.layoutParamListener;
            newNode.bindView();
            updateTransition(container, newNode);
            // Anchored nodes receive params through a fresh callback; other nodes have their own
            // params compared and applied directly.
            if (newNode.anchorIndex >= 0) {
                addLayoutCallback(newNode);
            } else {
                updateLayoutParams(container, newNode);
            }
            break;
        }
    }

    /**
     * Registers a new callback on each call, built from the node's container, layout params,
     * anchor index and listener.
     */
    private void addLayoutCallback(@NonNull FloatViewNode newNode) {
        LayoutParamCalFinishCallBack callback = new LayoutParamCalFinishCallBack(newNode.container, newNode.layoutParams, newNode.anchorIndex, newNode.layoutParamListener);
        itemCallbacks.addLayoutParamCalFinishCallBack(callback);
    }


    /**
     * Defaults to order 0 on the normal float view layer. A node in a row, or one that follows
     * scroll, moves to the scroll layer with the given order, so index 3 gives order 3.
     */
    private ZLayoutChildInfo createChildInfo(@NonNull FloatViewNode cellNode, int index) {
        ZLayoutChildInfo zLayoutChildInfo = new ZLayoutChildInfo();
        zLayoutChildInfo.gravity = cellNode.gravity;
        zLayoutChildInfo.hoverType = hoverType;
        zLayoutChildInfo.order = 0;
        zLayoutChildInfo.hoverLayer = ZLayoutChildInfo.HoverLayer.NORMAL_FLOATVIEW_LAYER;
        zLayoutChildInfo.node = cellNode;

        if (cellNode.row != null || cellNode.followScroll) {
            zLayoutChildInfo.order = index;
            zLayoutChildInfo.hoverLayer = ZLayoutChildInfo.HoverLayer.SCROLL_FLOATVIEW_LAYER;
        }
        return zLayoutChildInfo;
    }

    /**
     * Rebuilds the transition only when the container already has one and its appear or disappear
     * animator differs from the node's; createTransition may return null, which clears the
     * transition.
     */
    private void updateTransition(@NonNull DisplayNodeContainer container, @NonNull FloatViewNode cellNode) {
        if (container.getLayoutTransition() == null) {
            return;
        }
        Animator appearAnimator = container.getLayoutTransition().getAnimator(LayoutTransition.APPEARING);
        Animator disappearAnimator = container.getLayoutTransition().getAnimator(LayoutTransition.DISAPPEARING);

        if (appearAnimator != cellNode.appearAnimator || disappearAnimator != cellNode.disappearAnimator) {
            if (cellNode.container instanceof ViewGroup) {
                ViewGroup parentGroup = cellNode.container;
                if (parentGroup != null) {
                    parentGroup.setLayoutTransition(createTransition(cellNode));
                }
            }
        }
    }

    /**
     * Applies new params only when the container holds FrameLayout params that differ from the
     * node's; the item view gets the width and height, and the container gets the full params.
     */
    private void updateLayoutParams(@NonNull DisplayNodeContainer container, @NonNull FloatViewNode newNode) {
        if (container.getLayoutParams() instanceof LayoutParams
                && layoutParamsChanged((LayoutParams) container.getLayoutParams(), newNode.layoutParams)) {
            CellAdapter cellViewHolder = newNode.viewHolder;
            if (cellViewHolder != null) {
                cellViewHolder.itemView.setLayoutParams(new LayoutParams(newNode.layoutParams.width, newNode.layoutParams.height));
                newNode.container.setLayoutParams(newNode.layoutParams);
            }
        }
    }

    /**
     * Compares gravity, the four margins, width and height.
     */
    private boolean layoutParamsChanged(LayoutParams oldParams, LayoutParams newParams) {
        return (oldParams != null || oldParams != newParams)
                && (oldParams.gravity != newParams.gravity
                || oldParams.topMargin != newParams.topMargin
                || oldParams.leftMargin != newParams.leftMargin
                || oldParams.rightMargin != newParams.rightMargin
                || oldParams.bottomMargin != newParams.bottomMargin
                || oldParams.width != newParams.width
                || oldParams.height != newParams.height);
    }

    /**
     * Returns null when the node has neither animator, which leaves the container without a
     * transition. The three change types are always disabled, and appear and disappear are each
     * enabled only when the node supplies that animator.
     */
    private LayoutTransition createTransition(@NonNull FloatViewNode newNode) {
        //如果动画有一个不为空就需要
        if (newNode.appearAnimator == null && newNode.disappearAnimator == null) {
            return null;
        }

        LayoutTransition layoutTransition = new LayoutTransition();

        //默认关闭change类动画
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        layoutTransition.disableTransitionType(LayoutTransition.CHANGING);
        if (newNode.appearAnimator != null) {
            applyAnimator(LayoutTransition.APPEARING, newNode.appearAnimator, layoutTransition);
        } else {
            layoutTransition.disableTransitionType(LayoutTransition.APPEARING);
        }
        if (newNode.disappearAnimator != null) {
            applyAnimator(LayoutTransition.DISAPPEARING, newNode.disappearAnimator, layoutTransition);
        } else {
            layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
        }
        return layoutTransition;
    }

    /**
     * 应用动画到layout transition中
     */
    private void applyAnimator(int transitionType, @NonNull Animator animator, @NonNull LayoutTransition layoutTransition) {
        // Copies the duration and start delay, and from API 18 the interpolator, from the animator
        // onto the given transition type, then sets the animator itself.
        layoutTransition.enableTransitionType(transitionType);
        layoutTransition.setDuration(transitionType, animator.getDuration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            layoutTransition.setInterpolator(transitionType, animator.getInterpolator());
        }
        layoutTransition.setStartDelay(transitionType, animator.getStartDelay());
        layoutTransition.setAnimator(transitionType, animator);
    }

    /**
     * Removes a container group from the layout controller once its cell view leaves the window,
     * walking up parent groups until it reaches one the controller manages.
     */
    class ViewDetachListener implements View.OnAttachStateChangeListener {
        private ViewGroup parentGroup;
        public ViewDetachListener(ViewGroup parentGroup) {
            this.parentGroup = parentGroup;
        }
        @Override
        public void onViewAttachedToWindow(View v) {
        }
        @Override
        public void onViewDetachedFromWindow(View v) {
            // Unregistered first, so it reacts only once for this view.
            v.removeOnAttachStateChangeListener(this);
            // 向上查找LayoutController管理的ViewGroup
            while (!layoutController.isManagedGroup(parentGroup)) {
                parentGroup = (ViewGroup) parentGroup.getParent();
            }
            layoutController.getHostView().post(new Runnable() {
                @Override
                public void run() {
                    // Rechecked because recycle may have set the controller to null before the
                    // post runs.
                    if (layoutController != null) {
                        layoutController.removeGroup(parentGroup);
                    }
                }
            });
        }
    }

    @Override
    public void preload() {
        //do nothing
    }

    /**
     * Clears both node sets and the container links, drops the callbacks and the controller,
     * cancels a queued update and resets the attach counter; setLayoutController and
     * setItemCallbacks must be called again before further updates.
     */
    @Override
    public void recycle() {
        pendingNodes.clear();
        lastNodes.clear();
        containerInfos.clear();
        itemCallbacks = null;
        if (layoutController != null && layoutController.getHostView()!= null){
            layoutController.getHostView().removeCallbacks(updateRunnable);
        }
        layoutController = null;
        pendingIndex = 0;
    }

}
