/*
 * Numeric keypad with ten digit keys and a verify button, where each digit key is a square whose
 * side is 4/17 of the screen width. A digit press first checks that a shop is selected in the
 * application-wide ShopConfig and shows a toast when none is. It then passes the key's Android key
 * code to the KeypadListener. The verify button goes through the same shop check before calling
 * onVerify and logging a tap event. It starts disabled, and nothing here enables it, so callers
 * reach it through getVerifyButton.
 */
package com.dianping.merchant.t.consumereceipt.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.entity.ShopConfig;
import com.dianping.dppos.R;
import com.dianping.merchant.verify.consumereceipt.impl.KeypadListener;
import com.dianping.utils.ScreenUtils;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaButton;
import com.meituan.android.paladin.b;

public class DigitalPadLinearLayout extends LinearLayout {
    Button one;
    Button two;
    Button three;
    Button four;
    Button five;
    Button six;
    Button seven;
    Button eight;
    Button nine;
    Button zero;
    private NovaButton verifyButton;
    /**
     * Receives key and verify events. It is null when the pad is built from XML until
     * setDigitalImpl is called, and every press checks for that.
     */
    KeypadListener digitalInputImpl;
    private Context mContext;

    private View keyView;

    static {
        b.a("a14a176023106f3875c98ad301e77f5f");
    }

    public DigitalPadLinearLayout(Context context, KeypadListener digitalInputImpl) {
        super(context);
        this.setView(context);
        this.digitalInputImpl = digitalInputImpl;
    }

