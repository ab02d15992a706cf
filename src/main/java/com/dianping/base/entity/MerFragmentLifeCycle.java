/*
 * Two callbacks, one for a fragment's resume and one for its pause.
 */
package com.dianping.base.entity;

public interface MerFragmentLifeCycle {

    void fragmentResume();

    void fragmentPause();
}
