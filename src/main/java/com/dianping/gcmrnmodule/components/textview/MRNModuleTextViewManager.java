/*
 * Keeps one raw text model per view, filled by the prop setters below, and shows the text once per
 * batch of props. The models live in a weak map keyed by view, so an entry goes away once nothing
 * else holds its view. After a batch, onAfterUpdateTransaction copies the raw model's instance
 * fields by reflection into a fresh model. That fresh model is converted and handed to the view,
 * so the raw values are never converted.
 */
package com.dianping.gcmrnmodule.components.textview;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The manager of the module pages' text (JS tag MRNModuleTextView): each prop is a field of the
 * text model, under the field's name; after each batch of props a copy of the model is converted
 * (MRNModuleTextModel.updateMode: dp to px, codes to gravity and line-break modes, rich-text JSON
 * to styled pieces) and shown (MRNModuleTextView.update), so the raw values are kept for the next
 * batch.
 */
public class MRNModuleTextViewManager extends SimpleViewManager<MRNModuleTextView> {

    /**
     * The tag JS uses for this view; getName returns it.
     */
    public static final String NAME = "MRNModuleTextView";

    /**
     * Holds values exactly as JS sent them. A batch that names only some props leaves the other
     * fields as an earlier batch set them.
     */
    private final Map<MRNModuleTextView, MRNModuleTextModel> rawProps = new WeakHashMap<>();

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleTextView createViewInstance(ThemedReactContext context) {
        return new MRNModuleTextView(context);
    }

    /**
     * Creates the view's model on its first prop, so every field starts at the model's own default
     * until JS sets it.
     */
    private MRNModuleTextModel props(MRNModuleTextView view) {
        MRNModuleTextModel props = rawProps.get(view);
        if (props == null) {
            props = new MRNModuleTextModel();
            rawProps.put(view, props);
        }
        return props;
    }

    @ReactProp(name = "text")
    public void setText(MRNModuleTextView view, String value) {
        // When JS removes or resets this prop the value arrives as null and is stored as an empty
        // string; the other string setters do the same.
        props(view).text = value == null ? "" : value;
    }

    @ReactProp(name = "fontName")
    public void setFontName(MRNModuleTextView view, String value) {
        props(view).fontName = value == null ? "" : value;
    }

    /**
     * A reset of this prop passes 14 instead of the annotation's usual 0. The other float props
     * fall back to 0, int props to 0 and boolean props to false.
     */
    @ReactProp(name = "textSize", defaultFloat = 14f)
    public void setTextSize(MRNModuleTextView view, float value) {
        props(view).textSize = value;
    }

    @ReactProp(name = "textColor")
    public void setTextColor(MRNModuleTextView view, String value) {
        props(view).textColor = value == null ? "" : value;
    }

    @ReactProp(name = "fontStyle")
    public void setFontStyle(MRNModuleTextView view, int value) {
        props(view).fontStyle = value;
    }

    @ReactProp(name = "textShadowColor")
    public void setTextShadowColor(MRNModuleTextView view, String value) {
        props(view).textShadowColor = value == null ? "" : value;
    }

    @ReactProp(name = "textShadowOffsetX")
    public void setTextShadowOffsetX(MRNModuleTextView view, float value) {
        props(view).textShadowOffsetX = value;
    }

    @ReactProp(name = "textShadowOffsetY")
    public void setTextShadowOffsetY(MRNModuleTextView view, float value) {
        props(view).textShadowOffsetY = value;
    }

    @ReactProp(name = "textShadowRadius")
    public void setTextShadowRadius(MRNModuleTextView view, float value) {
        props(view).textShadowRadius = value;
    }

    @ReactProp(name = "strikethrough")
    public void setStrikethrough(MRNModuleTextView view, boolean value) {
        props(view).strikethrough = value;
    }

    @ReactProp(name = "underline")
    public void setUnderline(MRNModuleTextView view, boolean value) {
        props(view).underline = value;
    }

    @ReactProp(name = "numberOfLines")
    public void setNumberOfLines(MRNModuleTextView view, int value) {
        props(view).numberOfLines = value;
    }

    @ReactProp(name = "adjustsFitWidth")
    public void setAdjustsFitWidth(MRNModuleTextView view, boolean value) {
        props(view).adjustsFitWidth = value;
    }

    @ReactProp(name = "width")
    public void setWidth(MRNModuleTextView view, float value) {
        props(view).width = value;
    }

    @ReactProp(name = "height")
    public void setHeight(MRNModuleTextView view, float value) {
        props(view).height = value;
    }

    @ReactProp(name = "disableBold")
    public void setDisableBold(MRNModuleTextView view, boolean value) {
        props(view).disableBold = value;
    }

    @ReactProp(name = "padding")
    public void setPadding(MRNModuleTextView view, int value) {
        props(view).padding = value;
    }

    @ReactProp(name = "paddingLeft")
    public void setPaddingLeft(MRNModuleTextView view, int value) {
        props(view).paddingLeft = value;
    }

    @ReactProp(name = "paddingRight")
    public void setPaddingRight(MRNModuleTextView view, int value) {
        props(view).paddingRight = value;
    }

    @ReactProp(name = "paddingTop")
    public void setPaddingTop(MRNModuleTextView view, int value) {
        props(view).paddingTop = value;
    }

    @ReactProp(name = "paddingBottom")
    public void setPaddingBottom(MRNModuleTextView view, int value) {
        props(view).paddingBottom = value;
    }

    @ReactProp(name = "lineSpacing")
    public void setLineSpacing(MRNModuleTextView view, float value) {
        props(view).lineSpacing = value;
    }

    /**
     * A reset of this prop passes 4 instead of 0.
     */
    @ReactProp(name = "lineBreakMode", defaultInt = 4)
    public void setLineBreakMode(MRNModuleTextView view, int value) {
        props(view).lineBreakMode = value;
    }

    @ReactProp(name = "textAlignment")
    public void setTextAlignment(MRNModuleTextView view, int value) {
        props(view).textAlignment = value;
    }

    @ReactProp(name = "contentVerticalAlignment")
    public void setContentVerticalAlignment(MRNModuleTextView view, int value) {
        props(view).contentVerticalAlignment = value;
    }

    /**
     * Runs after every prop of one batch has been set. Converting a copy keeps the raw model in
     * dp: at a density of 3, a textSize of 14 becomes 42 px in the copy, while the next batch
     * still starts from 14.
     */
    @Override
    protected void onAfterUpdateTransaction(MRNModuleTextView view) {
        super.onAfterUpdateTransaction(view);
        MRNModuleTextModel model = new MRNModuleTextModel();
        try {
            // getFields returns only public fields, inherited ones included. Static fields are
            // skipped, so only per-view values are copied, and non-public fields keep the fresh
            // model's defaults. The copy is shallow: object values are shared with the raw model.
            for (Field field : MRNModuleTextModel.class.getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.set(model, field.get(props(view)));
                }
            }
        } catch (IllegalAccessException e) {
            // If a field can't be read or written, the batch is not shown and the view keeps
            // whatever it last displayed.
            return;
        }
        // Conversion needs the view's context, for example to turn dp into px.
        model.updateMode(view.getContext());
        view.update(model);
    }
}
