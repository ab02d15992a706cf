/*
 * Shows a dialog that asks the user to re-enter the account login, shop name and contact name
 * fields the User object flags as sensitive. onCreate reads the User from the arguments and stores
 * hashes of its original values. onViewCreated shows only the flagged rows, pre-fills them and
 * wires the listeners. Each edit re-runs checkHashChanged, which enables the modify button only
 * when every flagged field differs from its original. A click validates the fields and passes a
 * parameter map to the presenter; onSuccess writes the new values into the User, saves the
 * session, notifies dialogListener and dismisses, while the toolbar's left button logs the user
 * out instead.
 */
package com.meituan.epassport.component;

import android.graphics.Color;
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
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.EpassportManager;
import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.core.extra.UiUtils;
import com.meituan.epassport.core.extra.UserSessionStore;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.utils.EmojiFilter;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

import java.util.HashMap;

public class SensetiveModifyFragment extends SimpleDialogFragment
        implements TextWatcher, SensitiveModifyContract.ModifyView {

    private static final String TAG = "SenseModify";
    private LinearLayout lvAccountWrapper, lvShopWrapper, lvContactWrapper;
    private SimpleActionBar mToolbar;
    private EditText etAccount, etShopName, etContactName;
    private Button btnModify;
    private SensitiveModifyPresenter presenter;
    private TextView tvHintLogin, tvHintShopname, tvHintContact;
    private User mUser;

    /**
     * Set in onCreate. A null or empty original gives 0, which equals "".hashCode(), so a field
     * cleared to blank still counts as unchanged.
     */
    private int preAccountHash = 0;
    private int preShopNameHash = 0;
    private int preContactNameHash = 0;

    static {
        com.meituan.android.paladin.b.a("9c82df3e98c3aaba991bbae28b0fc23b");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog or its window can be absent, so the soft-input mode is applied only when both
        // exist.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        // ADJUST_RESIZE shrinks the dialog window when the keyboard opens, so the fields and the
        // button stay reachable.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every later step dereferences mUser, so a missing "user" argument closes the dialog
        // before any view is touched.
        if (mUser == null) {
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
        // A flag value of exactly 1 shows a row; any other value hides it, and the other methods
        // then skip that field.
        lvAccountWrapper.setVisibility(mUser.getLoginSensitive() == 1 ? View.VISIBLE : View.GONE);
        lvShopWrapper.setVisibility(mUser.getNameSensitive() == 1 ? View.VISIBLE : View.GONE);
        lvContactWrapper.setVisibility(mUser.getContactSensitive() == 1 ? View.VISIBLE : View.GONE);
        etShopName.setText(mUser.getName() == null ? "" : mUser.getName());
        etAccount.setText(mUser.getLogin() == null ? "" : mUser.getLogin());
        etContactName.setText(mUser.getContact() == null ? "" : mUser.getContact());
        // Puts the cursor at the end of the pre-filled text; a null value is set as "" above, so
        // position 0 matches it.
        etShopName.setSelection(mUser.getName() == null ? 0 : mUser.getName().length());
        etAccount.setSelection(mUser.getLogin() == null ? 0 : mUser.getLogin().length());
        etContactName.setSelection(mUser.getContact() == null ? 0 : mUser.getContact().length());
        btnModify = (Button) view.findViewById(R.id.btn_modify);
        btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is enabled only after changes, but the fields are still re-checked
                // here for emptiness and emoji before anything is sent.
                if (preCheckModify()) {
                    HashMap<String, String> changeParams = getModifyParams();

                    presenter.modifySensitive(changeParams);
                }
            }
        });
        mToolbar.setLeftImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAlive()) {
                    return;
                }
                // Leaving through the left toolbar button logs out rather than skipping the
                // change. A logout failure is ignored, and the dialog is dismissed below without
                // waiting for either callback.
                EPassportSDK.getInstance().logout(getActivity(), new EPassportSDK.ILogoutCallback() {


                    @Override
                    public void onLogoutSuccess() {
                        // Uses EpassportManager.context rather than the fragment's context, which
                        // stays usable after the dismiss below.
                        ToastUtils.show(EpassportManager.context, StringUtils.getString(R.string.epassport_error_force_logout), mToolbar);
                    }

                    @Override
                    public void onLogoutFailure(String s) {

                    }
                });
                dismissAllowingStateLoss();
            }
        });
        // Listeners are attached only after the setText calls above, so pre-filling does not run
        // afterTextChanged.
        etShopName.addTextChangedListener(this);
        etContactName.addTextChangedListener(this);
        etAccount.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // One watcher serves all three fields, so any edit re-evaluates every flagged field at
        // once.
        if (checkHashChanged()) {
            btnModify.setEnabled(true);
        } else {
            btnModify.setEnabled(false);
        }
    }

    // Every sensitive field must differ from its original value; also updates hints and backgrounds.
    private boolean checkHashChanged() {
        // Text is trimmed before hashing, so spaces alone are not a change. For example, an
        // original "abc" edited to "abc " trims back to "abc", gives the same hash, and keeps the
        // hint shown and the button disabled.
        int newAccountHash = etAccount.getText() == null ? 0 : etAccount.getText().toString().trim().hashCode();
        int newShopNameHash = etShopName.getText() == null ? 0 : etShopName.getText().toString().trim().hashCode();
        int newContactNameHash = etContactName.getText() == null ? 0 : etContactName.getText().toString().trim().hashCode();
        // Starts true, so if no field is flagged the method returns true and the button is
        // enabled.
        boolean allChangedSucess = true;
        Drawable normalBackground = ContextCompat.getDrawable(getContext(),
                com.meituan.android.paladin.b.a(R.drawable.epassport_sensetive_modify_item_bg));
        Drawable sucessedBackground = ContextCompat.getDrawable(getContext(),
                com.meituan.android.paladin.b.a(R.drawable.epassport_sensetive_modify_item_bg_success));
        if (mUser.getLoginSensitive() == 1) {
            // The &= keeps the result false once any flagged field is unchanged, but later rows
            // still get their hint and background updated.
            allChangedSucess &= newAccountHash != preAccountHash;
            tvHintLogin.setVisibility(newAccountHash == preAccountHash ? View.VISIBLE : View.GONE);
            // The background goes on the row that contains the EditText: the normal one while
            // unchanged, the success one once changed.
            ViewUtils.setBackgroundCompat(((View) etAccount.getParent()), newAccountHash == preAccountHash ? normalBackground : sucessedBackground);
        }
        if (mUser.getNameSensitive() == 1) {
            allChangedSucess &= newShopNameHash != preShopNameHash;
            tvHintShopname.setVisibility(newShopNameHash == preShopNameHash ? View.VISIBLE : View.GONE);
            ViewUtils.setBackgroundCompat(((View) etShopName.getParent()), newShopNameHash == preShopNameHash ? normalBackground : sucessedBackground);
        }

        if (mUser.getContactSensitive() == 1) {
            allChangedSucess &= newContactNameHash != preContactNameHash;
            tvHintContact.setVisibility(newContactNameHash == preContactNameHash ? View.VISIBLE : View.GONE);
            ViewUtils.setBackgroundCompat(((View) etContactName.getParent()), newContactNameHash == preContactNameHash ? normalBackground : sucessedBackground);
        }
        return allChangedSucess;
    }

    private boolean preCheckModify() {
        // Fields are checked in the order login, shop name, contact. The first empty or
        // emoji-containing value toasts its own message through onFail and stops the submit.
        if (mUser.getLoginSensitive() == 1) {
            String login = etAccount.getText() == null ? "" : etAccount.getText().toString().trim();
            if (TextUtils.isEmpty(login)) {
                onFail(StringUtils.getString(R.string.epassport_sub_account_login_hint2));
                return false;
            }
            if (!EmojiFilter.containsNoEmoji(login)) {
                onFail(StringUtils.getString(R.string.epassport_login_failed_account_error));
                return false;
            }
        }

        if (mUser.getNameSensitive() == 1) {
            String shopName = etShopName.getText() == null ? "" : etShopName.getText().toString().trim();
            if (TextUtils.isEmpty(shopName)) {
                onFail(StringUtils.getString(R.string.epassport_input_merchant_name));
                return false;
            }
            if (!EmojiFilter.containsNoEmoji(shopName)) {
                onFail(StringUtils.getString(R.string.epassport_error_merchant_name));
                return false;
            }
        }

        if (mUser.getContactSensitive() == 1) {
            String contactName = etContactName.getText() == null ? "" : etContactName.getText().toString().trim();
            if (TextUtils.isEmpty(contactName)) {
                onFail(StringUtils.getString(R.string.epassport_input_contact));
                return false;
            }
            if (!EmojiFilter.containsNoEmoji(contactName)) {
                onFail(StringUtils.getString(R.string.epassport_error_contact));
                return false;
            }
        }

        return true;
    }

    @Override
    public int mode() {
        return 0;
    }

    private HashMap<String, String> getModifyParams() {
        HashMap<String, String> params = new HashMap<>();
        // Only flagged fields are sent, under the keys "login", "name" and "contact", each with
        // trimmed text.
        if (mUser.getLoginSensitive() == 1) {
            params.put("login", etAccount.getText().toString().trim());
        }

        if (mUser.getNameSensitive() == 1) {
            params.put("name", etShopName.getText().toString().trim());
        }

        if (mUser.getContactSensitive() == 1) {
            params.put("contact", etContactName.getText().toString().trim());
        }
        return params;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new SensitiveModifyPresenter(this);

        // getArguments() must be non-null here. A missing "user" entry leaves mUser null, which
        // onViewCreated then handles by dismissing.
        mUser = (User) getArguments().get("user");

        if (mUser != null) {
            // These hashes are taken from the untrimmed originals, while checkHashChanged hashes
            // trimmed input.
            preAccountHash = TextUtils.isEmpty(mUser.getLogin()) ? 0 : mUser.getLogin().hashCode();
            preShopNameHash = TextUtils.isEmpty(mUser.getName()) ? 0 : mUser.getName().hashCode();
            preContactNameHash = TextUtils.isEmpty(mUser.getContact()) ? 0 : mUser.getContact().hashCode();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background lets the inflated layout's own drawable be the only
        // visible background. Unlike onActivityCreated, this assumes the dialog exists.
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(com.meituan.android.paladin.b.a(R.layout.epassport_v2_fragment_sensetive_modify), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Releases the presenter's pending work when the fragment is destroyed; presenter is
            // null only if onCreate never ran.
            presenter.unsubscribe();
        }
    }

    @Override
    public void onPostSuccess(Object data) {

    }

    @Override
    public void onPostFailure(EpassportException e) {

    }

    @Override
    public void showProgress() {
        // Delegates to the loading indicator inherited from SimpleDialogFragment.
        showLoading();
    }

    @Override
    public void dissProgress() {
        dismissLoading();
    }

    @Override
    public void onSuccess() {
        // All three flags are cleared, flagged or not, and all three fields are copied back
        // trimmed. A hidden row still holds its pre-filled original, so an original null value is
        // stored as "".
        mUser.setContactSensitive(0);
        mUser.setNameSensitive(0);
        mUser.setLoginSensitive(0);
        String newLogin = etAccount.getText().toString().trim();
        String newShopName = etShopName.getText().toString().trim();
        String newContactName = etContactName.getText().toString().trim();
        mUser.setContact(newContactName);
        mUser.setName(newShopName);
        mUser.setLogin(newLogin);
        // The User is saved before the listener runs, so anything the listener reads from the
        // stored session already has the new values.
        UserSessionStore.saveUser(getContext(), mUser);

        if (dialogListener != null) {
            dialogListener.onChanged(mUser);
        }
        // Dismisses only while the activity is alive. Allowing state loss avoids an exception if
        // the host state was already saved.
        if (isAlive()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onFail(String f) {   //把错误放置toast

        // Errors from validation and from the presenter both end up as a toast shown with the
        // toolbar view.
        ToastUtils.show(EpassportManager.context, f, mToolbar);
    }

    @Override
    public boolean isAlive() {
        // Used to skip UI work once the host activity is gone.
        return UiUtils.isActivityAlive(this);
    }
}
