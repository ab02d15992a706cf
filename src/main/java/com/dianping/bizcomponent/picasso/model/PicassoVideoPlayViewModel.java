/*
 * Decoded through PicassoModel: readExtraProperty stores each recognized key in its field and
 * passes any other key to the superclass. The mute button, control bar, replay and cellular
 * warning fields use the same keys as the matching fields of PicassoVideoConfigViewModel. muted
 * shares its key with PicassoBatchVisionViewModel.
 */
package com.dianping.bizcomponent.picasso.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.PicassoModel;
import com.google.gson.annotations.Expose;
import com.meituan.android.paladin.b;

/**
 * 公共的音视频播放的配置项
 */
public class PicassoVideoPlayViewModel extends PicassoModel {
    /**
     * Factory that creates empty instances and arrays of this model for archive decoding.
     */
    public static final DecodingFactory<PicassoVideoPlayViewModel> PICASSO_DECODER = new DecodingFactory<PicassoVideoPlayViewModel>() {
        @Override
        public PicassoVideoPlayViewModel[] createArray(int size) {
            return new PicassoVideoPlayViewModel[size];
        }

        @Override
        public PicassoVideoPlayViewModel createInstance() {
            return new PicassoVideoPlayViewModel();
        }
    };

    /**
     * showOuterMuteButton, showControlBar and showReplayView default to true and keep that value
     * when their keys are absent.
     */
    @Expose
    public boolean showOuterMuteButton = true;

    @Expose
    public String coverImageURL;
    @Expose
    public String videoURL;

    @Expose
    public String cellularDataWarningString;

    @Expose
    public boolean muted;

    @Expose
    public boolean showControlBar = true;

    @Expose
    public boolean showReplayView = true;

    @Expose
    public boolean isClearCache;

    @Expose
    public int actionAtEnd;

    @Expose
    public double state = 0;

    static {
        b.a("8c453522d09da9f620b22298d20409df");
    }

    @Override
    protected void readExtraProperty(int key, Unarchived in) throws ArchiveException {
        switch (key) {
            case 50321:
                // state is kept as the raw double from the archive, unlike actionAtEnd, which is
                // truncated to int.
                this.state = in.readDouble();
                return;
            case 28395:
                this.coverImageURL = in.readString();
                return;
            case 40692:
                this.videoURL = in.readString();
                return;
            case 28873:
                this.showOuterMuteButton = in.readBoolean();
                return;
            case 33529:
                this.cellularDataWarningString = in.readString();
                return;
            case 61803:
                this.muted = in.readBoolean();
                return;
            case 42067:
                this.showControlBar = in.readBoolean();
                return;
            case 35337:
                showReplayView = in.readBoolean();
                return;
            case 60927:
                isClearCache = in.readBoolean();
                return;
            case 46866:
                this.actionAtEnd = (int) in.readDouble();
                // break here ends the switch exactly as the earlier returns do.
                break;
            default:
                // Keys not matched above go to PicassoModel, so its own properties are still read.
                super.readExtraProperty(key, in);
        }
    }
}
