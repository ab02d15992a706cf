package com.dianping.weex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stands in for the Weex page fragment (com.dianping.weex), whose runtime, a JavaScript engine that
 * renders a page bundle into native views, is not in this build. The stand-in keeps the arguments
 * its host hands over and shows the page address in place of the rendered page; having no page
 * history of its own, going back closes the host screen.
 */
public class WeexFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView page = new TextView(inflater.getContext());
        Bundle args = getArguments();
        page.setText(args == null ? null : args.getString("url"));
        return page;
    }

    public void goBack() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
