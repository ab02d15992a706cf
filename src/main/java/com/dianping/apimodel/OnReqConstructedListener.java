/*
 * Callback that receives an MApiRequest once it has been built.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.MApiRequest;

public interface OnReqConstructedListener {
    public void OnReqConstructed(MApiRequest request);
}
