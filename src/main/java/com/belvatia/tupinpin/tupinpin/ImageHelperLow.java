/*
 * Keeps the fifty most recently stored bitmaps in a fixed ring keyed by an int id. Writes land in
 * slots 1 to 49, then 0, then wrap, so the fifty-first replaces slot 1. getImage scans from slot 0
 * and returns the first match, so with a repeated id the lowest slot wins.
 */
package com.belvatia.tupinpin.tupinpin;

import android.graphics.Bitmap;

public class ImageHelperLow {
    Image[] image = new Image[50];  //最近50个图片的Bitmap缓存
    int tmp = 0;


    class Image {
        Bitmap bitmap;
        int num;

        Image(Bitmap bitmap, int num) {
            this.bitmap = bitmap;
            this.num = num;
        }

        Image() {

        }
    }

    private int nextIndex() {
        if(tmp < 49) {
            tmp ++;
        }
        else {
            tmp = 0;
        }
        return tmp;
    }

    public Bitmap getImage(int id) {
        for (int i = 0; i < 50; i ++) {
            if (image[i] != null && image[i].num == id && image[i].bitmap != null) {
                return image[i].bitmap;
            }
        }
        return null;
    }

    public void setImage(int id, Bitmap bitmap) {
        int index = nextIndex();
        image[index] = new Image(bitmap, id);
    }
}
