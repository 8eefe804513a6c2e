/*
 * Turns the "mat" extra, a JSON array of rows whose cells are one-element arrays holding an id,
 * into an int matrix for MyImageView, or lets the view build a random matrix when the extra is
 * absent. The count button writes the view's current matrix back into that same nested form and
 * forwards it, with the "urlPathName" extra, to ImageCountActivity, so the two screens exchange
 * matrices in one format.
 */
package com.belvatia.tupinpin.tupinpin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The launcher: the mosaic of the "mat" extra, or of a random matrix without one. Its buttons open
 * the count of the shown matrix and the update log.
 */
public class MainActivity extends AppCompatActivity {
    MyImageView myImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        myImageView = findViewById(R.id.myImageView);
        myImageView.setMatTextView(findViewById(R.id.matTextView));
        // The same format as ImageCountActivity's: rows of cells, each cell [id].
        String mat = getIntent().getStringExtra("mat");
        if (mat == null) {
            // Per MainActivityTest, this fills a 50-row by 20-column matrix of ids from 1 to 1000.
            myImageView.Test();
        } else {
            try {
                JSONArray rows = new JSONArray(mat);
                // Each row takes its length from its own cell count, so rows of differing length
                // are kept as they are.
                int[][] matlist = new int[rows.length()][];
                for (int i = 0; i < matlist.length; i++) {
                    JSONArray cells = rows.getJSONArray(i);
                    matlist[i] = new int[cells.length()];
                    for (int j = 0; j < cells.length(); j++) {
                        // Only element 0 of each cell is read: "[[[3],[5]],[[3],[0]]]" becomes
                        // {{3,5},{3,0}}.
                        matlist[i][j] = cells.getJSONArray(j).getInt(0);
                    }
                }
                myImageView.setMatlist(matlist);
            } catch (JSONException e) {
                // On malformed JSON nothing is passed to the view.
                e.printStackTrace();
            }
        }
        findViewById(R.id.countButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray rows = new JSONArray();
                // The matrix is read at click time, so the one sent is whatever the view shows
                // then, the random one included.
                for (int[] row : myImageView.matlist) {
                    JSONArray cells = new JSONArray();
                    for (int id : row) {
                        cells.put(new JSONArray().put(id));
                    }
                    rows.put(cells);
                }
                String urlPathName = getIntent().getStringExtra("urlPathName");
                Intent intent = new Intent(MainActivity.this, ImageCountActivity.class);
                intent.putExtra("mat", rows.toString());
                // Null becomes "" so the count screen always gets a string.
                intent.putExtra("urlPathName", urlPathName == null ? "" : urlPathName);
                startActivity(intent);
            }
        });
        findViewById(R.id.updateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, UpdateActivity.class));
            }
        });
    }
}
