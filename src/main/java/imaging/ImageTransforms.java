/*
 * Returns a new Glide CenterCrop on every call, for list images cropped to fill their view.
 */
package imaging;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * Glide image transformations the lists use.
 */
public class ImageTransforms {

    public static CenterCrop centerCrop() {
        return new CenterCrop();
    }
}
