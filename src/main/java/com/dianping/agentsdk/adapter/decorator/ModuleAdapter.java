/*
 * Section adapter that also reports row modules and whether to join the previous module.
 */
package com.dianping.agentsdk.adapter.decorator;

public interface ModuleAdapter extends SectionAdapter {

    int getModuleIndex(int position);

    boolean attachToPrevious();

}
