/*
 * Lets a merchant look up a group-buying voucher by its number and, when the server allows it,
 * request a refund for it. The title-bar search button clears the previous result and posts a
 * query. The response callback matches the request by identity, fills the status widget and builds
 * label/value rows, and which rows it builds depends on the voucher status. The query response
 * also stores the receipt id and product type that a later refund request sends, so a refund
 * concerns the last voucher that was queried successfully. A failed query shows an inline error
 * view, and a failed refund shows an alert.
 */
package com.dianping.merchant.t.activity;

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
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.utils.TicketStatusEnum;
import com.dianping.merchant.t.utils.TuanKeyboardUtils;
import com.dianping.merchant.t.widget.TicketStatusWidget;
import com.dianping.widget.view.NovaButton;
import com.meituan.android.paladin.b;

/**
 * 团购券查询页面
 */

public class TicketQueryActivity extends MerchantActivity {

    private EditText searchEditView;
    private TicketStatusWidget ticketStatusWidget;
    private NovaButton reverseButton;
    /**
     * Receipt id from the last successful query, kept as text because it is sent as a request
     * parameter of the refund.
     */
    private String receiptId;
    /**
     * Product type from the last successful query; it is sent with the refund request.
     */
    private int productType;
    private LinearLayout ticketStatusLayout;
	private LinearLayout ticketInfoLayout;
    private LinearLayout ticketInfoArea;
    private LinearLayout rootView;
    /**
     * Row labels picked by index in generateFollows: 0 verification time, 1 refund time, 3 online
     * time, 4 consuming shop, 5 item name, 6 price.
     */
    private String[] keyItems = {"验证时间：", "退款时间：", "消费时间：", "上线时间：", "消费门店：", "项目名称：", "售价："};
    /**
     * Row styles for getView: ITEM gives black text and LIGHT_ITEM gives gray text.
     */
    private static final int LIGHT_ITEM = 2;
    private static final int ITEM = 1;
    /**
     * Pending requests. The callbacks compare the incoming request with these by identity to tell
     * a query from a refund, and set the field to null once it is handled.
     */
    private MApiRequest ticketQueryRequest;
    private View errorView;
	private TextView errorTextView;
    private MApiRequest ticketReverseRequest;

    static {
        b.a("30e3edcbd93c7be71444b558f02b37a6");
    }

