package com.meituan.passport.module;

/**
 * A part of a passport screen whose state changes a bound delegate listens to.
 */
public interface PassportModule {

    void bindModule(ModuleDelegate delegate);
}
