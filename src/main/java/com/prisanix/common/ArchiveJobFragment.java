/*
 * Shows the employer's archived job codes in a list, reusing the active job code layout with its
 * add button hidden and its back button closing the activity. Each time the fragment resumes it
 * asks the backend for the archived codes, so the list is rebuilt after returning from another
 * screen. If the reply's message is "Success", Gson turns it into Entity objects that a new
 * ArchiveJoblistAdapter shows; otherwise a generic alert appears. An empty result swaps the list
 * for the empty-state text.
 */
package com.prisanix.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prisanix.util.PrisaNixAsyncTask;
import com.prisanix.util.PrisaNixAsyncTaskListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The archived job codes, each of which can be reactivated (ArchiveJoblistAdapter).
 */
public class ArchiveJobFragment extends Fragment {
    private RecyclerView mList;
    private TextView mEmptyTextView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active_job, container, false);
        mList = view.findViewById(R.id.activelist);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mEmptyTextView = view.findViewById(R.id.textView_jobcodes_empty);
        view.findViewById(R.id.back).setOnClickListener(v -> requireActivity().finish());
        view.findViewById(R.id.ic_add).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on first creation, so the list follows the backend's
        // current archive after any return to this screen.
        loadArchivedJobCodes();
    }

    private void loadArchivedJobCodes() {
        User user = User.getInstance();
        try {
            JSONObject headers = new JSONObject();
            // Header values come from the User singleton at call time; the employer id is sent as
            // a string.
            headers.put("x-prisanix-authtoken", user.AuthToken);
            headers.put("x-prisanix-employerid", String.valueOf(user.employer.getEmployerID()));
            headers.put("accept", "application/json");
            PrisaNixAsyncTask task = new PrisaNixAsyncTask(requireContext());
            task.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                @Override
                public void onPostExecute(String result) throws JSONException {
                    super.onPostExecute(result);
                    // The reply can arrive after the fragment has left its activity; getString and
                    // getContext below need it attached, so the result is dropped then.
                    if (!isAdded()) return;
                    // An empty result becomes an empty object, whose missing message fails the
                    // check below and shows the alert.
                    JSONObject reply = result.isEmpty() ? new JSONObject() : new JSONObject(result);
                    if (!"Success".equalsIgnoreCase(reply.optString("message"))) {
                        new AlertDlgBuilder().ShowAlert(getActivity(), getString(R.string.dialog_message));
                        return;
                    }
                    // getJSONArray throws if a successful reply has no "entities", and the
                    // exception leaves onPostExecute.
                    List<Entity> entities = new Gson().fromJson(reply.getJSONArray("entities").toString(),
                            new TypeToken<List<Entity>>() {}.getType());
                    mList.setAdapter(new ArchiveJoblistAdapter(getContext(), entities, false, user));
                    mEmptyTextView.setVisibility(entities.isEmpty() ? View.VISIBLE : View.GONE);
                    mList.setVisibility(entities.isEmpty() ? View.GONE : View.VISIBLE);
                }
            });
            task.execute("https://api.example/api/v1/datatags/archived?ez-entity-type=EMPLOYEE", headers.toString(), "GET");
        } catch (JSONException e) {
            LogMetricsService.LogException("FILE: ArchiveJobFragment " + e.getMessage());
        }
    }
}
