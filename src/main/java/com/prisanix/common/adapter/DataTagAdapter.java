/*
 * Binds each DataTag to an item_select_row and colours the row whose id matches the selected tag.
 * A tap turns that row's tag into JSON with Gson and passes the text to SelectTag.onItemSelect.
 * setSeachList swaps the whole list, for example for search results, and redraws.
 */
package com.prisanix.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prisanix.common.Fragments.interfaces.SelectTag;
import com.prisanix.common.R;
import com.prisanix.common.model.DataTag;

import java.util.List;

/**
 * Job codes by name, the current one marked; a tap hands the job code's JSON to the listener.
 */
public class DataTagAdapter extends RecyclerView.Adapter<DataTagAdapter.ViewHolder> {
    private final Context mContext;
    private List<DataTag> mDataTags;
    private final SelectTag mSelectTag;
    /**
     * Fixed at construction, so the mark does not move when rows are tapped; a null tag or a null
     * id marks no row.
     */
    private final DataTag mSelected;

    public DataTagAdapter(Context context, List<DataTag> dataTags, SelectTag selectTag, DataTag selected) {
        mContext = context;
        // The list is kept by reference, not copied.
        mDataTags = dataTags;
        mSelectTag = selectTag;
        mSelected = selected;
    }

    public void setSeachList(List<DataTag> dataTags) {
        mDataTags = dataTags;
        // Redraws every row, since no difference between the lists is computed.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataTag dataTag = mDataTags.get(position);
        holder.name.setText(dataTag.tagName);
        // Ids are compared with equals, so two Integer ids match by value.
        boolean selected = mSelected != null && mSelected.id != null && mSelected.id.equals(dataTag.id);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, selected ? R.color.select_item : R.color.unselect_item));
        // Passes JSON text, not the object, for the tag bound at this position; a rebind replaces
        // the listener.
        holder.itemView.setOnClickListener(v -> mSelectTag.onItemSelect(new Gson().toJson(dataTag)));
    }

    @Override
    public int getItemCount() {
        return mDataTags.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txt_codeName);
        }
    }
}
