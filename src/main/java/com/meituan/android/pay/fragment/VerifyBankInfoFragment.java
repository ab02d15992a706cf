/*
 * Shows a form for confirming bank-card details, built from a BankInfo passed in the arguments,
 * and submits it as a payment step. onViewCreated builds the page in a fixed order: title,
 * agreements, bind-card option, read-only factors, editable factors and footer. BankInfoItemUtils
 * builds the editable factor rows; the SMS or voice code row comes from a generator this fragment
 * registers. Each text or checkbox change re-checks the form to enable the submit and resend
 * buttons. Submitting calls PayActivity.payOrder with tag 3 and sending a code uses
 * SendCodeRequestMT with tag 2; the IRequestCallback methods tell the two replies apart by tag. A
 * 60-second countdown reports remaining seconds to the PayCallbacks host.
 */
package com.meituan.android.pay.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.android.pay.R;
import com.meituan.android.pay.activity.PayActivity;
import com.meituan.android.pay.model.bean.Agreement;
import com.meituan.android.pay.model.bean.BankFactor;
import com.meituan.android.pay.model.bean.BankInfo;
import com.meituan.android.pay.model.bean.SMSCodeResult;
import com.meituan.android.pay.model.request.SendCodeRequestMT;
import com.meituan.android.pay.utils.BankInfoItemUtils;
import com.meituan.android.pay.utils.CollectionUtils;
import com.meituan.android.pay.utils.PayCallbacks;
import com.meituan.android.pay.utils.PayExceptionUtils;
import com.meituan.android.pay.utils.UiUtils;
import com.meituan.android.pay.widget.EditTextWithClearAndHelpButton;
import com.meituan.android.pay.widget.bankinfoitem.SMSCodeInfoItem;
import com.meituan.android.pay.widget.bankinfoitem.SimpleBankInfoItem;
import com.meituan.android.pay.widget.bankinfoitem.VoiceCodeInfoItem;
import com.meituan.android.paycommon.lib.WebView.WebViewActivity;
import com.meituan.android.paycommon.lib.activity.PayBaseActivity;
import com.meituan.android.paycommon.lib.analyse.AnalyseUtils;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class VerifyBankInfoFragment extends PayBaseFragment implements
        View.OnClickListener,
        EditTextWithClearAndHelpButton.EditTextListener, SMSCodeInfoItem.SendCodeListener,
        IRequestCallback, CompoundButton.OnCheckedChangeListener {

    public static final String ARG_BANK_INFO = "bankInfo";
    public static final String ARG_EXTRA_DATA = "extraData";
    /**
     * Request key for the bind-card choice; genParams stores isNeedBind's 1 or 0 under it.
     */
    private static final String ARG_NEED_BINDCARD = "need_bindcard";

    /**
     * At most one countdown exists at a time: startCountDownTimer cancels the old one before
     * replacing it, and onDestroy cancels it.
     */
    private ResendCountDownTimer countDownTimer;
    /**
     * Parameters from the last nextStep call, kept so onRequestSucc for tag 3 can pass them to the
     * host. sendVerifyCode builds its own map and leaves this field alone.
     */
    private Map<Object, Object> params;

    private BankInfo bankInfo;
    private Map<Object, Object> extraDataMap;
    /**
     * Set once a voice-code row is built; onBackPressed then finishes the whole activity instead
     * of the default back handling.
     */
    private boolean shouldFinishActivity = false;
    private boolean shouldShowTopDivider = false;

    private PayCallbacks callbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A target fragment that implements PayCallbacks wins over the activity. If neither
        // implements it, attaching fails at once rather than failing later on a null callbacks.
        if (getTargetFragment() instanceof PayCallbacks) {
            callbacks = (PayCallbacks) getTargetFragment();
        } else if (activity instanceof PayCallbacks) {
            callbacks = (PayCallbacks) activity;
        } else {
            throw new IllegalStateException("must implements PayCallbacks");
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops later ticks from reaching callbacks after the fragment is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        callbacks = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments bankInfo stays null, and onViewCreated then skips building the page.
        if (getArguments() != null) {
            bankInfo = (BankInfo) getArguments().getSerializable(ARG_BANK_INFO);
            extraDataMap = (Map<Object, Object>) getArguments()
                    .getSerializable(ARG_EXTRA_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mapy__fragment_verify_bankinfo, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every builder below reads bankInfo and getView(), so all page setup runs only inside
        // this null check.
        if (bankInfo != null) {
            showActivityTitle();
            Button submitBtn = ((Button) view.findViewById(R.id.submit_button));
            submitBtn.setText(bankInfo.getButtonText());
            submitBtn.setOnClickListener(this);
            ViewUtils.dealButtonProviderResource(this.getActivity(),submitBtn);
            showAgreements();
            showBindCardView();
            // Returning false hides the keyboard on any touch in the content area but does not
            // consume the touch, so child views still get it.
            view.findViewById(R.id.content).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    UiUtils.hideKeyBoard(getActivity());
                    return false;
                }
            });

            List<List<BankFactor>> bankFactor = bankInfo.getFactors();
            // The read-only list is computed before showTitle because showTitle uses
            // shouldShowTopDivider to decide whether the divider under the title shows.
            List<BankFactor> readOnlyFactors = BankInfoItemUtils.generateReadOnlyList(bankFactor);
            if(!CollectionUtils.isEmpty(readOnlyFactors)) {
                shouldShowTopDivider = true;
            }
            showTitle(view);

            showReadOnlyFactors(readOnlyFactors);
            showMiddlePageTip();
            showBankFactors(bankInfo.getFactors());
            showFootInfo();
            // Sets both buttons from the fields' initial contents, so a form that arrives already
            // filled starts with submit enabled.
            refreshSmsButtonAndNextStepButton();

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The action bar is cast to ActionBarActivity here and in showActivityTitle, so the host
        // activity must be one.
        super.onActivityCreated(savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar().show();
    }

    private void showActivityTitle() {
        if (!TextUtils.isEmpty(bankInfo.getPageTitle())) {
            ((ActionBarActivity) getActivity()).getSupportActionBar()
                    .setTitle(bankInfo.getPageTitle());
        }
    }

    /**
     * The divider is visible only when the page tip is non-empty and read-only factors exist; in
     * every other case it is gone.
     */
    private void showTitle(View view) {
        TextView titleText = (TextView) view.findViewById(R.id.bankinfo_title);
        if (!TextUtils.isEmpty(bankInfo.getPageTip())) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(bankInfo.getPageTip());
            if(shouldShowTopDivider) {
                getView().findViewById(R.id.bankinfo_container_up_divider).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.bankinfo_container_up_divider).setVisibility(View.GONE);
            }
        } else {
            titleText.setVisibility(View.GONE);
            getView().findViewById(R.id.bankinfo_container_up_divider).setVisibility(View.GONE);
        }
    }

    /**
     * Each agreement gets its own inflated row. The URL goes in the text view's tag so onClick can
     * open it, and checkable rows report changes to onCheckedChanged.
     */
    private void showAgreements() {
        if (!CollectionUtils.isEmpty(bankInfo.getAgreements())) {
            ViewGroup agreementsLayout = (ViewGroup) getView().findViewById(
                    R.id.mpay_agreements_layout);
            for (Agreement agreement : bankInfo.getAgreements()) {
                View agreementView = View.inflate(getActivity(),
                        R.layout.mpay__layout_agreement, null);
                TextView agreementText = (TextView) agreementView.findViewById(R.id.mpay_service_agreement);
                CheckBox checkBox = (CheckBox) agreementView.findViewById(R.id.checkbox);
                if (agreement.canCheck()) {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(agreement.isChecked());
                    checkBox.setOnCheckedChangeListener(this);
                } else {
                    checkBox.setVisibility(View.GONE);
                }
                agreementText.setText(agreement.getName());
                agreementText.setTag(agreement.getUrl());
                agreementText.setOnClickListener(this);
                agreementsLayout.addView(agreementView);
            }
        }

    }

    /**
     * The checkbox's visibility follows checkBindcard, while the whole bind-card section follows
     * isShowBindCard. A hidden section can therefore still hold a visible checkbox, and isNeedBind
     * reads that checkbox.
     */
    private void showBindCardView() {

        if (bankInfo.checkBindcard()) {
            getNeedBindCheckBox().setVisibility(View.VISIBLE);
            getNeedBindCheckBox().setChecked(bankInfo.isNeedBindCard());
        } else {
            getNeedBindCheckBox().setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bankInfo.getBindCardText())) {
            TextView bindCardText = (TextView) getView().findViewById(R.id.bindcard_text);
            bindCardText.setText(bankInfo.getBindCardText());
        }
        getView().findViewById(R.id.mpay_bindcard_layout)
                .setVisibility(bankInfo.isShowBindCard() ? View.VISIBLE : View.GONE);

    }

    /**
     * Defaults to 1 and returns 0 only when the checkbox is visible and unchecked. A hidden
     * checkbox gives 1, and so does a visible checked one.
     */
    private int isNeedBind() {
        int needBindCard = 1;
        if (getNeedBindCheckBox().getVisibility() == View.VISIBLE) {
            if (!getNeedBindCheckBox().isChecked()) {
                needBindCard = 0;
            }
        }
        return needBindCard;
    }

    private CheckBox getNeedBindCheckBox() {
        return (CheckBox) getView().findViewById(R.id.need_bind);
    }

    @Override
    public void onClick(View v) {
        ViewUtils.obtainFocus(v);
        // Any other view with this listener is an agreement text, so its tag holds the URL to
        // open.
        if (v.getId() == R.id.submit_button) {
            AnalyseUtils.mge(bankInfo.getPageTitle(), getString(R.string.mpay__mge_act)
                    + bankInfo.getButtonText());
            nextStep();
        } else {
            String url = (String) v.getTag();
            WebViewActivity.openWithLinkedUrl(getActivity(), url);
        }
    }

    /**
     * The submit button stays disabled after sending until onRequestFinal for tag 3 calls
     * onFinally, which blocks a second submit while one is in flight.
     */
    private void nextStep() {
        params = genParams();
        if (params != null) {
            getView().findViewById(R.id.submit_button).setEnabled(false);
            PayActivity.payOrder(bankInfo.getSubmitUrl(), params, extraDataMap,
                    3, this);
        }
    }

    public void setNextStepButtonState(boolean isEnable) {
        getView().findViewById(R.id.submit_button).setEnabled(isEnable);
    }

    /**
     * Submits from the keyboard only when the submit button is enabled, so the keyboard action
     * follows the same completeness check as a tap.
     */
    @Override
    public void onImeActionDone() {
        if(getView() != null && getView().findViewById(R.id.submit_button).isEnabled()) {
            nextStep();
        }
    }

    /**
     * The generator must be registered before BankInfoItemUtils.showBankFactors, which calls it
     * for each code factor.
     */
    public void showBankFactors(List<List<BankFactor>> factors) {
        // 添加sms的输入组件。
        BankInfoItemUtils.setSMSInfoItemGenerator(new BankInfoItemUtils.SMSInfoItemGenerator() {
            @Override
            public SimpleBankInfoItem getSMSInfoItem(BankFactor factor) {
                SimpleBankInfoItem bankInfoItem;
                // Voice type: mark back to finish the activity, focus the code field, toggle the
                // soft keyboard, hide the voice tip and reset the submit button's side margins.
                if(factor.isVoiceType()) {
                    // 语音服务
                    shouldFinishActivity = true;
                    bankInfoItem = new VoiceCodeInfoItem(getActivity());
                    bankInfoItem.findViewById(R.id.bankinfo_edittext).requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getBaseContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    // 修改语音验证码下方的提示字段的可见性:
                    getView().findViewById(R.id.voice_code_down_tip).setVisibility(View.INVISIBLE);

                    // 调整下 nextstepbutton 的宽度。
                    LinearLayout.LayoutParams params =
                            (LinearLayout.LayoutParams)getView().findViewById(R.id.submit_button).getLayoutParams();
                    // Only the left and right margins are set from the dimension resource; the top
                    // and bottom margins become 0.
                    params.setMargins(getActivity().getResources().
                            getDimensionPixelSize(R.dimen.mpay__submit_button_margin_left_right), 0,
                            getActivity().getResources().
                                    getDimensionPixelSize(R.dimen.mpay__submit_button_margin_left_right), 0);
                    Button button = (Button)getView().findViewById(R.id.submit_button);
                    button.setLayoutParams(params);
                    button.invalidate();

                } else {
                    bankInfoItem = new SMSCodeInfoItem(getActivity());
                }


                // Both branches are cast to SMSCodeInfoItem below, so the voice item must also be
                // an SMSCodeInfoItem for the cast to succeed.
                bankInfoItem.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                ((SMSCodeInfoItem)bankInfoItem).setSMSCodeListener(VerifyBankInfoFragment.this);
                // A code already sent for this factor starts the countdown straight away, so
                // resend waits the full 60 seconds.
                if(factor.isSent()) {
                    startCountDownTimer();
                }
                ((SMSCodeInfoItem)bankInfoItem).setResendButtonTag(factor.getSmscodeUrl());
                return bankInfoItem;
            }
        });
        BankInfoItemUtils.setListener(this);
        BankInfoItemUtils.showBankFactors(getView(), getActivity(), factors);

    }


    /**
     * Reads the editable fields, then adds read-only values and the bind flag. It also copies into
     * extraDataMap any keys the map already holds.
     */
    public Map<Object, Object> genParams() {
        Map<Object, Object> params = BankInfoItemUtils.genParams(getView());
        genReadOnlyParam(params);
        params.put(ARG_NEED_BINDCARD, isNeedBind());
        updateExtraMap(params);
        return params;
    }

    /**
     * Updates only keys extraDataMap already contains and never adds new ones. With extraDataMap
     * {a=1} and params {a=2, b=3}, it becomes {a=2}.
     */
    private void updateExtraMap(Map<Object, Object> currentParams) {
        if(null != currentParams && null != extraDataMap) {
            for (Map.Entry<Object, Object> entry : currentParams.entrySet()) {
                if (extraDataMap.containsKey(entry.getKey())) {
                    extraDataMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    @Override
    public void afterTextChanged(boolean bankCardChanged) {
        // When the card number changes, any code already entered is cleared.
        if (bankCardChanged) {
            clearSMSCode();
        }
        refreshSmsButtonAndNextStepButton();

    }
    @Override
    public void onStart() {
        // The SMS observer's content resolver is started here and stopped in onStop, so it only
        // runs while the fragment is visible.
        super.onStart();
        SMSCodeInfoItem smsCodeInfoItem = getSMSCodeInfoItem();
        if(smsCodeInfoItem != null) {
            smsCodeInfoItem.getSmsObserver().startContentResolver();
        }

    }
    @Override
    public void onStop() {
        SMSCodeInfoItem smsCodeInfoItem = getSMSCodeInfoItem();
        if(smsCodeInfoItem != null) {
            smsCodeInfoItem.getSmsObserver().stopContentResolver();
        }
        super.onStop();
    }

    /**
     * Expects each child of bankinfo_container to be a ViewGroup whose child at index 1 holds the
     * items, and each agreement row to have its CheckBox at index 0. Other layouts would break the
     * casts.
     */
    private void refreshSmsButtonAndNextStepButton() {
        boolean isEnable = true;
        boolean isSMSCodeInfoItem = false;
        if(getView() != null) {
            ViewGroup bankinfoContainer = (ViewGroup)getView()
                    .findViewById(R.id.bankinfo_container);
            for (int i = 0, n = bankinfoContainer.getChildCount(); i < n; i++) {
                // The scan stops at the first item with no content and notes whether that item is
                // the code item. If the empty card item comes before an empty code item,
                // isSMSCodeInfoItem stays false.
                ViewGroup sectionLayout = (ViewGroup) ((ViewGroup) bankinfoContainer.getChildAt(i)).getChildAt(1);
                for (int j = 0, m = sectionLayout.getChildCount(); j < m; j++) {
                    View child = sectionLayout.getChildAt(j);
                    if(child instanceof SimpleBankInfoItem) {
                        if (!((SimpleBankInfoItem) child).hasContent()) {
                            isEnable = false;
                            if(child instanceof SMSCodeInfoItem) {
                                isSMSCodeInfoItem = true;
                            }
                            break;
                        }
                    }
                }
                if(!isEnable) {
                    break;
                }
            }

            // Agreements are checked only after every field has content. An unchecked box counts
            // only while it is visible.
            if (isEnable) {
                ViewGroup agreementContainer = (ViewGroup) getView().findViewById(
                        R.id.mpay_agreements_layout);
                for (int i = 0, n = agreementContainer.getChildCount(); i < n; i++) {
                    CheckBox checkBox = (CheckBox) ((ViewGroup) agreementContainer.getChildAt(i)).getChildAt(0);
                    if (!checkBox.isChecked() && checkBox.getVisibility() == View.VISIBLE) {
                        isEnable = false;
                        break;
                    }
                }
            }
            setNextStepButtonState(isEnable);
            // Passes true when the form is incomplete and the first empty item, if any, is not the
            // code item. Only the code empty gives false, a card field empty gives true, and a
            // fully valid form gives false.
            setSMSCodeButtonState(!isEnable && !isSMSCodeInfoItem);
        }

    }

    private void clearSMSCode() {
        SMSCodeInfoItem smsCodeInfoItem = getSMSCodeInfoItem();
        if(smsCodeInfoItem != null) {
            smsCodeInfoItem.clearSMSCode();
        }
    }

    private void setSMSCodeButtonState(boolean isOtherFactorsEmpty) {
        SMSCodeInfoItem smsCodeInfoItem =getSMSCodeInfoItem();
        if(smsCodeInfoItem != null) {
            smsCodeInfoItem.setResendButtonState(isOtherFactorsEmpty);
        }
    }

    /**
     * Returns the first SMSCodeInfoItem found under the same container layout, or null when the
     * page has no code row.
     */
    private SMSCodeInfoItem getSMSCodeInfoItem() {
        ViewGroup bankinfoContainer = (ViewGroup)getView()
                .findViewById(R.id.bankinfo_container);
        for(int i = 0, n = bankinfoContainer.getChildCount(); i < n; i++) {
            ViewGroup sectionLayout = (ViewGroup) ((ViewGroup) bankinfoContainer.getChildAt(i)).getChildAt(1);
            for(int j = 0, m = sectionLayout.getChildCount(); j < m; j++) {
                View child = sectionLayout.getChildAt(j);
                if(child instanceof SMSCodeInfoItem) {
                    return (SMSCodeInfoItem)child;
                }
            }
        }
        return null;
    }

    /**
     * Called from onRequestFinal for tag 3, so submit is enabled again whether the request
     * succeeded or failed.
     */
    public void onFinally() {
        getView().findViewById(R.id.submit_button).setEnabled(true);
    }

    @Override
    public void sendVerifyCode(String url) {
        // The countdown starts before the request goes out, so resend is timed from the tap and
        // not from the reply.
        startCountDownTimer();
        SendCodeRequestMT request = new SendCodeRequestMT(url, genParams());
        if(extraDataMap != null) {
            request.setExtraData(extraDataMap);
        }
        // Tag 2 sets the reply apart from the submit request, which uses tag 3, in the callbacks
        // below.
        request.exe(this, 2);

        // 语音服务，需要根据 bankInfo 中的 voicetip 来显示下方的提示信息:
        if(!TextUtils.isEmpty(bankInfo.getVoiceCodeTip())) {
            ((TextView)getView().findViewById(R.id.voice_code_down_tip)).setText(bankInfo.getVoiceCodeTip());
            // With a voice tip set, the tip is shown here, and onRequestSucc then skips the toast
            // for the code message.
            getView().findViewById(R.id.voice_code_down_tip).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onRequestStart(int tag) {
        // Only the submit request shows the progress indicator; sending a code shows none.
        if(tag == 3) {
            showProgress();
        }
    }

    @Override
    public void onRequestFinal(int tag) {
        if(tag == 3) {
            hideProgress();
            onFinally();
        }
    }

    @Override
    public void onRequestSucc(int tag, Object data) {
        if(2 == tag) {
            // 如果返回内容为文本信息时，需要提示。
            if(data != null) {
                SMSCodeResult smsCodeResult = (SMSCodeResult) data;
                // The toast shows only when the reply has a message and bankInfo has no voice tip.
                if (smsCodeResult != null && !TextUtils.isEmpty(smsCodeResult.getSmsMessage())
                        && TextUtils.isEmpty(bankInfo.getVoiceCodeTip())) {
                    Toast.makeText(getActivity(), smsCodeResult.getSmsMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        } else if(3 == tag) {
            // isAdded guards against a reply that arrives after the fragment is detached. Merging
            // extraDataMap means its values replace entries with the same key in params.
            if(data != null && isAdded()) {
                if(extraDataMap != null) {
                    params.putAll(extraDataMap);
                }
                callbacks.onDataLoaded((BankInfo)data, params);
            }
        }
    }

    @Override
    public void onRequestException(int tag, Exception e) {
        // Every tag goes to the same handler with a fixed argument of 3, including a failed code
        // request.
        PayExceptionUtils.handleException(getActivity(), e, 3);
    }


    @Override
    public String getPageTrack() {
        // Appends the page title to the parent fragment's track, or failing that the activity's. A
        // parent track of "/a" and a title "b" give "/a/b".
        String selfPageTrack = "/" + bankInfo.getPageTitle();
        if (getParentFragment() instanceof PayBaseFragment) {
            selfPageTrack = ((PayBaseFragment)getParentFragment()).getPageTrack() + selfPageTrack;
        } else if(getActivity() instanceof PayBaseActivity) {
            selfPageTrack = ((PayBaseActivity)getActivity()).getPageTrack() + selfPageTrack;
        }
        return selfPageTrack;
    }

    /**
     * Forwards the remaining seconds to the code row, if there is one, to update its resend
     * display.
     */
    public void onTimerTick(long remianing) {
        SMSCodeInfoItem smsCodeInfoItem = getSMSCodeInfoItem();
        if(smsCodeInfoItem != null) {
            smsCodeInfoItem.onTimerTick(remianing);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        refreshSmsButtonAndNextStepButton();
    }

    /**
     * Runs 60 seconds with a tick every second; cancelling first means starting again restarts
     * from 60 rather than running two timers.
     */
    public void startCountDownTimer() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new ResendCountDownTimer(60 * 1000, 1000);
        countDownTimer.start();
    }

    private void showReadOnlyFactors(List<BankFactor> readOnlyFactors) {
        BankInfoItemUtils.showReadOnlyFactors(getView(), readOnlyFactors, getActivity());
    }

    /**
     * Each read-only row's tag becomes the key and its text the value, trimmed with all spaces
     * removed, so "12 34" is sent as "1234".
     */
    private void genReadOnlyParam(Map<Object, Object> paramsMap) {
        LinearLayout readOnlyContainer = (LinearLayout)getView().findViewById(R.id.read_only_bankinfo_container);
        for(int i = 0; i < readOnlyContainer.getChildCount(); i++) {
            ViewGroup itemContainer = (ViewGroup) readOnlyContainer.getChildAt(i);
            if(paramsMap != null) {
                paramsMap.put(itemContainer.getTag(), ((TextView)itemContainer.findViewById(R.id.readonly_value))
                        .getText().toString().trim().replaceAll(" ", ""));
            }
        }
    }


    @Override
    public boolean onBackPressed() {
        // After a voice-code row has been built, back closes the whole activity and reports the
        // press as handled.
        if(shouldFinishActivity) {
            getActivity().finish();
            return true;
        } else {
            return super.onBackPressed();
        }

    }

    public void showMiddlePageTip() {

        // The second page tip shows only when non-empty; otherwise its view is removed from layout
        // with GONE.
        if (!TextUtils.isEmpty(bankInfo.getPageTip2())) {
            getView().findViewById(R.id.page_tip).setVisibility(View.VISIBLE);
            ((TextView)getView().findViewById(R.id.page_tip)).setText(bankInfo.getPageTip2());
        } else {
            getView().findViewById(R.id.page_tip).setVisibility(View.GONE);
        }
    }

    private void showFootInfo() {
        // Picasso loads the icon asynchronously; a missing icon or text leaves that view as the
        // layout defines it.
        if(bankInfo.getFootInfo() != null) {
            getView().findViewById(R.id.foot_info_container).setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(bankInfo.getFootInfo().getFootIcon())) {
                ImageView imageView = ((ImageView) getView().findViewById(R.id.foot_icon));
                Picasso.with(getActivity()).load(bankInfo.getFootInfo().getFootIcon()).into(imageView);
            }
            if(!TextUtils.isEmpty(bankInfo.getFootInfo().getFootText())) {
                ((TextView)getView().findViewById(R.id.foot_text)).setText(bankInfo.getFootInfo().getFootText());
            }

        } else {
            getView().findViewById(R.id.foot_info_container).setVisibility(View.GONE);
        }
    }



    /**
     * Reports whole seconds left to the PayCallbacks host and not to this fragment's onTimerTick.
     * Integer division turns 59500 ms into 59.
     */
    private class ResendCountDownTimer extends CountDownTimer {
        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The isAdded check skips ticks while the fragment is detached, when callbacks has
            // been cleared to null in onDetach.
            if (isAdded()) {
                callbacks.onTimerTick((millisUntilFinished / 1000));
            }
        }

        @Override
        public void onFinish() {
            if (isAdded()) {
                // Sends -1 when the countdown ends, a value that no tick can produce because ticks
                // are never negative.
                callbacks.onTimerTick(-1);
            }
        }

    }
}
