package com.dianping.shield.dynamic.agent.node;

import com.dianping.shield.dynamic.protocols.DynamicViewItemsHolderInterface;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A part of a dynamic module (a section, a row, a view) updated in two passes: diff reads the
 * module's new info and adds the views whose data must be computed again to the list; once the
 * engine has computed them, onComputingComplete takes the results in. Its id is its identifier in
 * the module's info.
 */
public interface DynamicDiff extends DynamicViewItemsHolderInterface {
    void diff(JSONObject newInfo, ArrayList<ComputeUnit> diffResult);

    void onComputingComplete();

    String getId();

    /** Read before diff, when a part needs the whole new info first; most need nothing. */
    default void prepareDiff(JSONObject newInfo) {
    }
}
