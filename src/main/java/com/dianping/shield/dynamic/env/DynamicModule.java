package com.dianping.shield.dynamic.env;

/**
 * The module an engine environment is bound to (DynamicEnvironment.bindModule): the environment
 * hands it the module's script once loaded, and the version of a module it imports.
 */
public interface DynamicModule {
    void loadJs(String js, String pageName);

    void loadImportedModule(String pageName, String version, int subVersion);
}
