/*
 * Shows expert comments fetched as a JSON array from EXPERT_COMMENTS_URL. onCreateView inflates
 * the list and hands the download to ExecutorServiceUtil's executor. When the download returns,
 * the list is swapped in on the UI thread and the adapter redrawn, and taps go to
 * ExpertItemClickListener.
 */
package com.elmevel.bloodglucosemeter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elmevel.bloodglucosemeter.models.Comment;
import com.elmevel.bloodglucosemeter.util.AppLogger;
import com.elmevel.login_sdk.util.ExecutorServiceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The expert tab: the experts' comments from the maker's server. A tap opens the comment's
 * question.
 */
public class ExpertFragment extends BaseFragment implements BloodGlucoseConstants {

    /**
     * Replaced as a whole on the UI thread once loading ends; the shown code never changes it in
     * place.
     */
    List comments = new ArrayList();
    private CommentAdapter adapter;

    @Override
    protected void initViews() {
        // Needs rootView to be set first, so onCreateView calls this only after inflating.
        ListView list = (ListView) rootView.findViewById(R.id.expert_list);
        list.setEmptyView(rootView.findViewById(android.R.id.empty));
        adapter = new CommentAdapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ExpertItemClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.record_expert, container, false);
        initViews();
        ExecutorServiceUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List loaded = loadComments();
                // If the fragment has been detached by the time loading ends, the result is
                // dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            comments = loaded;
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        return rootView;
    }

    /** The comments as the server lists them; none when it can't be reached. */
    private static List loadComments() {
        List<Comment> list = new ArrayList<Comment>();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(EXPERT_COMMENTS_URL).openConnection();
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // The body is read as UTF-8 text and must be a JSON array. Missing fields become 0
                // for time and an empty string for the rest. Example: {"time":5,"name":"A"} gives
                // time 5, name "A", and empty content, tag, title and value.
                JSONArray array = new JSONArray(out.toString("UTF-8"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Comment comment = new Comment();
                    comment.time = item.optLong("time");
                    comment.name = item.optString("name");
                    comment.content = item.optString("content");
                    comment.tag = item.optString("tag");
                    comment.title = item.optString("title");
                    comment.value = item.optString("value");
                    list.add(comment);
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, whether the connection, an HTTP error status or bad JSON, is logged,
            // and the comments added before it are still returned.
            AppLogger.error("ExpertFragment", "comments", e);
        }
        return list;
    }
}
