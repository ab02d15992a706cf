package com.dianping.shield;

import com.dianping.shield.framework.ShieldConfigInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a page's module keys, in groups, into the agents registered under them. Keys with no agent
 * are left out; so are groups left empty.
 */
public class AgentConfigParser {

    public static ArrayList<ArrayList<ShieldConfigInfo>> getShieldConfig(List<ArrayList<String>> keyGroups) {
        ArrayList<ArrayList<ShieldConfigInfo>> result = new ArrayList<ArrayList<ShieldConfigInfo>>();
        if (keyGroups == null) {
            return result;
        }
        for (ArrayList<String> keys : keyGroups) {
            if (keys == null) {
                continue;
            }
            ArrayList<ShieldConfigInfo> group = new ArrayList<ShieldConfigInfo>();
            for (String key : keys) {
                ShieldConfigInfo info = AgentsRegisterMapping.getInstance().getAgent(key);
                if (info != null) {
                    group.add(info);
                }
            }
            if (!group.isEmpty()) {
                result.add(group);
            }
        }
        return result;
    }
}
