/*
 * Runs the video screen around one VideoItem. onCreate plays the video, from the local file when a
 * download of it is recorded, posts a view and loads page 1 of the related videos. Each tap then
 * goes through onClick, which updates the database, adjusts the count on the item, posts the
 * action and redraws through showCounts. Download and share both end in download when there is no
 * local copy. download stores a copy of the item with the file path, and the share target keyed by
 * the DownloadManager id. When the screen is reopened with that id as refer_id, onCreate shares
 * the file to the stored target.
 */
package com.allerex.videostatusmedia.activity;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.allerex.videostatusmedia.R;
import com.allerex.videostatusmedia.adapter.RelatedVideoAdapter;
import com.allerex.videostatusmedia.helper.AppPreferences;
import com.allerex.videostatusmedia.helper.ServiceLocator;
import com.allerex.videostatusmedia.helper.Utility;
import com.allerex.videostatusmedia.helper.VideoApi;
import com.allerex.videostatusmedia.helper.VideoDatabaseHelper;
import com.allerex.videostatusmedia.model.VideoItem;
import com.allerex.videostatusmedia.model.VideoListResponse;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Plays the VideoItem passed under "video", with its counts, like / unlike / favourite, download,
 * share and the related videos. Opened from the download notification it also carries "refer_id",
 * and the finished download is shared.
 */
public class Video2Activity extends BaseActivity implements View.OnClickListener {

    private VideoApi apiService;
    /**
     * Local record of likes, unlikes, favourites and downloads; the buttons' selected state is
     * read from here, not from the item.
     */
    private VideoDatabaseHelper databaseHelper;
    /**
     * Counts on this item are edited in place after each action, so the screen shows the change
     * without a new request.
     */
    private VideoItem video;
    private TextView viewsText;
    private Button likeButton, unlikeButton, favoriteButton;
    /**
     * Filled once by loadRelated; related-item clicks index into it.
     */
    private final List<VideoItem> relatedVideos = new ArrayList<>();
    private RelatedVideoAdapter relatedAdapter;

    /**
     * The view count and the actions are posted without waiting for the answer.
     */
    private final Callback<Void> ignoreAnswer = new Callback<Void>() {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            t.printStackTrace();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video2);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        apiService = ServiceLocator.getClient().create(VideoApi.class);
        databaseHelper = new VideoDatabaseHelper(this);
        video = (VideoItem) getIntent().getSerializableExtra("video");

        // -1 marks an ordinary launch; a download id is present only when the intent carries
        // refer_id.
        long referId = getIntent().getLongExtra("refer_id", -1);
        if (referId != -1) {
            // The target comes from the preference that download wrote under the same id; if none
            // is stored, SHARE_NONE makes shareVideoTo do nothing.
            Utility.shareVideoTo(this, databaseHelper.findDownloadByReferId(referId),
                    AppPreferences.getInstance().getInt(String.valueOf(referId), Utility.SHARE_NONE));
        }

        getSupportActionBar().setTitle(video.getTitle());
        ((TextView) findViewById(R.id.video2_title)).setText(video.getTitle());
        viewsText = (TextView) findViewById(R.id.video2_views);
        likeButton = (Button) findViewById(R.id.video2_like);
        unlikeButton = (Button) findViewById(R.id.video2_unlike);
        favoriteButton = (Button) findViewById(R.id.video2_favorite);
        likeButton.setOnClickListener(this);
        unlikeButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        findViewById(R.id.video2_download).setOnClickListener(this);
        findViewById(R.id.video2_share).setOnClickListener(this);
        findViewById(R.id.video2_whatsapp).setOnClickListener(this);

        // A finished download plays from its file, anything else streams.
        VideoItem downloaded = databaseHelper.findDownloadedByVideoId(video.getId());
        VideoView player = (VideoView) findViewById(R.id.video2_player);
        player.setMediaController(new MediaController(this));
        // The local record's video field holds the absolute file path set in download.
        player.setVideoURI(Uri.parse(downloaded != null ? downloaded.getVideo() : video.getVideo()));
        player.start();

        apiService.postVideoAction("video_view.php", video.getId()).enqueue(ignoreAnswer);
        // The shown count is raised locally at once, independent of the server's answer.
        video.setViewCount(video.getViewCount() + 1);
        showCounts();

