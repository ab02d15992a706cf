package com.dianping.shield.dynamic.protocols;

/**
 * What holds a dynamic module's view items (a section, a row, a view): finds the one an engine
 * names by its identifier, null when it holds none by that name.
 */
public interface DynamicViewItemsHolderInterface {
    IDynamicModuleViewItem findPicassoViewItemByIdentifier(String identifier);
}
