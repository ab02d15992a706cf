/*
 * Phone-number input that shows the country name on a button and the dialing code in a separate
 * text view, with formatting and minimum length taken from a PhoneController picked by that code.
 * loadState runs once from the constructor. It reads the country, code and encrypted number from
 * CIPStorage only while rememberMobile is true, and otherwise uses the default country resources.
 * getParam saves the state the same conditional way, then returns the code without "+" and the
 * number without spaces.
 */
package com.meituan.passport.view;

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
import android.widget.TextView;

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
import com.meituan.passport.sso.SsoCrypto;
import com.meituan.passport.utils.PassportThemeUtils;
import com.meituan.passport.utils.SpImportUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class InputMobileView2 extends RelativeLayout implements ParamProvider<Mobile>, PassportModule {
    private PhoneController phoneController;
    private TextWatcher textWatcher;
    private PassportEditText phoneEditText;
    private TextView countryTextView;
    private TextButton countryButton;
    private String countryCode;
    private String countryName;
    String number = "";
    private CIPStorageCenter storage;
    /**
     * When true, loadState swaps any non-default country for the default one and clears the
     * number.
     */
    private boolean resetOnChange = false;
    /**
     * Gates both reading and writing of the stored country name, code and encrypted number.
     */
    private boolean rememberMobile = false;

    static {
        PaladinResources.register("cd1bae51af37948a398237a7af458604");
    }

    public InputMobileView2(Context context) {
        this(context, null);
    }

    public InputMobileView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputMobileView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        storage = CIPStorageCenter.getInstance(context, "homepage_passport", 2);

        SpImportUtils.importFromSharedPreferences(context, "homepage_passport", "passport");

        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(PaladinResources.resolve(R.layout.passport_input_mobile2), this, true);
        phoneEditText = (PassportEditText) view.findViewById(R.id.passport_mobile_phone);
        countryTextView = (TextView) view.findViewById(R.id.passport_country_code);
        countryButton = (TextButton) view.findViewById(R.id.passport_country);
        PassportClearTextView deleteView = (PassportClearTextView) view.findViewById(R.id.passport_mobile_delete);
        deleteView.setControlerView(phoneEditText);

        // Forwards to the current controller watcher, which applyCountry replaces on every call.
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
            }
        });
        countryButton.setTextColor(PassportThemeUtils.getThemeColor(getContext(), android.R.attr.textColorLink));
        // The before-click hook opens the country selector; the click action only hides the
        // keyboard.
        countryButton.setBeforeClickActionListener(this::onCountryClick);
        countryButton.setClickAction(this::hideKeyboard);

        // Needs all three child views above, since applyCountry writes to each of them.
        loadState();

        phoneEditText.setEnableControler(this::isMobileLengthValid);
    }

    void hideKeyboard(View v) {
        PassportThemeUtils.hideKeyboard(getContext(), phoneEditText);
    }

    void onCountryClick(View v) {
        openCountrySelector();
    }

    private void loadState() {
        if (rememberMobile) {
            // Keys are prefixed with the hosting context's class name, so each screen that hosts
            // this view keeps its own entry.
            countryName = storage.getString(getContext().getClass().getName() + "_country", getContext().getResources().getString(R.string.passport_default_country));
            countryCode = storage.getString(getContext().getClass().getName() + "_code", getContext().getResources().getString(R.string.passport_default_country_code));
            // The number is stored encrypted with SsoCrypto and decrypted only here.
            number = SsoCrypto.decrypt(storage.getString(getContext().getClass().getName() + "_mobile", ""));
        } else {
            // number stays at its "" initializer on this path.
            countryName = getContext().getResources().getString(R.string.passport_default_country);
            countryCode = getContext().getResources().getString(R.string.passport_default_country_code);
        }
        // 非默认地区时重置为默认地区并清空号码
        if (resetOnChange) {
            // Compared by name rather than by code: any name other than the default resource
            // clears the number and resets both name and code.
            if (!TextUtils.equals(countryName, getContext().getResources().getString(R.string.passport_default_country))) {
                number = "";
                countryName = getContext().getResources().getString(R.string.passport_default_country);
                countryCode = getContext().getResources().getString(R.string.passport_default_country_code);
            }
        }

        applyCountry();
    }

    /**
     * Counts digits without spaces. For example, with a minimum of 11, "138 0013 8000" passes and
     * 10 digits fail.
     */
    private boolean isMobileLengthValid(Editable s) {
        int number = s.toString().replace(" ", "").length();
        return phoneController.getMinLength() <= number;
    }

    /**
     * number is always refreshed from the text; storage writes happen only when rememberMobile is
     * on.
     */
    private void saveState() {
        number = phoneEditText.getText().toString().replace(" ", "");
        if (rememberMobile) {
            storage.setString(getContext().getClass().getName() + "_mobile", SsoCrypto.encrypt(number));
            storage.setString(getContext().getClass().getName() + "_country", countryName);
            storage.setString(getContext().getClass().getName() + "_code", countryCode);
        }
    }

    public void applyCountry() {
        // "+" is removed before parsing, so "+86" gives 86; parseInt throws if what remains is not
        // numeric.
        int code = Integer.parseInt(countryCode.replace("+",""));
        countryButton.setText(countryName);
        // The code text view shows countryCode as held, including any "+".
        countryTextView.setText(countryCode);

        phoneController = ManagerHolder.getManager().getCountryController(code);
        // setText fires the forwarding listener while textWatcher still refers to the previous
        // controller's watcher, or null on the first call.
        phoneEditText.setText(phoneController.format(number));
        textWatcher = phoneController.createTextWatcher(phoneEditText);
        phoneEditText.requestFocus();
        phoneEditText.setSelection(phoneEditText.length());
    }

    private void openCountrySelector() {
        // Saved before leaving so that applyCountry can reformat the same digits later.
        number = phoneEditText.getText().toString().replace(" ", "");
        Intent intent = new Intent(getContext(), SelectCountryCodeActivity.class);
        intent.putExtra("mark", getClass().getName());
        getContext().startActivity(intent);
    }

    @Override
    public Mobile getParam() {
        // Stores the state first, so that number matches the current text.
        saveState();
        Mobile mobile = new Mobile();
        mobile.countryCode = countryCode.replace("+","");
        mobile.number = number;
        return mobile;
    }

    @Override
    public void bindModule(ModuleDelegate moduleDelegate) {
        phoneEditText.bindModule(moduleDelegate);
    }
}
