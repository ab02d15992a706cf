package com.dianping.merchant.marketing.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.TableView;
import com.dianping.market_dppos.R;
import com.dianping.merchant.marketing.widget.TitleRadioGroup;
import com.dianping.utils.PXUtils;
import com.dianping.widget.view.NovaBasicSingleItem;
import com.dianping.widget.view.NovaButton;

public class ChoosePeopleDetailActivity extends MerchantActivity{
    private TableView peopleTagTableView;
    private TableView distanceTagTableView;

    private DPObject[] peopleTagList;
    private DPObject[] distanceTagList;

    private SeekBar seekbar;
    private TextView peopleNum;

    private DPObject pushPeopleInfo;
    private NovaButton submitButton;

    /**
     * Request codes tell onActivityResult which tag array the returned detail belongs to.
     */
    private static final int DistanceChooseDetail = 719;
    private static final int PeopleChooseDetail = 718;

    private TitleRadioGroup[] disTitleRadioGroups;
    private NovaBasicSingleItem[] disTitleNovaBasicSingleItems;
    private TitleRadioGroup[] peopleTitleRadioGroups;
    private NovaBasicSingleItem[] peopleTitleNovaBasicSingleItems;

    /**
     * Count shown beside the bar and written back as SelectPeopleCount.
     */
    private int numShow;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_choose_people_detail);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // Without this extra no views are bound and the submit button gets no listener.
        pushPeopleInfo = getIntent().getParcelableExtra("pushpeopleinfo");
        if (pushPeopleInfo != null) {
            seekbar = (SeekBar) findViewById(R.id.seekbar);
            peopleNum = (TextView) findViewById(R.id.people_num);

            // The bar's 0–100 progress maps linearly onto counts from 100 to PeopleCount. With
            // PeopleCount 600 and SelectPeopleCount 350, progress is (350-100)*100/500 = 50.
            final int numMax = pushPeopleInfo.getInt("PeopleCount");
            int numSelected = pushPeopleInfo.getInt("SelectPeopleCount");
            // A selected count of 99 or less is treated as unset and replaced by the full count at
            // full progress.
            if (numSelected > 99) {
                numShow = numSelected;
                peopleNum.setText(numSelected + "人");
                // A total of exactly 100 would divide by zero, so it is pinned to full progress
                // instead.
                if (numMax != 100) {
                    seekbar.setProgress((numSelected-100) * 100 / (numMax-100));
                } else {
                    seekbar.setProgress(100);
                }
            } else {
                numShow = numMax;
                peopleNum.setText(numMax + "人");
                seekbar.setProgress(100);
            }

            // With 100 people or fewer there is no range, so the bar is disabled at 0. The
            // listener is attached only afterwards, so none of these setProgress calls change
            // numShow.
            if(numMax <= 100){
                seekbar.setEnabled(false);
                seekbar.setProgress(0);
            }

            seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {
                    // This is the inverse of the mapping above: progress 50 with PeopleCount 600
                    // gives 500*50/100+100 = 350, and integer division truncates.
                    numShow = (numMax-100) * progress / 100 + 100;
                    peopleNum.setText(numShow + "人");
                }
            });

            // An absent or empty tag list hides its heading and leaves its view arrays null.
            peopleTagList = pushPeopleInfo.getArray("PeopleTagList");
            if (peopleTagList != null && peopleTagList.length > 0) {
                peopleTagTableView = (TableView)findViewById(R.id.people_tag);
                addTabView(peopleTagList,peopleTagTableView,"PeopleTag",PeopleChooseDetail);
            } else {
                findViewById(R.id.people_text).setVisibility(View.GONE);
            }
            distanceTagList = pushPeopleInfo.getArray("DistanceTagList");
            if (distanceTagList != null && distanceTagList.length > 0) {
                distanceTagTableView = (TableView)findViewById(R.id.distance_tag);
                addTabView(distanceTagList,distanceTagTableView,"DistanceTag",DistanceChooseDetail);

            } else {
                findViewById(R.id.dis_text).setVisibility(View.GONE);
            }
            setButton();
        }
    }

    private void setButton(){
        submitButton = (NovaButton) findViewById(R.id.submit);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This must run before the arrays are written so the inline radio choices are
                // included; checkbox-screen choices are already stored by onActivityResult.
                checkAllSelected(); // 收集单选组的选择结果
                // Each array is removed and put again, and the rebuilt object from generate is
                // returned under the same extra key.
                pushPeopleInfo = pushPeopleInfo.edit().remove("PeopleTagList").putArray("PeopleTagList", peopleTagList)
                        .remove("DistanceTagList").putArray("DistanceTagList", distanceTagList)
                        .putInt("SelectPeopleCount", numShow).generate();
                Intent intent = new Intent();
                intent.putExtra("pushpeopleinfo", pushPeopleInfo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Builds one view per tag and then stores the two view arrays in the distance or people fields
     * chosen by tag. onActivityResult and checkSelected find a tag's view through those fields by
     * the same index.
     */
    private void addTabView(final DPObject[] dpObjects, final TableView view,final String tag,final int RequestCode){
        final TitleRadioGroup[] titleRadioGroups = new TitleRadioGroup[dpObjects.length];
        final NovaBasicSingleItem[] novaBasicSingleItems = new NovaBasicSingleItem[dpObjects.length];
        for(int i = 0 ; i < dpObjects.length ; i ++ ){
            // The click handler sends only the index. It reads the detail from the field array at
            // click time, so a detail already updated by an earlier result is sent again.
            final int num = i;
            final DPObject detail = dpObjects[i];
            final DPObject peopleProperty = detail.getObject("PeopleProperty");
            int showType = peopleProperty.getInt("ShowType");
            if (showType == 0) {
                TitleRadioGroup titleRadioGroup = new TitleRadioGroup(this,dpObjects[i]);
                titleRadioGroups[i] = titleRadioGroup;
                view.addView(titleRadioGroup);
            } else {
                NovaBasicSingleItem novaBasicSingleItem = new NovaBasicSingleItem(this);
                novaBasicSingleItem.setTitle(peopleProperty.getString("Name"));
                novaBasicSingleItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("dpmer://pmcheckbox"));
                        intent.putExtra("num", num);
                        if ("DistanceTag".equals(tag)) {
                            intent.putExtra("detail", distanceTagList[num]);
                        } else if ("PeopleTag".equals(tag)) {
                            intent.putExtra("detail", peopleTagList[num]);
                        }
                        startActivityForResult(intent, RequestCode);
                    }
                });
                novaBasicSingleItem.setMinimumHeight(PXUtils.dip2px(this, 50));
                novaBasicSingleItem.setPadding(PXUtils.dip2px(this, 15), 0, PXUtils.dip2px(this, 15), 0);
                novaBasicSingleItem.setIndicator(R.drawable.arrow_normal);
                novaBasicSingleItems[i] = novaBasicSingleItem;
                // Sets the row's first subtitle from the tag's current selections.
                checkNextPageSelected(detail,novaBasicSingleItem);
                view.addView(novaBasicSingleItem);
            }
        }
        if("DistanceTag".equals(tag)) {
            disTitleRadioGroups = titleRadioGroups;
            disTitleNovaBasicSingleItems = novaBasicSingleItems;
        } else if("PeopleTag".equals(tag)) {
            peopleTitleRadioGroups = titleRadioGroups;
            peopleTitleNovaBasicSingleItems = novaBasicSingleItems;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PeopleChooseDetail && resultCode == Activity.RESULT_OK && data != null) {
            int num = data.getIntExtra("num", -1);
            // A missing "num" extra arrives as -1, and the range check skips it or any
            // out-of-range index.
            if (num >= 0 && num < peopleTagList.length) {
                // The whole tag object is replaced by the returned one, and its row subtitle is
                // recomputed from it.
                peopleTagList[num] = (DPObject)data.getParcelableExtra("detail");
                checkNextPageSelected(peopleTagList[num],peopleTitleNovaBasicSingleItems[num]);
            }
        } else if (requestCode == DistanceChooseDetail && resultCode == Activity.RESULT_OK && data != null) {
            int num = data.getIntExtra("num", -1);
            if (num >= 0 && num < distanceTagList.length) {
                distanceTagList[num] = (DPObject)data.getParcelableExtra("detail");
                checkNextPageSelected(distanceTagList[num],disTitleNovaBasicSingleItems[num]);
            }
        }
    }


    /**
     * For each ShowType 0 tag, the entry is replaced by its radio group's getRadioGroupTemp
     * result; other tags keep what the checkbox screen returned. The array is changed in place and
     * also returned. The local disTitleRadioGroups hides the field of that name and refers to the
     * argument.
     */
    private DPObject[] checkSelected(final DPObject[] dpObjects,final TitleRadioGroup[] titleRadioGroups) {
        final TitleRadioGroup[] disTitleRadioGroups = titleRadioGroups;
        for (int i = 0; i < dpObjects.length; i++) {
            int showType = dpObjects[i].getObject("PeopleProperty").getInt("ShowType");
            if (showType == 0) {
                dpObjects[i] = disTitleRadioGroups[i].getRadioGroupTemp();
            }
        }

        return dpObjects;
    }

    private void checkAllSelected(){
        // These guards match the ones in initView, so the radio group arrays passed in were set by
        // addTabView.
        if (peopleTagList != null && peopleTagList.length > 0) {
            peopleTagList = checkSelected(peopleTagList,peopleTitleRadioGroups);
        }
        if (distanceTagList != null && distanceTagList.length > 0) {
            distanceTagList = checkSelected(distanceTagList,disTitleRadioGroups);
        }
    }

    /**
     * Summarizes a tag's PropertyList selections in the row subtitle. A null object, a null list
     * or another ShowType leave the subtitle unchanged.
     */
    private void checkNextPageSelected(DPObject obj,NovaBasicSingleItem novaBasicSingleItem){
        if(obj != null){
            DPObject[] checkSelectedLimit = obj.getArray("PropertyList");
            if(checkSelectedLimit != null){
                int showType = obj.getObject("PeopleProperty").getInt("ShowType");
                if (showType == 2) {
                    int checkOnlyOneFlag = 0;
                    String checkOnlyOneShowTitle = "";
                    // For ShowType 2, a selected first entry shows its name alone. Otherwise a
                    // name shows only when exactly one item is selected: flags [0,1,0] show the
                    // second name, while [0,1,1] or no selection show "".
                    if (checkSelectedLimit.length > 0 && checkSelectedLimit[0] != null && checkSelectedLimit[0].getInt("SelectedFlag") == 1) {
                        novaBasicSingleItem.setSubTitle(checkSelectedLimit[0].getString("Name"));
                    } else {
                        for (int i = 0; i < checkSelectedLimit.length; i++) {
                            if (checkSelectedLimit[i] != null && checkSelectedLimit[i].getInt("SelectedFlag") == 1) {
                                checkOnlyOneShowTitle = checkSelectedLimit[i].getString("Name");
                                checkOnlyOneFlag++;
                            }
                        }
                        if (checkOnlyOneFlag == 1) {
                            novaBasicSingleItem.setSubTitle(checkOnlyOneShowTitle);
                        } else {
                            novaBasicSingleItem.setSubTitle("");
                        }
                    }
                } else if (showType == 1) {
                    // For ShowType 1 the last selected item's name wins, and with nothing selected
                    // the previous subtitle stays.
                    for (int i = 0; i < checkSelectedLimit.length; i++) {
                        if (checkSelectedLimit[i] != null && checkSelectedLimit[i].getInt("SelectedFlag") == 1) {
                            novaBasicSingleItem.setSubTitle(checkSelectedLimit[i].getString("Name"));
                        }
                    }
                }
            }
        }
    }
}
