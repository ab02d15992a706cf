/*
 * First step of voice print verification: it shows a tip and a start button. Once RECORD_AUDIO is
 * held, it asks the parent VoicePrintVerifyFragment's mChildFragmentManager to replace2 with a new
 * VoicePrintSubFragment2 tagged voice_fragment2. The lifecycle order matters here. onAttach stores
 * the parent before onViewCreated, onClick and onRequestPermissionsResult use it, and onCreate
 * reads the arguments from newInstance before onViewCreated displays them. A granted request takes
 * the same path as an already held permission, while a denial shows a permission dialog, or a
 * toast if the dialog throws.
 */
package com.meituan.android.yoda.fragment.voiceprint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.android.yoda.fragment.VoicePrintVerifyFragment;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.OpenDetailPageUtil;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseTextView;

/**
 * The fragment must be hosted as a child of a VoicePrintVerifyFragment, because onAttach casts
 * getParentFragment to that type.
 */
@SuppressLint({"NewApi"})
public class VoicePrintSubFragment1 extends Fragment implements View.OnClickListener {
    // These are the Bundle keys, but newInstance and onCreate use the literal strings directly, so
    // all of them must change together.
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "VoicePrintSubFragment1";
    // Tip text from the first argument; it stays null when there are no arguments or the key is
    // absent, and then the default tip is used.
    private String mTips;
    private String mParam2;
    // Assigned in onAttach; every later callback here depends on it being set.
    private VoicePrintVerifyFragment mParentFragment;
    private BaseButton mStartVerifyButton;
    private BaseTextView mTipsTextView;

    static {
        com.meituan.android.paladin.b.a("8c905b4fac2319bdd23b27d6298db73f");
    }

    // Arguments travel in a Bundle so they are restored when the fragment is recreated. tips
    // becomes the tip text.
    public static VoicePrintSubFragment1 newInstance(String tips, String param2) {
        VoicePrintSubFragment1 fragment = new VoicePrintSubFragment1();
        Bundle args = new Bundle();
        args.putString("param1", tips);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment was built without arguments, both fields stay null.
        if (getArguments() != null) {
            this.mTips = getArguments().getString("param1");
            this.mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(com.meituan.android.paladin.b.a(R.layout.fragment_voice_print_sub_fragment1), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mStartVerifyButton = (BaseButton) view.findViewById(R.id.btn_start_verify);
        this.mTipsTextView = (BaseTextView) view.findViewById(R.id.tips);
        // Null or empty tips fall back to the default voice tip.
        if (!TextUtils.isEmpty(this.mTips)) {
            this.mTipsTextView.setText(this.mTips);
        } else if (getContext() != null) {
            this.mTipsTextView.setText(DisplayUtils.getString(R.string.yoda_voice_verify_tips1));
        }
        // Start-button clicks land in this fragment's onClick.
        this.mStartVerifyButton.setOnClickListener(this);
        // The parent wires the choose-other-type view by its id; the method passed here only
        // writes a debug log.
        this.mParentFragment.processChooseOtherTypeView(view, R.id.yoda_voiceprint_choose_other_type, null, VoicePrintSubFragment1::onChooseOtherTypeClick);
    }

    // Only logs; it makes no navigation or state change.
    static void onChooseOtherTypeClick() {
        Log.d("VoicePrintSubFragment1", "onEvent: ");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate and onViewCreated, so the parent is known before the view
        // is wired.
        this.mParentFragment = (VoicePrintVerifyFragment) getParentFragment();
    }

    @Override
    public void onClick(View v) {
        // If the permission is already held, the user goes
        // straight to the recording step. Otherwise it is requested with code 100, the code
        // checked in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(getContext(), "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
            // Same transition as after a granted request in onRequestPermissionsResult.
            this.mParentFragment.mChildFragmentManager.replace2(new VoicePrintSubFragment2(), "voice_fragment2");
        } else {
            requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes and empty results, which Android delivers when the request is
        // interrupted, are ignored.
        if (requestCode == 100 && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Both branches run the same code, so the rationale result does not change what
                // the user sees.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.RECORD_AUDIO")) {
                    try {
                        OpenDetailPageUtil.showPermissionDialog(getActivity(), DisplayUtils.getString(R.string.yoda_face_verify_permission_request_title), DisplayUtils.getString(R.string.yoda_voice_verify_permission_request_message), DisplayUtils.getString(R.string.yoda_face_verify_permission_request_positive_text), DisplayUtils.getString(R.string.yoda_face_verify_permission_request_negative_text));
                    } catch (Exception e) {
                        DisplayUtils.showToast(getActivity(), getActivity().getString(R.string.yoda_voice_verify_permission_request_message));
                    }
                } else {
                    try {
                        OpenDetailPageUtil.showPermissionDialog(getActivity(), DisplayUtils.getString(R.string.yoda_face_verify_permission_request_title), DisplayUtils.getString(R.string.yoda_voice_verify_permission_request_message), DisplayUtils.getString(R.string.yoda_face_verify_permission_request_positive_text), DisplayUtils.getString(R.string.yoda_face_verify_permission_request_negative_text));
                    } catch (Exception e2) {
                        DisplayUtils.showToast(getActivity(), getActivity().getString(R.string.yoda_voice_verify_permission_request_message));
                    }
                }
            } else {
                // Granted: move to the recording step exactly as onClick does when the permission
                // is already held.
                this.mParentFragment.mChildFragmentManager.replace2(new VoicePrintSubFragment2(), "voice_fragment2");
            }
        }
    }
}
