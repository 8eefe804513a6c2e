/*
 * Gives every RecyclerView item the same spacing on all four sides, taken in pixels from the
 * constructor argument.
 */
package com.belvatia.tupinpin.tupinpin.MyViews;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacval;
    public SpaceItemDecoration(int spacval){
        this.spacval=spacval;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Each item adds its own margin, so in a single column with spacval 10, neighbouring items
        // end up 20 pixels apart.
        outRect.right=spacval;
        outRect.top=spacval;
        outRect.bottom=spacval;
        outRect.left=spacval;
    }
}
