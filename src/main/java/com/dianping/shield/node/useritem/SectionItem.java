package com.dianping.shield.node.useritem;

/**
 * A section that a module asks the page to show; its kinds (a staggered grid, ...) add how their
 * rows are laid out.
 */
public class SectionItem {
}
