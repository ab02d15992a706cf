/*
 * Shows a titled header above a horizontally scrolling row of review cards, and hides the whole
 * widget when there are no reviews. The three-argument constructor inflates the layout before
 * setting up the list, because the list setup needs the RecyclerView found during inflation.
 * setData fills the header, stores actionUrl, hands the review array to ReviewAdapter and logs a
 * view event. The header, every review card and the trailing "more" card all open the same
 * actionUrl and log a click event. The adapter shows at most ten items. With ten or more reviews,
 * the tenth slot becomes a "more" card instead of a review.
 */
package com.dianping.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.widget.ShopPower;
import com.dianping.dppos.R;
import com.dianping.fragment.HomeMainFragment;
import com.dianping.util.TextUtils;
import com.dianping.utils.PXUtils;
import com.dianping.utils.ScreenUtils;
import com.dianping.utils.TitansIntentUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 口碑 版型一布局
 */
public class KoubeiStyleOne extends LinearLayout {

    TextView koubei_top_title;
    TextView koubei_top_desc;
    LinearLayout koubei_top_root;
    View koubei_top_seperate;

    RecyclerView koubei_content_recyclerview;

    ReviewAdapter reviewAdapter;

    String actionUrl;

    static {
        b.a("64f5b39733b235041509836a50db6f86");
    }

    public KoubeiStyleOne(Context context) {
        this(context, null);
    }

