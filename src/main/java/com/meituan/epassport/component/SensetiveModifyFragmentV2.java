/*
 * Shows a dialog that asks a signed-in user to edit the account login, shop name or contact fields
 * that a NeedChangeModel flags, and then submit the edits, skip, or log out. onCreate reads the
 * TokenBaseModel from the "user" argument and records hashes of the starting values. onViewCreated
 * shows only the flagged rows, and each text change re-runs checkHashChanged, so the modify button
 * is enabled only when every flagged field differs from its start. Tapping modify validates with
 * preCheckModify, builds parameters with getModifyParams and hands them to the presenter, whose
 * outcome comes back through onSuccess or onFail. On success or skip, the model is saved with
 * UserSessionStore and passed to dialogListener before the dialog closes.
 */
package com.meituan.epassport.component;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.EpassportManager;
import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.core.extra.UiUtils;
import com.meituan.epassport.core.extra.UserSessionStore;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.libcore.networkv2.model.AccountInfo;
import com.meituan.epassport.libcore.networkv2.model.NeedChangeModel;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.utils.EmojiFilter;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

import java.util.HashMap;

/**
 * @Description 敏感词修改第二版页面
 */
public class SensetiveModifyFragmentV2 extends SimpleDialogFragment implements TextWatcher, SensitiveModifyContract.ModifyView {

    static {
        PaladinResources.register("fef0261796f2decae7280a1f17a0b4c9");
    }

    private static final String TAG = "SenseModify";

    private EditText etAccount;
    private EditText etShopName;
    private EditText etContactName;
    private TextView tvHintShopname;
    private TextView tvHintLogin;
    private TextView tvHintContact;
    private Button btnModify;
    private LinearLayout lvAccountWrapper;
    private LinearLayout lvShopWrapper;
    private LinearLayout lvContactWrapper;
    private TextView skipBtn;

    /**
     * Hashes of the starting login, shop name and contact, taken in onCreate. A null or empty
     * value is stored as 0, which equals the hash of an empty string, so a field that started
     * empty and is still empty counts as unchanged.
     */
    private int preAccountHash = 0;
    private int preShopNameHash = 0;
    private int preContactNameHash = 0;

    /**
     * Session model read from the "user" argument. Later methods read it without a null check and
     * rely on onViewCreated dismissing the dialog when the model, its NeedChangeModel or its
     * account info is missing.
     */
    private TokenBaseModel model;
    private SensitiveModifyPresenter presenter;

    private SimpleActionBar mToolbar;

