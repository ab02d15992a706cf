/*
 * Dialog fragment that hosts a web container showing the unlock page for the username in its
 * arguments. It reports the outcome through a string PublishSubject: a token then completion on
 * success, a UserUnlockAbortedException error on cancel, or completion alone once the fragment is
 * detached. shouldOverrideUrlLoading inspects each navigation: schemes other than http and https
 * go to other apps, while web URLs pass through handleUrl and then load. Every lifecycle callback
 * forwards to the web container, so onCreate must build it before any other callback uses it.
 */
package com.meituan.passport;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.passport.dialogs.UserLockDialogFragment;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class UserUnlockFragment extends DialogFragment {

    /**
     * The %s placeholder receives the encoded username in onViewCreated.
     */
    public static final String URL = "https://i.passport.example/platform/webview?f=android"
            + "&content={method:unlock,v:2,params:{username:%s}}";
    private com.sankuai.meituan.android.knb.KNBWebCompat.WebHandler webHandler;
    private com.sankuai.meituan.android.knb.KNBWebCompat mKnbWebCompat;
    private final rx.subjects.PublishSubject<String> unlockTokenSubject = rx.subjects.PublishSubject.create();
    /**
     * Exposed read-only through asObservable so callers cannot push events into the subject.
     */
    private rx.Observable<String> unlockTokenObservable = unlockTokenSubject.asObservable();
    private String userName;

    static {
        com.meituan.android.paladin.b.a("14b44116ec12a9502feb9be5716ce3ff");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PassportDialogFragment);
        // Created here and used by every later callback, so onCreateView and onViewCreated depend
        // on onCreate having run.
        mKnbWebCompat = com.sankuai.meituan.android.knb.KNBWebCompactFactory.getKNBCompact(1);
        mKnbWebCompat.onCreate(getActivity(), getArguments());
        mKnbWebCompat.setPullToRefreshEnabled(false);
        mKnbWebCompat.getUIManager().hideTitleBar();
        webHandler = mKnbWebCompat.getWebHandler();
        // Arguments must be set before creation, because getArguments() is read without a null
        // check here and in handleUrl and onCancel.
        userName = getArguments().getString("username");
        mKnbWebCompat.setOnWebViewClientListener(new com.sankuai.meituan.android.knb.listener.WebViewClientAdapter() {
            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                Uri urlUri = Uri.parse(url);
                String scheme = urlUri.getScheme();
                // Schemes other than http and https, such as an app link, are not loaded in the
                // page. They are launched as a browsable ACTION_VIEW intent, and returning true
                // cancels the load.
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    try {
                        Intent intentOption = new Intent(Intent.ACTION_VIEW, urlUri);
                        intentOption.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector leaves the intent to implicit
                        // resolution, narrowed by the browsable category.
                        intentOption.setComponent(null);
                        intentOption.setSelector(null);
                        // If no app handles the intent or the start fails, the exception is
                        // swallowed and the URL is still not loaded.
                        startActivity(intentOption);
                    } catch (Exception e) {

                    }
                    return true;
                }
                // An http or https URL is checked for a result first, then loaded normally by
                // returning false.
                handleUrl(url, userName);
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewContainer = (ViewGroup) inflater.inflate(
                com.meituan.android.paladin.b.a(R.layout.passport_fragment_user_unlock), container, false);
        viewContainer.addView(mKnbWebCompat.onCreateView(inflater, viewContainer));
        return viewContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The username is URI-encoded before it is placed into the page's query.
        webHandler.loadUrl(String.format(URL, Uri.encode(userName)));
        com.dianping.titans.ui.TitleBarHost titleBarHost = mKnbWebCompat.getTitleBarHost();
        if (titleBarHost != null) {
            titleBarHost.setBackgroundColor(Color.WHITE);
        }
    }

    private void handleUrl(String url, String oldToken) {
        // Once the fragment is detached, the stream ends with completion and no token.
        if (!isAdded()) {
            unlockTokenSubject.onCompleted();
            return;
        }

        Uri uri = Uri.parse(url);
        String status = uri.getQueryParameter("status");
        String method = uri.getQueryParameter("method");
        String tokenqurey = uri.getQueryParameter("token");

        // Success needs all three conditions: the URL contains unfreeze, the token query parameter
        // is non-empty, and status is 0. For example, an unfreeze URL with status=0&token=t1 emits
        // t1 and then completes.
        if (url.contains("unfreeze") && !TextUtils.isEmpty(tokenqurey) && TextUtils.equals("0", status)) {
            // unlocked: the new token comes in the query
            unlockTokenSubject.onNext(tokenqurey);
            unlockTokenSubject.onCompleted();
        } else if (!TextUtils.isEmpty(method) && TextUtils.equals("0", status)) {
            switch (method) {
                // unlockCancel and every unknown method share the abort error, which carries the
                // message argument.
                case "unlockCancel":
                default:
                    unlockTokenSubject.onError(new UserLockDialogFragment.UserUnlockAbortedException(getArguments().getString
                            ("message")));
                    break;
                // A password reset ends the stream with the token parameter as given, which may be
                // absent. It then closes the host activity unless that activity is already
                // finishing.
                case "resetPasswordResult":
                    unlockTokenSubject.onNext(tokenqurey);
                    unlockTokenSubject.onCompleted();
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().finish();
                    }
                    break;
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling the dialog, for example with back or an outside touch, is reported as the
        // same abort error as unlockCancel.
        unlockTokenSubject.onError(new UserLockDialogFragment.UserUnlockAbortedException(getArguments().getString("message")));
    }

    @Override
    public void onResume() {
        super.onResume();
        // This and the following lifecycle, activity-result and permission callbacks forward to
        // the web container so it follows the fragment's state.
        mKnbWebCompat.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mKnbWebCompat.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mKnbWebCompat.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mKnbWebCompat.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mKnbWebCompat.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mKnbWebCompat.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mKnbWebCompat.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns the same observable every time. Subscribe before the page can report, since the
     * subject does not replay earlier events.
     */
    public rx.Observable<String> getUnlockTokenObservable() {
        return unlockTokenObservable;
    }
}
