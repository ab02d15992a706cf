package com.dianping.titans.widget;

import android.content.Context;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * A title bar whose middle is a search box that the page sets up (setSearchBar): its placeholder
 * ("placeholder"), its text ("text") and the search icon of the page's title-bar style.
 */
public class SearchTitleBar extends BaseTitleBar {

    public SearchTitleBar(Context context) {
        super(context);
    }

    @Override
    public ITitleContent createTitleContentView() {
        return new SearchBox(getContext());
    }

    public void setSearchIcon(int icon) {
        if (mTitleContent instanceof SearchBox) {
            ((SearchBox) mTitleContent).setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
    }

    private static class SearchBox extends TextView implements ITitleContent {
        private String title;

        SearchBox(Context context) {
            super(context);
            setSingleLine();
        }

        /** The page's title stays the bar's title; the box shows what the page searches. */
        @Override
        public void setTitleText(String title) {
            this.title = title;
        }

        @Override
        public String getTitleText() {
            return title;
        }

        @Override
        public void setTitleContentParams(JSONObject params) {
            if (params == null) {
                return;
            }
            setHint(params.optString("placeholder"));
            setText(params.optString("text"));
        }

        @Override
        public int getCalculatedWidth() {
            return getWidth();
        }
    }
}
