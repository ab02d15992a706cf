/*
 * Builds the merchant "my" tab: a header with avatar, shop name and account role, and a grouped
 * list of module entries loaded from the server. onCreateView wires the views and fetches a guide
 * ad, and onResume reloads the modules each time. Every request is kept in a field so that
 * onRequestFinish and onRequestFailed can route replies by identity. Tapping the avatar checks
 * permissions and opens a photo picker; the chosen path returns through onActivityResult to a
 * multipart upload, and that upload's reply feeds a second save request. The guide dialog and
 * guideDlgHided are shared with onHiddenChanged so the dialog follows the tab's visibility, and a
 * registered broadcast refreshes the list.
 */
package com.dianping.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.adapter.MyModuleAdapter;
import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.app.DPApplication;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.base.widget.TitleBar;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.model.MerchantCommonPicInfo;
import com.dianping.model.MyModuleItemNew;
import com.dianping.model.MyModuleNew;
import com.dianping.model.ResourceAd;
import com.dianping.model.ToastAd;
import com.dianping.util.ChainInputStream;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.JlaPermissionHelper;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.utils.PXUtils;
import com.dianping.utils.RequestUrlBuilder;
import com.dianping.utils.TabActDialogUtils;
import com.dianping.utilsmy.ImageUtils;
import com.dianping.widget.LoadingErrorView;
import com.dianping.widget.RecyclerCommonDivider;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * @description
 * 商户端 " 我的 " -- 商户Tab下的我的
 **/
public class UserMyFragment extends MerchantFragment implements View.OnClickListener, LoadingErrorView.LoadRetry {

    /* 请求的状态相关 */
    public static final int REQUEST_OPEN_ALBUM = 101;
    /**
     * Request code passed to startActivityForResult for the photo picker; onActivityResult acts
     * only on results carrying this value.
     */
    private static int REQUEST_CODE = 1000;

    static {
        b.a("935c80f1809722efb5a0af9aae08c2a2");
    }

    /**
     * Created in initContentView. setData(null) empties it on every error path, and the broadcast
     * receiver redraws its rows.
     */
    private MyModuleAdapter adapter; //中间显示列表的adapter

    private ImageView userIcon; //用户icon 商家头像
    private TextView shopName; // 商家name
    private TextView managerInfo; // 商家的验证信息 如 " 超级管理员，公司名称验证 [x] "
    private LoadingErrorView errorView; //中间rootLayout被替换的错误页面
    private View loadingView; //中间rootLayout被替换的loading页面

    /**
     * Built on first use and then reused, so the identity test in onRequestFinish still matches
     * after every reload.
     */
    private MApiRequest moduleRequest; //请求我的模块
    /**
     * Replaced on each upload, as is the save request below, so only the reply to the latest call
     * is routed by identity.
     */
    private MApiRequest uploadAvatarRequest; //请求上传头像
    private MApiRequest saveAvatarRequest; //保存图片到服务器
    /**
     * Guide request; created once and reused like moduleRequest.
     */
    private MApiRequest guideRequest;
    /**
     * Set on each unbind call and cleared to null in both the finish and failure callbacks.
     */
    private MApiRequest unBindWXReq;

    private TabActDialogUtils tabActDialogUtils; // 运营位资源弹窗
    /**
     * Guide dialog built by showGuide. onHiddenChanged hides and reshows it, and onDestroy
     * dismisses it.
     */
    private Dialog dialog;

    /**
     * Image path from the upload reply, kept until the save reply arrives so the header can show
     * the new avatar before the module list is reloaded.
     */
    private String tempFaceCopy; // 临时存头像string

