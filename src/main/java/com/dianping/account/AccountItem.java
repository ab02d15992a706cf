/*
 * Shows one account row with shop name, account name, an account-type label, an avatar and a
 * selection icon. Child views are looked up in onFinishInflate, so the item has to be inflated
 * from a layout that holds those ids before setSelected or setAccountInfo are called. Otherwise
 * the fields are still null.
 */
package com.dianping.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.widget.CircleImageView;
import com.meituan.android.paladin.PaladinResources;
import com.squareup.picasso.Picasso;

public class AccountItem extends LinearLayout {
    ImageView iconView;
    TextView nameText;
    TextView typeText;
    CircleImageView userImage;

    TextView accountText;

    static {
        PaladinResources.register("fc1431c3db4492f88e450085d506481a");
    }

    /**
     * Constructing in code alone never triggers onFinishInflate, so the view fields stay unbound.
     */
    public AccountItem(Context context) {
        super(context);
    }

    private void bindViews() {
        this.nameText = (TextView) findViewById(R.id.name);
        this.accountText = (TextView) findViewById(R.id.account);
        this.typeText = (TextView) findViewById(R.id.type);
        this.iconView = (ImageView) findViewById(R.id.icon);
        this.userImage = (CircleImageView) findViewById(R.id.iv_user_image);
    }

    private void setUserImage(String str) {
        // A null or empty URL skips loading, which leaves whatever image the view already shows.
        if (!TextUtils.isEmpty(str)) {
            Picasso.with(getContext()).load(str).into(this.userImage);
        }
    }

    public AccountItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override // android.view.View
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override // android.view.View
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // 0 is View.VISIBLE and 4 is View.INVISIBLE. Invisible keeps the icon's space, so the row
        // layout does not shift.
        this.iconView.setVisibility(selected ? 0 : 4);
    }

    public void setAccountInfo(DPObject dPObject) {
        this.nameText.setText(dPObject.getString("ShopName"));
        this.accountText.setText(dPObject.getString("AccountName"));
        // UserType 2 gets the administrator-account label; every other value, including a missing
        // one read as 0 or otherwise, gets the store-account label.
        this.typeText.setText(dPObject.getInt("UserType") != 2 ? "门店账号:" : "管理员账号:");
        setUserImage(dPObject.getString("UserFace"));
    }
}
