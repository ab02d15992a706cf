/*
 * Drives the account tab of the POS app: a header with avatar and account label, a row of shortcut
 * entries and grouped tables of module items, each of which can carry a red-dot badge. Creating
 * the view fires a guide-dialog request and a module-list request; the responses come back through
 * onRequestFinish or onRequestFailed, which tell them apart by comparing the request against the
 * fields that hold them. Those fields also act as in-flight flags: they are nulled when a request
 * ends, and onDestroy aborts any still pending. Changing the avatar is a chain: image picker,
 * onActivityResult, a multipart upload, a profile-update request, then updateAvatar. Badges are
 * refreshed on resume, on the red-alert broadcast and on each click.
 */
package com.dianping.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.accountservice.AccountListener;
import com.dianping.accountservice.AccountService;
import com.dianping.android_jla_my_dppos.R;
import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.base.widget.BadgeView;
import com.dianping.base.widget.TableHeader;
import com.dianping.base.widget.TableView;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.entity.ModuleEntity;
import com.dianping.util.ChainInputStream;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.DSUtils;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.RequestUrlBuilder;
import com.dianping.utilsmy.ImageUtils;
import com.dianping.widget.CircleNetworkImageView;
import com.dianping.widget.FullScreenDialog;
import com.dianping.widget.LoadingErrorView;
import com.dianping.widget.NetworkSingleItem;
import com.dianping.widget.UserProfileVerticalItem;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * pos机版的設置
 */
public class UserMainFragment extends MerchantFragment implements View.OnClickListener, LoadingErrorView.LoadRetry {

    /**
     * addItemList builds tables for any non-empty item list (length >= 1), but addNavigatorList
     * needs more than one entry. So a single shortcut hides the row, and at most three shortcuts
     * are shown.
     */
    private final static int NAVIGATOR_LIST_MIN = 1; // 常用模块的数量
    private final static int NAVIGATOR_LIST_MAX = 3;

    /**
     * These are indices into ACCOUNT_NAME and ACCOUNT_ICON. changeToMyAccountType maps
     * account-service user types onto them.
     */
    private static final int ACCOUNT_TYPE_MANAGER = 0;
    private static final int ACCOUNT_TYPE_SHOP = 1;
    private static final int ACCOUNT_TYPE_UNAUTH = 2;
    private static final int REDDOT_NONE = 0;
    private static final int REDDOT_SHOW = 1;
    private static final int REDDOT_TEXT = 2;
    /**
     * updateView indexes this array directly by shopAccountType after a bounds check. Type 2 gets
     * the unauthenticated label, and values outside 0..2 get no label.
     */
    private static final int[] ACCOUNT_NAME = new int[]{
            R.string.manager_account,
            R.string.subordinate_account,
            R.string.Unauthenticated_account
    };

    /**
     * 发送用户请求
     */
    private MApiRequest mMyModuleRequest;
    /**
     * A non-null request field means that request is in flight. requestGuide and requestMyModule
     * only start a new request when their field is null, so repeated triggers (account change,
     * retry, view creation) do not send duplicates.
     */
    private MApiRequest guideRequest;
    private MApiRequest mUpdateProfileRequest;
    private BasicMApiRequest mUploadAvatarRequest;
    /**
     * Holds the full image URL from the upload response until the profile update succeeds, when it
     * is shown. The server may instead receive only the URL's path.
     */
    private String tempFace;

    /**
     * Only two icons exist. updateView picks the second for any shopAccountType above 0, so both
     * the subordinate type 1 and the unauthenticated type 2 use it.
     */
    private static final int[] ACCOUNT_ICON = new int[]{
            R.drawable.dpgj_my_icon_manager,
            R.drawable.dpgj_my_icon_xiashu
    };
    /**
     * "我的"布局
     */
    private LinearLayout mUserLayoutView;
    /**
     * Assigned in updateView rather than initView, so updateAvatar does nothing until the first
     * module response or failure has been handled.
     */
    private CircleNetworkImageView mIvAvatar;

    private FullScreenDialog guideDlg;
    /**
     * True means a guide dialog is waiting to be shown the next time the fragment becomes visible.
     * It is set when the ad arrives while another tab is current, or when the fragment is hidden
     * while the dialog is showing.
     */
    private boolean guideDlgHided = false;

