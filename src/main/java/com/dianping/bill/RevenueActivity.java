/*
 * Opens one product's payment detail. The product name becomes the title, and the product_code and
 * costomer_id extras, which use the same keys that RevenueFragment puts on its payment intent,
 * build a Bill_Fragment placed in root_view.
 */
package com.dianping.bill;

import android.os.Bundle;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;

public class RevenueActivity extends MerchantActivity {

    static {
        com.meituan.android.paladin.b.a("7ffd0646b77a3dc42fe979a85caec505");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a fresh start. After recreation, the fragment manager restores the fragment
        // already placed in root_view.
        if(savedInstanceState==null) {
            setTitle(getIntent().getStringExtra("product_name"));
            int product_code = getIntent().getIntExtra("product_code", -1);
            int costomer_id = getIntent().getIntExtra("costomer_id", -2);
            // The defaults -1 and -2 mark a missing extra. If either extra is missing, the
            // activity ends without adding a fragment.
            if (product_code == -1 || costomer_id == -2) {
                finish();
                return;
            }
            Bill_Fragment dpPaymentFragment = Bill_Fragment.newInstance(product_code, costomer_id);
            getSupportFragmentManager().beginTransaction().replace(R.id.root_view, dpPaymentFragment).commit();
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(com.meituan.android.paladin.b.a(R.layout.activity_revenue));
    }
}
