package com.dianping.shield.entity;

/**
 * The kind of a cell in a section: a row of the section, its header or footer, or the loading and
 * loading-more cells a module adds.
 */
public enum CellType {
    NORMAL, HEADER, FOOTER, LOADING, LOADING_MORE
}
