package com.belvatia.tupinpin.tupinpin;

import android.graphics.Matrix;

/**
 * Reads and writes the translation and scale of the image matrices MyImageView keeps. The
 * matrices only translate and scale uniformly, so MSCALE_X is the scale.
 */
public class MatrixHelper {

    public static float getMatrixX(Matrix matrix) {
        return getValue(matrix, Matrix.MTRANS_X);
    }

    public static float getMatrixY(Matrix matrix) {
        return getValue(matrix, Matrix.MTRANS_Y);
    }

    public static float getMatrixScal(Matrix matrix) {
        return getValue(matrix, Matrix.MSCALE_X);
    }

    /**
     * Sets the translation on the given matrix itself.
     */
    public static void setMatrixX(Matrix matrix, float x) {
        setValue(matrix, Matrix.MTRANS_X, x);
    }

    public static void setMatrixY(Matrix matrix, float y) {
        setValue(matrix, Matrix.MTRANS_Y, y);
    }

    /**
     * True when the two matrices differ.
     */
    public static boolean judgeMatrixUpdate(Matrix a, Matrix b) {
        return !a.equals(b);
    }

    /**
     * A bitmap drawn in screen space under rendered is drawn with this matrix to stand where it
     * belongs under now: now times the inverse of rendered.
     */
    public static Matrix getComparedMatrixToShow(Matrix rendered, Matrix now) {
        Matrix inverse = new Matrix();
        rendered.invert(inverse);
        Matrix result = new Matrix(now);
        result.preConcat(inverse);
        return result;
    }

    private static float getValue(Matrix matrix, int index) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }

    private static void setValue(Matrix matrix, int index, float value) {
        float[] values = new float[9];
        matrix.getValues(values);
        values[index] = value;
        matrix.setValues(values);
    }
}
