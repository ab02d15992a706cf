/*
 * Adds a readable and settable page number, plus a settable total page count, to a request.
 */
package com.sankuai.model.pager;

import com.sankuai.model.Request;

public interface PagedRequest<T> extends Request<T> {
    void setTotalPages(int totalPages);

    int getPage();

    void setPage(int page);
}
