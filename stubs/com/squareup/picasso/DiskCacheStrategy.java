package com.squareup.picasso;

/**
 * Stands in for the maker's Picasso build (not served; Picasso 2.5.2 is used): which of a loaded
 * image's forms its disk cache keeps (all, none, the source, the transformed result). GC's MRN
 * image view takes it from JS ("diskCacheStrategy").
 */
public enum DiskCacheStrategy {
    ALL, NONE, SOURCE, RESULT
}