    /**
     * With resize mode, an open soft keyboard resizes the dialog window instead of covering it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a model, its NeedChangeModel and its account info, no row could be filled, so
        // the dialog closes before any view is bound or any listener is attached.
        if (model == null || model.getNeedChange() == null || model.getBizAcct() == null) {
            dismiss();
            return;
        }

        mToolbar = (SimpleActionBar) view.findViewById(R.id.weak_action_bar);
        lvAccountWrapper = (LinearLayout) view.findViewById(R.id.lv_account_wrapper);
        tvHintLogin = (TextView) view.findViewById(R.id.tv_hint_login);
        lvShopWrapper = (LinearLayout) view.findViewById(R.id.lv_shop_wrapper);
        tvHintShopname = (TextView) view.findViewById(R.id.tv_hint_shopname);
        lvContactWrapper = (LinearLayout) view.findViewById(R.id.lv_contact_wrapper);
        tvHintContact = (TextView) view.findViewById(R.id.tv_hint_contact);
        etAccount = (EditText) view.findViewById(R.id.et_account);
        etContactName = (EditText) view.findViewById(R.id.et_contact);
        etShopName = (EditText) view.findViewById(R.id.et_shopname);

        NeedChangeModel needChange = model.getNeedChange();

        // The login row serves two flags, a login that must change and a login flagged as a
        // repetition; either one makes it visible.
        lvAccountWrapper
                .setVisibility(needChange.isNeedChangeLogin() || needChange.isNeedChangeRepetition() ? View.VISIBLE : View.GONE);
        lvShopWrapper.setVisibility(needChange.isNeedChangeName() ? View.VISIBLE : View.GONE);
        lvContactWrapper.setVisibility(needChange.isNeedChangeContact() ? View.VISIBLE : View.GONE);

        AccountInfo bizAcct = model.getBizAcct();
        // Null values become empty text, so the fields never show the word null.
        etShopName.setText(bizAcct.getName() == null ? "" : bizAcct.getName());
        etAccount.setText(bizAcct.getLogin() == null ? "" : bizAcct.getLogin());
        etContactName.setText(bizAcct.getContact() == null ? "" : bizAcct.getContact());

        // Places the caret after the prefilled text; a null value gives position 0.
        etShopName.setSelection(bizAcct.getName()== null ? 0 : bizAcct.getName().length());
        etAccount.setSelection(bizAcct.getLogin()== null ? 0 : bizAcct.getLogin().length());
        etContactName.setSelection(bizAcct.getContact()== null ? 0 : bizAcct.getContact().length());

        btnModify = (Button) view.findViewById(R.id.btn_modify);
        btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only when preCheckModify passes; otherwise it has already shown a toast
                // for the first failing field.
                if (preCheckModify()) {
                    HashMap<String, String> map = getModifyParams();
                    presenter.modifySensitive(map);
                }
            }
        });

        skipBtn = (TextView) view.findViewById(R.id.skipBtn);
        skipBtn.setOnClickListener(SensitiveModifyClickListener.create(this));
        // Skip shows only when the login is flagged as a repetition but not as needing change. For
        // example, isNeedChangeLogin false with isNeedChangeRepetition true shows it, while any
        // case with isNeedChangeLogin true hides it.
        skipBtn.setVisibility(needChange.isNeedChangeLogin() ? View.GONE : needChange.isNeedChangeRepetition() ? View.VISIBLE : View.GONE);

        // The back arrow logs out instead of going back. The dialog is dismissed right after the
        // logout call returns, without waiting for either callback, and a logout failure does
        // nothing.
        mToolbar.setLeftImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAlive()) {
                    return;
                }
                EPassportSDK.getInstance().logout(getActivity(), new EPassportSDK.ILogoutCallback() {
                    @Override
                    public void onLogoutFailure(String error) {
                    }

                    @Override
                    public void onLogoutSuccess() {
                        ToastUtils.show(EpassportManager.context, StringUtils.getString(R.string.epassport_error_force_logout), mToolbar);
                    }
                });
                if (isAlive()){
                    dismissAllowingStateLoss();
                }
            }
        });
        // Listeners are attached after the fields are filled, so the initial setText calls do not
        // run afterTextChanged. The button keeps its layout state until the user's first edit.
        etShopName.addTextChangedListener(this);
        etContactName.addTextChangedListener(this);
        etAccount.addTextChangedListener(this);
    }

    /**
     * Skipping saves the model unchanged, with its flags still set, as the session token and hands
     * it to dialogListener before closing. It is package-private and final, so code in this
     * package can call it.
     */
    final void onSkipClick(View view) {
        UserSessionStore.saveToken(getContext(), model);
        if (dialogListener != null) {
            dialogListener.onChanged(model);
        }
        if (isAlive()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * All three fields share this watcher, so any edit re-evaluates every flagged field.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (checkHashChanged()) {
            btnModify.setEnabled(true);
        } else {
            btnModify.setEnabled(false);
        }
    }

    /**
     * Compares each flagged field's trimmed text hash with its starting hash, updating that row's
     * hint and background as it goes. It returns true only if every flagged field differs;
     * unflagged fields stay true and never block. Example: with login and name flagged, a login
     * that was edited and a name left untouched give true & false & true, which is false; the name
     * hint is shown and the login row gets the success background.
     */
    private boolean checkHashChanged() {
        int accountHash = etAccount.getText() == null ? 0 : etAccount.getText().toString().trim().hashCode();
        int nameHash = etShopName.getText() == null ? 0 : etShopName.getText().toString().trim().hashCode();
        int contactHash = etContactName.getText() == null ? 0 : etContactName.getText().toString().trim().hashCode();

        // Both backgrounds are loaded on each call: an unchanged field gets the plain one and a
        // changed field the success one.
        Drawable bg = ContextCompat.getDrawable(getContext(), PaladinResources.resolve(R.drawable.epassport_sensetive_modify_item_bg));
        Drawable bgSuccess = ContextCompat.getDrawable(getContext(), PaladinResources.resolve(R.drawable.epassport_sensetive_modify_item_bg_success));

        boolean acountChanged = true;
        boolean nameChanged = true;
        boolean contactChanged = true;

        NeedChangeModel needChange = model.getNeedChange();
        if (needChange != null && (model.getNeedChange().isNeedChangeLogin() || model.getNeedChange().isNeedChangeRepetition())) {
            acountChanged = acountChanged & (accountHash != preAccountHash);
            tvHintLogin.setVisibility(accountHash == preAccountHash ? View.VISIBLE : View.GONE);
            ViewUtils.setBackgroundCompat((View) etAccount.getParent(), accountHash == preAccountHash ? bg : bgSuccess);
        }
        if (model.getNeedChange() != null && model.getNeedChange().isNeedChangeName()) {
            nameChanged = nameChanged & (nameHash != preShopNameHash);
            tvHintShopname.setVisibility(nameHash == preShopNameHash ? View.VISIBLE : View.GONE);
            ViewUtils.setBackgroundCompat((View) etShopName.getParent(), nameHash == preShopNameHash ? bg : bgSuccess);
        }
        if (model.getNeedChange() != null && model.getNeedChange().isNeedChangeContact()) {
            contactChanged = contactChanged & (contactHash != preContactNameHash);
            tvHintContact.setVisibility(contactHash == preContactNameHash ? View.VISIBLE : View.GONE);
            ViewUtils.setBackgroundCompat((View) etContactName.getParent(), contactHash == preContactNameHash ? bg : bgSuccess);
        }

        return acountChanged & nameChanged & contactChanged;
    }

    /**
     * Checks the flagged fields in the order login, shop name, contact; each trimmed text must be
     * non-empty and pass EmojiFilter.containsNoEmoji. The first failure shows its own message
     * through onFail and returns, so later fields are not checked.
     */
    private boolean preCheckModify() {
        if (model.getNeedChange() != null && (model.getNeedChange().isNeedChangeLogin() || model.getNeedChange().isNeedChangeRepetition())) {
            String text = etAccount.getText() == null ? "" : etAccount.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                onFail(StringUtils.getString(R.string.epassport_sub_account_login_hint2));
                return false;
            }
            if (!EmojiFilter.containsNoEmoji(text)) {
                onFail(StringUtils.getString(R.string.epassport_login_failed_account_error));
                return false;
            }
        }
        if (model.getNeedChange() != null && model.getNeedChange().isNeedChangeName()) {
            String text = etShopName.getText() == null ? "" : etShopName.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                onFail(StringUtils.getString(R.string.epassport_input_merchant_name));
                return false;
            }
            if (!EmojiFilter.containsNoEmoji(text)) {
                onFail(StringUtils.getString(R.string.epassport_error_merchant_name));
                return false;
            }
        }
        if (model.getNeedChange() != null && model.getNeedChange().isNeedChangeContact()) {
            String text = etContactName.getText() == null ? "" : etContactName.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                onFail(StringUtils.getString(R.string.epassport_input_contact));
                return false;
            }
            if (!EmojiFilter.containsNoEmoji(text)) {
                onFail(StringUtils.getString(R.string.epassport_error_contact));
                return false;
            }
        }
        return true;
    }

    /**
     * Puts only flagged fields into the map, as trimmed text under the keys "login", "name" and
     * "contact". For example, with only the name flagged and "Shop A " typed, the map is
     * {name=Shop A}.
     */
    private HashMap<String, String> getModifyParams() {
        HashMap<String, String> params = new HashMap<>();
        NeedChangeModel changeModel = model.getNeedChange();
        if (changeModel != null && (changeModel.isNeedChangeLogin() || changeModel.isNeedChangeRepetition())) {
            params.put("login", etAccount.getText().toString().trim());
        }
        if (model.getNeedChange() != null && model.getNeedChange().isNeedChangeName()) {
            params.put("name", etShopName.getText().toString().trim());
        }
        if (model.getNeedChange() != null && model.getNeedChange().isNeedChangeContact()) {
            params.put("contact", etContactName.getText().toString().trim());
        }
        return params;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Creates the presenter with this fragment as its view and reads the model before any view
     * exists, so onViewCreated can use both.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SensitiveModifyPresenter(this);
        // A missing "user" entry leaves model null, which onViewCreated handles by dismissing.
        model = (TokenBaseModel) getArguments().get("user");
        if (model != null && model.getBizAcct() != null) {
            AccountInfo bizAcct = model.getBizAcct();
            preAccountHash = TextUtils.isEmpty(bizAcct.getLogin()) ? 0 : bizAcct.getLogin().hashCode();
            preShopNameHash = TextUtils.isEmpty(bizAcct.getName()) ? 0 : bizAcct.getName().hashCode();
            preContactNameHash = TextUtils.isEmpty(bizAcct.getContact()) ? 0 : bizAcct.getContact().hashCode();


        }
    }

    /**
     * A ColorDrawable of 0 is fully transparent, so only the layout's own backgrounds show. The
     * layout is inflated with no parent container.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return inflater.inflate(PaladinResources.resolve(R.layout.epassport_v2_fragment_sensetive_modify), null);
    }

    /**
     * Releases the presenter's subscriptions once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unsubscribe();
        }
    }

    @Override
    public int mode() {
        return 0;
    }

    /**
     * The presenter's progress callbacks map onto the base dialog's showLoading and
     * dismissLoading.
     */
    @Override
    public void showProgress() {
        showLoading();
    }

    @Override
    public void dissProgress() {
        dismissLoading();
    }

    @Override
    public void onPostSuccess(Object data) {

    }

    @Override
    public void onPostFailure(EpassportException ex) {

    }

    /**
     * After a successful submit, clears all four flags and copies the trimmed text of all three
     * fields into the account info, including hidden rows that still hold their prefilled values.
     * The updated model is then saved and given to dialogListener before closing.
     */
    @Override
    public void onSuccess() {
        model.getNeedChange().setNeedChangeLogin(false);
        model.getNeedChange().setNeedChangeContact(false);
        model.getNeedChange().setNeedChangeName(false);
        model.getNeedChange().setNeedChangeRepetition(false);

        String account = etAccount.getText().toString().trim();
        String name = etShopName.getText().toString().trim();
        String contact = etContactName.getText().toString().trim();

        model.getBizAcct().setContact(contact);
        model.getBizAcct().setLogin(account);
        model.getBizAcct().setName(name);

        UserSessionStore.saveToken(getContext(), model);

        if (dialogListener != null) {
            dialogListener.onChanged(model);
        }
        if (isAlive()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Shows failures as a toast through the SDK's stored context, including the local validation
     * messages from preCheckModify.
     */
    @Override
    public void onFail(String message) {
        ToastUtils.show(EpassportManager.context, message, mToolbar);
    }

    /**
     * Delegates to UiUtils.isActivityAlive; the toolbar and skip handlers check it before
     * dismissing.
     */
    @Override
    public boolean isAlive() {
        return UiUtils.isActivityAlive(this);
    }
}
