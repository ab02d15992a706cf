/*
 * Entry point that turns the UI inspection tool on or off; it shows nothing itself and does all
 * its work in onCreate. It reads a "density" flag from the host activity's intent URI. If the tool
 * is not running, it starts UiTool and closes the activity. If the tool is running, a dialog
 * offers to open the color picker and stop.
 */
package com.meituan.android.uitool;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import com.meituan.android.paladin.b;
import com.meituan.android.uitool.base.StatsReporter;
import com.meituan.android.uitool.dialog.ThemeDialog;
import com.meituan.android.uitool.utils.DisplayUtils;

public class FoodOpenUEToolFragment extends Fragment {

    /**
     * Static, so every instance shares it and it outlives the finished activity; it is set only
     * when the tool is started here.
     */
    private static long startTime;
    private boolean changeDensity = false;

    static {
        b.a("");
        startTime = 0;
    }

    public static FoodOpenUEToolFragment newInstance() {
        return new FoodOpenUEToolFragment();
    }

    public static final String DENSITY = "density";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An empty Space keeps the fragment invisible while its host activity finishes.
        return new Space(getContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getData() != null) {
            String density = getActivity().getIntent().getData().getQueryParameter(DENSITY);
            try {
                // Boolean.parseBoolean returns true only for "true" in any letter case; a missing
                // parameter gives null, which leaves the flag false.
                changeDensity = Boolean.parseBoolean(density);
            } catch (Exception e) {
                //do nothing
            }
        }

        if (UiTool.isRunning()) {
            // A second launch within one second of starting only closes the activity. Example:
            // started at 5000 ms and reopened at 5600 gives 600, so the activity finishes;
            // reopened at 7000 gives 2000, so the dialog shows.
            if (System.currentTimeMillis() - startTime > 1000) {
                if (getActivity() == null) {
                    UiTool.stop();
                    return;
                }
                ThemeDialog themeDialog = new ThemeDialog(getActivity());
                themeDialog.setTitle("");
                int space36_5dp = DisplayUtils.dpToPx(36.5f);
                themeDialog.setTopSpaceHeight(space36_5dp);
                themeDialog.setBottomLineMargin(space36_5dp);
                themeDialog.setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getMenu runs before stop because stop closes and drops the menu, and
                        // getMenu would then build a new one.
                        UiTool.getMenu().openColorPicker();
                        UiTool.stop();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
                themeDialog.setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
                themeDialog.setCanceledOnTouchOutside(false);
                themeDialog.show();
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        } else {
            startTime = System.currentTimeMillis();
            StatsReporter.view("");
            // The density flag becomes UiTool's enabled state.
            UiTool.start(changeDensity);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
