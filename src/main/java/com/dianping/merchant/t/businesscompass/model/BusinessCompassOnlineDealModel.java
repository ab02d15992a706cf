/*
 * Holds one deal's sales figures: a product number, group name, price, days online, and the recent
 * and total consumption amounts. The monetary values are strings, so a caller must parse them
 * before doing arithmetic. The class has a no-argument constructor, a full constructor and a
 * getter/setter pair for each field, with no validation.
 */
package com.dianping.merchant.t.businesscompass.model;

public class BusinessCompassOnlineDealModel {

    int product;
    String dealGroupName;
    int onlineDays;
    String totalConsumeAmount;
    String consumeAmount;
    String dealPrice;

    /**
     * Leaves the strings null and the ints zero until the setters fill them.
     */
    public BusinessCompassOnlineDealModel() {

    }

    /**
     * The parameter order is not the field order: price comes before online days, and consumption
     * comes before total consumption. Positional callers must follow this signature.
     */
    public BusinessCompassOnlineDealModel(int product,
                                          String dealGroupName,
                                          String dealPrice,
                                          int onlineDays,
                                          String consumeAmount,
                                          String totalConsumeAmount) {
        super();
        this.product = product;
        this.dealGroupName = dealGroupName;
        this.onlineDays = onlineDays;
        this.totalConsumeAmount = totalConsumeAmount;
        this.consumeAmount = consumeAmount;
        this.dealPrice = dealPrice;
    }

    public int getProduct() {
        return product;
    }

    public void setProduct(int product) {
        this.product = product;
    }

    public String getDealGroupName() {
        return dealGroupName;
    }

    public void setDealGroupName(String dealGroupName) {
        this.dealGroupName = dealGroupName;
    }

    public int getOnlineDays() {
        return onlineDays;
    }

    public void setOnlineDays(int onlineDays) {
        this.onlineDays = onlineDays;
    }

    public String getTotalConsumeAmount() {
        return totalConsumeAmount;
    }

    public void setTotalConsumeAmount(String totalConsumeAmount) {
        this.totalConsumeAmount = totalConsumeAmount;
    }

    public String getConsumeAmount() {
        return consumeAmount;
    }

    public void setConsumeAmount(String consumeAmount) {
        this.consumeAmount = consumeAmount;
    }

    public String getDealPrice() {
        return dealPrice;
    }

    public void setDealPrice(String dealPrice) {
        this.dealPrice = dealPrice;
    }
}
