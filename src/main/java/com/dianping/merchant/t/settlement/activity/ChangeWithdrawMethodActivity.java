/*
 * Lets the merchant choose one withdrawal settlement rule for a product and submit it. initData
 * reads the rule list, the current rule id and name, and the product id from the launching intent,
 * using the keys defined in SettlementCycle. initView binds the rules to a TableView that marks
 * the chosen row with an icon, adds one name-and-description tip per rule, and wires up the
 * confirm button. Tapping a row changes only the local selection. Confirm posts edper, product
 * code and rule id; on success it returns to the settlement cycle page with the new selection and
 * closes. The adapter reads selected_rule_id to decide which row is marked.
 */
package com.dianping.merchant.t.settlement.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.widget.TableView;
import com.meituan.android.paladin.b;

import java.util.List;

public class ChangeWithdrawMethodActivity extends MerchantActivity {

    MApiRequest changeWithdrawMethodReq;

    /**
     * Rule options, each read for SettlementType, SettlementName and SettlementDescription. This
     * is null if the intent lacks the extra.
     */
    List<DPObject> list;
    MyAdapter adapter;
    /**
     * SettlementType of the chosen rule, or -1 when the intent carries none. selected_rule_name
     * always changes together with this field.
     */
    private int selected_rule_id;
    private String selected_rule_name;
    /**
     * Sent as productcode. SettlementCycle fills it with the product type, and it is -1 if the
     * extra is absent.
     */
    private int product_id;

    static {
        b.a("5f3ad9fbb5142edcd134a09ca9b8b1ff");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView calls findViewById, so it runs only after super.onCreate.
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        list = intent.getParcelableArrayListExtra(SettlementCycle.LIST_DATA);
        selected_rule_id = intent.getIntExtra(SettlementCycle.CURRENT_SELECTED_TYPE, -1);
        selected_rule_name = intent.getStringExtra(SettlementCycle.CURRENT_SELECTED_RULE_NAME);
        product_id = intent.getIntExtra(SettlementCycle.PRODUCT_ID, -1);
    }

    private void initView() {

        TableView tableView = (TableView) this.findViewById(R.id.table_view);
        adapter = new MyAdapter();
        tableView.setAdapter(adapter);
        tableView.setOnItemClickListener(new TableView.OnItemClickListener() {
            @Override
            public void onItemClick(TableView tableView, View view, int position, long id) {
                int type = list.get(position).getInt("SettlementType");
                // Tapping the rule that is already selected does nothing. Otherwise the id and
                // name are updated together and the list is redrawn so that only the new row shows
                // the selected icon. Nothing is sent to the server until confirm is pressed.
                if (selected_rule_id == type) {
                    return;
                }
                selected_rule_id = type;
                selected_rule_name = list.get(position).getString("SettlementName");
                adapter.notifyDataSetChanged();
            }
        });


        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeWithdrawMethod();
            }
        });


        ViewGroup vg_tip_content = (ViewGroup) findViewById(R.id.vg_tip_content);

        // Adds one tip view per rule, in list order, below the table.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                View view = LayoutInflater.from(this).inflate(b.a(R.layout.item_withdraw_tip), null);
                vg_tip_content.addView(view);
                // An inflated view with a null root has no layout params until addView assigns
                // some, so the margin is set only after the view is added.
                if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    // Converts 8 dp to pixels for this screen's density, for example 16 px at
                    // density 2.0, and uses it as the gap below each tip.
                    marginLayoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics());
                    view.setLayoutParams(marginLayoutParams);
                }
                ((TextView) view.findViewById(R.id.tv_name)).setText(list.get(i).getString("SettlementName"));
                ((TextView) view.findViewById(R.id.tv_des)).setText(list.get(i).getString("SettlementDescription"));
            }
        }
    }

    private void changeWithdrawMethod() {
        showProgressDialog("请稍候...");
        // The parameters go in the URL query, not the POST body. The current selection is sent
        // even if the user never changed it.
        Uri.Builder builder = Uri.parse("https://api.example/tuangou/app/changewithdrawmethod.mp").buildUpon();
        builder.appendQueryParameter("edper", accountService().edper());
        builder.appendQueryParameter("productcode", "" + product_id);
        builder.appendQueryParameter("ruleid", "" + selected_rule_id);
        changeWithdrawMethodReq = mapiPost(builder.build().toString(), this);
        mapiService().exec(changeWithdrawMethodReq, this);
    }


    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == changeWithdrawMethodReq) {
            dismissDialog();
            changeWithdrawMethodReq = null;
            // Shows the server's Content text, then opens the settlement cycle page carrying the
            // confirmed rule.
            String content = ((DPObject) response.result()).getString("Content");
            showShortToast(content);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://settlementcycle"));
            intent.putExtra(SettlementCycle.CURRENT_SELECTED_TYPE, selected_rule_id);
            intent.putExtra(SettlementCycle.PRODUCT_ID, product_id);
            intent.putExtra(SettlementCycle.CURRENT_SELECTED_RULE_NAME, selected_rule_name);
            // If the settlement cycle page is already in the task, these flags clear the
            // activities above it and reuse it, so it receives this intent through onNewIntent
            // instead of a new copy being created. finish then closes this page.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == changeWithdrawMethodReq) {
            dismissDialog();
            changeWithdrawMethodReq = null;
            // Shows the server's error text. The selection is kept, so confirm can be pressed
            // again.
            String error = response.message().content();
            showShortToast(error);
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.activity_change_withdraw_method));
    }


    /**
     * Renders each rule's name with the selected icon when its SettlementType equals
     * selected_rule_id and the normal icon otherwise. Rows are recycled through a ViewHolder
     * stored in the view's tag.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            View view = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(ChangeWithdrawMethodActivity.this).inflate(
                        b.a(R.layout.activity_change_withdraw_method_list_item), null);
                viewHolder.tv = (TextView) view.findViewById(R.id.tv);
                viewHolder.iv = (ImageView) view.findViewById(R.id.iv);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            DPObject d = list.get(position);
            viewHolder.tv.setText(d.getString("SettlementName"));

            if (selected_rule_id == d.getInt("SettlementType")) {
                viewHolder.iv.setImageResource(b.a(R.drawable.iv_withdraw_method_selected));
            } else {
                viewHolder.iv.setImageResource(b.a(R.drawable.iv_withdraw_method_normal));
            }
            return view;
        }

        class ViewHolder {
            TextView tv;
            ImageView iv;
        }
    }

}
