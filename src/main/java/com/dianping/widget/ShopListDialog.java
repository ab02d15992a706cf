/*
 * Shows shop names in a full-screen dialog as a vertical RecyclerView list with one text row per
 * array element, plus a close button that dismisses it.
 */
package com.dianping.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

/**
 *门店列表弹窗
 */

public class ShopListDialog extends Dialog {
    static {
        b.a("423fc574ac5d7c863ca538629beb3485");
    }

    /**
     * shops must be non-null, because the adapter reads its length for the item count.
     */
    public ShopListDialog(@NonNull Context context, String[] shops) {
        super(context);
        setUpView(shops);
    }

    private void setUpView(String[] shops) {
        View dialView = View.inflate(getContext(), b.a(R.layout.dialog_shop_list), null);
        dialView.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RecyclerView recyclerView = (RecyclerView) dialView.findViewById(R.id.shop_rv);
        // The adapter keeps this same array instance rather than a copy.
        ShopAdapter shopAdapter = new ShopAdapter(shops);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(shopAdapter);
        setContentView(dialView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * An inner class, so it can use the dialog's getContext() to inflate rows.
     */
    class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopVh> {
        private String[] shopList;

        public ShopAdapter(String[] shops) {
            shopList = shops;
        }

        @NonNull
        @Override
        public ShopVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false so that the RecyclerView adds the row itself, while the parent
            // still supplies the layout params.
            return new ShopVh(LayoutInflater.from(getContext()).inflate(b.a(R.layout.shop_name_item_text), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ShopVh holder, int position) {
            holder.shopNameTv.setText(shopList[position]);
        }

        @Override
        public int getItemCount() {
            return shopList.length;
        }

        /**
         * Holds the name TextView once it is looked up, so each bind skips findViewById.
         */
        class ShopVh extends RecyclerView.ViewHolder {
            private TextView shopNameTv;

            public ShopVh(View itemView) {
                super(itemView);
                shopNameTv = (TextView) itemView.findViewById(R.id.shop_name);
            }
        }
    }
}
