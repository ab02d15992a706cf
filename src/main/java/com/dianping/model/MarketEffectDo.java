/*
 * Holds one effect entry with two ints, percent and effectValue, and one string, effectTypeName.
 * decode fills it from tagged archive values once DECODER has returned an empty instance for token
 * 9530. CREATOR and writeToParcel move the same three values through a Parcel in a fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class MarketEffectDo implements Parcelable, ArchiveDecodable
{
    static {
        PaladinResources.register("8dbfc6ba9d976f770357a70dc1bb6a24");
    }

    public static final ArchiveFactory<MarketEffectDo> DECODER = new ArchiveFactory<MarketEffectDo>() {
        @Override
        public MarketEffectDo[] createArray(final int length) {
            return new MarketEffectDo[length];
        }
        
        @Override
        public MarketEffectDo createInstance(final int token) {
            // Any token other than 9530 gives null, so callers can tell that the stream holds a
            // different type.
            if (token == 9530) {
                return new MarketEffectDo();
            }
            return null;
        }
    };
    public static final Creator<MarketEffectDo> CREATOR = new Creator<MarketEffectDo>() {
        @Override
        public MarketEffectDo createFromParcel(final Parcel in) {
            return new MarketEffectDo(in);
        }
        
        @Override
        public MarketEffectDo[] newArray(final int size) {
            return new MarketEffectDo[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void decode(final ArchiveDecoder in) throws ArchiveException {
        // Three tags are recognised. Other tags are skipped so that reading stays aligned, and the
        // loop ends on a tag of zero or less. If a tag is missing, its field stays null or 0.
        while (true) {
            final int tag = in.nextTag();
            if (tag <= 0) {
                break;
            }
            switch (tag) {
                case 50917: {
                    this.percent = in.readInt();
                    continue;
                }
                case 10150: {
                    this.effectValue = in.readInt();
                    continue;
                }
                case 9049: {
                    this.effectTypeName = in.readString();
                    continue;
                }
                default: {
                    in.skipValue();
                    continue;
                }
            }
        }
    }
    
    /**
     * Reads a string followed by two ints, the same order writeToParcel uses. Swapping effectValue
     * and percent on only one side would exchange their values without any error.
     */
    private MarketEffectDo(final Parcel in) {
        this.effectTypeName = in.readString();
        this.effectValue = in.readInt();
        this.percent = in.readInt();
    }
    
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(this.effectTypeName);
        out.writeInt(this.effectValue);
        out.writeInt(this.percent);
    }
    
    public MarketEffectDo() {
    }
    
    public int percent;
    public String effectTypeName;
    public int effectValue;
}
