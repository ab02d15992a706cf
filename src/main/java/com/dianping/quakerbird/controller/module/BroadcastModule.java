package com.dianping.quakerbird.controller.module;

import com.dianping.quakerbird.controller.annotation.PCSBModule;

/**
 * The built-in bridge module "broadcast", registered for every task by ModuleRegistry; it offers no
 * bridge method to scripts yet.
 */
@PCSBModule(name = "broadcast")
public class BroadcastModule {
}
