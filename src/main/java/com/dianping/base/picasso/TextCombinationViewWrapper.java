/*
 * Reuses the emoji text view wrapper's behaviour unchanged and swaps only the decoder, so incoming
 * data is parsed as a TextCombinationViewViewModel.
 */
package com.dianping.base.picasso;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.model.TextModel;
import com.dianping.picassocommonmodules.model.TextCombinationViewViewModel;
import com.meituan.android.paladin.b;

public class TextCombinationViewWrapper extends EmojiTextViewWrapper {
  static {
    b.a("fef44f0d77532a6513de86dde64dcbc7");
  }

  @Override
  public DecodingFactory<TextModel> getDecodingFactory() {
    return TextCombinationViewViewModel.PICASSO_DECODER;
  }
}
