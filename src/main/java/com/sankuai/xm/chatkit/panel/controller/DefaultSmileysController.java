/*
 * Supplies the smiley sets for the smiley panel and forwards big-smiley clicks to an optional
 * callback. The list can come from a caller-given list, a caller-given SmileyCenter, or a default
 * set. The default set is built once into a static SmileyCenter: small emoji of type 0 and a
 * "xiaotuan" big set of type 1 with a png extension. That center is shared by all later
 * default-constructed instances. Small-smiley selection, delete and big-smiley long clicks do
 * nothing here.
 */
package com.sankuai.xm.chatkit.panel.controller;

import android.content.Context;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.panel.SmileyCenter;
import com.sankuai.xm.chatkit.panel.SmileysController;
import com.sankuai.xm.chatkit.panel.entity.Smileys;
import com.sankuai.xm.chatkit.panel.entity.SmileysSource;

import java.util.List;

/**
 * <p/>
 * 默认版本的大表情列表逻辑控制器
 * <p/>
 */
public class DefaultSmileysController extends SmileysController {

    public interface Callback {

        void onBigSmileyClicked(DefaultSmileysController controller, String path, Smileys smileys);
    }

    /**
     * Shared by every instance made with the context-only constructor; it is built from the
     * context of the first such instance.
     */
    private static SmileyCenter sSmileyCenter;

    private List<Smileys> mSmileysList;

    private Callback mCallback;

    public DefaultSmileysController(Context context) {
        super(context);
        // Only this constructor uses the shared default center; the other two take their list from
        // the caller.
        loadDefaultSmileys();
    }

    public DefaultSmileysController(Context context,
            List<Smileys> smileysList) {
        super(context);
        mSmileysList = smileysList;
    }

    public DefaultSmileysController(Context context, SmileyCenter smileyCenter) {
        super(context);
        mSmileysList = smileyCenter.getSmileysList();
    }

    public DefaultSmileysController setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    /**
     * The null check means the resource arrays and icons are loaded only on the first call. Later
     * calls just reuse the center's list.
     */
    private void loadDefaultSmileys() {
        if (sSmileyCenter == null) {
            sSmileyCenter = new SmileyCenter(getContext());

            Smileys smileys = new Smileys();
            smileys.source = new SmileysSource.ResSource(getContext(),
                    R.array.xmui_default_smiley_texts, R.array.xmui_default_smiley_icons);//小表情
            smileys.icon = getContext().getResources()
                    .getDrawable(R.drawable.xmui_ic_smileys_tab_emoji);
            // The small set is registered separately through setSmallSmileys, not as a named
            // category.
            smileys.type = 0;
            sSmileyCenter.setSmallSmileys(smileys);

            smileys = new Smileys();
            smileys.category = getContext().getString(R.string.xmui_smiley_xiaotuan);
            smileys.source = new SmileysSource.ResSource(getContext(),
                    R.array.xmui_xiaotuan_smiley_texts, R.array.xmui_xiaotuan_smiley_icons, R.array.xmui_xiaotuan_smiley_texts);
            smileys.icon = getContext().getResources()
                    .getDrawable(R.drawable.xmui_ic_smileys_tab_xiaotuan);
            smileys.type = 1;
            smileys.extend = "png";
            // The big set is keyed by its localized category name.
            sSmileyCenter.addBigSmileys(smileys.category, smileys);
        }

        mSmileysList = sSmileyCenter.getSmileysList();
    }

    @Override
    public List<Smileys> getSmileysList() {
        return mSmileysList;
    }

    /**
     * Left empty; nothing extra happens here when a small smiley is picked.
     */
    @Override
    public void onSelectedSmallSmiley(CharSequence code) {

    }

    @Override
    public void onClickedDel() {

    }

    @Override
    protected boolean autoBindEdit() {
        return true;
    }

    @Override
    public void onBigSmileyClicked(String path, Smileys smileys) {
        if (mCallback != null) {
            mCallback.onBigSmileyClicked(this, path, smileys);
        }
    }

    @Override
    public boolean onBigSmileyLongClicked(String path, Smileys smileys) {
        return false;
    }
}
