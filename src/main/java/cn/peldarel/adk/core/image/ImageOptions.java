package cn.peldarel.adk.core.image;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Image loader settings: option sets, target sizes, and the URL suffixes of image sizes.
 */
public class ImageOptions {
    public static final String DEFAULT_SUFFIX = "";
    public static final String PORTRAIT_SUFFIX = "_200x200";

    public static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    public static DisplayImageOptions displayOptions = defaultOptions;
    public static ImageSize imageSize = new ImageSize(800, 800);
    /** The size a start picture is preloaded at. */
    public static ImageSize startPicOptions = new ImageSize(720, 1280);
}
