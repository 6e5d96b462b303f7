/*
 * Opens ImageActivity with an image_path extra naming a bundled drawable, waits until the image
 * view holds a drawable, and checks the toolbar's home item finishes the screen. It runs on the
 * plain Robolectric runner after Device.boot and uses no fake server.
 */
package club.soltatia.match.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import club.soltatia.match.R;
import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

    /** The app's image URLs name a remote host, so a local image stands in for the path given. */
    @Test
    public void showsTheImageOfItsPathAndHomeCloses() throws Exception {
        Device.boot();
        String path = "android.resource://" + Device.app().getPackageName() + "/" + R.drawable.ic_image;
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class,
                new Intent(Device.app(), ImageActivity.class).putExtra("image_path", path)).setup().get();

        // Picasso hands over its results in batches after 200 ms.
        assertTrue(Device.waitFor(() -> {
            // Advancing the main looper inside the condition moves virtual time on at every poll;
            // without it the delivery never runs and assertTrue fails.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.mImage.getDrawable() != null;
        }));
        shadowOf(image).clickMenuItem(android.R.id.home);
        assertTrue(image.isFinishing());
    }
}
