/*
 * Checks two Picasso view wrappers by building their models the way a page sends them. A JSON
 * object is encoded with JsonBinaryEncoder, read back as Unarchived, and decoded with the model's
 * PICASSO_DECODER. Each wrapper then creates its view on a bare Robolectric activity and applies
 * the model through updateView. The batch test registers a photo group through the preview bridge
 * first, since its model only names a group and an identifier.
 */
package com.dianping.voyager.picasso.viewwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dianping.bizcomponent.picasso.model.PicassoBatchVisionViewModel;
import com.dianping.bizcomponent.picasso.model.PicassoVideoPlayViewModel;
import com.dianping.bizcomponent.picasso.view.CusPicassoVideoPlayerView;
import com.dianping.bizcomponent.picasso.view.PicassoBatchVisionView;
import com.dianping.bizcomponent.preview.bean.LargePreviewConfigModel;
import com.dianping.dppos.R;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picassocontroller.debug.JsonBinaryEncoder;
import com.dianping.videoview.widget.video.ui.panelitem.VolumnItem;
import com.dianping.voyager.picasso.bridge.PicassoBatchVisionPreviewBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A page registers its photos with the "moduleMediaView" bridge; a batch view of that group shows
 * the one it names, and tapping it opens the preview at that photo.
 */
@RunWith(RobolectricTestRunner.class)
public class PicassoBatchVisionViewWrapperTest {

    @Test
    public void aRegisteredPhotoShowsAndOpensThePreviewAtItsPlace() throws Exception {
        // The other arguments are null; the JSON names group "album" with photos p1 and p2, in
        // that order.
        new PicassoBatchVisionPreviewBridge().registerItems(null, new JSONObject().put("groupName", "album")
                .put("items", new JSONArray()
                        .put(new JSONObject().put("URL", "https://img.example/1.jpg").put("itemIdentifier", "p1"))
                        .put(new JSONObject().put("URL", "https://img.example/2.jpg").put("itemIdentifier", "p2"))), null);
        // The model names p2 of the same group, so the view has to find it among the items
        // registered above.
        Unarchived in = new JsonBinaryEncoder(new JSONObject().put("groupName", "album")
                .put("registeredItemIdentifier", "p2").put("canBePreviewed", true)
                .put("photoPreviewConfiguration", new JSONObject())).encode().getUnarchived();
        PicassoBatchVisionViewModel model = in.readObject(PicassoBatchVisionViewModel.PICASSO_DECODER);

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoBatchVisionViewWrapper wrapper = new PicassoBatchVisionViewWrapper();
        PicassoBatchVisionView view = wrapper.createView(page);
        // Applying the model is what puts the registered photo into the view.
        wrapper.updateView(view, null, model, null);

        View image = view.findViewById(R.id.biz_picasso_batch_vision_img);
        // The exact class is compared, so a subclass of DPNetworkImageView would fail this check.
        assertEquals(DPNetworkImageView.class, image.getClass());
        image.performClick();
        // The click must start the preview from the page; if nothing was started, this is null and
        // the next line fails.
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals("bizcomponent://photopreview", preview.getDataString());
        assertEquals("album", preview.getStringExtra("groupMainKey"));
        // p1 sits at index 0, so p2, the second registered item, must open at index 1.
        assertEquals(1, ((LargePreviewConfigModel) preview.getParcelableExtra("previewPageConfigKey")).getCurrentIndex());
    }

    /** The page's video player plays the given video, muted as asked, with its outer mute button as asked. */
    @Test
    public void theVideoPlayerTakesThePagesVideoAndMuteSettings() throws Exception {
        String video = "https://video.example/shop.mp4";
        // The cover URL and state 0 are sent as a page would send them, but only the video URL and
        // the two mute options are checked.
        Unarchived in = new JsonBinaryEncoder(new JSONObject().put("videoURL", video)
                .put("coverImageURL", "https://img.example/cover.jpg").put("muted", true)
                .put("showOuterMuteButton", false).put("state", 0)).encode().getUnarchived();
        PicassoVideoPlayViewModel model = in.readObject(PicassoVideoPlayViewModel.PICASSO_DECODER);

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoVideoPlayViewWrapper wrapper = new PicassoVideoPlayViewWrapper();
        CusPicassoVideoPlayerView player = wrapper.createView(page);
        wrapper.updateView(player, null, model, null);

        assertEquals(video, player.getUrl());
        assertTrue(player.isMute());
        // The outer mute control is found by its panel tag, and exactly one must exist. It is
        // INVISIBLE because showOuterMuteButton is false.
        List<VolumnItem> outer = player.getCurrentPanelItemForType(VolumnItem.class, "panel_outside_volumn");
        assertEquals(1, outer.size());
        assertEquals(View.INVISIBLE, outer.get(0).getVisibility());
    }
}
