/*
 * Shows one tab of the merchant's deal list, filtered by a publish-status code, and routes each
 * deal to a preview, confirm, extend or contact-sales action. The status code is fixed by
 * getInstance and is sent as the list query type. It also picks one character slot in the shared
 * "deal_refresh" preference, which onResume reads to decide whether to reload. List pages come
 * back through onRequestFinish, which also caches the merchant's contact name, phone and country
 * code that the extend flow needs. A sticky EventBus event with a confirmation result resets every
 * tab's slot so each tab reloads on its next resume.
 */
package com.dianping.merchant.t.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.archive.DPObject;
import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.utils.DSLog;
import com.dianping.utils.DSUtils;
import com.dianping.utils.OtherUtils;
import com.dianping.web.zeus.jshandler.CheckDealJsHandler;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaButton;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 全部团单列表
 */

public class AllDealListFrament extends BasePtrListFragment {

    BaseDPAdapter adapter;

    MApiRequest getSalePhoneReq;
    MApiRequest getDeallistReq;

    /**
     * Used both as the server-side query type and as the character index into the "deal_refresh"
     * preference string in onResume.
     */
    int dealStatus; //1:待上线  2:售卖中  3:已停售  4:强制下线  6:变更

    /**
     * Shared formatter for the three date fields shown in each list row, e.g. 2024-03-05 style
     * output.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Writes the status to the field and to the arguments bundle. A fragment recreated by the
     * framework gets only its arguments back, which onCreate reads.
     */
    public static AllDealListFrament getInstance(int position) {
        AllDealListFrament allDealListFrament = new AllDealListFrament();
        allDealListFrament.dealStatus = position;
        Bundle args = new Bundle();
        args.putInt("dealStatus", position);
        allDealListFrament.setArguments(args);
        return allDealListFrament;
    }

    /**
     * 列表条目点击事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // PublishStatus 1 rows open the confirm page only when ApproveStatus is 6; any other
        // pending row does nothing on tap.
        DPObject obj = (DPObject) parent.getItemAtPosition(position);
        if (obj.getInt("PublishStatus") == 1) {

            if (6 == obj.getInt("ApproveStatus")) { //审核通过，点击预览，待确认

                gotoDealConfirm(obj);
            }
        } else {  //团单预览

            // Tries the app scheme first. If no activity resolves it, the bare throw jumps into
            // the catch, which also covers a failing startActivity, and the deal page is opened in
            // the in-app web view instead.
            String urlSchema = "dianping://tuandeal?id=" + obj.getInt("DealGroupId");
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlSchema));
                if (isIntentAvailable(getActivity(), intent)) {
                    startActivity(intent);
                } else {
                    throw new Exception();
                }
            } catch (Exception e) {
                String url = "http://m.merchant.example/tuan/deal/" + obj.getInt("DealGroupId");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web"));
                intent.putExtra("url", url);
                startActivity(intent);
            }

        }
    }

    /**
     * 判断是否有响应应用
     *
     * @param context
     * @param intent
     * @return
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities in the default category, which are the ones
        // startActivity can launch for an implicit intent, so an empty list means the launch would
        // fail.
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }


    /**
     * Filled from each list response in onRequestFinish and passed to the code-verification
     * screen. They stay null until the first page has loaded.
     */
    String contactName;
    String phone;
    String countryCode;

    /**
     * 判断是否可设置延期（24小时以内）
     *
     * @return 24小时以内返回true
     */
    private boolean checkEdperDate() {
        // True only when the stored edper matches the current account and the stored timestamp is
        // less than 86,400,000 ms (24 h) old. For example, a time saved 23 h ago for the same
        // edper passes, and 25 h ago fails. When nothing is stored, the time defaults to 0, so the
        // elapsed value is the whole epoch time and the check fails.
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String edper = sp.getString("set_delay_deallist_edper", "");
        Long time = sp.getLong("set_delay_deallist_time", 0);
        Long t = System.currentTimeMillis() - time;
        Long day = (long) (24 * 60 * 60 * 1000);
        return edper != null && edper.equals(accountService().edper()) && t < day;

    }

