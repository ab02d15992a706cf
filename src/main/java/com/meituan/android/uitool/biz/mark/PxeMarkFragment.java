/*
 * Runs the mark-drawing screen: it inflates a layout holding the mark view, an image overlay and
 * an add-mark panel, and wires the overlay and the panel to the mark view. In onActivityCreated it
 * installs the shared menu's handler, opens the design-id dialog, enables FeatureFlags and starts
 * watching the soft keyboard. Menu codes drive a small state machine kept in the menu's mark-view
 * status (1 and 2), the overlay's visibility and FeatureFlags. The id dialog stores the entered
 * ids in UeToolConfig, switches UiCheckHttpClient's mock mode on or off by a "000" prefix, and
 * fetches the picture detail whose image url goes to the overlay. The keyboard listener slides the
 * add-mark panel up and down by animating its bottom margin.
 */
package com.meituan.android.uitool.biz.mark;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.android.uitool.UiTool;
import com.meituan.android.uitool.biz.uitest.utils.UeToolConfig;
import com.meituan.android.uitool.biz.uitest.utils.UiCheckHttpClient;
import com.meituan.android.uitool.dialog.ThemeDialog;
import com.meituan.android.uitool.dialog.ToastHelper;
import com.meituan.android.uitool.plugin.PxeMenu;
import com.meituan.android.uitool.utils.DisplayUtils;
import com.meituan.android.uitool.utils.FeatureFlags;
import com.meituan.android.uitool.utils.SoftKeyboardObserver;

public class PxeMarkFragment extends Fragment {
    private PxeMarkView pxeMarkView;//画问题的view
    /**
     * Overlay for the fetched design image; it gets pxeMarkView in onCreateView and its alpha
     * follows the menu seek bar.
     */
    private LongImageView loadImageView;

    /**
     * Input panel for a new mark; its bottom margin is animated to follow the keyboard only while
     * it is visible.
     */
    private PxeAddMarkView addMarkView;
    /**
     * Created in onActivityCreated on the activity's content view and detached in onDestroy.
     */
    private SoftKeyboardObserver pxeSoftKeyboardStateHelper;

    static {
        b.a("9a58c95b3ac51f5b76233a2a91ef68a1");
    }

