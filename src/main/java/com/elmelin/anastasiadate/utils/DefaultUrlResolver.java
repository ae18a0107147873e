/*
 * Builds one image server URL from a chain of image descriptions. It walks from the outermost
 * wrapper down to the source URL and adds each step as a query parameter.
 */
package com.elmelin.anastasiadate.utils;

import com.qulix.mdtlib.images.description.Description;
import com.qulix.mdtlib.images.description.ImageFromUrl;
import com.qulix.mdtlib.images.description.ResizeToFitInRect;
import com.qulix.mdtlib.images.description.TransformationOption;

/**
 * The image server URL of an image description: the source URL with the resize and the
 * transformation options as parameters.
 */
public class DefaultUrlResolver {

    public String url(Description description) {
        StringBuilder parameters = new StringBuilder();
        // Any wrapper other than a resize is cast to TransformationOption, so parameters come
        // outermost first, e.g. a 100x80 resize over option blur gives
        // width=100&height=80&option=blur.
        while (!(description instanceof ImageFromUrl)) {
            if (description instanceof ResizeToFitInRect) {
                ResizeToFitInRect resize = (ResizeToFitInRect) description;
                parameters.append("&width=").append(resize.width).append("&height=").append(resize.height);
                description = resize.originalImage();
            } else {
                TransformationOption option = (TransformationOption) description;
                parameters.append("&option=").append(option.option());
                description = option.source();
            }
        }
        String url = ((ImageFromUrl) description).url();
        // substring(1) drops the leading ampersand.
        return parameters.length() == 0 ? url : url + "?" + parameters.substring(1);
    }
}
