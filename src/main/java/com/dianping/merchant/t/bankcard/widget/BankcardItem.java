/*
 * Renders one bank card row from a BankcardModel: a status label, the bank name, a masked card
 * number, one small icon per business type code, and the bank logo. Child views are looked up only
 * after inflation, so the item must come from a layout with the expected ids before
 * setBankcardItemInfo is called. That method first derives a single normalStatus flag from the
 * payment and review codes. Every later step uses the flag to choose black or gray text and normal
 * or gray drawables.
 */
package com.dianping.merchant.t.bankcard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_jla_bankcard_dppos.R;
import com.dianping.merchant.t.bankcard.model.BankcardModel;
import com.dianping.merchant.t.bankcard.utils.BankcardNameDefine;

import java.util.List;

public class BankcardItem extends LinearLayout {

    /**
     * 银行名称
     */
    TextView bankcardName;
    /**
     * 银行卡号
     */
    TextView bankcardNumber;
    /**
     * 银行卡图标
     */
    ImageView bankcardIcon;
    /**
     * 审核通过
     */
    TextView bank_status_shenhetongguo;
    /**
     * 审核未通过
     */
    TextView bank_status_weitongguo;
    /**
     * 审核中
     */
    TextView bank_status_shenhezhong;
    /**
     * 审核未完成
     */
    TextView bank_status_weiwancheng;
    /**
     * 银行退票
     */
    TextView bank_status_yinhangtuipiao;
    /**
     * 银行卡业务
     */
    LinearLayout bankcardBusiness;
    /**
     * 正常状态时为true
     */
    boolean normalStatus;


    public BankcardItem(Context context) {
        super(context);
    }

    public BankcardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from onFinishInflate because the child views exist only after inflation. An item made
     * with a constructor alone and never inflated keeps all these fields null.
     */
    private void initView() {
        bankcardName = (TextView) findViewById(R.id.bankcard_name);
        bankcardNumber = (TextView) findViewById(R.id.bankcard_number);
        bankcardIcon = (ImageView) findViewById(R.id.bankcard_icon);
        bank_status_shenhetongguo = (TextView) findViewById(R.id.bank_status_shenhetongguo);
        bank_status_weitongguo = (TextView) findViewById(R.id.bank_status_weitongguo);
        bank_status_shenhezhong = (TextView) findViewById(R.id.bank_status_shenhezhong);
        bank_status_weiwancheng = (TextView) findViewById(R.id.bank_status_weiwancheng);
        bank_status_yinhangtuipiao = (TextView) findViewById(R.id.bank_status_yinhangtuipiao);
        bankcardBusiness = (LinearLayout) findViewById(R.id.bankcard_business);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * 设置bankcardItem的item界面
     *
     * @param bankcardModel bankcard的数据模型
     */
    public void setBankcardItemInfo(BankcardModel bankcardModel, Context context) {
        // Payment status 3 takes priority. When it is set, the review code is not read, and only
        // the bank_status_yinhangtuipiao label is shown.
        int bankcardPaymentStatus = bankcardModel.getPaymentStatusCode();
        int bankcardApproveStatus = bankcardModel.getVerifyStatusCode();
        List<Integer> bankcardBusinessList = bankcardModel.getBizType();

        //判断收款状态
        if (bankcardPaymentStatus == 3) {//退票状态
            bank_status_yinhangtuipiao.setVisibility(View.VISIBLE);
            normalStatus = false;
        } else {
            // Only review code 3 makes normalStatus true. For example, payment 1 with review 3
            // shows the approved label with black text and normal icons, while payment 3 with
            // review 3 shows the yinhangtuipiao label in gray.
            switch (bankcardApproveStatus) {
                case 2://审核中
                    bank_status_shenhezhong.setVisibility(View.VISIBLE);
                    normalStatus = false;
                    break;
                case 3://审核通过
                    bank_status_shenhetongguo.setVisibility(View.VISIBLE);
                    normalStatus = true;
                    break;
                case 4://审核失败
                    bank_status_weitongguo.setVisibility(View.VISIBLE);
                    normalStatus = false;
                    break;
                default:
                    // Other review codes are shown as not completed, in gray.
                    bank_status_weiwancheng.setVisibility(View.VISIBLE);
                    normalStatus = false;
                    break;
            }
        }

        //设置银行名——————文本
        bankcardName.setText(bankcardModel.getBankName());
        // The name and number turn black only for a normal card, otherwise gray. The color comes
        // from resources, so it follows the theme's color definitions.
        bankcardName.setTextColor(getResources().getColor(normalStatus ? R.color.text_color_black : R.color.text_color_gray));
        //设置银行卡号————文本
        bankcardNumber.setText(changeNumber(bankcardModel.getBankCardNum()));
        bankcardNumber.setTextColor(getResources().getColor(normalStatus ? R.color.text_color_black : R.color.text_color_gray));
        //设置业务图
        for (Integer bizType : bankcardBusinessList) {
            // One ImageView is added to bankcardBusiness for each entry of the bizType list, in
            // list order. The size and margin are set up first and are applied only in the
            // matching cases below.
            ImageView img = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
            // applyDimension converts dp to pixels using the screen density, and the int cast
            // truncates. At density 1.5, 18 dp gives 27 px, and the 5 dp margin gives 7 px (7.5
            // truncated).
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
            params.gravity = Gravity.BOTTOM;
            params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            switch (bizType) {
                case 1:
                    img.setLayoutParams(params);
                    img.setImageResource(normalStatus ? R.drawable.tuan : R.drawable.tuan_hui);
                    break;
                case 5:
                    img.setLayoutParams(params);
                    img.setImageResource(normalStatus ? R.drawable.ding : R.drawable.ding_hui);
                    break;
                case 10:
                    img.setLayoutParams(params);
                    img.setImageResource(normalStatus ? R.drawable.dian : R.drawable.dianhui);
                    break;
                case 9:
                    img.setLayoutParams(params);
                    img.setImageResource(normalStatus ? R.drawable.zuo : R.drawable.zuo_hui);
                    break;
                case 7:
                    // Code 7 gets its own layout params: a 24 dp square instead of 18 dp, with the
                    // same bottom gravity and 5 dp left margin.
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, 0);
                    params1.gravity = Gravity.BOTTOM;
                    params1.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                    params1.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
                    params1.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
                    img.setLayoutParams(params1);
                    img.setImageResource(normalStatus ? R.drawable.hui : R.drawable.hui_hui);
                    break;
            }
            bankcardBusiness.addView(img);
        }

        //设置银行图标
        setBankcardIcon(bankcardModel.getBankName(), bankcardIcon, normalStatus);
    }

