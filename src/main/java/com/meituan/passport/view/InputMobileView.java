/*
 * Phone-number input made of a country-code button and a formatted edit text; the formatting and
 * the minimum length come from a PhoneController chosen by the numeric country code. The code and
 * number are seeded from an optional DataSource, with 86 as the default. They are written back to
 * it, without spaces, each time getParam is called. Tapping the code button saves the typed
 * number, notifies any listener given to setOnClickListener, and opens SelectCountryCodeActivity.
 * restoreSavedCountry reads a code stored under this class name plus "_code" and reapplies it
 * through updateCountry.
 */
package com.meituan.passport.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.RestrictTo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dianping.dppos.R;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.ManagerHolder;
import com.meituan.passport.clickaction.ParamProvider;
import com.meituan.passport.country.SelectCountryCodeActivity;
import com.meituan.passport.country.phonecontroler.PhoneController;
import com.meituan.passport.module.ModuleDelegate;
import com.meituan.passport.module.PassportModule;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.utils.PassportThemeUtils;
import com.meituan.passport.utils.SpImportUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class InputMobileView extends RelativeLayout implements ParamProvider<Mobile>, PassportModule {
    private PhoneController phoneController;
    /**
     * Built by the current controller and replaced on each updateCountry; the single listener
     * registered in the constructor delegates to whatever watcher is current, so nothing has to be
     * re-registered.
     */
    private TextWatcher textWatcher;
    private PassportEditText phoneEditText;
    private TextButton countryCodeButton;
    private String countryCode;
    /**
     * Digits without spaces, refreshed from the edit text before the selector opens and before a
     * param is built.
     */
    String number = "";
    private CIPStorageCenter storage;
    /**
     * setOnClickListener stores the listener here instead of on the layout, so it fires only when
     * the country button is tapped.
     */
    private View.OnClickListener clickListener;
    private DataSource dataSource;
    private PassportEditText.TextChangeListener textChangeListener;

    static {
        PaladinResources.register("1bba84805b4157967b5b942a968c38c5");
    }

    public InputMobileView(Context context) {
        this(context, null);
    }

    public InputMobileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputMobileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        storage = CIPStorageCenter.getInstance(context, "homepage_passport", 2);

        // Called with both storage names before this view reads any stored value.
        SpImportUtils.importFromSharedPreferences(context, "homepage_passport", "passport");

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the constructor returns with no children found and no country
        // applied.
        if (inflater == null) {
            return;
        }

        View view = inflater.inflate(PaladinResources.resolve(R.layout.passport_input_mobile), this, true);
        phoneEditText = (PassportEditText) view.findViewById(R.id.passport_mobile_phone);
        countryCodeButton = (TextButton) view.findViewById(R.id.passport_country_code);
        PassportClearTextView deleteView = (PassportClearTextView) view.findViewById(R.id.passport_mobile_delete);
        // The clear icon watches this edit text's text and focus to show or hide itself.
        deleteView.setControlerView(phoneEditText);

        PassportThemeUtils.setHint(phoneEditText, context.getString(R.string.passport_please_enter_phone), 18);
        // Registered once: every event goes to the current controller watcher, and after-text
        // events then also go to the optional change listener.
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(textWatcher != null){
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(textWatcher != null){
                    textWatcher.onTextChanged(s, start, before, count);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(textWatcher != null){
                    textWatcher.afterTextChanged(s);
                }
                if (null != textChangeListener) {
                    textChangeListener.afterTextChanged(s);
                }
            }
        });

        // The before-click hook opens the country selector; the click action itself only hides the
        // keyboard.
        countryCodeButton.setBeforeClickActionListener(this::onCountryClick);
        countryCodeButton.setClickAction(this::hideKeyboard);

        // Needs phoneEditText and countryCodeButton already found, since updateCountry writes to
        // both; dataSource is still null here, so 86 is applied.
        initFromDataSource();

        phoneEditText.setEnableControler(this::isMobileLengthValid);
    }

    void hideKeyboard(View v) {
        PassportThemeUtils.hideKeyboard(getContext(), phoneEditText);
    }

    void onCountryClick(View v) {
        openCountrySelector();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    /**
     * Consumes the stored code once: "+" is stripped, both the _country and _code keys are removed
     * so a later call does nothing, then the country is reapplied. For example, a stored "+852"
     * becomes countryCode "852".
     */
    public void restoreSavedCountry() {
        String code = storage.getString(getClass().getName() + "_code", "");
        if (!TextUtils.isEmpty(code)) {
            countryCode = code.replace("+", "");
            storage.remove(getClass().getName() + "_country");
            storage.remove(getClass().getName() + "_code");
            updateCountry();
        }
    }

    private void initFromDataSource() {
        // With no data source or mobile, the default is 86. Otherwise the code and number come
        // from the source with "+" removed. A null code falls back to 86.
        if (null == dataSource || dataSource.getMobile() == null) {
            // number keeps its previous value here, so text typed earlier survives
            // setDataSource(null) and is reformatted for 86.
            countryCode = "86";
        } else {
            countryCode = dataSource.getMobile().countryCode;
            if (countryCode != null) {
                countryCode = countryCode.replace("+", "");
            } else {
                countryCode = "86";
            }
            number = dataSource.getMobile().number;
        }
        updateCountry();
    }

    /**
     * Counts digits without spaces. For example, with a controller minimum of 11, "138 0013 8000"
     * has 11 digits and passes, while 10 digits fail.
     */
    private boolean isMobileLengthValid(Editable s) {
        int number = s.toString().replace(" ", "").length();
        return phoneController.getMinLength() <= number;
    }

    /**
     * Without a data source only the number field is updated.
     */
    private void syncMobileToDataSource() {
        number = phoneEditText.getText().toString().replace(" ", "");
        if (dataSource != null) dataSource.setMobile(new Mobile(number, countryCode));
    }

    @SuppressLint("SetTextI18n")
    public void updateCountry() {
        int code;
        try {
            // An empty code gives 86. A non-numeric code such as "abc" also gives 86 through the
            // catch, and so does null, because parseInt throws on null.
            code = TextUtils.equals("", countryCode) ? 86 : Integer.parseInt(countryCode);
        } catch (Exception e) {
            code = 86;
        }
        // Shows the parsed value, so "0086" is displayed as "+86".
        countryCodeButton.setText("+" + code);

        // The controller must be set before format and createTextWatcher run, and before the
        // length check is used.
        phoneController = ManagerHolder.getManager().getCountryController(code);
        // setText fires the forwarding listener while textWatcher still refers to the previous
        // controller's watcher, or null on the first call.
        phoneEditText.setText(phoneController.format(number));
        textWatcher = phoneController.createTextWatcher(phoneEditText);
        // Focus plus a cursor at the end let typing continue after the formatted number.
        phoneEditText.requestFocus();
        phoneEditText.setSelection(phoneEditText.length());
    }

    private void openCountrySelector() {
        // The external listener runs first; the number is then saved so that updateCountry can
        // reformat it after a new code is chosen.
        if (clickListener != null) {
            clickListener.onClick(countryCodeButton);
        }
        number = phoneEditText.getText().toString().replace(" ", "");
        Intent intent = new Intent(getContext(), SelectCountryCodeActivity.class);
        // "mark" carries this class name, the same prefix that restoreSavedCountry uses for its
        // storage keys.
        intent.putExtra("mark", getClass().getName());
        getContext().startActivity(intent);
    }

    @Override
    public Mobile getParam() {
        // Syncs first so that number and the data source reflect the current text; each call
        // returns a new Mobile whose code has "+" stripped.
        syncMobileToDataSource();
        Mobile mobile = new Mobile();
        mobile.countryCode = countryCode.replace("+", "");
        mobile.number = number;
        return mobile;
    }

    @Override
    public void bindModule(ModuleDelegate moduleDelegate) {
        phoneEditText.bindModule(moduleDelegate);
    }

    public void setTextChangeListener(PassportEditText.TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    /**
     * Replacing the source immediately reloads the code and number from it and reformats the
     * field.
     */
    public void setDataSource(DataSource dataSource){
        this.dataSource = dataSource;
        initFromDataSource();
    }

    /**
     * Two-way holder: getMobile seeds the view and setMobile receives the edited number on each
     * getParam.
     */
    public interface DataSource {
        public Mobile getMobile();
        public void setMobile(Mobile mobile);
    }
}
