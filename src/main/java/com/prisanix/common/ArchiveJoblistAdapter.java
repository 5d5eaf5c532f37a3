/*
 * Binds archived Entity items into a RecyclerView and shows each item's tagName. Tapping a row
 * opens a popup menu anchored on its "more" icon. Choosing the activate item shows a progress
 * dialog and sends an asynchronous Retrofit activateJob call with the employer ID, the auth token
 * and that row's id. On success a confirmation dialog appears; pressing OK sets
 * ActiveJobFragment.isactiveReloadEmployee and removes the row from the list. A failed response or
 * network failure dismisses the spinner and shows a toast.
 */
package com.prisanix.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.common.model6.Active;
import com.prisanix.common.retrofit.Apiclient;
import com.prisanix.common.retrofit.Apiinterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArchiveJoblistAdapter extends RecyclerView.Adapter<ArchiveJoblistAdapter.ArchiveViewHolder> {
    Context context;
    List<Entity> entitys;
    boolean reddotvisible;
    User user;
    /**
     * Created only when a non-null context is passed. With a null context it stays null, and the
     * activate path would then fail when it shows the spinner.
     */
    private ProgressDialog mSpinnerDialog;
    com.prisanix.common.model8.Employee employee1;

    public  ArchiveJoblistAdapter(
            Context context,
            List<Entity> entitys,
            boolean reddotvisible,
            User user) {
        this.context = context;
        // The list is kept by reference, so removeItem shrinks the caller's list object as well.
        this.entitys = entitys;
        this.reddotvisible = reddotvisible;
        this.user = user;
        if(context != null)
            mSpinnerDialog = new ProgressDialog(context);
    }

    @Override
    public ArchiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.archive_list_view, parent, false);
        return new ArchiveJoblistAdapter.ArchiveViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ArchiveViewHolder holder, int position) {
        // The entity captured here only supplies the label. The network call re-reads the item
        // through getAdapterPosition, because rows may have shifted since binding.
        final Entity entity = entitys.get(position);
        holder.active_name.setText(entity.tagName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored on the row's "more" icon, but the tap listener covers the
                // whole row.
                PopupMenu popup = new PopupMenu(context, holder.more);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_menu_activate, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        // Any other menu item falls through to return true, so the click is
                        // consumed without doing anything.
                        if (item.getItemId() == R.id.activemenu) {
                                mSpinnerDialog.setMessage("Please wait..");
                                mSpinnerDialog.show();
                                Apiinterface apiinterface=
                                        Apiclient.getApiClient().create(Apiinterface.class);

                                // The two strings appear to fill the content-type and accept
                                // headers. The job id is taken from the holder's position at tap
                                // time, not from the bound entity.
                                Call<Active> call= apiinterface.activateJob("application/json;charset=UTF-8",
                                        "application/json",
                                        user.employer.getEmployerID(),
                                        user.AuthToken,
                                        entitys.get(holder.getAdapterPosition()).id);

                                // enqueue runs the call off the main thread. On Android, Retrofit
                                // delivers these callbacks on the main thread, so they can touch
                                // dialogs and views.
                                call.enqueue(new Callback<Active>() {
                                    @Override
                                    public void onResponse(Call<Active> call, final Response<Active> response) {
                                        // isSuccessful covers only 2xx status codes; every other
                                        // status takes the toast branch.
                                        if (response.isSuccessful()) {
                                            mSpinnerDialog.dismiss();
                                            final Dialog dialog = new Dialog(context);
                                            dialog.setContentView(R.layout.active_confirm_dialoge);
                                            TextView confirmTextView = (TextView) dialog.findViewById(R.id.confirmTextView);
                                            confirmTextView.setText("Joblist has been\nsuccessfully activated.\n");

                                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                            TextView ok=(TextView) dialog.findViewById(R.id.ok);
                                            ok.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Active activity_add_activeJob  = response.body();
                                                    ActiveJobFragment.isactiveReloadEmployee = true;
                                                    // The position is read when OK is pressed.
                                                    // removeItem sends notifyItemRemoved, and the
                                                    // notifyDataSetChanged that follows rebinds every
                                                    // visible row.
                                                    removeItem(holder.getAdapterPosition());
                                                    notifyDataSetChanged();
                                                    dialog.dismiss();
                                                }
                                            });

                                            dialog.show();

                                            // The popup closes as soon as the confirmation
                                            // appears. The row stays in the list until OK is
                                            // pressed.
                                            popup.dismiss();

                                        }else {
                                            mSpinnerDialog.dismiss();
                                            popup.dismiss();
                                            // Shows the response's HTTP reason text. Concatenating
                                            // with "" turns a null message into the text "null".
                                            Toast.makeText(context, ""+response.message(), Toast.LENGTH_SHORT).show();
                                        }


                                    }

                                    @Override
                                    public void onFailure(Call<Active> call, Throwable t) {
                                        mSpinnerDialog.dismiss();
                                        popup.dismiss();
                                        Toast.makeText(context, "fail", Toast.LENGTH_SHORT).show();
                                    }
                                });

                        }
                        return true;
                    }
                });

                popup.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return entitys.size();
    }
    /**
     * Returns the removed entity. For an out-of-range position such as -1, get throws, the
     * exception is swallowed, nothing is notified and null is returned.
     */
    public Entity removeItem(int position) {
        Entity entity = null;
        try {
            entity = entitys.get(position);
            entitys.remove(position);
            notifyItemRemoved(position);
        } catch (Exception e) {
        }
        return entity;
    }

    //view holder
    public class ArchiveViewHolder extends RecyclerView.ViewHolder {
        TextView active_name;
        ImageView more;
        /**
         * Looks up both child views once per holder, so binding only sets text and a listener.
         */
        public ArchiveViewHolder(View v) {
            super(v);
            active_name = v.findViewById(R.id.active_name);
            more=v.findViewById(R.id.more);
        }
    }

}
