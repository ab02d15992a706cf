/*
 * Emoji text model extended with a head icon and a foot icon, each decoded as a nested
 * ButterflyImageInfo object. switchModel builds TextCombinationViewParams, which copies both icons
 * into the rich text.
 */
package com.dianping.picassocommonmodules.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.TextModel;
import com.google.gson.annotations.Expose;
import com.meituan.android.paladin.b;

public class TextCombinationViewViewModel extends EmojiTextViewModel {

    static {
        b.a("9ce36f1570848a9c503f0deebfe4e9be");
    }

    /**
     * Typed as a factory of TextModel like the parent's, yet it creates this subclass, so it fits
     * wherever a text model factory is expected.
     */
    public static final DecodingFactory<TextModel> PICASSO_DECODER = new DecodingFactory<TextModel>() {
        @Override
        public TextCombinationViewViewModel[] createArray(int count) {
            return new TextCombinationViewViewModel[count];
        }

        @Override
        public EmojiTextViewModel createInstance() {
            return new TextCombinationViewViewModel();
        }
    };

    /**
     * 左边图片
     */
    @Expose
    public ButterflyImageInfo headIcon;

    /**
     * 右边图片
     */
    @Expose
    public ButterflyImageInfo footIcon;

    @Override
    protected void readExtraProperty(int memberHash, Unarchived unarchive) throws ArchiveException {
        switch(memberHash) {
            case (54791): {
                // Icons are read through ButterflyImageInfo's own decoder, which consumes members
                // until the nested object ends.
                footIcon = unarchive.readObject(ButterflyImageInfo.PICASSO_DECODER);
                break;
            }
            case (36473): {
                headIcon = unarchive.readObject(ButterflyImageInfo.PICASSO_DECODER);
                break;
            }
            default: {
                // Other hashes reach EmojiTextViewModel and then the base text model, so the emoji
                // switches and text properties still decode.
                super.readExtraProperty(memberHash, unarchive);
                break;
            }
        }
    }

    /**
     * 将model转换成params
     */
    @Override
    public void switchModel() {
        viewParams = new TextCombinationViewParams();
        viewParams.switchModel(this);
    }
}
