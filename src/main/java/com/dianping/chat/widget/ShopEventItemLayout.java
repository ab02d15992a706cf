/*
 * Shows one shop event entity in a row: a relative update time, the title, and three dates, each
 * with a fixed label prefix. The child TextViews are looked up once in the constructor and again
 * in onFinishInflate. setData fills them, and enableRequestExpirationDate shows or hides the
 * update time.
 */
package com.dianping.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.chat.entity.ShopEventItemEntity;
import com.dianping.chat.utils.RelativeDateFormat;
import com.dianping.dppos.R;

public class ShopEventItemLayout extends LinearLayout {

    private TextView updateDate;
    private TextView eventTitle;
    private TextView eventDate;
    private TextView expirationDate;
    private TextView auditExpirationDate;
    private ShopEventItemEntity data;

    public ShopEventItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When the view is inflated from XML, its children are not yet added at this point, so
        // these lookups can return null; onFinishInflate binds them again.
        initViews();
    }

    private void initViews() {
        updateDate = (TextView) findViewById(R.id.request_event_date);
        eventTitle = (TextView) findViewById(R.id.event_title);
        eventDate = (TextView) findViewById(R.id.event_date);
        expirationDate = (TextView) findViewById(R.id.expiration_date);
        auditExpirationDate = (TextView) findViewById(R.id.audit_expiration_date);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Must be called after inflation has finished, because it writes to the child views found in
     * onFinishInflate.
     */
    public void setData(ShopEventItemEntity shopEventItemEntity) {
        data = shopEventItemEntity;
        // The raw update date is not shown; it is passed through RelativeDateFormat first.
        updateDate.setText(RelativeDateFormat.format(shopEventItemEntity.updateDate));
        eventTitle.setText(shopEventItemEntity.eventTitle);
        eventDate.setText("活   动   时  间：" + shopEventItemEntity.eventDate);
        expirationDate.setText("报名截止时间：" + shopEventItemEntity.expirationDate);
        auditExpirationDate.setText("审核截止时间：" + shopEventItemEntity.auditExpirationDate);
    }

    public void enableRequestExpirationDate(boolean enable) {
        // GONE removes the update date from the layout, so it takes no space.
        updateDate.setVisibility(enable ? VISIBLE : GONE);
    }
}
