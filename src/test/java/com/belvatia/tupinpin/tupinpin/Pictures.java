package com.belvatia.tupinpin.tupinpin;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes the small one-colour PNG files that the tests put where the app reads its pictures.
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
}
