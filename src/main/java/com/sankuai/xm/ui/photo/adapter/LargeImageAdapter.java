/*
 * Builds the pager's pages from the image messages in the current session's unread listener, in
 * the order of that list. The constructor collects the images, finds the index of the one whose
 * uuid matches, and reports the count and the index back to the activity. Each page is a new
 * PhotoShowFragment that carries the image's fields as a PhotoInfo.
 */
package com.sankuai.xm.ui.photo.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.ui.registry.ChatListListenerRegistry;
import com.sankuai.xm.ui.photo.ShowLargeImageActivity;
import com.sankuai.xm.ui.photo.bean.PhotoInfo;
import com.sankuai.xm.ui.photo.fragment.PhotoShowFragment;
import com.sankuai.xm.ui.service.IUnreadListener;
import com.sankuai.xm.ui.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class LargeImageAdapter extends FragmentStatePagerAdapter {

    private ShowLargeImageActivity activity;

    ArrayList<ImageMessage> imageMessages = new ArrayList<ImageMessage>();

    public LargeImageAdapter(FragmentManager fm, ShowLargeImageActivity activity, String uuid) {
        super(fm);
        this.activity = activity;
        // Stays 0 unless some image's uuid matches, so an unmatched uuid opens the first image.
        int pos = 0;

        IUnreadListener listener = ChatListListenerRegistry.getInstance().getUnreadListener(
                SessionManager.getInstance().getSessionId());

        if (listener != null) {
            List<IMMessage> msgs = listener.getMsgLists();

            if (msgs != null) {

                for (IMMessage msg : msgs) {
                    if (msg instanceof ImageMessage) {
                        if (msg.getMsgUuid().equals(uuid)) {
                            // The index is taken before the add, so it counts images only. For
                            // messages [text, A, B(match)], pos becomes 1. If several images
                            // match, the last one wins.
                            pos = imageMessages.size();
                        }
                        imageMessages.add((ImageMessage) msg);
                    }
                }

                // Skipped when there is no listener or no message list; the activity's total then
                // stays 0 and setPos is never called.
                activity.setPicAllNum(imageMessages.size());
                activity.setPos(pos);
            }
        }



    }

    /**
     * Copies the fields PhotoShowFragment reads for loading and long press into a parcelable for
     * the fragment's arguments.
     */
    private PhotoInfo toPhotoInfo(ImageMessage imageMessage) {
        PhotoInfo photo = new PhotoInfo();
        photo.setMsgUuid(imageMessage.getMsgUuid());
        photo.setMsgId(imageMessage.getMsgId());
        photo.setLocalPath(imageMessage.getLocalPath());
        photo.setOriginalUrl(imageMessage.getOriginUrl());
        photo.setFormat(imageMessage.getFormat());
        photo.setThumbnailUrl(imageMessage.getThumbnailUrl());
        photo.setNormalUrl(imageMessage.getNormalUrl());

        return photo;
    }

    @Override
    public int getCount() {
        return imageMessages != null ? imageMessages.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        ImageMessage imageMessage = imageMessages.get(position);
        PhotoInfo photoInfo = toPhotoInfo(imageMessage);
        Bundle bundle = new Bundle();
        // The key "photo" must match the one PhotoShowFragment reads in onCreate.
        bundle.putParcelable("photo", photoInfo);
        Fragment fragment = new PhotoShowFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as gone, so each notifyDataSetChanged makes the pager drop and
        // recreate all of its fragments instead of reusing them.
        return POSITION_NONE;
    }

}
