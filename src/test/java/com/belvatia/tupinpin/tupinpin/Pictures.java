package com.belvatia.tupinpin.tupinpin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.robolectric.Shadows;

/**
 * Writes the small one-colour PNG files that the tests put where the app reads its pictures, and
 * reads back what a legacy Robolectric canvas recorded of the pictures drawn.
 */
final class Pictures {
    private Pictures() {
    }

    static File writePng(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(image(width, height), "png", file);
        return file;
    }

    static void writePng(OutputStream out, int width, int height) throws IOException {
        ImageIO.write(image(width, height), "png", out);
    }

    private static BufferedImage image(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, 0x3366CC);
            }
        }
        return image;
    }

    /**
     * What drawing the view records, as a legacy Robolectric canvas describes it.
     */
    static String draw(View view) {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return Shadows.shadowOf(screen).getDescription();
    }

    /**
     * The picture files drawn into the bitmap whose description block starts with header, e.g.
     * "Bitmap (1080 x 1080)", each as "name@x,y".
     */
    static List<String> drawnInto(String header, String description) {
        List<String> drawn = new ArrayList<>();
        int start = description.indexOf(header + "\n");
        if (start < 0) {
            return drawn;
        }
        String block = description.substring(start + header.length());
        int end = block.indexOf("\nBitmap (");
        Matcher matcher = Pattern.compile("([^/]+) at \\(0,0\\) with .*?post=\\[\\]\\](?: at \\((-?\\d+),(-?\\d+)\\))?")
                .matcher(end < 0 ? block : block.substring(0, end));
        while (matcher.find()) {
            drawn.add(matcher.group(1) + "@" + (matcher.group(2) == null ? "0,0" : matcher.group(2) + "," + matcher.group(3)));
        }
        return drawn;
    }
}