    /**
     * 提示联系责任销售
     *
     * @param assnSale
     */
    private void showPoint(final DPObject assnSale) {

        // The sale's name and phone come from the getassnsale response handed over by
        // onRequestFinish. "呼叫" opens the dialer through a tel: URI with ACTION_VIEW, so the
        // number is shown rather than dialled directly.
        new AlertDialog.Builder(getActivity())
                .setTitle("该功能敬请期待")
                .setMessage("当前需联系责任销售" + assnSale.getString("SaleName") + "(" + assnSale.getString("SalePhone") + ")")
                .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("tel:" + assnSale.getString("SalePhone")));
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 跳过去确认团单
     *
     * @param deal
     */
    private void gotoDealConfirm(DPObject deal) {
        // The confirm page gets the customer, deal group, process id and edper in its query
        // string. Its outcome comes back as the CheckDealResult event handled in onEvent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://newweb"));
        intent.putExtra("url", "http://api.merchant.example/deal/confirmdetail?customerId=" + accountService().customerId() + "&dealGroupId=" + deal.getInt("DealGroupId") + "&processId=" + deal.getInt("ProcessId") + "&edper=" + accountService()
                .edper());
        startActivity(intent);
    }

    /**
     * 跳去设置延期
     *
     * @param deal
     */
    private void gotoSetDealDelay(DPObject deal) {

        // Checks are applied in order: a bound phone number, the MerchantDealItem type, the
        // IsDelay flag, then ApproveStatus 3. A deal of another type falls through silently.
        // Recent verification (checkEdperDate) goes straight to the set-delay screen, and
        // otherwise to the SMS-code screen with the cached contact fields. Both use request code
        // 1.
        if (!OtherUtils.checkPhoneNo(phone))
            showShortToast("该账号未绑定手机号");
        else if (DSUtils.isDPObjectof(deal, "MerchantDealItem")) {
            if (deal.getBoolean("IsDelay")) {
                if (3 == deal.getInt("ApproveStatus")) {
                    if (checkEdperDate()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://setdelaytime"));
                        intent.putExtra("merchantdealitem", deal);
                        startActivityForResult(intent, 1);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://codedelaydeallist"));
                        intent.putExtra("merchantdealitem", deal);
                        intent.putExtra("contactname", contactName);
                        intent.putExtra("phone", phone);
                        intent.putExtra("countrycode", countryCode);
                        startActivityForResult(intent, 1);
                    }
                } else {
                    showShortToast("团单变更中，不支持自助延期");
                }
            } else {
                showShortToast("暂不支持自助延期，请联系销售");
            }
        }
    }

