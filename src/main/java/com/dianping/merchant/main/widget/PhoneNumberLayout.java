/*
 * Composite input row that pairs a country-code selector with a phone number field. The code shown
 * comes from a shared Config backed by preferences, so the last choice is kept across restarts.
 * Tapping the code opens a chooser screen, but only after bindActivity has supplied an Activity.
 * The choice comes back as a CountryCodeSelectEvent over the default EventBus, which the view
 * hears only while attached to a window; it is then saved and displayed. Getters strip any
 * "(name)" suffix from the code before returning it.
 */
package com.dianping.merchant.main.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;

import de.greenrobot.event.EventBus;

public class PhoneNumberLayout extends LinearLayout {
    private TextView mCountryCodeText;
    private EditText mPhoneNumberEdit;
    private TextView mLabelText;
    private View mArrowIcon;
    /**
     * Stays null until bindActivity is called, and while it is null tapping the country code does
     * nothing.
     */
    private Activity mActivity;

    public PhoneNumberLayout(Context context) {
        super(context);

        init(context);
    }

    public PhoneNumberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public PhoneNumberLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        /* inflate layout */
        LayoutInflater.from(context).inflate(R.layout.main_phone_number_layout, this, true);
        mLabelText = (TextView)findViewById(R.id.label);
        mArrowIcon = findViewById(R.id.arrow);
        mPhoneNumberEdit = (EditText)findViewById(R.id.phone_input);
        mCountryCodeText = (TextView)findViewById(R.id.country_code);
        // With nothing saved, Config supplies "+86(中国)", so the row always starts with a code.
        mCountryCodeText.setText(getConfig().getCountryCode());

        /* set view listener */
        findViewById(R.id.country_code_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCountryCode();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while attached, so events posted while the view is detached are
        // never delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    private void chooseCountryCode() {
        if (mActivity != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://choosecountrycode"));
            // Passes the full displayed text, including any "(name)" suffix.
            intent.putExtra("countryCode", mCountryCodeText.getText());
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.activity_up_in, R.anim.activity_up_out);
        }
    }

    /**
     * Saving before updating the text means the next layout created, here or elsewhere, starts
     * with this code.
     */
    private void updateCountryCode(String selectedCountryCode) {
        //更新记录
        getConfig().save(selectedCountryCode);
        //更新UI
        mCountryCodeText.setText(selectedCountryCode);
    }

    /**
     * Example: "+86(中国)" and "13800000000" give "+8613800000000"; with an empty code the bare
     * number is returned.
     */
    private String createInternationalPhoneNumber() {
        String phoneNumber = mPhoneNumberEdit.getText().toString();
        String countryCode = mCountryCodeText.getText().toString();
        if (!TextUtils.isEmpty(countryCode)) {
            int index = countryCode.indexOf("("); //去除国家对应的中文名
            if (index >= 0) {
                countryCode = countryCode.substring(0, index);
            }
            phoneNumber = countryCode + phoneNumber;
        }

        return phoneNumber;
    }

    /**
     * EventBus picks this method by its name and runs it on the main thread; every attached layout
     * receives the event and each one saves it.
     */
    public void onEventMainThread(CountryCodeSelectEvent event) {
        updateCountryCode(event.selectedCountryCode);
    }

    public void bindActivity(Activity activity) {
        mActivity = activity;
    }

    public void setInputHint(String hint) {
        mPhoneNumberEdit.setHint(hint);
    }

    public void setLabel(String text) {
        mLabelText.setText(text);
    }

    public void setColor(int color) {
        mLabelText.setTextColor(color);
        mCountryCodeText.setTextColor(color);
    }

    public EditText getEditText() {
        return mPhoneNumberEdit;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        findViewById(R.id.country_code_layout).setClickable(enabled);
        mPhoneNumberEdit.setEnabled(enabled);
        // INVISIBLE keeps the arrow's space, so the row does not shift when it is disabled.
        mArrowIcon.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    public String getInternationalPhoneNumber() {
        String text = mPhoneNumberEdit.getText().toString();
        // An empty number yields null rather than a lone country code.
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        return createInternationalPhoneNumber();
    }

    public String getCountryCode() {
        String text = mCountryCodeText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            int pos = text.indexOf("(");
            // Unlike createInternationalPhoneNumber, a text that starts with "(" is returned
            // whole, because pos must be above zero.
            if (pos > 0) {
                text = text.substring(0, pos);
            }
        }

        return text;
    }
    /**
     * 设置国家码电话显示
     * @param prefix 区号
     * @param countryName 国家名称
     */
    public void setCountryCode(String prefix, String countryName){
    	// If either part is empty the display is left as it is; unlike updateCountryCode, nothing
    	// is saved to Config.
    	if(!TextUtils.isEmpty(prefix)&&!TextUtils.isEmpty(countryName)){
    		String str=prefix+"("+countryName+")";
    		mCountryCodeText.setText(str);
    	}
    }

    public String getPhoneNumber() {
        return mPhoneNumberEdit.getText().toString();
    }
    
    public void setPhoneNumber(String number){
    	mPhoneNumberEdit.setText(number);
    }

    //国家码选择事件
    public static class CountryCodeSelectEvent {
        public final String selectedCountryCode;

        public CountryCodeSelectEvent(String countryCode) {
            selectedCountryCode = countryCode;
        }
    }

    /**
     * Reads and writes the key "countryCode" in the private preferences file "COUNTRYCODE".
     */
    public static class Config {
        private SharedPreferences pref;

        public Config() {
            pref = DPApplication.instance().getSharedPreferences(
                    "COUNTRYCODE", Context.MODE_PRIVATE);
        }

        public void save(String countryCode) {
            pref.edit().putString("countryCode", countryCode).apply();
        }

        public String getCountryCode() {
            return pref.getString("countryCode", "+86(中国)");
        }

        public void clear() {
            pref.edit().clear().apply();
        }
    }

    private static Config sConfig;

    /**
     * Lazily creates one shared Config under the class lock, so every layout reads and writes the
     * same preferences.
     */
    public synchronized static Config getConfig() {
        if (sConfig == null) {
            sConfig = new Config();
        }
        return sConfig;
    }
}
