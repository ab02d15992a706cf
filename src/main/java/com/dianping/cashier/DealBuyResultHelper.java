package com.dianping.cashier;

import android.content.Intent;
import android.net.Uri;

import com.dianping.archive.DPObject;

/**
 * Where the pay page goes when an order can no longer be paid (its time ran out): the screen
 * shown after a purchase, and which page follows it. The merchant app buys no deals, so the
 * purchase ends on the merchant home and nothing follows.
 */
public class DealBuyResultHelper {

    public enum PayFailTo {
        NONE, UNPAID, DEALINFO
    }

    private static final DealBuyResultHelper INSTANCE = new DealBuyResultHelper();

    private final PayFailTo payFailTo = PayFailTo.NONE;
    private DPObject dpObject;

    public static DealBuyResultHelper instance() {
        return INSTANCE;
    }

    public Intent getIntentAfterBuy() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public PayFailTo getPayFailTo() {
        return payFailTo;
    }

    public DPObject getDPObject() {
        return dpObject;
    }
}
