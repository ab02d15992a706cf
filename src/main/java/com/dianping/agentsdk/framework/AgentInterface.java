package com.dianping.agentsdk.framework;

import android.os.Bundle;

/**
 * One module (agent) of a Shield page. The page creates it from its configuration under a key (its
 * host name), starts it with onCreate, tells it when the page shows, hides and stops, and ends it
 * with onDestroy; its section cell, if it has one, is laid out in its slot.
 */
public interface AgentInterface {
    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onStop();

    SectionProvider getSectionCellInterface();

    void onDestroy();

    String getHostName();

    void setHostName(String hostName);
}
