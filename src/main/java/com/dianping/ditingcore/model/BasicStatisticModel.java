/*
 * Abstract statistics model: each instance supplies an id, a signature and an Adapter that writes
 * its view events and click events.
 */
package com.dianping.ditingcore.model;

public abstract class BasicStatisticModel {
    public static abstract class Adapter {
        public abstract void writeViewEvent(BasicStatisticModel model);
        public abstract void writeClickEvent(BasicStatisticModel model);
    }

    public abstract String getId();
    public abstract String getSignature();
    public abstract Adapter getAdapter();
}
