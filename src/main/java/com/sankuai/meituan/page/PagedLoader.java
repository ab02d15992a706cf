/*
 * Runs offset/limit paging over a network call through a loader callback and gathers every page
 * into one stored result. createCall resets state when the arguments ask for a refresh, then adds
 * offset and limit to the query if paging is on. onSuccess appends the page to the stored data,
 * moves the offset forward, works out whether more pages remain, and passes the new page to
 * onLoadFinished. Subclasses build the call and handle results and errors.
 */
package com.sankuai.meituan.page;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.meituan.retrofit2.androidadapter.CallLoaderCallbacks;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.model.pager.Pageable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PagedLoader<D> {

    /**
     * Offset at which the latest successful page began; it is set just before offset moves
     * forward.
     */
    private int lastOffset;

    private int offset;

    private D data;

    private int pageSize = 20;

    private boolean hasMore = true;

    private boolean paged;

    public CallLoaderCallbacks<D> loaderCallbacks;

    public PagedLoader(Context context, boolean paged) {
        this.paged = paged;
        loaderCallbacks = new CallLoaderCallbacks<D>(context) {

            @Override
            public Call<D> createCall(int id, final Bundle args) {
                // A refresh clears the stored data and the offset before the query is built, so
                // the first page is requested again from zero.
                if (args != null && args.getBoolean("refresh")) {
                    PagedLoader.this.reset();
                }
                HashMap<String, String> query = new HashMap<String, String>();
                if (PagedLoader.this.paged) {
                    query.put("offset", String.valueOf(offset));
                    query.put("limit", String.valueOf(pageSize));
                }
                return PagedLoader.this.buildCall(id, args, query);
            }

            @Override
            public void onSuccess(Loader loader, D d) {
                if (PagedLoader.this.paged) {
                    int total = 0;
                    if (d instanceof HasTotal) {
                        total = ((HasTotal) d).getTotal();
                    }
                    // A null response ends paging but leaves the stored data and the offset as
                    // they were.
                    if (d == null) {
                        hasMore = false;
                    } else {
                        lastOffset = offset;
                        int length = 0;
                        if (d instanceof List<?>) {
                            List<?> l = (List<?>)d;
                            length = l.size();
                            // The first page becomes the stored object itself, and later pages are
                            // added into it, so that first response object keeps growing.
                            if (data == null) {
                                data = d;
                            } else {
                                ((List) data).addAll(l);
                            }
                        } else if (d instanceof Pageable) {
                            Pageable l = (Pageable) d;
                            length = l.size();
                            if (data == null) {
                                data = d;
                            } else {
                                ((Pageable) data).append(l);
                            }
                        } else {
                            throw new IllegalStateException("D must be a List or Pageable");
                        }
                        offset += length;
                        // With a total, paging stops once the offset reaches it. For total 45 and
                        // pageSize 20, the offsets go 20, 40, 60, and hasMore turns false after
                        // the third page. Without a total, a page shorter than pageSize marks the
                        // end, and a full page leaves hasMore unchanged.
                        if (total > 0) {
                            hasMore = offset < total;
                        } else if (length < pageSize) {
                            hasMore = false;
                        }
                    }
                } else {
                    // Without paging, each response replaces the stored data.
                    data = d;
                }
                // Receives only the newest page, not the gathered data; getData returns everything
                // loaded.
                PagedLoader.this.onLoadFinished(loader, d);
            }

            @Override
            public void onError(Loader loader, Throwable e) {
                PagedLoader.this.onLoadFailed(loader, e);
            }
        };
    }

    private void reset() {
        data = null;
        lastOffset = 0;
        offset = 0;
        hasMore = true;
    }

    public int getOffset() {
        return offset;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    public int getLastOffset() {
        return lastOffset;
    }

    /**
     * Builds the request for the given loader id, arguments and paging query
     */
    public abstract Call<D> buildCall(int id, Bundle args, Map<String, String> query);

    public abstract void onLoadFinished(Loader loader, D d);

    public abstract void onLoadFailed(Loader loader, Throwable e);

}
