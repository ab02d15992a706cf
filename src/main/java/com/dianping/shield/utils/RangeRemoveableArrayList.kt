package com.dianping.shield.utils

/**
 * A list whose range removal (protected in ArrayList) its owners may call: a section drops a run
 * of its cells at once.
 */
class RangeRemoveableArrayList<E> : ArrayList<E>() {
    public override fun removeRange(fromIndex: Int, toIndex: Int) {
        super.removeRange(fromIndex, toIndex)
    }
}
