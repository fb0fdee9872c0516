/*
 * Shows a list of ContentItem entries as rows of logo, title and description. RecyclerView calls
 * onCreateViewHolder to inflate a row and wrap it in an AppViewHolder, which looks up the three
 * child views once. onBindViewHolder then fills them from the item at the given position, and
 * Picasso loads the image URL in the background.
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
import com.allerex.videostatusmedia.model.ContentItem;

import java.util.ArrayList;
import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with its argument, so the adapter reads from the caller's list
     * by reference; changes the caller makes appear once the adapter is notified.
     */
    private List<ContentItem> apps = new ArrayList<>();
    private Context context;

    public AppsAdapter(List<ContentItem> apps, Context context) {
        this.apps = apps;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ad_apps,parent,false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder appViewHolder = (AppViewHolder)holder;
        ContentItem appModel = apps.get(position);
        // fit() scales the image to the ImageView's measured size, and centerCrop() fills that
        // area by cropping whatever overflows.
        Picasso.with(context).load(appModel.getImage()).fit().centerCrop().into(appViewHolder.logoImage);
        appViewHolder.titleText.setText(appModel.getTitle());
        appViewHolder.descText.setText(appModel.getDescription());
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder{
        private ImageView logoImage;
        private TextView titleText;
        private TextView descText;

        AppViewHolder(View view) {
            super(view);
            logoImage = (ImageView)view.findViewById(R.id.adImglogo);
            titleText = (TextView)view.findViewById(R.id.adTxtTitle);
            descText = (TextView)view.findViewById(R.id.adTxtDesc);
        }
    }
}
