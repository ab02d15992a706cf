/*
 * Full-screen dialog that lists shop names in a vertical RecyclerView, with a close button. The
 * constructor passes the array to setUpView, which wraps it in ShopAdapter. The adapter binds one
 * name to each row by position, and the array's length sets how many rows there are.
 */
package com.dianping.my.widget;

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

public class ShopListDialog extends Dialog {
    static {
        b.a("fbb06c2ec2efeb40691fb0a414ccc889");
    }

    /**
     * shopList must be non-null, because getItemCount reads its length; an empty array shows no
     * rows.
     */
    public ShopListDialog(@NonNull Context context, String[] shopList) {
        super(context);
        setUpView(shopList);

    }

    private void setUpView(String[] shopList) {
        View view = View.inflate(getContext(), b.a(R.layout.dialog_shop_list), null);
        view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        RecyclerView mShopRv = view.findViewById(R.id.shop_rv);
        // The adapter keeps a reference to the caller's array, not a copy, so later changes to it
        // show only after the adapter is notified.
        ShopAdapter mShopAdapter = new ShopAdapter(shopList);

        mShopRv.setLayoutManager(new LinearLayoutManager(getContext()));
        mShopRv.setAdapter(mShopAdapter);

        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * An inner class rather than a static one, so it can call the dialog's getContext when
     * inflating rows.
     */
    class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopVh> {

        private String shopList[];

        public ShopAdapter(String[] shops) {
            this.shopList = shops;
        }

        @Override
        public ShopVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The parent is passed so the row's layout params apply. attachToRoot is false because
            // the RecyclerView attaches rows itself.
            return new ShopVh(LayoutInflater.from(getContext()).inflate(b.a(R.layout.shop_name_item_text), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ShopVh holder, int position) {
            // Each position maps straight to the same array index, so row 0 shows shopList[0].
            holder.shopNameTv.setText(shopList[position]);
        }

        @Override
        public int getItemCount() {
            return shopList.length;
        }

        /**
         * Looks up the name TextView once for each row view, so binding does not repeat
         * findViewById.
         */
        class ShopVh extends RecyclerView.ViewHolder {
            private TextView shopNameTv;

            public ShopVh(View itemView) {
                super(itemView);
                shopNameTv = itemView.findViewById(R.id.shop_name);
            }
        }
    }
}
