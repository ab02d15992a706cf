/*
 * Shows a two-pane mock picker for one category: a left list of sub-category names and a right
 * sectioned list of tasks, both filled from one /subCategory response that is requested once the
 * view exists. Tapping a left entry scrolls the right list to that section's header, and scrolling
 * the right list moves the left selection to the section of its first visible row. Tapping a task,
 * when the mock switch is on, offers its cases plus two generated variants. The chosen one is
 * fetched from /caseDetail, each returned entry is posted to postCaseUrl, and once the callback
 * count equals the entry count, view collection stops and a dialog offers the task's landing page.
 * The two register counters are shared by one round and reset when it starts.
 */
package com.meituan.android.uitool.biz.mock;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.google.gson.Gson;
import com.meituan.android.paladin.b;
import com.meituan.android.uitool.base.net.HttpHelper;
import com.meituan.android.uitool.biz.uitest.utils.UeToolConfig;
import com.meituan.android.uitool.utils.ViewCollector;

import java.util.HashMap;
import java.util.Map;

public class PxeMockFragmentV2 extends Fragment {
    /**
     * Key under which newInstance stores the category id and loadSubCategoryData reads it back.
     */
    private static final String CATEGORY_ID = "category_id";

    /** Where a case is posted (a setting: tests point it at loopback). */
    static String postCaseUrl = "http://203.0.113.10:3390/postCase";

    /**
     * Holds 0 until loadSubCategoryData copies it from the arguments.
     */
    private int categoryId = 0;

    private RecyclerView leftRecycleView;
    private RecyclerView rightRecycleView;

    private LinearLayoutManager leftListLayoutmanager;
    private LinearLayoutManager rightListLayoutManager;

    /**
     * Both adapters stay null until a /subCategory response parses with non-null data, so the
     * click and scroll listeners that use them exist only after that.
     */
    public PxeLeftListAdapter leftListAdapter;
    public PxeRightListAdapter rightListAdapter;

    /**
     * Kept in a field so the item click handler can dismiss the dialog that fired it.
     */
    private AlertDialog listDialog;

    /**
     * Reset at the start of each registration round; registerResponse compares their sum with the
     * number of case entries to detect the end of the round.
     */
    private int registerSuccessCount = 0;
    private int registerFailureCount = 0;

    static {
        b.a("8c1b227be6d2ff711b4c0cac9ff4c876");
    }

    /**
     * Puts the id in the arguments bundle, which the framework restores when it recreates the
     * fragment, so loadSubCategoryData can read it in either case.
     */
    public static PxeMockFragmentV2 newInstance(int categoryId) {
        PxeMockFragmentV2 fragment = new PxeMockFragmentV2();
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORY_ID, categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(b.a(R.layout.pxe_mock_layout), container, false);
        leftRecycleView = (RecyclerView) root.findViewById(R.id.pxe_mock_left_list);
        rightRecycleView = (RecyclerView) root.findViewById(R.id.pxe_mock_right_list);
        // The layout managers must exist before the response callback attaches adapters, because
        // the scroll and click listeners query these same managers.
        initView();
        return root;
    }

    private void initView() {
        leftListLayoutmanager = new LinearLayoutManager(getContext());
        leftRecycleView.setLayoutManager(leftListLayoutmanager);
        leftRecycleView.setItemAnimator(new DefaultItemAnimator());
        rightListLayoutManager = new LinearLayoutManager(getContext());
        rightRecycleView.setLayoutManager(rightListLayoutManager);
        rightRecycleView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only here, after onCreateView has set the RecyclerView fields that the
        // response callback writes into.
        loadSubCategoryData();
    }

