/*
 * Option picker for one audience dimension. The "detail" extra holds a PeopleProperty (title and
 * ShowType) and a PropertyList of options, each drawn as a CheckBox that starts checked when its
 * SelectedFlag is 1. ShowType 2 allows several choices, with option 0 acting as select-all through
 * setCheckBox; ShowType 1 keeps one box checked through setOnlyOneCheckBox. checkCheckBox enables
 * the submit button only while a box is checked. On submit the box states are written back as
 * SelectedFlag 1 or 0 into a rebuilt detail, which is returned with the caller's "num" extra.
 */
package com.dianping.merchant.marketing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.market_dppos.R;
import com.dianping.utils.PXUtils;
import com.dianping.widget.view.NovaButton;

public class SelectAgesActivity extends MerchantActivity {

    DPObject peopleProperty;    //维度
    DPObject[] dpAgesListResult;    //选项
    DPObject detail ;
    NovaButton submitButton;
    LinearLayout linearLayout;
    /**
     * Parallel to dpAgesListResult: box i stands for option i.
     */
    CheckBox[] checkBoxs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_select_ages);
    }

    private void initView(){
        detail = getIntent().getParcelableExtra("detail");
        peopleProperty = detail.getObject("PeopleProperty");
        setTitle(peopleProperty.getString("Name"));
        dpAgesListResult = detail.getArray("PropertyList");
        // With no options a toast is shown, and neither the boxes nor the submit listener are set
        // up.
        if(dpAgesListResult == null || dpAgesListResult.length <= 0){
            showShortToast("可选择列表为空");

        }else{
            checkBoxs = new CheckBox[dpAgesListResult.length];
            linearLayout = (LinearLayout) findViewById(R.id.linear);
            for(int i = 0; i< dpAgesListResult.length; i++){
                checkBoxs[i] = new CheckBox(this);
                checkBoxs[i].setMinimumHeight(PXUtils.dip2px(this, 50));
                checkBoxs[i].setPadding(PXUtils.dip2px(this, 15),0, PXUtils.dip2px(this, 15), 0);
                checkBoxs[i].setBackgroundResource(R.drawable.down_line_gray);
                checkBoxs[i].setText(dpAgesListResult[i].getString("Name"));
                checkBoxs[i].setTag(i);
                linearLayout.addView(checkBoxs[i]);
                if(dpAgesListResult[i].getInt("SelectedFlag") == 1){
                    checkBoxs[i].setChecked(true);
                }
                // Copied into a final local so each listener keeps its own index.
                final int flagClicked = i;
                checkBoxs[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any other ShowType value leaves clicks with no extra handling.
                        if(peopleProperty.getInt("ShowType") == 2){
                            setCheckBox(flagClicked);
                        }else if(peopleProperty.getInt("ShowType") == 1){
                            setOnlyOneCheckBox(flagClicked);
                        }
                    }
                });

            }
            submitButton = (NovaButton) findViewById(R.id.submit);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBoxs();
                    Intent intent = new Intent();
                    // num is echoed back unchanged, or -1 if the caller gave none.
                    intent.putExtra("num", getIntent().getIntExtra("num", -1));
                    intent.putExtra("detail", detail);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });
            // Runs after submitButton is bound, because it sets that button's enabled state from
            // the preset flags.
            checkCheckBox();
        }
    }

    private void checkBoxs(){
        for(int i = 0; i < dpAgesListResult.length; i++){
            if(checkBoxs[i].isChecked()){
                // edit()…generate() yields a new DPObject, which replaces the array entry; the old
                // flag is removed before the new one is put.
                dpAgesListResult[i] = dpAgesListResult[i].edit().remove("SelectedFlag").putInt("SelectedFlag", 1).generate();
            }else{
                dpAgesListResult[i] = dpAgesListResult[i].edit().remove("SelectedFlag").putInt("SelectedFlag", 0).generate();
            }
        }
        // detail is rebuilt so the returned object carries the updated flags.
        detail = detail.edit().remove("PropertyList").putArray("PropertyList",dpAgesListResult).generate();
    }

    /**
     * 用于可选择多个的模式，设置分年龄段及不分年龄段时，及相关维度下的全设置为被选择状态
     */
    private void setCheckBox(int selctorNum ){

        // Option 0 is the select-all box. With boxes 0–3, checking 3 while 1 and 2 are already
        // checked also checks 0, and unchecking any of 1–3 clears 0.
        if(selctorNum != 0){
            if(checkBoxs[selctorNum].isChecked()){
                boolean canBeAll = false;
                // canBeAll ends true as soon as any of options 1..n-1 is unchecked, and that keeps
                // option 0 unchecked.
                for(int j=1;j<dpAgesListResult.length;j++){
                    if(!checkBoxs[j].isChecked()){
                        canBeAll = true;
                    }
                }
                if(!canBeAll){
                    checkBoxs[0].setChecked(true);
                }
            }else{
                checkBoxs[0].setChecked(false);
            }

        }else if(selctorNum == 0){
            // Clicking option 0 copies its new state to every other option.
            for(int j=1;j<dpAgesListResult.length;j++){
                checkBoxs[j].setChecked(checkBoxs[selctorNum].isChecked());
            }
        }
        checkCheckBox();
    }

    /**
     * 用于可选择一个的模式，保证只有一个被选中
     */
    private void setOnlyOneCheckBox(int checkBoxNum){
        for(int i = 0 ; i<dpAgesListResult.length; i++){
            if(checkBoxs[i].isChecked() && i !=checkBoxNum){
                checkBoxs[i].setChecked(false);
            }
        }
        // A CheckBox toggles before its click listener runs, so tapping the checked box would
        // leave none checked; checking it again here keeps one selection.
        if(!checkBoxs[checkBoxNum].isChecked()){
            checkBoxs[checkBoxNum].setChecked(true);
        }
    }

    /**
     * 检查是否有选择框处于选中状态，据此设置提交按钮是否可用
     */
    private void checkCheckBox(){
        boolean canbeNext = false;
        for(int j=0;j<dpAgesListResult.length;j++){
            if(checkBoxs[j].isChecked()){
                canbeNext = true;
            }
        }
        if(!canbeNext){
            submitButton.setEnabled(false);
        }else{
            submitButton.setEnabled(true);
        }
    }

}
