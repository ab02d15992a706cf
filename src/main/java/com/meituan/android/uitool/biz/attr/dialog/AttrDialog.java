/*
 * Shows a fixed-size dialog that lists a view node's attributes in a RecyclerView and places it
 * next to the node. It goes below the node when there is room, above it when only the space above
 * fits, and otherwise is centered vertically. Sizes are computed once from display metrics when
 * the class loads. showNear shows the dialog, positions it and loads the node into the adapter.
 */
package com.meituan.android.uitool.biz.attr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dianping.dppos.R;
import com.meituan.android.uitool.biz.attr.dialog.adapter.PxeAttrDialogAdapter;
import com.meituan.android.uitool.helper.mode.ViewNode;
import com.meituan.android.uitool.utils.DisplayUtils;

/**
 * Attr属性列表dialog
 */

public class AttrDialog extends Dialog {

    private static final int DIALOG_WIDTH;
    private static final int MARGIN_X;
    private static final int DIALOG_HEIGHT;
    private static final int GAP;
    private static final int STATUS_BAR_HEIGHT;
    private static final int SCREEN_HEIGHT;

    static {
        com.meituan.android.paladin.b.a("e914f419a0392d83bbbc9642c8b3cae4");
        // The width is the screen width less 55dp on each side; the height is four 45dp rows.
        MARGIN_X = DisplayUtils.dpToPx(55.0F);
        DIALOG_HEIGHT = DisplayUtils.dpToPx(45.0F) * 4;
        DIALOG_WIDTH = DisplayUtils.getScreenWidth() - MARGIN_X * 2;
        GAP = DisplayUtils.dpToPx(20.0F);
        STATUS_BAR_HEIGHT = DisplayUtils.getStatusBarHeight();
        SCREEN_HEIGHT = DisplayUtils.getScreenHeight();
    }

    private PxeAttrDialogAdapter adapter = new PxeAttrDialogAdapter();
    /**
     * Field initializers run after the Dialog constructor, so getContext() is already set here.
     */
    private RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());

    public AttrDialog(@NonNull Context context) {
        super(context, R.style.Food_UE_Attr_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.meituan.android.paladin.b.a(R.layout.pxe_attr_dialog));
        RecyclerView v = (RecyclerView) findViewById(R.id.list);
        v.setAdapter(adapter);
        v.setLayoutManager(layoutManager);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void showNear(ViewNode viewNode) {
        // show() creates the dialog on first use, which runs onCreate before the window attributes
        // below are changed.
        show();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp == null) {
            lp = new WindowManager.LayoutParams();
        }
        // START|TOP gravity makes lp.x and lp.y offsets from the window's top-left corner.
        window.setGravity(Gravity.START | Gravity.TOP);
        int bottom = viewNode.getBounds().bottom;
        int top = viewNode.getBounds().top;
        // On API levels above KITKAT the bounds are shifted up by the status bar height before
        // they are compared with the screen height.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            bottom = bottom - STATUS_BAR_HEIGHT;
            top = top - STATUS_BAR_HEIGHT;
        }
        int y = bottom + GAP;
        // Example at 3 px per dp: height 540, gap 60, screen 1920. With bottom 1500 and top 1400
        // the dialog does not fit below (2100 > 1920) but fits above (1340 > 540), so y = 1400 -
        // 540 - 60 = 800.
        if (bottom + DIALOG_HEIGHT + GAP > SCREEN_HEIGHT && top - GAP < DIALOG_HEIGHT) {
            y = (SCREEN_HEIGHT - DIALOG_HEIGHT) / 2;
        } else if (bottom + DIALOG_HEIGHT + GAP > SCREEN_HEIGHT && top - GAP > DIALOG_HEIGHT) {
            y = top - DIALOG_HEIGHT - GAP;
        }
        int x = MARGIN_X;
        lp.x = x;
        lp.y = y;
        lp.width = DIALOG_WIDTH;
        lp.height = DIALOG_HEIGHT;
        window.setAttributes(lp);
        adapter.setTarget(viewNode);
        // Returns the list to its first row, since the same dialog and layout manager serve each
        // new target.
        layoutManager.scrollToPosition(0);
    }
}
