/*
 * Shows timing metrics as a floating white text box in its own overlay window. Each setter stores
 * its values and calls updateText, which rebuilds the whole multi-line string, so fields not yet
 * set show "--" or -1. initView prepares a 500x300 window anchored near the top-left corner. show
 * adds the view to the window manager once overlay permission is present, hide removes it, and the
 * attached flag keeps those calls paired.
 */
package com.meituan.android.fmp.utils.test;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;

import com.meituan.android.paladin.b;

public class FloatView extends AppCompatTextView {

    /**
     * True while the view is added to the window manager; show and hide check it, so repeated
     * calls neither add the view twice nor remove a view that was never added.
     */
    boolean attached = false;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    /**
     * These are placeholder defaults, "--" for text and -1 for numbers, printed until the matching
     * setter runs.
     */
    String realTimeText = "--";
    float fmp = -1;
    String fmpStage = "--";
    float fmpByLayout = -1;
    float fmpByInteraction = -1;
    float fmpByLayoutRate = -1;
    float fmpByInteractionRate = -1;
    int widthFill = -1;
    int heightFill = -1;

    static {
        b.a("0f4a168aa0678d7de36caf84bba247ff");
    }

    public FloatView(Context context) {
        super(context);
        initView();
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setFill(int widthFill, int heightFill) {
        this.widthFill = widthFill;
        this.heightFill = heightFill;
        updateText();
    }

    public void setFmpByLayout(float fmpByLayout, float rate) {
        this.fmpByLayout = fmpByLayout;
        this.fmpByLayoutRate = rate;
        updateText();
    }

    public void setFmpByInteraction(float fmpByInteraction, float rate) {
        this.fmpByInteraction = fmpByInteraction;
        this.fmpByInteractionRate = rate;
        updateText();
    }

    public void setFmp(String stage, float fmp) {
        this.fmpStage = stage;
        this.fmp = fmp;
        updateText();
    }

    public void setRealTimeText(String timeStr) {
        this.realTimeText = timeStr;
        updateText();
    }

    private void updateText() {
        // %.0f rounds to whole numbers, so fmp 1234.6 prints 1235 and a rate of 0.8 prints 1,
        // while an unset -1 prints -1.
        setText(String.format("realtime:%s\nfmp:%.0f\nfmpStage:%s\nwidthFill:%d\nheightFill:%d\nfmpByLayout:%.0f(%.0f)\nfmpByInteraction:%.0f(%.0f)",
                realTimeText, fmp, fmpStage, widthFill, heightFill, fmpByLayout, fmpByLayoutRate, fmpByInteraction, fmpByInteractionRate));
    }


    private void initView() {
        setText("");
        setTextSize(12);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Replaces the instance built by the field initializer; the size, position and window type
        // are all set on this new object.
        layoutParams = new WindowManager.LayoutParams();
        setLayoutParamsType(layoutParams);
        // Sizes are in pixels; x=40 and y=120 are offsets from the top-left corner because
        // setLayoutParamsType sets LEFT|TOP gravity.
        layoutParams.width = 500;
        layoutParams.height = 300;
        layoutParams.x = 40;
        layoutParams.y = 120;
        setBackgroundColor(getResources().getColor(android.R.color.white));
    }


    private void setLayoutParamsType(WindowManager.LayoutParams layoutParams) {
        // Picks the overlay window type by API level: TYPE_APPLICATION_OVERLAY from O, TYPE_PHONE
        // on N_MR1, TYPE_TOAST from KitKat up to N, and TYPE_SYSTEM_ALERT before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.TRANSPARENT;
        // FLAG_NOT_FOCUSABLE leaves key input with the window underneath, and FLAG_NOT_TOUCH_MODAL
        // lets touches outside the box reach windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    }

    public void hide() {
        if (attached) {
            // Removes the view synchronously, so the overlay is gone when hide returns.
            windowManager.removeViewImmediate(this);
            attached = false;
        }
    }

    public void show() {
        // From M on, without overlay permission this opens the system permission screen and
        // returns without attaching; show must be called again after the user grants it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            getContext().startActivity(intent);
            return;
        }

        if (!attached) {
            windowManager.addView(this, layoutParams);
            attached = true;
        }
    }
}
