/*
 * Flattens lettered country categories into ListView rows: each category with at least one country
 * gives a header row followed by one row per country, and empty categories give none. getCount
 * computes the row total and the header positions once. getItemId, getItemViewType and getView map
 * a row back to its section through those positions, so setCategories must come first. Country
 * rows carry their CountryAndCode as the view tag for click handlers.
 */
package com.meituan.passport.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.Paladin;
import com.meituan.passport.pojo.CountryCodeCategory;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeAdapter extends BaseAdapter {

    private List<CountryCodeCategory> categories;

    /**
     * Row of each header, counting only non-empty categories; list index i is the section number.
     */
    private List<Integer> sectionPositions;

    /**
     * 0 means not yet counted, so getCount counts while it is 0.
     */
    private int itemCount = 0;

    private LayoutInflater inflater;

    static {
        Paladin.record("0675505a5a0317edd5b8b84d901ea5e2");
    }

    public CountryCodeAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCategories(List<CountryCodeCategory> categories) {
        this.categories = categories;
        this.sectionPositions = new ArrayList<>();
    }

    public List<Integer> getSectionPositions() {
        if (sectionPositions.size() == 0) {
            getCount(); // 为了触发 sectionPositions 初始化
        }
        return sectionPositions;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        if (itemCount != 0) {
            return itemCount;
        }
        if (categories == null) {
            return itemCount;
        }
        // Categories of 3, 0 and 2 countries give header positions [0, 4] and 7 rows.
        for (CountryCodeCategory category : categories) {
            if (category.countries != null && category.countries.size() != 0) {
                sectionPositions.add(itemCount);
                itemCount = itemCount + 1 + category.countries.size();
            }
        }
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Gives the section number: the first header past the position marks the next section, so
        // the answer is one before it. With headers [0, 4], position 2 stops at 4 and returns 0,
        // while position 5 passes all headers and falls through to 1.
        for (int i = 0; i < sectionPositions.size(); i++) {
            if (sectionPositions.get(i) > position) {
                return i - 1;
            }
        }
        return sectionPositions.size() - 1;
    }

    @Override
    public int getItemViewType(int position) {
        long section = getItemId(position);
        int sectionPos = position - sectionPositions.get((int) section);
        // Offset 0 in a section is the header, type 0; any other offset is a country, type 1.
        return sectionPos == 0 ? 0 : 1;
    }

    private CountryCodeCategory getSectionCategory(int section) {
        for (CountryCodeCategory category : categories) {
            // Because of the short-circuit, section only counts down on non-empty categories,
            // matching how getCount numbers sections.
            if (category.countries != null && category.countries.size() != 0 && section-- == 0) {
                return category;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        long section = getItemId(position);
        int sectionPos = position - sectionPositions.get((int) section);
        if (convertView == null) {
            if(viewType == 0) {
                convertView = inflater.inflate(Paladin.resolveResource(R.layout.passport_select_country_textview), parent, false);
            } else {
                convertView = inflater.inflate(Paladin.resolveResource(R.layout.passport_select_country_item), parent, false);
            }
        }


        if (viewType == 0 && convertView instanceof TextView) {
            CountryCodeCategory countryCodeCategory = getSectionCategory((int) section);
            ((TextView) convertView).setText(countryCodeCategory.letter);
        } else if (convertView instanceof LinearLayout) {

            // Offset 1 is the first country, hence sectionPos - 1.
            CountryCodeCategory.CountryAndCode countryAndCode = getSectionCategory((int) section).countries.get(sectionPos - 1);

            TextView countryTv = (TextView) convertView.findViewById(R.id.passport_country);
            String country = countryAndCode.country;
            countryTv.setText(country);

            TextView codeTv = (TextView) convertView.findViewById(R.id.passport_code);
            String code = countryAndCode.code;
            codeTv.setText(code);

            convertView.setTag(countryAndCode);
        }

        return convertView;
    }
}
