/*
 * Binds a list of Entity to rows that show each tagName. Tapping a row opens
 * JobCodeDetailsActivity. The Context used for clicks and network calls is captured in
 * onCreateViewHolder, so binding only works after at least one holder has been created. A private
 * delete helper sends a DELETE request for a tag id and drops the row once the task reports back.
 */
package com.prisanix.common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.util.PrisaNixAsyncTask;
import com.prisanix.util.PrisaNixAsyncTaskListener;
import com.prisanix.util.Helper;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JobCodesAdapter extends RecyclerView.Adapter<JobCodesAdapter.ViewHolder> {

    private static final String TAG = "JobCodesAdapter";
    private List<Entity> mData;
    private Context mContext;
    private PrisaNixAsyncTask mPrisaNixAsyncTask;

    /**
     * The list is held by reference, so the caller's later changes appear after a notify call.
     */
    public JobCodesAdapter(List<Entity> data) {
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder is created under the same RecyclerView, so overwriting mContext each time
        // leaves it pointing at that same context.
        mContext = parent.getContext();
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.item_jobcode_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Entity jobcode = mData.get(position);
        holder.mTextViewjobcode.setText(jobcode.tagName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, JobCodeDetailsActivity.class);
                // The position is the one captured at bind time. Calling notifyDataSetChanged
                // after a removal rebinds the rows, which refreshes the captured values.
                intent.putExtra("jobcodeDetails", new Gson().toJson(jobcode));
                intent.putExtra("entity", new Gson().toJson(mData));
                intent.putExtra("position", position);
                mContext.startActivities(new Intent[]{intent});
            }
        });

    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    private void delete(int tagid, final int position) {
        // A new task is built only when none is held. The finally block clears the field once
        // execute returns.
        if (mPrisaNixAsyncTask == null) {
            try {
                mPrisaNixAsyncTask = new PrisaNixAsyncTask(mContext);
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                    @Override
                    public void onPostExecute(String result) throws JSONException {
                        super.onPostExecute(result);
                        // The row at the captured position is removed whenever a result arrives,
                        // and the result text is not inspected.
                        mData.remove(position);
                        notifyDataSetChanged();

                    }
                });


                User user = User.getInstance();
                String url = "https://timeclock.example/api/v1/datatags/" + tagid;
                // The auth token, employer id and accept header are packed as a JSON string and
                // passed to the task along with the URL and the DELETE method.
                JSONObject obj = new JSONObject();
                obj.put("x-prisanix-authtoken", user.AuthToken);
                obj.put("x-prisanix-employerid", String.valueOf(user.employer.getEmployerID()));
                obj.put("accept", "application/json");
                mPrisaNixAsyncTask.execute(url, obj.toString(), "DELETE", null);
            } catch (Exception ex) {
                ex.printStackTrace();
                LogMetricsService.LogException("Class: " + ex.getClass().toString() + "\n" + ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
                Helper.logInfo(">>> " + ex.toString());
            } finally {
                mPrisaNixAsyncTask = null;
            }
        }


    }

    /**
     * Looks up the text view once per row view so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextViewjobcode;

        public ViewHolder(View view) {
            super(view);
            mTextViewjobcode = view.findViewById(R.id.txt_jobcode);
        }
    }
}