    private void loadSubCategoryData() {
        // Requires creation through newInstance; without arguments getArguments() returns null and
        // this line throws.
        categoryId = getArguments().getInt(CATEGORY_ID);
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("categoryID", categoryId + "");
        queryParams.put("sort", "0");
        queryParams.put("withCase", "1");
        HttpHelper.get("/subCategory", queryParams, new HttpHelper.ResponseCallback() {

            @Override
            public void onResponse(String resp) {
                Gson gson = new Gson();
                final MockSubCategory mockData = gson.fromJson(resp, MockSubCategory.class);
                // A null parse result or a missing data list returns early, which leaves both
                // lists without adapters and installs none of the listeners below.
                if (mockData == null || mockData.data == null) {
                    return;
                }
                leftListAdapter = new PxeLeftListAdapter(getActivity(), mockData.data);
                leftListAdapter.setOnItemClickListener(new PxeLeftListAdapter.OnItemClickListener2() {
                    @Override
                    public void onItemClick(View view, int position) {
                        leftListAdapter.setSelectedPosition(position);
                        // Maps a left index to the right list's header row; with sections of 2 and
                        // 3 tasks, tapping left entry 1 gives 1 + 2 = 3, so the second header is
                        // moved to the top.
                        rightListLayoutManager.scrollToPositionWithOffset(rightListAdapter.getSectionPosition(position), 0);
                    }
                });
                leftRecycleView.setAdapter(leftListAdapter);
                // Both adapters get the same list, so left index i and right section i always
                // refer to the same sub-category.
                rightListAdapter = new PxeRightListAdapter(getActivity(), mockData.data);
                // The decoration reads section names from this adapter to draw the sticky header
                // over the right list.
                PxeMockItemHeaderDecoration itemDecoration = new PxeMockItemHeaderDecoration(getActivity(), mockData.data, rightListAdapter);
                rightRecycleView.addItemDecoration(itemDecoration);
                rightRecycleView.setAdapter(rightListAdapter);
                rightListAdapter.setListener(new PxeRightListAdapter.OnTaskClickListener() {
                    @Override
                    public void onTaskClick(MockSubCategory.Task task) {
                        // Case selection is only offered while the mock switch is on; otherwise
                        // only a hint toast appears.
                        if (UeToolConfig.isMockSwitchOn()) {
                            showListDialog(task);
                        } else {
                            showToast("请先开启快捷验收~~");
                        }

                    }
                });
                rightRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        int firstVisiableChildView = rightListLayoutManager.findFirstVisibleItemPosition();    //获取第一个可见view的位置
                        // Converts the first visible right row, whether header or task, into its
                        // section index, which is the left list position to highlight.
                        int subCategoryIndex = rightListAdapter.getSubCategoryIndex(firstVisiableChildView);
                        leftListAdapter.setSelectedPosition(subCategoryIndex);
                        int firstItem = leftListLayoutmanager.findFirstVisibleItemPosition();  //获取第一个可见view的位置
                        int lastItem = leftListLayoutmanager.findLastVisibleItemPosition();
                        // The left list scrolls only when the highlighted entry is outside its
                        // visible range, so it does not jump while the entry is already on screen.
                        if (subCategoryIndex >= firstItem && subCategoryIndex <= lastItem) {
                            return;
                        } else {
                            leftListLayoutmanager.scrollToPosition(subCategoryIndex);
                        }
                    }
                });
            }
        });
    }

    private void showListDialog(MockSubCategory.Task task) {
        // The real case names come first, then two generated variants at the end; with 3 cases the
        // array has 5 items, and dialog indexes 3 and 4 become the over-long and empty variants in
        // getCaseDetail.
        String[] list = new String[task.caseList.size() + 2];
        for (int i = 0; i < list.length - 2; i++) {
            list[i] = task.caseList.get(i).caseName;
        }

        list[list.length - 2] = "自动生成一键超长数据";
        list[list.length - 1] = "自动生成一键空数据(空可能导致模块不显示)";
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请选择不同的case");
        builder.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Collection starts before the request is sent and is stopped in registerResponse
                // once every entry has been registered.
                ViewCollector.start(getActivity());
                getCaseDetail(task, which);
                listDialog.dismiss();
            }
        });
        listDialog = builder.create();
        listDialog.show();
    }

    private void getCaseDetail(final MockSubCategory.Task task, int index) {
        Map<String, String> params = new HashMap<>();
        int caseID;
        int overflow = 0;//0正常，1超长，2空数据
        // Both generated variants reuse the first case's id and differ only by the overflow flag,
        // so they need caseList to have at least one case.
        if (index == task.caseList.size()) {
            caseID = task.caseList.get(0).caseID;
            overflow = 1;
        } else if (index == task.caseList.size() + 1) {
            caseID = task.caseList.get(0).caseID;
            overflow = 2;
        } else {
            caseID = task.caseList.get(index).caseID;
        }
        params.put("caseID", caseID + "");
        params.put("overflow", "" + overflow);
        HttpHelper.get("/caseDetail", params, new HttpHelper.ResponseCallback() {
            @Override
            public void onResponse(String json) {
                Gson gson = new Gson();
                final MockCaseData data = gson.fromJson(json, MockCaseData.class);
                // The response is handed over without a null check; registerData iterates
                // data.data directly.
                registerData(task, data);
            }
        });
    }

    private void registerData(final MockSubCategory.Task task, final MockCaseData data) {
        // Resetting here keeps callbacks from an earlier round out of this round's completion
        // check.
        registerFailureCount = 0;
        registerSuccessCount = 0;
        for (MockCaseData.Case item : data.data) {
            Map<String, String> postData = new HashMap<>();
            // Each case entry becomes one mock rule: the API path is the rule, the mock body is
            // the response, the task name serves as both group and description, and the user comes
            // from config.
            postData.put("user", UeToolConfig.getMockMisId());
            postData.put("groupName", task.taskName);
            postData.put("rule", item.APIPath);
            postData.put("desc", task.taskName);
            postData.put("response", item.mockData);
            HttpHelper.post(postCaseUrl, postData, new HttpHelper.ResponseCallback() {
                @Override
                public void onResponse(String j) {
                    registerSuccessCount++;
                    // Every success callback rechecks completion, so the callback that brings the
                    // count up to the entry count shows the dialog. An empty entry list sends no
                    // posts and so never reaches that point.
                    registerResponse(task, data);
                }
            });

        }
    }

    private void registerResponse(MockSubCategory.Task task, MockCaseData data) {
        // The check uses equality, so it triggers exactly when the count reaches the number of
        // entries posted in this round.
        if (registerSuccessCount + registerFailureCount == data.data.size()) {
            ViewCollector.stop();
            showJumpDialog(task.landPageURL);
        }
    }

    /**
     * With an empty URL the dialog only confirms. Otherwise it adds a button that opens the URL
     * through ACTION_VIEW.
     */
    private void showJumpDialog(final String landingUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (TextUtils.isEmpty(landingUrl)) {
            builder.setMessage("mock注册成功，可跳转到该页面进行查看");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setMessage("mock注册成功，可直接点击下方按钮跳转到对应页面");
            builder.setPositiveButton("跳转查看结果", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = Uri.parse(landingUrl);
                    // ACTION_VIEW lets the system choose an activity for the URI's scheme;
                    // startActivity throws ActivityNotFoundException if none can handle it.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.show();
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
        // The long toast is centered on screen instead of using the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
