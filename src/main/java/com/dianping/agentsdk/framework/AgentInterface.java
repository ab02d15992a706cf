package com.dianping.agentsdk.framework;

import android.os.Bundle;

/**
 * One module (agent) of a Shield page. The page creates it from its configuration under a key (its
 * host name), starts it with onCreate and ends it with onDestroy.
 */
public interface AgentInterface {
    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    String getHostName();

    void setHostName(String hostName);
}
