/*
 * Runs one step of adding a bank card: entering the card number, checking cardholder details,
 * checking an SMS code, or both checks at once, chosen by the page constant in its arguments. It
 * builds its form from the BankInfo factor lists through BankInfoItemUtils. It keeps the submit
 * and resend buttons in step with which items are filled and which visible agreement boxes are
 * ticked. On submit it packs the form into a parameter map and sends the request that matches the
 * current page. Each success pushes a new instance of this fragment for the next page or leaves
 * for the password or card list screens, while failures go to dialogs and shared handlers. A
 * sixty-second resend countdown and the SMS item's observer follow the fragment's lifecycle.
 */
package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.cashier.model.bean.CardBinTip;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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

import com.meituan.android.cashier.activity.MTCCameraActivity;
import com.meituan.android.cashier.fragment.MTCBanksFragment;
import com.meituan.android.cashier.model.bean.Banks;
import com.meituan.android.library.R;
import com.meituan.android.pay.model.bean.Agreement;
import com.meituan.android.pay.model.bean.BankFactor;
import com.meituan.android.pay.model.bean.BankInfo;
import com.meituan.android.pay.utils.BankInfoItemUtils;
import com.meituan.android.pay.utils.CollectionUtils;
import com.meituan.android.pay.utils.UiUtils;
import com.meituan.android.pay.widget.BankCardNumEditText;
import com.meituan.android.pay.widget.EditTextWithClearAndHelpButton;
import com.meituan.android.pay.widget.bankinfoitem.BankCardInfoItem;
import com.meituan.android.pay.widget.bankinfoitem.SMSCodeInfoItem;
import com.meituan.android.pay.widget.bankinfoitem.SimpleBankInfoItem;
import com.meituan.android.paycommon.lib.WebView.WebViewActivity;
import com.meituan.android.paycommon.lib.activity.PayBaseActivity;
import com.meituan.android.paycommon.lib.analyse.AnalyseUtils;
import com.meituan.android.paycommon.lib.assist.PayException;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.paycommon.lib.utils.ImageTypeUtils;
import com.meituan.android.paycommon.lib.utils.ViewUtils;
import com.meituan.android.wallet.bankcard.bankcardlist.BankCardListActivity;
import com.meituan.android.wallet.index.WalletActivity;
import com.meituan.android.wallet.utils.AnnotationUtils;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class CardVerifyFragment extends PayBaseFragment implements View.OnClickListener, EditTextWithClearAndHelpButton.EditTextListener, SMSCodeInfoItem.SendCodeListener, IRequestCallback, CompoundButton.OnCheckedChangeListener {
    private static final String BANK_CARD_NUM = "bankcardNo";
    private static final String ARG_NEED_BINDCARD = "need_bindcard";
    /**
     * Fewest characters the card number needs before the card-number page allows submitting; for
     * example 11 digits keeps the button off and 12 turns the length check on.
     */
    private static final int CARD_NUMBER_LENGTH_LIMIT = 12;
    /**
     * PayException code that makes onRequestException offer a bank-selection dialog instead of the
     * shared error handling.
     */
    private static final int NEED_SELECT_BANK = 120032;
    public static final int REQUEST_FOR_CAMERA = 0;
    private static final int READY_TO_RECONGINZE = 6;
    /**
     * Codes from the card BIN tip request: an unsupported card shows the message in the tip area
     * and blocks submitting, while an unknown card only hides the tip.
     */
    private static final int UNSUPPORTED_CARD = 118050;
    private static final int UNKNOWN_CARD = 118051;
    /**
     * Page constants arrive through the "sms" argument; nextStep, setNextStepButtonState,
     * initSubmitBtnLayoutParam and getBankCardInfoItem all branch on them.
     */
    public static final int PAGE_INFO_AND_SMS = 1;
    public static final int PAGE_INFO = 2;
    public static final int PAGE_SMS = 3;
    public static final int PAGE_INPUT_CARD_NUM = 4;
    /**
     * Tags passed to each request's exe call and handed back to the IRequestCallback methods, so
     * one set of callbacks can tell the responses apart.
     */
    private static final int TAG_VERIFY_INFO_AND_SMS = 0;
    private static final int TAG_VERIFY_INFO = 1;
    private static final int TAG_SEND_SMS = 2;
    private static final int TAG_VERIFY_SMS = 3;
    private static final int TAG_INPUT_NUMBER = 4;
    private static final int TAG_CARD_TIP = 5;
    /**
     * Holds the same string as BANK_CARD_NUM; on the card-number page nextStep reads the entered
     * number from the form map under this key, so the card item must be keyed with it.
     */
    public static final String ARG_BANK_NO = "bankcardNo";
    public static final String ARG_BANK_INFO = "bankInfo";
    public static final String ARG_SMS = "sms";
    /**
     * Replaced on every start and cancelled in onDestroy, so at most one countdown drives the
     * resend button.
     */
    private ResendCountDownTimer countDownTimer;
    private BankInfo bankInfo;
    /**
     * Set in onViewCreated when read-only factors exist, and read by showTitle, so it has to be
     * set before the title is shown.
     */
    private boolean shouldShowUpDivider = false;
    /**
     * Lets only one BIN tip request go out while the number stays at six or more characters; it
     * resets once the number drops below six.
     */
    private boolean hasSentTipReq = false;
    private int currentPage;
    /**
     * Map built by the latest nextStep call.
     */
    private Map<Object, Object> params;
    private String bankCardNo;
    /**
     * Last tip that loaded, shown again by initSubmitBtnLayoutParam when the view is rebuilt.
     */
    private CardBinTip cardBinTip;
    /**
     * This flag and supportCard only gate the submit button on the card-number page; the other
     * pages ignore them.
     */
    private boolean enoughCardNumLength = false;
    private boolean supportCard = true;

    /**
     * The "sms" value is one of the PAGE_ constants, not a message; onCreate reads all three
     * values back from the arguments.
     */
    public static CardVerifyFragment newInstance(BankInfo bankInfo, int sms, String bankNo) {
        CardVerifyFragment f = new CardVerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_BANK_INFO, bankInfo);
        bundle.putInt(ARG_SMS, sms);
        bundle.putString(ARG_BANK_NO, bankNo);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments bankInfo stays null, and onViewCreated then builds nothing on the
        // inflated layout.
        if (getArguments() != null) {
            bankInfo = (BankInfo) getArguments().getSerializable(ARG_BANK_INFO);
            currentPage = getArguments().getInt(ARG_SMS);
            bankCardNo = getArguments().getString(ARG_BANK_NO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mapy__fragment_verify_bankinfo, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here: the button and agreements are set first, the divider flag before
        // showTitle, and the button refresh comes last so it sees every built item and agreement
        // box.
        if (bankInfo != null) {
            showActivityTitle();
            Button submitBtn = (Button) view.findViewById(R.id.submit_button);
            submitBtn.setText(bankInfo.getButtonText());
            submitBtn.setOnClickListener(this);
            initSubmitBtnLayoutParam();
            ViewUtils.dealButtonProviderResource(getActivity(), submitBtn);
            showAgreements();
            showBindCardView();
            // Returning false leaves the touch to the normal handling; the only side effect is
            // hiding the keyboard when the user taps outside a field.
            view.findViewById(R.id.content).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    UiUtils.hideKeyBoard(getActivity());
                    return false;
                }
            });
            // Read-only factors come from the same nested lists as the editable ones and appear in
            // their own container above them.
            List<List<BankFactor>> bankFactor = bankInfo.getFactors();
            List<BankFactor> readOnlyFactors = BankInfoItemUtils.generateReadOnlyList(bankFactor);
            if (!CollectionUtils.isEmpty(readOnlyFactors)) {
                shouldShowUpDivider = true;
            }
            showTitle(view);
            showReadOnlyFactors(readOnlyFactors);
            showMiddlePageTip();
            showBankFactors(bankFactor);
            showFootInfo();
            refreshSmsButtonAndNextStepButton();
        }
    }

    /**
     * The host must be an ActionBarActivity for this cast; an empty page title leaves the existing
     * title as it is.
     */
    private void showActivityTitle() {
        if (!TextUtils.isEmpty(bankInfo.getPageTitle())) {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(bankInfo.getPageTitle());
        }
    }

    /**
     * The upper divider shows only when a page tip exists and read-only factors were found;
     * without a tip, both the tip and the divider are hidden.
     */
    private void showTitle(View view) {
        TextView titleText = (TextView) view.findViewById(R.id.bankinfo_title);
        if (!TextUtils.isEmpty(bankInfo.getPageTip())) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(bankInfo.getPageTip());
            if (shouldShowUpDivider) {
                getView().findViewById(R.id.bankinfo_container_up_divider).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.bankinfo_container_up_divider).setVisibility(View
                        .GONE);
            }
        } else {
            titleText.setVisibility(View.GONE);
            getView().findViewById(R.id.bankinfo_container_up_divider).setVisibility(View.GONE);
        }
    }

    /**
     * Each agreement gets its own row; its text carries the link URL as its tag, which onClick
     * opens. The refresh method reads each row's first child as its checkbox, so the row layout
     * must keep that order.
     */
    private void showAgreements() {
        if (!CollectionUtils.isEmpty(bankInfo.getAgreements())) {
            ViewGroup agreementsLayout = (ViewGroup) (getView().findViewById(R.id.mpay_agreements_layout));
            for (Agreement agreement : bankInfo.getAgreements()) {
                View agreementView = View.inflate(getActivity(), R.layout.mpay__layout_agreement, null);
                TextView agreementText = (TextView) agreementView.findViewById(R.id.mpay_service_agreement);
                CheckBox checkBox = (CheckBox) agreementView.findViewById(R.id.checkbox);
                if (agreement.canCheck()) {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(agreement.isChecked());
                    checkBox.setOnCheckedChangeListener(this);
                } else {
                    // An agreement that cannot be checked hides its box, and the refresh method
                    // skips hidden boxes, so such an agreement never blocks submitting.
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
     * The box state and the row's visibility come from separate flags, so a box hidden by
     * isShowBindCard can still be checked and still add need_bindcard to the request.
     */
    private void showBindCardView() {
        getNeedBindCheckBox().setChecked(bankInfo.isNeedBindCard());
        getView().findViewById(R.id.mpay_bindcard_layout).setVisibility(bankInfo.isShowBindCard() ? View.VISIBLE : View.GONE);
    }

    private boolean isNeedBind() {
        return getNeedBindCheckBox().isChecked();
    }

    private CheckBox getNeedBindCheckBox() {
        return (CheckBox) getView().findViewById(R.id.need_bind);
    }

    /**
     * The listener is set on the submit button and on the agreement texts; any view other than the
     * submit button is treated as an agreement text whose tag is its URL.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_button) {
            AnalyseUtils.mge(bankInfo.getPageTitle(), getString(R.string.mpay__mge_act) + bankInfo.getButtonText());
            nextStep();
        } else {
            String url = (String) v.getTag();
            WebViewActivity.openWithLinkedUrl(getActivity(), url);
        }
    }

    /**
     * The submit button is disabled at once to block repeat taps; the refresh in onRequestFinal
     * turns it back on if the form is still complete. A null map sends nothing.
     */
    private void nextStep() {
        params = genParams();
        if (params != null) {
            getView().findViewById(R.id.submit_button).setEnabled(false);
            if (currentPage == PAGE_INFO) {
                new CardVerifyInfoRequest(params, bankCardNo).exe(this, TAG_VERIFY_INFO);
            } else if (currentPage == PAGE_SMS) {
                new CardVerifySMSRequest(params, bankCardNo).exe(this, TAG_VERIFY_SMS);
            } else if (currentPage == PAGE_INFO_AND_SMS) {
                new CardVerifyInfoAndSmsRequest(params, bankCardNo).exe(this, TAG_VERIFY_INFO_AND_SMS);
            } else if (currentPage == PAGE_INPUT_CARD_NUM) {
                // The card number typed on this page is stored here and on the host, which must be
                // a CardVerifyActivity. Later pages receive it through newInstance and pass it to
                // their requests.
                bankCardNo = params.get(ARG_BANK_NO).toString();
                ((CardVerifyActivity) getActivity()).bankCardNo = bankCardNo;
                new CardStartBindRequest(params).exe(this, TAG_INPUT_NUMBER);
            }
        }
    }

    /**
     * On the card-number page, enabling also needs enough digits and a card not marked
     * unsupported. For example, a complete form with 16 digits but an unsupported card stays
     * disabled. Other pages use the value as given.
     */
    public void setNextStepButtonState(boolean enable) {
        if (currentPage == PAGE_INPUT_CARD_NUM) {
            if (enable && enoughCardNumLength && supportCard) {
                enable = true;
            } else {
                enable = false;
            }
        }
        getView().findViewById(R.id.submit_button).setEnabled(enable);
    }

    /**
     * The keyboard's done action submits only when the button is already enabled, so it follows
     * the same rules as a tap.
     */
    @Override
    public void onImeActionDone() {
        if (getView() != null) {
            if (getView().findViewById(R.id.submit_button).isEnabled()) {
                nextStep();
            }
        }
    }

    /**
     * The listener and both generators are registered with BankInfoItemUtils before it builds the
     * items, so the SMS and card-number items it creates call back into this fragment.
     */
    private void showBankFactors(List<List<BankFactor>> bankFactorList) {
        BankInfoItemUtils.setListener(this);
        BankInfoItemUtils.setSMSInfoItemGenerator(new BankInfoItemUtils.SMSInfoItemGenerator() {
            @Override
            public SimpleBankInfoItem getSMSInfoItem(BankFactor bankFactor) {
                SimpleBankInfoItem infoView = new SMSCodeInfoItem(getActivity());
                infoView.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                ((SMSCodeInfoItem) infoView).setSMSCodeListener(CardVerifyFragment.this);
                // If the server reports the code as already sent, the countdown starts at once so
                // the resend button begins locked.
                if (bankFactor.isSent()) {
                    startCountDownTimer();
                }
                ((SMSCodeInfoItem) infoView).setResendButtonTag(bankFactor.getSmscodeUrl());
                return infoView;
            }
        });
        BankInfoItemUtils.setBankCardInfoItem(new BankInfoItemUtils.BankCardInfoItemGenerator() {
            @Override
            public BankCardInfoItem getBankCardInfoItem() {
                return CardVerifyFragment.this.getBankCardInfoItem();
            }
        });
        BankInfoItemUtils.showBankFactors(getView(), getActivity(), bankFactorList);
    }

    /**
     * Editable values come from the form, and read-only values are added under their row tags.
     * need_bindcard is added only when the box is checked, so the key is absent instead of false.
     */
    private Map<Object, Object> genParams() {
        Map<Object, Object> params = BankInfoItemUtils.genParams(getView());
        genReadOnlyParam(params);
        if (isNeedBind()) {
            params.put(ARG_NEED_BINDCARD, isNeedBind());
        }
        return params;
    }

    /**
     * A clear action on any field also wipes the SMS code, then the buttons are recomputed.
     */
    @Override
    public void afterTextChanged(boolean isClear) {
        if (isClear) {
            clearSMSCode();
        }
        refreshSmsButtonAndNextStepButton();
    }

    /**
     * The SMS item's observer runs only between onStart and onStop; pages without an SMS item skip
     * this.
     */
    @Override
    public void onStart() {
        super.onStart();
        SMSCodeInfoItem smsCodeInfoItem = getSMSCodeInfoItem();
        if (smsCodeInfoItem != null) {
            smsCodeInfoItem.getSmsObserver().startContentResolver();
        }
    }

    @Override
    public void onStop() {
        SMSCodeInfoItem smsCodeInfoItem = getSMSCodeInfoItem();
        if (smsCodeInfoItem != null) {
            smsCodeInfoItem.getSmsObserver().stopContentResolver();
        }
        super.onStop();
    }

    /**
     * Scans every section in order and stops at the first item with no content, which disables the
     * next step. The resend button is disabled while that first missing item is not the SMS code
     * field, and enabled once every other field is filled.
     */
    private void refreshSmsButtonAndNextStepButton() {
        boolean isNextStepEnable = true;
        boolean isSmsPage = false;
        if (getView() != null) {
            ViewGroup bankinfoContainer = (ViewGroup) getView().findViewById(R.id.bankinfo_container);
            // Each child of the container is a section; both this loop and getSMSCodeInfoItem
            // depend on that two-level layout.
            for (int i = 0, n = bankinfoContainer.getChildCount(); i < n; ++i) {
                // the second child of each section holds the input items
                ViewGroup innerContainer = (ViewGroup) bankinfoContainer.getChildAt(i);
                innerContainer = (ViewGroup) innerContainer.getChildAt(1);
                for (int j = 0, m = innerContainer.getChildCount(); j < m; ++j) {
                    View item = innerContainer.getChildAt(j);
                    if (item instanceof SimpleBankInfoItem) {
                        SimpleBankInfoItem infoItem = (SimpleBankInfoItem) item;
                        if (!infoItem.hasContent()) {
                            isNextStepEnable = false;
                            if (infoItem instanceof SMSCodeInfoItem) {
                                isSmsPage = true;
                            }
                            break;
                        }
                    }
                }
                if (!isNextStepEnable) {
                    break;
                }
            }
            // Agreements are checked only once every input item has content; a ticked box never
            // makes up for an empty field.
            if (isNextStepEnable) {
                ViewGroup agreementContainer = (ViewGroup) (getView().findViewById(R.id.mpay_agreements_layout));
                for (int i = 0, n = agreementContainer.getChildCount(); i < n; ++i) {
                    CheckBox checkBox = (CheckBox) (((ViewGroup) agreementContainer.getChildAt(i)).getChildAt(0));
                    if (!checkBox.isChecked() && checkBox.getVisibility() == View.VISIBLE) {
                        isNextStepEnable = false;
                        break;
                    }
                }
            }
            setNextStepButtonState(isNextStepEnable);
            // Traced: if the first empty item is the phone field, the argument is true && true, so
            // resend is enabled; if the SMS code is the first empty item, it is true && false, so
            // disabled; a complete form gives false.
            setSMSCodeButtonState(!isNextStepEnable && !isSmsPage);
        }
    }

    private void clearSMSCode() {
        SMSCodeInfoItem smsCodeInfoItem = getSMSCodeInfoItem();
        if (smsCodeInfoItem != null) {
            smsCodeInfoItem.clearSMSCode();
        }
    }

    private void setSMSCodeButtonState(boolean enable) {
        SMSCodeInfoItem smsCodeInfoItem = getSMSCodeInfoItem();
        if (smsCodeInfoItem != null) {
            smsCodeInfoItem.setResendButtonState(enable);
        }
    }

    /**
     * Returns the first SMS item in the same section layout, or null when the page has none;
     * getView() must not be null when this is called.
     */
    private SMSCodeInfoItem getSMSCodeInfoItem() {
        ViewGroup bankinfoContainer = (ViewGroup) getView().findViewById(R.id.bankinfo_container);
        for (int i = 0, n = bankinfoContainer.getChildCount(); i < n; ++i) {
            ViewGroup innerContainer = (ViewGroup) bankinfoContainer.getChildAt(i);
            innerContainer = (ViewGroup) innerContainer.getChildAt(1);
            for (int j = 0, m = innerContainer.getChildCount(); j < m; ++j) {
                View item = innerContainer.getChildAt(j);
                if (item instanceof SMSCodeInfoItem) {
                    return (SMSCodeInfoItem) item;
                }
            }
        }
        return null;
    }

    /**
     * The countdown starts before the request goes out, so the resend button locks at once; the
     * request sends only the stored card number, and its message appears as a toast on success.
     */
    @Override
    public void sendVerifyCode(String smsUrl) {
        startCountDownTimer();
        new CardSendSMSRequest(bankCardNo).exe(CardVerifyFragment.this, TAG_SEND_SMS);
    }

    /**
     * Only the three verify requests show the progress indicator; sending an SMS, starting the
     * bind and fetching the BIN tip run without it.
     */
    @Override
    public void onRequestStart(int tag) {
        if (tag == TAG_VERIFY_INFO || tag == TAG_VERIFY_SMS || tag == TAG_VERIFY_INFO_AND_SMS) {
            showProgress();
        }
    }

    /**
     * The refresh after every request, whatever its outcome, turns back on the submit button that
     * nextStep disabled, provided the form is still complete.
     */
    @Override
    public void onRequestFinal(int tag) {
        if (tag == TAG_VERIFY_INFO || tag == TAG_VERIFY_SMS || tag == TAG_VERIFY_INFO_AND_SMS) {
            hideProgress();
        }
        refreshSmsButtonAndNextStepButton();
    }

    @Override
    public void onRequestSucc(int tag, Object result) {
        // A sent-code result with no message shows nothing.
        if (TAG_SEND_SMS == tag) {
            CardSendSMS smsCodeResult = (CardSendSMS) result;
            if (smsCodeResult != null && !TextUtils.isEmpty(smsCodeResult.getSmsMessage())) {
                DialogUtils.showToast(getActivity(), smsCodeResult.getSmsMessage());
            }
        } else if (TAG_VERIFY_INFO == tag) {
            // Info checked: the response is converted into a BankInfo and the SMS page is pushed
            // with the same card number. A failed conversion goes to onRequestException as a data
            // error and reaches the shared handlers.
            CardStartBind result2 = (CardStartBind) result;
            try {
                BankInfo bankInfo = (BankInfo) AnnotationUtils.transformEntity(result2, BankInfo.class);
                // commitAllowingStateLoss lets the transaction run even if the response arrives
                // after the activity saved its state.
                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.content, CardVerifyFragment.newInstance(bankInfo, PAGE_SMS, bankCardNo)).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                onRequestException(tag, ExceptionUtils.getDataErrorException(getActivity()));
            }
        } else if (TAG_VERIFY_SMS == tag || TAG_VERIFY_INFO_AND_SMS == tag) {
            // With no payment password yet, the user goes on to set one with the card number;
            // otherwise the card list is brought to the front, with campaign info when the server
            // sends any, and a toast only when it does not.
            CardVerifySMS result2 = (CardVerifySMS) result;
            if (!result2.isIfPasswordSet()) {
                DialogUtils.showToast(getActivity(), result2.getPageMessage());
                Intent intent = new Intent(getActivity(), CardSetPasswordActivity.class);
                intent.putExtra("args_bank_card_no", bankCardNo);
                startActivity(intent);
            } else {
                if (result2.getCampaignInfo() == null) {
                    DialogUtils.showToast(getActivity(), result2.getPageMessage());
                    BankCardListActivity.clearTopToSelf(getActivity());
                } else {
                    BankCardListActivity.clearTopToSelfWithInfo(getActivity(), result2.getCampaignInfo());
                }
            }
        } else if (TAG_INPUT_NUMBER == tag) {
            CardStartBind result2 = (CardStartBind) result;
            try {
                BankInfo bankInfo = (BankInfo) AnnotationUtils.transformEntity(result2, BankInfo.class);
                // A registProcess of 1 sends the user to the combined info-and-SMS page; any other
                // value goes to the info-only page.
                if (1 == bankInfo.getRegistProcess()) {
                    getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.content, CardVerifyFragment.newInstance(bankInfo, PAGE_INFO_AND_SMS, bankCardNo)).addToBackStack(null).commitAllowingStateLoss();
                } else {
                    getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.content, CardVerifyFragment.newInstance(bankInfo, PAGE_INFO, bankCardNo)).addToBackStack(null).commitAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                onRequestException(tag, ExceptionUtils.getDataErrorException(getActivity()));
            }
        } else if (TAG_CARD_TIP == tag) {
            // A tip only marks the card as supported and is shown when the result is not null.
            if (result == null) {
                return;
            }
            supportCard = true;
            cardBinTip = (CardBinTip) result;
            showBankInfoView(cardBinTip);
        }
    }

    @Override
    public void onRequestException(int tag, Exception e) {
        // BIN tip errors only change the tip area and never reach the shared handlers; any other
        // code on that request is ignored.
        if (tag == TAG_CARD_TIP) {
            if (e instanceof PayException) {
                if (((PayException) e).getCode() == UNSUPPORTED_CARD) {
                    // Marking the card unsupported takes effect on the button when onRequestFinal
                    // runs the refresh right after this callback.
                    supportCard = false;
                    getView().findViewById(R.id.bank_tips).setVisibility(View.VISIBLE);
                    ((TextView) getView().findViewById(R.id.bank_name)).setTextColor(getResources().getColor(R.color.cashier__cannot_know_bank));
                    ((TextView) getView().findViewById(R.id.bank_name)).setText(((PayException) e).getMessage());
                    getView().findViewById(R.id.bank_icon).setVisibility(View.GONE);
                } else if (((PayException) e).getCode() == UNKNOWN_CARD) {
                    hideBankInfoView();
                }
            }
        } else {
            if (e instanceof PayException) {
                PayException payException = (PayException) e;
                if (payException.getCode() == NEED_SELECT_BANK) {
                    // Confirming opens a bank list fragment that converts BankList results into
                    // Banks, where a failed conversion yields null. Cancelling only closes the
                    // dialog, and the early return skips the shared handlers.
                    DialogUtils.showDialogWithButton(getActivity(), "", payException.getMessage(), 0, getString(R.string.wallet__select_bank), getString(R.string.wallet__btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int w) {
                            BanksRequest request = new BanksRequest();
                            MTCBanksFragment mtcBanksFragment = MTCBanksFragment.newInstance(0.01);
                            mtcBanksFragment.setBanksRequest(request);
                            mtcBanksFragment.setBanksGenerator(new MTCBanksFragment.BanksGenerator() {
                                @Override
                                public Banks getBanks(Object result) {
                                    Banks banks = null;
                                    if (result instanceof BankList) {
                                        try {
                                            banks = (Banks) AnnotationUtils.transformEntity((BankList) result, Banks.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ExceptionUtils.getDataErrorException(getActivity());
                                        }
                                    }
                                    return banks;
                                }
                            });
                            getFragmentManager().beginTransaction().replace(R.id.content, mtcBanksFragment).addToBackStack(null).commitAllowingStateLoss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    return;
                }
            }
            // Card-specific handling runs first; the shared handler with WalletActivity runs only
            // when CardExceptionUtil reports it did not handle the error.
            if (!CardExceptionUtil.handleException(getActivity(), e)) {
                ExceptionUtils.handleException(getActivity(), e, WalletActivity.class);
            }
        }
    }

    /**
     * Turns milliseconds left into whole seconds for the SMS item, for example 59000 into 59, and
     * sends -1 when the time runs out. The isAdded checks keep a detached fragment from touching
     * views.
     */
    private class ResendCountDownTimer extends CountDownTimer {
        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (isAdded()) {
                CardVerifyFragment.this.onTimerTick(millisUntilFinished / 1000);
            }
        }

        @Override
        public void onFinish() {
            if (isAdded()) {
                CardVerifyFragment.this.onTimerTick(-1);
            }
        }
    }

    public void onTimerTick(long seconds) {
        SMSCodeInfoItem smsCodeInfoItem = getSMSCodeInfoItem();
        if (smsCodeInfoItem != null) {
            smsCodeInfoItem.onTimerTick(seconds);
        }
    }

    /**
     * Any running countdown is cancelled first, so a resend restarts the full 60000 ms with one
     * tick every 1000 ms.
     */
    public void startCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new ResendCountDownTimer(60000L, 1000);
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Joins the parent fragment's track, or else the activity's, with "/" and the page title; for
     * example, "/wallet" and "Verify" give "/wallet/Verify". A null bankInfo gives just "/".
     */
    @Override
    public String getPageTrack() {
        String selfPageTrack = "/" + (bankInfo == null ? "" : bankInfo.getPageTitle());
        if (getParentFragment() instanceof PayBaseFragment) {
            selfPageTrack = ((PayBaseFragment) getParentFragment()).getPageTrack() + selfPageTrack;
        } else if (getActivity() instanceof PayBaseActivity) {
            selfPageTrack = ((PayBaseActivity) getActivity()).getPageTrack() + selfPageTrack;
        }
        return selfPageTrack;
    }

    private void showReadOnlyFactors(List<BankFactor> readOnlyFactorList) {
        BankInfoItemUtils.showReadOnlyFactors(getView(), readOnlyFactorList, getActivity());
    }

    /**
     * Each read-only row's tag is its key, and its shown value is trimmed with all spaces removed,
     * so "6222 0000" is sent as "62220000".
     */
    private void genReadOnlyParam(Map<Object, Object> params) {
        LinearLayout readOnlyContainer = (LinearLayout) getView().findViewById(R.id.read_only_bankinfo_container);
        for (int i = 0; i < readOnlyContainer.getChildCount(); i++) {
            ViewGroup container = (ViewGroup) readOnlyContainer.getChildAt(i);
            if (params != null) {
                params.put(container.getTag(), ((TextView) container.findViewById(R.id.readonly_value)).getText().toString().trim().replaceAll(" ", ""));
            }
        }
    }

    /**
     * An empty second tip hides the middle tip view completely.
     */
    public void showMiddlePageTip() {
        if (!TextUtils.isEmpty(bankInfo.getPageTip2())) {
            getView().findViewById(R.id.page_tip).setVisibility(View.VISIBLE);
            ((TextView) (getView().findViewById(R.id.page_tip))).setText(bankInfo.getPageTip2());
        } else {
            getView().findViewById(R.id.page_tip).setVisibility(View.GONE);
        }
    }

    /**
     * Only a successful camera result with data opens the recognition page with the photo and the
     * recognized number; a cancel or empty result leaves this page unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FOR_CAMERA) {
            getActivity();
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bitmap picture = data.getParcelableExtra("photo");
                    String cardNum = data.getStringExtra("cardNum");
                    CardNumRecognitionFragment cardNumRecognitionFragment = CardNumRecognitionFragment.newInstance(picture, cardNum);
                    getFragmentManager().beginTransaction().replace(R.id.content, cardNumRecognitionFragment).addToBackStack(null).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Sets the name back to the normal color, undoing the unsupported-card color. A tip without an
     * icon keeps the icon's earlier visibility, so an icon hidden for an unsupported card stays
     * hidden.
     */
    private void showBankInfoView(CardBinTip cardBinTip) {
        getView().findViewById(R.id.bank_tips).setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(cardBinTip.getIcon())) {
            getView().findViewById(R.id.bank_icon).setVisibility(View.VISIBLE);
            Picasso.with(getActivity().getApplicationContext()).load(ImageTypeUtils.getWebpUrl(cardBinTip.getIcon())).into((ImageView) getView().findViewById(R.id.bank_icon));
        }
        if (!TextUtils.isEmpty(cardBinTip.getName())) {
            ((TextView) getView().findViewById(R.id.bank_name)).setTextColor(getResources().getColor(R.color.cashier__bank_name));
            ((TextView) getView().findViewById(R.id.bank_name)).setText(cardBinTip.getName());
        }
    }

    /**
     * INVISIBLE keeps the tip's space in the layout, so the submit button below does not jump when
     * the tip appears or hides.
     */
    private void hideBankInfoView() {
        getView().findViewById(R.id.bank_tips).setVisibility(View.INVISIBLE);
    }

    /**
     * On the card-number page only, the tip starts hidden and the button gets a top margin that
     * leaves room for it. A tip cached before the view was rebuilt, as when returning through the
     * back stack, is shown again.
     */
    private void initSubmitBtnLayoutParam() {
        if (currentPage == PAGE_INPUT_CARD_NUM) {
            hideBankInfoView();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getView().findViewById(R.id.submit_button).getLayoutParams();
            lp.setMargins(getResources().getDimensionPixelSize(R.dimen.wallet__verify_card_info_button_margin_left_and_right), getResources().getDimensionPixelSize(R.dimen.wallet__verify_card_info_button_margin_top_with_card_tip), getResources().getDimensionPixelSize(R.dimen.wallet__verify_card_info_button_margin_left_and_right), 0);
            getView().findViewById(R.id.submit_button).setLayoutParams(lp);
            getView().findViewById(R.id.submit_button).requestLayout();
            if (cardBinTip != null) {
                showBankInfoView(cardBinTip);
            }
        }
    }

    /**
     * The camera help button appears only when the server allows scanning and the device reports a
     * camera; its result comes back through onActivityResult with REQUEST_FOR_CAMERA, and
     * returning true marks the click as handled.
     */
    private BankCardInfoItem getBankCardInfoItem() {
        BankCardInfoItem infoView = new BankCardInfoItem(getActivity());
        if (bankInfo.isScancardAvailable() && getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            infoView.setDrawableHelpButton(getResources().getDrawable(R.drawable.cashier__camera));
            infoView.setOnClickHelpButton(new EditTextWithClearAndHelpButton.ClickHelpButtonListener() {
                @Override
                public boolean onClickHelpButton() {
                    UiUtils.hideKeyBoard(getActivity());
                    Intent intent = new Intent(getActivity(), MTCCameraActivity.class);
                    CardVerifyFragment.this.startActivityForResult(intent, REQUEST_FOR_CAMERA);
                    return true;
                }
            });
        }
        if (currentPage == PAGE_INPUT_CARD_NUM) {
            infoView.setAfterTextChangedListener(new BankCardNumEditText.AfterTextChanged() {
                @Override
                public void afterTextChanged(String bankNumberStr) {
                    // the card BIN tip is requested once the first six digits are entered
                    if (bankNumberStr.length() == 6 && !hasSentTipReq) {
                        new CardBinTipRequest(bankNumberStr).exe(CardVerifyFragment.this, TAG_CARD_TIP);
                        hasSentTipReq = true;
                    }
                    // Typing "622202" sends one tip request, deleting back to "62220" hides the
                    // tip and allows a new request, and 12 or more characters set the length flag
                    // that setNextStepButtonState checks.
                    if (bankNumberStr.length() < 6) {
                        hideBankInfoView();
                        hasSentTipReq = false;
                    }
                    if (bankNumberStr.length() >= CARD_NUMBER_LENGTH_LIMIT) {
                        enoughCardNumLength = true;
                    } else {
                        enoughCardNumLength = false;
                    }
                }
            });
            // On the card-number page the field takes focus and the soft keyboard is toggled so
            // typing can start at once.
            infoView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return infoView;
    }

    /**
     * Without foot info the whole footer is hidden; with it, an empty icon or text leaves that
     * part of the footer as the layout defines it.
     */
    private void showFootInfo() {
        if (bankInfo.getFootInfo() != null) {
            getView().findViewById(R.id.foot_info_container).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bankInfo.getFootInfo().getFootIcon())) {
                ImageView imageView = (ImageView) getView().findViewById(R.id.foot_icon);
                Picasso.with(getActivity()).load(bankInfo.getFootInfo().getFootIcon()).into(imageView);
            }
            if (!TextUtils.isEmpty(bankInfo.getFootInfo().getFootText())) {
                ((TextView) getView().findViewById(R.id.foot_text)).setText(bankInfo.getFootInfo().getFootText());
            }
        } else {
            getView().findViewById(R.id.foot_info_container).setVisibility(View.GONE);
        }
    }

    /**
     * Only agreement checkboxes register this listener, so ticking or unticking one recomputes
     * both buttons; the bind-card box does not.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        refreshSmsButtonAndNextStepButton();
    }
}
