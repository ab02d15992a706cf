/*
 * Shows a text label as a Tencent Marker whose icon is drawn from a TextView. Each style setter
 * writes the value into both the TextOptions record and the TextView, then calls updateMarker to
 * rebuild the icon from the view. Most getters read back from TextOptions. Z-index, visibility, id
 * and tag are read from the marker itself. The three fields are shared state that must stay
 * consistent: a change made to textView directly does not appear until some setter rebuilds the
 * icon.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.graphics.Typeface;
import android.os.RemoteException;
import android.widget.TextView;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.mapsdk.maps.interfaces.ITextMarker;
import com.sankuai.meituan.mapsdk.maps.model.TextOptions;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 文本标注适配器, {@link Marker}关于文本标注的一个子集
 */

class TextMarkerAdapter implements ITextMarker {

    static {
        PaladinResources.record("51ff29ef867e84e395c46e6f3305fdb8");
    }

    /**
     * The live Tencent marker; remove, destroy and the z-index, visibility, tag and id calls act
     * on it directly.
     */
    private Marker marker;

    /**
     * Rendering source for the icon; updateMarker draws the icon from this view.
     */
    private TextView textView;

    /**
     * Answers the getters and supplies position and visibility to updateMarker.
     */
    private TextOptions textOptions;

    TextMarkerAdapter(Marker tencentMarker, TextOptions textOptions, TextView textView) {
        marker = tencentMarker;
        this.textView = textView;
        this.textOptions = textOptions;
    }

    @Override
    public void setText(String s) {
        // Both the options and the view are updated before updateMarker runs. It draws from the
        // view, so rebuilding first would show the old text.
        textOptions.text(s);
        textView.setText(s);

        updateMarker();
    }

    @Override
    public String getText() {
        return textOptions.getText();
    }

    @Override
    public void setBackgroundColor(int i) {
        textOptions.backgroundColor(i);
        textView.setBackgroundColor(i);

        updateMarker();
    }

    @Override
    public int getBackgroundColor() {
        return textOptions.getBackgroundColor();
    }

    @Override
    public void setFontColor(int i) {
        textOptions.fontColor(i);
        textView.setTextColor(i);

        updateMarker();
    }

    @Override
    public int getFontColor() {
        return textOptions.getFontColor();
    }

    @Override
    public void setFontSize(int i) {
        textOptions.fontSize(i);
        // The int is widened to TextView.setTextSize(float), which uses scaled-pixel units; for
        // example, 14 gives 14sp text.
        textView.setTextSize(i);

        updateMarker();
    }

    @Override
    public int getFontSize() {
        return textOptions.getFontSize();
    }

    @Override
    public void setTypeface(Typeface typeface) {
        textOptions.typeface(typeface);
        textView.setTypeface(typeface);

        updateMarker();
    }

    @Override
    public Typeface getTypeface() {
        return textOptions.getTypeface();
    }

    @Override
    public void remove() {
        // remove and destroy both only remove the marker; the view and options are left as they
        // are.
        marker.remove();
    }

    @Override
    public void destroy() {
        marker.remove();
    }

    @Override
    public void setScale(float scale) throws RemoteException {

    }

    @Override
    public void setZIndex(float zIndex) {
        // Set on the marker directly, without a rebuild; updateMarker later copies the marker's
        // z-index, so the value survives rebuilds.
        textOptions.zIndex(zIndex);
        marker.setZIndex(zIndex);
    }

    @Override
    public float getScale() {
        return 0;
    }

    @Override
    public float getZIndex() {
        return marker.getZIndex();
    }

    @Override
    public String getId() {
        return marker.getId();
    }

    @Override
    public int getAnchorU() throws RemoteException {
        return 0;
    }

    @Override
    public int getAnchorV() throws RemoteException {
        return 0;
    }

    @Override
    public com.sankuai.meituan.mapsdk.maps.model.LatLng getPosition() {
        return textOptions.getPosition();
    }

    @Override
    public void setPosition(com.sankuai.meituan.mapsdk.maps.model.LatLng latLng) {
        try {
            textOptions.position(latLng);
            // Options are updated first, so any later updateMarker rebuild uses the new position.
            marker.setPosition(MapModelConverter.toTencentLatLng(latLng));
        } catch (Exception e) {
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // Also stored in textOptions because updateMarker takes visibility from there, not from
        // the marker.
        textOptions.visible(visible);
        marker.setVisible(visible);
    }

    @Override
    public boolean isVisible() {
        // Reads the marker, not textOptions; the two are written together by setVisible.
        return marker.isVisible();
    }

    @Override
    public void setTag(Object o) {
        marker.setTag(o);
    }

    @Override
    public Object getTag() {
        return marker.getTag();
    }

    @Override
    public void setAnchor(int anchorU, int anchorV) throws RemoteException {

    }

    // 用当前文本视图重新生成标注图标
    private void updateMarker() {
        // The icon is rebuilt from the view's current look. Only position, icon, visibility and
        // z-index are set on the new options.
        MarkerOptions options = new MarkerOptions(MapModelConverter.toTencentLatLng(textOptions.getPosition()));
        // The icon is a bitmap made from textView, so every visual change must go through a
        // rebuild.
        options.icon(BitmapDescriptorFactory.fromView(textView));
        options.visible(textOptions.isVisible());
        // Read from the marker rather than textOptions; setZIndex writes both, so the values
        // match.
        options.zIndex(marker.getZIndex());
        marker.setMarkerOptions(options);
    }
}
