/*
 * Shows a header and a single "Diagnose" card built from a nested object, logging analytics chosen
 * by the card's button label. When the object is non-null, setData sets the header text and a
 * header listener before it checks for the "Diagnose" child. The header listener reads "Diagnose"
 * from the captured object at click time. The card listener instead compares the label currently
 * shown in the action TextView. Only the three fixed labels tested in the code map to event IDs,
 * and any other label logs nothing.
 */
package com.dianping.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.fragment.HomeMainFragment;
import com.dianping.utils.TitansIntentUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 *  口碑 版型二布局
 */
public class KoubeiStyleTwo extends LinearLayout {

    TextView koubei_top_title;
    TextView koubei_top_desc;
    LinearLayout koubei_top_root; //口碑顶部root

    LinearLayout koubei_content2_root; //口碑内容root
    ImageView koubei_content2_logo; //口碑内容logo
    TextView koubei_content2_title; //口碑内容标题
    TextView koubei_content2_desc; //口碑内容描述
    TextView koubei_content2_action; //口碑内容活动按钮

    static {
        b.a("7885c1ca3a3972b053cdb4968aec3f93");
    }

    public KoubeiStyleTwo(Context context) {
        this(context, null);
    }

    public KoubeiStyleTwo(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs , 0);
    }

    public KoubeiStyleTwo(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
        // These lookups must follow inflateLayout, because the views exist only after the layout
        // is attached to this widget.
        koubei_top_title = (TextView) findViewById(R.id.koubei_top_title);
        koubei_top_desc = (TextView) findViewById(R.id.koubei_top_desc);
        koubei_top_root = (LinearLayout) findViewById(R.id.koubei_top_root);
        koubei_content2_root = (LinearLayout) findViewById(R.id.koubei_content2_root);
        koubei_content2_logo = (ImageView) findViewById(R.id.koubei_content2_logo);
        koubei_content2_title = (TextView) findViewById(R.id.koubei_content2_title);
        koubei_content2_desc = (TextView) findViewById(R.id.koubei_content2_desc);
        koubei_content2_action = (TextView) findViewById(R.id.koubei_content2_action);
    }

    /**
     * 初始化布局
     */
    private void inflateLayout() {
        // Attaches the inflated views directly to this widget, because this is passed as the
        // parent.
        inflate(getContext(), b.a(R.layout.koubei_content_style_two),this);
    }

    public void setData(final DPObject dpObject) {
        if (dpObject != null){
            koubei_top_title.setText(dpObject.getString("Title"));
            koubei_top_desc.setText(dpObject.getString("ActionText"));
            // The header listener is set even when "Diagnose" is missing, although the widget is
            // then hidden just below.
            koubei_top_root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TitansIntentUtils.startActivity(getContext(), dpObject.getString("ActionUrl"));

                    // Each branch checks "Diagnose" for null again before comparing its BtnText,
                    // so a missing child simply logs no click event.
                    if (dpObject.getObject("Diagnose") != null && "看攻略".equals(dpObject.getObject("Diagnose").getString("BtnText"))){
                        String cid = AppUtil.generatePageInfoKey(HomeMainFragment.class);
                        Statistics.getChannel("cbg").writeModelClick(cid, "b_n4gftgiz", null,"c_8x7udnff");
                    }else if (dpObject.getObject("Diagnose") != null && "看排名".equals(dpObject.getObject("Diagnose").getString("BtnText"))){
                        String cid = AppUtil.generatePageInfoKey(HomeMainFragment.class);
                        Statistics.getChannel("cbg").writeModelClick(cid, "b_0si7mjkd", null,"c_8x7udnff");
                    }else if (dpObject.getObject("Diagnose") != null && "设奖励".equals(dpObject.getObject("Diagnose").getString("BtnText"))){
                        String cid = AppUtil.generatePageInfoKey(HomeMainFragment.class);
                        Statistics.getChannel("cbg").writeModelClick(cid, "b_2n5kirf2", null,"c_8x7udnff");
                    }

                }
            });
        }
        // Hidden when either the object or its "Diagnose" child is null, and shown again once
        // both are present.
        final DPObject diagnose = dpObject != null ? dpObject.getObject("Diagnose") : null;
        if (dpObject == null || diagnose == null){
            setVisibility(GONE);
            return ;
        }
        setVisibility(VISIBLE);
        ImageLoader.getInstance().displayImage(diagnose.getString("PicUrl"),koubei_content2_logo);
        // Both texts are parsed as HTML, so any markup in them is shown as styled text rather than
        // raw tags.
        koubei_content2_title.setText(Html.fromHtml(diagnose.getString("FirstText")));
        koubei_content2_desc.setText(Html.fromHtml(diagnose.getString("SecondText")));
        koubei_content2_action.setText(diagnose.getString("BtnText"));
        koubei_content2_root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TitansIntentUtils.startActivity(getContext(), diagnose.getString("BtnUrl"));
                // The branch is chosen from the label set on koubei_content2_action during the
                // last setData, not from the diagnose object.
                if ("设奖励".equals(koubei_content2_action.getText())){
                    String cid = AppUtil.generatePageInfoKey(HomeMainFragment.class);
                    Statistics.getChannel("cbg").writeModelClick(cid, "b_y4uzzkjp", null,"c_8x7udnff");
                }else if ("看攻略".equals(koubei_content2_action.getText())){
                    String cid = AppUtil.generatePageInfoKey(HomeMainFragment.class);
                    Statistics.getChannel("cbg").writeModelClick(cid, "b_5iyxu9t7", null,"c_8x7udnff");
                }else if ("看排名".equals(koubei_content2_action.getText())){
                    String cid = AppUtil.generatePageInfoKey(HomeMainFragment.class);
                    Statistics.getChannel("cbg").writeModelClick(cid, "b_ju5zdkdf", null,"c_8x7udnff");
                }
            }
        });

        // The view event is written once per setData call that has a "Diagnose" child, using the
        // same label-to-event mapping as the card click.
        if ("设奖励".equals(koubei_content2_action.getText())){
            String cid = AppUtil.generatePageInfoKey(HomeMainFragment.class);
            Statistics.getChannel("cbg").writeModelView(cid, "b_28wmcgtm", null,"c_8x7udnff");
        }else if ("看攻略".equals(koubei_content2_action.getText())){
            String cid = AppUtil.generatePageInfoKey(HomeMainFragment.class);
            Statistics.getChannel("cbg").writeModelView(cid, "b_lj4aj8m2", null,"c_8x7udnff");
        }else if ("看排名".equals(koubei_content2_action.getText())){
            String cid = AppUtil.generatePageInfoKey(HomeMainFragment.class);
            Statistics.getChannel("cbg").writeModelView(cid, "b_r7miavy1", null,"c_8x7udnff");
        }
    }
}
