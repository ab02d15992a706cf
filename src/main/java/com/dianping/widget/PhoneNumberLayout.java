/*
 * A horizontal phone-number row that pairs a tappable country-code label with a number field and
 * joins them into a prefixed number. The code shown starts from a value saved in a shared Config
 * singleton. Tapping the code opens a chooser screen through the bound Activity. A
 * CountryCodeSelectEvent arriving on the EventBus saves the new code and shows it. Taps do nothing
 * until bindActivity is called. Codes are shown as "code(name)", and the getters strip the name in
 * parentheses before returning.
 */
package com.dianping.widget;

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

import com.dianping.app.DPApplication;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import de.greenrobot.event.EventBus;

public class PhoneNumberLayout extends LinearLayout {
    static {
        b.a("e6b1df420484ae746b545610ef4a521f");
    }

    private TextView mCountryCodeText;
    private TextView mLabelText;
    private EditText mPhoneNumberEdit;

    /**
     * Set only through bindActivity; while it is null, taps on the country code are ignored.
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

    public PhoneNumberLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // The inflated children attach directly to this layout, so the findViewById calls below
        // find them.
        LayoutInflater.from(context).inflate(b.a(R.layout.main_phone_number_layout), this, true);

        mLabelText = (TextView) findViewById(R.id.label);
        mArrowIcon = findViewById(R.id.arrow);
        mPhoneNumberEdit = (EditText) findViewById(R.id.phone_input);
        mCountryCodeText = (TextView) findViewById(R.id.country_code);
        // Each new instance shows whatever code was last saved through Config, or the Config
        // default.
        mCountryCodeText.setText(getConfig().getCountryCode());

        findViewById(R.id.country_code_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCountryCode();
            }
        });

        // The first registration happens here, so onAttachedToWindow checks before registering to
        // avoid doing it twice.
        EventBus.getDefault().register(this);
    }

    private void chooseCountryCode() {
        if (mActivity == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://choosecountrycode"));
        intent.putExtra("countryCode", mCountryCodeText.getText());
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.activity_up_in, R.anim.activity_up_out);
    }

    /**
     * Saves before displaying, so the choice also becomes the starting text of every layout built
     * later, because each init reads the shared Config.
     */
    private void updateCountryCode(String countryCode) {
        getConfig().save(countryCode);
        mCountryCodeText.setText(countryCode);
    }

    private String createInternationalPhoneNumber() {
        String phoneNumber = mPhoneNumberEdit.getText().toString();
        String countryCode = mCountryCodeText.getText().toString();

        if (TextUtils.isEmpty(countryCode)) {
            return phoneNumber;
        }

        // Cuts the name at the first "(". For example, "+1(Name)" with "5551234" gives
        // "+15551234". Text without "(" is used whole, and an empty code returns the bare number.
        int index = countryCode.indexOf("(");
        String fixedCountryCode = index >= 0 ? countryCode.substring(0, index) : countryCode;

        return fixedCountryCode + phoneNumber;
    }

    /**
     * EventBus delivers events of this type to this method on the main thread, so the TextView can
     * be updated directly.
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

        // The arrow becomes INVISIBLE rather than GONE, so the row keeps its width while disabled.
        findViewById(R.id.country_code_layout).setClickable(enabled);
        mPhoneNumberEdit.setEnabled(enabled);
        mArrowIcon.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    public String getInternationalPhoneNumber() {
        // Returns null for an empty number instead of a code on its own.
        if (TextUtils.isEmpty(mPhoneNumberEdit.getText().toString())) {
            return null;
        }

        return createInternationalPhoneNumber();
    }

    public String getCountryCode() {
        String code = mCountryCodeText.getText().toString();

        if (TextUtils.isEmpty(code)) {
            return code;
        }

        // For "+1(Name)" this returns "+1". The check is > 0, so text that starts with "(" comes
        // back whole.
        int index = code.indexOf("(");
        if (index > 0) {
            return code.substring(0, index);
        }

        return code;
    }

    public void setCountryCode(String countryCode, String countryName) {
        // Both parts are required; if either is empty, the display is left unchanged. Unlike
        // updateCountryCode, this does not save to Config.
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(countryName)) {
            return;
        }

        String value = countryCode + "(" + countryName + ")";
        mCountryCodeText.setText(value);
    }

    public String getPhoneNumber() {
        return mPhoneNumberEdit.getText().toString();
    }

    public void setPhoneNumber(String number) {
        mPhoneNumberEdit.setText(number);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Skips registration when init already registered this instance, so only a reattach after
        // detach registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters on detach so the bus stops delivering events to a view that has left the
        // window.
        EventBus.getDefault().unregister(this);

        super.onDetachedFromWindow();
    }

    private View mArrowIcon;
    private static Config sConfig;

    /**
     * Lazily creates one Config shared by every instance; synchronized so that concurrent first
     * calls build only one.
     */
    public static synchronized Config getConfig() {
        if (sConfig == null) {
            sConfig = new Config();
        }
        return sConfig;
    }

    public static class Config {
        private SharedPreferences pref;

        public Config() {
            // Reads from the application-wide preferences file, so the saved code does not depend
            // on which Activity hosts the view.
            pref = DPApplication.instance().getSharedPreferences("COUNTRYCODE", Context.MODE_PRIVATE);
        }

        public void save(String countryCode) {
            pref.edit().putString("countryCode", countryCode).apply();
        }

        public String getCountryCode() {
            // Returns a fixed default in the "code(name)" form until save is called, and again
            // after clear.
            return pref.getString("countryCode", "+86(中国)");
        }

        public void clear() {
            pref.edit().clear().apply();
        }
    }

    /**
     * Carries the selected code to onEventMainThread, which saves the string and displays it
     * verbatim.
     */
    public static class CountryCodeSelectEvent {
        public final String selectedCountryCode;

        public CountryCodeSelectEvent(String countryCode) {
            selectedCountryCode = countryCode;
        }

    }
}
