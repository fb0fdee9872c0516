/*
 * Shows related videos as thumbnail-and-title rows and reports taps through
 * RelatedVideoClickListener. The tap listener is attached once, when the holder is created, and it
 * asks for the holder's adapter position at click time, so binding only has to set the image and
 * title. setClickListener stores the listener, which is read on each tap. It can therefore be set
 * after the adapter is built but must be in place before the first tap.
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

public class RelatedVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<VideoItem> videos;
    private RelatedVideoClickListener clickListener;

    public RelatedVideoAdapter(Context context, List<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }
    private final int viewTypeZero = 0;
    private final int viewTypeOne = 1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RelatedVideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_related_video, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only RelatedVideoViewHolder is ever created, so this check always passes; it guards the
        // cast.
        if (holder instanceof RelatedVideoViewHolder) {
            RelatedVideoViewHolder videoViewHolder = (RelatedVideoViewHolder)holder;
            VideoItem videoItem = videos.get(position);
            // The placeholder shows until the thumbnail arrives; fit() resizes the image to the
            // view without a crop mode.
            Picasso.with(context).load(videoItem.getThumb()).placeholder(R.drawable.img_load).fit().into(videoViewHolder.image);
            videoViewHolder.title.setText(videoItem.getTitle());
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    private class RelatedVideoViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        public RelatedVideoViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.related_image);
            title = (TextView) itemView.findViewById(R.id.related_title);

            // Set once per holder rather than on every bind. getAdapterPosition() is read when the
            // row is tapped, so a recycled holder reports the row it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    public void setClickListener(RelatedVideoClickListener listener) {
        this.clickListener = listener;
    }
    public interface RelatedVideoClickListener {
        public void onItemClick(int pos);
    }
}