    /**
     * "我的模块"布局
     */
    private LinearLayout mUserNavigatorList;
    /**
     * These three views form the module area's states: requestMyModule shows loading, and
     * updateView hides loading and shows either the table or the error view.
     */
    private View mTableView;
    private View mLoadingView;
    private LoadingErrorView mErrorView;

    /**
     * An account change re-requests only when the token is non-empty, so a change to an empty
     * token leaves the screen as it is. A profile change always re-requests. The null guards in
     * the request methods absorb overlap with requests already running.
     */
    private final AccountListener mAccountListener = new AccountListener() {
        @Override
        public void onAccountChanged(AccountService sender) {
            if (sender.token().length() != 0) {
                requestGuide();
                requestMyModule();
            }
        }

        @Override
        public void onProfileChanged(AccountService sender) {
            requestGuide();
            requestMyModule();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Starts the my_tab timing event. onCreateView adds step 1, and a successful module
        // response adds step 2 and sends the event; the failure path never sends it.
        MerBaseApplication.instance().speedMonitor().startEvent("my_tab");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_user, null);
        this.initView(rootView);
        MerBaseApplication.instance().speedMonitor().addEvent("my_tab", 1);
        // Both requests start before the account listener is registered, so a change that lands in
        // between is still covered by these calls.
        requestGuide();
        requestMyModule();
        accountService().addListener(mAccountListener);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so red-alert broadcasts reach
        // updateRedAlert for the fragment's whole life.
        BroadcastUtils.registerActions(getActivity(), userMainReceiver, "com.dianping.merchant.action.RedAlerts");
    }

    @Override
    public void onDestroy() {
        // Each pending request is aborted and its field cleared so no callback arrives for a
        // destroyed fragment.
        if (mMyModuleRequest != null) {
            this.mapiService().abort(mMyModuleRequest, this, true);
            mMyModuleRequest = null;
        }
        if (guideRequest != null) {
            this.mapiService().abort(guideRequest, this, true);
            guideRequest = null;
        }
        if (mUpdateProfileRequest != null) {
            this.mapiService().abort(mUpdateProfileRequest, this, true);
            mUpdateProfileRequest = null;
        }
        if (mUploadAvatarRequest != null) {
            mapiService().abort(mUploadAvatarRequest, this, true);
            mUploadAvatarRequest = null;
        }
        // Pairs with addListener in onCreateView; the receiver from onCreate is unregistered
        // through the activity.
        accountService().removeListener(mAccountListener);
        getActivity().unregisterReceiver(userMainReceiver);
        super.onDestroy();
    }

    private void requestGuide() {
        // Caching is disabled so whether to show the ad is decided fresh on each call.
        if (guideRequest == null) {
            RequestUrlBuilder requestUrlBuilder = RequestUrlBuilder.createBuilder("https://api.merchant.example/");
            requestUrlBuilder.appendPath("merchant/ads/indexads.mp?pageid=1");
            guideRequest = new BasicMApiRequest(requestUrlBuilder.buildUrl(),
                    "GET", null, CacheType.DISABLED, false, null);
            mapiService().exec(guideRequest, this);
        }
    }

