package com.meituan.android.cashier.alipay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Alipay client's result: "9000" with success="true" reads as paid, but a result whose RSA sign
 * is not Alipay's fails the sign check, and text that is no result at all is an invalid parameter.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultCheckerTest {

    private static final String FORGED = "resultStatus={9000};memo={};result={partner=\"2088\""
            + "&out_trade_no=\"T1\"&total_fee=\"0.01\"&success=\"true\"&sign_type=\"RSA\"&sign=\"AAAAAA==\"}";

    @Test
    public void forgedSuccessFailsTheSignCheck() {
        ResultChecker checker = new ResultChecker(FORGED);
        assertTrue(checker.isPayOk());
        assertEquals("T1", checker.getOrderInfo().get("out_trade_no"));
        assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, checker.checkSign());

        ResultChecker cancelled = new ResultChecker("resultStatus={6001};memo={};result={}");
        assertFalse(cancelled.isPayOk());
        assertEquals(ResultChecker.RESULT_INVALID_PARAM, new ResultChecker("no result").checkSign());
    }
}
