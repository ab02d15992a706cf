/*
 * Loads an emoji catalog from the app's assets once, at class initialization, and turns bracketed
 * tags into drawables. The static block parses emoji/emoji.xml through EntryLoader, which fills a
 * tag-to-Entry map, an ordered list of the default catalog's emoticons and a map from sticker tags
 * with "[MT" removed to their full tags; the list is then padded to a multiple of 20. Callers find
 * tags in text with getPattern, then call getDrawable, which decodes the bitmap from assets on a
 * cache miss and keeps it in a shared LRU cache keyed by asset path. All state is static and is
 * not reloaded after initialization.
 */
package com.dianping.parrot.kit.commons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.util.Xml;

import com.meituan.android.paladin.b;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Manager to display emoji image.
 */
public class EmojiManager {
    private static final String EMOT_DIR = "emoji/";
    private static final String Sticker_DIR = "sticker/";
    /**
     * Default-catalog entries in XML order, followed by blank padding entries; the index taken by
     * getDisplayText and getDisplayDrawable is a position in this list.
     */
    private static final List<Entry> mDefaultEntries;
    /**
     * Every emoticon and sticker keyed by its tag; a later element with the same tag replaces the
     * earlier one.
     */
    private static final Map<String, Entry> mText2Entry;
    /**
     * Sticker tag with "[MT" replaced by "[" mapped to the full tag, e.g. the key "[abc]" maps to
     * "[MTabc]".
     */
    private static final Map<String, String> mTtickerTagMap;
    /**
     * LruCache counts entries here because sizeOf is not overridden, so up to 1024 bitmaps are
     * kept.
     */
    private static final int CACHE_MAX_SIZE = 1024;
    private static Pattern mPattern;
    private static LruCache<String, Bitmap> mDrawableCache;

    static {
        b.a("e336759775b1d9fa33745a6fbba07a85");
        mDefaultEntries = new ArrayList<Entry>();
        mText2Entry = new HashMap<String, Entry>();
        mTtickerTagMap = new HashMap<String, String>();

        // Runs during class initialization, so BellEmotionKit.getContext() must already return a
        // context whose assets can be opened; a missing or unparsable file only prints a stack
        // trace and leaves the tables empty or partly filled.
        load(BellEmotionKit.getContext(), "emoji/emoji.xml");
        mPattern = makePattern();

        mDrawableCache = new LruCache<String, Bitmap>(CACHE_MAX_SIZE) {
            @Override
            protected void entryRemoved(boolean evicted, String key,
                                        Bitmap oldValue, Bitmap newValue) {
                // Recycles a bitmap when it is evicted, removed or replaced by a different bitmap;
                // putting the same bitmap again under its key skips recycling because old and new
                // are the same object.
                if (oldValue != newValue) {
                    oldValue.recycle();
                }
            }
        };
    }

    public static final int getDisplayCount() {
        return mDefaultEntries.size();
    }

    public static final Drawable getDisplayDrawable(Context context, int index) {
        String text = null;
        // Out-of-range indexes give null; padding slots have empty text, which getDrawable
        // rejects, so they give null too.
        if (index >= 0 && index < mDefaultEntries.size()) {
            text = mDefaultEntries.get(index).text;
        }
        return (text != null ? getDrawable(context, text) : null);
    }

    public static final String getDisplayText(int index) {
        if (index >= 0 && index < mDefaultEntries.size()) {
            return mDefaultEntries.get(index).text;
        }

        return null;
    }

    public static final Drawable getDrawable(Context context, String text) {
        final Entry entry = mText2Entry.get(text);

        if (entry != null && !TextUtils.isEmpty(entry.text)) {
            Bitmap emoji = mDrawableCache.get(entry.assetPath);
            // On a miss the bitmap is decoded and cached by loadAssetBitmap; if decoding fails
            // nothing is cached, so the next call tries again.
            if (emoji == null) {
                emoji = loadAssetBitmap(context, entry.assetPath);
            }
            // A new BitmapDrawable is built on every call, while cache hits share one Bitmap
            // object between those drawables.
            return new BitmapDrawable(context.getResources(), emoji);
        }

        return null;
    }

