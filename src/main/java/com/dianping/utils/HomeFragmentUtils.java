package com.dianping.utils;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.widget.BadgeView;
import com.dianping.model.ProtocolAd;
import com.dianping.model.ResourceAd;
import com.dianping.widget.HomeAgreementDialog;

/**
 * What the native home page (HomeMainFragment) hands off: the message centre's red dot on the
 * title bar and the folded bar, and the dialog ads of fetchdelivery.mp (the agreement popup).
 */
public class HomeFragmentUtils {
    private HomeAgreementDialog agreementDialog;

    /**
     * Shows the message centre's red alert (RedAlertManager, module "消息中心") on both badges;
     * without one, both are hidden. The folded bar's badge may be null.
     */
    public void newUpDateRedDot(BadgeView superscriptIcon, BadgeView foldRedPot) {
        DPObject redAlert = RedAlertManager.getInstance().checkRedAlertByModuleName("消息中心");
        for (BadgeView badge : new BadgeView[]{superscriptIcon, foldRedPot}) {
            if (badge == null) {
                continue;
            }
            ModuleUtils.getInstance().recoverLayout(badge);
            if (redAlert != null) {
                RedShowUtils.showRed(badge, redAlert.getInt("Type"), redAlert.getString("Content"));
            }
        }
    }

    /**
     * Builds the agreement popup of the answer's protocolAd (its title and text, or its picture,
     * and its two buttons) and shows it once its content is ready.
     */
    public void updateDlgAds(DPObject dpo, MerchantTabActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ResourceAd resourceAd;
        try {
            resourceAd = dpo.decodeToObject(ResourceAd.DECODER);
        } catch (ArchiveException e) {
            e.printStackTrace();
            return;
        }
        ProtocolAd protocolAd = resourceAd.protocolAd;
        if (protocolAd == null) {
            return;
        }
        onFragmentDestroy();
        agreementDialog = new HomeAgreementDialog.Builder(activity)
                .setProtocolAd(protocolAd)
                .setTitle(protocolAd.title)
                .setContent(protocolAd.context)
                .setPicUrl(protocolAd.pic != null ? protocolAd.pic.picUrl : null)
                .setNegativeButton(protocolAd.leftBtn != null ? protocolAd.leftBtn.btnValue : null)
                .setPositiveButton(protocolAd.rightBtn != null ? protocolAd.rightBtn.btnValue : null)
                .setRuleId(protocolAd.deliveryId)
                .setBid(String.valueOf(protocolAd.deliveryId))
                .build();
        agreementDialog.show();
    }

    /** Closes the popup that the page still shows. */
    public void onFragmentDestroy() {
        if (agreementDialog != null && agreementDialog.isShowing()) {
            agreementDialog.dismiss();
        }
        agreementDialog = null;
    }
}
