package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

/**
 * The face check with its guide (type 108): the guide tells the user what comes; its start button
 * puts the capture page (the face check without a guide) in its place for the same request.
 */
public class FaceDetectionFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolve(R.layout.yoda_fragment_face_guide), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View view) {
        view.findViewById(R.id.yoda_face_guide_start).setOnClickListener(FaceDetectionClickListener.create(this));
        processChooseOtherTypeView(view, R.id.yoda_face_guide_choose_other_type, "b_eidl1in8", null);
    }

    /** The capture page takes the guide's place, with the same request and listeners. */
    final void onStartClick(View v) {
        if (isActivityFinishing() || getView() == null || !(getView().getParent() instanceof ViewGroup)) {
            return;
        }
        BaseFragment capture = getType() == 109 ? new FaceDetectionLoginFragment2() : new FaceDetectionLoginFragment();
        capture.setArguments(getArguments());
        capture.mFragmentSwitchListener = mFragmentSwitchListener;
        capture.mStatusWatcher = mStatusWatcher;
        getFragmentManager().beginTransaction()
                .replace(((ViewGroup) getView().getParent()).getId(), capture, getTag())
                .commitAllowingStateLoss();
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    String getCid() {
        return getClass().getSimpleName();
    }

    @Override
    int getType() {
        return 108;
    }

    @Override
    void recycle() {
    }
}
