/*
 * Shows an alphabetical bank list with a leading "hot" section, pinned headers and a letter bar
 * for jumping between sections. The cards and amount to pay arrive through arguments, and onCreate
 * copies the list. onViewCreated then builds one flat list that mixes header strings and BankCard
 * items, along with parallel section names and positions that the letter bar uses to scroll. A
 * tapped card is passed to the host activity's listener unless the amount exceeds what the card
 * covers or the card is in an error status.
 */
package com.meituan.android.cashier.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.meituan.android.cashier.R;
import com.meituan.android.cashier.adapter.BankListAdapter;
import com.dianping.utils.CollectionUtils;
import com.meituan.android.cashier.base.view.PinnedHeaderListView;
import com.meituan.android.cashier.base.view.QuickAlphabeticBar;
import com.meituan.android.cashier.model.bean.BankCard;
import com.meituan.android.paycommon.lib.assist.PayBaseAdapter;
import com.meituan.android.paycommon.lib.fragment.PayListFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MTCBankListFragment extends PayListFragment implements AbsListView.OnScrollListener, QuickAlphabeticBar.OnTouchingLetterChangedListener {

    private static final String KEY_DATA = "data";
    private static final String ARG_PAY_MONEY="pay_money";
    private List<BankCard> bankCardList;
    private List<String> sectionNames;
    private List<Integer> sectionPositions;
    private List<Object> showList;
    private QuickAlphabeticBar alphaBar;
    private OnBankSelectedListener bankSelectedListener;
    private double payMoney;

    public static MTCBankListFragment newInstance(List<BankCard> data,double payMoney) {
        MTCBankListFragment fragment = new MTCBankListFragment();
        Bundle bundle = new Bundle();
        // The cast requires the passed list to be Serializable, for example an ArrayList.
        bundle.putSerializable(KEY_DATA, (Serializable) data);
        bundle.putDouble(ARG_PAY_MONEY,payMoney);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The check is on the host activity, and attaching fails with IllegalStateException when
        // it lacks the interface.
        if (!(getActivity() instanceof OnBankSelectedListener)) {
            throw new IllegalStateException("ParentFragment should implement OnBankSelectedListener interface");
        }
        this.bankSelectedListener = (OnBankSelectedListener) getActivity();
    }

    @Override
    public void onDetach() {
        this.bankSelectedListener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Sorting in bindBanks works on this copy rather than on the list held in the
            // arguments.
            this.bankCardList = new ArrayList<>((List<BankCard>) getArguments().getSerializable(KEY_DATA));
            this.payMoney = getArguments().getDouble(ARG_PAY_MONEY, 0.0);
        }
    }

    @Override
    protected View createListView() {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.cashier__fragment_bank_list, null, false);
        // Inflated with the layout only as a parent for layout params, then attached by hand
        // below.
        alphaBar = (QuickAlphabeticBar) LayoutInflater.from(getActivity()).inflate(R.layout.cashier__listview_alphabar, layout, false);
        alphaBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops ancestors from intercepting drags on the bar; returning false lets the bar
                // still handle the event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        layout.addView(alphaBar);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViews();
        // With no cards, the adapter gets no data and the letter bar gets no letters.
        if (!CollectionUtils.isEmpty(bankCardList)) {
            bindBanks();
            // Must follow bindBanks, which fills sectionNames.
            alphaBar.setAlphas(sectionNames.toArray(new String[sectionNames.size()]));
            ((BankListAdapter)getListAdapter()).setPayMoney(payMoney);
            setAdapterData(new ArrayList<Object>(showList));
        }
    }



    /**
     * Resets the section lists on each view creation, so bindBanks appends to empty lists.
     */
    private void setUpViews() {
        getListView().setCacheColorHint(0);
        this.sectionNames = new ArrayList<>();
        this.sectionPositions = new ArrayList<>();
        getListView().setFastScrollEnabled(false);
        getListView().setOnScrollListener(this);
        alphaBar.setOnTouchingLetterChangedListener(this);
    }

    /**
     * Cards with an empty or null character sort before all others; otherwise the characters
     * are compared ignoring case via upper case.
     */
    private void sortListByCharacter(List<BankCard> list) {
        // An empty or null character is less than any non-empty one, and two empties compare
        // equal; for example "" against "b" gives 0 - 1 = -1.
        Collections.sort(list, new Comparator<BankCard>() {
            @Override
            public int compare(BankCard lhs, BankCard rhs) {
                String from = lhs.getCharacter();
                String to = rhs.getCharacter();
                int reuslt;
                if ((TextUtils.isEmpty(from)) || (TextUtils.isEmpty(to))) {
                    reuslt = (TextUtils.isEmpty(from) ? 0 : 1) - (TextUtils.isEmpty(to) ? 0 : 1);
                } else {
                    String fromStr = lhs.getCharacter().toUpperCase();
                    String toStr = rhs.getCharacter().toUpperCase();
                    reuslt = fromStr.compareTo(toStr);
                }
                return reuslt;
            }
        });
    }

    /**
     * Hot banks appear twice, once in the hot block and again under their letter. Example: two hot
     * banks fill indices 0 to 2, so position starts at 3; sorted characters A, A, B then put
     * header A at 3, the cards at 4 and 5, header B at 2 + 4 = 6 and its card at 7.
     */
    private void bindBanks() {
        showList = new ArrayList<>();

        showList.add(getString(R.string.cashier__hot_bank_title));
        this.sectionNames.add(getString(R.string.cashier__hot));
        this.sectionPositions.add(0);
        List<BankCard> hots = getHotBanks();
        sortListByCharacter(hots);
        showList.addAll(hots);

        // A space is the sentinel for "no header yet", and it also marks banks without a
        // character.
        char label = ' ';
        int position = hots.size() + 1;
        this.sortListByCharacter(bankCardList);
        for (int i = 0, size = bankCardList.size(); i < size; i++) {
            String name = bankCardList.get(i).getCharacter();
            char curCharacter;
            // A bank with a null or empty character gets no header and falls under the previous header.
            if (TextUtils.isEmpty(name)) {
                curCharacter = ' ';
            } else {
                name = name.toUpperCase();
                curCharacter = name.charAt(0);
            }
            if ((curCharacter != ' ') && (curCharacter != label)) {
                label = curCharacter;
                showList.add(String.valueOf(curCharacter));
                this.sectionNames.add(String.valueOf(label));
                // i plus the number of headers inserted so far is this header's index in showList;
                // position then advances for the next header.
                this.sectionPositions.add(i + position++);
            }
            showList.add(bankCardList.get(i));
        }
    }


    private List<BankCard> getHotBanks() {
        List<BankCard> hotBankCardList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(bankCardList)) {
            for (BankCard bankCard : bankCardList) {
                if (bankCard.isHot()) {
                    hotBankCardList.add(bankCard);
                }
            }
        }
        return hotBankCardList;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ((PinnedHeaderListView) getListView()).onMyScroll(view, (BankListAdapter) getListAdapter(), firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onTouchingLetterChanged(int section) {
        // Section indexes from the bar line up with sectionPositions because both lists are filled
        // in the same order as the bar's letters.
        getListView().setSelection(sectionPositions.get(section));
    }

    @Override
    public void onActionUp() {
    }

    @Override
    protected PayBaseAdapter createBaseListAdapter() {
        return new BankListAdapter(getActivity());
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object obj = getListAdapter().getItem(position);
        if (obj instanceof BankCard) {
            BankCard bankCard = (BankCard)obj;
            // A card that cannot cover the amount ignores the tap silently.
            if(payMoney > bankCard.getAmount()){
                return;
            }
            // The listener is null after detach, so a late click does nothing.
            if (bankSelectedListener != null&&!bankCard.isErrorStatus()) {
                bankSelectedListener.onBankSelected(bankCard);
            }
        }
    }

    public interface OnBankSelectedListener {
        void onBankSelected(BankCard bankCard);
    }



}
