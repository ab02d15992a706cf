/*
 * A LinkedHashSet keeps the choices unique by Item id and in insertion order. Adding the same
 * photo twice returns false and the photo keeps its first place. State is saved as four parallel
 * arrays, one per Item field, and onCreate rebuilds the set from them in the same order. The
 * Context given to the constructor is not kept.
 */
package com.dianping.parrot.kit.album.collection;

import android.content.Context;
import android.os.Bundle;

import com.dianping.parrot.kit.album.entity.Item;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The photos chosen to send, in the order they were chosen.
 */
public class SelectedItemCollection {

    private static final String STATE_SELECTION = "state_selection";

    private final Set<Item> items = new LinkedHashSet<>();

    public SelectedItemCollection(Context context) {
    }

    /** Takes back the photos chosen before the screen was recreated. */
    public void onCreate(Bundle savedInstanceState) {
        // There is no saved bundle on first creation, so there is nothing to restore.
        if (savedInstanceState == null) {
            return;
        }
        long[] ids = savedInstanceState.getLongArray(STATE_SELECTION + "_id");
        String[] paths = savedInstanceState.getStringArray(STATE_SELECTION + "_path");
        String[] widths = savedInstanceState.getStringArray(STATE_SELECTION + "_width");
        String[] heights = savedInstanceState.getStringArray(STATE_SELECTION + "_height");
        // If any of the four arrays is missing, nothing is restored. The arrays are read at the
        // same index, so they must be of equal length, as onSaveInstanceState writes them.
        if (ids != null && paths != null && widths != null && heights != null) {
            for (int i = 0; i < ids.length; i++) {
                items.add(new Item(ids[i], paths[i], widths[i], heights[i]));
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Takes an ordered copy so that index i lines up across the four arrays.
        List<Item> list = asList();
        long[] ids = new long[list.size()];
        String[] paths = new String[list.size()];
        String[] widths = new String[list.size()];
        String[] heights = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ids[i] = list.get(i).id;
            paths[i] = list.get(i).path;
            widths[i] = list.get(i).getWidth();
            heights[i] = list.get(i).getHeight();
        }
        outState.putLongArray(STATE_SELECTION + "_id", ids);
        outState.putStringArray(STATE_SELECTION + "_path", paths);
        outState.putStringArray(STATE_SELECTION + "_width", widths);
        outState.putStringArray(STATE_SELECTION + "_height", heights);
    }

    public boolean add(Item item) {
        // Returns false when an Item with the same id is already chosen.
        return items.add(item);
    }

    public boolean remove(Item item) {
        return items.remove(item);
    }

    public boolean isSelected(Item item) {
        return items.contains(item);
    }

    public List<Item> asList() {
        // Returns a copy, so changing the list does not change the selection.
        return new ArrayList<>(items);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }
}
