/*
 * Builds the page that lists the groups of checks offered for the request. The title comes from
 * the server's "title" value or a default string, and each group the type checker supports gets
 * one card. Cards are inflated and added at once, but the tasks that fill them are posted to the
 * main thread. Those tasks run after view creation and are dropped if the page is destroyed first.
 * A tap on a card switches the flow to the first type of that card's group.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.data.TypeChecker;

import java.util.ArrayList;

/**
 * The list of ways to verify (type Integer.MAX_VALUE): one card a group of checks the server
 * offers for the request; picking one switches the flow to that group's first check.
 */
public final class ConfirmListFragment extends BaseFragment {

    private TextView mTitleView;
    private LinearLayout mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolve(R.layout.yoda_fragment_confirm_list), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        mTitleView = (TextView) view.findViewById(R.id.yoda_confirm_list_title);
        mListView = (LinearLayout) view.findViewById(R.id.yoda_confirm_list);
        // Any missing link in the package, result or data gives null, and the default title string
        // is used.
        Object title = mCallPackage == null || mCallPackage.yodaResult == null || mCallPackage.yodaResult.data == null
                ? null : mCallPackage.yodaResult.data.get("title");
        post(ConfirmListTitleRunnable.create(this, title == null ? getString(R.string.yoda2_choose_other_type) : title.toString()));
        // Without a type checker the page shows only its title and no cards.
        TypeChecker typeChecker = mCallPackage == null ? null : mCallPackage.typeChecker;
        if (typeChecker == null) {
            return;
        }
        Object typeNames = mCallPackage.yodaResult.data.get("typeName");
        // When the answer names the types, the checker loads those names and the binder describes
        // groups through the checker instead of listing raw type numbers.
        if (typeNames != null) {
            typeChecker.loadTypeNames(typeNames.toString());
        }
        CardListBinder binder = new CardListBinder(typeChecker, typeNames != null);
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        for (int i = 0; i < typeChecker.getSupportGroupCount(); i++) {
            CardView card = (CardView) inflater.inflate(PaladinResources.resolve(R.layout.yoda_item_confirm_list), mListView, false);
            // Added in the loop so the cards keep the groups' order: group i sits at position i in
            // the list.
            mListView.addView(card);
            post(ConfirmListCardTask.create(binder, typeChecker.getSupportGroup(i), card));
        }
    }

    final void setTitle(String title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    /** Shows a group of checks on its card; a tap on the card switches the flow to the group's first check. */
    final class CardListBinder {

        private final TypeChecker typeChecker;
        private final boolean named;

        CardListBinder(TypeChecker typeChecker, boolean named) {
            this.typeChecker = typeChecker;
            this.named = named;
        }

        /**
         * Without names the types are joined by "+", so a group holding 101 and 103 reads
         * "101+103".
         */
        void bind(final ArrayList group, CardView card) {
            String text;
            if (named) {
                text = typeChecker.describeTypes(group);
            } else {
                StringBuilder types = new StringBuilder();
                for (Object type : group) {
                    types.append(types.length() == 0 ? "" : "+").append(type);
                }
                text = types.toString();
            }
            ((TextView) card.findViewById(R.id.yoda_confirm_list_item_text)).setText(text);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFragmentSwitchListener != null && !group.isEmpty()) {
                        // The group's first element must be an Integer; an empty group leaves the
                        // tap without effect.
                        mFragmentSwitchListener.onFragmentSwitch(mRequestCode, (Integer) group.get(0), null);
                    }
                }
            });
        }
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    String getCid() {
        return "c_yoda_confirm_list";
    }

    @Override
    int getType() {
        return Integer.MAX_VALUE;
    }

    @Override
    void recycle() {
    }
}
