/*
 * Wraps a single string that is decoded from a server archive or moved through an Android Parcel.
 * DECODER and CREATOR are the factories the archive reader and the Parcel system use to build
 * instances.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class YellowBarDo implements Parcelable, Decoding{


    /**
     * 黄条内容
     */
    public String content;


    static {
        b.a("fcae490b7365cce9ffb960075bdd77cc");
    }


    public static final DecodingFactory<YellowBarDo> DECODER = new DecodingFactory<YellowBarDo>() {


        @Override
        public YellowBarDo[] createArray(int size){
            return new YellowBarDo[size];
        }


        @Override
        public YellowBarDo createInstance(int type){
            switch(type){
                // Type code 33991 is the only one that yields an instance; any other returns null.
                case 33991:
                    return new YellowBarDo();
            }


            return null;
        }
    };


    public static final Parcelable.Creator<YellowBarDo> CREATOR = new Parcelable.Creator<YellowBarDo>() {


        @Override
        public YellowBarDo createFromParcel(Parcel parcel){
            return new YellowBarDo(parcel);
        }


        @Override
        public YellowBarDo[] newArray(int size){
            return new YellowBarDo[size];
        }
    };


    public void decode(Unarchiver decoder) throws ArchiveException {
        while(true){
            int key = decoder.readMemberHash16();
            // The loop ends on the first non-positive key; if key 22454 never appears, content
            // stays null.
            if(key <= 0){
                break;
            }


            switch(key){
                case 22454:
                    this.content = decoder.readString();
                    break;
                default:
                    // Skipping the value of an unknown key keeps the reader positioned at the next
                    // key.
                    decoder.skipAnyObject();
            }
        }
    }


    public void writeToParcel(Parcel out, int flags){
        out.writeString(content);
    }


    public int describeContents(){
        return 0;
    }


    public YellowBarDo(){
    }


    private YellowBarDo(Parcel in){
        this.content = in.readString();
    }
}
