package com.dianping.richtext;

/**
 * A view showing rich text that wants to hear of a tapped link: LinkActionSpan hands it the link
 * and the span's tag.
 */
public interface LinkClickListener {
    void onClick(String url, String tag);
}
