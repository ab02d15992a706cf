/*
 * Runs the voiceprint verification screen: it inflates its layout, sets up the toolbar and puts
 * the first voiceprint sub-fragment into its container through a FragmentNavigator, with tips read
 * from the caller's registered result. When attached to a CallbackHost activity it registers for
 * that host's lifecycle callbacks, all of which it ignores. Its info and verify requests carry a
 * "qe" entry, an encoded then XXTEA-encrypted string built from the request code and confirm type.
 * Back presses go to the child navigator, and permission results are passed on to child fragments.
 */
package com.meituan.android.yoda.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.dianping.nvnetwork.cache.HashUtil;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.CallbackHost;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.CallerRegistry;
import com.meituan.android.yoda.fragment.voiceprint.VoicePrintSubFragment1;
import com.meituan.android.yoda.interfaces.ActivityLifecycleObserver;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.interfaces.SimpleCallback;
import com.meituan.android.yoda.util.FragmentNavigator;
import com.meituan.android.yoda.widget.drawable.NavigationIconDrawable;
import com.meituan.android.yoda.xxtea.PayloadEncoder;
import com.meituan.android.yoda.xxtea.XxteaCipher;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VoicePrintVerifyFragment extends BaseFragment implements ActivityLifecycleObserver {

    public static final String VOICE_VERIFY_FRAGMENT1 = "voice_fragment1";
    public static final String VOICE_VERIFY_FRAGMENT2 = "voice_fragment2";

    private CallbackHost mActivityLifecycleController;
    public FragmentNavigator mChildFragmentManager;
    private Toolbar mToolbar;

    static {
        PaladinResources.register("52bb3b9986aa8ee83ef252e2f3779a12");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the view returned from onCreateView
        // itself.
        final View root = inflater.inflate(PaladinResources.resolveLayout(R.layout.yoda_fragment_voiceprint), container, false);
        init(root);
        return root;
    }

    private void init(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.yoda_statusBar_toolbar);
        mToolbar.setNavigationIcon(new NavigationIconDrawable()
                .setColor(UiConfigManager.getConfig().getToolbarIconColor()).setSize(20.0F));
        mToolbar.setNavigationOnClickListener(VoicePrintInitClickListener.create(this));
        // Children go into R.id.container through the child fragment manager, so their lifecycle
        // is tied to this fragment.
        mChildFragmentManager = new FragmentNavigator(getChildFragmentManager(), R.id.container);

        final String tips;
        // If the caller package, its result or its data map is null, or the map has no "tips" key,
        // tips falls back to an empty string.
        CallerPackage callerPackage = CallerRegistry.get(mRequestCode);
        if (callerPackage != null && callerPackage.yodaResult != null && callerPackage.yodaResult.data != null) {
            final Map<String, Object> data = callerPackage.yodaResult.data;
            // A "tips" key present with a null value gives null rather than "", and the value is
            // cast directly, so it must be a String.
            tips = data.containsKey("tips") ? (String) data.get("tips") : "";
        } else {
            tips = "";
        }
        mChildFragmentManager.add2(VoicePrintSubFragment1.newInstance(tips, ""), VOICE_VERIFY_FRAGMENT1);
    }

    final void onNavigationClick(View view) {
        getActivity().finish();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View processChooseOtherTypeView(@NonNull View otherView, int otherButtonTextResId, String otherTipText, SimpleCallback otherCallback) {
        return super.processChooseOtherTypeView(otherView, otherButtonTextResId, otherTipText, otherCallback);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a CallbackHost context gets this fragment registered; with any other context no
        // host lifecycle callbacks arrive.
        if (context instanceof CallbackHost) {
            mActivityLifecycleController = (CallbackHost) context;
            mActivityLifecycleController.add(this);
        }
    }

    @Override
    void recycle() {

    }

    @Override
    public void onDetach() {
        recycle();
        super.onDetach();
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
    }

    @Override
    public boolean onActivityBackPressed() {
        // Whatever pop returns is what the activity gets as the back-press result.
        return mChildFragmentManager.pop();
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    String getCid() {
        return null;
    }

    @Override
    int getType() {
        return 106;
    }

    @Override
    public void info(HashMap<String, String> info, RequestCallback<YodaResult> callback) {
        // tokenID is the hash of the request code joined with the confirm type; it is both
        // appended to the payload and used as the XXTEA key.
        final String tokenID = HashUtil.hashString(mRequestCode + getConfirmType());
        // getBytes uses the platform default charset. With request code "abc" and confirm type
        // "2", the payload text is "abc2" followed by the hash of "abc2".
        final byte[] source = (mRequestCode + getConfirmType() + tokenID).getBytes();

        // PayloadEncoder encodes the bytes first and XxteaCipher then encrypts that result with
        // tokenID, giving a string.
        final String encryptedInfo = XxteaCipher.encryptToString(PayloadEncoder.encode(source), tokenID);
        final HashMap<String, String> header = new HashMap<>();
        header.put("qe", encryptedInfo);

        // The incoming info map is not forwarded; super.info receives only this one-entry map.
        super.info(header, callback);
    }

    @Override
    public void busy() {
        super.busy();
    }

    @Override
    public void idle() {
        super.idle();
    }

    public void verify(File file, String tips, FragmentSwitchListener listener) {
        busy();

        final HashMap<String, String> map = new HashMap<>();
        try {
            final String tokenID = HashUtil.hashString(mRequestCode + getConfirmType());
            final FileInputStream fileInputStream = new FileInputStream(file);
            // The whole file is read into one buffer sized from file.length() and hashed; unlike
            // info, the payload ends with this file hash instead of tokenID, while the key is
            // derived the same way.
            byte[] buffer = new byte[(int) file.length()];
            fileInputStream.read(buffer);
            final String fileHash = HashUtil.hashBytes(buffer);
            map.put("qe", XxteaCipher.encryptToString(
                    PayloadEncoder.encode((mRequestCode + getConfirmType() + fileHash).getBytes()), tokenID));
            fileInputStream.close();
        } catch (Exception e2) {
            // If any step before the put throws, the stack trace is printed and the map goes out
            // without "qe"; the request below is still made.
            e2.printStackTrace();
        }
        // Passes the map, the file and the fixed MIME type "audio/wav" to the verify overload that
        // takes a map, file, type and listener.
        verify(map, file, "audio/wav", listener);
    }

    @Override
    public boolean processError(String message, com.meituan.android.yoda.retrofit.Error error, boolean interrupt) {
        return super.processError(message, error, interrupt);
    }

    @Override
    public boolean processErrorWithRefresh(String message, com.meituan.android.yoda.retrofit.Error error) {
        return super.processErrorWithRefresh(message, error);
    }

    @Override
    public boolean isActivityFinishing() {
        return super.isActivityFinishing();
    }

    @Override
    public String getRequestCode() {
        return mRequestCode;
    }

    @Override
    public void onActivityResulted(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityRequestPermissionsResulted(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // getFragments may return null or a list holding null entries, so both are checked before
        // each child gets the same arguments.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (final Fragment fragment : fragments) {
                if (fragment != null)
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Host lifecycle callbacks arrive through the CallbackHost registration but have empty bodies
     * here, as do onActivityResulted and onActivityRequestPermissionsResulted.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceStated(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
