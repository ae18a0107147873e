package com.elmelin.anastasiadate.utils.images;

/**
 * Builds the URL of a lady's image from its base name: the full photo or its thumbnail.
 */
public interface ImageUrlConstructor extends UrlConstructor {
}
