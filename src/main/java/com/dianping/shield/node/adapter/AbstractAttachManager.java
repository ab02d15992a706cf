/*
 * Tracks, for each node of type T, its attach status and its position in two maps, and keeps an
 * ExtraInfoLists of head, content and tail view extra info plus hot zones. The host rectangle
 * comes from the StatusHost passed to the constructor, and subclasses decide how to react to
 * scroll direction. clearState empties both maps and the lists and puts count back to 1, creating
 * any of them that is null. The nested lists class clones into fresh containers, so adding to or
 * replacing in the copy leaves the source lists untouched, though both share the same element
 * objects.
 */
package com.dianping.shield.node.adapter;

import android.graphics.Rect;
import android.util.SparseArray;

import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.entity.ViewExtraInfo;
import com.dianping.shield.node.adapter.hotzone.HotZoneLocation;
import com.dianping.shield.node.adapter.status.StatusHost;
import com.dianping.shield.node.cellnode.AttachStatus;
import com.dianping.shield.preload.PreloadListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractAttachManager<T> implements StatusHost, PreloadListener, Cloneable {

    /**
     * Holds count head slots and count tail slots, a content list without duplicates, and hot
     * zones keyed by int; an offsetPos below zero counts as unset here.
     */
    static public class ExtraInfoLists implements Cloneable {
        public int count;
        public ArrayList<ViewExtraInfo> headInfos;
        public ArrayList<ViewExtraInfo> contentInfos;
        public ArrayList<ViewExtraInfo> tailInfos;
        public SparseArray<HotZoneLocation> hotZones;

        public ExtraInfoLists(int count) {
            this.count = count;
            headInfos = new ArrayList<>();
            contentInfos = new ArrayList<>();
            tailInfos = new ArrayList<>();
            hotZones = new SparseArray<>();
            resetLists();
        }

        /**
         * Content and hot zones end up empty, while head and tail are refilled with count new
         * ViewExtraInfo objects each, so updateHead and updateTail can index 0 to count - 1.
         */
        public void resetLists() {
            contentInfos.clear();
            headInfos.clear();
            tailInfos.clear();
            hotZones.clear();
            for (int i = 0; i < count; i++) {
                headInfos.add(new ViewExtraInfo());
                tailInfos.add(new ViewExtraInfo());
            }
        }

        /**
         * True only when no head, tail or content entry has offsetPos of 0 or more and no hot zone
         * key is 0 or more; null entries are skipped, so empty lists give true.
         */
        public boolean hasNoOffsets() {
            if (headInfos != null && headInfos.size() > 0) {
                for (int i = 0; i < headInfos.size(); i++) {
                    ViewExtraInfo info = headInfos.get(i);
                    if (info != null && info.offsetPos >= 0) {
                        return false;
                    }
                }
            }

            if (tailInfos != null && tailInfos.size() > 0) {
                for (int i = 0; i < tailInfos.size(); i++) {
                    ViewExtraInfo info = tailInfos.get(i);
                    if (info != null && info.offsetPos >= 0) {
                        return false;
                    }
                }
            }

            if (contentInfos != null && contentInfos.size() > 0) {
                for (int i = 0; i < contentInfos.size(); i++) {
                    ViewExtraInfo info = contentInfos.get(i);
                    if (info != null && info.offsetPos >= 0) {
                        return false;
                    }
                }
            }

            if (hotZones != null && hotZones.size() >= 0) {
                for (int i = 0; i < hotZones.size(); i++) {
                    int key = hotZones.keyAt(i);
                    if (key >= 0) {
                        return false;
                    }
                }
            }

            return true;
        }

        /**
         * Keeps the head entry nearest the start: an unset slot (offsetPos below 0) is always
         * replaced, otherwise the smaller offsetPos wins. With 5 stored, a new 3 replaces it and a
         * new 7 is dropped; a tie keeps the stored one.
         */
        void updateHead(int index, ViewExtraInfo consumedHeadExtraInfo) {
            if (headInfos.get(index).offsetPos < 0) {
                headInfos.set(index, consumedHeadExtraInfo);
            } else {
                if (headInfos.get(index).offsetPos > consumedHeadExtraInfo.offsetPos) {
                    headInfos.set(index, consumedHeadExtraInfo);
                }
            }

        }

        /**
         * contains uses equals, so an entry equal to one already present is not added twice.
         */
        void addContent(ViewExtraInfo consumedContentExtraInfo) {
            if (contentInfos.contains(consumedContentExtraInfo)) {
                return;
            }

            contentInfos.add(consumedContentExtraInfo);
        }

        /**
         * Mirror of updateHead that keeps the larger offsetPos: with 5 stored, 8 replaces it and 2
         * does not.
         */
        void updateTail(int index, ViewExtraInfo consumedTailExtraInfo) {
            if (tailInfos.get(index).offsetPos < 0) {
                tailInfos.set(index, consumedTailExtraInfo);
            } else {
                if(tailInfos.get(index).offsetPos < consumedTailExtraInfo.offsetPos){
                    tailInfos.set(index, consumedTailExtraInfo);
                }
            }
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            // super.clone already copies count; each list and the hot zones then get a new
            // container filled with the same element references.
            ExtraInfoLists listsClone = (ExtraInfoLists) super.clone();
            listsClone.headInfos = new ArrayList<>(this.headInfos.size());
            listsClone.headInfos.addAll(this.headInfos);

            listsClone.tailInfos = new ArrayList<>(this.tailInfos.size());
            listsClone.tailInfos.addAll(this.tailInfos);

            listsClone.contentInfos = new ArrayList<>(this.contentInfos.size());
            listsClone.contentInfos.addAll(this.contentInfos);

            listsClone.count = this.count;

            listsClone.hotZones = new SparseArray<>(this.hotZones.size());
            for (int i = 0; i < this.hotZones.size(); i++) {
                listsClone.hotZones.put(this.hotZones.keyAt(i), this.hotZones.valueAt(i));
            }

            return listsClone;
        }
    }

    /**
     * Starts with count 1, so one head slot and one tail slot exist.
     */
    protected ExtraInfoLists extraInfos = new ExtraInfoLists(1);
    protected HashMap<T, AttachStatus> attachStatuses = new HashMap<>();
    protected HashMap<T, Integer> positions = new HashMap<>();

    protected StatusHost statusHost;

    public AbstractAttachManager(StatusHost mHost) {
        this.statusHost = mHost;
    }

    @NotNull
    @Override
    public Rect getHostRect() {
        return statusHost.getHostRect();
    }

    /**
     * Clears only the statuses; positions keep their entries.
     */
    public void clearStatuses() {
        attachStatuses.clear();
    }

    abstract public void onScrollDirection(ScrollDirection direction);

    @Override
    public void onDestroy() {

    }

    @Override
    public void clearState() {
        //reset info
        if (attachStatuses != null) {
            attachStatuses.clear();
        } else {
            attachStatuses = new HashMap<>();
        }

        if (positions != null) {
            positions.clear();
        } else {
            positions = new HashMap<>();
        }

        // Clears the lists in place without calling resetLists, so head and tail stay empty until
        // resetLists refills them.
        if (extraInfos != null) {
            extraInfos.contentInfos.clear();
            extraInfos.headInfos.clear();
            extraInfos.tailInfos.clear();
            extraInfos.hotZones.clear();
            extraInfos.count = 1;
        } else {
            extraInfos = new ExtraInfoLists(1);
        }

    }
}
