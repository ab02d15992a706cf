/*
 * Model for a number display with an added increment part. It decodes the number text, the
 * increment text, their sizes and colors, and the animation settings: on/off, digit duration,
 * start times for the number and for the increment, and a flip type string. switchModel defers to
 * the base class and creates no params of its own.
 */
package com.dianping.picassocommonmodules.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.PicassoModel;
import com.meituan.android.paladin.b;

public class NumberAnimationViewModel extends PicassoModel {

    static {
        b.a("b733423e8ca13a1a4bc7d7e3e5735639");
    }

    public static final DecodingFactory<NumberAnimationViewModel> PICASSO_DECODER = new DecodingFactory<NumberAnimationViewModel>() {

        @Override
        public NumberAnimationViewModel createInstance() {
            return new NumberAnimationViewModel();
        }

        @Override
        public NumberAnimationViewModel[] createArray(int count) {
            return new NumberAnimationViewModel[count];
        }
    };
    
    //数字内容
    public String numberString;
    
    //数字字体大小
    public int numberTextSize;
    
    //数字字体颜色
    public String numberTextColor;
    
    //递增内容
    public String increasementString;
    
    //递增内容字体大小
    public int increasementTextSize;
    
    //递增内容字体颜色
    public String increasementTextColor;
    
    //是否有开始显示动画
    public boolean runAnimate;
    
    //数字动画执行时长
    public int digitAnimationDuration;
    
    //数字开始滚动时间
    public int numberAnimationBeginTime;
    
    //递增部分动画开始
    public int increasementAnimationBeginTime;
    
    //数字翻转动画类型
    public String numberAnimationFlags;

    @Override
    protected void readExtraProperty(int memberHash, Unarchived unarchive) throws ArchiveException {
        // Numeric members come in as doubles and are cast to int, so fractional sizes, durations
        // and times truncate toward zero; for example 14.8 becomes 14.
        switch (memberHash) {
            case (52410): {
                numberString = unarchive.readString();
                break;
            }
            case (8503): {
                numberTextSize = (int) unarchive.readDouble();
                break;
            }
            case (30417): {
                increasementString = unarchive.readString();
                break;
            }
            case (41358): {
                increasementTextSize = (int) unarchive.readDouble();
                break;
            }
            case (5357): {
                numberTextColor = unarchive.readString();
                break;
            }
            // runAnimate stays false unless this member is present, because boolean fields default
            // to false.
            case (11734): {
                runAnimate = unarchive.readBoolean();
                break;
            }
            case (44939): {
                digitAnimationDuration = (int) unarchive.readDouble();
                break;
            }
            case (13083): {
                numberAnimationBeginTime = (int) unarchive.readDouble();
                break;
            }
            case (29362): {
                increasementAnimationBeginTime = (int) unarchive.readDouble();
                break;
            }
            case (40822): {
                increasementTextColor = unarchive.readString();
                break;
            }
            // The flag string is stored as decoded; no value is checked here.
            case (10508): {
                numberAnimationFlags = unarchive.readString();
                break;
            }
            // Other hashes go to the base model, so common view properties are still read.
            default: {
                super.readExtraProperty(memberHash, unarchive);
                break;
            }
        }
    }

    @Override
    protected void switchModel() {
        // Only delegates, so this model ends up with whatever the base class sets up.
        super.switchModel();
    }

}
