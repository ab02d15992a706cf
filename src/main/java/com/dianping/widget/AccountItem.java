/*
 * Renders one account row: after XML inflation it caches its child views, setAccountInfo fills
 * shop name, account name, a type label and an avatar from a DPObject, and setSelected shows or
 * hides a marker icon. The view fields are only assigned in onFinishInflate, so the row must be
 * inflated from a layout before setAccountInfo or setSelected is called.
 */
package com.dianping.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.squareup.picasso.Picasso;

public class AccountItem extends LinearLayout {
    static {
        b.a("4cf9d05a30593a4f592d295395e07bc2");
    }
    TextView nameView;
    TextView accountView;
    TextView typeView;
    ImageView iconView;

    CircleImageView userIcon;

    public AccountItem(Context context) {
        super(context);
    }

    public AccountItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs only after inflation from XML, so a row built with the Context
        // constructor never looks up its children.
        initView();

    }

    private void initView() {
        nameView = (TextView) findViewById(R.id.name);
        accountView = (TextView) findViewById(R.id.account);
        typeView = (TextView) findViewById(R.id.type);
        iconView = (ImageView) findViewById(R.id.icon);

        userIcon = (CircleImageView) findViewById(R.id.iv_user_image);
    }

    public void setAccountInfo(DPObject account) {
        nameView.setText(account.getString("ShopName"));
        accountView.setText(account.getString("AccountName"));
        int type = account.getInt("UserType");
        // A UserType of 2 picks the admin label; every other value picks the store-account label.
        String typeName = type == 2 ? "管理员账号:" : "门店账号:";
        typeView.setText(typeName);

        setUserImage(account.getString("UserFace"));
    }

    private void setUserImage(String userFaceUrl) {
        // A null or empty URL leaves whatever image the avatar view already shows, so a reused row
        // can keep a previous avatar.
        if (!TextUtils.isEmpty(userFaceUrl)) {
            Picasso.with(getContext())
                    .load(userFaceUrl).into(userIcon);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // INVISIBLE rather than GONE keeps the icon's space, so selecting a row does not shift its
        // layout.
        iconView.setVisibility(selected ? VISIBLE : INVISIBLE);
    }

}