        RecyclerView relatedList = (RecyclerView) findViewById(R.id.video2_related);
        relatedList.setLayoutManager(new LinearLayoutManager(this));
        relatedAdapter = new RelatedVideoAdapter(this, relatedVideos);
        relatedAdapter.setClickListener(new RelatedVideoAdapter.RelatedVideoClickListener() {
            @Override
            public void onItemClick(int position) {
                // Each related tap starts another instance of this screen on top of the current
                // one.
                Intent intent = new Intent(Video2Activity.this, Video2Activity.class);
                intent.putExtra("video", relatedVideos.get(position));
                startActivity(intent);
            }
        });
        relatedList.setAdapter(relatedAdapter);
        loadRelated();
    }

    private void loadRelated() {
        apiService.postTypeIdPage("related_videos.php", "related", video.getId(), 1).enqueue(new Callback<VideoListResponse>() {
            @Override
            public void onResponse(Call<VideoListResponse> call, Response<VideoListResponse> response) {
                // Failures leave the related list empty without any message.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    relatedVideos.addAll(response.body().getData());
                    relatedAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<VideoListResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Counts come from the item, the chosen state of each button from the database.
     */
    private void showCounts() {
        viewsText.setText(Utility.formatCount(video.getViewCount()).concat(" views"));
        likeButton.setText("Like ".concat(Utility.formatCount(video.getLikes())));
        unlikeButton.setText("Unlike ".concat(Utility.formatCount(video.getUnlikes())));
        favoriteButton.setText("Favorite ".concat(Utility.formatCount(video.getFavorites())));
        // Selection is re-read from the database each time, so it reflects the changes change has
        // just made.
        likeButton.setSelected(databaseHelper.isLiked(video.getId()));
        unlikeButton.setSelected(databaseHelper.isUnliked(video.getId()));
        favoriteButton.setSelected(databaseHelper.isFavorite(video.getId()));
    }

    @Override
    public void onClick(View view) {
        String id = video.getId();
        // For example, with the video unliked, tapping like first calls change("unlike", false),
        // lowering unlikes by 1, then change("like", true), raising likes by 1; tapping like again
        // afterwards only removes the like.
        switch (view.getId()) {
            case R.id.video2_like:
                // Like and unlike exclude each other, so choosing one drops the other.
                if (databaseHelper.isLiked(id)) {
                    change("like", false);
                } else {
                    if (databaseHelper.isUnliked(id)) change("unlike", false);
                    change("like", true);
                }
                break;
            case R.id.video2_unlike:
                if (databaseHelper.isUnliked(id)) {
                    change("unlike", false);
                } else {
                    if (databaseHelper.isLiked(id)) change("like", false);
                    change("unlike", true);
                }
                break;
            case R.id.video2_favorite:
                change("favorite", !databaseHelper.isFavorite(id));
                break;
            case R.id.video2_download:
                download(Utility.SHARE_NONE);
                break;
            case R.id.video2_share:
                share(Utility.SHARE_ANY);
                break;
            case R.id.video2_whatsapp:
                share(Utility.SHARE_WHATSAPP);
                break;
        }
        // Runs after every case, including download and share, which leave the counts unchanged.
        showCounts();
    }

    /**
     * Adds or removes one like, unlike or favourite in the database and the shown count, and posts
     * it as "like", "like_remove" and so on.
     */
    private void change(String type, boolean add) {
        String id = video.getId();
        // step is applied only to the count on the item; the server receives the action name, not
        // a number.
        int step = add ? 1 : -1;
        if (type.equals("like")) {
            if (add) databaseHelper.insertLiked(video);
            else databaseHelper.removeLiked(id);
            video.setLikes(video.getLikes() + step);
        } else if (type.equals("unlike")) {
            if (add) databaseHelper.insertUnliked(video);
            else databaseHelper.removeUnliked(id);
            video.setUnlikes(video.getUnlikes() + step);
        } else {
            if (add) databaseHelper.insertFavorite(video);
            else databaseHelper.removeFavorite(id);
            video.setFavorites(video.getFavorites() + step);
        }
        // Adding posts the type itself; removing posts it with "_remove" appended, for example
        // "favorite_remove".
        apiService.postVideoId("video_action.php", add ? type : type.concat("_remove"), id).enqueue(ignoreAnswer);
    }

    /**
     * A downloaded video is shared at once; otherwise it is downloaded and DownloadReceiver shares
     * it when the download completes.
     */
    private void share(int target) {
        VideoItem downloaded = databaseHelper.findDownloadedByVideoId(video.getId());
        if (downloaded != null) {
            Utility.shareVideoTo(this, downloaded, target);
        } else {
            download(target);
        }
    }

    /**
     * Enqueues the download into the app's external movies folder, records the item with that local
     * path under the download id, and stores the share target under the id for DownloadReceiver.
     */
    private void download(int shareTarget) {
        // The name depends only on the video id, so downloading the same video twice targets the
        // same file.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), "video_" + video.getId() + ".mp4");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(video.getVideo()));
        request.setTitle(video.getTitle());
        request.setDestinationUri(Uri.fromFile(file));
        // enqueue returns an id at once while the file is written later; this id is the key that
        // links the database record and the share target.
        long downloadId = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);

        // The JSON round trip yields a separate VideoItem, so setting the local path below leaves
        // the playing item's stream URL unchanged.
        VideoItem record = new Gson().fromJson(new Gson().toJson(video), VideoItem.class);
        record.setVideo(file.getAbsolutePath());
        // Recorded as soon as the download is queued, before the file exists.
        databaseHelper.insertDownloaded(record, downloadId);
        // The key is the id as text; onCreate reads it back when the screen is reopened with
        // refer_id.
        AppPreferences.getInstance().putValue(String.valueOf(downloadId), shareTarget);
        showToast("Downloading " + video.getTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
