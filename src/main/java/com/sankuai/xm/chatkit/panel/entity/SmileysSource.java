/*
 * Maps smiley codes to icons and optional display names. ResSource reads a code string array and a
 * typed array of drawable ids from Android resources. DrawableSource takes parallel arrays
 * directly. Each implementation builds its code-to-Wrapper map once in its constructor. Lookups
 * return null for a code that is not in the map, and getCodes returns the stored array itself
 * rather than a copy.
 */
package com.sankuai.xm.chatkit.panel.entity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.sankuai.xm.chatkit.util.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

public interface SmileysSource {

    /**
     * The returned codes are the keys that getDrawable and getName accept.
     */
    String[] getCodes();

    Drawable getDrawable(String code);

    String getName(String code);

    class ResSource implements SmileysSource {

        private String[]                        mCodes;

        private String[]                        mNames;

        private int[]                           mIconIds;

        private Map<String, Wrapper<Integer, String>> mMap;

        private Context                         mContext;

        public ResSource(Context context, int codesResid, int iconsResid) {
            this(context, codesResid, iconsResid, 0);
        }

        /**
         * A namesResid of 0 or less skips names, so getName then returns null for every code. The
         * code array, and the name array when present, must each match the icon array's length.
         */
        public ResSource(Context context, int codesResid, int iconsResid, int namesResid) {
            // Only the application context is kept, so the source does not hold on to a
            // shorter-lived context.
            mContext = context.getApplicationContext();
            mCodes = mContext.getResources().getStringArray(codesResid);
            if (namesResid > 0) {
                mNames = mContext.getResources().getStringArray(namesResid);
            }
            TypedArray ar = context.getResources().obtainTypedArray(iconsResid);
            int len = ar.length();

            CollectionUtils.checkNotEmptyAndSameLength(mCodes, len);
            boolean isNamesEmpty = CollectionUtils.isEmpty(mNames);
            if (!isNamesEmpty) {
                CollectionUtils.checkNotEmptyAndSameLength(mNames, len);
            }

            mIconIds = new int[len];
            mMap = new HashMap<>(len);
            // Entry i pairs codes[i] with the i-th icon id and, when names exist, names[i]. A
            // duplicate code overwrites its earlier entry, so the map can hold fewer entries than
            // there are codes. An icon item that is not a resource gives id 0.
            for (int i = 0; i < len; i++) {
                mIconIds[i] = ar.getResourceId(i, 0);
                mMap.put(mCodes[i], new Wrapper<>(mIconIds[i], isNamesEmpty ? null : mNames[i]));
            }
            // The ids are plain ints, so they stay usable after the typed array is recycled here.
            ar.recycle();
        }

        @Override
        public String[] getCodes() {
            return mCodes;
        }

        @Override
        public Drawable getDrawable(String code) {
            Wrapper<Integer, String> tuple = mMap.get(code);
            // The drawable is loaded again from the stored resource id on every call; only the id
            // is cached.
            return tuple == null ? null : mContext.getResources().getDrawable(tuple.icon);
        }

        @Override
        public String getName(String code) {
            Wrapper<Integer, String> tuple = mMap.get(code);

            return tuple == null ? null : tuple.name;
        }
    }

    class DrawableSource implements SmileysSource {

        private final String[] mCodes;
        private final String[] mNames;
        private final Drawable[] mIcons;
        private Map<String, Wrapper<Drawable, String>> mMap;

        public DrawableSource(String[] codes, Drawable[] icons) {
            this(codes, icons, null);
        }

        /**
         * The arrays are stored by reference. Later changes to the caller's codes array show up in
         * getCodes but not in the map built below.
         */
        public DrawableSource(String[] codes, Drawable[] icons, String[] names) {
            mCodes = codes;
            mIcons = icons;
            mNames = names;

            // Codes and icons must be non-empty and of equal length, and names are checked against
            // codes only when given. For example, three codes with two icons fail here.
            CollectionUtils.checkNotEmptyAndSameLength(mCodes, mIcons);
            boolean isNameEmpty = CollectionUtils.isEmpty(mNames);
            if (!isNameEmpty) {
                CollectionUtils.checkNotEmptyAndSameLength(mCodes, mNames);
            }

            int len = mCodes.length;
            mMap = new HashMap<>(len);
            for (int i = 0; i < len; i++) {
                // For a repeated code, the last index wins.
                mMap.put(mCodes[i], new Wrapper<>(mIcons[i], isNameEmpty ? null : mNames[i]));
            }
        }

        @Override
        public String[] getCodes() {
            return mCodes;
        }

        @Override
        public Drawable getDrawable(String code) {
            Wrapper<Drawable, String> tuple = mMap.get(code);
            return tuple == null ? null : tuple.icon;
        }

        @Override
        public String getName(String code) {
            Wrapper<Drawable, String> tuple = mMap.get(code);
            return tuple == null ? null : tuple.name;
        }
    }

}