    /**
     * 注册粘性事件监听
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The argument value wins over the field, so recreation keeps the status. The field value
        // is only the fallback default.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dealStatus = getArguments().getInt("dealStatus", dealStatus);
        }
        // add Event Listenr Here
        try {
            // registerSticky delivers an already posted CheckDealResult right away, so a
            // confirmation made before this fragment existed is still handled.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }
        // Created here, before onActivityCreated attaches it to the list, so onPullToRefresh and
        // the request callbacks always have an adapter.
        adapter = new DealListAdapter();
    }

    /**
     * 设置ListView
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only pull-down refresh is enabled. Further pages are requested through the adapter's
        // loadNextData.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setAdapter(adapter);
    }

    /**
     * 加载数据
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Each character of "deal_refresh" is a per-status flag. A tab reloads when the character
        // at its own index equals its status digit, then writes '4' there so it does not reload
        // again. For example, status 2 with "0123446" matches at index 2, stores "0143446" and
        // reloads. The next resume sees '4' and skips. With the default "4444444", only status 4
        // matches.
        String dealRefresh = sp.getString("deal_refresh", "4444444");

        try {

            if (("" + dealStatus).equals("" + dealRefresh.charAt(dealStatus))) {
                sp.edit().putString("deal_refresh", dealRefresh.substring(0, dealStatus) + 4 + dealRefresh.substring(dealStatus + 1)).apply();
                onPullToRefresh();
            }
        } catch (Exception e) {
            // Reached when the preference string is too short for this index. It rebuilds the
            // reset pattern with this tab's slot already marked and reloads once.
            dealRefresh = "0123446";
            sp.edit().putString("deal_refresh", dealRefresh.substring(0, dealStatus) + 4 + dealRefresh.substring(dealStatus + 1)).apply();
            onPullToRefresh();
        }
    }

    /**
     * unregister listener
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances registerSticky in onCreate so the bus does not keep delivering to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 团单确认结果事件
     *
     * @param result
     */
    public void onEvent(CheckDealJsHandler.CheckDealResult result) {
        // Removing the sticky event stops it from being delivered again to the next fragment that
        // registers.
        EventBus.getDefault().removeStickyEvent(result);

        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Writing the full reset pattern makes every tab whose slot holds its own digit reload on
        // its next onResume, including this one.
        sp.edit().putString("deal_refresh", "0123446").apply();

        if (result.isReject) {
            Toast.makeText(getActivity(), "团单已拒绝,请等待销售反馈", Toast.LENGTH_SHORT).show();

        } else {

            Toast.makeText(getActivity(), "团单[" + result.dealGroupId + "]确认成功,预计上线时间" + result.beginDate, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPullToRefresh() {
        // reset(true) clears the adapter before index 0 is fetched, so the list is replaced rather
        // than appended to.
        adapter.reset(true);
        getDeallistReqList(0);
    }

    /**
     * 获取负责销售
     */
    private void getSalePhone(DPObject obj) {

        // The response is matched by identity in onRequestFinish and passed to showPoint as the
        // sale-contact object.
        getSalePhoneReq = mapiPost("http://api.merchant.example/tuangou/app/getassnsale.mp", this,
                "edper", accountService().edper(),
                "dealgroupid", "" + obj.getInt("DealGroupId"));

        mapiService().exec(getSalePhoneReq, this);

    }

    /**
     * 获取团单列表
     *
     * @param startIndex
     */
    private void getDeallistReqList(int startIndex) {

        // startIndex is 0 on refresh and the adapter's next index when paging. The tab's status is
        // sent as querytype.
        getDeallistReq = mapiPost("http://api.merchant.example/tuangou/app/finddelayavaliabledeallist.mp", this,
                "edper", accountService().edper(),
                "start", "" + startIndex,
                "querytype", "" + dealStatus);

        mapiService().exec(getDeallistReq, this);
    }

    /**
     * 数据请求成功回调
     *
     * @param request
     * @param response
     */
    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {

        // Responses are matched to the stored request by identity. Clearing the field afterwards
        // marks the request as done.
        if (request == getDeallistReq) {

            DPObject dpDealListResult = (DPObject) response.result();

            // Cached for gotoSetDealDelay. Each page overwrites them with the latest values.
            contactName = dpDealListResult.getString("ContactName");
            phone = dpDealListResult.getString("MobileNo");
            countryCode = dpDealListResult.getString("InterCode");

            adapter.appendList(dpDealListResult, null);
            getDeallistReq = null;

            if (listView != null)
                listView.onRefreshComplete();

        } else if (request == getSalePhoneReq) {

            getSalePhoneReq = null;
            showPoint((DPObject) response.result());
        }
    }

    /**
     * 数据请求失败回调
     *
     * @param request
     * @param response
     */
    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {

        if (request == getDeallistReq) {
            getDeallistReq = null;

            // With null data and the server's message, the adapter gets the error text in place of
            // a page.
            adapter.appendList(null, response.message().content());

            if (listView != null)
                listView.onRefreshComplete();
        } else if (request == getSalePhoneReq) {
            getSalePhoneReq = null;
        }
    }

    /**
     * Builds one row per deal and requests further pages through loadNextData.
     */
    class DealListAdapter extends BaseDPAdapter {

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {

            BasicViewHolder viewHolder;

            if (convertView == null) {
                // The view-holder lookups run only when a row is first inflated. Recycled rows
                // reuse the holder stored in the tag.
                convertView = getActivity().getLayoutInflater().inflate(com.dianping.dppos.R.layout.deallist_manage_item, parent, false);
                viewHolder = new BasicViewHolder();

                viewHolder.dealName = (TextView) convertView.findViewById(com.dianping.dppos.R.id.dealname);
                viewHolder.dealPrice = (TextView) convertView.findViewById(com.dianping.dppos.R.id.dealprice);
                viewHolder.dealImgUrl = (ImageView) convertView.findViewById(com.dianping.dppos.R.id.deal_imageview);

                viewHolder.saleEndDate = (TextView) convertView.findViewById(com.dianping.dppos.R.id.saleenddate);
                viewHolder.saleBeginDate = (TextView) convertView.findViewById(com.dianping.dppos.R.id.salebegindate);
                viewHolder.receiptEndDate = (TextView) convertView.findViewById(com.dianping.dppos.R.id.receiptenddate);

                viewHolder.setOKButton = (NovaButton) convertView.findViewById(com.dianping.dppos.R.id.setok);
                viewHolder.setDealyButton = (NovaButton) convertView.findViewById(com.dianping.dppos.R.id.setdelay);
                viewHolder.setUnableButton = (NovaButton) convertView.findViewById(com.dianping.dppos.R.id.setunable);
                viewHolder.setOKAgainButton = (NovaButton) convertView.findViewById(com.dianping.dppos.R.id.setokagain);

                viewHolder.dealStatusReady = (TextView) convertView.findViewById(com.dianping.dppos.R.id.dealstatus_ready);
                viewHolder.dealStatusOK = (TextView) convertView.findViewById(com.dianping.dppos.R.id.dealstatus_ok);
                viewHolder.dealStatusOff = (TextView) convertView.findViewById(com.dianping.dppos.R.id.dealstatus_off);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BasicViewHolder) convertView.getTag();
            }

            final DPObject obj = (DPObject) getItem(position);

            // This is the row's own publish status. It shadows the fragment's tab status inside
            // this method.
            int dealStatus = obj.getInt("PublishStatus"); //团单状态   1:待上线  2:售卖中  3:已停售  4:强制下线  6:变更


            // Every button and status label is hidden first. Recycled rows keep the visibility
            // from their previous deal, and only the branch below shows the right ones.
            viewHolder.setOKButton.setVisibility(View.GONE);
            viewHolder.setDealyButton.setVisibility(View.GONE);
            viewHolder.setUnableButton.setVisibility(View.GONE);
            viewHolder.setOKAgainButton.setVisibility(View.GONE);

            viewHolder.dealStatusOK.setVisibility(View.GONE);
            viewHolder.dealStatusReady.setVisibility(View.GONE);
            viewHolder.dealStatusOff.setVisibility(View.GONE);

            // Pending rows show the confirm button only after approval (ApproveStatus 6).
            // Listeners are rebound on every bind so a click acts on the deal now shown in the
            // row.
            if (1 == dealStatus) {//待上线 （设置确定按钮）

                viewHolder.dealStatusReady.setVisibility(View.VISIBLE);
                if (6 == obj.getInt("ApproveStatus")) {//审核通过   待确认
                    viewHolder.setOKButton.setVisibility(View.VISIBLE);
                    viewHolder.setOKButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GAHelper.instance().statisticsEvent(getActivity(), "CouponManage_Confirm", "tap");
                            gotoDealConfirm(obj);
                        }
                    });
                }
            } else if (2 == dealStatus) {//售卖中 （设置延期和自助停售按钮）

                viewHolder.setDealyButton.setVisibility(View.VISIBLE);
                viewHolder.setUnableButton.setVisibility(View.VISIBLE);

                viewHolder.dealStatusOK.setVisibility(View.VISIBLE);

                viewHolder.setDealyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GAHelper.instance().statisticsEvent(getActivity(), "CouponManage_Extension", "tap");
                        gotoSetDealDelay(obj);
                    }
                });

                viewHolder.setUnableButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GAHelper.instance().statisticsEvent(getActivity(), "CouponManage_Disable", "tap");
                        getSalePhone(obj);
                    }
                });
            } else if (3 == dealStatus) {//已停售

                viewHolder.setOKAgainButton.setVisibility(View.VISIBLE);

                viewHolder.dealStatusOff.setVisibility(View.VISIBLE);
                viewHolder.dealStatusOff.setText("已下线");

                viewHolder.setOKAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GAHelper.instance().statisticsEvent(getActivity(), "CouponManage_OnlineAgain", "tap");
                        getSalePhone(obj);
                    }
                });

            } else if (4 == dealStatus) {//强制下线

                viewHolder.dealStatusOff.setVisibility(View.VISIBLE);
                viewHolder.dealStatusOff.setText("强制下线");
            } else if (6 == dealStatus) {//变更 （设置确定按钮）

                viewHolder.dealStatusReady.setVisibility(View.VISIBLE);
                if (6 == obj.getInt("ApproveStatus")) {//审核通过   待确认
                    viewHolder.setOKButton.setVisibility(View.VISIBLE);
                    viewHolder.setOKButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoDealConfirm(obj);
                        }
                    });
                }
            }

            String dealName = obj.getString("DealName");
            String dealPrice = obj.getString("RetailPrice");
            // An empty or null price is shown as "--" after the currency sign.
            if (TextUtils.isEmpty(dealPrice)) {
                dealPrice = "--";
            }
            // The three dates are formatted with the shared yyyy-MM-dd formatter.
            String saleBeginDate = format.format(obj.getTime("SaleBeginDate"));
            String saleEndDate = format.format(obj.getTime("SaleEndDate"));
            String receiptEndDate = format.format(obj.getTime("ReceiptEndDate"));

            viewHolder.dealName.setText(dealName);
            viewHolder.dealPrice.setText("￥" + dealPrice);
            viewHolder.saleBeginDate.setText("上线时间：" + saleBeginDate);
            viewHolder.saleEndDate.setText("售卖期至：" + saleEndDate);
            viewHolder.receiptEndDate.setText("有效期至：" + receiptEndDate);

            String userImageUrl = obj.getString("ImageUrl");
            // The image loads only for a non-empty URL. Otherwise the ImageView keeps whatever the
            // row last displayed.
            if (userImageUrl != null && !"".equals(userImageUrl)) {
                ImageLoader.getInstance().displayImage(userImageUrl, viewHolder.dealImgUrl);
            }

            return convertView;
        }

        @Override
        public void loadNextData(int nextStartIndex) {
            getDeallistReqList(nextStartIndex);
        }

        /**
         * Caches the row's child views so findViewById runs once per inflated row.
         */
        public class BasicViewHolder {

            public TextView dealName;
            public TextView dealPrice;
            public ImageView dealImgUrl;

            public TextView dealStatusReady;//待确认
            public TextView dealStatusOK;//售卖中
            public TextView dealStatusOff;//强制/已下线

            public TextView saleBeginDate;
            public TextView saleEndDate;
            public TextView receiptEndDate;

            public NovaButton setOKButton;
            public NovaButton setDealyButton;
            public NovaButton setUnableButton;

            public NovaButton setOKAgainButton;
        }
    }

}
