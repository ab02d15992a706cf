/*
 * Builds and submits a targeted push plan for one scene. onCreate reads the scene from the
 * launching intent and requests its setup info. The reply becomes solutionDetail, and at first
 * also promotionDetail; initView then shows the audience, promotion, push-text and date rows
 * according to flags in that object. Each row opens a sub-screen for a result, and
 * onActivityResult merges the returned DPObjects back into solutionDetail or promotionDetail.
 * Submitting checks the text, the dates and the promotion, rebuilds the audience expressions and
 * posts the create request. One onRequestFinish/onRequestFailed pair tells the replies apart by
 * comparing the request with the three stored request fields.
 */
package com.dianping.merchant.marketing.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.DateTimePickerDialog;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.market_dppos.R;
import com.dianping.merchant.marketing.widget.CreateMarketHuiItem;
import com.dianping.merchant.marketing.widget.CreateMarketTextItem;
import com.dianping.utils.StringConvertUtils;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaBasicSingleItem;
import com.dianping.widget.view.NovaButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建精准营销推送方案
 */
public class CreateMarketActivity extends MerchantActivity {

    /**
     * Scene id taken from the intent's ScenesId and sent with both the setup request and the
     * create request.
     */
    private int sceneId;
    /**
     * Starts as the same object as solutionDetail after loading and is replaced by the promotion
     * picker's result; getPushText reads the SelectedFlag entries in its PushTextList.
     */
    private DPObject promotionDetail;
    /**
     * Server setup info whose flags decide which rows appear; it is changed only by
     * edit()...generate(), which yields a new object that replaces the field.
     */
    private DPObject solutionDetail;
    /**
     * Code of the chosen promotion; 0 means none is chosen yet and blocks submission, and 1, 4 and
     * 5 decide which field of promotionDPObject becomes giftId.
     */
    private int promotionCode;
    private int giftId;
    /**
     * Dates as yyyy-MM-dd strings sent as triggerstartime and triggerendtime; each stays null
     * unless its Need flag is 1.
     */
    private String beginTime;
    private String endTime;
    /**
     * JSON audience expressions built by getPeopleDetail; they stay null until that method finds
     * PushPeopleInfo.
     */
    private String userexp;
    private String actionexp;
    private DPObject promotionDPObject;
    private DateTimePickerDialog datePicker;
    private NovaBasicSingleItem timeBegin;
    private NovaBasicSingleItem timeEnd;
    private NovaButton submitButton;
    /**
     * Millisecond bounds handed to the date picker, one pair for the end row and one for the start
     * row.
     */
    private long setFinishBeginTime;
    private long setFinishEndTime;
    private long setStartBeginTime;
    private long setStartEndTime;
    
    private LinearLayout successLayout;
    private TextView errorText;
    private int targetUserNum;
    /**
     * Request codes that route sub-screen results in onActivityResult.
     */
    static final int SELECT_DOCUMENT = 665;
    static final int SELECT_PROMOTION = 666;
    static final int SELECT_PEOPLE = 667;
    private RelativeLayout peopleNum;
    private TextView pushNum;
    private TextView peopleDetail;
    private CreateMarketHuiItem selectPromotion;
    private CreateMarketTextItem selectDocument;

    /**
     * Kept so replies can be matched by identity; each one is set to null once its reply is
     * handled.
     */
    MApiRequest pushReq;
    MApiRequest dateSetReq;
    MApiRequest createPushReq;

