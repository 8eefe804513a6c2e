/*
 * Checks that getRotatedBitmap samples a camera photo down and applies its EXIF rotation, and that
 * it returns null for a file that is not a picture.
 */
package com.belvatia.tupinpin.tupinpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class FileManergerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cameraPhotoIsSampledDownAndTurnedUpright() throws Exception {
        File photo = folder.newFile("photo.jpg");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Tagging the JPEG as rotated 90 degrees makes the method turn the decoded bitmap.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Bitmap bitmap = FileManerger.getRotatedBitmap(photo.getPath(), 100);

        // 400 px wide over size 100 gives sample size 4, so 400x300 decodes to 100x75, and the
        // 90-degree turn swaps that to 75 wide by 100 high.
        assertEquals(75, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        // As on a device, a file that is no picture decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertNull(FileManerger.getRotatedBitmap(folder.newFile("empty.jpg").getPath(), 100));
    }
}
