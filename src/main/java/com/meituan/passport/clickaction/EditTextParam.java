/*
 * Supplies the current text of an EditText as a parameter, read each time it is asked for rather
 * than at construction.
 */
package com.meituan.passport.clickaction;

import android.widget.EditText;

import java.lang.ref.WeakReference;

public class EditTextParam implements ParamProvider {

    static {
        com.meituan.android.paladin.b.a("079629a0708d5c1c83a9c8714af76ea3");
    }

    /**
     * Held weakly so this object does not keep the view alive; once the view is collected, getText
     * returns an empty string.
     */
    WeakReference<EditText> textRef;

    public EditTextParam(EditText text){
        textRef = new WeakReference<EditText>(text);
    }

    public String getText(){
        EditText et = textRef.get();
        if(et != null){
            return et.getText().toString();
        }
        return "";
    }

    @Override
    public Object getParam() {
        return getText();
    }

}
