/*
 * Fills each cell of the service grid with its name and tip and with a default icon, which a
 * picture loaded from the item's icon address replaces. A tap opens the item's decoded URL, and
 * placeholder items get no tap.
 */
package com.meituan.android.wallet.index;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.assist.PayBaseAdapter;
import com.meituan.android.paycommon.lib.utils.CommonApi;
import com.meituan.android.paycommon.lib.utils.ImageTypeUtils;
import com.meituan.android.wallet.index.bean.ServiceItem;
import com.meituan.android.wallet.utils.WalletCommonUtils;
import com.squareup.picasso.Picasso;

/** The wallet home's service grid: each cell its icon, name and tip, opening its page when tapped. */
public class WalletIndexServiceAdapter extends PayBaseAdapter<ServiceItem> {

    public WalletIndexServiceAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : getLayoutInflater().inflate(R.layout.wallet__index_service_item, parent, false);
        final ServiceItem item = getItem(position);
        ImageView icon = (ImageView) view.findViewById(R.id.wallet_service_icon);
        TextView name = (TextView) view.findViewById(R.id.wallet_service_name);
        TextView desc = (TextView) view.findViewById(R.id.wallet_service_desc);
        name.setText(item.getName());
        desc.setText(item.getDesc());
        // The default is set first, so an item with no icon shows it instead of the picture a
        // recycled cell last held.
        icon.setImageResource(R.drawable.wallet__service_default);
        if (!TextUtils.isEmpty(item.getIcon())) {
            // The icon address passes through the WebP helper before loading, and the placeholder
            // shows until the picture arrives.
            Picasso.with(getContext()).load(ImageTypeUtils.getWebpUrl(item.getIcon()))
                    .placeholder(R.drawable.wallet__service_default).into(icon);
        }
        // A null listener removes any listener a recycled cell carried. Real items get a listener
        // bound to the item captured as final for this position.
        view.setOnClickListener(item.isDefaultItem() ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Service URLs arrive encoded, so they are decoded before being opened.
                CommonApi.open(getContext(), WalletCommonUtils.getDecodeUrl(item.getUrl()));
            }
        });
        return view;
    }
}
