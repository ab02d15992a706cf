/*
 * Shows the same country code list as NewSelectCountryCodeFragment but stores the choice instead
 * of returning it. onViewCreated reads the mark argument, opens the "homepage_passport" storage,
 * parses the bundled JSON asset, and builds a CountryCodeAdapter and an alphabet bar that jumps to
 * section headers. Tapping a country row writes its country and code under keys built from the
 * mark and then presses back, so the caller must read the stored values rather than an activity
 * result.
 */
package com.meituan.passport.country;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dianping.dppos.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.paladin.Paladin;
import com.meituan.passport.pojo.CountryCodeCategory;
import com.meituan.passport.utils.PassportThemeUtils;
import com.meituan.passport.utils.SpImportUtils;
import com.meituan.passport.view.QuickAlphabeticBar;

import java.io.InputStreamReader;
import java.util.List;

public class SelectCountryCodeFragment extends Fragment implements QuickAlphabeticBar.OnLetterTouchListener {

    private List<Integer> index;
    private List<CountryCodeCategory> countryCodeList;
    private ListView listView;
    private String[] letters;
    private QuickAlphabeticBar quickAlphabeticBar;

    private CIPStorageCenter cipStorageCenter;
    /**
     * Key prefix for the stored choice; stays null without arguments, and string concatenation
     * then gives keys such as "null_country".
     */
    private String mark;

    static {
        Paladin.record("2e9b9e4f2b4b9eedee21a70d7d0a9ff0");
    }

    public SelectCountryCodeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(Paladin.resolveResource(R.layout.passport_fragment_choose_country_code), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            mark = getArguments().getString("mark");
        }
        // Opened on each view creation and used later by the click handler, so it is set before
        // any click can arrive.
        cipStorageCenter = CIPStorageCenter.getInstance(getContext(),
                "homepage_passport", 2);
        SpImportUtils.importFromSharedPreferences(getContext(), "homepage_passport",
                "passport");

        listView = (ListView) view.findViewById(R.id.passport_ccc_list_view);

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        ImageView closeButton = (ImageView) view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(SelectCountryCodeBackListener.create(this));
        // The close icon uses the icon tint color here, while the alphabet bar below uses the
        // theme color.
        ImageViewCompat.setImageTintList(closeButton, ColorStateList.valueOf(PassportThemeUtils.getIconTintColor(getContext())));
        PassportThemeUtils.setStatusBar(getActivity(), null);

        praseCountryCodes();
        CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(getContext());
        countryCodeAdapter.setCategories(countryCodeList);
        // 只为触发 sectionPositions 的初始化
        countryCodeAdapter.getCount();
        // Same list object the adapter fills, so index.get(i) is the row of section i's header.
        index = countryCodeAdapter.getSectionPositions();
        listView.setAdapter(countryCodeAdapter);


        quickAlphabeticBar = (QuickAlphabeticBar) view.findViewById(R.id.passport_ccc_quick_alphabetic_bar);
        quickAlphabeticBar.setTextSizeAndColor(PassportThemeUtils.getThemeColor(getContext()), 22);
        quickAlphabeticBar.setAlphas(letters);
        quickAlphabeticBar.setOnTouchingLetterChangedListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are TextViews, so only country rows reach the storage writes.
                if (view instanceof LinearLayout) {

                    Object tag = view.getTag();
                    if (tag != null && tag instanceof CountryCodeCategory.CountryAndCode) {
                        CountryCodeCategory.CountryAndCode countryAndCode = (CountryCodeCategory.CountryAndCode) tag;

                        // With mark "pay" the keys are "pay_country" and "pay_code".
                        cipStorageCenter.putString(mark + "_country", countryAndCode.country);
                        cipStorageCenter.putString(mark + "_code", countryAndCode.code);
                        // Leaves only after both values are written.
                        getActivity().onBackPressed();
                    }

                }
            }
        });
    }

    /**
     * Reads the asset as UTF-8, lets Gson map it to categories, and takes one letter per category.
     * Failures are swallowed, and on the first attempt they leave countryCodeList and letters
     * null; the reader is closed in finally either way.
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


            // letters is only built for a non-empty list; otherwise the alphabet bar receives
            // null.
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
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * No action when the touch leaves the alphabet bar.
     */
    @Override
    public void onActionUp() {

    }

    @Override
    public void onTouchingLetterChanged(final int index) {
        // Touching letter i selects the header row of section i, for example row 4 when header
        // positions are [0, 4].
        listView.setSelection(this.index.get(index));
    }
}
