/*
 * Shows a list of VideoItem entries as RecyclerView cells, each with a title text view and a
 * WebView that loads the item's URL with JavaScript enabled. onCreateViewHolder inflates the cell
 * layout, and ViewHolder looks up both views once so binds can reuse them. onBindViewHolder fills
 * a recycled holder by position and resets its height on every bind. The list given to the
 * constructor is read by position for both binding and the item count.
 */
package com.prisanix.common;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {

    private Context context;
    private List<VideoItem> videoUrls;

    public GridAdapter(Context context, List<VideoItem> videoUrls) {
        this.context = context;
        this.videoUrls = videoUrls;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_grid_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String title = videoUrls.get(position).getTitle();
        String videoUrl = videoUrls.get(position).getUrl();
        holder.titleTxtView.setText(title);
        final WebView wv = holder.webView;
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(videoUrl);

        // EACH VIDEO CELL TAKES 70% OF THE SCREEN HEIGHT
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        // For example, a default display 2000 px tall gives 1400 px; the int cast drops any
        // fraction, so 1999 px gives 1399.
        int videoHeight = (int) (0.7*d.getHeight());
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        lp.height = videoHeight;
        // The params are set back so the changed height is applied to the cell.
        holder.itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemCount() {
        return videoUrls.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        WebView webView;
        TextView titleTxtView;

        public ViewHolder(View view) {
            super(view);
            // Both ids must exist in the video_grid_item layout, or the fields stay null and
            // binding fails.
            webView = view.findViewById(R.id.webView);
            titleTxtView = view.findViewById(R.id.title);
        }
    }
}
