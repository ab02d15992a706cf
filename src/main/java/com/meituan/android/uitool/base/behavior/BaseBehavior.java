/*
 * Base for touch behaviours that select a view when the finger lifts. onActionUp asks the shared
 * ViewHitTester for a target at the touch point, passing the node and parent from the previous
 * hit, stores the three nodes it returns and notifies the selection listener. Subclasses draw with
 * the painter and selectedNode, and reset clears the selection, painter and listeners together.
 */
package com.meituan.android.uitool.base.behavior;

import android.util.Log;
import android.view.MotionEvent;

import com.meituan.android.uitool.base.painter.MeasurePainter;
import com.meituan.android.uitool.helper.ViewHitTester;
import com.meituan.android.uitool.helper.mode.ViewNode;

/**
 * BaseBehavior 需要配合 MeasurePainter 使用：
 * 1.判断点击元素并记录选中的ViewNode
 * 2.两个监听器，Callback2 和 ViewInfoSelectedListener
 */
public abstract  class BaseBehavior implements Behavior {
    protected MeasurePainter painter;
    /**
     * Kept only to feed the next findTargetNodes call; selectedNode is the one reported to the
     * listener.
     */
    private ViewNode previousNode;
    private ViewNode previousParent;
    protected ViewNode selectedNode;

    public interface Callback2 {

        void onEvent();

    }
    protected Callback2 callback;

    public interface ViewInfoSelectedListener {

        void onViewInfoSelected(ViewNode node);

    }

    protected ViewInfoSelectedListener selectedListener;


    public BaseBehavior(MeasurePainter painter) {
        this.painter = painter;
    }


    public void setSelectedListener(ViewInfoSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public boolean onActionUp(MotionEvent event) {
        try{
            ViewNode[] nodes = ViewHitTester.getInstance().findTargetNodes(event.getX(), event.getY(), previousNode, previousParent);
            // A null result or any length other than 3 leaves all three fields unchanged and the
            // listener uncalled.
            if (nodes != null && nodes.length == 3) {
                previousNode = nodes[0];
                previousParent = nodes[1];
                selectedNode = nodes[2];
                if (selectedListener != null) {
                    selectedListener.onViewInfoSelected(selectedNode);
                }
            }
        }catch (Exception e){
            // An exception also keeps the previous selection; only a log line is written.
            Log.e("pxe", "PxeBaseBehavior onActionUp error!");
        }

        // Always false, whether or not a node was hit.
        return false;
    }

    @Override
    public void reset() {
        previousNode = null;
        previousParent = null;
        selectedNode = null;
        // Painter and listeners are dropped as well, so nothing set before reset survives it.
        painter = null;
        callback = null;
        selectedListener = null;
    }
}
