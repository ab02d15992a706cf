package com.dianping.shield.dynamic.model

/**
 * A model info that a dynamic module paints and diffs against the one it painted before
 * (PaintingListener's type bound).
 */
interface DiffableInfo
