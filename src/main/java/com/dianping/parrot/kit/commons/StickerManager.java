package com.dianping.parrot.kit.commons;

import android.content.Context;

import com.dianping.parrot.kit.commons.model.StickerCategory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sticker sets the app ships: each folder under assets/sticker/ is a set, its pictures the
 * stickers. Read once, on first use.
 */
public class StickerManager {

    private static final String STICKER_DIR = "sticker";
    private static StickerManager instance;

    private final List<StickerCategory> categories = new ArrayList<>();

    private StickerManager(Context context) {
        try {
            String[] names = context.getAssets().list(STICKER_DIR);
            if (names != null) {
                java.util.Set<String> seen = new java.util.HashSet<>();
                for (String entry : names) {
                    // a set is the first folder of each entry (some asset managers list nested paths)
                    String name = entry.contains("/") ? entry.substring(0, entry.indexOf('/')) : entry;
                    if (!seen.add(name)) {
                        continue;
                    }
                    String[] files = context.getAssets().list(STICKER_DIR + "/" + name);
                    if (files != null && files.length > 0) {
                        Arrays.sort(files);
                        categories.add(new StickerCategory(name, Arrays.asList(files)));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager(BellEmotionKit.getContext());
        }
        return instance;
    }

    public List<StickerCategory> getStickerCategories() {
        return categories;
    }
}
