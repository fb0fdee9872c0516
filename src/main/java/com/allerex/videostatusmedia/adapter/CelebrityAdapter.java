/*
 * Lists celebrities as round avatars with names, using the same flow as the category list. On each
 * bind, onBindViewHolder logs the item and picks either the remote image or the bundled launcher
 * logo. CircleTransform crops the chosen image to a circle. The bind then sets the name and wires
 * a tap that opens CategoryDataActivity with the item under "cat_info".
 */
package com.allerex.videostatusmedia.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.allerex.videostatusmedia.R;
import com.allerex.videostatusmedia.activity.CategoryDataActivity;
import com.allerex.videostatusmedia.helper.CircleTransform;
import com.allerex.videostatusmedia.helper.LogUtil;
import com.allerex.videostatusmedia.model.CategoryItem;

import java.util.ArrayList;

public class CelebrityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private ArrayList<CategoryItem> categories;

    public CelebrityAdapter(Context context, ArrayList<CategoryItem> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CelebrityViewHolder(LayoutInflater.from(context).inflate(R.layout.row_celebrity,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CategoryItem category =categories.get(position);
        // Runs on every bind, so it fires again each time a row scrolls back into view.
        LogUtil.logDebug("ID : "+category.getId()+"IMG URL : "+category.getImage());
        if(holder instanceof CelebrityViewHolder){
            CelebrityViewHolder celebrityViewHolder = (CelebrityViewHolder) holder;
            // An empty image string falls back to the app's round launcher logo. getImage() must
            // not return null, because isEmpty() is called on it directly.
            if(!category.getImage().isEmpty()){
                // centerInside scales the picture to fit the view without cropping, and
                // CircleTransform then reshapes the loaded bitmap.
                Picasso.with(this.context).load(category.getImage()).fit().centerInside().transform(new CircleTransform()).into(celebrityViewHolder.icon);
            }else{
                Picasso.with(this.context).load(R.mipmap.ic_launcher_logo_round).fit().centerInside().transform(new CircleTransform()).into(celebrityViewHolder.icon);
            }

            celebrityViewHolder.title.setText(category.getCategory());

            // The captured item is sent as "cat_info", so a recycled row opens the celebrity it
            // currently shows.
            celebrityViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent dataActivity = new Intent(context,CategoryDataActivity.class);
                    dataActivity.putExtra("cat_info",category);
                    context.startActivity(dataActivity);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Uses the same view IDs as the category row, so row_celebrity must define cat_img_icon,
     * cat_txt_title and a LinearLayout category_item_container for these lookups and casts to
     * succeed.
     */
    private class CelebrityViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView title;
        LinearLayout container;
        CelebrityViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.cat_img_icon);
            this.title =(TextView) itemView.findViewById(R.id.cat_txt_title);
            this.container = (LinearLayout)itemView.findViewById(R.id.category_item_container);
        }
    }
}
