/*
 * Adds an alphabet index bar to a page as an overlay and keeps it in step with the
 * "section_title_list:" whiteboard key. Each emission that is a list with at least one non-null
 * entry becomes the shared sectionTitleInfos, is sorted by title, and makes the bar visible; any
 * other emission hides the bar. The index adapter reads sectionTitleInfos to build its section
 * labels. Touching a letter finds the entry at that position, takes the agent key from its
 * cellKey, and scrolls the page to that agent's section. onDestroy ends the subscription and hides
 * the bar.
 */
package com.dianping.bizcomponent.agents;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.agentsdk.framework.ModuleInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.bizcomponent.widgets.FAlphabetBar;
import com.dianping.shield.entity.AgentScrollerParams;
import com.dianping.shield.entity.SectionTitleInfo;
import com.dianping.shield.feature.OverlayViewContainer;
import com.dianping.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import rx.Subscription;

public class CommonAlphabetBarAgent extends HoloAgent implements FAlphabetBar.OnSelectedListener {
    private Subscription sectionTitleSub;
    /**
     * Holds the very list object that came from the whiteboard. The sort works in place, so the
     * sender's list is reordered too.
     */
    private ArrayList<SectionTitleInfo> sectionTitleInfos;
    private com.dianping.bizcomponent.widgets.FAlphabetBar mAlphabetBar;
    private AlphabetIndexAdapter indexAdapter;

    static {
        com.meituan.android.paladin.b.a("66f1bcaef32440c734c1ea1f4b7ca732");
    }

    public CommonAlphabetBarAgent(Fragment fragment, ModuleInterface pageContainer, PageContainerInterface wb) {
        super(fragment, pageContainer, wb);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlphabetBar = new FAlphabetBar(getContext());
        indexAdapter = new AlphabetIndexAdapter();
        // The adapter keeps no copy; each getSections call reads the current sectionTitleInfos.
        mAlphabetBar.setSectionIndexter(indexAdapter);
        mAlphabetBar.setOnSelectedListener(this);
        // The bar is added to the page only when pageContainer is an OverlayViewContainer. It stays
        // INVISIBLE until titles arrive: 30 wide, full height, aligned right and centred vertically.
        if (pageContainer instanceof OverlayViewContainer) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewUtils.dip2px(getContext(), 30), ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mAlphabetBar.setPadding(0, ViewUtils.dip2px(getContext(), 5), 0, ViewUtils.dip2px(getContext(), 5));
            mAlphabetBar.setVisibility(View.INVISIBLE);
            mAlphabetBar.setBackgroundColor(Color.TRANSPARENT);
            ((OverlayViewContainer) pageContainer).addOverlayView(mAlphabetBar, params);
        }

