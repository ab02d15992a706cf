package com.meituan.android.cashier.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;
import com.meituan.android.wallet.base.model.bean.PageInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The cashier's page of cash tickets an order may use: the page's title, its tickets, where the next
 * page starts, and the help line with its page.
 */
@JsonBean
public class CashTicketSelectListInfo implements Serializable {

    @SerializedName("page_title")
    private String pageTitle;
    @SerializedName("cash_tickets")
    private List<CashTicket> cashTickets;
    @SerializedName("page_info")
    private PageInfo pageInfo;
    @SerializedName("help_info")
    private String helpInfo;
    @SerializedName("help_url")
    private String helpUrl;

    public String getPageTitle() {
        return pageTitle;
    }

    public List<CashTicket> getCashTickets() {
        return cashTickets;
    }

    public void setCashTickets(List<CashTicket> cashTickets) {
        this.cashTickets = cashTickets;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public String getHelpInfo() {
        return helpInfo;
    }

    public String getHelpUrl() {
        return helpUrl;
    }
}
