/*
 * Runs CropImageView under Robolectric with a 200 x 100 white bitmap that has one red pixel, in a
 * 400 x 400 view. The test checks the crop size, and where the red pixel lands in the crop, first
 * as laid out and then after a drag far past the edges.
 */
package cn.ixvaren.android.utils.image.crop;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropImageViewTest {

    @Test
    public void cropsCentredSquareAndFrameStaysInsideImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CropImageView view = new CropImageView(activity);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(120, 50, Color.RED);
        view.setImageBitmap(bitmap);
        // The view is measured EXACTLY 400 in both dimensions and laid out at that size, so the
        // 200-wide bitmap is shown at scale 2.
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 400, 400);

        // shown at 400x200: the frame is the 200px square in the middle, i.e. bitmap x 50..150
        Bitmap centre = view.getCroppedBitmap();
        // A 200 px square on screen at scale 2 is 100 x 100 bitmap pixels.
        assertEquals(100, centre.getWidth());
        assertEquals(100, centre.getHeight());
        // The red pixel at bitmap x 120 lies 70 past the crop's left edge at 50. Its y of 50 is
        // unchanged because the crop spans the full 100-pixel height.
        assertEquals(Color.RED, centre.getPixel(70, 50));

        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        // The move is (700, -700) view pixels from the press, well past both the right and top
        // edges, so the frame must be clamped.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 900, -500, 0));
        // dragged far right and up: stopped at the image's right edge, still full height
        Bitmap right = view.getCroppedBitmap();
        assertEquals(100, right.getWidth());
        assertEquals(100, right.getHeight());
        // Clamped to bitmap x 100..200, the red pixel at 120 lands at crop x 20.
        assertEquals(Color.RED, right.getPixel(20, 50));
    }
}