    /**
     * load Asset bitmap
     */
    private static Bitmap loadAssetBitmap(Context context, String assetPath) {
        InputStream ins = null;
        try {
            Resources resources = context.getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();

            // Obtains the bitmap that fits the screen automatically.
            options.inDensity = DisplayMetrics.DENSITY_HIGH;
            // Images are treated as drawn for DENSITY_HIGH (240 dpi) and scaled to the device
            // density; e.g. a 48-pixel image decodes to 96 pixels on a 480 dpi screen.
            options.inScreenDensity = resources.getDisplayMetrics().densityDpi;
            options.inTargetDensity = resources.getDisplayMetrics().densityDpi;
            ins = context.getAssets().open(b.b(assetPath));
            final Bitmap emoji = BitmapFactory.decodeStream(ins, new Rect(), options);

            if (emoji != null) {
                // Cached under the unmodified asset path, the same key getDrawable looks up; an
                // IOException or a null decode returns null without caching.
                mDrawableCache.put(assetPath, emoji);
                return emoji;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    public static final Pattern getPattern() {
        return mPattern;
    }

    private static Pattern makePattern() {
        return Pattern.compile(patternOfDefault());
    }

    private static final void load(Context context, String assetName) {
        new EntryLoader().load(context, assetName);
        // 将列表填齐到可以被20整除的数量
        if ((mDefaultEntries.size() % 20) != 0) {
            // For 23 entries: 23 - 20 = 3 past the last full page, so 17 blank entries are added
            // to reach 40; an empty list stays empty.
            final int length = 20 - (mDefaultEntries.size() - (mDefaultEntries.size() / 20) * 20);
            for (int i = 0; i < length; i++) {
                mDefaultEntries.add(new Entry("", "", ""));
            }
        }
    }

    /**
     * 根据图片名称查找其所对应的标签
     *
     * @param imageName 表情图片名
     * @return 标签名 或空字符串
     */
    public static String getTagByImageName(String imageName) {
        if (imageName == null) {
            return "";
        }
        String name = "";
        // Linear scan over a HashMap, so if several entries share one file name (the same file in
        // different catalogs), which tag is returned is not fixed; no match gives "".
        for (Map.Entry<String, Entry> e : mText2Entry.entrySet()) {
            Entry entry = e.getValue();
            if (imageName.equals(entry.getImageName())) {
                name = entry.getText();
                break;
            }
        }
        return name;
    }


    /**
     * Returns the map field itself, so a caller's changes affect every later lookup.
     */
    public static Map<String, String> getmTtickerTagMap() {
        return mTtickerTagMap;
    }

    private static String patternOfDefault() {
        // Matches '[' then one or more non-bracket characters then ']', e.g. "[smile]" in
        // "hi[smile]"; in "[a[b]" only "[b]" matches.
        return "\\[[^\\[\\]]+\\]";
    }

    /**
     * SAX handler that fills the static tables; catalog holds the Title of the enclosing Catalog
     * element so each Emoticon or Sticker can build its asset path.
     */
    private static class EntryLoader extends DefaultHandler {
        private String catalog = "";

        void load(Context context, String assetName) {

            InputStream ins = null;
            try {
                ins = context.getAssets().open(b.b(assetName));
                Xml.parse(ins, Xml.Encoding.UTF_8, this);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } finally {
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            switch (localName) {
                case "Catalog":
                    catalog = attributes.getValue(uri, "Title");
                    break;
                case "Emoticon": {
                    final String tag = attributes.getValue(uri, "Tag");
                    final String file = attributes.getValue(uri, "File");
                    final Entry entry = new Entry(tag, EMOT_DIR + catalog + "/" + file, file);
                    mText2Entry.put(entry.text, entry);
                    if (catalog.equals("default")) {
                        mDefaultEntries.add(entry);
                    }
                }
                break;
                case "Sticker": {
                    final String tag = attributes.getValue(uri, "Tag");
                    final String file = attributes.getValue(uri, "File");
                    final Entry entry = new Entry(tag, Sticker_DIR + catalog + "/" + file, file);
                    mText2Entry.put(entry.text, entry);
                    // Stickers go into the tag map and this tag table but never into the display
                    // list.
                    mTtickerTagMap.put(tag.replace("[MT", "["), tag);
                }
                break;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            if (localName.equals("Catalog")) {
                // Reset so elements after a Catalog closes are not filed under it; such elements
                // get an empty catalog segment, like "emoji//a.png".
                catalog = "";
            }
        }
    }

    /**
     * One tag: its text, its asset path used as the cache key, and the bare file name that
     * getTagByImageName matches.
     */
    private static class Entry {
        String text;
        String assetPath;
        String imageName;

        public Entry(String txt, String assultPath, String file) {
            super();
            this.text = txt;
            this.assetPath = assultPath;
            this.imageName = file;
        }

        public String getAssetPath() {
            return assetPath;
        }

        public String getText() {
            return text;
        }

        public String getImageName() {
            return imageName;
        }
    }
}
