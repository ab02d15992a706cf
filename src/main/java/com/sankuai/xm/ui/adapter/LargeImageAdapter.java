/*
 * Feeds a ViewPager with one page for each image message in the current chat list, opening at the
 * image the activity was launched for. The constructor filters the messages and reports the count
 * and the start index back to ShowLargeImageActivity. instantiateItem then picks a local, cached
 * or thumbnail file, starts a download when the full image is missing, and wires tap-to-close and
 * long-press handling. Only the page at the activity's current position is filled in and added to
 * the container.
 */
package com.sankuai.xm.ui.adapter;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.ShowLargeImageActivity;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.PictureLongClickListener;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.view.MatrixImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class LargeImageAdapter extends PagerAdapter {

    public static final String TAG = "LargeImageAdapter";
    protected LayoutInflater mInflater;
    private ShowLargeImageActivity context;
    /**
     * Updated with the type of each page that is built.
     */
    private String imgType = "jpg";

    /**
     * Only the image messages, in list order; page index equals index here.
     */
    ArrayList<UIMessage> messages = new ArrayList<UIMessage>();

    /**
     * Example: for the list [text, image A, image B] with msgUuid of B, messages becomes [A, B]
     * and pos becomes 1.
     */
    public LargeImageAdapter(ShowLargeImageActivity context, String msgUuid) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        ArrayList<UIMessage> msgs = MessageTransferManager.getInstance().getMsgLists();
        // Stays 0 when msgUuid matches no image message.
        int pos = 0;
        if (msgs != null) {
            for (UIMessage uiMessage : msgs) {
                if (uiMessage.msgType == 4) {//image message
                    if (uiMessage.msgUuid.equals(msgUuid)) {
                        // Records the index this message will get, which is the current size
                        // before the add.
                        pos = messages.size();
                    }
                    messages.add(uiMessage);
                }
            }
            // Runs only when the message list is non-null, so otherwise the activity is not given
            // a count or position.
            context.setPicAllNum(messages.size());
            context.setPos(pos);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager discard and rebuild every page on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public UIMessage getItem(final int pos) {
        return messages.get(pos);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final UIMessage message = messages.get(position);
        final UIImageInfo info = (UIImageInfo) message.body;
        final View itemView = mInflater.inflate(R.layout.chat_view_large_image, null);
        final MatrixImageView mImageView = (MatrixImageView) itemView.findViewById(R.id.img_large_image);
        final ProgressBar mProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_large_pic);
        final TextView showOrigin = (TextView) itemView.findViewById(R.id.show_origin);
        // Hidden by default and shown only when a download is started below.
        mProgressBar.setVisibility(View.GONE);
        // Pages at other positions are returned inflated but not filled or added to the container.
        if (position == context.getPos()) {
            File imageFile = new File(info.localPath);
            String downloadUrl = info.normalUrl;
            imgType = info.type;
            // True when the type is "gif" in any letter case; an empty type counts as not gif.
            boolean isGif = !TextUtils.isEmpty(info.type) && TextUtils.equals(info.type.toLowerCase(), "gif") ? true : false;
            if (!imageFile.exists()) {
                // For a GIF, it shows the thumbnail and fetches the original URL.
                if (isGif) {
                    imageFile = new File(info.thumbnailPath);
                    downloadUrl = info.originUrl;
                    MessageTransferManager.getInstance().download(downloadUrl, info.token, null, false);
                    mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    // For other images it first tries the downloaded copy of the normal URL, then
                    // falls back to the thumbnail and fetches the normal URL.
                    imageFile = MessageTransferManager.getInstance().getDownloadFile(info.normalUrl);
                    if (!imageFile.exists()) {
                        imageFile = new File(info.thumbnailPath);
                        MessageTransferManager.getInstance().download(downloadUrl, info.token, null, false);
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Offers the original-size option when an origin URL exists or the image was uploaded
            // as original. The label includes originSize followed by "K".
            if (!TextUtils.isEmpty(info.originUrl) || info.uploadOrigin) {
                showOrigin.setText(context.getString(R.string.show_origin) + "(" + info.originSize + "K)");
                showOrigin.setVisibility(View.VISIBLE);
            } else {
                showOrigin.setVisibility(View.GONE);
            }

            //点击退出
            mImageView.setOnClickListener(new MatrixImageView.OnClickListener() {
                @Override
                public void onClick() {
                    context.finish();
                }
            });

            // A GIF file is given straight to the view as a URI. Other files go through Picasso,
            // which shows img_no_exist if loading fails, and img_no_exist is also used when no
            // file exists at all.
            if (isGif && imageFile.exists()) {//gif type
                mImageView.setImageURI(Uri.fromFile(imageFile));
            } else {
                if (imageFile.exists()) {
                    Picasso.with(context).load(imageFile).error(R.drawable.img_no_exist).into(mImageView);
                } else {
                    mImageView.setImageResource(R.drawable.img_no_exist);
                }
            }

            mImageView.setOnLongClickListener(new MatrixImageView.OnLongClickListener() {
                @Override
                public void onLongClick() {
                    boolean isLongClickProcessed = false;
                    // Long-press is handled by whichever PictureLongClickListener ActionManager
                    // holds; with none registered, nothing happens.
                    PictureLongClickListener pictureLongClickListener = ActionManager.getInstance().getPictureLongClickListener();
                    if (pictureLongClickListener != null) {
                        isLongClickProcessed = pictureLongClickListener.onLongClick(context, message);
                    }
                }
            });
            /** important init matrix image **/
            mImageView.init();
            // Tags the page with the URL being displayed or downloaded.
            itemView.setTag(downloadUrl);
            container.addView(itemView);
        }

        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
