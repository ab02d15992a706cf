/*
 * Keeps an ordered registry of big-smiley categories. Each category name maps to a string-array
 * resource of names, a typed-array resource of icons, an image type string and a tab icon.
 * Categories are registered with addBigSmileys and looked up by name or by list position. Name
 * lookups resolve the resources through the stored Context on every call.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BigSmileysCenter {
    private Context context;

    /**
     * Registration order. Position-based lookups such as getCategory and getTabIcon(int) index
     * into this list.
     */
    private List<String> categories = new ArrayList<String>();

    private HashMap<String, Integer> textsMap = new HashMap<String, Integer>();
    private HashMap<String, Integer> iconsMap = new HashMap<String, Integer>();
    private HashMap<String, String> typeMap = new HashMap<>();
    private HashMap<String, Integer> smileysTabIconMap = new HashMap<String, Integer>();

    public BigSmileysCenter(Context context) {
        this.context = context;
    }

    public void addBigSmileys(String category, int smileysTabIcon, int textArrayId, int iconArrayId, String type) {
        // A category that is already present is ignored, so the first registration's resource ids
        // win and later calls cannot change them.
        if (!categories.contains(category)) {
            categories.add(category);
            textsMap.put(category, textArrayId);
            iconsMap.put(category, iconArrayId);
            typeMap.put(category, type);
            smileysTabIconMap.put(category, smileysTabIcon);
        }
    }

    public List<String> getTexts(String category) {
        // The category must have been registered. Otherwise get returns null, and unboxing it into
        // an int throws NullPointerException; getTabIcon(String) behaves the same way.
        int textId = textsMap.get(category);
        return Arrays.asList(context.getResources().getStringArray(textId));
    }

    public List<Integer> getIcons(String category) {
        int iconArrayId = iconsMap.get(category);
        TypedArray ar = context.getResources().obtainTypedArray(iconArrayId);
        int len = ar.length();
        List<Integer> smileyIcons = new ArrayList<Integer>();

        for(int i=0;i<len;i++) {
            // An entry that is not a resource reference yields 0, the default passed here.
            smileyIcons.add(ar.getResourceId(i, 0));
        }

        // Recycling releases the TypedArray; the ids have already been copied into the returned
        // list.
        ar.recycle();
        return smileyIcons;
    }

    public String getImageType(String category) {
        return typeMap.get(category);
    }

    public List<String> getCategories() {
        return categories;
    }

    public String getCategory(int position) {
        return categories.get(position);
    }

    public int getCategoryCount() {
        return categories.size();
    }

    public int getTabIcon(int position) {
        return getTabIcon(getCategory(position));
    }

    public int getTabIcon(String category) {
        return smileysTabIconMap.get(category);
    }
}
