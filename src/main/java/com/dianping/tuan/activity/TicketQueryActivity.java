/*
 * Looks up a group-buy voucher by the number typed into the title-bar search field and shows its
 * status, detail rows and, when allowed, a refund button. A tap on the find button clears the old
 * result and posts a query. Its success response fills the status widget and the rows, and stores
 * the receipt id and product type that a later refund request sends back. Each request field is
 * set when its request is posted and cleared when its callback arrives. The callbacks match the
 * returned spec against these fields by identity to tell a query from a refund.
 */
package com.dianping.tuan.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.tuan.EditTextOutsideTouchHelper;
import com.dianping.merchant.t.utils.TicketStatusEnum;
import com.dianping.tuan.widget.TicketStatusWidget;
import com.dianping.widget.view.NovaButton;
import com.meituan.android.paladin.PaladinResources;

public class TicketQueryActivity extends MerchantActivity {

    /**
     * Labels are picked by index in generateFollows (0 verify time, 1 refund time, 3 online time,
     * 4 shop, 5 item name, 6 price), so reordering this array changes which label each row gets.
     */
    private String[] keyItems = {
            "验证时间：", "退款时间：", "消费时间：", "上线时间：", "消费门店：", "项目名称：", "售价："
    };

    /**
     * Non-null only while a request is pending; the callbacks compare by reference, so a response
     * whose spec no longer matches either field is ignored.
     */
    private MApiRequestSpec ticketQueryRequest;
    private MApiRequestSpec ticketReverseRequest;

    private EditText searchEditView;
    private TicketStatusWidget ticketStatusWidget;
    private LinearLayout ticketStatusLayout;
    private LinearLayout ticketInfoLayout;
    private LinearLayout ticketInfoArea;
    private LinearLayout rootView;
    private NovaButton reverseButton;

    private View errorView;
    private TextView errorTextView;

    /**
     * Filled by the last successful query and sent by reverseTicket; clearSearchResult does not
     * reset them.
     */
    private String receiptId;
    private int productType;

    static {
        PaladinResources.record("634441bd7fcfc7203fda957cf34da9e4");
    }

