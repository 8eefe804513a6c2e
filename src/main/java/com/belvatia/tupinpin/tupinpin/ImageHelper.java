/*
 * Keeps the ten most recently stored bitmaps in a fixed ring keyed by an int id. setImage advances
 * the slot before writing, so writes fill slots 1 to 9 and then 0, and the eleventh overwrites
 * slot 1. getImage returns the lowest-numbered slot holding that id, or null.
 */
package com.belvatia.tupinpin.tupinpin;

import android.graphics.Bitmap;

public class ImageHelper {
    Image[] image = new Image[10];  //最近10个图片的Bitmap缓存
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
        if(tmp < 9) {
            tmp ++;
        }
        else {
            tmp = 0;
        }
        return tmp;
    }

    public Bitmap getImage(int id) {
        for (int i = 0; i < 10; i ++) {
            if (image[i] != null && image[i].num == id && image[i].bitmap != null
                    ) {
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