    public KoubeiStyleOne(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs , 0);
    }

    public KoubeiStyleOne(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
        initRecyclerView();
    }


    private void inflateLayout() {
        // Inflating with this as the parent attaches the layout's views directly under this
        // LinearLayout, so the findViewById calls below search its own children.
        inflate(getContext(), b.a(R.layout.koubei_content_style_one),this);
        koubei_top_title = (TextView) findViewById(R.id.koubei_top_title);
        koubei_top_desc = (TextView) findViewById(R.id.koubei_top_desc);
        koubei_top_root = (LinearLayout) findViewById(R.id.koubei_top_root);
        koubei_top_seperate = findViewById(R.id.koubei_top_seperate);
        // The separator is hidden on every construction, and nothing in this class shows it again.
        koubei_top_seperate.setVisibility(GONE);
        koubei_content_recyclerview = (RecyclerView) findViewById(R.id.koubei_content_recyclerview);
    }

    /**
     * 初始化RecyclerView相关信息
     */
    private void initRecyclerView(){
        reviewAdapter = new ReviewAdapter();
        // Horizontal orientation with reverseLayout false lays the cards out left to right.
        koubei_content_recyclerview.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        koubei_content_recyclerview.setAdapter(reviewAdapter);

    }

    /**
     * 设置数据
     * @param dpObject
     */
    public void setData(DPObject dpObject) {
        // The widget is hidden when the object is null, when "Reviews" is null, or when "Reviews"
        // is empty. In each of these cases the adapter and the header keep whatever they held
        // before.
        if (dpObject == null || dpObject.getArray("Reviews") == null || dpObject.getArray("Reviews").length <= 0){
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        koubei_top_title.setText(dpObject.getString("Title"));
        koubei_top_desc.setText(dpObject.getString("ActionText"));
        // Kept in a field rather than captured by the listener, so all three click listeners read
        // the value from the latest setData call at the moment of the click.
        actionUrl = dpObject.getString("ActionUrl");
        koubei_top_root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TitansIntentUtils.startActivity(getContext(),actionUrl);

                String cid = AppUtil.generatePageInfoKey(HomeMainFragment.class);
                Statistics.getChannel("cbg").writeModelClick(cid, "b_md7bywbw", null,"c_8x7udnff");
            }
        });
        reviewAdapter.setData(dpObject.getArray("Reviews"));
        String cid = AppUtil.generatePageInfoKey(HomeMainFragment.class);
        // One view event is written for each call that has reviews, so calling setData again logs
        // it again.
        Statistics.getChannel("cbg").writeModelView(cid, "b_b2n359os", null,"c_8x7udnff");
    }


    /**
     * 评论内容的Adapter
     */
    class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Starts as an empty array so getItemCount returns 0 and no bind runs before setData
         * supplies data.
         */
        private DPObject[] reviewData = new DPObject[0];

        public void setData(DPObject[] reviewData){
            // A null array is replaced with an empty one, so later code can read reviewData.length
            // without a null check.
            if (reviewData == null){
                this.reviewData = new DPObject[0];
            }else {
                this.reviewData = reviewData;
            }
            // Rebinds every visible card, because the whole array may have changed.
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 inflates a review card and type 1 inflates the "more" card, matching the
            // values getItemViewType returns.
            if (viewType == 0){
                View view = LayoutInflater.from(getContext()).inflate(b.a(R.layout.koubei_content_style_one_content),parent,false);
                return new ReviewHold(view);
            }else if (viewType == 1){
                View view = LayoutInflater.from(getContext()).inflate(b.a(R.layout.koubei_content_style_one_more),parent,false);
                return new ReviewMoreHold(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0){
                ReviewHold reviewHold = (ReviewHold) holder;

                // With more than one review, each card is the screen width minus 20dp, for example
                // 360dp − 20dp = 340dp. A single review keeps the width set in its layout file.
                if (reviewData.length > 1){
                    ViewGroup.LayoutParams layoutParams = reviewHold.koubei_content_root.getLayoutParams();
                    layoutParams.width = ScreenUtils.getScreenWidth(getContext()) - PXUtils.dip2px(getContext(),20);
                    reviewHold.koubei_content_root.setLayoutParams(layoutParams);
                }

                // Only the first card gets 16dp left padding. Later cards get none, so the gap
                // between two cards comes from the 16dp right padding of the card before.
                if (position > 0){
                    reviewHold.koubei_content_root.setPadding(0,0,PXUtils.dip2px(getContext(),16),PXUtils.dip2px(getContext(),16));
                }else {
                    reviewHold.koubei_content_root.setPadding(PXUtils.dip2px(getContext(),16),0,PXUtils.dip2px(getContext(),16),PXUtils.dip2px(getContext(),16));
                }
                // The picture view is hidden when the review has no picture URL. displayImage
                // below is still called with that value.
                if (TextUtils.isEmpty(reviewData[position].getString("ReviewPicUrl"))){
                    reviewHold.koubei_content_review_logo.setVisibility(GONE);
                }else {
                    reviewHold.koubei_content_review_logo.setVisibility(VISIBLE);
                }
                // A new listener is set on every bind, so a recycled holder never keeps the
                // listener from its earlier position.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TitansIntentUtils.startActivity(getContext(),actionUrl);

                        String cid = AppUtil.generatePageInfoKey(HomeMainFragment.class);
                        Statistics.getChannel("cbg").writeModelClick(cid, "b_tpytghbv", null,"c_8x7udnff");
                    }
                });
                ImageLoader.getInstance().displayImage(reviewData[position].getString("UserFace"), reviewHold.koubei_content_user_logo);
                reviewHold.koubei_content_username.setText(reviewData[position].getString("UserName"));
                reviewHold.koubei_content_power.setPower(reviewData[position].getInt("ReviewStar"));
                reviewHold.koubei_content_date.setText(reviewData[position].getString("ReviewDate"));
                reviewHold.koubei_content_review.setText(reviewData[position].getString("ReviewContent"));
                reviewHold.koubei_content_shopname.setText(reviewData[position].getString("ShopName"));
                ImageLoader.getInstance().displayImage(reviewData[position].getString("ReviewPicUrl"), reviewHold.koubei_content_review_logo);
            }else if (getItemViewType(position) == 1){
                ReviewMoreHold reviewMoreHold = (ReviewMoreHold) holder;
                int height = 0;
                // The "more" card copies the height of the first attached child so it matches the
                // review cards. Before any child is attached, it keeps its height from the layout
                // file.
                if (koubei_content_recyclerview.getChildAt(0) != null){
                    height = koubei_content_recyclerview.getChildAt(0).getHeight();
                }else {
                    height = reviewMoreHold.koubei_content_more.getLayoutParams().height;
                }
                ViewGroup.LayoutParams layoutParams = reviewMoreHold.koubei_content_more.getLayoutParams();
                layoutParams.height = height;
                reviewMoreHold.koubei_content_more.setLayoutParams(layoutParams);

                reviewMoreHold.koubei_content_more.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TitansIntentUtils.startActivity(getContext(),actionUrl);
                        String cid = AppUtil.generatePageInfoKey(HomeMainFragment.class);
                        Statistics.getChannel("cbg").writeModelClick(cid, "b_tpytghbv", null,"c_8x7udnff");
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            // Caps the count at ten: 5 reviews give 5 items, and 15 reviews give 10.
            return reviewData.length < 10 ? reviewData.length : 10;
        }

        @Override
        public int getItemViewType(int position) {
            // Below ten reviews every item is type 0. With ten or more reviews, only the last
            // position (9) is type 1. For example, 12 reviews show reviews 0–8 and then the "more"
            // card, so exactly 10 reviews also show only nine of them.
            return reviewData.length < 10 ? 0 : position >= getItemCount() - 1 ? 1 : 0 ;
        }
    }

    /**
     * 评价具体内容的 ViewHolder
     */
    class ReviewHold extends RecyclerView.ViewHolder {
        LinearLayout koubei_content_root;
        CircleImageView koubei_content_user_logo;
        TextView koubei_content_username;
        ShopPower koubei_content_power;
        TextView koubei_content_date;
        TextView koubei_content_review;
        TextView koubei_content_shopname;
        ImageView koubei_content_review_logo;

        /**
         * All child views are looked up once per holder, and the adapter reuses them on each bind.
         */
        public ReviewHold(View itemView) {
            super(itemView);
            koubei_content_root = (LinearLayout) itemView.findViewById(R.id.koubei_content_root);
            koubei_content_user_logo = (CircleImageView) itemView.findViewById(R.id.koubei_content_user_logo);
            koubei_content_username = (TextView) itemView.findViewById(R.id.koubei_content_username);
            koubei_content_power = (ShopPower) itemView.findViewById(R.id.koubei_content_power);
            koubei_content_date = (TextView) itemView.findViewById(R.id.koubei_content_date);
            koubei_content_review = (TextView) itemView.findViewById(R.id.koubei_content_review);
            koubei_content_shopname = (TextView) itemView.findViewById(R.id.koubei_content_shopname);
            koubei_content_review_logo = (ImageView) itemView.findViewById(R.id.koubei_content_review_logo);
        }
    }

    /**
     * 查看更多ViewHolder
     */
    class ReviewMoreHold extends RecyclerView.ViewHolder{

        LinearLayout koubei_content_more;

        public ReviewMoreHold(View itemView) {
            super(itemView);
            koubei_content_more = (LinearLayout) itemView.findViewById(R.id.koubei_content_more);
        }
    }


}