    private void requestMyModule() {
        if (mMyModuleRequest == null) {
            // The error view is hidden and loading shown before the POST with an empty body, so a
            // retry from the error view returns to the loading state.
            mErrorView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mMyModuleRequest = mapiPost("https://api.merchant.example/merchant/index/mymodule.mp", this, "");
            mapiService().exec(mMyModuleRequest, this);
        }
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // With no activity attached, only the two page requests are cleared, and the method
        // returns before touching any view.
        if (this.getActivity() == null) {
            mMyModuleRequest = null;
            guideRequest = null;
            return;
        }

        // A null or empty ShopAccountName falls back to the account service name. The arrays and
        // profile may be null; updateView handles that by showing the error view or skipping the
        // avatar.
        if (mApiRequest == mMyModuleRequest) {
            DPObject result = (DPObject) mApiResponse.result();
            String shopAccountName = result.getString("ShopAccountName");
            int shopAccountType = result.getInt("ShopAccountType");
            if (shopAccountName == null || shopAccountName.isEmpty()) {
                shopAccountName = accountService().accountName();
            }
            DPObject[] ItemList = result.getArray("ItemList");
            DPObject[] NavigatorList = result.getArray("NavigatorList");
            DPObject shopAccountProfile = result.getObject("ShopAccountProfile");
            updateView(shopAccountName, shopAccountType, ItemList, NavigatorList, shopAccountProfile);
            mMyModuleRequest = null;
            // Step 2 and the send close the timing event begun in onAttach, so only a successful
            // module load reports it.
            MerBaseApplication.instance().speedMonitor().addEvent("my_tab", 2);
            MerBaseApplication.instance().speedMonitor().sendEvent("my_tab");
        } else if (mApiRequest == guideRequest) {
            // The field is cleared before processing so a later requestGuide can start again. Only
            // results of type AdsInfo are considered.
            guideRequest = null;
            DPObject result = (DPObject) mApiResponse.result();
            if (result != null && DSUtils.isDPObjectof(result, "AdsInfo")) {
                final String guideUrl = result.getString("PicUrl");
                boolean isShow = result.getBoolean("IsShow");
                int showType = result.getInt("ShowType");

                // The dialog is built and shown only for ShowType 1 with a non-empty picture URL.
                if (isShow && showType == 1 && !TextUtils.isEmpty(guideUrl)) {
                    // These are captured as finals for the dismiss listener. On dismiss,
                    // OperationParam is parsed as JSON, and only CloseOperation 1 opens its url
                    // field; an empty param does nothing and malformed JSON is only logged.
                    final int operationType = result.getInt("CloseOperation");
                    final String operationParam = result.getString("OperationParam");

                    guideDlg = new FullScreenDialog(getActivity());
                    guideDlg.setImageUrl(guideUrl);
                    guideDlg.setFullScreenDialogDismissListener(new FullScreenDialog.OnFullScreenDialogDismissListener() {
                        @Override
                        public void onFullScreenDialogDismiss() {
                            if (!TextUtils.isEmpty(operationParam)) {
                                try {
                                    JSONObject obj = new JSONObject(operationParam);
                                    if (operationType == 1) {
                                        startActivity(obj.optString("url"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else {
                    // Clearing the dialog for any non-qualifying ad keeps onHiddenChanged from
                    // reshowing an older one.
                    guideDlg = null;
                }

                if (guideDlg != null) {
                    // The dialog shows at once only when the hosting MerchantTabActivity's current
                    // index is 3. Otherwise guideDlgHided defers it until onHiddenChanged(false).
                    if (((MerchantTabActivity) getActivity()).getCurrentIndex() == 3) {
                        guideDlg.show();
                        guideDlgHided = false;
                    } else {
                        guideDlgHided = true;
                    }
                }
            }
        } else if (mUploadAvatarRequest == mApiRequest) {
            // Message holds JSON with picId and image. If the image URL lacks the CDN marker, only
            // its encoded path is sent as face, so a URL whose path is /a/b.jpg sends /a/b.jpg.
            // Any parse error shows the upload-failed toast.
            mUploadAvatarRequest = null;
            DPObject object = (DPObject) mApiResponse.result();
            String message = object.getString("Message");
            try {
                JSONObject jsonObject = new JSONObject(message);
                int facepicid = jsonObject.optInt("picId");
                tempFace = jsonObject.optString("image");
                String tempFaceCopy = tempFace;
                if (!tempFaceCopy.contains("cdn.example")) {
                    Uri uri = Uri.parse(tempFaceCopy);
                    tempFaceCopy = uri.getEncodedPath();
                }
                // Completion of this request returns to the last branch of this method, which
                // finishes the avatar chain.
                mUpdateProfileRequest = BasicMApiRequest.mapiPost("https://api.merchant.example/merchant/index/updateshopaccountprofile.mp", new String[]{
                        "facepicid", String.valueOf(facepicid),
                        "face", tempFaceCopy
                });
                mapiService().exec(mUpdateProfileRequest, this);
            } catch (Exception e) {
                e.printStackTrace();
                showToast("上传头像失败");
            }
        } else if (mUpdateProfileRequest == mApiRequest) {
            // Closes the progress dialog opened in onActivityResult and shows the full URL kept in
            // tempFace.
            mUpdateProfileRequest = null;
            dismissProgressDialog();
            showToast("修改头像成功");
            updateAvatar(tempFace);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // Same detached-activity guard as onRequestFinish.
        if (this.getActivity() == null) {
            mMyModuleRequest = null;
            guideRequest = null;
            return;
        }

        if (mApiRequest == mMyModuleRequest) {
            // On failure the header is still filled from local account data, with userType mapped
            // through changeToMyAccountType. The null lists make updateView show the error view
            // with its retry callback.
            int shopAccountType = accountService().userType();
            shopAccountType = changeToMyAccountType(shopAccountType);
            updateView(accountService().accountName(), shopAccountType, null, null, null);
            mMyModuleRequest = null;
        } else if (mApiRequest == guideRequest) {
            // A failed guide request only clears its field, so no dialog appears.
            guideRequest = null;
        } else if (mUploadAvatarRequest == mApiRequest) {
            // Both avatar failures clear their field, close the progress dialog and show a toast,
            // ending the chain.
            mUploadAvatarRequest = null;
            showToast("上传头像失败");
            dismissProgressDialog();
        } else if (mUpdateProfileRequest == mApiRequest) {
            mUpdateProfileRequest = null;
            dismissProgressDialog();
            showToast("修改头像失败");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Badge state may have changed while the fragment was paused, so every tagged view is
        // re-evaluated.
        updateRedAlert();
    }

    /**
     * Walks two trees: the children of each TableView inside mUserLayoutView (grouped items) and
     * the direct children of mUserNavigatorList (shortcuts). Only views tagged with a ModuleEntity
     * are touched, so headers and dividers are skipped. Each is looked up by moduleName, and a
     * found alert passes its Depends string as badge text.
     */
    public void updateRedAlert() {
        if (mUserLayoutView != null) {
            for (int i = 0; i < mUserLayoutView.getChildCount(); i++) {
                View tabView = mUserLayoutView.getChildAt(i);
                if (tabView != null && tabView instanceof TableView) {
                    for (int j = 0; j < ((TableView) tabView).getChildCount(); j++) {
                        View v = ((TableView) tabView).getChildAt(j);
                        if (v != null) {

                            Object itemData = v.getTag(R.id.user_item_layout);
                            if (itemData != null && itemData instanceof ModuleEntity) {
                                ModuleEntity entity = (ModuleEntity) itemData;

                                DPObject reddotObject = RedAlertManager.getInstance().checkRedAlertByModuleName(entity.moduleName);

                                if (reddotObject == null) {
                                    setRedAlert(v, false, null);
                                } else {
                                    setRedAlert(v, true, reddotObject.getString("Depends"));
                                }
                            }

                        }
                    }
                }
            }
        }

        // Same lookup for the shortcut row. Its children alternate item and divider, and dividers
        // carry no tag.
        if (mUserNavigatorList != null) {
            for (int i = 0; i < mUserNavigatorList.getChildCount(); i++) {
                View v = mUserNavigatorList.getChildAt(i);
                if (v != null) {

                    Object itemData = v.getTag(R.id.user_item_layout);
                    if (itemData != null && itemData instanceof ModuleEntity) {
                        ModuleEntity entity = (ModuleEntity) itemData;

                        DPObject reddotObject = RedAlertManager.getInstance().checkRedAlertByModuleName(entity.moduleName);

                        if (reddotObject == null) {
                            setRedAlert(v, false, null);
                        } else {
                            setRedAlert(v, true, reddotObject.getString("Depends"));
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (guideDlg != null) {
            if (hidden) {
                if (guideDlg.isShowing()) {
                    guideDlg.dismiss();
                    guideDlgHided = true;
                }
            } else {
                if (guideDlgHided) {
                    guideDlg.show();
                    guideDlgHided = false;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Shared by module items, shortcuts and the header label and arrow. The alert is cleared
        // through RedAlertManager for every module except the contact-sales entry, whose badge is
        // then re-evaluated.
        Object itemData = v.getTag(R.id.user_item_layout);
        if (itemData != null && itemData instanceof ModuleEntity) {
            ModuleEntity entity = (ModuleEntity) itemData;
            if (!"联系责任销售".equals(entity.moduleName))
                RedAlertManager.getInstance().updateRedAlert(entity.moduleName);
            DPObject reddotObject = RedAlertManager.getInstance().checkRedAlertByModuleName(entity.moduleName);

            if (reddotObject == null) {
                setRedAlert(v, false, null);
            } else {
                setRedAlert(v, true, reddotObject.getString("Depends"));
            }
            if (entity.actionUrl != null) {
                if (entity.actionUrl.startsWith("dptel://")) {
                    String phone = entity.actionUrl.replaceFirst("dptel://", "");
                    call("tel:" + phone);
                } else {
                    startActivity(entity.actionUrl);
                }

            }
        }

    }

    private void updateView(String shopAccountName, int shopAccountType,
                            DPObject[] itemList,
                            DPObject[] navigatorList,
                            DPObject shopAccountProfile
    ) {
        // Views are found through the activity, so this needs the fragment's view attached to the
        // activity window.
        View rootView = getActivity().findViewById(R.id.user_root_view);
        mIvAvatar = (CircleNetworkImageView) rootView.findViewById(R.id.head_icon);
        // All three placeholders use the account-type icon, so the avatar slot shows it while
        // loading, on error and when empty.
        int resId = (shopAccountType > 0) ? ACCOUNT_ICON[ACCOUNT_TYPE_SHOP] : ACCOUNT_ICON[ACCOUNT_TYPE_MANAGER];
        mIvAvatar.placeholderError = resId;
        mIvAvatar.placeholderLoading = resId;
        mIvAvatar.placeholderEmpty = resId;

        // Label plus name, for example type 1 with name A gives the subordinate label followed by
        // ":  A". A type outside 0..2 gives ":  A" alone, and an empty name gives the label alone.
        String account = "";
        if (shopAccountType >= 0 && shopAccountType < ACCOUNT_NAME.length) {
            account = getString(ACCOUNT_NAME[shopAccountType]);
        }
        account += ((shopAccountName != null) ? shopAccountName : accountService().accountName()).isEmpty() ?
                "" : ":  " + ((shopAccountName != null) ? shopAccountName : accountService().accountName());
        ((TextView) rootView.findViewById(R.id.tv_set_info)).setText(account);

        mLoadingView.setVisibility(View.GONE);
        // An empty or null item list shows the retry view and leaves the shortcut row untouched.
        // Otherwise both lists are rebuilt, shortcuts first.
        if (itemList == null || itemList.length == 0) {
            mErrorView.setVisibility(View.VISIBLE);
            mTableView.setVisibility(View.GONE);
        } else {
            mErrorView.setVisibility(View.GONE);
            mTableView.setVisibility(View.VISIBLE);
            addNavigatorList(navigatorList);
            addItemList(itemList);
        }
        // The avatar URL is applied only when a profile object came back.
        if (shopAccountProfile != null) {
            updateAvatar(shopAccountProfile.getString("Face"));
        }

    }

    public void updateAvatar(String url) {
        if (mIvAvatar != null) {
            mIvAvatar.setImage(url);
        }
    }

    /**
     * Child 0 of mUserLayoutView is kept and all later children removed, so a repeated response
     * replaces the tables instead of appending to them.
     */
    private void addItemList(DPObject[] itemList) {
        NetworkSingleItem itemView;
        TableView tabView = null;
        int groupId = -1;

        if (mUserLayoutView != null && itemList != null && itemList.length >= NAVIGATOR_LIST_MIN) {
            if (mUserLayoutView.getChildCount() > 1) {
                mUserLayoutView.removeViews(1, mUserLayoutView.getChildCount() - 1);
            }

            // Arrays.asList is backed by the array, so the ascending GroupId sort also reorders
            // the caller's array. GroupIds [2,1,2] become [1,2,2].
            List<DPObject> dpObjectlists = Arrays.asList(itemList);
            Collections.sort(dpObjectlists, new Comparator<DPObject>() {
                @Override
                public int compare(DPObject lhs, DPObject rhs) {
                    int idlhs = lhs.getInt("GroupId");
                    int idrhs = rhs.getInt("GroupId");
                    return idlhs - idrhs;
                }
            });
            // A new TableView with a header starts whenever GroupId changes, so [1,2,2] yields two
            // tables holding one and two items.
            for (DPObject item : dpObjectlists) {
                if (tabView == null || groupId != item.getInt("GroupId")) {
                    tabView = new TableView(getActivity());
                    TableHeader header = new TableHeader(getActivity());
                    int height = (int) getResources().getDimension(R.dimen.setting_section_height);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    tabView.addView(header, lp);
                    mUserLayoutView.addView(tabView);
                    groupId = item.getInt("GroupId");
                }
                itemView = (NetworkSingleItem) LayoutInflater.from(getActivity()).inflate(R.layout.main_my_list_item, null);
                // Title fills both moduleName and moduleTitle. The badge lookup here uses
                // moduleTitle, while later lookups use moduleName with the same value.
                ModuleEntity itemData = new ModuleEntity();
                itemData.actionUrl = item.getString("ActionUrl");
                itemData.moduleId = item.getInt("ItemId");
                itemData.moduleName = item.getString("Title");
                itemData.moduleTitle = item.getString("Title");

                DPObject reddotObject = RedAlertManager.getInstance().checkRedAlertByModuleName(itemData.moduleTitle);

                if (reddotObject == null) {
                    setRedAlert(itemView, false, null);
                } else {
                    setRedAlert(itemView, true, reddotObject.getString("Depends"));
                }

                itemView.setGAString(item.getString("GaLabel"));
                // The ModuleEntity tag under R.id.user_item_layout lets onClick and updateRedAlert
                // recognise this view as a module item.
                itemView.setTag(R.id.user_item_layout, itemData);

                itemView.setIconUrl(item.getString("IconUrl"));
                itemView.setTitle(item.getString("Title"));
                itemView.setSubTitle(item.getString("SubTitle"));

                itemView.setOnClickListener(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tabView.addView(itemView, lp);
            }
        }
    }

    /**
     * The row is cleared first so repeated responses do not stack items.
     */
    private void addNavigatorList(DPObject[] navigatorList) {

        if (mUserNavigatorList != null && mUserNavigatorList.getChildCount() > 0) {
            mUserNavigatorList.removeAllViews();
        }

        // With two or more entries the row shows up to three, each with weight 1 so they share the
        // width equally, and each followed by a 1px divider, the last included. Otherwise the row
        // is hidden.
        if (mUserNavigatorList != null && navigatorList != null && navigatorList.length > NAVIGATOR_LIST_MIN) {
            mUserNavigatorList.setVisibility(View.VISIBLE);
            UserProfileVerticalItem itemView;
            for (int i = 0; i < navigatorList.length && i < NAVIGATOR_LIST_MAX; i++) {
                DPObject item = navigatorList[i];
                itemView = new UserProfileVerticalItem(getActivity(), null);
                ModuleEntity itemData = new ModuleEntity();
                itemData.actionUrl = item.getString("ActionUrl");
                itemData.moduleId = item.getInt("ItemId");
                itemData.moduleName = item.getString("Title");
                itemData.moduleTitle = item.getString("Title");

                DPObject reddotObject = RedAlertManager.getInstance().checkRedAlertByModuleName(itemData.moduleName);

                if (reddotObject == null) {
                    setRedAlert(itemView, false, null);
                } else {
                    setRedAlert(itemView, true, reddotObject.getString("Depends"));
                }

                itemView.setGAString(item.getString("GaLabel"));
                itemView.setTag(R.id.user_item_layout, itemData);


                itemView.setItemImageView(item.getString("IconUrl"));
                itemView.setTitle(item.getString("Title"));
                itemView.setSubTitle(item.getString("SubTitle"));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                itemView.setOnClickListener(this);
                mUserNavigatorList.addView(itemView, lp);

                View view = new View(getActivity());
                view.setBackgroundResource(R.color.inner_divider);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                mUserNavigatorList.addView(view, lp1);

            }

        } else {
            if (mUserNavigatorList != null) {
                mUserNavigatorList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 将用户类型改变为自己的帐号类型
     */
    private int changeToMyAccountType(int shopAccountType) {
        int ret = ACCOUNT_TYPE_UNAUTH;
        switch (shopAccountType) {
            case 1:
                ret = ACCOUNT_TYPE_SHOP;
                break;
            case 2:
                ret = ACCOUNT_TYPE_MANAGER;
                break;
            default:
                ret = ACCOUNT_TYPE_UNAUTH;
                break;
        }
        return ret;
    }

    /**
     * 设置红点
     * if text is not null, show the number of red alert
     * if isRed true, call setTag to record
     * if isRed false, remove the red alert icon
     */
    private void setRedAlert(View view, boolean isRed, String text) {
        // avoid repeated call refresh logo
        Object tag = view.getTag(R.string.red);
        // The R.string.red tag stores the last red state. When it is unchanged, only the text of
        // the stored badge is updated and no new badge is made. The first call with false finds no
        // tag, records false and has nothing to hide.
        if (tag != null && tag instanceof Boolean && isRed == (Boolean) tag) {
            if (text != null) {
                Object obj = view.getTag(R.id.my_tableview);
                if (obj instanceof BadgeView) {
                    BadgeView badge = (BadgeView) obj;
                    badge.setText(text);
                }
            }
        } else {
            view.setTag(R.string.red, isRed);
            BadgeView badge = null;
            // A badge is attached only to the two item widget types. Other views get the state tag
            // but no badge. Text gives a size-10 count; no text gives a 15-by-15 dot.
            if (isRed) {
                if (view instanceof UserProfileVerticalItem) {
                    UserProfileVerticalItem itemView = (UserProfileVerticalItem) view;
                    badge = new BadgeView(getActivity(), itemView.getReddotLayout());
                } else if (view instanceof NetworkSingleItem) {
                    NetworkSingleItem itemView = (NetworkSingleItem) view;
                    badge = new BadgeView(getActivity(), itemView.getCountView());
                }
                if (badge != null) {
                    view.setTag(R.id.my_tableview, badge);
                    if (text != null) {
                        badge.setTextSize(10);
                        badge.setText(text);
                    } else {
                        badge.setHeight(15);
                        badge.setWidth(15);
                    }
                    badge.show();
                }
            } else {
                // Turning red off hides the stored badge; it stays tagged on the view.
                Object tempBadge = view.getTag(R.id.my_tableview);
                if (tempBadge != null && tempBadge instanceof BadgeView) {

                    ((BadgeView) tempBadge).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void loadRetry(View v) {
        // Both requests are reissued; each is guarded against one already in flight.
        requestMyModule();
        requestGuide();
    }

    private BroadcastReceiver userMainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the red-alert action leads to a badge refresh.
            if (intent.getAction().equals("com.dianping.merchant.action.RedAlerts")) {
                updateRedAlert();
            }
        }
    };

    private void initView(View rootView) {
        // The header label and arrow share one ModuleEntity with no moduleName, so onClick sends
        // them to the account page.
        ModuleEntity itemData = new ModuleEntity();
        itemData.elementId = "my_account";
        itemData.actionUrl = "dpmer://myaccount";
        rootView.findViewById(R.id.tv_set_info).setTag(R.id.user_item_layout, itemData);
        rootView.findViewById(R.id.my_info_arrow).setTag(R.id.user_item_layout, itemData);
        rootView.findViewById(R.id.tv_set_info).setOnClickListener(this);
        rootView.findViewById(R.id.my_info_arrow).setOnClickListener(this);
        // Tapping the avatar opens a content picker for images with request code 101, which
        // onActivityResult handles as REQUEST_OPEN_ALBUM.
        rootView.findViewById(R.id.head_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent localIntent = new Intent("android.intent.action.GET_CONTENT");
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                localIntent.setType("image/*");
                startActivityForResult(localIntent, 101);
            }
        });
        mUserLayoutView = (LinearLayout) rootView.findViewById(R.id.user_item_layout);
        mUserNavigatorList = (LinearLayout) rootView.findViewById(R.id.table_linearlayout);
        mTableView = rootView.findViewById(R.id.my_tableview);
        mLoadingView = rootView.findViewById(R.id.loading);
        mErrorView = (LoadingErrorView) rootView.findViewById(R.id.error);
        // The retry button's callback is loadRetry, which reissues both requests.
        mErrorView.setVisibility(View.GONE);
        mErrorView.setCallBack(this);
    }

    public static final int REQUEST_OPEN_ALBUM = 101;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, a null URI or an unresolvable file path each show the same
        // try-another-folder toast and stop. Only a real path opens the progress dialog, which the
        // upload and update callbacks close.
        if (requestCode == REQUEST_OPEN_ALBUM
                && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                Toast.makeText(getActivity(), "请换一个文件夹试试！", Toast.LENGTH_SHORT).show();
                return;
            }
            Uri uri = data.getData();
            if (uri == null) {
                Toast.makeText(getActivity(), "请换一个文件夹试试！", Toast.LENGTH_SHORT).show();
                return;
            }

            String filePath = ImageUtils.getRealFilePath(getActivity(), uri);
            if (TextUtils.isEmpty(filePath)) {
                Toast.makeText(getActivity(), "请换一个文件夹试试！", Toast.LENGTH_SHORT).show();
                return;
            }
            showProgressDialog("正在上传..");
            uploadAvatar(filePath);
        }

    }

    private void call(String phonenum) {
        // Hands the tel: URI to ACTION_VIEW, which opens the dialer with the number filled in.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(phonenum));
        startActivity(intent);
    }

    public void uploadAvatar(String filePath) {
        // Aborting the previous upload first means only the newest picked image reaches
        // onRequestFinish.
        if (mUploadAvatarRequest != null) {
            mapiService().abort(mUploadAvatarRequest, this, true);
        }

        // The image is rebuilt with its EXIF orientation and compressed into an in-memory stream
        // that forms the file part.
        Bitmap bitmap = ImageUtils.createUploadImage(filePath,
                ImageUtils.getExifOrientation(filePath));
        // file part
        ByteArrayInputStream inputStream;
        inputStream = ImageUtils.compressBitmap(bitmap, 0);
        Random r = new Random(System.currentTimeMillis());
        // The boundary combines a time-seeded random long with a fixed prefix and must match
        // between the Content-Type header and every delimiter below.
        String boundary = "----------ANDRIOD_" + Long.toString(r.nextLong());
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("connection", "keep-alive"));
        headers.add(new BasicNameValuePair("Charsert", "UTF-8"));
        headers.add(new BasicNameValuePair("Content-Type", "multipart/form-data; boundary=" + boundary));
        StringBuilder sb = new StringBuilder();
        sb.append("--").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"").append("UploadFile2").append("\"; filename=\"")
                .append("dianping_upload.jpg").append("\"").append("\r\n");
        sb.append("Content-Type: ").append("image/jpeg").append("\r\n");

        sb.append("\r\n");
        // This is the opening delimiter and header of the UploadFile2 file part, declared as JPEG;
        // the image bytes follow it directly.
        StringInputStream part1 = new StringInputStream(sb.toString());
        sb = new StringBuilder();
        sb.append("\r\n");
        sb.append("--").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"").append("be_data").append("\"; filename=\"").append("be_data").append("\"")
                .append("\r\n");

        sb.append("Content-Type: ").append("application/octet-stream").append("\r\n");
        sb.append("Content-Transfer-Encoding: binary\r\n");
        sb.append("\r\n");
        // It closes the file part and opens the be_data part, whose content is the form-encoded
        // parameters in part4.
        StringInputStream part3 = new StringInputStream(sb.toString());
        sb = new StringBuilder();
        sb.append("\r\n");
        sb.append("--").append(boundary).append("--").append("\r\n");
        // The closing delimiter, with its trailing double dash, ends the body.
        StringInputStream part5 = new StringInputStream(sb.toString());
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        // The shop account id is sent with fixed 120-by-120 size values.
        postParams.add(new BasicNameValuePair("shopaccountid", String.valueOf(accountService().id())));
        postParams.add(new BasicNameValuePair("title", "pic"));
        postParams.add(new BasicNameValuePair("referid", "0"));
        postParams.add(new BasicNameValuePair("width", "120"));
        postParams.add(new BasicNameValuePair("height", "120"));
        postParams.add(new BasicNameValuePair("visitmode", "c"));

        MApiFormInputStream part4 = new MApiFormInputStream(postParams);
        // The streams are read in order, so part1, the image, part3, part4 and part5 must stay in
        // this order to form a valid multipart body.
        ChainInputStream cis = new ChainInputStream(part1, inputStream, part3, part4, part5);
        mUploadAvatarRequest = new BasicMApiRequest("https://api.merchant.example/merchant/common/uploadcommonpic.mp",
                "POST", cis, CacheType.DISABLED, false, headers);
        mapiService().exec(mUploadAvatarRequest, this);
    }
}
