package com.meituan.android.wallet.cashticket;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;
import java.util.List;

/**
 * The wallet's page of cash tickets (/api/wallet/cashticket): the tickets, where the next page
 * starts, the tip over the list, the help link and the link telling how to get tickets.
 */
@JsonBean
public class WalletCashTicketListInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("cash_tickets")
    private List<WalletCashTicket> cashTickets;
    @SerializedName("page_info")
    private WalletCashTicketPageInfo pageInfo;
    private String cashTicketGatherTip;
    private String helpInfo;
    private String helpUrl;
    private String howGetCashTicketsInfo;
    private String howGetCashTicketsUrl;

    public List<WalletCashTicket> getCashTickets() {
        return cashTickets;
    }

    public void setCashTickets(List<WalletCashTicket> cashTickets) {
        this.cashTickets = cashTickets;
    }

    public WalletCashTicketPageInfo getPageInfo() {
        return pageInfo;
    }

    public String getCashTicketGatherTip() {
        return cashTicketGatherTip;
    }

    public String getHelpInfo() {
        return helpInfo;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getHowGetCashTicketsInfo() {
        return howGetCashTicketsInfo;
    }

    public String getHowGetCashTicketsUrl() {
        return howGetCashTicketsUrl;
    }
}
