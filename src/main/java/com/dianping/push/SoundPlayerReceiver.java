/*
 * Plays a bundled sound when a broadcast names one. The soundName extra is looked up in a fixed
 * table from file names to raw resource ids, and a match is passed to SoundPlayer. Unknown or
 * missing names, and intents without extras, are ignored without error.
 */
package com.dianping.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.SoundPlayer;

import java.util.HashMap;

/**
 * 监听播放声音的广播
 */
public class SoundPlayerReceiver extends BroadcastReceiver {
    /**
     * Keys must match the sent names exactly, including the .mp3 suffix, which is only part of the
     * key and is not used to locate the file.
     */
    private static HashMap<String, Integer> soundFiles = null;

    static {
        com.meituan.android.paladin.b.a("0a0d18835aaf6fbf377b3aa03fee2376");
        if (soundFiles == null) {
            soundFiles = new HashMap<String, Integer>();
            soundFiles.put("wm.mp3" , R.raw.shortnotify);
            soundFiles.put("sh.mp3" , R.raw.sh);
            soundFiles.put("lr.mp3" , R.raw.beauty_notify);
            soundFiles.put("ktv.mp3" , R.raw.ktv_notify);
            soundFiles.put("ktv_order.mp3" , R.raw.ktv_jsdd_notify);
            soundFiles.put("dc.mp3" , R.raw.dc);
            soundFiles.put("re_g.mp3" , R.raw.koubei_good_notify);
            soundFiles.put("re_b.mp3" , R.raw.koubei_bad_notify);
            soundFiles.put("bookingorder-success.mp3", R.raw.booking);
            soundFiles.put("bookingorder-refund.mp3", R.raw.booking_cancel);
            soundFiles.put("book_cfm.mp3", R.raw.entertainmentbooking);
            soundFiles.put("flower_distribution.mp3", R.raw.flower_distribution);
            soundFiles.put("qr_voice_warn.mp3", R.raw.scancodepay);
            soundFiles.put("chike.mp3", R.raw.chike);
            soundFiles.put("sport-gym.mp3", R.raw.sport_gym);
            soundFiles.put("camera-new-user-receipt.mp3", R.raw.camera_new_user_receipt);
            soundFiles.put("neworder_pet.mp3", R.raw.pet_order);//宠物
            soundFiles.put("new_customer_ask.mp3", R.raw.parrot_im_message);
            soundFiles.put("delivery_receipt.mp3", R.raw.auto_order_receiving);//自动接单
            soundFiles.put("application_refund.mp3", R.raw.application_for_refund);//退款申请
            soundFiles.put("medical_beauty_beautify.mp3", R.raw.cosmetology_consult);//美容咨询
            soundFiles.put("relieved_code.mp3", R.raw.relieved_code);
        }
    }

    @Override
    public void onReceive(Context context , Intent intent) {
        if (intent != null && intent.getExtras() != null && soundFiles != null) {
            String soundName = intent.getExtras().getString("soundName");
            // Example: soundName ktv_order.mp3 gives R.raw.ktv_jsdd_notify, while a null or
            // unlisted name gives null and nothing plays.
            Integer rawId = soundFiles.get(soundName);
            if (rawId != null) {
                SoundPlayer.getInstance().playRepeated(context , rawId , 1);
            }

        }

    }
}
