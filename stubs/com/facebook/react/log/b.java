package com.facebook.react.log;

/**
 * Stands in for the maker's React Native fork addition (under the short name its callers use):
 * the page a React Native host shows, as its page stack keeps it. A marker: MRN's scenes
 * (IMRNScene) are such pages.
 */
public interface b {
}
