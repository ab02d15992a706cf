/*
 * Hosts two fragments in one container and shows one at a time: a native coupon record list and a
 * web page. onCreate shows the list and adds a search icon that opens the ticket-query link.
 * changeFragment switches between them and creates each fragment on first use. Activity results go
 * to whichever fragment is visible. Date picks go only to the list.
 */
package com.dianping.merchant.t.zeus.component;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.merchant.t.fragment.CouponVerifiedRecordFragment;
import com.dianping.merchant.t.impl.DateSelectImpl;
import com.dianping.tuan_dppos.R;

import java.util.Calendar;

public class FlexibleZeusForCouponVerifiedRecordActivity extends MerchantActivity implements
        DateSelectImpl {

    public static final String TAG = FlexibleZeusForCouponVerifiedRecordActivity.class
            .getSimpleName();

    public CouponVerifiedRecordFragment couponVerifiedRecordFragment;
    public NovaTitansFragment novaTitansFragment;
    /**
     * Loaded into the web fragment only once, when changeFragment first creates that fragment.
     */
    public String web_fragment_url;

    /**
     * False until the first onNewGAPager call, so that call skips forwarding ga() to the web
     * fragment and every later one forwards it.
     */
    public boolean mIsUtmGAUploaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_merchant_titans_web);
        // Finds or creates and shows the coupon list first, so couponVerifiedRecordFragment is
        // non-null for the hide calls and onActivityResult below.
        couponVerifiedRecordFragment = (CouponVerifiedRecordFragment) getSupportFragmentManager()
                .findFragmentByTag("0");
        // Looking up by the same tags changeFragment adds with picks up fragments the
        // FragmentManager restored after recreation, so they are reused instead of added twice;
        // the web fragment stays null until first shown.
        novaTitansFragment = (NovaTitansFragment) getSupportFragmentManager()
                .findFragmentByTag("1");
        changeFragment(0);
        // The icon's own listener and the one given to addRightViewItem both open the same
        // ticketquery link.
        ImageView iv_search = new ImageView(this);
        iv_search.setTag("iv_search");
        iv_search.setImageResource(R.drawable.icon_red_search);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("dpmer://ticketquery"));
                startActivity(intent);
            }
        });
        getTitleBar().addRightViewItem(iv_search, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("dpmer://ticketquery"));
                startActivity(intent);
            }
        });
    }

    /**
     * 切换Fragment
     */
    public void changeFragment(int type) {
        // Type 0 shows the list and hides the web page if it exists; any other value shows the web
        // page and hides the list, which must already be non-null.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (type == 0) {
            if (couponVerifiedRecordFragment == null) {
                couponVerifiedRecordFragment = new CouponVerifiedRecordFragment();
                fragmentTransaction.add(R.id.root_view, couponVerifiedRecordFragment, "0");
            }
            fragmentTransaction.show(couponVerifiedRecordFragment);
            if (novaTitansFragment != null) {
                fragmentTransaction.hide(novaTitansFragment);
            }
        } else {
            if (novaTitansFragment == null) {
                // The class comes from getNovaTitansFragment so a subclass can supply its own web
                // fragment; the showTitleBar=false argument hides its title bar, and the
                // activity's title bar is shown instead.
                novaTitansFragment = (NovaTitansFragment) Fragment.instantiate(this,
                        getNovaTitansFragment().getName());
                Bundle bundle = new Bundle();
                bundle.putBoolean("showTitleBar", false);
                novaTitansFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.root_view, novaTitansFragment, "1");
                fragmentTransaction.show(novaTitansFragment).hide(couponVerifiedRecordFragment);
                // On first creation the transaction is committed and executed at once so the
                // fragment is attached before loadUrl, then the method returns early to skip the
                // shared commit below.
                fragmentTransaction.commit();
                getSupportFragmentManager().executePendingTransactions();
                getTitleBar().show();
                novaTitansFragment.loadUrl(web_fragment_url);
                return;
            } else {
                fragmentTransaction.show(novaTitansFragment).hide(couponVerifiedRecordFragment);
            }
        }
        fragmentTransaction.commit();
        // Running pending transactions now applies the show and hide immediately, so later
        // isVisible checks see the new state.
        getSupportFragmentManager().executePendingTransactions();
    }

    protected Class<? extends NovaTitansFragment> getNovaTitansFragment() {
        return NovaTitansFragment.class;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is forwarded only to a visible fragment; the list is not null-checked
        // because onCreate always creates it through changeFragment(0).
        if (couponVerifiedRecordFragment.isVisible()) {
            couponVerifiedRecordFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (novaTitansFragment != null && novaTitansFragment.isVisible()) {
            novaTitansFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewGAPager() {
        if (mIsUtmGAUploaded && novaTitansFragment != null) {
            novaTitansFragment.ga();
        }
        mIsUtmGAUploaded = true;
    }

    @Override
    public void dateChange(Calendar calendar) {
        // Only the native list receives the date; the web page is not told.
        if (couponVerifiedRecordFragment != null) {
            couponVerifiedRecordFragment.dateChange(calendar);
        }
    }
}