    /**
     * Must run after onCreate has bound the views, because the find handler calls
     * clearSearchResult, which touches them all.
     */
    public void onCreateActionBar() {
        View queryBar = getLayoutInflater().inflate(PaladinResources.resolve(R.layout.tuan_search_bar_layout), null);
        getTitleBar().setCustomContentView(queryBar);
        searchEditView = (EditText) queryBar.findViewById(R.id.search_text);
        searchEditView.setHint("请输入团购券号");
        setTitleButton("查找", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first is needed because generateFollows only adds rows, so a second
                // search would otherwise stack on top of the first.
                clearSearchResult();
                queryTicket(searchEditView.getText().toString());
            }
        });

    }

    @Override
    protected void onSetContentView() {
        setContentView(PaladinResources.resolve(R.layout.activity_ticket_query));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ticketStatusWidget = (TicketStatusWidget) findViewById(R.id.ticket_status_widget);
        ticketStatusLayout = (LinearLayout) findViewById(R.id.ticket_status_layout);
        ticketInfoLayout = (LinearLayout) findViewById(R.id.ticket_info_layout);
        ticketInfoArea = (LinearLayout) findViewById(R.id.ticket_info_area);
        rootView = (LinearLayout) findViewById(R.id.root_view);
        reverseButton = (NovaButton) findViewById(R.id.reverse_button);
        reverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the positive button sends the refund; the negative handler does nothing,
                // and the dialog just closes.
                showAlert("提示", "确认执行退款操作？", true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        reverseTicket();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
            }
        });
        onCreateActionBar();
    }

    @Override
    public void onRequestFinish(MApiRequestSpec requestSpec, MApiResponse response) {
        dealResponse(requestSpec, response);
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        // Both branches hide the progress dialog first; a failed query shows the server message in
        // the inline error view, while a failed refund shows it in an alert.
        dismissDialog();
        if (request == ticketQueryRequest) {
            ticketQueryRequest = null;
            showErrorView(response.getMsg().content());
        } else if (request == ticketReverseRequest) {
            ticketReverseRequest = null;
            showAlert("提示", response.getMsg().content(), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
    }

    private void dealResponse(MApiRequestSpec requestSpec, MApiResponse response) {
        dismissDialog();
        if (requestSpec == ticketQueryRequest) {
            ticketQueryRequest = null;
            DPObject result = (DPObject) response.getResult();
            int ticketStatus = result.getInt("TicketStatus");
            // The int id is turned into a string for the refund form, e.g. 42 becomes "42".
            receiptId = result.getInt("ReceiptId") + "";
            productType = result.getInt("ProductType");
            ticketStatusWidget.setView(TicketStatusEnum.getTicketStatusByEnum(ticketStatus), formatTicketNumber(result.getString("TicketNumber")));
            ticketStatusWidget.setVisibility(View.VISIBLE);
            generateFollows(ticketStatus, result);
        } else if (requestSpec == ticketReverseRequest) {
            ticketReverseRequest = null;
            final DPObject result = (DPObject) response.getResult();
            // The server text is always shown, but the refund button is hidden only if StatusCode
            // is 200 and the user taps the positive button; other codes leave it visible for
            // another try.
            showAlert("提示", result.getString("Content"), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (result.getInt("StatusCode") == 200) {
                        //reverse success!
                        reverseButton.setVisibility(View.GONE);
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

        }
    }

    /**
     * Status 5 or 6 returns at once, leaving only the status widget. Status 0 puts name, price and
     * online time in the dark status rows. Any other status adds a time row and a shop row in dark
     * style and repeats name, price and online time in the light info area. Of these, statuses 2
     * and 4 label the time as refund time and the rest as verify time. Status 1 with CanReverse
     * equal to 1 also shows the refund button.
     */
    private void generateFollows(int status, DPObject result) {
        if (status == 5 || status == 6) {
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        if (status == 0) {
            ticketStatusLayout.addView(getView(1, keyItems[5], result.getString("TicketDisplayName")));
            // The price string gets a yen sign prefixed, so "12.5" is shown as "￥12.5".
            ticketStatusLayout.addView(getView(1, keyItems[6], "￥" + result.getString("SalePrice")));
            ticketStatusLayout.addView(getView(1, keyItems[3], result.getString("SaleBeginDate")));
        } else {
            if (status == 1) {
                int canReverse = result.getInt("CanReverse");
                if (canReverse == 1) {
                    reverseButton.setVisibility(View.VISIBLE);
                }
            }
            if (status == 2 || status == 4) {
                ticketStatusLayout.addView(getView(1, keyItems[1], result.getString("LastDate")));
            } else {
                ticketStatusLayout.addView(getView(1, keyItems[0], result.getString("LastDate")));
            }
            ticketStatusLayout.addView(getView(1, keyItems[4], result.getString("ConsumeShop")));

            ticketInfoArea.addView(getView(2, keyItems[5], result.getString("TicketDisplayName")));
            ticketInfoArea.addView(getView(2, keyItems[6], "￥" + result.getString("SalePrice")));
            ticketInfoArea.addView(getView(2, keyItems[3], result.getString("SaleBeginDate")));
            ticketInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the screen to its pre-search state: rows removed, every result container and the
     * refund button hidden.
     */
    private void clearSearchResult() {
        hideErrorView();
        ticketStatusLayout.removeAllViews();
        ticketInfoArea.removeAllViews();
        ticketInfoLayout.setVisibility(View.GONE);
        rootView.setVisibility(View.GONE);
        ticketStatusWidget.setVisibility(View.GONE);
        reverseButton.setVisibility(View.GONE);
    }

    /**
     * The progress dialog shown here is dismissed in dealResponse or onRequestFailed, whichever
     * receives the response.
     */
    private void reverseTicket() {
        ticketReverseRequest = mapiPost("https://apie.dianping.com/mtuangou/app/mreceiptreverse.mp", this,
                "shopid", shopConfig().shopId() + "",
                "edper", accountService().edper(),
                "receiptid" , receiptId,
                "producttype",productType + "");
        mapiService().exec(ticketReverseRequest, this);
        showProgressDialog("退款中...");
    }

    private void queryTicket(String serialNumber) {
        // Empty or whitespace-only input alerts and sends nothing; other input is sent as typed,
        // untrimmed.
        if ("".equals(serialNumber.trim())) {
            showAlert("券号不可以为空！");
            return;
        }
        ticketQueryRequest = mapiPost("https://apie.dianping.com/mtuangou/app/mgetreceiptstatus.mp", this,
                "shopid", shopConfig().shopId()+"",
                "edper", accountService().edper(),
                "serialnumber", serialNumber);
        mapiService().exec(ticketQueryRequest, TicketQueryActivity.this);
        showProgressDialog("正在查询...");
    }

    /**
     * Type 1 inflates the normal item with black text; any other type inflates the light item with
     * gray text. setEms(5) gives every title the same width so the values line up.
     */
    private View getView(int type, String title, String value) {
        View ticketQueryItemView = LayoutInflater.from(this).
                inflate(PaladinResources.resolve(type == 1 ? R.layout.ui_ticket_query_item : R.layout.ui_ticket_query_light_item), null);
        TextView itemTitle = (TextView) ticketQueryItemView.findViewById(R.id.item_title);
        TextView itemContent = (TextView) ticketQueryItemView.findViewById(R.id.item_content);

        itemTitle.setTextColor(type == 1 ? getResources().getColor(R.color.text_color_black) : getResources().getColor(R.color.text_color_gray));
        itemContent.setTextColor(type == 1 ? getResources().getColor(R.color.text_color_black) : getResources().getColor(R.color.text_color_gray));

        itemTitle.setText(title);
        itemTitle.setEms(5);
        itemContent.setText(value);
        return ticketQueryItemView;
    }

    private void showErrorView(String errorTxt) {
        dismissDialog();
        if (errorView == null) {
            // A ViewStub can be inflated only once, so the inflated view is cached here and reused
            // for later errors.
            errorView = ((ViewStub) findViewById(R.id.error_view)).inflate();
            errorTextView = (TextView) errorView.findViewById(R.id.error_default_textview);
        }
        errorTextView.setText(errorTxt);
        errorView.setVisibility(View.VISIBLE);
    }

    protected void hideErrorView() {
        // Before the first error the stub is not inflated and there is nothing to hide.
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Puts a space after the characters at index 3, 6, 9 and so on, so the first group has four
     * characters and the later groups three. For example, "1234567890" becomes "1234 567 890 ",
     * and a null or blank input returns "".
     */
    private String formatTicketNumber(String originTicketNumber) {
        if (originTicketNumber == null || "".equals(originTicketNumber.trim())) {
            return "";
        }
        StringBuffer formatTicketNumber = new StringBuffer();
        char[] splits = originTicketNumber.toCharArray();

        for (int i = 0; i < splits.length; i++) {
            formatTicketNumber.append(splits[i]);
            if (i != 0 && i % 3 == 0) {
                formatTicketNumber.append(" ");
            }
        }

        return formatTicketNumber.toString();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch going down outside the focused edit text hides the soft keyboard; the event is
        // still passed to super so normal handling goes on.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if(EditTextOutsideTouchHelper.isOutsideEditText(view, ev)) {
                EditTextOutsideTouchHelper.hideKeyboard(view);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
