/*
 * Base for the ID-card screens: after super.onCreate it calls the initView hook, and the back key
 * opens a leave-confirmation dialog instead of finishing.
 */
package com.meituan.fd.xiaodai.ocr.ui.idcard;

import android.os.Bundle;

import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.base.ui.BaseActivity;
import com.meituan.fd.xiaodai.base.ui.DialogActivity;

public class IdCardBaseActivity extends BaseActivity {


    static {
        b.a("45d67c07764a0fd901fa04511a229f5a");
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Request code for the leave-confirmation dialog that backDialog starts through
     * DialogActivity.
     */
    public static final int BACK_REQ = 99;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    @Override
    public void onBackPressed() {
        backDialog();
        goBackStat();
    }

    protected void backDialog() {
        DialogActivity.startActivity(this, null,"确认要离开吗","取消","确认",
                BACK_REQ);
    }

    protected void initView(){

    }
}
