/*
 * Builds a tab screen whose tabs come entirely from a server reply rather than a fixed list.
 * onCreate starts one uncached GET, and the finish and failure callbacks act only when the reply
 * belongs to the stored request. parseTabInfo turns each TabList entry into a web-fragment tab,
 * with icons looked up by name. The request field doubles as an in-flight guard: it is set while a
 * fetch is pending and cleared on success, failure or destroy. A failure shows a toast and then a
 * dialog that either refetches or closes the activity.
 */
package com.dianping.merchant.meidianbao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class MeidianbaoTabActivity extends MerchantTabActivity{

    private static final String URL = "https://mapi.merchant.example/beauty/beautyqrcodebar.api";
    /**
     * Pending tab request; non-null means a fetch is in flight, and it is the only request the
     * callbacks respond to.
     */
    private MApiRequest request;

    static {
        b.a("c0aaa0c9b6c3b9094bcfb9209a98edf1");
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getTabInfo();
    }

    // Tabs are added later from the server response.
    @Override
    protected ArrayList<FragmentPage> getTabFragmentPages() {
        return new ArrayList<FragmentPage>();
    }

    private void getTabInfo(){
        // Skips a second fetch while one is pending, so a repeated call cannot stack requests or
        // progress dialogs.
        if (request != null) {
            return;
        }

        // Caching is disabled, so every call, including a retry, goes to the network.
        request = mapiGet(URL, this, CacheType.DISABLED);
        mapiService().exec(request, this);
        showProgressDialog("正在加载中...");

    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Compared by identity, so replies to any other request sent with this activity as
        // listener are ignored.
        if (request == this.request) {
            dismissDialog();
            DPObject dpobj = (DPObject)response.result();
            parseTabInfo(dpobj);
            // Cleared after parsing so a later getTabInfo call passes the in-flight guard.
            this.request = null;
        }

    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == this.request) {
            showShortToast(response.message().content());
            dismissDialog();
            // Cleared before the retry dialog appears, otherwise the retry button's getTabInfo
            // call would return at the guard and do nothing.
            this.request = null;
            showDialog();
        }
    }

    private void parseTabInfo(DPObject dpobj){
        DPObject[] tabList = dpobj.getArray("TabList");
        // A missing or empty list returns before addTab and setSelectedTab, leaving the screen
        // with no tabs.
        if(tabList==null || tabList.length == 0){
            return;
        }

        for(int i=0;i<tabList.length;i++){
            DPObject temp = tabList[i];
            // The clicked icon is passed before the unclicked one; names the switch does not know
            // fall back to no_pic.
            TabItem tab = new TabItem(temp.getString("TabName"), false, parseDrawableRes(temp.getString("ClickIconName")), parseDrawableRes(temp.getString("UnClickIconName")));
            tab.elementId = temp.getString("ElementId");
            Bundle args = new Bundle();
            // When IsShowHead is false the fragment also gets showTitleBar=false; the url is set
            // the same way in both branches.
            if(!temp.getBoolean("IsShowHead")){
                args.putBoolean("showTitleBar", false);
                args.putString("url", temp.getString("ClickUrl"));
            }else{
                args.putString("url", temp.getString("ClickUrl"));
            }
            addTab(new FragmentPage(NovaTitansFragment.class.getName(), tab, args, temp.getString("ElementId")));
        }
        // Reached only when at least one tab was added, so index 0 exists.
        setSelectedTab(0);
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage("网络请求失败,请重试")
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getTabInfo();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Choosing to go back closes the activity instead of retrying.
                        MeidianbaoTabActivity.this.finish();
                    }
                });
        builder.create().show();
    }

    // Maps an icon name sent by the server to a local drawable, falling back to no_pic.
    private int parseDrawableRes(String type) {
        int drawableRes = b.a(R.drawable.no_pic);
        // A null name is turned into an empty string because switching on a null String throws
        // NullPointerException; the empty string matches no case and keeps no_pic.
        switch (type == null ? "" : type) {
            case "bar_icon_beauty_mdb_album_selected":
                drawableRes = b.a(R.drawable.bar_icon_beauty_mdb_album_selected);
                break;
            case "bar_icon_beauty_mdb_album":
                drawableRes = b.a(R.drawable.bar_icon_beauty_mdb_album);
                break;
            case "bar_icon_beauty_mdb_me_selected":
                drawableRes = b.a(R.drawable.bar_icon_beauty_mdb_me_selected);
                break;
            case "bar_icon_beauty_mdb_me":
                drawableRes = b.a(R.drawable.bar_icon_beauty_mdb_me);
                break;
            case "bar_icon_beauty_mdb_nailgoods_selected":
                drawableRes = b.a(R.drawable.bar_icon_beauty_mdb_nailgoods_selected);
                break;
            case "bar_icon_beauty_mdb_nailgoods":
                drawableRes = b.a(R.drawable.bar_icon_beauty_mdb_nailgoods);
                break;
            case "bar_icon_beauty_mdb_memberrecord_selected":
                drawableRes = b.a(R.drawable.bar_icon_beauty_mdb_memberrecord_selected);
                break;
            case "bar_icon_beauty_mdb_memberrecord":
                drawableRes = b.a(R.drawable.bar_icon_beauty_mdb_memberrecord);
                break;
            case "bar_icon_beauty_mdb_bill_selected":
                drawableRes = b.a(R.drawable.bar_icon_beauty_mdb_bill_selected);
                break;
            case "bar_icon_beauty_mdb_bill":
                drawableRes = b.a(R.drawable.bar_icon_beauty_mdb_bill);
                break;
        }
        return drawableRes;
    }

    @Override
    protected void onDestroy() {
        // Aborts a fetch still pending on destroy and closes its progress dialog, so no callback
        // works on the closed activity.
        if (this.request != null) {
            dismissDialog();
            mapiService().abort(this.request, this, true);
            this.request = null;
        }
        super.onDestroy();
    }
}
