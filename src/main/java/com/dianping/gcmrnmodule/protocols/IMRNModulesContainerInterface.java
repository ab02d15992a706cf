/*
 * Declares one lookup that returns a map from string keys to module container wrapper views.
 */
package com.dianping.gcmrnmodule.protocols;

import com.dianping.gcmrnmodule.wrapperviews.containers.modulecontainer.MRNModuleModuleContainerWrapperView;

import java.util.Map;

public interface IMRNModulesContainerInterface {
    Map<String, MRNModuleModuleContainerWrapperView> getModuleContainerViewMap();

}