    /**
     * Puts a search field into the title bar, plus a title button that clears the shown result and
     * then queries the typed text.
     */
    public void onCreateActionBar() {
        LayoutInflater mInflater = getLayoutInflater();
        View searchBarView = mInflater.inflate(b
                .a(R.layout.search_bar_layout), null);

        getTitleBar().setCustomContentView(searchBarView);
        searchEditView = (EditText) searchBarView.findViewById(R.id.search_text);
        searchEditView.setHint("请输入团购券号");
        setTitleButton("查找", new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing first stops rows of the previous voucher from piling up, because
                // generateFollows only ever adds views.
                clearSearchResult();
                queryTicket(searchEditView.getText().toString());
            }
        });

    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.activity_ticket_query));
    }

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
            public void onClick(View v) {
                // The refund runs only when the first button of the confirmation is chosen; the
                // second listener is empty.
                showAlert("提示", "确认执行退款操作？", true, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reverseTicket();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
            }
        });

        onCreateActionBar();
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        dealResponse(request, response);
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        // Closes the progress dialog opened by queryTicket or reverseTicket before the server
        // message is shown.
        dismissDialog();
        if (request == ticketQueryRequest) {
            ticketQueryRequest = null;
            showErrorView(response.message().content());
        } else if (request == ticketReverseRequest) {
            ticketReverseRequest = null;
            showAlert("提示", response.message().content(), false, new DialogInterface.OnClickListener() {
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

    private void dealResponse(MApiRequest request, MApiResponse response) {
        dismissDialog();
        // For a query result, TicketStatus selects both the state of the status widget and the set
        // of rows that generateFollows builds.
        if (request == ticketQueryRequest) {
            ticketQueryRequest = null;
            DPObject obj = (DPObject) response.result();
            int ticketStatusEnum = obj.getInt("TicketStatus");
            receiptId = obj.getInt("ReceiptId") + "";
            productType = obj.getInt("ProductType");
            ticketStatusWidget.setView(TicketStatusEnum.getTicketStatusByEnum(ticketStatusEnum),
                    formatTicketNumber(obj.getString("TicketNumber")));
            ticketStatusWidget.setVisibility(View.VISIBLE);
            generateFollows(ticketStatusEnum, obj);
        } else if (request == ticketReverseRequest) {
            ticketReverseRequest = null;
            final DPObject dpObject = (DPObject) response.result();
            // The alert shows the server's Content text. Only when StatusCode is 200 does tapping
            // the first button hide the refund button, so a refund that did not succeed can be
            // tried again.
            showAlert("提示", dpObject.getString("Content"), false, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dpObject.getInt("StatusCode") == 200) {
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
     * Status 0 lists item name, price and online time in the status section. Status 1 also shows
     * the refund button when CanReverse is 1, then falls through. Statuses 2 and 4 label LastDate
     * as refund time; 1, 3 and any unlisted value label it as verification time. Each of these
     * adds the shop and a gray item section. Statuses 5 and 6 still reach their own empty case
     * even though default sits above them, so they add nothing and leave rootView as
     * clearSearchResult set it.
     */
    private void generateFollows(int ticketStatusEnum, DPObject obj) {
        switch (ticketStatusEnum) {
            case 0:
                rootView.setVisibility(View.VISIBLE);
                ticketStatusLayout.addView(getView(ITEM, keyItems[5], obj.getString("TicketDisplayName")));
                ticketStatusLayout.addView(getView(ITEM, keyItems[6], "￥" + obj.getString("SalePrice")));
                ticketStatusLayout.addView(getView(ITEM, keyItems[3], obj.getString("SaleBeginDate")));
                break;
            case 1:
                if (obj.getInt("CanReverse") == 1) {
                    reverseButton.setVisibility(View.VISIBLE);
                }
                // fall through
            case 2:
            case 3:
            case 4:
            default:
                rootView.setVisibility(View.VISIBLE);
                if (ticketStatusEnum == 2 || ticketStatusEnum == 4) {
                    ticketStatusLayout.addView(getView(ITEM, keyItems[1], obj.getString("LastDate")));
                } else {
                    ticketStatusLayout.addView(getView(ITEM, keyItems[0], obj.getString("LastDate")));
                }
                ticketStatusLayout.addView(getView(ITEM, keyItems[4], obj.getString("ConsumeShop")));

                ticketInfoArea.addView(getView(LIGHT_ITEM, keyItems[5], obj.getString("TicketDisplayName")));
                ticketInfoArea.addView(getView(LIGHT_ITEM, keyItems[6], "￥" + obj.getString("SalePrice")));
                ticketInfoArea.addView(getView(LIGHT_ITEM, keyItems[3], obj.getString("SaleBeginDate")));
				ticketInfoLayout.setVisibility(View.VISIBLE);
                break;
            case 5:
			case 6:
				break;
        }
    }

    /**
     * Resets every result view to empty and hidden. The refund button is hidden as well, so it
     * cannot act on the previous voucher.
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
     * Sends the receipt id and product type stored by the last query, together with the current
     * shop id and edper.
     */
    private void reverseTicket() {
        ticketReverseRequest = mapiPost("https://apie.dianping.com/mtuangou/app/mreceiptreverse.mp", this,
                "shopid", shopConfig().shopId() + "",
                "edper", accountService().edper(),
                "receiptid", receiptId,
                "producttype", productType + "");
        mapiService().exec(ticketReverseRequest, this);
        showProgressDialog("退款中...");
    }

    /**
     * Rejects input that is blank after trimming; otherwise the text is sent untrimmed as
     * serialnumber.
     */
    private void queryTicket(String ticketNumber) {
        if ("".equals(ticketNumber.trim())) {
            showAlert("券号不可以为空！");
            return;
        }
        ticketQueryRequest = mapiPost("https://apie.dianping.com/mtuangou/app/mgetreceiptstatus.mp", this,
                "shopid", shopConfig().shopId() + "",
                "edper", accountService().edper(),
                "serialnumber", ticketNumber);
        mapiService().exec(ticketQueryRequest, this);
        showProgressDialog("正在查询...");
    }

    /**
     * Inflates one label/value row. Type ITEM picks the normal layout and black text; any other
     * value picks the light layout and gray text. A title width of 5 ems lines up the values of
     * rows stacked one above another.
     */
    private View getView(int type, String key, String values) {
        View itemView = LayoutInflater.from(TicketQueryActivity.this).inflate(
                        type == ITEM ? b
                                .a(R.layout.ui_ticket_query_item)
                                : b
                                .a(R.layout.ui_ticket_query_light_item), null);

        TextView itemTitleView = ((TextView) itemView
                .findViewById(R.id.item_title));
        TextView itemContentView = ((TextView) itemView
                .findViewById(R.id.item_content));
        itemTitleView.setTextColor(type == ITEM ? getResources().getColor(R.color.text_color_black) : getResources().getColor(R.color.text_color_gray));
        itemContentView.setTextColor(type == ITEM ? getResources().getColor(R.color.text_color_black) : getResources().getColor(R.color.text_color_gray));
        itemTitleView.setText(key);
        itemTitleView.setEms(5);
        itemContentView.setText(values);
        return itemView;
    }

    /**
     * A ViewStub can be inflated only once and then leaves the hierarchy, so the inflated view and
     * its text view are cached on first use and reused afterwards.
     */
    private void showErrorView(String errorTxt) {
        dismissDialog();
		if (errorView == null) {
			ViewStub errorViewStub =  (ViewStub) findViewById(R.id.error_view);
			errorView = errorViewStub.inflate();
			errorTextView =  (TextView) errorView.findViewById(R.id.error_default_textview);
		}
		errorTextView.setText(errorTxt);
		errorView.setVisibility(View.VISIBLE);
    }

	protected void hideErrorView() {
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
	}

    /**
     * Inserts a space after the characters at index 3, 6, 9 and so on, so "1234567890" becomes
     * "1234 567 890 ". Null or blank input gives an empty string.
     */
    private String formatTicketNumber(String ticketNumber) {
        if(ticketNumber == null || "".equals(ticketNumber.trim())) {
            return "";
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < ticketNumber.toCharArray().length; i++) {
            result.append(ticketNumber.toCharArray()[i]);
            if(i != 0 && i%3 == 0) {
                result.append(" ");
            }
        }
        return result.toString();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // At the start of each touch, the soft keyboard is hidden when the helper's test on the
        // focused view and the event passes. The event is passed on in every case.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (TuanKeyboardUtils.isShouldHideKeyboard(v, ev)) {
                TuanKeyboardUtils.hideSoftKeyboard(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