    /**
     * 把银行卡号变成星星显示
     *
     * @param number 银行卡号
     * @return 星星显示的银行卡号
     */
    public String changeNumber(String number) {
        StringBuilder sb = new StringBuilder();
        // With four or more characters, the last four are shown after a fixed mask, so
        // "1234567890123456" becomes "**** **** **** 3456". A number of three characters or fewer,
        // such as "123", gives only the mask. The number must not be null, since its length is
        // read first.
        if (number.length() > 3) {
            sb.append("**** **** **** ");
            sb.append(number.substring(number.length() - 4, number.length()));
        } else {
            sb.append("**** **** **** ");
        }
        return sb.toString();
    }

    /**
     * 设置银行图标
     *
     * @param bankcardName   银行名称
     * @param bankcardImg    银行图片资源
     * @param normalSituation 是否正常状态
     */
    public void setBankcardIcon(String bankcardName, ImageView bankcardImg, boolean normalSituation) {
        // A Java switch on a String matches with equals against the BankcardNameDefine constants,
        // so the name must match exactly. Any other name falls to the default logo, and a null
        // name throws NullPointerException.
        switch (bankcardName) {
            case BankcardNameDefine.zhongguo:
                // Each bank has a normal and a gray drawable, chosen by normalSituation in the
                // same way as the text colors.
                bankcardImg.setImageResource(normalSituation ? R.drawable.zhongguo : R.drawable.zhongguohui);
                break;
            case BankcardNameDefine.gongshang:
                bankcardImg.setImageResource(normalSituation ? R.drawable.gongshang : R.drawable.gongshanghui);
                break;
            case BankcardNameDefine.nongye:
                bankcardImg.setImageResource(normalSituation ? R.drawable.nongye : R.drawable.nongyehui);
                break;
            case BankcardNameDefine.jianshe:
                bankcardImg.setImageResource(normalSituation ? R.drawable.jianshe : R.drawable.jianshehui);
                break;
            case BankcardNameDefine.zhaoshang:
                bankcardImg.setImageResource(normalSituation ? R.drawable.zhaohang : R.drawable.zhaohanghui);
                break;
            case BankcardNameDefine.jiaotong:
                bankcardImg.setImageResource(normalSituation ? R.drawable.jiaotong : R.drawable.jiaotonghui);
                break;
            case BankcardNameDefine.guangda:
                bankcardImg.setImageResource(normalSituation ? R.drawable.guangda : R.drawable.guangdahui);
                break;
            case BankcardNameDefine.xingye:
                bankcardImg.setImageResource(normalSituation ? R.drawable.xingye : R.drawable.xingyehui);
                break;
            case BankcardNameDefine.zhongxin:
                bankcardImg.setImageResource(normalSituation ? R.drawable.zhongxin : R.drawable.zhongxinhui);
                break;
            case BankcardNameDefine.minsheng:
                bankcardImg.setImageResource(normalSituation ? R.drawable.minsheng : R.drawable.minshenghui);
                break;
            case BankcardNameDefine.youzheng:
                bankcardImg.setImageResource(normalSituation ? R.drawable.youzheng : R.drawable.youzhenghui);
                break;
            case BankcardNameDefine.pingan:
                bankcardImg.setImageResource(normalSituation ? R.drawable.pingan : R.drawable.pinganhui);
                break;
            case BankcardNameDefine.pufa:
                bankcardImg.setImageResource(normalSituation ? R.drawable.pufa : R.drawable.pufahui);
                break;
            case BankcardNameDefine.guangfa:
                bankcardImg.setImageResource(normalSituation ? R.drawable.guangfa : R.drawable.guangfahui);
                break;
            case BankcardNameDefine.huaxia:
                bankcardImg.setImageResource(normalSituation ? R.drawable.huaxia : R.drawable.huaxiahui);
                break;
            default:
                bankcardImg.setImageResource(normalSituation ? R.drawable.moren : R.drawable.morenhui);
                break;
        }
    }
}
