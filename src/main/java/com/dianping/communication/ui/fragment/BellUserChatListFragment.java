/*
 * Runs the chat list screen: the title bar settings button and online-status switch, a rotating
 * summary header, a survey banner, the empty states, and a pager of child chat list fragments.
 * onCreateView inflates the layout, wires views and builds the status popup, then creates two
 * presenters and asks for the summary. Each resume reloads the popup ad, survey, online status and
 * chat config. The presenters answer through the IBusinessListView and IUserChatView callbacks
 * below. The config answer (setRightTitle) fills the title bar and empty view and requests the tab
 * types once; that answer (showTab) builds the pages. currentIndex, set by the pager, decides
 * whether resume and pause are passed on to the first child page.
 */
package com.dianping.communication.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.communication.callback.NavBarCallback;
import com.dianping.communication.callback.TitleBarHost;
import com.dianping.communication.presenter.BusinessListPresenter;
import com.dianping.communication.ui.adapter.SummaryAdapter;
import com.dianping.communication.utils.DimenUtils;
import com.dianping.communication.utils.FragmentStateListener;
import com.dianping.communication.view.IBusinessListView;
import com.dianping.dppos.R;
import com.dianping.models.ChatGroupTypeDTO;
import com.dianping.models.ImUserChatConfig;
import com.dianping.models.ShopChatGroupItemDo;
import com.dianping.parrot.kit.commons.BellEmotionKit;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.mvp.IUserChatListPresenter;
import com.dianping.parrot.kit.mvp.IUserChatView;
import com.dianping.parrot.kit.mvp.UserChatPresenter;
import com.dianping.util.ViewUtils;
import com.dianping.utils.TitansIntentUtils;
import com.dianping.base.widget.BadgeView;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.uitool.biz.mock.PxePageAdapter;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BellUserChatListFragment extends Fragment implements FragmentStateListener, IBusinessListView, IUserChatView {

    /**
     * Key in the "Parrot" SharedPreferences file that records whether the settings badge should
     * still show. isShow reads it with a default of true, and setHint writes false once the
     * settings button is tapped.
     */
    public static final String setting = "Parrot_setting_bagde";

    static {
        com.meituan.android.paladin.b.a("258ac54443eff5568cff6be887a6c47a");
    }

    /**
     * Created in initData with this fragment as its view. Its userChatListConfig result arrives in
     * setRightTitle, and its shopChatGroupType result arrives in showTab.
     */
    IUserChatListPresenter presenter;

    /**
     * Loads the summary, popup ad, survey and online status, and changes the status. Results come
     * back through showSummary, showDialog, showSurvey, showStatus and showChangeStatusSuccess.
     */
    BusinessListPresenter businessListPresenter;
    View mRootView;

    LinearLayout soundTip, survey;
    TextView loadingView;
    RelativeLayout emptyLayout, actRoot;
    ViewPager viewPager;
    PxePageAdapter adapter;
    TabLayout tabLayout;
    /**
     * Pages of the tab pager, in display order. Only showTab fills this list, through
     * createUserChatList and createCommonList, and the same list is handed to the page adapter.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Selected tab page, updated in onPageSelected. fragmentResume and fragmentPause forward to a
     * child only while this is 0.
     */
    int currentIndex = 0;
    /**
     * Set the first time shopChatGroupType is requested. setRightTitle runs on every resume, so
     * without this guard each resume would append another full set of pages.
     */
    boolean isCreatedTab = false;
    /**
     * Index of the summary dot that is currently enabled. The summary pager listener disables this
     * dot before enabling the one for the new position.
     */
    int mNum = 0;
    /**
     * Becomes true once the settings view has been placed in a title bar. Later config callbacks
     * then only update its text and visibility instead of re-adding it.
     */
    boolean isSetting = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment hands the view back for
        // the framework to attach.
        mRootView = inflater.inflate(com.meituan.android.paladin.b.a(R.layout.fragment_chat_list), container, false);
        // initView must come before initData. Presenter callbacks use the views found here, and
        // showStatus reads mPopView, which createPopWindow builds inside initView.
        initView();
        initData();
        return mRootView;
    }

    private void initView() {
        emptyLayout = (RelativeLayout) mRootView.findViewById(R.id.emptyLayout);
        soundTip = (LinearLayout) mRootView.findViewById(R.id.soundTip);
        actRoot = (RelativeLayout) mRootView.findViewById(R.id.actRoot);
        survey = (LinearLayout) mRootView.findViewById(R.id.survey);
        mRootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs a click event, then hides the survey banner. A later showSurvey call with
                // show true makes it visible again.
                pv("b_cbg_tv7rg2wx_mc", true);
                survey.setVisibility(View.GONE);
            }
        });
        loadingView = (TextView) mRootView.findViewById(R.id.loadingView);
        mRootView.findViewById(R.id.left_title_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against the click arriving after the fragment is detached from its
                // activity.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        // The in-layout title bar is shown only for TitleBarHost activities. For NavBarCallback
        // hosts, setTitleBar and showStatus hand their views to the host's own bar instead.
        if (getActivity() != null && getActivity() instanceof TitleBarHost) {
            mRootView.findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        }
        createPopWindow();
    }

    private void initData() {
        presenter = new UserChatPresenter(this);
        businessListPresenter = new BusinessListPresenter(this);
        // The summary is loaded once per created view. The other loads repeat in fragmentResume.
        businessListPresenter.loadSummary();
    }

    @Override
    public void onResume() {
        // fragmentResume is also public through FragmentStateListener, so a direct caller and the
        // lifecycle share the same reload path.
        fragmentResume();
        super.onResume();
    }

    @Override
    public void fragmentResume() {
        // Every resume re-requests the popup ad, survey, online status and config. The config
        // answer rebuilds the empty view each time.
        businessListPresenter.loadPopup();
        businessListPresenter.loadSurvey();
        businessListPresenter.loadOnlineStatus();
        presenter.userChatListConfig();

        // Before showTab runs, fragments is empty and nothing is forwarded. Afterwards, only page
        // 0 is forwarded, and only while it is the selected page and a UserChatListFragment.
        if (currentIndex == 0 && fragments.size() > 0) {
            Fragment fragment = fragments.get(currentIndex);
            if (fragment instanceof UserChatListFragment) {
                ((UserChatListFragment) fragment).fragmentResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors fragmentResume, so the first child page is paused together with this fragment.
        fragmentPause();
    }

    @Override
    public void fragmentPause() {
        if (currentIndex == 0 && fragments.size() > 0) {
            Fragment fragment = fragments.get(currentIndex);
            if (fragment instanceof UserChatListFragment) {
                ((UserChatListFragment) fragment).fragmentPause();
            }
        }
    }

    @Override
    public IUserChatListPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void setRightTitle(boolean isVisible, ImUserChatConfig config) {
        // Title bar first, then empty view. The empty view step can trigger the one-time tab
        // request.
        setTitleBar(isVisible, config);
        setEmptyView(config);
    }

    /**
     * Set to true by setEmptyView when the config reports functionAllSet as false. Nothing in this
     * class resets it.
     */
    public boolean functionAllSetEmpty = false;

    /**
     * Picks one state by priority: no permission, then all shops not open, then function not all
     * set, otherwise normal. The tag records the state so showEmpty and showData can act later.
     * Example: hasPermission true, allShopsNotOpen false, functionAllSet false takes the third
     * branch. That branch adds the layout and requests tabs, but leaves visibility to
     * showEmpty/showData.
     */
    private void setEmptyView(ImUserChatConfig config) {
        if (getActivity() == null) return;
        // Cleared on each call, because this runs after every resume and would otherwise stack
        // layouts.
        emptyLayout.removeAllViews();
        // A null config skips the first three branches. The last branch then requests tabs and
        // hides the empty layout.
        if (config != null && !config.hasPermission) {
            View layout = LayoutInflater.from(getActivity()).inflate(com.meituan.android.paladin.b.a(R.layout.user_chat_list_empty), null);
            ImageView ivIcon = (ImageView) layout.findViewById(R.id.emptyImage);
            Picasso.with(getActivity()).load(config.pictureUrl).into(ivIcon);
            ((TextView) layout.findViewById(R.id.emptyHint)).setText(config.hint);
            emptyLayout.addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // Tag value as read by showEmpty and showData. They only react to "functionAllSet", so
            // this state stays as set here.
            emptyLayout.setTag("hasPermission");
            emptyLayout.setVisibility(View.VISIBLE);
        } else if (config != null && config.allShopsNotOpen) {
            View layout = LayoutInflater.from(getActivity()).inflate(com.meituan.android.paladin.b.a(R.layout.user_chat_list_not_open), null);
            ImageView ivIcon = (ImageView) layout.findViewById(R.id.emptyImage);
            Picasso.with(getActivity()).load(config.pictureUrl).into(ivIcon);
            layout.findViewById(R.id.emptyOpen).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // settingLink is read at click time from the config captured by this call. An
                    // empty link does nothing.
                    if (getContext() != null && !TextUtils.isEmpty(config.settingLink)) {
                        TitansIntentUtils.startActivity(getContext(), config.settingLink);
                    }
                }
            });
            emptyLayout.addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            emptyLayout.setTag("allShopsNotOpen");
            emptyLayout.setVisibility(View.VISIBLE);
        } else if (config != null && !config.functionAllSet) {
            functionAllSetEmpty = true;
            View layout = LayoutInflater.from(getActivity()).inflate(com.meituan.android.paladin.b.a(R.layout.user_chat_list_unsetting_empty), null);
            ImageView ivIcon = (ImageView) layout.findViewById(R.id.emptyImage);
            Picasso.with(getActivity()).load(config.pictureUrl).into(ivIcon);
            emptyLayout.addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            emptyLayout.setTag("functionAllSet");
            // Tabs are still built in this state, unlike the two branches above, which return
            // without any pages.
            if (!isCreatedTab) {
                presenter.shopChatGroupType();
                isCreatedTab = true;
            }
        } else {
            // Normal state: pages are requested once and the empty layout is hidden.
            if (!isCreatedTab) {
                presenter.shopChatGroupType();
                isCreatedTab = true;
            }
            emptyLayout.setTag("no");
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void setTitleBar(boolean isVisible, ImUserChatConfig config) {
        // Both checks are needed because inflating the settings view and checking the host type
        // use the context and activity.
        if (getContext() == null || getActivity() == null) return;
        // Created once and reused, so the badge state and click handler stay on a single view.
        if (rightView == null) {
            rightView = getSettingView();
        }

        // Attached only on the first call. The click handlers capture the config of that call, so
        // a different settingLink in later configs is not picked up.
        if (!isSetting) {
            if (getActivity() instanceof TitleBarHost) {
                LinearLayout right = (LinearLayout) mRootView.findViewById(R.id.title_bar_right_view_container);
                right.removeAllViews();
                right.addView(rightView);
                rightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping persists that the badge was seen and hides it, then logs the
                        // click and opens the settings link.
                        setHint(rightView);
                        String pageInfo = AppUtil.generatePageInfoKey(getContext());
                        Statistics.getChannel("cbg").writeModelClick(pageInfo, "b_3o9h77ke", null, "c_24xlmrxq");
                        if (getContext() != null && config != null && !TextUtils.isEmpty(config.settingLink)) {
                            TitansIntentUtils.startActivity(getContext(), config.settingLink);
                        }
                    }
                });
            } else if (getActivity() instanceof NavBarCallback) {
                NavBarCallback nbc = (NavBarCallback) getActivity();
                nbc.createRightBar(rightView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Here the clicked view is passed to setHint, so the host must deliver a
                        // click on a view containing the badge.
                        setHint(v);
                        String pageInfo = AppUtil.generatePageInfoKey(getContext());
                        Statistics.getChannel("cbg").writeModelClick(pageInfo, "b_3o9h77ke", null, "c_24xlmrxq");
                        if (getContext() != null && config != null && !TextUtils.isEmpty(config.settingLink)) {
                            TitansIntentUtils.startActivity(getContext(), config.settingLink);
                        }
                    }
                });
            }
            isSetting = true;
        }
        // Runs on every call. The button shows only when isVisible is true, config is non-null and
        // permission is granted; otherwise it is hidden if currently visible.
        if (config != null && isVisible && config.hasPermission) {

            TextView tv = (TextView) rightView.findViewById(R.id.title_bar_right_tv);
            tv.setText(config.settingTitle);

            if (rightView.getVisibility() == View.GONE) {
                rightView.setVisibility(View.VISIBLE);
            }
        } else if (rightView.getVisibility() == View.VISIBLE) {
            rightView.setVisibility(View.GONE);
        }
        // Posting defers showPop until the current message finishes. This gives the newly attached
        // rightView a chance to be laid out before it anchors the popup.
        if (isVisible && config != null && config.hasPermission && config.guideBubbleShow) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showPop(rightView);
                }
            });
        }
    }

    /**
     * Builds the tab pages from the group types. A page change updates currentIndex and either
     * reloads the selected user chat page or pauses every user chat page.
     */
    @Override
    public void showTab(ChatGroupTypeDTO[] dtoList) {
        tabLayout = (TabLayout) mRootView.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) mRootView.findViewById(R.id.viewPager);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // rebuild nearby pages.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                if (fragments != null && fragments.size() > position) {
                    Fragment fragment = fragments.get(position);
                    // Selecting a user chat page calls loadData on it. Selecting any other page
                    // pauses all user chat pages, so none keeps running behind a common page.
                    if (fragment instanceof UserChatListFragment) {
                        ((UserChatListFragment) fragment).loadData();
                    } else {
                        for (Fragment fm : fragments) {
                            if (fm instanceof UserChatListFragment) {
                                ((UserChatListFragment) fm).fragmentPause();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tabs appear only for more than one type. Example: [type 5] gives one common list and a
        // hidden tab bar, while [type 2, type 3] gives two pages labelled from their typeName.
        boolean isShowTab = dtoList != null && dtoList.length > 1;
        if (!isShowTab) {
            if (dtoList == null || dtoList.length == 0) {
                // A null or empty list falls back to the type 1 user chat list.
                createUserChatList(1);
            } else {
                // With a single type, types 1 and 2 get a user chat list of that type and anything
                // else gets a common list. In the multi-tab loop below, only type 2 gets a user
                // chat list; type 1 becomes a common list there.
                switch (dtoList[0].type) {
                    case 1:
                    case 2:
                        createUserChatList(dtoList[0].type);
                        break;
                    default:
                        createCommonList(dtoList[0].type);
                        break;
                }
            }
            tabLayout.setVisibility(View.GONE);
        } else {
            for (ChatGroupTypeDTO groupTypeDTO : dtoList) {
                // Null entries are skipped, so the page count can be lower than dtoList.length.
                if (groupTypeDTO != null) {
                    if (groupTypeDTO.type == 2) {
                        createUserChatList(groupTypeDTO.type);
                        tabLayout.addTab(tabLayout.newTab());
                    } else {
                        createCommonList(groupTypeDTO.type);
                        tabLayout.addTab(tabLayout.newTab());
                    }
                }
            }
        }
        tabLayout.setupWithViewPager(viewPager, false);
        // Uses the child fragment manager so the pages belong to this fragment. Pages share the
        // fragments list, whose order equals call order.
        adapter = new PxePageAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        if (isShowTab) {
            // Tabs are labelled from the non-null entries in order, matching the pages built above.
            for (int i = 0, t = 0; i < dtoList.length; i++) {
                if (dtoList[i] == null) continue;
                TabLayout.Tab tab = tabLayout == null ? null : tabLayout.getTabAt(t++);
                if (tab != null) {
                    tab.setText(dtoList[i].typeName);
                }
            }
        }
    }

    /**
     * Appends a user chat page whose "type" argument tells the child which list to show. Call
     * order decides page order.
     */
    private void createUserChatList(int type) {
        UserChatListFragment autoMatchFragment = new UserChatListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        autoMatchFragment.setArguments(bundle);
        fragments.add(autoMatchFragment);
        tabLayout.addTab(tabLayout.newTab());
    }

    /**
     * Same as createUserChatList but appends a CommonListFragment page.
     */
    private void createCommonList(int type) {
        CommonListFragment autoMatchLGrpList = new CommonListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        autoMatchLGrpList.setArguments(bundle);
        fragments.add(autoMatchLGrpList);
        tabLayout.addTab(tabLayout.newTab());
    }

    /**
     * Returns true, meaning the badge shows, when there is no context or the key was never
     * written.
     */
    public boolean isShow() {
        if (getContext() != null) {
            return getContext().getSharedPreferences("Parrot", Context.MODE_PRIVATE).getBoolean(setting, true);
        }
        return true;
    }

    /**
     * apply writes the false flag asynchronously. The given view must contain the tvBg badge.
     */
    public void setHint(View view) {
        if (getContext() != null) {
            getContext().getSharedPreferences("Parrot", Context.MODE_PRIVATE).edit().putBoolean(setting, false).apply();
            BadgeView tvBg = (BadgeView) view.findViewById(R.id.tvBg);
            tvBg.hide();
        }
    }

    /**
     * Inflated without a parent. The badge is hidden at once if an earlier tap already stored
     * false.
     */
    public View getSettingView() {
        View titleBarView = LayoutInflater.from(getContext()).inflate(com.meituan.android.paladin.b.a(R.layout.parrot_title_bar), null, false);
        if (!isShow()) {
            BadgeView tvBg = (BadgeView) titleBarView.findViewById(R.id.tvBg);
            tvBg.hide();
        }
        return titleBarView;
    }

    View rightView;
    View mPopView;

    /**
     * Status bar view for the left side, inflated without a parent and kept in leftLineView by
     * showStatus.
     */
    public View getSettingLeftView() {
        return LayoutInflater.from(getContext()).inflate(com.meituan.android.paladin.b.a(R.layout.parrot_line_state_bar), null, false);
    }

    /**
     * A new focusable popup is created on each call, placed below the anchor and shifted 100 dp to
     * the left. mRootView is passed only for layout params; the content is not attached to it.
     */
    void showPop(View view) {
        if (getContext() != null) {
            View contentView = LayoutInflater.from(getContext()).inflate(com.meituan.android.paladin.b.a(R.layout.pop_setting_layout), (ViewGroup) mRootView, false);
            PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopWindow.showAsDropDown(view, -BellEmotionKit.dip2px(100.0F), 0);
        }
    }

    Handler handler;
    Runnable runnable;

    /**
     * Builds one page per summary item plus one indicator dot each, then rotates the pages when
     * there are several. An empty array returns early and leaves the header hidden.
     */
    @Override
    public void showSummary(DPObject[] summary) {
        if (summary.length == 0) return;
        View stateHeader = mRootView.findViewById(R.id.stateHeader);
        stateHeader.setVisibility(View.VISIBLE);
        final ViewPager pager = (ViewPager) mRootView.findViewById(R.id.viewPagerSummary);
        // With a single item the dot row is hidden, since there is nothing to page through.
        if (summary.length <= 1) {
            stateHeader.findViewById(R.id.layout_group).setVisibility(View.GONE);
        }

        final ArrayList<View> generalData = new ArrayList<>();
        for (final DPObject item : summary) {
            // Type 1 uses the older item layout with a solid background colour. Every other type
            // uses the newer layout with drawable backgrounds.
            if (item.getInt("type") == 1) {
                View view = getLayoutInflater().inflate(com.meituan.android.paladin.b.a(R.layout.chat_list_header_item_old), null, false);
                ImageView ivIcon = (ImageView) view.findViewById(R.id.icon);
                Picasso.with(getActivity()).load(item.getString("icon")).into(ivIcon);
                ((TextView) view.findViewById(R.id.title)).setText(item.getString("title"));
                ((TextView) view.findViewById(R.id.subTitle)).setText(item.getString("subTitle"));

                TextView jumpTo = (TextView) view.findViewById(R.id.jumpTo);
                final String buttonName = item.getString("buttonName");
                final String buttonUrl = item.getString("buttonUrl");

                // With a buttonName, the report link goes into the underlined btnName and a jump
                // button opens buttonUrl. Without one, the plain reportName text is the link and
                // the jump button is hidden.
                if (!TextUtils.isEmpty(buttonName)) {
                    TextView btnName = (TextView) view.findViewById(R.id.btnName);
                    view.findViewById(R.id.reportName).setVisibility(View.GONE);
                    btnName.setText(Html.fromHtml("<u>" + item.getString("reportName") + "</u>"));
                    btnName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getContext() != null) {
                                TitansIntentUtils.startActivity(getContext(), item.getString("reportUrl"));
                            }
                        }
                    });

                    jumpTo.setVisibility(View.VISIBLE);
                    jumpTo.setText(buttonName);
                    jumpTo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getContext() != null) {
                                TitansIntentUtils.startActivity(getContext(), buttonUrl);
                            }
                        }
                    });
                } else {
                    TextView reportName = (TextView) view.findViewById(R.id.reportName);
                    view.findViewById(R.id.btnName).setVisibility(View.GONE);
                    reportName.setText(item.getString("reportName"));
                    reportName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getContext() != null) {
                                TitansIntentUtils.startActivity(getContext(), item.getString("reportUrl"));
                            }
                        }
                    });
                    jumpTo.setVisibility(View.GONE);
                }

                // rankStatus 1 and 2 each get their own colour and 3 and 4 share one. Any other
                // value keeps the white default.
                String whiteColor = "#FFFFFF";
                switch (item.getInt("rankStatus")) {
                    case 1:
                        whiteColor = "#23B051";
                        break;
                    case 2:
                        whiteColor = "#4FC4FF";
                        break;
                    case 3:
                    case 4:
                        whiteColor = "#FF9F23";
                        break;
                }
                // parseColor throws on a malformed colour string. The catch leaves the layout's
                // own background.
                try {
                    view.setBackgroundColor(Color.parseColor(whiteColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                generalData.add(view);
            } else {
                View view = getLayoutInflater().inflate(com.meituan.android.paladin.b.a(R.layout.chat_list_header_item_new), null, false);
                ImageView ivIcon = (ImageView) view.findViewById(R.id.icon);
                Picasso.with(getActivity()).load(item.getString("icon")).into(ivIcon);
                ((TextView) view.findViewById(R.id.title)).setText(item.getString("title"));
                ((TextView) view.findViewById(R.id.subTitle)).setText(item.getString("subTitle"));

                // In the newer layout, btnName always opens detailUrl. The jump button appears
                // only when reportName is non-empty.
                TextView btnName = (TextView) view.findViewById(R.id.btnName);
                btnName.setText(item.getString("detailName"));
                btnName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getContext() != null) {
                            TitansIntentUtils.startActivity(getContext(), item.getString("detailUrl"));
                        }
                    }
                });
                TextView jumpTo = (TextView) view.findViewById(R.id.jumpTo);
                final String reportName = item.getString("reportName");
                final String reportUrl = item.getString("reportUrl");
                if (!TextUtils.isEmpty(reportName)) {
                    jumpTo.setVisibility(View.VISIBLE);
                    jumpTo.setText(reportName);
                    jumpTo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getContext() != null) {
                                TitansIntentUtils.startActivity(getContext(), reportUrl);
                            }
                        }
                    });
                } else {
                    jumpTo.setVisibility(View.GONE);
                }

                // For a rankStatus outside 1 to 4, both ids stay 0. getDrawable then throws, the
                // catch below swallows it, and the layout's default backgrounds remain.
                int headerBg = 0;
                int centerBg = 0;
                switch (item.getInt("rankStatus")) {
                    case 1:
                        headerBg = com.meituan.android.paladin.b.a(R.drawable.shape_state_green);
                        centerBg = com.meituan.android.paladin.b.a(R.drawable.shape_state_green_light);
                        break;
                    case 2:
                        headerBg = com.meituan.android.paladin.b.a(R.drawable.shape_state_blue);
                        centerBg = com.meituan.android.paladin.b.a(R.drawable.shape_state_blue_light);
                        break;
                    case 3:
                    case 4:
                        headerBg = com.meituan.android.paladin.b.a(R.drawable.shape_state_yellow);
                        centerBg = com.meituan.android.paladin.b.a(R.drawable.shape_state_yellow_linght);
                        break;
                }


                try {
                    view.findViewById(R.id.headerView).setBackground(getContext().getDrawable(headerBg));
                    view.findViewById(R.id.centerView).setBackground(getContext().getDrawable(centerBg));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                generalData.add(view);
            }
            // One indicator dot per summary page
            View view = new View(getContext());
            view.setBackgroundResource(com.meituan.android.paladin.b.a(R.drawable.dot_background));
            view.setEnabled(false);
            // Size and margins are raw pixels, not dp. Every dot after the first item gets a 10 px
            // left gap.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(30, 30);
            if (item != summary[0]) {
                linearParams.leftMargin = 10;
            }
            ((LinearLayout) (mRootView.findViewById(R.id.layout_group))).addView(view, linearParams);
        }
        // generalData is also captured by the rotation runnable, which uses its size for
        // wrap-around.
        pager.setAdapter(new SummaryAdapter(generalData));
        // Dots and auto-rotation apply only to more than one page. The first dot starts enabled to
        // match page 0.
        if (generalData.size() > 1) {
            ((LinearLayout) (mRootView.findViewById(R.id.layout_group))).getChildAt(0).setEnabled(true);
            // onPageScrolled reports the page at the left edge while dragging. mNum holds the last
            // enabled dot, so each call moves the single enabled state to that position.
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    ((LinearLayout) (mRootView.findViewById(R.id.layout_group))).getChildAt(mNum).setEnabled(false);
                    ((LinearLayout) (mRootView.findViewById(R.id.layout_group))).getChildAt(position).setEnabled(true);
                    mNum = position;
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Rotate to the next summary page every 10 seconds
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Wraps around at the end. With 3 pages, current 2 gives cur 3, which is at
                    // least the size, so next is 0. The runnable then reposts itself every 10 s
                    // until removed.
                    int cur = pager.getCurrentItem() + 1;
                    int next = (cur >= generalData.size()) ? 0 : cur;
                    pager.setCurrentItem(next);
                    handler.postDelayed(this, 10 * 1000);
                }
            };
            handler.postDelayed(runnable, 10 * 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops it from rescheduling itself after the fragment is
        // gone.
        if (handler != null && runnable != null) handler.removeCallbacks(runnable);
    }

    @Override
    public void showDialog(String picUrl, String schemaUrl) {
        AdDialogFragment adDialogFragment = new AdDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("picUrl", picUrl);
        bundle.putString("schemaUrl", schemaUrl);
        adDialogFragment.setArguments(bundle);
        if (getFragmentManager() != null) {
            adDialogFragment.show(getFragmentManager(), "Ad");
        }
    }

    View leftLineView;

    @Override
    public void showSurvey(boolean show, final String url, long timeout) {
        survey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pv("b_cbg_seebl60c_mc", true);
                TitansIntentUtils.startActivity(getContext(), url);
            }
        });
        if (show) {
            survey.setVisibility(View.VISIBLE);
            pv("b_cbg_3qxarglb_mv", false);
        } else {
            survey.setVisibility(View.GONE);
        }
    }

    PopupWindow mPopupWindow;

    @Override
    public void showStatus(int status) {
        if (getActivity() == null) return;
        // Created once and reused, so repeated status loads update the same view.
        if (leftLineView == null) {
            leftLineView = getSettingLeftView();
        }
        leftLineView.setVisibility(View.VISIBLE);
        if (status == 0) {
            mPopView.findViewById(R.id.offlineIcon).setVisibility(View.VISIBLE);
            mPopView.findViewById(R.id.onlineIcon).setVisibility(View.GONE);
            ((TextView) leftLineView.findViewById(R.id.lineText)).setText("离线");
            (leftLineView.findViewById(R.id.onlineTvState)).setBackground(getContext().getDrawable(com.meituan.android.paladin.b.a(R.drawable.select_offline_info)));
        } else if (status == 1) {
            mPopView.findViewById(R.id.offlineIcon).setVisibility(View.GONE);
            mPopView.findViewById(R.id.onlineIcon).setVisibility(View.VISIBLE);
            ((TextView) leftLineView.findViewById(R.id.lineText)).setText("在线");
            (leftLineView.findViewById(R.id.onlineTvState)).setBackground(getContext().getDrawable(com.meituan.android.paladin.b.a(R.drawable.select_online_info)));
        }
        // For a TitleBarHost the view goes into the in-layout left container with its margin
        // hidden. For a NavBarCallback it is handed to the host with the margin shown.
        if (getActivity() instanceof TitleBarHost) {
            LinearLayout left = (LinearLayout) mRootView.findViewById(R.id.title_bar_left_container);
            leftLineView.findViewById(R.id.marginView).setVisibility(View.GONE);
            left.removeAllViews();
            left.addView(leftLineView);
            leftLineView.findViewById(R.id.onlineState).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is 200 dp wide, so the -200 dp x offset places its right edge at
                    // the anchor's left.
                    mPopupWindow.showAsDropDown(leftLineView.findViewById(R.id.statusGou), ViewUtils.dip2px(getContext(), -200.0F), ViewUtils.dip2px(getContext(), -10.0F));
                }
            });
        } else if (getActivity() instanceof NavBarCallback) {
            NavBarCallback nbc = (NavBarCallback) getActivity();
            leftLineView.findViewById(R.id.marginView).setVisibility(View.VISIBLE);
            nbc.createLeftBar(leftLineView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.showAsDropDown(leftLineView.findViewById(R.id.statusGou), ViewUtils.dip2px(getContext(), -200.0F), ViewUtils.dip2px(getContext(), -10.0F));
                }
            });
        }
    }

    @Override
    public void hideStatus() {
        if (leftLineView != null) {
            leftLineView.setVisibility(View.GONE);
        }
    }

    /**
     * Built once. Choosing online does nothing if already online, and asks to open notification
     * settings when notifications are off. Choosing offline does nothing if already offline. The
     * popup is dismissed after either choice.
     */
    private void createPopWindow() {
        if (mPopupWindow == null) {
            mPopView = getLayoutInflater().inflate(com.meituan.android.paladin.b.a(R.layout.chat_list_pop), null);
            mPopView.findViewById(R.id.llOnline).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon visibility reflects the last showStatus, so GONE means the shop is
                    // currently offline.
                    if (mPopView.findViewById(R.id.onlineIcon).getVisibility() == View.GONE && getContext() != null) {
                        if (!isNotifyOpen()) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                            alertDialog.setTitle("提示");
                            alertDialog.setMessage("为了保证您及时收到消息，请先打开系统通知");
                            alertDialog.setNegativeButton("稍后开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            alertDialog.setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {
                                        dialogInterface.dismiss();
                                        jumpToOpen();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            alertDialog.show();
                        } else {
                            // The status result arrives in showChangeStatusSuccess, which reloads
                            // the status to redraw the icons.
                            businessListPresenter.changeStatus(1);
                        }
                    }
                    // Dismissed even when the notification dialog is shown, so the dialog is not
                    // covered by the popup.
                    mPopupWindow.dismiss();
                }
            });

            mPopView.findViewById(R.id.llOffline).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPopView.findViewById(R.id.offlineIcon).getVisibility() == View.GONE) {
                        businessListPresenter.changeStatus(0);
                    }
                    mPopupWindow.dismiss();
                }
            });
            // Created with a fixed 200 by 160 dp size. The status popup is shown with offsets
            // based on that width.
            mPopupWindow = new PopupWindow(mPopView, ViewUtils.dip2px(getContext(), 200.0F), ViewUtils.dip2px(getContext(), 160.0F));
            mPopupWindow.setOutsideTouchable(true);
        }
    }

    /**
     * Reports enabled when there is no context, so a missing context never blocks the change.
     */
    private boolean isNotifyOpen() {
        if (getContext() != null) {
            return NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
        }
        return true;
    }

    /**
     * From API 9 on it opens this package's application details settings, and the older branch
     * covers API 8 and below. The NEW_TASK flag is added in every case.
     */
    public void jumpToOpen() {
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", getActivity().getPackageName());
            }
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void showChangeStatusSuccess() {
        // Reloading the status makes showStatus redraw both the title view and the popup marks
        // from the new state.
        businessListPresenter.loadOnlineStatus();
    }

    @Override
    public void onGetUserChatListSuccess(ShopChatGroupItemDo[] scgids) {
    }

    @Override
    public void onGetUserChatListSuccess(ShopChatGroupItemDo[] scgids, boolean hasMore) {
    }

    @Override
    public void onGetUserChatListFail(String message, boolean hasMore) {
    }

    @Override
    public void networkError(String msg) {
    }

    /**
     * Acts only in the "functionAllSet" state. The other empty states keep the visibility
     * setEmptyView gave them.
     */
    public void showEmpty() {
        if (emptyLayout != null && emptyLayout.getTag().equals("functionAllSet")) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counterpart of showEmpty, hiding the layout only in the "functionAllSet" state.
     */
    public void showData() {
        if (emptyLayout != null && emptyLayout.getTag().equals("functionAllSet")) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Logs a click or view event on the "cbg" channel, with the account id as a label. Exceptions
     * are caught and printed so tracking cannot break a click handler.
     */
    public void pv(String cid, boolean isClick) {
        try {
            Map<String, Object> val_labs = new HashMap<>();
            val_labs.put("account_id", BellKit.getInstance().getAccountId());
            String pageInfoKey = AppUtil.generatePageInfoKey(this);
            if (isClick) {
                Statistics.getChannel("cbg").writeModelClick(pageInfoKey, cid, val_labs, "c_24xlmrxq");
            } else {
                Statistics.getChannel("cbg").writeModelView(pageInfoKey, cid, val_labs, "c_24xlmrxq");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
