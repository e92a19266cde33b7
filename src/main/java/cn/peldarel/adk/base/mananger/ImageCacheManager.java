/*
 * A lazily created singleton. clearCache empties both the memory and disk caches of the image
 * loader, and location is a public slot that other code fills and reads.
 */
package cn.peldarel.adk.base.mananger;

import android.location.Address;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The image caches of the image loader, and the last known location sent with requests.
 */
public class ImageCacheManager {
    private static ImageCacheManager instance;
    public LocationData location;
    private boolean enabled = true;

    public static class LocationData {
        public Address address;
    }

    public static ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void clearCache() {
        // Clearing is skipped while the loader is not yet initialised, so a call before the
        // application's onCreate does nothing.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
        }
    }
}
