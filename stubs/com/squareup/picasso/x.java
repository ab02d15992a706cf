package com.squareup.picasso;

/**
 * Stands in for the request listener of the maker's Picasso build (not served; Picasso 2.5.2 has
 * only {@link Callback}): told when an image request failed or its image is ready.
 */
public interface x {
    boolean onException(Exception e, Object model, boolean isFirstResource);

    boolean onResourceReady(Object resource, Object model, boolean isFirstResource, boolean isFromMemoryCache);
}
