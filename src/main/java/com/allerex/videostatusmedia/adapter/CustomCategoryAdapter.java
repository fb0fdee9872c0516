/*
 * Shows categories as image cards that carry a position counter in place of a name, and each card
 * opens CategoryDataActivity for its item. Binding uses the remote image, or the launcher logo
 * when the image string is empty. It rounds the corners with RoundedCornersTransform and fills the
 * counter from a string resource with the one-based position and the list size. It also attaches a
 * tap that passes the item under "cat_info".
 */
package com.allerex.videostatusmedia.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.allerex.videostatusmedia.R;
import com.allerex.videostatusmedia.activity.CategoryDataActivity;
import com.allerex.videostatusmedia.helper.LogUtil;
import com.allerex.videostatusmedia.helper.RoundedCornersTransform;
import com.allerex.videostatusmedia.model.CategoryItem;

import java.util.ArrayList;

public class CustomCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<CategoryItem> categories;

    public CustomCategoryAdapter(Context context, ArrayList<CategoryItem> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CustomCategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.row_custom_category,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CategoryItem category =categories.get(position);
        // Logged on every bind, including each rebind when a card scrolls back into view.
        LogUtil.logDebug("ID : "+category.getId()+"IMG URL : "+category.getImage());
        if(holder instanceof CustomCategoryViewHolder){
            CustomCategoryViewHolder customCategoryViewHolder = (CustomCategoryViewHolder) holder;
            // getImage() must be non-null here. An empty string selects the bundled logo, so the
            // card still shows a picture.
            if(!category.getImage().isEmpty()){
                // Both branches apply the same transform with the same arguments, so remote and
                // fallback images get identical corners.
                Picasso.with(this.context).load(category.getImage()).fit().centerInside().transform(new RoundedCornersTransform(16,0)).into(customCategoryViewHolder.icon);
            }else{
                Picasso.with(this.context).load(R.mipmap.ic_launcher_logo_round).fit().centerInside().transform(new RoundedCornersTransform(16,0)).into(customCategoryViewHolder.icon);
            }

            // The position is zero-based and is shifted by one. For a list of five, the first card
            // is formatted with 1 and 5 and the last with 5 and 5. The format string must accept
            // two integers.
            customCategoryViewHolder.counter.setText(String.format(this.context.getResources().getString(R.string.lbl_item_counter),position+1,categories.size()));

            // The final category captured at bind time is the one sent, so a recycled card opens
            // the item it currently shows.
            customCategoryViewHolder.container.setOnClickListener(new View.OnClickListener() {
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
     * Here the container is cast to RelativeLayout, unlike the other category holders, so
     * row_custom_category must declare category_item_container as that type.
     */
    private class CustomCategoryViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView counter;
        RelativeLayout container;
        CustomCategoryViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.cat_img_icon);
            this.counter = (TextView) itemView.findViewById(R.id.cat_counter);
            this.container = (RelativeLayout) itemView.findViewById(R.id.category_item_container);
        }
    }
}
