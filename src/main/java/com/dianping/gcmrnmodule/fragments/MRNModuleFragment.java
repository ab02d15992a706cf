package com.dianping.gcmrnmodule.fragments;

import com.dianping.shield.dynamic.fragments.DynamicModulesFragment;

/**
 * The page of MRN modules that MRNModuleActivity shows: a dynamic module page whose agents are the
 * modules its layout config names (given through setShieldConfigInfo), opened with the screen's
 * arguments (shieldtype, and for a custom dialog its stable ids and outer margin).
 */
public class MRNModuleFragment extends DynamicModulesFragment {
}
