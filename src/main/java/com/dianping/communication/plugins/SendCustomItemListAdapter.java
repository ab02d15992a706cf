/*
 * Supplies list rows for a set of sendable units, and picks one of three row layouts from each
 * unit's type code. The first time a layout is inflated, its child views are looked up once and
 * cached in a per-layout holder that is stored as a keyed view tag. Recycled rows then fetch that
 * holder again instead of searching the layout. Binding fills the title, price or description
 * fields and loads the cover image with Picasso. updateData swaps in a new list and asks the list
 * to redraw.
 */
package com.dianping.communication.plugins;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.communication.ui.DecimalFormatter;
import com.dianping.dppos.R;
import com.dianping.models.ImSendUnitDo;
import com.meituan.android.paladin.b;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SendCustomItemListAdapter extends BaseAdapter {
    /**
     * The constructor and updateData replace this initial list with the caller's reference. The
     * list is not copied, and it must not be null, because getCount calls size on it.
     */
    private ArrayList<ImSendUnitDo> mListDatas = new ArrayList<>();
    Context mContext;
    LayoutInflater inflater;
    LinearLayout linearLayout = null;

    /**
     * The list widget requires getItemViewType to return values from 0 to this count minus one.
     * The three TYPE constants below, 0, 1 and 2, fill that range exactly.
     */
    final int VIEW_TYPE = 3;
    final int TYPE_TUAN = 0;
    final int TYPE_TAOCAN = 1;
    final int TYPE_CASE = 2;

    static {
        b.a("46f5a0d28efdb3959744998d5bf7bb15");
    }

    public SendCustomItemListAdapter(Context context, ArrayList<ImSendUnitDo> listData) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mListDatas = listData;
    }

    /**
     * Caller edits to the same list only appear after a call like this one, because
     * notifyDataSetChanged is what triggers the redraw.
     */
    public void updateData(ArrayList<ImSendUnitDo> listData) {
        mListDatas = listData;
        notifyDataSetChanged();
    }


    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        int itemType = 0;
        // Maps unit type codes to row layouts: 0, 1, 2 and 5 give the group-deal row (0), 3 gives
        // the package row, and 4 and 7 give the case row. Any other code, for example 6, falls
        // through to row type 0. Example: a unit with type 7 returns TYPE_CASE, which is 2, so
        // getView inflates the case layout.
        switch (mListDatas.get(position).imSendUnitType) {
            case 0:
            case 1:
            case 2:
            case 5: return itemType;
            case 3 : return TYPE_TAOCAN;
            case 4 :
            case 7 : return TYPE_CASE;
        }
        return itemType;
    }

    @Override
    public Object getItem(int position) {
        return mListDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay tied to the same unit after updateData
        // or any reordering.
        return position;
    }

    @Override
    public int getCount() {
        return mListDatas.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // After the next two switches, only the holder that matches this row's type is non-null.
        // The binding switch below reads only that holder.
        TuanItemViewHolder holder = null;
        TaoCanItemViewHolder taoCanHolder = null;
        CaseItemViewHolder caseHolder = null;

        View view = convertView;
        ImSendUnitDo mImSendUnitDo = mListDatas.get(position);
        int itemType = getItemViewType(position);
        // Each layout stores its holder under a different tag key, here the resource id of one of
        // its children. The else branch must read the holder back with that same key.
        if (convertView == null) {
            switch (itemType) {
                case 0:
                    holder = new TuanItemViewHolder();
                    view = inflater.inflate(b.a(R.layout.select_tuanitem_layout), null);
                    holder.tuanCoverIv = (ImageView) view.findViewById(R.id.tuancoverimage);
                    holder.tuanTitleTv = (TextView) view.findViewById(R.id.tuan_nametv);
                    holder.marketPriceTv = (TextView) view.findViewById(R.id.tuan_maketprice);
                    holder.originPriceTv = (TextView) view.findViewById(R.id.tuan_originprice);
                    view.setTag(R.id.tuan_maketprice, holder);
                    break;
                case 1:
                    taoCanHolder = new TaoCanItemViewHolder();
                    view = inflater.inflate(b.a(R.layout.select_taocan_item_layout), null);
                    taoCanHolder.taocanCoverIv = (ImageView) view.findViewById(R.id.taocan_coverimage);
                    taoCanHolder.taocanTitleTv = (TextView) view.findViewById(R.id.taocan_nametv);
                    taoCanHolder.marketPriceTv = (TextView) view.findViewById(R.id.taocan_maketprice);
                    taoCanHolder.originPriceTv = (TextView) view.findViewById(R.id.taocan_originprice);
                    taoCanHolder.descriptionTv = (TextView) view.findViewById(R.id.taocan_des_tv);
                    view.setTag(R.id.taocan_coverimage, taoCanHolder);
                    break;
                case 2:
                    caseHolder = new CaseItemViewHolder();
                    view = inflater.inflate(b.a(R.layout.select_case_layout), null);
                    caseHolder.caseCoverIv = (ImageView) view.findViewById(R.id.select_case_coverimage);
                    caseHolder.caseTitleTv = (TextView) view.findViewById(R.id.select_case_nametv);
                    caseHolder.caseDesTv = (TextView) view.findViewById(R.id.case_des_tv);
                    view.setTag(R.id.select_case_coverimage, caseHolder);
                    break;
            }
        } else {
            // The list only hands back a recycled view of the same view type, so the cast in each
            // case matches the holder that was stored when that layout was inflated.
            switch (itemType) {
                case 0:
                    holder = (TuanItemViewHolder) convertView.getTag(R.id.tuan_maketprice);
                    break;
                case 1:
                    taoCanHolder = (TaoCanItemViewHolder) convertView.getTag(R.id.taocan_coverimage);
                    break;
                case 2:
                    caseHolder = ((CaseItemViewHolder) convertView.getTag(R.id.select_case_coverimage));
                    break;
            }
        }
        switch (itemType) {
            case 0:
                holder.tuanTitleTv.setText(mImSendUnitDo.title);
                holder.marketPriceTv.setText("¥" + DecimalFormatter.format2(mImSendUnitDo.salePrice));
                // The struck-through market price is shown only when the sale price is above zero.
                // At zero or below, the field becomes INVISIBLE, so it is hidden but keeps its
                // space in the layout.
                if (mImSendUnitDo.salePrice > 0) {
                    SpannableStringBuilder mTextSpannableString = new SpannableStringBuilder();
                    // The strikethrough starts at index 1, so the leading currency sign is not
                    // struck. The size and colour spans cover the whole string, from 0 to its
                    // length.
                    SpannableString strikeSpan = new SpannableString("¥ " + DecimalFormatter.format2(mImSendUnitDo.marketPrice));
                    strikeSpan.setSpan(new StrikethroughSpan(), 1, strikeSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    strikeSpan.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.parrot_text_size_hint)), 0, strikeSpan.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    strikeSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.parrot_light_gray)), 0, strikeSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTextSpannableString.append(strikeSpan);
                    holder.originPriceTv.setText(strikeSpan);
                    // a recycled row may have been hidden before
                    holder.originPriceTv.setVisibility(View.VISIBLE);
                } else {
                    holder.originPriceTv.setVisibility(View.INVISIBLE);
                }
                // Loading into the same ImageView again makes Picasso drop any earlier pending
                // request for that view. This means a recycled row does not end up showing the
                // previous unit's image, and the error drawable appears if the load fails.
                Picasso.with(mContext).load(mImSendUnitDo.imageUrl).error(b.a(R.drawable.placeholder_error)).into(holder.tuanCoverIv);
                break;
            case 1:
                taoCanHolder.taocanTitleTv.setText(mImSendUnitDo.title);
                taoCanHolder.marketPriceTv.setText("¥" + DecimalFormatter.format2(mImSendUnitDo.salePrice));
                // Same price rule as the group-deal row: the market price is shown only when the
                // sale price is positive.
                if (mImSendUnitDo.salePrice > 0) {
                    SpannableStringBuilder originPrice = new SpannableStringBuilder();
                    SpannableString strikeSpan = new SpannableString("¥ " + DecimalFormatter.format2(mImSendUnitDo.marketPrice));
                    strikeSpan.setSpan(new StrikethroughSpan(), 1, strikeSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    strikeSpan.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.parrot_text_size_hint)), 0, strikeSpan.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    strikeSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.parrot_light_gray)), 0, strikeSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    originPrice.append(strikeSpan);
                    taoCanHolder.originPriceTv.setText(strikeSpan);
                    // a recycled row may have been hidden before
                    taoCanHolder.originPriceTv.setVisibility(View.VISIBLE);
                } else {
                    taoCanHolder.originPriceTv.setVisibility(View.INVISIBLE);
                }

                // Of the two priced rows, only the package row has a description field.
                taoCanHolder.descriptionTv.setText(mImSendUnitDo.desc);
                Picasso.with(mContext).load(mImSendUnitDo.imageUrl).error(b.a(R.drawable.placeholder_error)).into(taoCanHolder.taocanCoverIv);
                break;
            case 2:
                // Case rows show no prices, only a title, a description and a cover image.
                caseHolder.caseTitleTv.setText(mImSendUnitDo.title);
                caseHolder.caseDesTv.setText(mImSendUnitDo.desc);
                Picasso.with(mContext).load(mImSendUnitDo.imageUrl).error(b.a(R.drawable.placeholder_error)).into(caseHolder.caseCoverIv);
                break;
        }
        return view;
    }


    /**
     * The holder fields are filled once, when the row is inflated, and reused every time the view
     * is recycled.
     */
    static class TuanItemViewHolder {
        private ImageView tuanCoverIv;
        private TextView tuanTitleTv;
        private TextView marketPriceTv;
        private TextView originPriceTv;
    }

    static class TaoCanItemViewHolder {
        private ImageView taocanCoverIv;
        private TextView taocanTitleTv;
        private TextView marketPriceTv;
        private TextView originPriceTv;
        private TextView descriptionTv;
    }

    static class CaseItemViewHolder {
        private ImageView caseCoverIv;
        private TextView caseTitleTv;
        private TextView caseDesTv;
    }
}
