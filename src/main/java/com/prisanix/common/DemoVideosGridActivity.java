package com.prisanix.common;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

/**
 * Lists the demo videos, one VideoItem per cell, with even spacing added by
 * GridSpacingItemDecoration.
 */
public class DemoVideosGridActivity extends AppCompatActivity {

    // A CLASS THAT WILL CREATE SPACES FOR EACH GRID ITEM
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spacing, boolean includeEdge) {
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column comes from position modulo the span count, and position < spanCount marks
            // the first row, so these offsets follow the grid's columns.
            int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Example with spacing 16 and two columns: column 0 gets left 16 and right 8, and column 1 gets
                // left 8 and right 16, so inner and outer gaps are both 16. Integer division
                // rounds halves down.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing. Every item gets bottom spacing, so rows end
                // up one spacing apart.
                if (position < spanCount) { // top edge (spanCount)
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges and with two columns, spacing 16 gives column 0 left 0 and right 8, and column 1 left 8
                // and right 0. Every row except the first gets top spacing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) { // top edge (spanCount)
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_videos_grid);

        // UPDATE THE TITLE AND PUT A BACK BUTTON ON NAVIGATION BAR
        setTitle("Demo Videos");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        // A span count of 1, with each item spanning 1, gives every cell its own full-width row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);

        // SPAN SIZE LOOKUP IS ONLY NEEDED IF YOU ARE PLAYING WITH THE GRID SIZE SUCH AS A 1x2 GRID.
        //  IF YOU JUST WANT A 2x2 THAN THE FOLLOWING CODE WILL NOT BE NEEDED.
        // THE RETURNED VALUE WILL BE THE NUMBER OF SPACES THAT YOU WANT THIS CELL TO OCCUPY.
        gridLayoutManager.setSpanSizeLookup((new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        }));

        recyclerView.setLayoutManager(gridLayoutManager);

        // TO ADD SPACING AROUND EACH VIEW HOLDER
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        boolean includeEdge = true;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing, includeEdge));

        // List order is the order the cells are shown.
        List<VideoItem> videoItemList = Arrays.asList(
                new VideoItem("https://player.vimeo.com/video/584370502?h=c5cb4eab44", "Overview Demo:"),
                new VideoItem("https://player.vimeo.com/video/645806138?h=18c740707b", "How to view clock in/out GPS location:"),
                new VideoItem("https://player.vimeo.com/video/645800827?h=8f53683c13", "How to archive/delete an employee:"),
                new VideoItem("https://player.vimeo.com/video/590691544?h=c3de7bf0a0", "Job list feature:"),
                new VideoItem("https://player.vimeo.com/video/828886019", "Time off feature:")
        );
        GridAdapter recyclerViewAdapter = new GridAdapter(this, videoItemList);
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    // METHOD TO HANDLE THE USER PRESSING THE BACK BUTTON AT THE TOP.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            // The up arrow in the action bar arrives as android.R.id.home.
            case android.R.id.home:
                this.finish();
                return(true);
        }

        return(false);
    }
}
