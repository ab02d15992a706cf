package com.dianping.parrot.kit.album.collection;

import com.dianping.parrot.kit.album.entity.Item;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The photos chosen to send, in the order they were chosen.
 */
public class SelectedItemCollection {

    private final Set<Item> items = new LinkedHashSet<>();

    public boolean add(Item item) {
        return items.add(item);
    }

    public boolean remove(Item item) {
        return items.remove(item);
    }

    public boolean isSelected(Item item) {
        return items.contains(item);
    }

    public List<Item> asList() {
        return new ArrayList<>(items);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }
}
