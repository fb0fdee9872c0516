/*
 * Renders CategoryItem entries as tappable rows of icon and name, and opens CategoryDataActivity
 * for the tapped category. Each holder inflates its row once. Binding loads the image with a
 * placeholder, sets the name and attaches a click listener that passes the whole item to the next
 * screen under the "cat_info" key. The list is held by reference, so the caller owns its contents.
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
import com.allerex.videostatusmedia.model.CategoryItem;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<CategoryItem> categories;

    public CategoryAdapter(Context context, ArrayList<CategoryItem> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.row_category,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CategoryItem category =categories.get(position);
        // Only one holder type is ever created, so this check always passes; it guards the cast.
        if(holder instanceof CategoryViewHolder){
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            // The placeholder shows while the remote image loads, so a recycled row does not keep
            // showing the previous category's image.
            Picasso.with(this.context).load(category.getImage()).fit().placeholder(R.drawable.bg_img_round).into(categoryViewHolder.icon);
            categoryViewHolder.title.setText(category.getCategory());

            // Each bind replaces the old listener. The final category captured here is the one
            // sent, so a recycled row opens the item it currently shows.
            categoryViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent dataActivity = new Intent(context,CategoryDataActivity.class);
                    // An object extra has to be Serializable or Parcelable, so CategoryItem
                    // travels as one of these, and the receiving activity reads it back by the
                    // same key.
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
     * Looks up the three child views once, so binding does not search the layout again.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView title;
        LinearLayout container;
        CategoryViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.cat_img_icon);
            this.title =(TextView) itemView.findViewById(R.id.cat_txt_title);
            this.container = (LinearLayout) itemView.findViewById(R.id.category_item_container);
        }
    }
}
