/*
 * Video player display options decoded from a Picasso archive. decode reads member keys until
 * readMemberHash16 returns zero or less. It fills the field matching each known key and skips the
 * value of any other key.
 */
package com.dianping.bizcomponent.picasso.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.google.gson.annotations.Expose;
import com.meituan.android.paladin.b;

public class PicassoVideoConfigViewModel implements Decoding {

    public static final DecodingFactory<PicassoVideoConfigViewModel> PICASSO_DECODER = new DecodingFactory<PicassoVideoConfigViewModel>() {
        @Override
        public PicassoVideoConfigViewModel[] createArray(int size) {
            return new PicassoVideoConfigViewModel[size];
        }

        @Override
        public PicassoVideoConfigViewModel createInstance() {
            return new PicassoVideoConfigViewModel();
        }
    };

    /**
     * showOuterMuteButton, showControlBar and showReplayView default to true, so a key absent from
     * the archive leaves that control shown.
     */
    @Expose
    public boolean showOuterMuteButton = true;
    @Expose
    public String cellularDataWarningString;
    @Expose
    public boolean showControlBar = true;
    @Expose
    public PicassoVideoMuteMarginModel outerMuteButtonMarginInsets;
    @Expose
    public boolean showReplayView = true;

    static {
        b.a("71fb4666aab7ca01c3e70812d5d1822e");
    }

    @Override
    public void decode(Unarchived unarchive) throws ArchiveException {
        int key = 0;
        while ((key = unarchive.readMemberHash16()) > 0) {
            switch (key) {
                case 33529:
                    this.cellularDataWarningString = unarchive.readString();
                    break;
                case 42067:
                    this.showControlBar = unarchive.readBoolean();
                    break;
                case 33514:
                    // The outer mute button margins are decoded as a nested
                    // PicassoVideoMuteMarginModel.
                    this.outerMuteButtonMarginInsets = unarchive.readObject(PicassoVideoMuteMarginModel.PICASSO_DECODER);
                    break;
                case 28873:
                    this.showOuterMuteButton = unarchive.readBoolean();
                    break;
                case 35337:
                    showReplayView = unarchive.readBoolean();
                    break;
                default:
                    // Skipping the value, rather than ignoring it, keeps the reader positioned at
                    // the next key.
                    unarchive.skipAny();
                    break;
            }

        }
    }
}