    @Override
    public void onCreate(Bundle savedInstanceState) {
        tabActDialogUtils = new TabActDialogUtils();
        super.onCreate(savedInstanceState);
        if (getActivity() != null){
            // Registered on the application context only when an activity is attached; onDestroy
            // undoes this.
            BroadcastUtils.registerActions(getActivity().getApplicationContext(), broadcastReceiver, "com.dianping.merchant.action.RedAlerts");
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing the dialog before super.onDestroy keeps it from outliving the fragment's
        // window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
        // Any exception from unregistering is logged rather than thrown out of teardown.
        try {
            this.unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "unregisterReceiver failed," + e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(b.a(R.layout.layout_user_my), container, false);

        TitleBar.compatStatusBar(getActivity(), (ViewGroup) rootView.findViewById(R.id.status_bar));
        TitleBar.setStatusBarIconColor(getActivity(), 1);

        // initContentView must run before the guide request below, because the request callbacks
        // use the views and adapter built here.
        initContentView(rootView);

        //获取运营tips
        requestGuide();

        return rootView;
    }


    @Override
    public void onResume() {
        // Each resume reloads the module list after the base resume, so returning from the setting
        // or account pages shows fresh data.
        super.onResume();
        //访问网络获取数据
        requestMyModule();
    }

    /**
     * Assigns every view field that the request callbacks touch and hooks up the click targets, so
     * it must run before any request is sent.
     */
    private void initContentView(View contentView) {

        View setting = contentView.findViewById(R.id.iv_setting); //设置按钮
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        adapter = new MyModuleAdapter(getActivity());
        // An unbind action from an adapter row first asks for confirmation; only the dialog's
        // positive click sends the unbind request.
        adapter.setUnBindListener(new MyModuleAdapter.UnBindListener() {
            @Override
            public void doUnBindWX() {
                showBeautifulAlertDialog("解绑微信将无法在公众号收到门店信息，是否解绑？", new DialogClickListener() {
                    @Override
                    public void onClick() {
                        unBindWX();
                    }
                });
            }
        });
        final Drawable divider = getResources().getDrawable(b.a(R.drawable.bg_line_gray));
        RecyclerCommonDivider recyclerCommonDivider = new RecyclerCommonDivider(divider);
        RecyclerView lv_list = (RecyclerView)contentView.findViewById(R.id.rlv_account_info); // 中间功能list
        lv_list.addItemDecoration(recyclerCommonDivider);
        lv_list.setLayoutManager(manager);
        lv_list.setAdapter(adapter);

        userIcon = (ImageView)contentView.findViewById(R.id.iv_user_image);
        shopName = (TextView)contentView.findViewById(R.id.tv_shop_name);
        managerInfo = (TextView)contentView.findViewById(R.id.tv_manager_info);
        View accountInfo = contentView.findViewById(R.id.ll_account_info); //账号信息
        errorView = (LoadingErrorView)contentView.findViewById(R.id.error);
        // The error view starts hidden. This fragment is its retry callback, so a retry reloads
        // the modules through loadRetry.
        errorView.setVisibility(View.GONE);
        errorView.setCallBack(this);
        loadingView = contentView.findViewById(R.id.loading);

        // All three targets share onClick, which branches on the view id.
        setting.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        accountInfo.setOnClickListener(this);
    }

    /**
     * {@link this#onHiddenChanged(boolean)}用到
     */
    private boolean guideDlgHided = false;

    /**
     * When the tab is hidden, a showing guide dialog is dismissed and guideDlgHided is set. When
     * the tab shows again, the dialog reopens only if that flag is set, and the flag is then
     * cleared. With no dialog built, nothing happens.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (dialog == null) {
            return;
        }
        if (hidden) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                guideDlgHided = true;
            }
        } else {
            if (guideDlgHided) {
                dialog.show();
                guideDlgHided = false;
            }
        }
    }

    /**
     * 更新头部数据
     */
    private void updateHeader(MyModuleNew module) {

        // A null module leaves the whole header unchanged.
        if(null == module){
            return;
        }
		// 设置头像
		String face = "";
        // face stays empty when no profile is present, and setImageUrl ignores empty strings, so
        // the current icon is kept.
        if(module.shopAccountProfile != null){
            face = module.shopAccountProfile.face;
        }
        setImageUrl(face);
		// 设置门店名
        shopName.setText(module.customerShopName);
		// 设置账号信息--公司验证
        managerInfo.setText(getString(R.string.my_manager_info, getShopAccountTypeName(module.shopAccountType), module.shopAccountName));
        // 补充文字小三角
        Drawable drawable = getResources().getDrawable(b.a(R.drawable.icon_triangle_white));
        // width and height are used as the right and bottom edges of the bounds, not as sizes.
        // Example: a 10x10 intrinsic drawable at density 2, with 3, 7, 5 and 1.5 dp converting to
        // 6, 14, 10 and 3 px, gives Rect(10, 3, 14, 6), a 4x3 area.
        int width = (int) (drawable.getIntrinsicWidth() * getResources().getDisplayMetrics().density) - PXUtils.dip2px(getActivity(), 3.0f);
        int height = (int) (drawable.getIntrinsicHeight() * getResources().getDisplayMetrics().density)  - PXUtils.dip2px(getActivity(), 7.0f);
        drawable.setBounds(new Rect(PXUtils.dip2px(getActivity(), 5.0f),
                PXUtils.dip2px(getActivity(), 1.5f), width, height));
        // Placed to the right of the text; setCompoundDrawables draws with the bounds set just
        // above.
        managerInfo.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 更新用户icon
     */
    private void setImageUrl(String url) {
        // A null or empty URL keeps the previous image. Otherwise Picasso loads the URL into
        // userIcon asynchronously.
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(getActivity()).load(url).into(userIcon);
        }
    }

    /**
     * 获取管理员类型名称
     */
    private String getShopAccountTypeName(int type) {
        // Maps account types 0, 1 and 2 to role strings. Any other value puts an empty string into
        // the manager info text.
        switch (type) {
            case 0:
                return getResources().getString(R.string.shop_account_type_manager);
            case 1:
                return getResources().getString(R.string.shop_account_type_shop);
            case 2:
                return getResources().getString(R.string.shop_account_type_uncertified);
            default:
                return "";
        }
    }

    @Override
    public void onClick(View v) {
        // The setting and account taps open other pages and log a click event under the same page
        // key. The avatar tap starts the picker flow without logging.
        if (v.getId() == R.id.iv_setting) {
            startActivity("dpmer://setting");
            String pageInfoKey = AppUtil.generatePageInfoKey(UserMyFragment.class);
            Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "my_my_setting_tap", null, "c_mkh0y88f");
        } else if (v.getId() == R.id.iv_user_image) {
            chooseImage(); //选择用户头像

        } else if (v.getId() == R.id.ll_account_info) {
            startActivity("dpmer://myaccount"); //跳到管理员信息界面
            String pageInfoKey = AppUtil.generatePageInfoKey(UserMyFragment.class);
            Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "my_my_account_tap", null, "c_mkh0y88f");
        }
    }

