/*
 * Feeds CellHotZoneAdapter hand-built node lists and hot-zone maps, and records what the bound
 * CellFeature is told after onScrollDirection. Each test links a CellRecord to its sections and
 * each ShieldRow to its section. It wraps every row in a CellNode and exposes the nodes through a
 * NodeDataSource whose positions follow the flat row order. Hot zones are written directly into
 * adapter.extraInfos.hotZones, keyed by that flat position, rather than measured from a scroll.
 * The feature's watched CellInfos decide which positions reach it.
 */
package com.dianping.shield.node.adapter;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.dianping.shield.entity.CellInfo;
import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.feature.CellFeature;
import com.dianping.shield.node.adapter.hotzone.CellHotZone;
import com.dianping.shield.node.adapter.hotzone.HotZoneLocation;
import com.dianping.shield.node.adapter.status.StatusHost;
import com.dianping.shield.node.cellnode.CellNode;
import com.dianping.shield.node.cellnode.CellRecord;
import com.dianping.shield.node.cellnode.ShieldRow;
import com.dianping.shield.node.cellnode.ShieldSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An agent that watches a range of its cells (first and last cell) is told, after a scroll, which
 * of those cells lie at the page's hot zones, and of no cell outside the range.
 */
@RunWith(RobolectricTestRunner.class)
public class NodeAdaptersTest {

    @Test
    public void onlyTheWatchedCellsAtTheHotZonesAreReported() {
        // one section of 5 rows
        CellRecord record = new CellRecord(null);
        // The record and section point at each other, and each row below points back to its
        // section.
        ShieldSection section = new ShieldSection();
        section.cell = record;
        record.sections.add(section);
        final ArrayList<CellNode> nodes = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            ShieldRow row = new ShieldRow();
            row.section = section;
            section.rows.add(row);
            nodes.add(new CellNode(row));
        }

        final ArrayList<String> told = new ArrayList<>();
        // The host rect is a fixed 480 by 800 area. The hot zones are set by hand below, not
        // measured against it.
        CellHotZoneAdapter adapter = new CellHotZoneAdapter(new StatusHost() {
            @Override
            public Rect getHostRect() {
                return new Rect(0, 0, 480, 800);
            }
        });
        // addUpdateListener does nothing because the node list never changes during the test.
        adapter.setDataSource(new NodeDataSource() {
            @Override
            public void addUpdateListener(AdapterUpdateListener listener) {
            }

            @Override
            public int getCount() {
                return nodes.size();
            }

            @Override
            public CellNode getItem(int position) {
                return nodes.get(position);
            }
        });
        // The adapter is enabled before the feature is bound and before any scroll is reported.
        adapter.setEnabled(true);
        adapter.bindFeature(new CellFeature() {
            // Rows 1 and 2 of section 0 are watched, and rows 0, 3 and 4 lie outside them.
            final ArrayList<CellInfo> watched = new ArrayList<>(Arrays.asList(
                    new CellInfo(0, 1, CellType.NORMAL), new CellInfo(0, 2, CellType.NORMAL)));

            @Override
            public ArrayList<CellInfo> getCellInfos() {
                return watched;
            }

            @Override
            public void onCellHotZoneChanged(ArrayList<CellHotZone> cellHotZones, ScrollDirection scrollDirection) {
                for (CellHotZone zone : cellHotZones) {
                    told.add(zone.cellInfo.row + ":" + zone.location);
                }
                // The direction is appended after the zones, so each call adds at least one entry,
                // and an empty zone list still shows that the callback ran.
                told.add(scrollDirection.name());
            }
        });

        // row 3, past the watched rows, at a hot zone: the agent hears of no cell
        adapter.extraInfos.hotZones.put(3, HotZoneLocation.BT_BT);
        // Position 3 is outside the watched rows, so the callback gets no zones and only UP is
        // recorded.
        adapter.onScrollDirection(ScrollDirection.UP);
        assertEquals("[UP]", told.toString());

        // row 0 wholly above the zone (a place the adapter does not report) and the watched row 2
        told.clear();
        adapter.extraInfos.hotZones.clear();
        // Position 0 lies outside the range and US_US is also not reported. Position 2 is watched,
        // so it comes through with BT_BE.
        adapter.extraInfos.hotZones.put(0, HotZoneLocation.US_US);
        adapter.extraInfos.hotZones.put(2, HotZoneLocation.BT_BE);
        adapter.onScrollDirection(ScrollDirection.DOWN);
        assertEquals("[2:BT_BE, DOWN]", told.toString());
    }

    @Test
    public void aSingleWatchedCellWatchesTheModuleFromItToItsEnd() {
        // two sections of 3 rows; the agent watches one cell only, row 1 of the first section
        CellRecord record = new CellRecord(null);
        // Positions 0 to 2 belong to the first section and 3 to 5 to the second, all under one
        // record.
        final ArrayList<CellNode> nodes = new ArrayList<>();
        for (int s = 0; s < 2; s++) {
            ShieldSection section = new ShieldSection();
            section.cell = record;
            record.sections.add(section);
            for (int i = 0; i < 3; i++) {
                ShieldRow row = new ShieldRow();
                row.section = section;
                section.rows.add(row);
                nodes.add(new CellNode(row));
            }
        }
        final ArrayList<String> told = new ArrayList<>();
        CellHotZoneAdapter adapter = new CellHotZoneAdapter(new StatusHost() {
            @Override
            public Rect getHostRect() {
                return new Rect(0, 0, 480, 800);
            }
        });
        adapter.setDataSource(new NodeDataSource() {
            @Override
            public void addUpdateListener(AdapterUpdateListener listener) {
            }

            @Override
            public int getCount() {
                return nodes.size();
            }

            @Override
            public CellNode getItem(int position) {
                return nodes.get(position);
            }
        });
        adapter.setEnabled(true);
        adapter.bindFeature(new CellFeature() {
            // With a single CellInfo, the range is expected to run from that cell to the module's
            // end, across the section boundary.
            final ArrayList<CellInfo> watched = new ArrayList<>(Arrays.asList(new CellInfo(0, 1, CellType.NORMAL)));

            @Override
            public ArrayList<CellInfo> getCellInfos() {
                return watched;
            }

            @Override
            public void onCellHotZoneChanged(ArrayList<CellHotZone> cellHotZones, ScrollDirection scrollDirection) {
                for (CellHotZone zone : cellHotZones) {
                    told.add(zone.cellInfo.section + "/" + zone.cellInfo.row + " " + zone.cellInfo.cellType + ":" + zone.location);
                }
            }
        });

        // row 0 of the second section, past the watched cell, is at the hot zone
        adapter.extraInfos.hotZones.put(3, HotZoneLocation.BT_BT);
        // Flat position 3 maps to section 1, row 0, which is reported as NORMAL with its location.
        // This feature records no direction.
        adapter.onScrollDirection(ScrollDirection.UP);
        assertEquals("[1/0 NORMAL:BT_BT]", told.toString());
    }
}
