/*
 * Fixes the order of a page's setup: onCreate reads the arguments through initVaribles,
 * onCreateView inflates getLayoutId, and onViewCreated hands the new view and the same arguments
 * to initViews.
 */
package com.meituan.passport;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A passport page: it reads its arguments, inflates its layout and sets up its views, each in
 * the subclass's step.
 */
public abstract class BasePassportFragment extends Fragment {

    /** A new page of the given class. */
    public static <T extends BasePassportFragment> T create(Class<T> fragmentClass) {
        // Needs an accessible no-argument constructor, and any failure is rethrown as an
        // IllegalArgumentException with the cause attached.
        try {
            return fragmentClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + fragmentClass.getName(), e);
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initVaribles(Bundle arg);

    protected abstract void initViews(View view, Bundle arg);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the page was made without arguments, so subclasses have to
        // handle null.
        initVaribles(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false means the container only supplies the layout params, and the fragment
        // manager attaches the view.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, getArguments());
    }
}
