/*
 * Base for emoji controllers. One object receives selections from the small panel and clicks and
 * long-clicks from the big panel. autoBindEdit decides binding to the edit box, and subclasses
 * provide the emoji sets.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;

import com.sankuai.xm.chatkit.panel.entity.Smileys;

import java.util.List;

/**
 * 表情控制器
 *
 * <p>
 * 负责大小面板的点击的统一回调
 * 可实现获取所有表情：{@link #getSmileysList()}
 * </p>
 */
abstract public class SmileysController extends Controller
        implements SmallSmileysPanel.OnSmileySelectListener,
        BigSmileysPanel.OnSmileyClickListener,
        BigSmileysPanel.OnSmileyLongClickListener {

    public SmileysController(Context context) {
        super(context);
    }

    /**
     * 是否自动绑定到编辑文本框
     */
    protected abstract boolean autoBindEdit();

    //表情列表
    abstract public List<Smileys> getSmileysList();


}
