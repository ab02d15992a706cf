/*
 * Placeholder tab content: a single TextView built in code, with resume and pause hooks that give
 * visible feedback each time the tab is shown or hidden.
 */
package com.dianping.base.activity.tabtest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.base.fragment.MerchantFragment;

public class MerTabTestFragment extends MerchantFragment {

    /**
     * Created in onCreateView; fragmentResume writes to it, so it must run after the view exists.
     */
    TextView textView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textView = new TextView(getActivity());
        textView.setText("测试");
        return textView; 
    }

    @Override
    public void fragmentResume() {
        // A new random value on each resume makes repeated tab switches visible on screen.
        textView.setText(""+Math.random());
        Toast.makeText(getActivity(), "【测试Resume】"+Math.random(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void fragmentPause() {
        Toast.makeText(getActivity(), "【测试Stop】"+Math.random(), Toast.LENGTH_SHORT).show();
    }
}
