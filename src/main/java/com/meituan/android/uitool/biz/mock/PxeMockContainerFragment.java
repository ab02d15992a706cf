/*
 * A screen for turning network mocking on and off and browsing mock categories. onViewCreated
 * wires the views and restores the mis id and switch state from UeToolConfig. onActivityCreated
 * fetches the category list and builds one tab page per category. A switch tap first saves the mis
 * id and refuses to turn on while it is empty. Otherwise it registers with NVAppMockManager, and
 * the outcome is recorded in the mock manager, in two storage keys and in UeToolConfig.
 */
package com.meituan.android.uitool.biz.mock;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVAppMockManager;
import com.dianping.nvnetwork.NVGlobal;
import com.google.gson.Gson;
import com.meituan.android.cipstorage.m;
import com.meituan.android.paladin.b;
import com.meituan.android.uitool.base.net.HttpHelper;
import com.meituan.android.uitool.biz.uitest.utils.UeToolConfig;
import com.meituan.android.uitool.utils.ActivityUtils2;

import java.util.ArrayList;
import java.util.List;

public class PxeMockContainerFragment extends Fragment implements View.OnClickListener {
    public static PxeMockContainerFragment newInstance() {
        return new PxeMockContainerFragment();
    }

    private EditText pxeMockMisIdView;
    private SwitchCompat pxeMockSwitch;
    private View finishView;
    private View helpView;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Both keys receive the same boolean in saveDianPingMockSwitchStatus.
     */
    public static final String MOCK_PREFERENCE = "enable_dianping_mock";
    private static final String MOCK_ENABLE_KEY = "dianping_mock_enable";

    private List<Fragment> fragments = new ArrayList<Fragment>();
    private PxePageAdapter pageAdapter;

    static {
        b.a("39717749507b5f620052c6cd4332f146");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(b.a(R.layout.fragment_pxe_mock_container), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        finishView = view.findViewById(R.id.finishView);
        helpView = view.findViewById(R.id.helpView);
        pxeMockMisIdView = (EditText) view.findViewById(R.id.pxe_mock_mis_id);
        pxeMockSwitch = (SwitchCompat) view.findViewById(R.id.pxe_mock_switch);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        finishView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        pxeMockSwitch.setOnClickListener(this);
        pxeMockMisIdView.setText(UeToolConfig.getMockMisId());
        // This only restores the switch's look; no registration happens until the switch is
        // tapped.
        pxeMockSwitch.setChecked(UeToolConfig.isMockSwitchOn());
    }

    private void setSwitchStatus(boolean isOpen) {
        if (isOpen) {
            // The flag is stored as on before registration finishes. The failure callback
            // overwrites it with false.
            saveDianPingMockSwitchStatus(true);
            String registerUrl = getMockRegisterUrl(getMisId());
            NVGlobal.init(ActivityUtils2.getAppContext(), 10, null);
            NVAppMockManager.instance().registerMock(registerUrl, new NVAppMockManager.RegisterCallback() {
                @Override
                public void success() {
                    // Only a successful registration turns mocking on in the manager and in
                    // UeToolConfig.
                    setMockSwitch(true);
                    showToast(getString(R.string.pxe_mock_tip_register_success));

                }

                @Override
                public void failed(String errotMsg) {
                    setMockSwitch(false);
                    // The user's tap had already checked the switch, so it is unchecked here to
                    // match the failed state.
                    pxeMockSwitch.setChecked(false);
                    showToast(getString(R.string.pxe_mock_tip_register_fail));
                }
            });
        } else {
            // Turning off makes no network call; it disables mocking and stores false everywhere.
            setMockSwitch(false);
            showToast(getString(R.string.pxe_mock_tip_appMock_close));
        }
    }

    private void setMockSwitch(boolean enable) {
        NVAppMockManager.instance().mock(enable);
        saveDianPingMockSwitchStatus(enable);
        UeToolConfig.setMockSwitchOn(enable);
    }

    /**
     * 获取Mock服务注册地址
     */
    private String getMockRegisterUrl(String mis) {
        // An empty mis selects the first registration URL; otherwise the mis is appended as the
        // uid parameter.
        if (TextUtils.isEmpty(mis)) {
            return "https://appmockinner.example/mw/register?_=0__0&redirect=true";
        } else {
            return "https://appmock.example/mw/register?_=0__0&uid=" + mis;
        }
    }

    private void saveDianPingMockSwitchStatus(boolean open) {
        // The same flag is stored under MOCK_ENABLE_KEY and then under MOCK_PREFERENCE.
        m.b(getActivity()).a(MOCK_ENABLE_KEY, open);
        m.b(getActivity()).a(MOCK_PREFERENCE, open);
    }

    private void saveMisEditContent() {
        // Runs on every switch tap, so the field text is saved before the switch is checked, even
        // when empty.
        UeToolConfig.setMockMisId(getMisId());
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(pxeMockMisIdView.getWindowToken(), 0);
        }
    }

    private boolean hasMisId() {
        return (!TextUtils.isEmpty(getMisId()));
    }

    private String getMisId() {
        return pxeMockMisIdView.getText().toString();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HttpHelper.get("/allCategory", null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResponse(String responseStr) {
                // Tabs and pages are built only after this response arrives, so the pager stays
                // empty until then.
                MockAllCategory categoryResponse = new Gson().fromJson(responseStr, MockAllCategory.class);
                for (MockAllCategory.Category category : categoryResponse.data) {
                    tabLayout.addTab(tabLayout.newTab());
                    // One page per category, created from that category's ID in response order.
                    PxeMockFragmentV2 fragment = PxeMockFragmentV2.newInstance(category.categoryID);
                    fragments.add(fragment);
                }
                // Titles are set by index after the adapter is attached, so tab i is labeled with
                // category i's name.
                tabLayout.setupWithViewPager(viewPager, false);
                pageAdapter = new PxePageAdapter(getChildFragmentManager(), fragments);
                viewPager.setAdapter(pageAdapter);
                for (int i = 0; i < categoryResponse.data.size(); i++) {
                    tabLayout.getTabAt(i).setText(categoryResponse.data.get(i).categoryName);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.finishView) {
            getActivity().finish();
        } else if (id == R.id.helpView) {
        } else if (id == R.id.pxe_mock_switch) {
            saveMisEditContent();
            // By the time the click listener runs, isChecked already holds the toggled state. A
            // tap that turns the switch on with no mis id is undone and explained with a toast.
            if (pxeMockSwitch.isChecked() && !hasMisId()) {
                pxeMockSwitch.setChecked(false);
                String toast = getString(R.string.pxe_mock_tip_open_mock_switch);
                showToast(toast);
            } else {
                setSwitchStatus(pxeMockSwitch.isChecked());
            }
        }
    }

    private void showToast(String content) {
        Toast toast = Toast.makeText(getContext(), content, Toast.LENGTH_LONG);
        // Long toasts are shown centered on screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
