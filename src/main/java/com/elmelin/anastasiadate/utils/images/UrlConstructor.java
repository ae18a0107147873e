package com.elmelin.anastasiadate.utils.images;

/**
 * Builds the URL of one image.
 */
public interface UrlConstructor {
    String construct();
}
