/*
 * Two calls a fragment's host makes when the fragment resumes or pauses.
 */
package com.dianping.communication.utils;

public interface FragmentStateListener {
    void fragmentResume();

    void fragmentPause();
}
