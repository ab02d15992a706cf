package com.dianping.merchant.t.businesscompass.model;

/**
 * One month of the revenue compass's history: the month as the server gives it ("yyyy-MM") and its
 * figure, already formatted for display.
 */
public class BusinessCompassHistoryModel {

    String historyDate;
    String historyConsume;

    public String getHistoryDate() {
        return historyDate;
    }

    public void setHistoryDate(String historyDate) {
        this.historyDate = historyDate;
    }

    public String getHistoryConsume() {
        return historyConsume;
    }

    public void setHistoryConsume(String historyConsume) {
        this.historyConsume = historyConsume;
    }
}
