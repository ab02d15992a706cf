/*
 * Text params that attach the shared emoji converter before building the rich text, when the model
 * is an EmojiTextViewModel with emoji enabled.
 */
package com.dianping.picassocommonmodules.model;

import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.model.TextModel;
import com.dianping.picasso.model.params.TextViewParams;
import com.dianping.picassocommonmodules.EmojiHandlerHolder;
import com.dianping.richtext.e;
import com.dianping.richtext.f;
import com.dianping.richtext.j;
import com.meituan.android.paladin.b;

public class EmojiTextViewParams extends TextViewParams {

    static {
        b.a("8c13b362b845eb9b4f573d679dfd78eb");
    }

    @Override
    public e transformRichTextModel(j richTextModel, TextModel textModel) {
        // A null rich-text model, a plain text model, or emojiEnabled set to false leaves the
        // rich-text model untouched, and it is passed on as is.
        if (richTextModel != null && textModel instanceof EmojiTextViewModel && ((EmojiTextViewModel)textModel).emojiEnabled) {
            richTextModel.o = EmojiHandlerHolder.emojiHandler;
        }
        return f.a(PicassoEnvironment.globalContext, richTextModel);
    }
}
