package com.elmelin.anastasiadate;

import com.elmelin.anastasiadate.utils.images.ImageUrlResolver;
import com.qulix.mdtlib.images.description.Description;
import com.qulix.mdtlib.images.description.ImageCachedFromUrl;
import com.qulix.mdtlib.images.description.ImageFromUrl;
import com.qulix.mdtlib.images.description.ResizeToFitInRect;
import com.qulix.mdtlib.images.description.TransformationOption;
import com.qulix.mdtlib.images.widget.LazyLoadImageView;

/**
 * Describes how an image view loads an image: from the resolved URL, with the transformation
 * options applied by the image server when it transforms images. An image that is only kept for
 * later (not shown now) is loaded into the shared cache.
 */
public class ImageDescriptionResolver {
    private final ImageUrlResolver _urlResolver;
    private final boolean _cached;
    private final ImageTransformationOption[] _options;

    public ImageDescriptionResolver(ImageUrlResolver urlResolver, ImageTransformationOption[] options) {
        this(urlResolver, false, options);
    }

    public ImageDescriptionResolver(ImageUrlResolver urlResolver, boolean cached, ImageTransformationOption[] options) {
        _urlResolver = urlResolver;
        _cached = cached;
        _options = options;
    }

    public Description requestedDescription() {
        Description image = new ImageFromUrl(_urlResolver.url());
        return _cached ? new ImageCachedFromUrl(image) : image;
    }

    /** Wraps the resized request in the options, when the image server applies them. */
    public LazyLoadImageView.TransformDescription postResizeTransformationDescription() {
        return new LazyLoadImageView.TransformDescription() {
            @Override
            public Description transform(ResizeToFitInRect source) {
                if (!_urlResolver.transformedOnServer())
                    return source;
                Description image = source.originalImage();
                for (ImageTransformationOption option : _options)
                    image = new TransformationOption(option.key(), image);
                return new ResizeToFitInRect(source.width, source.height, image);
            }
        };
    }
}
