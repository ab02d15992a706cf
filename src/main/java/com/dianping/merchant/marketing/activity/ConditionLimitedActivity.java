/*
 * Lets the user pick one usage-limit condition from entries passed in the launching intent, or
 * type a custom amount, and returns the choice as the activity result. initView builds the list in
 * a fixed order: the incoming entries, then a custom-amount entry with Key -2, then a blank entry
 * that fills the last row. The adapter draws radio rows for every position except the last. The
 * last row becomes a numeric EditText only while the custom entry is selected. Item clicks update
 * current_selected and des and redraw the list, typing updates money, and confirm packs Key, money
 * and Value into a DPObject for setResult.
 */
package com.dianping.merchant.marketing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.TableView;
import com.dianping.market_dppos.R;
import com.dianping.widget.view.BaseDPAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConditionLimitedActivity extends MerchantActivity implements View.OnClickListener,TableView.OnItemClickListener {

    /**
     * Holds the Key of the chosen entry, not its row position, so it is compared against
     * getInt("Key") everywhere.
     */
    private int current_selected = -1;

    private List<DPObject> list;
    private MyAdapter adapter;
    private String des;
    /**
     * A value of -1 means no usable custom amount has been entered yet.
     */
    private int money=-1;
    /**
     * Once set, each later redraw of the edit row posts a request to show the keyboard.
     */
    private boolean showSoftKey =false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        TableView table_view=(TableView)findViewById(R.id.table_view);
        // The array must hold at least one entry, because objs[0] supplies the default selection
        // below.
        DPObject[]objs = ((DPObject)getIntent().getParcelableExtra("dpObject")).getArray("UseLimitMap");

        // Wrapped in a new ArrayList because the list returned by Arrays.asList has a fixed size,
        // and two entries are appended below.
        list = new ArrayList<DPObject>(Arrays.asList(objs));

        DPObject obj = new DPObject().edit().putInt("Key",-2).putString("Value","自定义金额").generate();
        // Must stay second to last. For example, with 3 incoming entries the list size becomes 5,
        // this entry sits at index 3 (size - 2) and the blank entry at index 4 (size - 1).
        list.add(obj);

        current_selected=getIntent().getIntExtra("ids",-1);
        // An "ids" extra of -1 (or none) falls back to the first incoming entry's Key.
        current_selected = current_selected == -1 ? objs[0].getInt("Key") : current_selected;

        if (current_selected != -1) {
            for(DPObject dpObject : list){
               if(dpObject.getInt("Key")==current_selected){
                   des = dpObject.getString("Value");
                   break;
               }
            }
        } else {
            des = objs[0].getString("Value");
        }

        // The blank entry only reserves the last row, where the adapter places the amount input.
        list.add(new DPObject());
        money = getIntent().getIntExtra("money",-1);


        adapter = new MyAdapter(true);
        adapter.appendDPObject(list,true);
        table_view.setAdapter(adapter);
        table_view.setOnItemClickListener(this);

    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_condition_limited);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            // Confirm is blocked while the custom entry is chosen but money is still -1, meaning
            // the field is empty or was cleared after zeros were typed.
            if (current_selected == list.get(list.size() - 2).getInt("Key") && money == -1) {
                showShortToast("请输入正确的自定义金额");
            } else {
                DPObject dpObj = new DPObject();
                // money is sent only for the custom entry. Any other choice sends -1 with its own
                // Key and Value.
                dpObj = dpObj.edit().putInt("Key", current_selected).putInt("money", current_selected == list.get(list.size() - 2).getInt("Key") ? money:-1).putString("Value",des).generate();
                Intent intent = new Intent();
                intent.putExtra("dpObject", dpObj);
                setResult(RESULT_OK, intent);
                finish();
            }

        }

    }

    @Override
    public void onItemClick(TableView parent, View view, int position, long id) {
        RadioButton rbtn = (RadioButton) view.findViewById(R.id.rbtn);
        // Clicking the row that is already checked does nothing, so the list is not redrawn.
        if (rbtn != null && !rbtn.isChecked()) {
            // Leaving the custom row hides the keyboard. Choosing it sets the flag so the rebuilt
            // EditText can open the keyboard.
            if (position != list.size() - 2) {
                hideSoftKey();
            } else {
                showSoftKey=true;
            }
            rbtn.setChecked(true);
            // The entry is read by click position, which matches list order because the adapter
            // was filled from the same list.
            current_selected = list.get(position).getInt("Key");
            des = list.get(position).getString("Value");
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 隐藏软键盘
     */
    private void hideSoftKey() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 显示软键盘
     */
    private void showSoftKey(EditText et) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, 0);
    }

    class  MyAdapter  extends BaseDPAdapter{

        public MyAdapter(boolean isSinglePage) {
            super(isSinglePage);
        }

        @Override
        public void loadNextData(int nextStartIndex) {

        }

        @Override
        public View getDPItemView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            // Only the last row holds the input, and only while the custom entry is the current
            // selection.
            if(position == (list.size() - 1)){
                if(current_selected == list.get(list.size() - 2).getInt("Key")){
                    final EditText et = new EditText(ConditionLimitedActivity.this);
                    et.setSingleLine(true);
                    et.setBackgroundColor(getResources().getColor(R.color.white));
                    et.setHint("请输入整数且在0-1000元之间的金额");
                    et.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                    et.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Focus is requested at once, but the keyboard is shown in a posted call that
                    // runs after the new view is attached.
                    et.requestFocus();
                    if(showSoftKey){
                        et.post(new Runnable() {
                            @Override
                            public void run() {
                                showSoftKey(et);
                            }
                        });
                    }
                    et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                // Returning true consumes the Done action after the keyboard is
                                // hidden.
                                hideSoftKey();
                                return true;
                            }
                            return false;
                        }
                    });

                    et.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Text made only of zeros is rejected. It is cleared in a posted call,
                            // outside this callback, and the resulting empty text sets money to -1
                            // again.
                            if(s.toString().trim().matches("0+")) {
                                et.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        et.setText("");
                                    }
                                });
                                money = -1;
                            } else {
                                // Empty text maps to -1. With digit-only input and at most 3
                                // characters, parsed values range from 1 to 999.
                                money = Integer.parseInt(TextUtils.isEmpty(et.getText().toString().trim()) ? "-1" : et.getText().toString().trim());
                            }
                        }
                    });
                    // The length filter limits input to three digits, which keeps the value within
                    // what parseInt can handle.
                    et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
                    // Both paddings are given in sp and converted to pixels with the current
                    // display metrics.
                    int padding =  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,ConditionLimitedActivity.this.getResources().getDisplayMetrics());
                    int padding_left =  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,ConditionLimitedActivity.this.getResources().getDisplayMetrics());
                    et.setPadding(padding_left,padding,padding_left,padding);
                    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    et.setLayoutParams(params);
                    // Every notifyDataSetChanged builds a new EditText, so a positive amount
                    // entered earlier is restored here with the cursor at the end.
                    if(money > 0){
                        et.setText(money + "");
                        et.setSelection(et.getText().length());
                    }

                    view = et;
                }
            } else {
                // A new row is inflated on each call, and convertView is not reused.
                view = LayoutInflater.from(ConditionLimitedActivity.this).inflate(R.layout.item_activity_condition_limited, null);

                TextView tv = (TextView) view.findViewById(R.id.tv);
                tv.setText(list.get(position).getString("Value"));

                RadioButton rbtn = (RadioButton) view.findViewById(R.id.rbtn);
                // The radio state comes from the Key rather than the position, so after
                // notifyDataSetChanged only the selected entry stays checked.
                rbtn.setChecked(list.get(position).getInt("Key") == current_selected);
            }

            return view;
        }
    }
}
