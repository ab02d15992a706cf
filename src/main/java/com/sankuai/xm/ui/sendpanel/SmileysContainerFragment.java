/*
 * Tabbed smiley picker with one radio tab per big-smiley category from a BigSmileysCenter plus a
 * built-in emoji tab; the checked tab decides which child fragment fills the smileys layout.
 * onCreate chooses and fills the center, onCreateView builds the tabs from its categories,
 * onViewCreated checks the emoji tab, and onCheckedChanged maps the checked id back to emoji or to
 * a category. Tab ids double as category indexes, so the layout's emoji button is renumbered to
 * the category count to keep it clear of them.
 */
package com.sankuai.xm.ui.sendpanel;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.sendpanel.plugins.BigSmileysCenter;
import com.sankuai.xm.ui.sendpanel.plugins.BigSmileysFragment;
import com.sankuai.xm.ui.sendpanel.plugins.SmileysFragment;
import com.sankuai.xm.ui.service.MessageTransferManager;

import java.util.List;

public class SmileysContainerFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    private BigSmileysCenter bigSmileysCenter;

    public SmileysContainerFragment() {
    }

    public static SmileysContainerFragment newInstance() {
        SmileysContainerFragment fragment = new SmileysContainerFragment();
        return fragment;
    }

    public void setBigSmileysCenter(BigSmileysCenter bigSmileysCenter) {
        this.bigSmileysCenter = bigSmileysCenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Takes the shared center from MessageTransferManager when there is one, otherwise builds
        // a local one; either way, any center given earlier through setBigSmileysCenter is
        // replaced here.
        bigSmileysCenter = MessageTransferManager.getInstance().getBigSmileyCenter();
        if (bigSmileysCenter == null) {
            bigSmileysCenter = new BigSmileysCenter(getActivity());
        }
        // Default smileys add one more category, with its tab icon and its text and icon arrays
        // taken from resources and its images in png.
        if (MessageTransferManager.getInstance().isUseDefaultSmiley()) {
            bigSmileysCenter.addBigSmileys(getActivity().getString(R.string.chat_smiley_xiaotuan), R.drawable.chat_ic_smileys_tab_xiaotuan,
                    R.array.xmui_xiaotuan_smiley_texts, R.array.xmui_xiaotuan_smiley_icons, "png");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment_smileys_container, container, false);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.xmui_chat_smileys_type_tab);

        final List<String> categories = bigSmileysCenter.getCategories();
        // The emoji tab gets id n, the category count; for example, with 2 categories the category
        // tabs get 0 and 1 and the emoji tab gets 2.
        view.findViewById(R.id.xmui_btn_chat_emoji_smileys).setId(categories.size());
        for (int i = 0; i < categories.size(); ++i) {
            RadioButton button = (RadioButton) inflater.inflate(R.layout.chat_smiley_container_tab_button, null);
            // The id equals the category index, which onCheckedChanged passes to getCategory.
            button.setId(i);
            button.setCompoundDrawablesWithIntrinsicBounds(bigSmileysCenter.getTabIcon(i), 0, 0, 0);
            // Appended after the layout's existing children at the fixed tab width and full
            // height.
            radioGroup.addView(button, getResources().getDimensionPixelSize(R.dimen.chat_smileys_container_tab_width), ViewGroup.LayoutParams.MATCH_PARENT);

            View divider = new View(getActivity());
            divider.setBackgroundColor(0xffacb2b8);
            // Each category tab is followed by a divider 1 pixel wide in a fixed opaque color.
            radioGroup.addView(divider, 1, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        radioGroup.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.xmui_chat_smileys_type_tab);
        // The id equal to the category count is the emoji tab; checking it calls the listener set
        // in onCreateView whenever the selection changes.
        radioGroup.check(bigSmileysCenter.getCategoryCount());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The child manager makes the shown smiley fragments belong to this fragment rather than
        // to the activity.
        FragmentManager fragmentManager = getChildFragmentManager();
        // Only the id equal to the category count means emoji; every other id is taken as a
        // category index.
        if (checkedId == bigSmileysCenter.getCategoryCount()) { // Emoji
            SmileysFragment smileysFragment = (SmileysFragment) fragmentManager.findFragmentByTag("emoji_smileys");
            if (smileysFragment == null) {
                smileysFragment = new SmileysFragment();
                fragmentManager.beginTransaction().add(smileysFragment, "emoji_smileys");
            }
            // commit is asynchronous, so the content is swapped on a later pass of the main
            // thread, not during this call.
            fragmentManager.beginTransaction().replace(R.id.xmui_chat_smileys_layout, smileysFragment).commit();
        } else { // BigSmileys
            String category = bigSmileysCenter.getCategory(checkedId);
            // The category name doubles as the fragment tag.
            BigSmileysFragment bigSmileysFragment = (BigSmileysFragment) fragmentManager.findFragmentByTag(category);
            if (bigSmileysFragment == null) {
                bigSmileysFragment = BigSmileysFragment.newInstance();
                // A new fragment is given the center and its category before it is shown.
                bigSmileysFragment.initData(bigSmileysCenter, category);
                fragmentManager.beginTransaction().add(bigSmileysFragment, category);
            }
            fragmentManager.beginTransaction().replace(R.id.xmui_chat_smileys_layout, bigSmileysFragment).commit();
        }
    }
}