    /**
     * 选择头像图片
     */
    private void chooseImage() {
        // Storage permission is checked first. If the user denies it, the callback does nothing
        // and no message is shown.
        if(JlaPermissionHelper.hasStoragePermission()){
            toChooseImage();
        }else {
            JlaPermissionHelper.requestStoragePermission(new PermissionCheckHelper.PermissionCallbackListener() {
                @Override
                public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                    if(grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        toChooseImage();
                    }
                }
            });
        }
    }

    /**
     * 选择头像图片
     */
    private void toChooseImage(){
        // The picker is reached through a custom-scheme VIEW intent with MaxNum 1, which matches
        // the single-path check in onActivityResult.
        Uri.Builder builder = Uri.parse("jla://selectphoto").buildUpon();
        final Intent intent = new Intent("android.intent.action.VIEW", builder.build());
        intent.putExtra("MaxNum",1);
        // A second check covers storage plus camera. The callback launches the picker only when at
        // least three results came back and the first three are all granted; otherwise it shows a
        // no-access toast.
        if (!JlaPermissionHelper.hasStorageCameraPermission()) {
            JlaPermissionHelper.requestStorageCameraPermission(new PermissionCheckHelper.PermissionCallbackListener() {
                @Override
                public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                    if (grantResults != null && grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(intent, REQUEST_CODE);
                    } else {
                        JlaShowToastUtil.showToast(getActivity(), "没有访问权限");
                    }
                }
            });
        } else {
            startActivityForResult(intent,REQUEST_CODE);
        }
    }

    /**
     * 将一整个list分成几个组
     * @return 返回一个分成组的list 第0项是顶部的空白view
     */
    private List<MyModuleItemNew> groupAllData(List<MyModuleItemNew> allData) {

        // Null input returns null, not an empty list.
        if(null == allData){
            return null;
        }
        List<MyModuleItemNew> data = new ArrayList<MyModuleItemNew>();
        MyModuleItemNew emptyItem = new MyModuleItemNew();
        SparseArray<List<MyModuleItemNew>> array = new SparseArray<List<MyModuleItemNew>>();
        List<MyModuleItemNew> tmp;
        // Null items are skipped, and the rest are bucketed by groupId.
        for (MyModuleItemNew item : allData) {
            if (item == null) {
                continue;
            }
            tmp = array.get(item.groupId) == null ? new ArrayList<MyModuleItemNew>() : array.get(item.groupId);
            tmp.add(item);
            array.put(item.groupId, tmp);
        }
        // The output starts with an empty marker item, and the same marker follows each group.
        // SparseArray keeps its keys sorted, so items with groupIds 2, 1, 2 become [empty, item of
        // 1, empty, first 2, second 2, empty]. Order within a group follows the input.
        emptyItem.isEmptyView = true;
        data.add(0, emptyItem);
        for (int i = 0; i < array.size(); i++) {
            data.addAll(array.valueAt(i));
            data.add(emptyItem);
        }
        return data;
    }

    /**
     * 访问网络请求数据
     */
    private void requestMyModule() {

        // Loading is shown and the error view hidden before sending, so a retry resets the page
        // state.
        showLoadingView(true); //请求数据开始显示loading
        showErrorView(false);

        if (moduleRequest == null) {
            RequestUrlBuilder builder = RequestUrlBuilder.createBuilder("https://api.merchant.example/");
            builder.appendPath("mapi/mymodulenew.mp");
            // POST with no form fields; the reply decodes as MyModuleNew.
            moduleRequest = BasicMApiRequest.mapiPost(builder.buildUrl(), MyModuleNew.DECODER, new String[0]);
        }
        mapiService().exec(moduleRequest, this);
    }

    /**
     * 获取新手引导
     */
    private void requestGuide() {
        if (guideRequest == null) {
            RequestUrlBuilder builder = RequestUrlBuilder.createBuilder("https://api.merchant.example/");
            try {
                // If encoding throws, the path is not appended, and the request below is still
                // built from the bare builder.
                builder.appendPath("merchant/ads/fetchdelivery.mp?resourceIdsJson=" + URLEncoder.encode("[6]", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Cache disabled, so each view creation fetches current guide content.
            guideRequest = BasicMApiRequest.mapiGet(builder.buildUrl(), CacheType.DISABLED, ResourceAd.DECODER);
        }
        mapiService().exec(guideRequest, this);
    }

    /**
     * 上传商户头像
     *
     * @param imagePath 本地上传图片路径
     */
    private void upLoadAvatar(String imagePath){
        // Reads the image with its EXIF orientation, prepares it for upload and compresses it to
        // an in-memory byte stream.
        ByteArrayInputStream byteInput = ImageUtils.compressBitmap(ImageUtils.createUploadImage(imagePath, ImageUtils.getExifOrientation(imagePath)), 0);
        // A clock-seeded random boundary separates the parts, and the Content-Type header
        // advertises the same boundary.
        String boundary = "----------ANDRIOD_" + Long.toString(new Random(System.currentTimeMillis()).nextLong());
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("connection", "keep-alive"));
        headers.add(new BasicNameValuePair("Charsert", "UTF-8"));
        headers.add(new BasicNameValuePair("Content-Type", "multipart/form-data; boundary=" + boundary));

        // Header of the first part, the JPEG file field; the image bytes follow it directly in the
        // chain.
        String preStarting = "--" + boundary + "\r\n" +
                "Content-Disposition: form-data; name=\"" + "UploadFile2" + "\"; filename=\"" + "dianping_upload.jpg" + "\"\r\n" +
                "Content-Type: image/jpeg" + "\r\n\r\n";

        InputStream preStream = new StringInputStream(preStarting);

        // Header of the second part, sent as a binary octet part, which carries the form-encoded
        // fields.
        String betweenStarting = "\r\n--" + boundary + "\r\n" +
                "Content-Disposition: form-data; name=\"" + "be_data" + "\"; filename=\"" + "be_data" + "\"\r\n" +
                "Content-Type: " + "application/octet-stream" + "\r\n" +
                "Content-Transfer-Encoding: binary\r\n\r\n";
        InputStream betweenStream = new StringInputStream(betweenStarting);

        // The closing boundary, with two trailing dashes, ends the body.
        String endingStarting = "\r\n--" + boundary + "--\r\n";
        InputStream endingStream = new StringInputStream(endingStarting);

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // The current shop account id plus fixed title, refer id, 120x120 size and visit mode
        // values.
        pairs.add(new BasicNameValuePair("shopaccountid", String.valueOf(DPApplication.instance().accountService().shopAccountId())));
        pairs.add(new BasicNameValuePair("title", "pic"));
        pairs.add(new BasicNameValuePair("referid", "0"));
        pairs.add(new BasicNameValuePair("width", "120"));
        pairs.add(new BasicNameValuePair("height", "120"));
        pairs.add(new BasicNameValuePair("visitmode", "c"));

        MApiFormInputStream formInputStream = new MApiFormInputStream(pairs);
        // The body streams in this order: file header, image, second header, form fields, closing
        // boundary. With boundary B this gives --B, file part, --B, form part, --B--.
        ChainInputStream mChain = new ChainInputStream(preStream, byteInput, betweenStream, formInputStream, endingStream);

        RequestUrlBuilder builder = RequestUrlBuilder.createBuilder("https://api.merchant.example/");
        builder.appendPath("merchant/common/uploadcommonpic.mp");
        // The reply decodes as MerchantCommonPicInfo. Reassigning the field makes the routing
        // match this upload.
        uploadAvatarRequest = new BasicMApiRequest<>(builder.buildUrl(), "POST", mChain, CacheType.DISABLED, false, headers, 0L, MerchantCommonPicInfo.DECODER);
        mapiService().exec(uploadAvatarRequest, this);
    }

    /**
     * 保存头像
     */
    private void saveAvatar(String picId, String face) {
        // Sends the picture id and face path as form pairs. The finish callback counts any
        // non-null result as success.
        RequestUrlBuilder builder = RequestUrlBuilder.createBuilder("https://api.merchant.example/");
        builder.appendPath("merchant/index/updateshopaccountprofile.mp");
        saveAvatarRequest = BasicMApiRequest.mapiPost(
                builder.buildUrl(),
                new String[]{"facepicid", picId, "face", face});
        mapiService().exec(saveAvatarRequest, this);
    }

    private void unBindWX() {
        // unBindWXReq is cleared in both callbacks, so a finished request no longer matches later
        // replies.
        unBindWXReq = mapiPost("https://api.merchant.example/mapi/weixinaccountunbind.mp", this);
        mapiService().exec(unBindWXReq, this);
    }

    /**
     * 控制错误页面显示和隐藏
     */
    private void showErrorView(boolean isShow) {
        errorView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 控制loading的显示和消失
     */
    private void showLoadingView(boolean isShow){
        loadingView.setVisibility(isShow ? View.VISIBLE: View.GONE);
    }

    /**
     * 显示错误界面
     */
    private void showErrorView() {
        // Same steps as a failed module request: empties the list, hides loading and shows the
        // error page.
        adapter.setData(null);
        showLoadingView(false);
        showErrorView(true);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // dismissDialog runs before routing, for every finished request.
        dismissDialog();
        if (request == moduleRequest) {
            // Loading is hidden here only for a DPObject reply; every other reply goes through
            // showErrorView(), which also hides it.
            if (response != null && response.result() != null && response.result() instanceof DPObject) {

                showLoadingView(false); //隐藏loading

                DPObject tDPObject = (DPObject) response.result();
                try {
                    MyModuleNew module = (MyModuleNew) tDPObject.decodeToObject(request.decoder());
                    updateHeader(module);
                    // The header is updated even when the list is empty; a missing or empty
                    // itemList still shows the error page.
                    if(null != module && null != module.itemList && module.itemList.length >0){
                        List<MyModuleItemNew> data = groupAllData(Arrays.asList(module.itemList));
                        adapter.setData(data);
                        showErrorView(false); //隐藏错误界面
                    }else {
                        showErrorView();
                    }
                } catch (ArchiveException e) {
                    showErrorView();
                }
            } else {
                showErrorView();
            }
        } else if (request == uploadAvatarRequest) {
            if (response != null && response.result() != null) {
                Object object = response.result();
                if (object instanceof DPObject && request.decoder() != null) {
                    try {
                        MerchantCommonPicInfo picInfo = (MerchantCommonPicInfo) ((DPObject) object).decodeToObject(request.decoder());
                        if (picInfo == null) {
                            showToast(getString(R.string.upload_image_failed));
                            return;
                        }
                        // message holds a JSON string with picId and image. The opt getters turn a
                        // missing picId into 0 and a missing image into an empty string.
                        String content = picInfo.message;
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            int picId = jsonObject.optInt("picId");
                            tempFaceCopy = jsonObject.optString("image");
                            // Image strings without that fixed substring are cut to their encoded
                            // path, e.g. a full URL ending in /a/b.jpg becomes /a/b.jpg. The
                            // result is what gets saved and later shown.
                            if (!tempFaceCopy.contains("img.example")) {
                                Uri uri = Uri.parse(tempFaceCopy);
                                tempFaceCopy = uri.getEncodedPath();
                            }
                            saveAvatar(String.valueOf(picId), tempFaceCopy);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getString(R.string.upload_image_failed));
                        }
                    } catch (ArchiveException e) {
                        e.printStackTrace();
                        showToast(getString(R.string.upload_image_failed));
                    }
                } else {
                    showToast(getString(R.string.upload_image_failed));
                }
            } else {
                showToast(getString(R.string.upload_image_failed));
            }
        } else if (request == saveAvatarRequest) {
            // Any non-null result counts as success. The header switches to tempFaceCopy at once
            // instead of waiting for the next module load.
            if (response != null && response.result() != null) {
                showToast(getString(R.string.mod_image_success));
                // 使用临时的face更新用户头像,调用模块接口需要时间
                setImageUrl(tempFaceCopy);
            } else {
                showToast(getString(R.string.mod_image_failed));
            }
        } else if (request == guideRequest) {
            if (response != null && response.result() != null) {
                Object object = response.result();
                ResourceAd resourceAd = null;
                try {
                    resourceAd = (ResourceAd) ((DPObject) object).decodeToObject(request.decoder());
                } catch (ArchiveException e) {
                    e.printStackTrace();
                }
                if (resourceAd != null && resourceAd.myPageToast != null) {
                    // subType 2, 1 and 4 select the normal dialog, the normal mask and the
                    // full-screen mask; any other value shows nothing.
                    switch (resourceAd.myPageToast.subType) {
                        case 2:
                            showGuide(resourceAd.myPageToast, DIALOG_TYPE.NORMAL_DIALOG);
                            break;
                        case 1:
                            showGuide(resourceAd.myPageToast, DIALOG_TYPE.NORMAL_MASK);
                            break;
                        case 4:
                            showGuide(resourceAd.myPageToast, DIALOG_TYPE.FULL_SCREEN_MASK);
                            break;
                    }
                }
            }
        } else if (request == unBindWXReq) {
            // Cleared first so that the next unbind builds a fresh request.
            unBindWXReq = null;
            DPObject msg = (DPObject) response.result();
            // Status 200 reloads the modules to reflect the unbind; any other status shows the
            // server's Message text.
            if (msg.getInt("Status") == 200) {
                requestMyModule();
            } else {
                showToast(msg.getString("Message"));
            }
        }
    }

    /**
     * 展示新手引导
     *
     * @param type 提示样式
     */
    private void showGuide(ToastAd toastAd, DIALOG_TYPE type) {
        // Nothing is built without a picture URL.
        if (toastAd == null || toastAd.pic == null || TextUtils.isEmpty(toastAd.pic.picUrl)) {
            return;
        }
        switch (type) {
            case FULL_SCREEN_MASK:
                // Each builder takes the host activity cast to MerchantTabActivity.
                dialog = tabActDialogUtils.buildFullScreenDlg(toastAd, (MerchantTabActivity) getActivity());
                break;
            case NORMAL_MASK:
                dialog = tabActDialogUtils.buildNormalMaskDlg(toastAd, (MerchantTabActivity) getActivity());
                break;
            case NORMAL_DIALOG:
                dialog = tabActDialogUtils.buildNormalDlg(toastAd, (MerchantTabActivity) getActivity(), null, null);
                break;
        }
        // Shows the dialog only if the fragment is visible now; otherwise the flag defers it until
        // onHiddenChanged(false).
        if (isVisible()) {
            dialog.show();
        } else {
            guideDlgHided = true;
            return;
        }
        guideDlgHided = false;
    }



    /**
     * 引导弹窗样式
     */
    private enum DIALOG_TYPE {
        /**
         * 标准蒙层
         */
        NORMAL_MASK,
        /**
         * 标准对话框
         */
        NORMAL_DIALOG,
        /**
         * 全屏蒙层
         */
        FULL_SCREEN_MASK;
    }

    /**
     * 请求失败
     */
    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse resultCode) {
        dismissDialog();
        // A module failure mirrors showErrorView(): empty list, loading hidden, error shown. Guide
        // failures match no branch and have no visible effect.
        if (request == moduleRequest) {

            //当请求的数据失败adapter的数据为空 隐藏loading 显示error
            adapter.setData(null);
            showLoadingView(false);
            showErrorView(true);

        } else if (request == uploadAvatarRequest) {
            showToast(getString(R.string.upload_image_failed));
        } else if (request == saveAvatarRequest) {
            showToast(getString(R.string.mod_image_failed));
        } else if (request == unBindWXReq) {
            unBindWXReq = null;
            // Shows the failure message carried in the response.
            showToast(resultCode.message().content());
        }
    }

    /**
     * 选择完头像后进入
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled picks are ignored.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("selectedPhotos");
            // Exactly one path is required, matching the MaxNum of 1 sent to the picker.
            if (list == null || list.size() != 1) {
                showToast("请重新选择图片!");
                return;
            }
            // 上传图片
            showProgressDialog(getString(R.string.uploading));
            // The progress dialog stays up until dismissDialog runs in one of the request
            // callbacks.
            upLoadAvatar(list.get(0));
        }
    }

    /**
     * 重新访问网络
     */
    @Override
    public void loadRetry(View view) {
        // A retry from the error view reloads the modules, which resets the loading and error
        // state.
        requestMyModule();
    }

    /**
     * 接收发过来的广播
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the red alert action redraws the existing rows; no new data is fetched.
            if (action != null && action.equals("com.dianping.merchant.action.RedAlerts")) {
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
}