        // Each emission on this key replaces the shown titles.
        sectionTitleSub = getWhiteBoard().getObservable("section_title_list:").subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object data) {
                // isAlphabetBarShow also stores an ArrayList payload into sectionTitleInfos, and
                // that must happen before the sort below.
                if (isAlphabetBarShow(data)) {
                    Comparator<SectionTitleInfo> sectionTitleInfoComparator = ascComparator;
                    // Null entries, then null titles, sort first; the rest follow
                    // String.compareTo, which is case-sensitive. Example: "a", null, "B" becomes
                    // null, "B", "a", because 'B' (66) comes before 'a' (97).
                    Collections.sort(sectionTitleInfos, sectionTitleInfoComparator);
                    mAlphabetBar.setVisibility(View.VISIBLE);
                    // The same adapter object is passed again; its getSections now reads the
                    // sorted list.
                    mAlphabetBar.setSectionIndexter(indexAdapter);
                } else {
                    // Covers non-list, empty and all-null payloads. An ArrayList payload has still
                    // replaced sectionTitleInfos.
                    mAlphabetBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private boolean isAlphabetBarShow(Object data) {
        // A payload that is not an ArrayList leaves the earlier list in place.
        if (!(data instanceof ArrayList)) {
            return false;
        }
        ArrayList<SectionTitleInfo> infos = (ArrayList<SectionTitleInfo>) data;
        sectionTitleInfos = infos;
        int size = sectionTitleInfos.size();
        if (size <= 0) {
            return false;
        }
        // Returns true at the first non-null entry, so one real title among nulls is enough to
        // show the bar.
        for (int i = 0; i < size; i++) {
            SectionTitleInfo info = sectionTitleInfos.get(i);
            if (info != null) {
                return true;
            }
        }
        return false;
    }

    private Comparator<SectionTitleInfo> ascComparator = new Comparator<SectionTitleInfo>() {
        @Override
        public int compare(SectionTitleInfo info1, SectionTitleInfo info2) {
            return compareSectionTitleInfo(info1, info2);
        }
    };

    private int compareSectionTitleInfo(SectionTitleInfo info1, SectionTitleInfo info2) {
        // The same reference, including both being null, compares as equal.
        if (info1 == info2) {
            return 0;
        }
        if (info1 == null) {
            return -1;
        }
        if (info2 == null) {
            return 1;
        }
        String sectionTitle1 = info1.sectionTitle;
        String sectionTitle2 = info2.sectionTitle;
        if ((sectionTitle1 == null) && (sectionTitle2 == null)) {
            return 0;
        } else if (sectionTitle1 == null) {
            return -1;
        } else if (sectionTitle2 == null) {
            return 1;
        }
        return sectionTitle1.compareTo(sectionTitle2);
    }

    @Override
    public void onDestroy() {
        // After this, later whiteboard emissions no longer touch the bar.
        if (sectionTitleSub != null) {
            sectionTitleSub.unsubscribe();
        }
        if (mAlphabetBar != null) {
            mAlphabetBar.setVisibility(View.GONE);
        }
        super.onDestroy();
    }

    @Override
    public void onSelected(int position) {
        // The position indexes the sorted list directly, because AlphabetIndexAdapter maps section
        // i to position i.
        SectionTitleInfo info = sectionTitleInfos.get(position);
        if (info == null) {
            return;
        }
        String cellKey = info.cellKey;
        // The agent key is the second ':' segment if there is one, otherwise the whole key.
        // Example: "x:shopAgent:0" gives "shopAgent", and "shopAgent" gives itself. split drops
        // trailing empty strings, so ":" yields no segments and returns below.
        String[] keys = cellKey.split(":");
        if (null == keys) {
            return;
        }
        String agentKey = null;
        if (keys.length > 1) {
            agentKey = keys[1];
        } else if (keys.length > 0) {
            agentKey = keys[0];
        } else {
            return;
        }
        if (TextUtils.isEmpty(agentKey)) {
            return;
        }
        AgentInterface agent = getFeature().findAgent(agentKey);
        // Scrolls to info.section inside the found agent, with auto offset on, smooth scrolling
        // off and exposure paused.
        getFeature().scrollToNode(AgentScrollerParams.toSection(agent, info.section).setNeedAutoOffset(true).setSmooth(false).setNeedPauseExpose(true));
    }


    @Override
    public void onUnselected() {
        //不用处理，接口回掉
    }

    /**
     * Maps one section to one list entry by index, with identity in both directions. Null entries
     * give null labels.
     */
    public class AlphabetIndexAdapter implements SectionIndexer {

        @Override
        public Object[] getSections() {
            if (sectionTitleInfos == null || sectionTitleInfos.size() == 0) {
                return new String[0];
            }
            String[] sectionTitle = new String[sectionTitleInfos.size()];
            for (int i = 0; i < sectionTitleInfos.size(); i++) {
                SectionTitleInfo info = sectionTitleInfos.get(i);
                sectionTitle[i] = info == null ? null : info.sectionTitle;
            }
            return sectionTitle;
        }

        @Override
        public int getPositionForSection(int position) {
            return position;
        }

        @Override
        public int getSectionForPosition(int position) {
            return position;
        }
    }
}
