/*
 * Lets callers register change listeners that receive this subclass. Each listener is wrapped in
 * an Adapter that forwards every change with WheelView.this as the wheel.
 */
package com.dianping.base.widget.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The name base.widget uses for the picker wheel of widget.wheel; its change listener hands over
 * this type.
 */
public class WheelView extends com.dianping.widget.wheel.WheelView {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChangingListener(final OnWheelChangedListener listener) {
        super.addChangingListener(new Adapter(listener));
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        // A fresh wrapper is built for removal. It equals the one added for the same listener,
        // because Adapter compares wrapped listeners by identity.
        super.removeChangingListener(new Adapter(listener));
    }

    private final class Adapter implements com.dianping.widget.wheel.OnWheelChangedListener {
        private final OnWheelChangedListener listener;

        Adapter(OnWheelChangedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onChanged(com.dianping.widget.wheel.WheelView wheel, int oldValue, int newValue) {
            listener.onChanged(WheelView.this, oldValue, newValue);
        }

        @Override
        public boolean equals(Object o) {
            // Compares the wrapped listener by identity, not by equals, and hashCode below uses
            // identityHashCode so the two agree.
            return o instanceof Adapter && ((Adapter) o).listener == listener;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(listener);
        }
    }
}