    public DigitalPadLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setView(context);
    }

    public void setDigitalImpl(KeypadListener digitalInputImpl) {
        this.digitalInputImpl = digitalInputImpl;
    }

    private void setView(Context context) {
        // mContext must be set first because setKeyButton loads the font asset through it.
        this.mContext = context;
        this.keyView= LayoutInflater.from(context).inflate(b.a(R.layout.digital_pad_new_tablelayout), null);
        // setKeyButton has to run before setKeyButtonSideLength, which dereferences the buttons
        // that setKeyButton looks up.
        this.setKeyButton();
        // Integer arithmetic truncates: on a screen 1080 pixels wide the side is 4320/17 = 254
        // pixels, and the verify button is 508 wide.
        this.setKeyButtonSideLength(ScreenUtils.getScreenWidth(context)*4/17);
        this.addView(this.keyView,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setKeyViewBackgroundResource(int id) {
        this.keyView.setBackgroundResource(id);
    }

    /**
     * Only the ten digit keys get this background; the verify button keeps its own.
     */
    public void setButtonBackgroundResource(int id) {
        this.one.setBackgroundResource(id);
        this.two.setBackgroundResource(id);
        this.three.setBackgroundResource(id);
        this.four.setBackgroundResource(id);
        this.five.setBackgroundResource(id);
        this.six.setBackgroundResource(id);
        this.seven.setBackgroundResource(id);
        this.eight.setBackgroundResource(id);
        this.nine.setBackgroundResource(id);
        this.zero.setBackgroundResource(id);
    }

    /**
     * Sets the width and height of every digit key; the verify button gets twice the width.
     * @param sideLength the side length of a key
     */
    public void setKeyButtonSideLength(int sideLength) {

        // Sizes are set directly on each button, so a later call overrides the size applied during
        // setView.
        this.one.setHeight(sideLength);
        this.one.setWidth(sideLength);
        this.two.setHeight(sideLength);
        this.two.setWidth(sideLength);
        this.three.setHeight(sideLength);
        this.three.setWidth(sideLength);
        this.four.setHeight(sideLength);
        this.four.setWidth(sideLength);
        this.five.setHeight(sideLength);
        this.five.setWidth(sideLength);
        this.six.setHeight(sideLength);
        this.six.setWidth(sideLength);
        this.seven.setHeight(sideLength);
        this.seven.setWidth(sideLength);
        this.eight.setHeight(sideLength);
        this.eight.setWidth(sideLength);
        this.nine.setHeight(sideLength);
        this.nine.setWidth(sideLength);
        this.zero.setHeight(sideLength);
        this.zero.setWidth(sideLength);

        this.verifyButton.setHeight(sideLength);
        this.verifyButton.setWidth(sideLength * 2);
    }

    private void setKeyButton() {

        // One typeface is loaded from assets and shared by all ten digit keys; the verify button
        // is not given it.
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/DIN-Bold.otf");

        this.one = (Button) this.keyView.findViewById(R.id.one);
        this.one.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Codes follow Android's KeyEvent digit constants, where KEYCODE_1 is 8,
                        // so key one sends 8 and key nine sends 16.
                        digitNumKeyPressed(8);
                    }
                });
        this.one.setTypeface(tf);

        this.two = (Button) this.keyView.findViewById(R.id.two);
        this.two.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        digitNumKeyPressed(9);
                    }
                });
        this.two.setTypeface(tf);

        this.three = (Button) this.keyView.findViewById(R.id.three);
        this.three.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        digitNumKeyPressed(10);
                    }
                });
        this.three.setTypeface(tf);

        this.four = (Button) this.keyView.findViewById(R.id.four);
        this.four.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        digitNumKeyPressed(11);
                    }
                });
        this.four.setTypeface(tf);

        this.five = (Button) this.keyView.findViewById(R.id.five);
        this.five.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        digitNumKeyPressed(12);
                    }
                });
        this.five.setTypeface(tf);

        this.six = (Button) this.keyView.findViewById(R.id.six);
        this.six.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        digitNumKeyPressed(13);
                    }
                });
        this.six.setTypeface(tf);

        this.seven = (Button) this.keyView.findViewById(R.id.seven);
        this.seven.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        digitNumKeyPressed(14);
                    }
                });
        this.seven.setTypeface(tf);

        this.eight = (Button) this.keyView.findViewById(R.id.eight);
        this.eight.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        digitNumKeyPressed(15);
                    }
                });
        this.eight.setTypeface(tf);

        this.nine = (Button) this.keyView.findViewById(R.id.nine);
        this.nine.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        digitNumKeyPressed(16);
                    }
                });
        this.nine.setTypeface(tf);

        this.zero = (Button) this.keyView.findViewById(R.id.zero);
        this.zero.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Zero sends 7, which is KEYCODE_0; it sits just below KEYCODE_1 rather
                        // than after KEYCODE_9.
                        digitNumKeyPressed(7);
                    }
                });
        this.zero.setTypeface(tf);

        this.verifyButton = (NovaButton) this.keyView.findViewById(R.id.verifybutton);
        // Disabled at creation; it stays that way until a caller enables it through
        // getVerifyButton.
        this.verifyButton.setEnabled(false);
        this.verifyButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a selected shop the tap only shows the toast. The analytics
                        // event is sent only when a listener exists, right after onVerify.
                        if (!checkShopId())
                            return;

                        if (digitalInputImpl != null) {
                            digitalInputImpl.onVerify();
                            GAHelper.instance().contextStatisticsEvent(mContext, "DPGJ_index_Coupon_Verify", null, "tap");
                        }
                    }
                });
    }

    /**
     * Fetched from the application on each call, so every check sees the current selection rather
     * than one cached at construction.
     */
    private ShopConfig shopConfig() {
        return MerBaseApplication.instance().shopConfig();
    }

    private boolean checkShopId() {
        // -1 is the no-shop value, the same one SelectShopLayout tests before showing its prompt.
        // The toast asks the user to pick a branch.
        if (shopConfig().shopId() == -1) {
            Toast.makeText(mContext, "请选择分店", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Reports the pressed key to the listener.
     */
    private void digitNumKeyPressed(int charCode) {
        // checkShopId is evaluated first, so the toast appears even when no listener is set. No
        // key code is sent while no shop is chosen.
        if (checkShopId() && digitalInputImpl != null) {
            // 7 - 16, '0' - '9'
            digitalInputImpl.onKeyPressed(charCode);
        }
    }

    public NovaButton getVerifyButton() {
        return this.verifyButton;
    }
}
