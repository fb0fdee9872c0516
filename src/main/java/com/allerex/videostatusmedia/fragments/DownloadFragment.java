/*
 * Lists the videos recorded in the local download database and lets the user play, share or delete
 * each one. The adapter's listener calls back with a position that indexes videoList, so the list
 * and the adapter must stay in step. A tap opens Video2Activity with the item, share sends the
 * stored video path to WhatsApp through Utility, and delete asks for confirmation first. A
 * confirmed delete removes the file, the database row keyed by the item's local flag and the list
 * entry, and then shows the empty view if nothing is left.
 */
package com.allerex.videostatusmedia.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.allerex.videostatusmedia.R;
import com.allerex.videostatusmedia.adapter.DownloadVideoAdapter;
import com.allerex.videostatusmedia.activity.Video2Activity;
import com.allerex.videostatusmedia.helper.Utility;
import com.allerex.videostatusmedia.helper.VideoDatabaseHelper;
import com.allerex.videostatusmedia.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends Fragment {

    private VideoDatabaseHelper databaseHelper;
    private DownloadVideoAdapter adapter;
    private List<VideoItem> videoList;
    private View emptyView;
    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        // A new database helper and an empty list are created each time the view is built, so the
        // list is reloaded on every view creation.
        databaseHelper = new VideoDatabaseHelper(getActivity());
        videoList = new ArrayList<>();
        emptyView = view.findViewById(R.id.screen_no_download);
        recyclerView = (RecyclerView) view.findViewById(R.id.download_recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        adapter = new DownloadVideoAdapter(getActivity(), videoList, new DownloadVideoAdapter.DownloadVideoListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), Video2Activity.class);
                intent.putExtra("video", videoList.get(position));
                startActivity(intent);
            }

            @Override
            public void onDeleteClick(int position) {
                confirmDelete(position);
            }

            @Override
            public void onShareClick(int position) {
                Utility.shareToWhatsApp(getActivity(), Uri.parse(videoList.get(position).getVideo()));
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The rows are read at once on this thread after the adapter is attached, then redrawn in
        // full. The empty view is shown only when no rows come back and is never hidden here.
        videoList.addAll(databaseHelper.getAllDownloads());
        adapter.notifyDataSetChanged();
        if (videoList.size() <= 0)
            emptyView.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * The position is captured when the dialog is built and is used only if the user confirms.
     */
    private void confirmDelete(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle("Delete Video");
        builder.setMessage("Are you sure you want to delete video?");
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                VideoItem video = videoList.get(position);
                // The file on disk is removed first, then the database row, then the list entry,
                // and finally the adapter is told about the change.
                Utility.deleteFileAt(video.getVideo());
                databaseHelper.deleteDownloaded(video.getLocalFlag());
                videoList.remove(position);
                adapter.notifyItemRemoved(position);
                // After the removal animation, the rows from this position on are redrawn so they
                // pick up their new positions.
                adapter.notifyItemRangeChanged(position, videoList.size());
                showToast("Video deleted completely");
                if (videoList.size() <= 0)
                    emptyView.setVisibility(View.VISIBLE);
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }


    private void showToast(String msg) {
        // getActivity() must be non-null, so this works only while the fragment is attached; the
        // toast uses the application context.
        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
