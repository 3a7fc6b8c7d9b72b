/*
 * Stand-in for the phone's camera under Robolectric. The device (android.hardware.Camera):
 * Robolectric's own camera hands an empty picture to takePicture's callbacks; this one hands the
 * JPEG callback a real picture, a small photo of one plain colour, a new colour each shot. Tests
 * that take photos use it with @Config(shadows = StandInCamera.class) and @GraphicsMode(NATIVE).
 * The camera app: answer(activity) takes the picture that the activity has just asked for with
 * MediaStore.ACTION_IMAGE_CAPTURE, writes it to the request's EXTRA_OUTPUT file and hands back
 * RESULT_OK, as the phone's camera app does; photo(file) puts a picture in the gallery.
 */
package standin.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {
    private static final int[] COLOURS = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA, Color.CYAN};
    private static int shots;

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // The raw callback is never called here, while Android calls it too, with null data when
        // no raw buffer was added. Both callbacks run at once on the caller's thread.
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture(), camera);
        }
    }

    /** The camera app: answers the activity's ACTION_IMAGE_CAPTURE request with a picture file. */
    public static void answer(Activity activity) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
            throw new AssertionError("no picture asked for: " + (request == null ? null : request.intent));
        }
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        OutputStream out = activity.getContentResolver().openOutputStream(output);
        out.write(picture());
        out.close();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
    }

    /** A photo taken earlier, in the phone's gallery: a picture written to file. */
    public static void photo(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(picture());
        out.close();
    }

    private static byte[] picture() {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(COLOURS[shots++ % COLOURS.length]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
