package com.dianping.communication.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dianping.utils.TitansIntentUtils;
import com.squareup.picasso.Picasso;

/**
 * The chat list's ad: the picture at "picUrl"; a tap opens "schemaUrl" and closes the dialog.
 */
public class AdDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final String schemaUrl = args.getString("schemaUrl");
        ImageView picture = new ImageView(getContext());
        picture.setAdjustViewBounds(true);
        String picUrl = args.getString("picUrl");
        if (!TextUtils.isEmpty(picUrl)) {
            Picasso.with(getContext()).load(picUrl).into(picture);
        }
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(schemaUrl)) {
                    TitansIntentUtils.startActivity(getContext(), schemaUrl);
                }
                dismiss();
            }
        });
        return picture;
    }
}
