/*
 * Supplies a section's agents as name-to-class maps, with the ahead and after ones kept in
 * insertion order, plus its API request and whether it should show.
 */
package com.dianping.base.app.loader.sectionloader;

import com.dianping.base.app.loader.CellAgent;
import com.dianping.dataservice.mapi.MApiRequest;

import java.util.HashMap;
import java.util.LinkedHashMap;

public interface SectionConfig {
    LinkedHashMap<String, Class<? extends CellAgent>> getAheadAgentList();

    LinkedHashMap<String, Class<? extends CellAgent>> getAfterAgentList();

    HashMap<String, Class<? extends CellAgent>> getAllAgentList();

    MApiRequest getAPIRequest();

    boolean shouldShow();
}
