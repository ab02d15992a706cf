/*
 * Collects a search keyword and a city, then opens the shop list screen with both. The city first
 * follows location updates and switches to a manual choice once the city picker returns RESULT_OK;
 * gpsFlag records which source is in control. Every RESULT_OK from a started screen is read as
 * carrying a "city" extra.
 */
package com.dianping.merchant.main.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.locationservice.LocationService;
import com.dianping.model.City;
import com.dianping.model.Location;
import com.meituan.android.paladin.PaladinResources;

/**
 * 通过商户找回密码
 */
public class RetrieveByShopActivity extends MerchantActivity implements
		OnClickListener {

	EditText accountEditText;
	TextView citynameTextView;
	private City city;
	private String key;
	/**
	 * True until the user picks a city; after that, location callbacks no longer change the label
	 * or the city.
	 */
	Boolean gpsFlag;

	static {
		PaladinResources.register("3c84dee6860f5f55f4e0c2d668e5e877");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		gpsFlag = true;
	}

	@Override
	protected void onSetContentView() {
		setContentView(PaladinResources.resolve(R.layout.retrieve_byshop_activity));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
			if (checkAccount()) {
				submit();
			}
		} else if (v.getId() == R.id.search_city) {
			startActivityForResult("dpmer://citylist", 1);
		}
	}

	@Override
	public boolean locationCare() {
		return true;
	}

	@Override
	public void onLocationChanged(LocationService status) {
		// Status -1 and 1 change only the label; the city field changes only when a location is
		// present, so a failure keeps any earlier city.
		if (gpsFlag) {
			if (status.status() == -1)
				setCityName("定位失败");
			if (status.status() == 1)
				setCityName("正在定位...");
			if (status.hasLocation()) {
				// The city comes from location(), not from the status argument.
				city = location().city();
				setCityName(location().city().name());
			}
		}
	}

	private void initView() {
		citynameTextView = (TextView) findViewById(R.id.cityname);
		accountEditText = (EditText) findViewById(R.id.account);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.search_city).setOnClickListener(this);
	}

	private boolean checkAccount() {
		key = accountEditText.getText().toString();
		if (TextUtils.isEmpty(key)) {
			showShortToast("关键字不能为空");
			accountEditText.requestFocus();
			return false;
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Clearing the flag keeps a later location fix from overwriting the city the user
			// picked.
			gpsFlag = false;
			city = (City) data.getParcelableExtra("city");
			setCityName(city.name());
		}
	}

	private void setCityName(String cityName) {
		citynameTextView.setText(cityName);
	}

	private void submit() {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://retrieveshoplist"));
		// Passes whichever city was set last under the gpsFlag rule, either the located one or the
		// picked one.
		i.putExtra("city", city);
		i.putExtra("key", key);
		startActivityForResult(i,1);
	}

	@Override
	protected boolean needCheckLogin() {
		return false;
	}
}
