/*
 * Holds an image URL and a suffix, which are set separately. loadImage asks the image loader to
 * show the URL with the suffix appended, using the default options, so setImageID and setSuffix
 * must be called before loadImage.
 */
package cn.peldarel.adk.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.peldarel.adk.core.image.ImageOptions;
import cn.peldarel.adk.core.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An image loaded by the image loader from its id (a URL) plus a size suffix.
 */
public class BBImageView extends ImageView {
    private String imageId;
    private String suffix = ImageOptions.DEFAULT_SUFFIX;

    public BBImageView(Context context) {
        super(context);
    }

    public BBImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageID(String imageId) {
        this.imageId = imageId;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void loadImage() {
        // A null or empty id leaves the view's current image untouched.
        if (StringUtils.isNotEmpty(imageId)) {
            ImageLoader.getInstance().displayImage(imageId + suffix, this, ImageOptions.defaultOptions);
        }
    }
}
