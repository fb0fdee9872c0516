/*
 * Lists downloaded videos with a thumbnail, a title and share and delete icons, and forwards every
 * tap to a DownloadVideoListener supplied by the caller. Binding loads the thumbnail with a
 * placeholder and sets the title. It then calls bindClickListeners, which maps thumbnail and title
 * taps to onItemClick, the share icon to onShareClick and the delete icon to onDeleteClick. The
 * adapter only reports positions; the listener decides what each action does and how the list is
 * updated.
 */
package com.allerex.videostatusmedia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.allerex.videostatusmedia.R;
import com.allerex.videostatusmedia.model.VideoItem;

import java.util.List;

public class DownloadVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<VideoItem> videos;
    private DownloadVideoListener listener;

    public DownloadVideoAdapter(Context context, List<VideoItem> videos, DownloadVideoListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_download_video, parent, false);
        return new DownloadVideoViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // A single constant type, so every row uses the same layout and any holder can be recycled
        // for any position.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only DownloadVideoViewHolder is ever created, so this check always passes; it guards the
        // cast.
        if (holder instanceof DownloadVideoViewHolder) {
            DownloadVideoViewHolder videoViewHolder = (DownloadVideoViewHolder) holder;
            VideoItem video = videos.get(position);
            Picasso.with(context)
                    .load(video.getThumb())
                    .placeholder(R.drawable.img_load).fit()
                    .centerCrop()
                    .into(videoViewHolder.thumbnail);

            videoViewHolder.title.setText(video.getTitle());
            bindClickListeners(videoViewHolder, position);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Listeners are reattached on every bind, replacing those from the row's previous item. The
     * position passed on is the value captured at bind time, and it stays that way until the row
     * is bound again.
     */
    private void bindClickListeners(DownloadVideoViewHolder holder, final int position) {
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });

        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });

        holder.whatsappIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onShareClick(position);
            }
        });

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteClick(position);
            }
        });
    }

    /**
     * The callback contract for row actions. Each method receives the position of the tapped row,
     * as captured when that row was bound.
     */
    public interface DownloadVideoListener {
        public void onItemClick(int pos);
        public void onShareClick(int pos);
        public void onDeleteClick(int pos);
    }

    class DownloadVideoViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView thumbnail, whatsappIcon, deleteIcon;

        public DownloadVideoViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.video_title);
            thumbnail = (ImageView) itemView.findViewById(R.id.video_thumbnail);
            whatsappIcon = (ImageView) itemView.findViewById(R.id.video_whatsaap);
            deleteIcon = (ImageView) itemView.findViewById(R.id.video_delete);

        }
    }
}
