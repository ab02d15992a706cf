/*
 * Username field built on PopWindowInputText that offers saved login names from AccountStore as a
 * popup list and, when enabled, copies the stored password for a chosen name into a password
 * TextView found in the surrounding layout. Construction reads the autoFillPwd and
 * passwordTextView attributes and registers autoFillListener. The password view is located only on
 * the first global layout, once the parent chain exists, and that same pass fills the password for
 * whatever name is already in the field. initPaints preloads the history, and the attach and
 * detach overrides remove and re-add autoFillListener around window attachment.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.view.basis.PopWindowInputText;
import com.meituan.epassport.modules.login.model.AccountSavingInfo;
import com.meituan.epassport.utils.AccountStore;

import java.util.List;

public class UserNameInputText extends PopWindowInputText {  //用户名控制View
    static {
        PaladinResources.register("f087f8da37824838952ade050f20e84c");
    }

    /**
     * Kept by initAttributes for the AccountStore lookups made inside the listeners.
     */
    private Context context;
    /**
     * Resolved on the first global layout; it stays null if the id is not found or names a view
     * that is not a TextView, and then no password is ever filled.
     */
    private TextView passwordView;
    private boolean autoFillPwd;
    /**
     * Resource id from passwordTextView; -1 is the default getResourceId returns when the
     * attribute is absent, and the layout listener skips the lookup for it.
     */
    private int passwordViewId;

    private PopWindowInputText.OnTextSelectedListener autoFillListener;

    public UserNameInputText(Context context) {
        super(context);
        // Picking a name from the popup looks up its saved account. The password is written only
        // when autoFillPwd is on, an entry exists and passwordView is already resolved, so a pick
        // made before the first layout fills nothing.
        autoFillListener = new PopWindowInputText.OnTextSelectedListener() {
            @Override
            public void onTextSelected(String text) {
                AccountSavingInfo info = AccountStore.getSavedAccountInfo(UserNameInputText.this.context, text);
                if (autoFillPwd && info != null && passwordView != null) {
                    passwordView.setText(info.getPassword());
                }
            }
        };
        initAttributes(context, null);
    }

    public UserNameInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        autoFillListener = new PopWindowInputText.OnTextSelectedListener() {
            @Override
            public void onTextSelected(String text) {
                AccountSavingInfo info = AccountStore.getSavedAccountInfo(UserNameInputText.this.context, text);
                if (autoFillPwd && info != null && passwordView != null) {
                    passwordView.setText(info.getPassword());
                }
            }
        };
        initAttributes(context, attrs);
    }

    public UserNameInputText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        autoFillListener = new PopWindowInputText.OnTextSelectedListener() {
            @Override
            public void onTextSelected(String text) {
                AccountSavingInfo info = AccountStore.getSavedAccountInfo(UserNameInputText.this.context, text);
                if (autoFillPwd && info != null && passwordView != null) {
                    passwordView.setText(info.getPassword());
                }
            }
        };
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        this.context = context;
        autoFillPwd = false;
        if (attributeSet != null) {
            // Indices 0 and 1 below follow the order of this array: autoFillPwd first, then
            // passwordTextView.
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, new int[]{
                    R.attr.autoFillPwd,
                    R.attr.passwordTextView
            });
            passwordViewId = typedArray.getResourceId(1, -1);
            autoFillPwd = typedArray.getBoolean(0, false);
            typedArray.recycle();
        }

        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        // Deferred to layout because findTextViewById walks getParent(), which is only populated
        // once the view sits in a hierarchy.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (passwordViewId != -1) {
                    passwordView = findTextViewById(getParent(), passwordViewId);
                }
                // Covers the history name prefilled in initPaints, which was set before the
                // password field was known.
                if (autoFillPwd) {
                    AccountSavingInfo info = AccountStore.getSavedAccountInfo(UserNameInputText.this.context, getText().toString());
                    if (info != null && passwordView != null) {
                        passwordView.setText(info.getPassword());
                    }
                }
                // Self-removal means later layout passes neither search again nor overwrite a
                // password the user has typed.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Removed in onDetachedFromWindow and registered again in onAttachedToWindow.
        setTextChangedListener(autoFillListener);
    }

    @Override
    protected void initPaints() {
        super.initPaints();
        List<String> userNameHistory = AccountStore.getLoginHistory(getContext());
        // Null and empty both hide the right icon. For example, a history of ["a", "b"] shows it,
        // lists both names, and prefills "a" when clearFirstTime is false.
        boolean shouldShowDropdown = userNameHistory != null && !userNameHistory.isEmpty();
        setRightCompoundDrawableVisibility(shouldShowDropdown);
        super.initPaints();
        if (shouldShowDropdown) {
            setItems(userNameHistory);
        }
        if (!clearFirstTime && userNameHistory != null && userNameHistory.size() > 0) {
            //没有第一次删除时，默认显示最近一次登录的用户名
            setText(userNameHistory.get(0));
        }
    }

    @Override
    protected void onDropdownClicked() {
        // Reloads the history on every dropdown tap so that names saved after construction appear.
        setItems(AccountStore.getLoginHistory(getContext()));
    }

    public void setAutoFillPwd(boolean autoFillPwd) {
        // Affects later popup picks; it changes the first-layout fill only if called before that
        // layout runs.
        this.autoFillPwd = autoFillPwd;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps the registration made in initAttributes from being doubled
        // on the first attach or after a detach and reattach.
        removeListener(autoFillListener);
        setTextChangedListener(autoFillListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeListener(autoFillListener);
    }

    private TextView findTextViewById(ViewParent parent, @IdRes int resId) {
        if (!(parent instanceof ViewGroup)) {
            return null;
        }

        // Searches this ancestor's whole subtree, so siblings and cousins are found; a match that
        // is not a TextView ends the search with null instead of climbing further.
        View view = ((ViewGroup) parent).findViewById(resId);
        if (view != null) {
            return view instanceof TextView ? (TextView) view : null;
        }

        // Moves up one level and retries until the parent is no longer a ViewGroup, which yields
        // null.
        return findTextViewById(parent.getParent(), resId);
    }
}
