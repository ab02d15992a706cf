/*
 * Holds the server reply that starts card binding: page texts, whether binding is needed or shown,
 * the rows of input factors, agreements, a registration process number, a scan flag and footer
 * info. Each @MapProperty gives the property name a field maps to, and for nested beans the class
 * name too. CardVerifyActivity converts this bean to a BankInfo through
 * AnnotationUtils.transformEntity, so renaming an annotation value changes what reaches the
 * verification screens. Java serialization of an instance also needs every non-null nested object
 * in it to be serializable.
 */
package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.paycommon.lib.utils.JsonBean;
import com.meituan.android.wallet.utils.MapProperty;

import java.io.Serializable;
import java.util.List;

@JsonBean
public class CardStartBind implements Serializable {

    /**
     * The mapped names use a capital C (needBindCard, showBindCard, bindCardText), but the fields
     * and accessors spell it bindcard. The annotation value, not the field name, carries the
     * mapped name.
     */
    @MapProperty(mapProperty = "needBindCard")
    private boolean needBindcard;
    @MapProperty(mapProperty = "showBindCard")
    private boolean showBindcard;
    @MapProperty(mapProperty = "bindCardText")
    private String bindcardText;

    @MapProperty(mapProperty = "pageTitle")
    private String pageTitle;
    @MapProperty(mapProperty = "pageTip")
    private String pageTip;
    @MapProperty(mapProperty = "buttonText")
    private String buttonText;
    /**
     * There are two levels: the outer list holds inner lists, and each inner list holds Factor
     * entries. mapClass names the class each Factor maps to.
     */
    @MapProperty(mapClass = "com.meituan.android.pay.model.bean.BankFactor", mapProperty = "factors")
    private List<List<Factor>> factors;
    @MapProperty(mapProperty = "agreements", mapClass = "com.meituan.android.pay.model.bean.Agreement")
    private List<Agreement> agreements;
    @MapProperty(mapProperty = "pageTip2")
    private String pageTip2;
    /**
     * 注册流程
     */
    @MapProperty(mapProperty = "registProcess")
    private int registProcess;
    @MapProperty(mapProperty = "isScancardAvailable")
    private boolean isScancardAvailable;
    /**
     * 底部信息
     */
    @MapProperty(mapClass = "com.meituan.android.pay.model.bean.FootInfo", mapProperty = "footInfo")
    private FootInfo footInfo;

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageTip() {
        return pageTip;
    }

    public void setPageTip(String pageTip) {
        this.pageTip = pageTip;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public List<List<Factor>> getFactors() {
        return factors;
    }

    public void setFactors(List<List<Factor>> factors) {
        this.factors = factors;
    }

    public List<Agreement> getAgreements() {
        return agreements;
    }

    public void setAgreements(List<Agreement> agreements) {
        this.agreements = agreements;
    }

    /**
     * CardVerifyActivity compares this value, once it is carried over to BankInfo, with
     * REGIST_PROCESS_ONE. A value of 1 picks CardVerifyFragment mode 1, and any other value falls
     * to the other modes.
     */
    public int getRegistProcess() {
        return registProcess;
    }

    public void setRegistProcess(int registProcess) {
        this.registProcess = registProcess;
    }

    public String getPageTip2() {
        return pageTip2;
    }

    public void setPageTip2(String pageTip2) {
        this.pageTip2 = pageTip2;
    }

    public boolean isScancardAvailable() {
        return isScancardAvailable;
    }

    public void setIsScancardAvailable(boolean isScancardAvailable) {
        this.isScancardAvailable = isScancardAvailable;
    }

    public boolean isNeedBindcard() {
        return needBindcard;
    }

    public void setNeedBindcard(boolean needBindcard) {
        this.needBindcard = needBindcard;
    }

    public boolean isShowBindcard() {
        return showBindcard;
    }

    public void setShowBindcard(boolean showBindcard) {
        this.showBindcard = showBindcard;
    }

    public String getBindcardText() {
        return bindcardText;
    }

    public void setBindcardText(String bindcardText) {
        this.bindcardText = bindcardText;
    }

    public FootInfo getFootInfo() {
        return footInfo;
    }

    public void setFootInfo(FootInfo footInfo) {
        this.footInfo = footInfo;
    }
}
