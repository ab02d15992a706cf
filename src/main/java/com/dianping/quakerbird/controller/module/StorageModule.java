package com.dianping.quakerbird.controller.module;

import com.dianping.quakerbird.controller.annotation.PCSBModule;

/**
 * The built-in bridge module "storage", registered for every task by ModuleRegistry; it offers no
 * bridge method to scripts yet.
 */
@PCSBModule(name = "storage")
public class StorageModule {
}
