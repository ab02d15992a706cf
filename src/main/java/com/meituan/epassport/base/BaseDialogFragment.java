/*
 * Base dialog fragment that draws without a frame using the ThemeHolder style and holds a
 * LoadingDialogHelper for subclasses. The helper exists only from onViewCreated on, so
 * loadingProvider is null before then, and onDestroy hides any loading indicator the helper is
 * still showing.
 */
package com.meituan.epassport.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.error.LoadingDialogHelper;
import com.meituan.epassport.theme.ThemeHolder;

public class BaseDialogFragment extends DialogFragment {
    static {
        PaladinResources.register("d14c84645eea573ccae54bb71451d77b");
    }

    protected LoadingDialogHelper loadingProvider;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, ThemeHolder.theme.getStyleRes());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingProvider = new LoadingDialogHelper(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingProvider != null) loadingProvider.setLoadingVisible(false);
    }
}
