/*
 * Text model that adds three switches to the base text model: whether emoji are shown, whether the
 * text can be selected, and whether emoji images load asynchronously. It decodes them from the
 * archive. On switchModel it builds EmojiTextViewParams, which reads emojiEnabled to decide
 * whether to attach the shared emoji converter.
 */
package com.dianping.picassocommonmodules.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.TextModel;
import com.meituan.android.paladin.b;

public class EmojiTextViewModel extends TextModel {

    static {
        b.a("584f2b4d950295409d8e8659c8b4ca7a");
    }

    /**
     * Typed as a factory of TextModel, so it fits wherever a base text factory is expected, while
     * still creating this subclass.
     */
    public static final DecodingFactory<TextModel> PICASSO_DECODER = new DecodingFactory<TextModel>() {
        @Override
        public EmojiTextViewModel[] createArray(int count) {
            return new EmojiTextViewModel[count];
        }

        @Override
        public EmojiTextViewModel createInstance() {
            return new EmojiTextViewModel();
        }
    };

    /**
     * emoji是否展示
     */
    public boolean emojiEnabled;

    /**
     * 是否可以被选中（长按以后出现选中对话框）
     */
    public boolean selectable;

    /**
     * emoji图片是否异步加载
     */
    public boolean asyncEnabled;

    @Override
    protected void readExtraProperty(int memberHash, Unarchived unarchive) throws ArchiveException {
        switch (memberHash) {
            //原生端总开关，关闭后emoji功能不可用
            case (59419): {
                emojiEnabled = unarchive.readBoolean();
                break;
            }
            case (60502): {
                selectable = unarchive.readBoolean();
                break;
            }

            case (40229): {
                asyncEnabled = unarchive.readBoolean();
                break;
            }
            // Hashes not matched here fall through to the base text model, so ordinary text
            // properties still decode.
            default: {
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
        viewParams = new EmojiTextViewParams();
        viewParams.switchModel(this);
    }
}
