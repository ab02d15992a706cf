/*
 * Shows the country calling code picker and hands the choice back to the calling activity as a
 * result. initViews hides the action bar, parses the bundled JSON asset into categories and
 * letters, feeds the categories to a CountryCodeAdapter, and wires an alphabet bar whose letter
 * index selects the matching header row. Tapping a country row reads the CountryAndCode tag set by
 * the adapter and finishes the activity with RESULT_OK and the extras "country_desc" and
 * "country_code".
 */
package com.meituan.passport.country;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dianping.dppos.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.paladin.Paladin;
import com.meituan.passport.BasePassportFragment;
import com.meituan.passport.pojo.CountryCodeCategory;
import com.meituan.passport.utils.PassportThemeUtils;
import com.meituan.passport.view.QuickAlphabeticBar;

import java.io.InputStreamReader;
import java.util.List;

public class NewSelectCountryCodeFragment extends BasePassportFragment implements QuickAlphabeticBar.OnLetterTouchListener {

    /**
     * Header row positions shared with the adapter; entry i is where section i starts.
     */
    private List<Integer> index;
    private List<CountryCodeCategory> countryCodeList;
    private ListView listView;
    /**
     * One letter per parsed category, in file order; null if parsing failed or gave an empty list.
     */
    private String[] letters;
    private QuickAlphabeticBar quickAlphabeticBar;

    static {
        Paladin.record("375d67a33851e6c5bf21aa37e92ae9df");
    }

    public NewSelectCountryCodeFragment() {
    }

    @Override
    protected int getLayoutId() {
        return Paladin.resolveResource(R.layout.passport_fragment_choose_country_code);
    }

    @Override
    protected void initVaribles(final Bundle arg) {
    }

    @Override
    protected void initViews(final View view, final Bundle arg) {
        listView = (ListView) view.findViewById(R.id.passport_ccc_list_view);

        // The cast assumes the host is an AppCompatActivity.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        ImageView closeButton = (ImageView) view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(NewSelectCountryCodeBackListener.create(this));
        ImageViewCompat.setImageTintList(closeButton, ColorStateList.valueOf(PassportThemeUtils.getThemeColor(getContext())));
        PassportThemeUtils.setStatusBar(getActivity(), null);

        // Must run before the adapter is built; if reading or parsing fails, countryCodeList stays
        // null and the adapter reports zero rows.
        praseCountryCodes();
        CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(getContext());
        countryCodeAdapter.setCategories(countryCodeList);
        // 只为触发 sectionPositions 的初始化
        countryCodeAdapter.getCount();
        // This is the adapter's own list object, filled by the getCount call above.
        index = countryCodeAdapter.getSectionPositions();
        listView.setAdapter(countryCodeAdapter);


        quickAlphabeticBar = (QuickAlphabeticBar) view.findViewById(R.id.passport_ccc_quick_alphabetic_bar);
        quickAlphabeticBar.setTextSizeAndColor(PassportThemeUtils.getThemeColor(getContext()), 22);
        quickAlphabeticBar.setAlphas(letters);
        quickAlphabeticBar.setOnTouchingLetterChangedListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are TextViews, so only country rows pass this check.
                if (view instanceof LinearLayout) {

                    Object tag = view.getTag();
                    if (tag != null && tag instanceof CountryCodeCategory.CountryAndCode) {
                        CountryCodeCategory.CountryAndCode countryAndCode = (CountryCodeCategory.CountryAndCode) tag;

                        String country = countryAndCode.country;
                        String code = countryAndCode.code;

                        // getActivity returns null once the fragment is detached, and then no
                        // result is set.
                        if (getActivity() != null) {
                            Intent intent = new Intent();
                            intent.putExtra("country_desc", country);
                            intent.putExtra("country_code", code);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the asset as UTF-8, lets Gson map it to a list of categories, and copies each
     * category's letter into letters. Any exception is swallowed, leaving the fields as they were;
     * the reader is closed in finally either way.
     */
    private void praseCountryCodes() {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(
                    getContext().getAssets().open(Paladin.resolveAsset("passport_country_code.json")), "UTF-8");

            JsonParser jsonParser = new JsonParser();
            JsonElement jsonElement = jsonParser.parse(isr);
            Gson gson = new Gson();
            countryCodeList = gson.fromJson(jsonElement, new TypeToken<List<CountryCodeCategory>>() {
            }.getType());


            if (countryCodeList != null && countryCodeList.size() > 0) {
                letters = new String[countryCodeList.size()];
                for (int i = 0; i < countryCodeList.size(); i++) {
                    String letter;
                    CountryCodeCategory favorite = countryCodeList.get(i);
                    letter = favorite.letter;
                    letters[i] = letter;
                }
            }
        } catch (Exception e) {

        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Nothing to do when the finger leaves the alphabet bar.
     */
    @Override
    public void onActionUp() {

    }

    @Override
    public void onTouchingLetterChanged(int index) {
        // Uses the letter's index as a section number: with header positions [0, 4], touching the
        // second letter selects row 4.
        listView.setSelection(this.index.get(index));
    }
}
