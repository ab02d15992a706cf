/*
 * Contract for an ad that exposes its view, its load state and a listener.
 */
package com.soldedor.ad.view;

import android.view.View;

public interface AdView {

    void setListener( AdViewListener listener);

    View getView();

    boolean isLoaded();
}
