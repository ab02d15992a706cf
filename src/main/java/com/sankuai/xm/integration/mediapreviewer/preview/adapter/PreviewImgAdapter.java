/*
 * Builds one preview fragment per message for the pager. It picks a GIF fragment when
 * UriUtils.isGif accepts the message URL and a still-image fragment otherwise, and it pairs each
 * fragment with a new presenter that has already been given the message. The list arrives through
 * setMessages, which also refreshes the pager, and getCount reports its size through
 * CollectionUtils2.sizeOf.
 */
package com.sankuai.xm.integration.mediapreviewer.preview.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.base.util.UriUtils;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.integration.mediapreviewer.preview.base.ImagePreviewContract;
import com.sankuai.xm.integration.mediapreviewer.preview.base.PreviewContract;
import com.sankuai.xm.integration.mediapreviewer.preview.fragment.BasePreviewFragment;
import com.sankuai.xm.integration.mediapreviewer.preview.fragment.PreviewGifFragment;
import com.sankuai.xm.integration.mediapreviewer.preview.fragment.PreviewImgFragment;
import com.sankuai.xm.integration.mediapreviewer.preview.presenter.PlaceHolderPresenter;
import com.sankuai.xm.integration.mediapreviewer.preview.presenter.SimplePresenter;

import java.util.List;

/**
 * 图片预览ViewPager adapter
 *
 */
public class PreviewImgAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds the caller's list by reference.
     */
    private List<Message> messages;

    static {
        PaladinResources.trace("de88f936728a501358055bf9430285e6");
    }

    public PreviewImgAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return CollectionUtils2.sizeOf(messages);
    }

    @Override
    public Fragment getItem(int position) {
        // A null entry is allowed and falls through to the still-image fragment and
        // PlaceHolderPresenter.
        Message message = messages.get(position);
        BasePreviewFragment<PreviewContract.PreviewPresenter> previewFragment;
        PreviewContract.PreviewPresenter presenter;
        if (message != null && UriUtils.isGif(message.getUrl())) {
            previewFragment = new PreviewGifFragment();
            presenter = new SimplePresenter(previewFragment);
        } else {
            previewFragment = new PreviewImgFragment();
            // The cast holds because PreviewImgFragment implements ImagePreviewView.
            presenter = new PlaceHolderPresenter((ImagePreviewContract.ImagePreviewView) previewFragment);
        }
        // The message is set here, before the fragment's view is created and its presenter is
        // started in onViewCreated.
        presenter.setMessage(message);
        return previewFragment;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
        // Tells the pager that the count and pages changed.
        notifyDataSetChanged();
    }
}
