/*
 * Sets a drawable resource on an image view, using getDrawable with a null theme.
 */
package com.mivorio.dev304875.app305576;

import android.content.res.Resources;
import android.widget.ImageView;

final class ImageLoader {
    private ImageLoader() {
    }

    static void loadImage(ImageView view, Resources resources, int resId) {
        view.setImageDrawable(resources.getDrawable(resId, null));
    }
}