    public static PxeMarkFragment newInstance() {
        return new PxeMarkFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = LayoutInflater.from(getContext())
                .inflate(b.a(R.layout.pxe_mark_fragment_layout), container, false);
        pxeMarkView = root.findViewById(R.id.pxeMarkView);
        loadImageView = root.findViewById(R.id.loadImageView);
        addMarkView = root.findViewById(R.id.addMarkView);
        // Links the three child views to each other before the root is returned, so later menu
        // actions and keyboard callbacks find them connected.
        loadImageView.setPxeMarkView(pxeMarkView);
        pxeMarkView.setAddMarkView(addMarkView);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order here: menu handler first, then the design-id dialog, then FeatureFlags on, then
        // the keyboard observer.
        onMenuClick();
        showGetUIDialog();
        FeatureFlags.setEnabled(true);
        // Uses getActivity(), which is attached by the time onActivityCreated runs.
        pxeSoftKeyboardStateHelper = new SoftKeyboardObserver(getActivity().findViewById(android.R.id.content));
        pxeSoftKeyboardStateHelper.addListener(new SoftKeyboardObserver.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // Only a visible add-mark panel is moved; keyboard changes are ignored while it is
                // hidden.
                if (addMarkView.getVisibility() == View.VISIBLE) {
                    // Always starts from 0 and rises to the keyboard height in 200 ms; a 600 px
                    // keyboard lifts the panel 600 px above the bottom.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(0, keyboardHeight).setDuration(200);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) addMarkView.getLayoutParams();
                            // Skips setLayoutParams when the margin is unchanged, which avoids a
                            // redundant layout pass on repeated frames.
                            if (params.bottomMargin == value) {
                                return;
                            }
                            params.bottomMargin = value;
                            addMarkView.setLayoutParams(params);
                        }
                    });
                    valueAnimator.start();
                }
            }

            @Override
            public void onKeyboardHidden() {
                if (addMarkView.getVisibility() == View.VISIBLE) {
                    // Starts from the panel's current bottom margin and falls to 0, so a panel
                    // lifted 600 px drops back over 200 ms.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(((FrameLayout.LayoutParams)
                            addMarkView.getLayoutParams()).bottomMargin, 0).setDuration(200);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) addMarkView.getLayoutParams();
                            if (params.bottomMargin == value) {
                                return;
                            }
                            params.bottomMargin = value;
                            addMarkView.setLayoutParams(params);
                        }
                    });
                    // When the slide-down ends the panel is hidden and the menu shown again, so
                    // closing the keyboard also closes the add-mark panel.
                    valueAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            addMarkView.setVisibility(View.GONE);
                            UiTool.getMenu().setVisible(true);
                        }
                    });
                    valueAnimator.start();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops keyboard callbacks, which touch addMarkView, once the fragment is destroyed.
        pxeSoftKeyboardStateHelper.detach();
    }

    /**
     * Handles the shared menu's item codes: 3 toggles the lock, 2 shows or hides the overlay, 1
     * asks for a new design image, 4 finishes the activity, 5 unlocks the mark view and 6 asks
     * before closing.
     */
    private void onMenuClick() {
        UiTool.getMenu().setOnItemClickListener(new PxeMenu.MenuItemListener() {
            @Override
            public boolean dispatchFunction(int code) {
                if (code == 3) {//锁定UI稿 or 标记问题
                    // Status 1 goes to 2: marks are locked, the show/hide status is reset to 0,
                    // the seek bar is set to 10 and shown, and the overlay is made visible. Status
                    // 2 goes back to 1 with the mark view unlocked, and the show/hide item becomes
                    // clickable again only if there are no marks. Any other status changes
                    // nothing.
                    if (UiTool.getMenu().getMarkViewStatus() == 1) {
                        pxeMarkView.setLockStatus(true, false);
                        UiTool.getMenu().setMarkViewStatus(2);
                        UiTool.getMenu().setShowHideViewStatus(0);
                        UiTool.getMenu().setSeekBarProgress(10);
                        UiTool.getMenu().setSeekBarVisible(true);
                        loadImageView.setVisibility(View.VISIBLE);
                    } else if (UiTool.getMenu().getMarkViewStatus() == 2) {
                        pxeMarkView.setLockStatus(false, true);
                        UiTool.getMenu().setMarkViewStatus(1);
                        if (!pxeMarkView.hasMarkItems()) {
                            UiTool.getMenu().setShowHideUIViewClickable(true);
                        }
                    }
                } else if (code == 2) {//显示or隐藏UI稿
                    // Overlay visibility and FeatureFlags always change together; show/hide status
                    // 1 means the overlay is shown, 2 means hidden.
                    if (loadImageView.getVisibility() == View.VISIBLE) {
                        loadImageView.setVisibility(View.GONE);
                        FeatureFlags.setEnabled(false);
                        UiTool.getMenu().setShowHideViewStatus(2);
                    } else {
                        loadImageView.setVisibility(View.VISIBLE);
                        FeatureFlags.setEnabled(true);
                        UiTool.getMenu().setShowHideViewStatus(1);
                    }
                } else if (code == 1) {//indicate that user wants to get new ui view
                    if (pxeMarkView.hasMarkItems()) {//inquire about if current marks should be cleared before new ui view
                        showAgainGetUIDialog();
                    } else {
                        showGetUIDialog();
                    }
                } else if (code == 4) {
                    // Ends the hosting activity without asking, even when marks exist.
                    getActivity().finish();
                } else if (code == 5) {
                    pxeMarkView.setLockStatus(false, true);
                } else if (code == 6) {
                    // This is the only branch that returns true, after the close dialog is opened;
                    // code 6 without marks, and every other code, fall through to false.
                    if (pxeMarkView.hasMarkItems()) {
                        showCloseDialog();
                        return true;//show dialog if any mark exists.
                    }
                }
                return false;
            }

            @Override
            public void onProgressChanged2(int progress) {
                // The seek-bar progress goes straight to the overlay's alpha setter.
                loadImageView.setAlpha(progress);
            }
        });
    }

    /**
     * Asks before closing when marks exist: the negative button finishes the activity and the
     * positive one uploads the marks.
     */
    private void showCloseDialog() {
        ThemeDialog themeDialog = new ThemeDialog(getActivity());
        themeDialog.setNegativeButton("关闭洋葱", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        themeDialog.setPositiveButton("提交问题", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pxeMarkView.uploadMarks(true);
            }
        });
        themeDialog.setTitle("提示");
        themeDialog.setMessage("发现你有标记问题还未提交，若关闭洋葱，标记问题将被删除");
        themeDialog.setBottomLineMargin(DisplayUtils.dpToPx(17.0F));
        themeDialog.show();
    }

    /**
     * Lets the dismiss listener tell a dismissal through the negative button apart from any other.
     */
    private boolean isAgainGetUIDialogDismissFromNegativeClick;

    //提交之前标记的问题
    private void showAgainGetUIDialog() {
        // Reset each time, since the field is shared by every instance of this dialog.
        isAgainGetUIDialogDismissFromNegativeClick = false;
        ThemeDialog themeDialog = new ThemeDialog(getActivity());
        themeDialog.setRestoreOnDismiss(false);
        themeDialog.setNegativeButton("继续获取视觉稿", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the marks and opens the id dialog before setting the flag, so a later
                // dismiss of this dialog leaves the menu hidden while the new dialog is up.
                pxeMarkView.clearMarks();
                showGetUIDialog();
                isAgainGetUIDialogDismissFromNegativeClick = true;
            }
        });
        themeDialog.setPositiveButton("提交问题", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pxeMarkView.uploadMarks(true);
            }
        });
        themeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal by any route other than the negative button brings the shared menu
                // back.
                if (!isAgainGetUIDialogDismissFromNegativeClick)//任意取消或提交之前标记的内容
                    UiTool.getMenu().setVisible(true);
            }
        });
        themeDialog.setTitle("提示");
        themeDialog.setMessage("发现你有标记问题还未提交，若继续获取新视觉稿，标记问题将被删除");
        themeDialog.setBottomLineMargin(DisplayUtils.dpToPx(17.0F));
        themeDialog.show();
    }

    /**
     * Builds the design-id dialog with two prefilled inputs; confirming stores them and fetches
     * the picture detail.
     */
    private void showGetUIDialog() {
        ThemeDialog themeDialog = new ThemeDialog(getContext());
        themeDialog.setTitle("获取视觉稿");
        themeDialog.setMessage("打开印迹源文件 - 获取视觉稿 ID");
        View inputContentView = LayoutInflater.from(getContext()).inflate(b.a(R.layout.pxe_ui_get_dialog), null);
        EditText uiIdEdit = inputContentView.findViewById(R.id.uiIdView);
        EditText misIdEdit = inputContentView.findViewById(R.id.misIdView);
        // Puts the "000" prefix back in front of the stored id when mock mode is on, so stored id
        // 123 in mock mode shows as 000123 and confirming it unchanged keeps mock mode.
        String picIdOnion = String.format("%s%s", (UiCheckHttpClient.isMockMode() ? "000" : ""), UeToolConfig.getPicIdOnion());
        uiIdEdit.setText(picIdOnion);
        String mockMisId = UeToolConfig.getMockMisId();
        misIdEdit.setText(mockMisId);
        themeDialog.setCustomView(inputContentView);
        themeDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastHelper.showToast(getContext(), "正在努力拉取UI稿，请稍等");
                String inputPicId = uiIdEdit.getText().toString();
                // Input 000123 turns mock mode on and stores 123; input 123 turns it off and
                // stores 123. Empty input stores an empty id with mock mode off.
                if (inputPicId.startsWith("000")) {//this is a flag indicating that user wants to enter mock mode.
                    UiCheckHttpClient.setMockMode(true);
                    inputPicId = inputPicId.substring("000".length());
                    UeToolConfig.setPicIdOnion(inputPicId);
                } else {
                    UiCheckHttpClient.setMockMode(false);
                    UeToolConfig.setPicIdOnion(inputPicId);
                }
                String inputMisId = misIdEdit.getText().toString();
                UeToolConfig.setMockMisId(inputMisId);
                // Reads both ids back from UeToolConfig, so the request uses the values just
                // stored.
                UiCheckHttpClient.fetchMarkPicDetail(UeToolConfig.getPicIdOnion(), UeToolConfig.getMockMisId(), new UiCheckHttpClient.Callback2<PxeMarkPicModel>() {
                    @Override
                    public void onSuccess(PxeMarkPicModel result) {
                        // A null result, data block or img url is handled the same way as a failed
                        // request.
                        if (result != null && result.data != null && result.data.img != null) {
                            // Keeps only the text before the first "@", so a.png@100w becomes
                            // a.png; a url without "@" passes through unchanged.
                            loadImageView.setImageUrl(result.data.img.split("@")[0]);//去除后缀
                        } else {
                            onError(null);
                        }
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        // The callback can arrive after the fragment has been detached, when
                        // getContext() is null; nothing is shown then.
                        if (getContext() == null) {
                            return;
                        }
                        ToastHelper.showToast(getContext().getApplicationContext(), "拉取UI稿失败");
                        // The activity is closed only when FeatureFlags reports not visible and
                        // the context is an Activity; otherwise the failure shows just the toast.
                        if (!FeatureFlags.getVisible() && getContext() instanceof Activity) {
                            ((Activity) getContext()).finish();
                        }
                    }
                });
            }
        });
        themeDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling follows the same close rule as a failed fetch.
                if (!FeatureFlags.getVisible() && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        // Outside touches cannot close the dialog, so it has to be ended through its controls.
        themeDialog.setCanceledOnTouchOutside(false);
        themeDialog.show();
    }
}
