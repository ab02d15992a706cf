/*
 * Shows a centred agreement pop-up, three quarters of the screen wide, whose body is either text
 * or a remotely loaded picture, plus two buttons. Callers fill the fields through the nested
 * Builder, and build() calls update() to choose text or picture mode and to apply colour and
 * labels. show() opens the dialog only once resourceReady is true. Text mode sets it at once;
 * picture mode sets it when Picasso delivers the bitmap, and that callback calls show() itself.
 * Showing and each button press write a statistics event carrying bid, and a press also posts the
 * rule id with an operate type and may open the button's URL.
 */
package com.dianping.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.fragment.HomeMainFragment;
import com.dianping.model.ButtonAd;
import com.dianping.model.ProtocolAd;
import com.dianping.utils.ScreenUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAgreementDialog extends Dialog implements View.OnClickListener {
    private TextView titleTv;
    private ImageView agreementIv;
    private TextView contentTv;
    private TextView negativeTv;
    private TextView positiveTv;
    private View contentView;
    private View baseView;
    /**
     * Used for resources, Picasso and startActivity. show() also requires it to be a live
     * Activity.
     */
    private Context context;

    // 弹窗宽度，屏幕宽度的 3/4
    private int windowWidth;
    // 图片资源准备好了
    private boolean resourceReady;
    // 图片加载回调，需要强引用持有
    private Target agreementTarget;

    // 内容
    private String title;
    private String content;
    private String picUrl;
    private String positiveButton;
    private String negativeButton;
    private String backgroundColor;
    private String bid;
    /**
     * Supplies the left and right ButtonAd that the negative and positive buttons act on after a
     * press.
     */
    private ProtocolAd protocolAd;
    /**
     * Sent with every button press. It stays 0 if the Builder never sets it.
     */
    private int ruleId;

    static {
        b.a("783f70fe8910ac4f39554fc690a2933d");
    }

    /**
     * Private, so outside this class instances come only from Builder, whose build() runs update()
     * before the dialog is returned.
     */
    private HomeAgreementDialog(Context context) {
        super(context, R.style.DialogTheme_Pop);
        this.context = context;
        initView();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        // Example: a 1080 px wide screen gives 810 px. The same width is later used to scale the
        // picture's height.
        windowWidth = (int) (ScreenUtils.getScreenWidth(context) * 0.75);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(LayoutInflater.from(context).inflate(b.a(R.layout.layout_home_agreement), null), layoutParams);
        // Not cancelable, so the back key does not close the dialog; the two buttons do.
        setCancelable(false);
        titleTv = findViewById(R.id.tv_title);
        contentTv = findViewById(R.id.tv_agreement_content);
        agreementIv = findViewById(R.id.iv_pic_agreement);
        negativeTv = findViewById(R.id.tv_negative_button);
        positiveTv = findViewById(R.id.tv_positive_button);
        contentView = findViewById(R.id.sv_content_agreement);
        baseView = findViewById(R.id.view_base);
        positiveTv.setOnClickListener(this);
        negativeTv.setOnClickListener(this);
    }

    /**
     * Reads the fields once. If both content and picUrl are set, text wins and no picture is
     * loaded.
     */
    private void update() {
        titleTv.setText(title);
        if (!TextUtils.isEmpty(backgroundColor)) {
            // mutate() gives this drawable its own state, so recolouring it does not change other
            // users of the same drawable resource.
            GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(b.a(R.drawable.bg_rounded_white_agreement)).mutate();
            try {
                // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". A value like "abc"
                // throws IllegalArgumentException and falls back to white.
                drawable.setColor(Color.parseColor(backgroundColor));
            } catch (IllegalArgumentException e) {
                drawable.setColor(Color.parseColor("#ffffff"));
            }
            baseView.setBackground(drawable);
        }
        if (!TextUtils.isEmpty(content)) {
            // Text needs no loading, so the dialog can be shown right away.
            resourceReady = true;
            agreementIv.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            titleTv.setVisibility(View.VISIBLE);
            contentTv.setText(content);
        } else if (!TextUtils.isEmpty(picUrl)) {
            // Stays false until the bitmap arrives; a show() call made before then does nothing.
            resourceReady = false;
            agreementIv.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            titleTv.setVisibility(View.GONE);
            loadAgreementImage();
        } else {
            // With neither text nor picture, resourceReady stays false, so show() never opens the
            // dialog.
            resourceReady = false;
            agreementIv.setVisibility(View.GONE);
            contentTv.setVisibility(View.GONE);
        }
        // A null or empty label falls back to "确认" (confirm) for positive and "取消" (cancel) for
        // negative.
        positiveTv.setText(!TextUtils.isEmpty(positiveButton) ? positiveButton : "确认");
        negativeTv.setText(!TextUtils.isEmpty(negativeButton) ? negativeButton : "取消");
    }

    private void loadAgreementImage() {
        agreementTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // A null or zero-width bitmap is ignored. resourceReady stays false, and returning
                // here also prevents the division by zero in the ratio below.
                if (bitmap == null || bitmap.getWidth() == 0) {
                    return;
                }
                resourceReady = true;
                // Keeps the picture's aspect ratio at the dialog width. Example: a 1000×1500
                // bitmap with windowWidth 810 gives ratio 1.5 and height 1215.
                float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
                int height = (int) (windowWidth * ratio);
                ViewGroup.LayoutParams layoutParams = agreementIv.getLayoutParams();
                // Without layout params, neither the height nor the bitmap is applied, but show()
                // below still runs.
                if (layoutParams != null) {
                    layoutParams.height = height;
                    agreementIv.setLayoutParams(layoutParams);
                    agreementIv.setImageBitmap(bitmap);
                }
                // Picture mode depends on this call, because any earlier show() from the caller
                // returned early while resourceReady was false.
                show();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        Picasso.with(context).load(picUrl).into(agreementTarget);
    }

    @Override
    public void show() {
        // When the dialog is not ready or already open, nothing happens. A caller's show() and the
        // image callback therefore open it, and record the exposure, at most once while it stays
        // open.
        if (resourceReady && !isShowing()) {
            // Returns without showing when the context is not an Activity or the Activity is
            // finishing.
            if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                return;
            }
            super.show();
            sendShow();
        }
    }

    /**
     * Exposure event, keyed to the page of HomeMainFragment, carrying bid under "custom".
     */
    private void sendShow() {
        // 曝光打点
        Map<String, Object> map = new HashMap<>(1);
        JSONObject jsonObject = new JSONObject();
        try {
            // If bid is null, JSONObject.put removes the key, so the event is sent without biz_id.
            jsonObject.put("biz_id", bid);
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }

        map.put("custom", jsonObject);
        String pageInfoKey = AppUtil.generatePageInfoKey(HomeMainFragment.class);
        Statistics.getChannel("cbg").writeModelView(pageInfoKey, "b_tstb8g2x", map, "c_8x7udnff");

    }

    /**
     * The POST is sent with a null handler, so its result and any failure are not observed. The
     * type is "1" for the positive button and "2" for the negative one.
     */
    private void submitOperate(String type) {
        MApiRequest request = BasicMApiRequest.mapiPost("https://ads.merchant.example/merchant/ads/indexadsoperate.mp",
                "ruleid", String.valueOf(ruleId), "operatetype", type);
        MerBaseApplication.instance().mapiService().exec(request, (RequestHandler<MApiRequest, MApiResponse>) null);
    }

    @Override
    public void onClick(View v) {
        if (isShowing()) {
            dismiss();
        }
        int id = v.getId();
        // Negative button: operate type "2", the cancel click event, then the left button's
        // action. protocolAd must have been set through the Builder for this to complete.
        if (id == R.id.tv_negative_button) {
            dismiss();
            submitOperate("2");
            // 取消打点
            sendCancelClick();
            handleClick(protocolAd.leftBtn);
        } else if (id == R.id.tv_positive_button) {
            dismiss();
            submitOperate("1");
            // 确认打点
            sendOKClick();
            handleClick(protocolAd.rightBtn);
        }
    }

    private void sendCancelClick() {
        Map<String, Object> map = new HashMap<>(1);
        // 拼接参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("biz_id", bid);
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }

        map.put("custom", jsonObject);
        String pageInfoKey = AppUtil.generatePageInfoKey(HomeMainFragment.class);
        Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "b_zkhjy3rg", map, "c_8x7udnff");
    }

    private void sendOKClick() {
        Map<String, Object> map = new HashMap<>(1);
        // 拼接参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("biz_id", bid);
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }

        map.put("custom", jsonObject);
        String pageInfoKey = AppUtil.generatePageInfoKey(HomeMainFragment.class);
        Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "b_4zfc485f", map, "c_8x7udnff");
    }

    /**
     * Only btnLogic 1 with a non-empty URL opens anything. Any other value, or a null button, does
     * nothing. If no app can handle the URL, startActivity throws ActivityNotFoundException.
     */
    private void handleClick(ButtonAd buttonAd) {
        if (buttonAd == null || buttonAd.btnLogic != 1 || TextUtils.isEmpty(buttonAd.btnUrl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(buttonAd.btnUrl));
        context.startActivity(intent);
    }

    /**
     * The builder writes straight into a single dialog created in its constructor. Every setter
     * therefore targets that instance, and build() returns the same object each time.
     */
    public final static class Builder {
        private HomeAgreementDialog dialog;

        public Builder(Context context) {
            dialog = new HomeAgreementDialog(context);
        }

        public Builder setTitle(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setContent(String content) {
            dialog.content = content;
            return this;
        }

        public Builder setProtocolAd(ProtocolAd protocolAd) {
            dialog.protocolAd = protocolAd;
            return this;
        }

        public Builder setPicUrl(String picUrl) {
            dialog.picUrl = picUrl;
            return this;
        }

        public Builder setRuleId(int ruleId) {
            dialog.ruleId = ruleId;
            return this;
        }

        public Builder setPositiveButton(String positiveButton) {
            dialog.positiveButton = positiveButton;
            return this;
        }

        public Builder setNegativeButton(String negativeButton) {
            dialog.negativeButton = negativeButton;
            return this;
        }

        public Builder setBackgroundColor(String backgroundColor) {
            dialog.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setBid(String bid) {
            dialog.bid = bid;
            return this;
        }

        /**
         * update() copies the fields into the views only here. Setter calls made after build()
         * change fields but not what is displayed until build() runs again.
         */
        public HomeAgreementDialog build() {
            dialog.update();
            return dialog;
        }
    }
}
