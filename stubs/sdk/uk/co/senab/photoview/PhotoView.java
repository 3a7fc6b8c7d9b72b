/*
 * Stand-in for the PhotoView library's PhotoView. Plain: an ImageView without zoom.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }
}
