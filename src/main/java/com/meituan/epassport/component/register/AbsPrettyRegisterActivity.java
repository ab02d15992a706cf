/*
 * Abstract SMS sign-up screen: onCreate inflates the layout, builds the sign-up presenter, wires
 * the click and countdown listeners and starts keyboard detection. The listener classes call back
 * into the package-private click methods, which read the phone, SMS code, password and
 * country-code fields and hand them to the presenter. Presenter results come back through the
 * SignUpView methods, and subclasses decide what success, failure and the policy and privacy links
 * do. The country code comes from a popup list and is sent without its first character.
 */
package com.meituan.epassport.component.register;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.core.extra.InputFilterUtils;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.PrettyPasswordInputText;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.signup.SignUpContract;
import com.meituan.epassport.modules.signup.presenter.SignUpPresenterImpl;
import com.meituan.epassport.network.errorhanding.ErrorHandler;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.track.StatUtil;
import com.meituan.epassport.utils.AccountStore;
import com.meituan.epassport.utils.KeyboardDetector;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindow;

import java.util.Arrays;
import java.util.List;

@Deprecated
public abstract class AbsPrettyRegisterActivity extends BaseActivity
        implements SignUpContract.SignUpView, KeyboardDetector.KeyboardVisibilityListener {

    private EditText smsCode;
    private EditText phoneNumber;
    private PrettyPasswordInputText password;
    private CountdownButton countdownButton;
    private ImageView imageBack;
    private TextView countryCode;
    private Button registerButton;
    private TextView registerHint;
    private TextView registerText;
    /**
     * Country list popup; initPopupWindow creates it and onCountryClick shows it.
     */
    private PopupListWindow popupListWindowManager;
    private ImageView imageArrow;
    private ViewGroup registerParent;
    private ViewGroup registerCountryGroup;
    private TextView protocolHint;


    /**
     * The default createPresenter passes this activity as its view, so results arrive in
     * countdownMsgCode, signUpSuccess and signUpFailure.
     */
    private SignUpContract.SignUpPresenter signUpPresenter;

    /**
     * 成功的回调函数
     */
    abstract protected void onSuccess(User user);

    /**
     * 失败的回调函数
     */
    abstract protected void onFailure(Throwable throwable);

    /**
     * 注册隐私协议点击处理
     */
    abstract protected void onPrivacyClick();

    /**
     * 注册政策协议点击处理
     */
    abstract protected void onPolicyClick();

    /**
     * Order matters: the views must exist before the popup and listeners use them, and the
     * presenter must exist before initViewAction wires the clicks that call it.
     */
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        signUpPresenter = createPresenter();
        initViewAction();
        initKeyboardAction();
    }

    private void initView() {
        // Requesting the no-title feature has to come before setContentView, or Android throws an
        // AndroidRuntimeException.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.meituan.android.paladin.b.a(R.layout.epassport_pretty_activity_signup));
        registerText = (TextView) findViewById(R.id.register_text_hint);
        registerHint = (TextView) findViewById(R.id.register_small_text_hint);
        smsCode = (EditText) findViewById(R.id.sms_code);
        password = (PrettyPasswordInputText) findViewById(R.id.password);
        phoneNumber = (EditText) findViewById(R.id.register_phone_input);
        countdownButton = (CountdownButton) findViewById(R.id.button_getCode);
        imageBack = (ImageView) findViewById(R.id.register_toolbar_back);
        countryCode = (TextView) findViewById(R.id.register_country_code);
        registerButton = (Button) findViewById(R.id.account_controller_btn);
        imageArrow = (ImageView) findViewById(R.id.inter_code_arrow);
        registerParent = (ViewGroup) findViewById(R.id.mobile_container);
        registerCountryGroup = (ViewGroup) findViewById(R.id.inter_code_container);
        protocolHint = (TextView) findViewById(R.id.protocol_confirm);
        // A theme value of 0 means no custom back icon, so the layout's own image stays.
        int backIconRes = ThemeHolder.theme.getBackIcon();
        if (backIconRes != 0) {
            imageBack.setImageResource(backIconRes);
        }
        // Both helpers use views found above, so they must stay after the findViewById calls.
        initPopupWindow();
        initProtocolHint();
        InputFilterUtils.applyAlnumFilter(password, 16);
    }

    private void initViewAction() {
        countdownButton.setCompletionListener(CountdownCompletionListener.of(this));
        countdownButton.setOnClickListener(SendCodeClickListener.of(this));
        registerButton.setOnClickListener(SignUpClickListener.of(this));
        imageBack.setOnClickListener(BackClickListener.of(this));
        registerCountryGroup.setOnClickListener(CountryClickListener.of(this));
    }

    /**
     * Called by CountdownCompletionListener when the countdown ends, turning the send-code button
     * back on.
     */
    final void onCountdownFinished() {
        countdownButton.setButtonEnabled();
    }

    /**
     * Sends nothing when ViewUtils.isValidInput rejects the phone field; otherwise the country
     * text loses its first character, so a text such as +86 goes out as 86.
     */
    final void onSendCodeClick(View view) {
        String phone = phoneNumber.getText().toString();
        if (phoneNumberEnabled()) {
            signUpPresenter.sendSmsCode4(phone, countryCode.getText().toString().substring(1));
        }
    }

    /**
     * isEmpty returns true only when all four strings are non-empty, so the stat and the request
     * run only for a fully filled form; country.substring(1) then drops the leading character, and
     * a one-character country text becomes an empty inter code.
     */
    final void onSignUpClick(View view) {
        String phone = phoneNumber.getText().toString();
        String code = smsCode.getText().toString();
        String pwd = password.getText().toString();
        String country = countryCode.getText().toString();
        if (isEmpty(phone, code, pwd, country)) {
            StatUtil.onClick("", "", "");
            signUpPresenter.signUpWithSmsCode(country.substring(1), phone, code, pwd);
        }
    }

    final void onBackClick(View view) {
        StatUtil.onClick("", "", "");
        this.finish();
    }

    final void onCountryClick(View view) {
        popupListWindowManager.showPopup(true);
    }

    /**
     * Builds the protocol sentence with two tappable ranges: characters 7 to 14 call onPolicyClick
     * and 16 to 21 call onPrivacyClick, both in the theme color. setSpan throws
     * IndexOutOfBoundsException if the resource string is shorter than 22 characters.
     */
    private void initProtocolHint() {
        String hint_text = getResources().getString(R.string.epassport_pretty_protocol_hint);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(hint_text);
        // Starts from the default link paint, then drops the underline and shadow.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }

            @Override
            public void onClick(View widget) {
                onPolicyClick();
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }

            @Override
            public void onClick(View widget) {
                onPrivacyClick();
            }
        };
        // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at a span's start stays outside it and text
        // inserted at its end joins it; end offsets 15 and 22 are exclusive.
        spannableStringBuilder.setSpan(clickableSpan1, 7, 15, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(clickableSpan2, 16, 22, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        //设置文字的前景色
        int protocol_color = ContextCompat.getColor(AbsPrettyRegisterActivity.this, ThemeHolder.theme.getThemeColor());
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(protocol_color);
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(protocol_color);
        //设置文字背景颜色
        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(getResources().getColor(android.R.color.transparent));
        spannableStringBuilder.setSpan(backgroundColorSpan, 7, 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(colorSpan1, 7, 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(colorSpan2, 16, 22, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        protocolHint.setText(spannableStringBuilder);
        protocolHint.setMovementMethod(LinkMovementMethod.getInstance());//这一步不能少，否则无法启动点击事件
        // A transparent highlight keeps a pressed link from showing a coloured box.
        protocolHint.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Creates the country popup from InterCodeHelper.interCodeNames, passes showAt the mobile
     * container, items and item layout, and seeds countryCode from the popup's selected code so
     * the field has a value before the list is opened.
     */
    private void initPopupWindow() {
        popupListWindowManager = new PopupListWindow<String>(this);
        List<PopupListAdapter.Item2> items =
                PopupListAdapter.createItems(
                        Arrays.asList(InterCodeHelper.interCodeNames), false);
        // The arrow image tracks the popup, up while shown and down once dismissed; a selected
        // item replaces the country code text, and a null item leaves it unchanged.
        popupListWindowManager.setListener(new PopupListWindow.PopupListListener() {
            @Override
            public void onShow() {
                imageArrow.setImageResource(com.meituan.android.paladin.b.a(R.drawable.epassport_ic_arrow_up));
            }

            @Override
            public void onItemSelected(PopupListAdapter.Item2 item) {
                if (item == null) {
                    return;
                }
                countryCode.setText(toNumber(item.getText()));
            }

            @Override
            public void onDismiss() {
                imageArrow.setImageResource(com.meituan.android.paladin.b.a(R.drawable.epassport_ic_arrow_down));
            }
        });
        popupListWindowManager.showAt(
                registerParent,
                items,
                com.meituan.android.paladin.b.a(R.layout.epassport_poplist_item));
        countryCode.setText(toNumber(popupListWindowManager.getSelectedCode()));
    }

    /**
     * Attaches a KeyboardDetector to this activity with the activity as listener, so
     * onVisibilityChanged runs when the soft keyboard shows or hides.
     */
    private void initKeyboardAction() {
        final KeyboardDetector keyboardDetector = new KeyboardDetector();
        keyboardDetector.attach((Activity) this);
        keyboardDetector.setListener((KeyboardDetector.KeyboardVisibilityListener) this);
    }

    /**
     * Subclasses can override this to supply another presenter; the default gets this activity as
     * view and the shared scheduler provider.
     */
    protected SignUpContract.SignUpPresenter createPresenter() {
        return new SignUpPresenterImpl(this, DefaultSchedulerProvider.getInstance());
    }

    /**
     * Stops the button's countdown and moves focus to the SMS code field unless it already has
     * focus.
     */
    @Override
    public void countdownMsgCode() {
        countdownButton.stopCountdown();
        if (smsCode != null && !smsCode.isFocused()) {
            smsCode.requestFocus();
        }
    }

    /**
     * Stores the user through AccountStore before the subclass's onSuccess sees it.
     */
    @Override
    public void signUpSuccess(User user) {
        AccountStore.saveUser(this, user);
        onSuccess(user);
    }

    @Override
    public void signUpFailure(Throwable throwable) {
        onFailure(throwable);
    }

    @Override
    public void showNextPager() {
        //Do nothing
    }

    private boolean phoneNumberEnabled() {
        return ViewUtils.isValidInput(phoneNumber);
    }

    /**
     * Hides both hint texts while the keyboard is visible and shows them again when it hides.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        registerHint.setVisibility(visible ? View.GONE : View.VISIBLE);
        registerText.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns false at the first null or empty string and true when every string has text; with no
     * arguments it returns true.
     */
    private boolean isEmpty(String... objects) {
        boolean valid = true;
        for (String o : objects) {
            if (o == null || TextUtils.isEmpty(o)) {
                valid = false;
                break;
            }
        }
        return valid;
    }

    @Override
    public void handleThrowable(Throwable throwable) {
        ErrorHandler.showError(this, throwable);
    }

    private String toNumber(String text) {
        return InterCodeHelper.stripInterCodeSuffix(text);
    }

    /**
     * onStart and onStop bracket the page stats, pairing each onPageStart with an onPageEnd.
     */
    @Override
    protected void onStart() {
        super.onStart();
        StatUtil.onPageStart("", "");
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatUtil.onPageEnd("", "");
    }


}
