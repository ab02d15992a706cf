/*
 * Text params for text with images at both ends. Before building the rich text it sets n to true
 * on the rich-text model and attaches the shared emoji converter when emoji is enabled. It also
 * turns the model's head and foot ButterflyImageInfo into ImageModel values stored in k and l.
 */
package com.dianping.picassocommonmodules.model;

import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.model.TextModel;
import com.dianping.picasso.model.params.TextViewParams;
import com.dianping.picassocommonmodules.EmojiHandlerHolder;
import com.dianping.richtext.e;
import com.dianping.richtext.f;
import com.dianping.richtext.j;
import com.dianping.richtext.model.ImageModel;
import com.meituan.android.paladin.b;

public class TextCombinationViewParams extends TextViewParams {
    static {
        b.a("a338e7aeb581ccda8eb05e4b320d3adf");
    }

    @Override
    public e transformRichTextModel(j richTextModel, TextModel textModel) {
        // With a null rich-text model every change is skipped, and it is passed on unchanged.
        if (richTextModel != null) {
            richTextModel.n = true;
            if (textModel instanceof EmojiTextViewModel && ((EmojiTextViewModel)textModel).emojiEnabled) {
                richTextModel.o = EmojiHandlerHolder.emojiHandler;
            }

            // TextCombinationViewViewModel extends EmojiTextViewModel, so such a model passes both
            // checks and gets the emoji converter as well as its icons.
            if (textModel instanceof TextCombinationViewViewModel) {
                TextCombinationViewViewModel textViewCombinationViewModel = (TextCombinationViewViewModel)textModel;
                richTextModel.k = butterflyImageToModel(textViewCombinationViewModel.headIcon);
                richTextModel.l = butterflyImageToModel(textViewCombinationViewModel.footIcon);
            }
        }

        return f.a(PicassoEnvironment.globalContext, richTextModel);
    }

    public ImageModel butterflyImageToModel(ButterflyImageInfo butterflyImageInfo) {
        // A missing icon yields null, so k or l is set to null for that end.
        if (butterflyImageInfo == null) {
            return null;
        }

        return new ImageModel(butterflyImageInfo.imagename, butterflyImageInfo.url, butterflyImageInfo.width, butterflyImageInfo.height, butterflyImageInfo.link, butterflyImageInfo.linkaction, butterflyImageInfo.kerning);
    }
}
