/*
 * Extends the Picasso text wrapper so that tapping rich text fires the "linkAction" action with
 * the tapped nick name, leaves other actions to the base wrapper, and decodes models with the
 * emoji text decoder.
 */
package com.dianping.base.picasso;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.creator.TextViewWrapper;
import com.dianping.picasso.model.TextModel;
import com.dianping.picasso.view.PicassoTextView;
import com.dianping.picassocommonmodules.model.EmojiTextViewModel;
import com.dianping.richtext.BaseRichTextView;
import com.meituan.android.paladin.b;

public class EmojiTextViewWrapper extends TextViewWrapper {
    static {
        b.a("56903d60b3e1374769ea9ece7a8a4215");
    }

    @Override
    protected boolean bindAction(final PicassoTextView picassoTextView, final TextModel picassoModel, final String action) {
        // This action is handled here without calling super, so the base wrapper never binds it.
        if ("linkAction".equals(action)) {
            picassoTextView.setOnTextClickListener(new BaseRichTextView.OnTextClickListener() {
                @Override
                public void onClick(String moreUrl, String nickName) {
                    // The first click argument is ignored, and only the nick name is sent, under
                    // the key "action".
                    callAction(picassoModel, action, new JSONBuilder().put("action", nickName).toJSONObject());
                }
            });
            return true;
        }
        return super.bindAction(picassoTextView, picassoModel, action);
    }

    @Override
    protected void unbindActions(PicassoTextView picassoTextView, TextModel picassoModel) {
        // The listener holds this model, so it is cleared first; if it stayed set, later taps
        // would still fire callAction for the old model.
        picassoTextView.setOnTextClickListener(null);
        super.unbindActions(picassoTextView, picassoModel);
    }

    @Override
    public DecodingFactory<TextModel> getDecodingFactory() {
        return EmojiTextViewModel.PICASSO_DECODER;
    }

}
