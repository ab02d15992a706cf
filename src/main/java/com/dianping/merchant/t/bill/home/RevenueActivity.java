/*
 * Hosts a Bill_Fragment built from the product code and customer id in the launching Intent. The
 * Intent's product name becomes the title, and the activity closes if either id is absent.
 */
package com.dianping.merchant.t.bill.home;

import android.os.Bundle;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class RevenueActivity extends MerchantActivity {

	static {
		b.a("07cd901ba353eaf6675ae413603d5620");
	}
	
	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Runs only on first creation. After recreation the fragment manager restores the fragment
		// itself, so none is added twice.
		if (paramBundle == null) {
			setTitle(getIntent().getStringExtra(Bill_Fragment.PRODUCT_NAME));
			int product_code = getIntent().getIntExtra(Bill_Fragment.PRODUCT_CODE, -1);
			int customer_id = getIntent().getIntExtra(Bill_Fragment.CUSTOMER_ID, -2);
			// The defaults -1 and -2 mark a missing extra.
			if (product_code == -1 || customer_id == -2) {
				finish();
				return;
			}
			Bill_Fragment fragment = Bill_Fragment.newInstance(product_code, customer_id);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.root_view, fragment).commit();
		}
	}

	@Override
	protected void onSetContentView() {
		// The layout must contain root_view, where the fragment is placed.
		setContentView(b.a(R.layout.activity_revenue));
	}
	
}
