/*
 * Plays a notification sound chosen by the broadcast's "soundName" extra. A static table maps
 * sound file names to raw resource ids, and onReceive looks the name up and plays the matching
 * resource through MediaPlayerManager. An intent without extras, or with a name missing from the
 * table, plays nothing.
 */
package com.dianping.merchant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.utils.MediaPlayerManager;
import com.meituan.android.paladin.b;

import java.util.HashMap;

public class SoundPlayerReceiver extends BroadcastReceiver {

    /**
     * Filled once in the static initializer; keys are the exact strings expected in the
     * "soundName" extra.
     */
    private static HashMap<String, Integer> soundMap;

    static {
        b.a("eef259366f3bc0a14cd509f974475dae");
        soundMap = null;
        soundMap = new HashMap<String, Integer>();
        // A new sound needs both a raw resource and an entry here, or its broadcasts stay silent.
        soundMap.put("wm.mp3", com.dianping.dppos.R.raw.shortnotify);
        soundMap.put("sh.mp3", com.dianping.dppos.R.raw.sh);
        soundMap.put("lr.mp3", com.dianping.dppos.R.raw.beauty_notify);
        soundMap.put("ktv.mp3", com.dianping.dppos.R.raw.ktv_notify);
        soundMap.put("ktv_order.mp3", com.dianping.dppos.R.raw.ktv_jsdd_notify);
        soundMap.put("dc.mp3", com.dianping.dppos.R.raw.dc);
        soundMap.put("re_g.mp3", com.dianping.dppos.R.raw.koubei_good_notify);
        soundMap.put("re_b.mp3", com.dianping.dppos.R.raw.koubei_bad_notify);
        soundMap.put("bookingorder-success.mp3", com.dianping.dppos.R.raw.booking);
        soundMap.put("bookingorder-refund.mp3", com.dianping.dppos.R.raw.booking_cancel);
        soundMap.put("book_cfm.mp3", com.dianping.dppos.R.raw.entertainmentbooking);
        soundMap.put("flower_distribution.mp3", com.dianping.dppos.R.raw.flower_distribution);
        soundMap.put("qr_voice_warn.mp3", com.dianping.dppos.R.raw.scancodepay);
        soundMap.put("chike.mp3", com.dianping.dppos.R.raw.chike);
        soundMap.put("sport-gym.mp3", com.dianping.dppos.R.raw.sport_gym);
        soundMap.put("camera-new-user-receipt.mp3", com.dianping.dppos.R.raw.camera_new_user_receipt);
        // 宠物
        soundMap.put("neworder_pet.mp3", com.dianping.dppos.R.raw.pet_order);
        //im
        soundMap.put("new_customer_ask.mp3", com.dianping.dppos.R.raw.parrot_im_message);
        soundMap.put("delivery_receipt.mp3", com.dianping.dppos.R.raw.auto_order_receiving);
        soundMap.put("application_refund.mp3", R.raw.application_for_refund);
        soundMap.put("medical_beauty_beautify.mp3", R.raw.cosmetology_consult);
        soundMap.put("relieved_code.mp3", R.raw.relieved_code);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are ignored.
        if (intent != null && intent.getExtras() != null) {
            if (soundMap != null) {
                String soundName = intent.getExtras().getString("soundName");
                // A missing extra gives a null name, and since the table has no null key the
                // lookup returns null and nothing plays.
                Integer resourceID = soundMap.get(soundName);
                if (resourceID != null) {
                    // Passes 1 as the last argument, as each sound receiver in this document does.
                    MediaPlayerManager.getInstance().startPlayRepeat(context, resourceID, 1);
                }
            }
        }
    }
}
