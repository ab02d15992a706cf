/*
 * Wraps a piece adapter so that section header and footer heights and link types come from a
 * SectionLinkProvider, header and footer drawables from an optional drawable provider, and section
 * titles from an optional title provider. Each getter uses its source only when that source is set
 * and isValidSection accepts the section; otherwise the wrapper's default answers, so a provider
 * is never asked about a section that check rejects.
 */
package com.dianping.agentsdk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.dianping.agentsdk.framework.LinkType;
import com.dianping.agentsdk.framework.SectionDrawableProvider;
import com.dianping.agentsdk.framework.SectionLinkProvider;
import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;
import com.dianping.shield.feature.SectionTitleProvider;

public class SectionLinkPieceAdapter extends WrapperPieceAdapter<SectionLinkProvider> {
    /**
     * Both are set after construction and may stay null, in which case drawables and titles come
     * from the default path.
     */
    protected SectionDrawableProvider drawableProvider;
    protected SectionTitleProvider titleProvider;

    public SectionLinkPieceAdapter(@NonNull Context context, @NonNull PieceAdapter delegate, SectionLinkProvider extraInfo) {
        super(context, delegate, extraInfo);
    }

    public void setTitleProvider(SectionTitleProvider titleProvider) {
        this.titleProvider = titleProvider;
    }

    public void setDrawableProvider(SectionDrawableProvider drawableProvider) {
        this.drawableProvider = drawableProvider;
    }

    @Override
    public float getSectionHeaderHeight(int section) {
        // The provider's value is returned as is, including 0, so it replaces the default height
        // whenever the section is valid.
        if (extraInfo != null && isValidSection(section)) {
            return extraInfo.getSectionHeaderHeight(section);
        }
        return super.getSectionHeaderHeight(section);
    }

    @Override
    public float getSectionFooterHeight(int section) {
        if (extraInfo != null && isValidSection(section)) {
            return extraInfo.getSectionFooterHeight(section);
        }
        return super.getSectionFooterHeight(section);
    }

    @Override
    public Drawable getSectionHeaderDrawable(int section) {
        if (drawableProvider != null && isValidSection(section)) {
            return drawableProvider.getSectionHeaderDrawable(section);
        }
        return super.getSectionHeaderDrawable(section);
    }

    @Override
    public Drawable getSectionFooterDrawable(int section) {
        if (drawableProvider != null  && isValidSection(section)) {
            return drawableProvider.getSectionFooterDrawable(section);
        }
        return super.getSectionFooterDrawable(section);
    }

    @Override
    public String getSectionTitle(int section) {
        // A null title from the provider is passed on rather than replaced by the default.
        if (titleProvider != null && isValidSection(section)) {
            return titleProvider.getSectionTitle(section);
        }
        return super.getSectionTitle(section);
    }

    @Override
    public LinkType.Previous getSectionPrevious(int section) {
        // The provider's link type is passed on as is, even null, instead of the default.
        if (extraInfo != null && isValidSection(section)) {
            return extraInfo.linkPrevious(section);
        }
        return super.getSectionPrevious(section);
    }

    @Override
    public LinkType.Next getSectionNext(int section) {
        if (extraInfo != null && isValidSection(section)) {
            return extraInfo.linkNext(section);
        }
        return super.getSectionNext(section);
    }
}