    private final static String CreatePushUrl = "https://api.merchant.example/gm/accusolution/createaccusolution.mp";
    private final static String GetSolutionUrl = "https://api.merchant.example/gm/accusolution/pushsetupinfo.mp";
    private final static String Calreducerpushdate = "https://api.merchant.example/gm/accusolution/calreducerpushdate.mp";

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_create_market);
    }

    /**
     * When the intent has no marketdetail extra, nothing is loaded and the views are never looked
     * up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DPObject data = (DPObject) getIntent().getParcelableExtra("marketdetail");
        if (data != null) {
            sceneId = data.getInt("ScenesId");
            setTitle(data.getString("ScenesName"));
            successLayout = (LinearLayout) findViewById(R.id.success_layout);
            errorText = (TextView) findViewById(R.id.error_point);
            setTitleButton("使用帮助", new View.OnClickListener() {
                public void onClick(View v) {
                    GAHelper.instance().contextStatisticsEvent(
                            CreateMarketActivity.this,
                            "market_help",
                            null,
                            "tap");
                    startActivity("dpmer://web?url=https://portal.merchant.example/shopportal/helpcenter/app/questiondetail?questionId=60");
                }
            });
            // Views are bound only after the setup reply arrives, in initView.
            getSolutionReq();
        }
    }
    
    /**
     * Shown when loading the setup fails; tapping the error text retries the load, and a
     * successful retry restores the layout through initView.
     */
    private void setErrorTextLayout(){
        successLayout.setVisibility(View.GONE);
        errorText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                getSolutionReq();
            }
        });
        
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on each successful setup load, so all listeners are set again and the rows are shown
     * according to the fresh flags.
     */
    private void initView() {
        successLayout.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        // 是否需要显示推送人数
        if (solutionDetail.getInt("NeedShowPushCount") == 1) {
            // The row is looked up only when the flag is 1; otherwise pushNum stays null, and
            // getPeopleDetail checks for that.
            peopleNum = (RelativeLayout) findViewById(R.id.people_num);
            peopleNum.setVisibility(View.VISIBLE);
            peopleNum.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GAHelper.instance().contextStatisticsEvent(
                            CreateMarketActivity.this,
                            "modify_push_amount",
                            null,
                            "tap");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://pmsetpushamount"));
                    // Sends the current PushPeopleInfo; the edited copy comes back under the same
                    // key in onActivityResult.
                    intent.putExtra("pushpeopleinfo", solutionDetail.getObject("PushPeopleInfo"));
                    startActivityForResult(intent, SELECT_PEOPLE);
                }
            });
            pushNum = (TextView) findViewById(R.id.push_num);
            pushNum.setText(StringConvertUtils.setCount(solutionDetail.getInt("PushPeopleCount")));
        }

        peopleDetail = (TextView) findViewById(R.id.people_detail);
        peopleDetail.setText(solutionDetail.getString("PushUserGroupDesc"));

        // 选择优惠活动
        selectPromotion = (CreateMarketHuiItem) findViewById(R.id.select_promotion);
        selectPromotion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                GAHelper.instance().contextStatisticsEvent(
                        CreateMarketActivity.this,
                        "choose_preferential_campaign",
                        null,
                        "tap");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://pmchoosepreferentialtype"));
                // The promotion types come from the setup reply, and the result returns under
                // selectpromotionitemdata and promotiondetail.
                intent.putExtra("promotiontypelist", solutionDetail.getArray("PromotionTypeList"));
                intent.putExtra("sceneid", sceneId);
                startActivityForResult(intent, SELECT_PROMOTION);
            }
        });

        // 编辑推送文案
        selectDocument = (CreateMarketTextItem) findViewById(R.id.select_document);
        selectDocument.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                GAHelper.instance().contextStatisticsEvent(
                        CreateMarketActivity.this,
                        "choose_push_content",
                        null,
                        "tap");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://pmradio"));
                intent.putExtra("pushtextlist", solutionDetail.getArray("PushTextList"));
                // The chosen promotion goes along only for code 1, whose texts carry a
                // ${discountAmount} placeholder.
                if (promotionCode == 1) {
                    intent.putExtra("promotiondpobject", promotionDPObject);
                }
                startActivityForResult(intent, SELECT_DOCUMENT);
            }
        });

        resetTime();
        // 提交推送方案
        submitButton = (NovaButton) findViewById(R.id.submit_market_push);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                createPushRequest();
            }
        });
    }

    /**
     * Called from initView and again after promotion codes 1 and 4, so the date rows go back to
     * the server's defaults and any earlier pick is overwritten.
     */
    private void resetTime() {
        // 是否需要设置推送开始和结束日期
        if (solutionDetail.getInt("NeedPushStartTime") == 1) {
            setTimeBegin();
        }

        if (solutionDetail.getInt("NeedPushFinishTime") == 1) {
            setTimeEnd();
        }

    }
    private void setTimeBegin() {
        beginTime = solutionDetail.getString("PushStartTime");
        timeBegin = (NovaBasicSingleItem) findViewById(R.id.time_begin);
        timeBegin.setSubTitle(beginTime);
        timeBegin.setVisibility(View.VISIBLE);
        // If parsing fails the bounds keep their earlier values, which are 0 on first use.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(solutionDetail.getString("PushStartTime"));
            setStartBeginTime = date.getTime();
            // The offset is 90 × 86,400,000 ms per day = 7,776,000,000 ms.
            setStartEndTime = setStartBeginTime + 7776000000L; // 90天
        } catch (ParseException e) {
            e.printStackTrace();
        }
        timeBegin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GAHelper.instance().contextStatisticsEvent(
                        CreateMarketActivity.this,
                        "choose_push_beginTime",
                        null,
                        "tap");
                // Type 0 tells showDate to write the pick into beginTime.
                showDate(setStartBeginTime, setStartEndTime, 0);
            }
        });
    }

    /**
     * The end picker's window starts at the server's end date and runs 90 days past it.
     */
    private void setTimeEnd() {
        endTime = solutionDetail.getString("PushEndTime");
        timeEnd = (NovaBasicSingleItem) findViewById(R.id.time_end);
        timeEnd.setSubTitle(endTime);
        timeEnd.setVisibility(View.VISIBLE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(solutionDetail.getString("PushEndTime"));
            setFinishBeginTime = date.getTime();
            setFinishEndTime = setFinishBeginTime + 7776000000L;
       } catch (ParseException e) {
            e.printStackTrace();
        }
        timeEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GAHelper.instance().contextStatisticsEvent(
                        CreateMarketActivity.this,
                        "choose_push_endTime",
                        null,
                        "tap");
                showDate(setFinishBeginTime, setFinishEndTime, 1);
            }
        });
    }

    /**
     * Handles three result kinds; a cancelled sub-screen or missing data changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_PEOPLE && resultCode == RESULT_OK && data != null) {
            // The remove-then-put replaces PushPeopleInfo, and getPeopleDetail then updates the
            // count and the audience expressions.
            solutionDetail = solutionDetail.edit().remove("PushPeopleInfo")
                    .putObject("PushPeopleInfo", (DPObject) data.getParcelableExtra("pushpeopleinfo")).generate();
            getPeopleDetail();

        } else if (requestCode == SELECT_PROMOTION && resultCode == RESULT_OK && data != null) {
            promotionDPObject = (DPObject) data.getParcelableExtra("selectpromotionitemdata");
            promotionDetail = (DPObject) data.getParcelableExtra("promotiondetail");
            // A code ≤ 0 or a missing selected item returns before any view changes.
            promotionCode = promotionDetail.getInt("Code");
            if(promotionCode <= 0 || promotionDPObject == null){
                return;
            }
            
            // Copies the promotion's texts into solutionDetail, because the document picker reads
            // its list from there.
            solutionDetail = solutionDetail.edit().remove("PushTextList")
                    .putArray("PushTextList", promotionDetail.getArray("PushTextList")).generate();
            selectPromotion.showCoupon(promotionDPObject);
            // The document row becomes tappable only once a promotion has been accepted.
            selectDocument.getBasicSingleItem().setClickable(true);
            selectDocument.getBasicSingleItem().setIndicator(R.drawable.arrow);
            // If the promotion already marks a text as selected, it is shown and submit is
            // enabled.
            if (getPushText() != null) {
                String documentString = getPushText().getString("Name");
                selectDocument.showDetail(documentString);
                submitButton.setEnabled(true);
            } else {
                selectDocument.hideDetail();
            }
            // Code 1 uses GiftId and fills the placeholder, so a text "Save ${discountAmount}"
            // with DiscountAmount "10" shows "Save 10"; code 4 uses PromoId and code 5 uses
            // ReducerId.
            if (promotionCode == 1) {
                selectPromotion.showVoucher(promotionDPObject);
                giftId = promotionDPObject.getInt("GiftId");
                if (getPushText() != null) {
                    String documentString = this.getPushText().getString("Name");
                    documentString = documentString.replace("${discountAmount}",
                            promotionDPObject.getString("DiscountAmount"));
                    selectDocument.showDetail(documentString);
                    submitButton.setEnabled(true);
                }
                resetTime();
            } else if (promotionCode == 4) {
                selectPromotion.showCoupon(promotionDPObject);
                giftId = promotionDPObject.getInt("PromoId");
                resetTime();
            } else if (promotionCode == 5) {
                giftId = promotionDPObject.getInt("ReducerId");
                // For code 5 the date window comes from the server, and submit stays disabled
                // until the reply arrives.
                getDateSetReq(giftId, promotionCode);
                selectPromotion.showSaleNow(promotionDPObject);
            }
        } else if (requestCode == SELECT_DOCUMENT && resultCode == RESULT_OK && data != null) {
            // The picker returns the whole list with flags; each flagged entry is shown in turn,
            // so the last flagged name is the one left displayed.
            Parcelable[] parcelables = data.getParcelableArrayExtra("pushtextlist");
            if (parcelables != null && parcelables.length > 0) {
                DPObject[] dpDocumentListResult = new DPObject[parcelables.length];
                for (int i = 0; i < parcelables.length; i++) {
                    dpDocumentListResult[i] = (DPObject) parcelables[i];
                    if (dpDocumentListResult[i].getInt("SelectedFlag") == 1) {
                        String documentString = dpDocumentListResult[i].getString("Name");
                        if (promotionDPObject != null && promotionCode == 1) {
                            documentString = documentString.replace("${discountAmount}",
                                    promotionDPObject.getString("DiscountAmount"));
                        }
                        selectDocument.showDetail(documentString);
                        submitButton.setEnabled(true);
                    }
                }
                // Stored in promotionDetail, not solutionDetail, because getPushText reads the
                // selection from promotionDetail.
                promotionDetail = promotionDetail.edit().remove("PushTextList")
                        .putArray("PushTextList", dpDocumentListResult).generate();
            }

        }
    }

    /**
     * 获取当前选中的推送文案
     */
    private DPObject getPushText() {
        // Returns the first entry with SelectedFlag 1, or null when none is flagged or the list is
        // missing; createPushRequest uses null to block submission, and sendReq sends the entry's
        // Code.
        DPObject[] list = promotionDetail.getArray("PushTextList");
        if (list != null && list.length > 0) {
            for (int i = 0; i < list.length; i++) {
                if (list[i].getInt("SelectedFlag") == 1) {
                    return list[i];
                }
            }
        }
        return null;
    }

    /**
     * When PushPeopleInfo is absent, targetUserNum and the expressions keep their earlier values.
     */
    private void getPeopleDetail() {
        DPObject people = solutionDetail.getObject("PushPeopleInfo");
        if (people != null) {
            // A selected count of 0 or less falls back to the setup total, so SelectPeopleCount 0
            // with PushPeopleCount 1200 gives 1200.
            targetUserNum = people.getInt("SelectPeopleCount") <= 0 ? solutionDetail
                    .getInt("PushPeopleCount") : people.getInt("SelectPeopleCount");
            if (pushNum != null) {
                pushNum.setText(StringConvertUtils.setCount(targetUserNum));
            }
            userexp = getJsonToString(people.getArray("PeopleTagList"));
            actionexp = getJsonToString(people.getArray("DistanceTagList"));
            
        }
    }

    /**
     * Maps each PeopleProperty Code to an array of the codes of its selected items; a property
     * "age" with items "a" and "b" where only "b" is flagged yields {"age":["b"]}.
     */
    private String getJsonToString(DPObject[] list) {
        // A null list returns this empty string, an empty array returns "{}", and a JSONException
        // also leaves it empty.
        String people = "";
        if (list != null && list.length >= 0) {
            try {
                JSONObject userChooseJson = new JSONObject();
                for (int i = 0; i < list.length; i++) {
                    DPObject[] hobby = list[i].getArray("PropertyList");
                    JSONArray code = new JSONArray();
                    for (int k = 0; k < hobby.length; k++) {
                        if (hobby[k].getInt("SelectedFlag") == 1) {
                            code.put(hobby[k].getString("Code"));
                        }
                    }
                    userChooseJson.put(list[i].getObject("PeopleProperty").getString("Code"), code);
                }
                people = userChooseJson.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return people;
    }

    /**
     * Compares only when both dates are required; equal dates pass, and an unparseable date fails
     * the check.
     */
    private boolean checkDate() {
        if (solutionDetail.getInt("NeedPushStartTime") == 1 && solutionDetail.getInt("NeedPushFinishTime") == 1) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date dateBegin = sdf.parse(beginTime);
                Date dateEnd = sdf.parse(endTime);
                if (dateBegin.before(dateEnd) || dateBegin.equals(dateEnd))
                    return true;
           } catch (ParseException e) {
                e.printStackTrace();
            }
            return false;

        } else
            return true;

    }

    private void getSolutionReq() {
        // The scene id goes out as a string, and the progress dialog is dismissed in either
        // callback.
        pushReq = mapiPost(GetSolutionUrl, this, "scenesid", sceneId + "");
        mapiService().exec(pushReq, this);
        showProgressDialog("加载中");
    }

    private void getDateSetReq(int id, int type) {
        // Blocks submission while the reducer date window loads; onRequestFinish enables it again.
        submitButton.setEnabled(false);
        dateSetReq = mapiPost(Calreducerpushdate, this, "gifttype", type + "", "giftid", id + "");
        mapiService().exec(dateSetReq, this);
        
    }

    /**
     * Checks run in order: a selected text, valid dates, then a chosen promotion; the first
     * failure shows a toast and stops.
     */
    private void createPushRequest() {
        if(getPushText() == null){
            showShortToast("请选择优惠文案");
            return;
        }
        
        if(!checkDate()){
            showShortToast("请选择正确的日期");
            return;
        }
        
        if(promotionCode == 0 || giftId == 0){
            showShortToast("请选择优惠活动");
            return;
        }
        // Rebuilds the count and expressions from the latest PushPeopleInfo just before sending.
        getPeopleDetail();
        // For code 5 the stock caps the push: with TotalStock 500 and a target of 800, the
        // dialog's yes sets 500 and sends, and no sends nothing.
        if (promotionCode == 5) {
            final int limitNum = promotionDPObject.getInt("TotalStock");
            if (limitNum < targetUserNum) {
                showSimpleAlertDialog("提示", "推送份数大于" + limitNum + "(立减日限额" + limitNum + "),因此仅能推送" + limitNum + "份,是否推送?", "是",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                targetUserNum = limitNum;
                                sendReq();
                            }
                        }, "否", null);
                return;
            }
        }

        sendReq();

    }
    
    /**
     * Every parameter is passed as a string; the dates and expressions go out as they stand,
     * including when unset.
     */
    private void sendReq(){
        createPushReq = mapiPost(CreatePushUrl, this, "pushtextid", this.getPushText().getString("Code"),
                "gifttype", promotionCode + "", "giftid", giftId + "",
                "triggerendtime", endTime,
                "triggerstartime", beginTime, "sceneid", sceneId + "", "userexp", userexp, "actionexp",
                actionexp, "targetusernum", targetUserNum + "");
        mapiService().exec(createPushReq, this);
        showProgressDialog("正在创建");
    }

    @Override
    public void onRequestFinish(final MApiRequest request, final MApiResponse response) {
        // Dismissed first because every reply, whatever its kind, ends the dialog shown for it.
        dismissDialog();
        if (request == pushReq) {
            pushReq = null;

            solutionDetail = (DPObject) response.result();
            // Sharing one object lets getPushText read the setup's own texts before any promotion
            // is picked.
            promotionDetail = solutionDetail;
            initView();
        } else if (request == createPushReq) {
            createPushReq = null;
            showShortToast(((DPObject) response.result()).getString("Content"));
            // Only StatusCode 200 closes the screen with RESULT_OK; any other reply leaves it open
            // with the server's Content shown as a toast.
            if(((DPObject) response.result()).getInt("StatusCode") == 200 ){
                setResult(RESULT_OK);
                finish();
            }
        } else if (request == dateSetReq) {
            dateSetReq = null;
            submitButton.setEnabled(true);
            // The server's PushBeginDate and PushEndDate bound both pickers, and both rows display
            // PushBeginDate.
            DPObject dpObject = (DPObject) response.result();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            if (solutionDetail.getInt("NeedPushStartTime") == 1) {

                try {
                    Date date = sdf.parse(dpObject.getString("PushBeginDate"));
                    setStartBeginTime = date.getTime();
                    setStartEndTime = sdf.parse(dpObject.getString("PushEndDate")).getTime();
                    beginTime = dpObject.getString("PushBeginDate");
                    timeBegin.setSubTitle(dpObject.getString("PushBeginDate"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (solutionDetail.getInt("NeedPushFinishTime") == 1) {
                try {
                    Date date = sdf.parse(dpObject.getString("PushBeginDate"));
                    setFinishBeginTime = date.getTime();
                    setFinishEndTime = sdf.parse(dpObject.getString("PushEndDate")).getTime();
                    endTime = dpObject.getString("PushBeginDate");
                    timeEnd.setSubTitle(dpObject.getString("PushBeginDate"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Only a failed setup load switches to the error layout; every failure shows the server
     * message as a toast.
     */
    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        dismissDialog();
        if (request == pushReq) {
            pushReq = null;
            errorText.setText(response.message().content());
            setErrorTextLayout();
        } else if (request == createPushReq) {
            createPushReq = null;
        } else if (request == dateSetReq) {
            dateSetReq = null;
        }
        showShortToast(response.message().content());
    }

    /**
     * Builds a new dialog on each call; min and max go in as millisecond bounds in the JSON handed
     * to setData.
     */
    private void showDate(Long min, Long max, final int type) {
        datePicker = new DateTimePickerDialog(this);
        JSONObject jsonObj = new JSONObject();
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        if(type == 0){
            datePicker.setTitle("选择开始推送日期");
        }else {
            datePicker.setTitle("选择推送结束日期");
        }
        try {
            jsonObj.put("type", "date");
            jsonObj.put("minDate", min);
            jsonObj.put("maxDate", max);
            // The listener reads the datePicker field when tapped and writes the value to
            // beginTime or endTime according to type.
            datePicker.setPositiveButton("确定", new View.OnClickListener() {
                            public void onClick(View v) {
                                if (type == 0) {
                                    beginTime = datePicker.getValue();
                                    timeBegin.setSubTitle(beginTime);
                                } else {
                                    endTime = datePicker.getValue();
                                    timeEnd.setSubTitle(endTime);
                                }
                                datePicker.dismiss();
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                            public void onClick(View v) {
                                datePicker.dismiss();
                            }
                        }).setData(jsonObj);
            datePicker.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
