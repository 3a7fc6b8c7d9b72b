/*
 * Stand-in for the PhotoView library's PhotoViewAttacher. Plain: the image view gets no zoom.
 */
package uk.co.senab.photoview;

import android.widget.ImageView;

public class PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
    }
}
