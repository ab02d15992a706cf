/*
 * Keeps reusable CellAdapter instances in buckets keyed by a view type string. recycle puts an
 * adapter into its type's bucket, creating the bucket on first use. acquire takes the most
 * recently recycled adapter back out, so reuse is last in, first out.
 */
package com.dianping.shield.component.extensions.gridsection

import com.dianping.shield.node.adapter.CellAdapter

class ViewHolderPool {

    private val scrapMap = hashMapOf<String, ViewHolderBucket>()

    /**
     * Also replaces a key that maps to null.
     */
    private fun getOrCreateBucket(viewType: String): ViewHolderBucket {
        if (scrapMap.containsKey(viewType)) {
            var vhBucket = scrapMap[viewType]
            if (vhBucket != null) return vhBucket
            vhBucket = ViewHolderBucket()
            scrapMap[viewType] = vhBucket
            return vhBucket
        }
        val bucket = ViewHolderBucket()
        scrapMap[viewType] = bucket
        return bucket
    }

    fun acquire(viewType: String): CellAdapter? {
        // Never creates a bucket; an unknown type or an empty bucket gives null.
        val bucket = scrapMap[viewType] ?: return null
        return if (bucket.holders.isNotEmpty()) {
            bucket.holders.removeAt(bucket.holders.size - 1)
        } else {
            null
        }
    }

    fun recycle(viewType: String, viewHolder: CellAdapter) {
        val bucket = getOrCreateBucket(viewType)
        //池子满了就丢弃
        if (bucket.holders.size >= bucket.capacity) return
        if (!bucket.holders.contains(viewHolder)) {
            bucket.holders.add(viewHolder)
        }
    }

    private class ViewHolderBucket {
        private val maxSize: Int = 20
        val holders = arrayListOf<CellAdapter>()
        val capacity = maxSize
    }
}
