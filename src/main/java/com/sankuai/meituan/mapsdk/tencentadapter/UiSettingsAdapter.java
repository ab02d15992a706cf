/*
 * Adapts IUiSettings to Tencent's UiSettings. Most calls pass straight through. Scale-view and
 * logo positions are translated from this interface's codes to Tencent codes through switch
 * tables. Logo and zoom positions are also remembered locally, because their getters answer from
 * those fields and not from the Tencent object. isAllGesturesEnabled is derived from four separate
 * gesture getters.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.mapsdk.maps.interfaces.IUiSettings;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;

/**
 * {@link IUiSettings}与腾讯{@link UiSettings}适配器
 */
class UiSettingsAdapter implements IUiSettings {

    static {
        PaladinResources.record("eff20829fbd4926b8735674ab0988ec1");
    }

    private UiSettings uiSettings;

    /**
     * Reported by getLogoPosition until setLogoPosition is called; it is not pushed to Tencent at
     * construction.
     */
    private int logoPosition = 2;

    /**
     * -1 marks "never set"; getZoomPosition reports that state as 0.
     */
    private int zoomPosition = -1;

    UiSettingsAdapter(UiSettings uiSettings) {
        this.uiSettings = uiSettings;
    }

    @Override
    public boolean isScaleViewEnabled() {
        return uiSettings.isScaleViewEnabled();
    }

    @Override
    public void setScaleViewEnabled(boolean enable) {
        uiSettings.setScaleViewEnabled(enable);
    }

    @Override
    public int getLogoPosition() {
        return logoPosition;
    }

    @Override
    public void setScaleViewPosition(int position) {
        // Only codes 1 and 2 are mapped; anything else sends 0. Traced: 1 sends 4, 2 sends 1, 3
        // sends 0. The position is not stored locally.
        int tencentPosition = 0;

        switch (position) {
            case 1:
                tencentPosition = 4;
                break;
            case 2:
                tencentPosition = 1;
                break;
            default:
                break;
        }

        uiSettings.setScaleViewPosition(tencentPosition);
    }

    @Override
    public void setLogoPosition(int position) {
        // The table maps 1 to 4, 2 to 1, 3 to 3, 4 to 5 and 5 to 2; any other code sends 0.
        int tencentPosition = 0;

        switch (position) {
            case 1:
                tencentPosition = 4;
                break;
            case 2:
                tencentPosition = 1;
                break;
            case 3:
                tencentPosition = 3;
                break;
            case 4:
                tencentPosition = 5;
                break;
            case 5:
                tencentPosition = 2;
                break;
            default:
                break;
        }

        // The caller's raw code is stored, not the translated one. After setLogoPosition(7),
        // getLogoPosition returns 7 even though Tencent received 0.
        logoPosition = position;

        uiSettings.setLogoPosition(tencentPosition);
    }

    @Override
    public boolean isZoomGesturesEnabled() {
        return uiSettings.isZoomGesturesEnabled();
    }

    @Override
    public void setZoomGesturesEnabled(boolean enable) {
        uiSettings.setZoomGesturesEnabled(enable);
    }

    @Override
    public boolean isScrollGesturesEnabled() {
        return uiSettings.isScrollGesturesEnabled();
    }

    @Override
    public void setScrollGesturesEnabled(boolean enable) {
        uiSettings.setScrollGesturesEnabled(enable);
    }

    @Override
    public boolean isAllGesturesEnabled() {
        // True only when all four gestures are on; disabling rotation alone makes this false.
        return isZoomGesturesEnabled() && isRotateGesturesEnabled() && isTiltGesturesEnabled() && isScrollGesturesEnabled();
    }

    @Override
    public void setAllGesturesEnabled(boolean enable) {
        uiSettings.setAllGesturesEnabled(enable);
    }

    @Override
    public void setZoomControlsEnabled(boolean enable) {
        uiSettings.setZoomControlsEnabled(enable);
    }

    @Override
    public void setCompassEnabled(boolean enable) {
        uiSettings.setCompassEnabled(enable);
    }

    @Override
    public void setMyLocationButtonEnabled(boolean enable) {
        uiSettings.setMyLocationButtonEnabled(enable);
    }

    @Override
    public boolean isMyLocationButtonEnabled() {
        return uiSettings.isMyLocationButtonEnabled();
    }

    @Override
    public void setZoomPosition(int position) {
        zoomPosition = position;
        // Passed to Tencent untranslated, unlike the scale-view and logo positions.
        uiSettings.setZoomPosition(position);
    }

    @Override
    public int getZoomPosition() {
        return zoomPosition == -1 ? 0 : zoomPosition;
    }

    @Override
    public void setRotateGesturesEnabled(boolean enable) {
        uiSettings.setRotateGesturesEnabled(enable);
    }

    @Override
    public boolean isRotateGesturesEnabled() {
        return uiSettings.isRotateGesturesEnabled();
    }

    @Override
    public void setTiltGesturesEnabled(boolean enable) {
        uiSettings.setTiltGesturesEnabled(enable);
    }

    @Override
    public boolean isTiltGesturesEnabled() {
        return uiSettings.isTiltGesturesEnabled();
    }

    @Override
    public boolean isCompassEnabled() {
        return uiSettings.isCompassEnabled();
    }

    @Override
    public void setGestureScaleByMapCenter(boolean enable) {
        uiSettings.setGestureScaleByMapCenter(enable);
    }
}
