/*
 * Lists the update log in a RecyclerView: MyAdapter, built with this activity, supplies the rows,
 * and SpaceItemDecoration with 15 spaces them apart.
 */
package com.belvatia.tupinpin.tupinpin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belvatia.tupinpin.tupinpin.MyViews.MyAdapter;
import com.belvatia.tupinpin.tupinpin.MyViews.SpaceItemDecoration;

/**
 * The update log: one card per version of res/xml/update.xml.
 */
public class UpdateActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        RecyclerView recyclerView = findViewById(R.id.updateRecyclerView);
        // LinearLayoutManager is vertical by default, giving a single column of cards.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration(15));
        recyclerView.setAdapter(new MyAdapter(this));
    }
}
