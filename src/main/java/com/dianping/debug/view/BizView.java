/*
 * A debug panel row that shows one BizModule and lets the user switch its current domain. The
 * constructors inflate the row layout and look up the title, the editable domain field and the
 * button container. initData then fills in the title and the current domain, and adds one button
 * per domain-map key. Clicking a button, setDomainMode or refresData changes or re-reads the
 * module's current domain and writes it back into the field. All of these read bizModule, which
 * stays null until initData has run.
 */
package com.dianping.debug.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.debug.entity.BizModule;
import com.dianping.dppos.R;
import com.dianping.widget.ClearEditText;

import java.util.LinkedHashMap;

public class BizView extends LinearLayout implements View.OnClickListener {

    private TextView titleText;
    private ClearEditText domainEditText;
    private BizModule bizModule;
    private LinearLayout buttonContainer;
    private LayoutInflater layoutInflater;
    /**
     * Width 0 with weight 1 makes the buttons share the container width equally, so three buttons
     * each get a third. The one static instance is passed to every button of every row.
     */
    private static LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);


    public BizView(Context context) {
        super(context);
        initView(context);
    }

    public BizView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        layoutInflater = LayoutInflater.from(context);

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.debug_bg);
        setPadding(10, 10, 10, 10);

        // Attaching to this view makes the inflated children its own, which is why the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.debug_item_view, this, true);

        titleText = (TextView) findViewById(R.id.titleText);
        domainEditText = (ClearEditText) findViewById(R.id.domainEdit);
        buttonContainer = (LinearLayout) findViewById(R.id.buttonContainer);

    }

    /**
     * Each call adds a new set of buttons without removing ones added before.
     */
    public void initData(BizModule bizModule) {
        this.bizModule = bizModule;
        titleText.setText(bizModule.bizTitle);
        domainEditText.setText(bizModule.getCurrentDomain());
        LinkedHashMap<String, String> domainHashMap = bizModule.getDomainHashMap();
        for (String key : domainHashMap.keySet()) {
            // The "default" entry gets no button, but it still stays in the map.
            if (key.equals("default")) {
                continue;
            }
            // Inflated without a parent, so the button's layout comes only from the params passed
            // to addView below.
            Button button = (Button) layoutInflater.inflate(R.layout.debug_button, null);
            button.setOnClickListener(this);
            // The tag holds the map key, which onClick reads back to find the domain.
            button.setTag(key);
            button.setText(key);
            buttonContainer.addView(button, layoutParams);

        }

    }

    @Override
    public void onClick(View v) {
        String name = (String) v.getTag();
        String envDomain = bizModule.getDomainHashMap().get(name);
        // A key whose mapped domain is null or empty leaves both the module and the field
        // unchanged.
        if (!TextUtils.isEmpty(envDomain)) {
            bizModule.setCurrentDomain(envDomain);
            domainEditText.setText(bizModule.getCurrentDomain());
        }
    }

    public void setDomainMode(BizModule.DomainMode domainMode) {
        bizModule.setDebugMode(domainMode);
        domainEditText.setText(bizModule.getCurrentDomain());
    }

    public void refresData() {
        domainEditText.setText(bizModule.getCurrentDomain());
    }
}
