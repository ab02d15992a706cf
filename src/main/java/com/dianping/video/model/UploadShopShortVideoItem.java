/*
 * Parcelable record of an upload: a text, a list of UploadVideoData and the clip selection for a
 * source video. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, since Parcel reads are positional; CREATOR lets Android rebuild the item from that
 * stream.
 */
package com.dianping.video.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;

public class UploadShopShortVideoItem implements Parcelable {

    static {
        PaladinResources.record("41f73bae933dae9900b0208e7bc0f863");
    }

    /**
     * Set to the creation time on new objects, then replaced by the written value when rebuilt
     * from a Parcel.
     */
    public long time = System.currentTimeMillis();//创建报告的时间

    public String text;  //上传文字

    public final ArrayList<UploadVideoData> mVideos = new ArrayList<UploadVideoData>();

    /**
     * Empty string by default, not null.
     */
    public String feedId = "";

    public boolean editable = true;

    public int status = 0;

    public int videoThumbNailLeftMargin;  //视频截取部分在缩略图中的左边
    public double currentVideoStartPos;   // 当前选择视频的起始时间
    public double clipVideoDuration;      // 当前选择视频的选择时间
    public String originVideoPath;        // 该视频的源文件路径

    public UploadShopShortVideoItem(Parcel in) {
        // read order must match writeToParcel
        text = in.readString();
        // Fills the final list in place, building each element with UploadVideoData.CREATOR.
        in.readTypedList(this.mVideos, UploadVideoData.CREATOR);
        feedId = in.readString();
        time = in.readLong();
        // Written as 1 or 0, so only 1 reads back as true.
        editable = in.readInt() == 1;
        videoThumbNailLeftMargin = in.readInt();
        currentVideoStartPos = in.readDouble();
        clipVideoDuration = in.readDouble();
        originVideoPath = in.readString();
    }

    public UploadShopShortVideoItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(text);
        out.writeTypedList(mVideos);
        out.writeString(feedId);
        out.writeLong(time);
        out.writeInt(editable ? 1 : 0);
        out.writeInt(videoThumbNailLeftMargin);
        out.writeDouble(currentVideoStartPos);
        out.writeDouble(clipVideoDuration);
        out.writeString(originVideoPath);
    }

    public static final Parcelable.Creator<UploadShopShortVideoItem> CREATOR
            = new Parcelable.Creator<UploadShopShortVideoItem>() {
        public UploadShopShortVideoItem createFromParcel(Parcel in) {
            return new UploadShopShortVideoItem(in);
        }

        public UploadShopShortVideoItem[] newArray(int size) {
            return new UploadShopShortVideoItem[size];
        }
    };
}
