package com.belvatia.tupinpin.tupinpin;

/**
 * One reference colour signature: its ID and its 12 dimensions, 4 positions of RED, GREEN and BLUE.
 */
public class Refer {
    private int id;
    private int[] dims;

    public Refer(int id, int[] dims) {
        this.id = id;
        this.dims = dims;
    }

    public int getId() {
        return id;
    }

    public int getDim(int i) {
        return dims[i];
    }
}
