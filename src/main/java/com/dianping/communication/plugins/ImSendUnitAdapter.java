/*
 * Feeds a list of sendable units to an Android list as rows of three layouts: a priced row, a
 * priced row with a description, and a row with only an image, title and description. Each unit's
 * type code picks the layout in getItemViewType. getView inflates a row and builds its holder
 * once, stores the holder on the view as a tag, and on later recycled calls only rebinds text,
 * prices and the cover image. setUnits swaps the whole backing list and refreshes the list.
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

public class ImSendUnitAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    LinearLayout header = null;

    /**
     * Caches the four views of the priced row, so a recycled row skips the findViewById lookups.
     */
    static class TuanViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private TextView marketPriceText;
        private TextView originPriceText;
    }

    /**
     * Same views as TuanViewHolder plus a description line.
     */
    static class TaocanViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private TextView marketPriceText;
        private TextView originPriceText;
        private TextView descText;
    }

    /**
     * Has no price views, because case rows never show prices.
     */
    static class CaseViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private TextView descText;
    }

    /**
     * Replaced as a whole by the constructor and by setUnits and never copied. It must not be
     * null, since getCount calls size() on it.
     */
    private ArrayList<ImSendUnitDo> units = new ArrayList<ImSendUnitDo>();

    /**
     * Must equal the number of distinct values getItemViewType can return (0, 1 and 2). The list
     * uses it to size its recycle pools, so a new type needs this count raised too.
     */
    final int VIEW_TYPE_COUNT = 3;

    final int VIEW_TYPE_TUAN = 0;
    final int VIEW_TYPE_TAOCAN = 1;
    final int VIEW_TYPE_CASE = 2;

    static {
        b.a("46f5a0d28efdb3959744998d5bf7bb15");
    }

    public ImSendUnitAdapter(Context context, ArrayList<ImSendUnitDo> units) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.units = units;
    }

    public void setUnits(ArrayList<ImSendUnitDo> units) {
        this.units = units;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any code not listed falls through to the priced row. So type 3 gives the priced row with
        // a description, 4 or 7 gives the case row, and 1 or 9 give the plain priced row.
        ImSendUnitDo unit = units.get(position);
        int viewType = VIEW_TYPE_TUAN;
        switch (unit.imSendUnitType) {
            case 3:
                viewType = VIEW_TYPE_TAOCAN;
                break;
            case 4:
            case 7:
                viewType = VIEW_TYPE_CASE;
                break;
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImSendUnitDo unit = units.get(position);
        CaseViewHolder caseHolder = null;
        TuanViewHolder holder = null;
        TaocanViewHolder taocanViewHolder = null;
        // Computed once so that holder lookup and binding use the same type. A recycled
        // convertView is expected to come from the pool of that same type, so its tag matches.
        int viewType = getItemViewType(position);
        if (convertView == null) {
            switch (viewType) {
                case VIEW_TYPE_TUAN:
                    holder = new TuanViewHolder();
                    // Inflated with a null parent, so any layout_* attributes on the layout's root
                    // element are not applied.
                    convertView = inflater.inflate(b.a(R.layout.select_tuanitem_layout), null);
                    holder.coverImage = (ImageView) convertView.findViewById(R.id.tuancoverimage);
                    holder.nameText = (TextView) convertView.findViewById(R.id.tuan_nametv);
                    holder.marketPriceText = (TextView) convertView.findViewById(R.id.tuan_maketprice);
                    holder.originPriceText = (TextView) convertView.findViewById(R.id.tuan_originprice);
                    // Each row type stores its holder under a different resource-id key. The else
                    // branch must read back with the same key, or it gets null and binding throws.
                    convertView.setTag(R.id.tuan_maketprice, holder);
                    break;
                case VIEW_TYPE_TAOCAN:
                    taocanViewHolder = new TaocanViewHolder();
                    convertView = inflater.inflate(b.a(R.layout.select_taocan_item_layout), null);
                    taocanViewHolder.coverImage = (ImageView) convertView.findViewById(R.id.taocan_coverimage);
                    taocanViewHolder.nameText = (TextView) convertView.findViewById(R.id.taocan_nametv);
                    taocanViewHolder.marketPriceText = (TextView) convertView.findViewById(R.id.taocan_maketprice);
                    taocanViewHolder.originPriceText = (TextView) convertView.findViewById(R.id.taocan_originprice);
                    taocanViewHolder.descText = (TextView) convertView.findViewById(R.id.taocan_des_tv);
                    convertView.setTag(R.id.taocan_coverimage, taocanViewHolder);
                    break;
                case VIEW_TYPE_CASE:
                    caseHolder = new CaseViewHolder();
                    convertView = inflater.inflate(b.a(R.layout.select_case_layout), null);
                    caseHolder.coverImage = (ImageView) convertView.findViewById(R.id.select_case_coverimage);
                    caseHolder.nameText = (TextView) convertView.findViewById(R.id.select_case_nametv);
                    caseHolder.descText = (TextView) convertView.findViewById(R.id.case_des_tv);
                    convertView.setTag(R.id.select_case_coverimage, caseHolder);
                    break;
            }
        } else {
            switch (viewType) {
                case VIEW_TYPE_TUAN:
                    holder = (TuanViewHolder) convertView.getTag(R.id.tuan_maketprice);
                    break;
                case VIEW_TYPE_TAOCAN:
                    taocanViewHolder = (TaocanViewHolder) convertView.getTag(R.id.taocan_coverimage);
                    break;
                case VIEW_TYPE_CASE:
                    caseHolder = (CaseViewHolder) convertView.getTag(R.id.select_case_coverimage);
                    break;
            }
        }

        switch (viewType) {
            case VIEW_TYPE_TUAN:
                holder.nameText.setText(unit.title);
                // The sale price is always shown. The struck-through market price below is added
                // only when the sale price is positive.
                holder.marketPriceText.setText("¥" + DecimalFormatter.format2(Double.valueOf(unit.salePrice)));
                if (unit.salePrice > 0) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    SpannableString orgPrice = new SpannableString("¥ " + DecimalFormatter.format2(Double.valueOf(unit.marketPrice)));
                    // The text is "¥ " followed by the formatted market price. Starting the strike
                    // at index 1 leaves the currency sign unstruck, while the size and colour
                    // spans cover the whole string from 0.
                    orgPrice.setSpan(new StrikethroughSpan(), 1, orgPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//删除线
                    orgPrice.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.parrot_text_size_hint)), 0, orgPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//文字大小
                    orgPrice.setSpan(new
                            ForegroundColorSpan(ContextCompat.getColor(context, R.color
                            .parrot_light_gray)), 0, orgPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.append(orgPrice);
                    holder.originPriceText.setVisibility(View.VISIBLE);
                    holder.originPriceText.setText(orgPrice);
                } else {
                    // INVISIBLE rather than GONE keeps the row's layout space, so rows with and
                    // without a market price line up. A recycled row must be reset here because
                    // the view may still show an older price.
                    holder.originPriceText.setVisibility(View.INVISIBLE);
                }
                // Loads the cover image on every bind, so a recycled row gets this unit's image. A
                // failed load shows the error drawable.
                Picasso.with(context).load(unit.imageUrl).error(b.a(R.drawable.placeholder_error)).into
                        (holder.coverImage);
                break;
            case VIEW_TYPE_TAOCAN:
                taocanViewHolder.nameText.setText(unit.title);
                taocanViewHolder.marketPriceText.setText("¥" + DecimalFormatter.format2(Double.valueOf(unit.salePrice)));
                // Same price rule as the priced row: the market price appears only when the sale
                // price is above zero.
                if (unit.salePrice > 0) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    SpannableString orgPrice = new SpannableString("¥ " + DecimalFormatter.format2(Double.valueOf(unit.marketPrice)));
                    orgPrice.setSpan(new StrikethroughSpan(), 1, orgPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//删除线
                    orgPrice.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.parrot_text_size_hint)), 0, orgPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//文字大小
                    orgPrice.setSpan(new
                            ForegroundColorSpan(ContextCompat.getColor(context, R.color
                            .parrot_light_gray)), 0, orgPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.append(orgPrice);
                    taocanViewHolder.originPriceText.setVisibility(View.VISIBLE);
                    taocanViewHolder.originPriceText.setText(orgPrice);
                } else {
                    taocanViewHolder.originPriceText.setVisibility(View.INVISIBLE);
                }
                taocanViewHolder.descText.setText(unit.desc);
                Picasso.with(context).load(unit.imageUrl).error(b.a(R.drawable.placeholder_error)).into
                        (taocanViewHolder.coverImage);
                break;
            // Case rows bind only the title, the description and the cover image.
            case VIEW_TYPE_CASE:
                caseHolder.nameText.setText(unit.title);
                caseHolder.descText.setText(unit.desc);
                Picasso.with(context).load(unit.imageUrl).error(b.a(R.drawable.placeholder_error)).into
                        (caseHolder.coverImage);
                break;
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return units.get(position);
    }

    @Override
    public int getCount() {
        return units.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when setUnits replaces the list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }
}
