/*
 * Shows a draggable yellow text panel with first-screen timing for an MRN page. Callers set
 * startTime, then pass in timeline, layout-based and interaction-based timestamps plus node
 * counts. Each setter stores its field and calls refresh, which rebuilds the whole text from all
 * fields as offsets from startTime. show attaches a touch listener that moves the view with the
 * finger and creates an FmpDebugFrameCallback bound to this view.
 */
package com.meituan.android.mrn.debug;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.modules.core.ChoreographerCompat;
import com.meituan.android.paladin.b;

public class MRNFmpDebugView extends AppCompatTextView {
    /**
     * 视图左侧距离屏幕左边的px数
     */
    private static final int X_DP = 40;
    /**
     * 视图上侧距离屏幕顶部y的px数
     */
    private static final int Y_DP = 240;
    /**
     * 最大宽度
     */
    private static final int WIDTH_DP = 540;
    /**
     * 字体大小
     */
    private static final float TEXTSIZE_FMP_DEBUG_VIEW = 12;

    /**
     * Subtracted from every timestamp in refresh; set it first, since a later change appears only
     * on the next refresh.
     */
    long startTime;
    long realtime;

    /**
     * Holds the first non-zero timestamp passed to setFmpByLayout or setFmpByInteraction; zero
     * means neither has arrived yet.
     */
    long fmp;
    long fmpByLayout;
    long fmpByLayoutTreeNode;
    long fmpByInteraction;
    long fmpByInteractionTreeNode;
    boolean mIsShow = false;
    FmpDebugFrameCallback mFmpDebugFrameCallback;
    /**
     * Appended to the end of the text; once set, it stays for every later refresh.
     */
    String notice = "";

    static {
        b.a("112473cc94f882ee63ebe5ac1bca1f90");
    }

    public MRNFmpDebugView(Context context) {
        super(context);
        init();
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setFmpByLayout(long timestamp) {
        // Example: setFmpByLayout(1500) then setFmpByInteraction(1800) leaves fmp at 1500, while
        // each specific field keeps its own value.
        if (fmp == 0) {
            fmp = timestamp;
        }
        fmpByLayout = timestamp;
        refresh();
    }

    public void setFmpByLayoutTreeNode(long timestamp) {
        fmpByLayoutTreeNode = timestamp;
        refresh();
    }

    public void setFmpByInteraction(long timestamp) {
        if (fmp == 0) {
            fmp = timestamp;
        }
        fmpByInteraction = timestamp;
        refresh();
    }

    public void setFmpByInteractionTreeNode(long timestamp) {
        fmpByInteractionTreeNode = timestamp;
        refresh();
    }


    public void setRealTime(long timestamp) {
        realtime = timestamp;
        refresh();
    }

    public void notifyTargetViewHasMarked(){
        notice = "\n触底元素已标记并闪烁";
        refresh();
    }

    public void refresh() {
        String realtimeTime;
        String fmpTime;
        String fmpByLayoutTime;
        String fmpByInteractionTime;

        // 时间差不为正时显示 "--"
        realtimeTime = (realtime - startTime) > 0 ? ("" + (realtime - startTime)) : "--";
        // Example: startTime 1000 and fmp 1850 shows 850; fmp still 0 gives -1000, which is not
        // positive, so "--" is shown. Node counts are printed raw, not as offsets.
        fmpTime = (fmp - startTime) > 0 ? ("" + (fmp - startTime)) : "--";
        fmpByLayoutTime = (fmpByLayout - startTime) > 0 ? ("" + (fmpByLayout - startTime)) : "--";
        fmpByInteractionTime = (fmpByInteraction - startTime) > 0 ? ("" + (fmpByInteraction - startTime)) : "--";

        String displayInfo = String.format("Timeline:%s\n首屏时间(FMP):%s\n填充率达成的FMP(有效节点数):%s(:%d)\n交互达成的FMP(有效节点数):%s(:%d)%s",
                realtimeTime, fmpTime, fmpByLayoutTime, fmpByLayoutTreeNode, fmpByInteractionTime, fmpByInteractionTreeNode, notice);

        String preString = "MRN秒开DEBUG面板\n\n";
        // Only the heading, with its two line breaks, is bold.
        int boldLen = preString.length();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(preString + displayInfo);
        stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, boldLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //将文字加粗显示

        this.setText(stringBuilder);
    }

    /**
     * Position and width go to setX, setY and setMaxWidth, which take pixels; any setup exception
     * is swallowed, leaving default styling.
     */
    private void init() {
        try {
            this.setText("");
            this.setX(X_DP);
            this.setY(Y_DP);
            this.setMaxWidth(WIDTH_DP);
            this.setTextSize(TEXTSIZE_FMP_DEBUG_VIEW);
            this.setGravity(Gravity.CENTER_VERTICAL);
            this.setPadding(20, 12, 20, 12);

            this.setBackgroundColor(Color.parseColor("#FFC402"));//设置背景色
            this.setTextColor(Color.BLACK);//设置字体颜色
        } catch (Exception e) {
        }
    }

    /**
     * Only clears the flag; the listener and callback set by show stay, and a later show creates
     * new ones.
     */
    public void hide() {
        if (mIsShow) {
            mIsShow = false;
        }
    }

    public void show() {
        try {
            if (!mIsShow) {
                this.setOnTouchListener(new FloatViewOnTouchListener());
                mIsShow = true;
                mFmpDebugFrameCallback = new FmpDebugFrameCallback(this, ChoreographerCompat.getInstance());
            }
        } catch (Exception e) {
        }
    }


    /**
     * Consumes every touch event by returning true, so the view's own click handling never runs.
     */
    class FloatViewOnTouchListener implements OnTouchListener {

        // 默认不拖动
        boolean isDragged;

        float lastX = 0;
        float lastY = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isDragged = true;

                    // Raw coordinates are screen-based, so moving the view does not shift them;
                    // view-relative ones would feed the view's own movement into the delta.
                    lastX = event.getRawX();
                    lastY = event.getRawY();

                    break;

                case MotionEvent.ACTION_MOVE:
                    handleMoveEvent(event);
                    break;

                case MotionEvent.ACTION_UP:
                    isDragged = false;
                    break;
            }

            return true;
        }


        private void handleMoveEvent(MotionEvent event) {
            isDragged = true;
            float curX = event.getRawX();
            float curY = event.getRawY();

            // Example: last raw x 300 and current 320 moves the view 20 px right; lastX then
            // becomes 320, so the next move adds only the new distance.
            float offsetX = curX - lastX;
            float offsetY = curY - lastY;

            MRNFmpDebugView.this.setX(MRNFmpDebugView.this.getX() + offsetX);
            MRNFmpDebugView.this.setY(MRNFmpDebugView.this.getY() + offsetY);

            lastX = curX;
            lastY = curY;
        }

    }
}
