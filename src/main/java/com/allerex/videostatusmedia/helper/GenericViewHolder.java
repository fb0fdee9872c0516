/*
 * Wraps any View subclass as a RecyclerView holder, typed by its view class.
 */
package com.allerex.videostatusmedia.helper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GenericViewHolder<V extends View>  extends RecyclerView.ViewHolder {

    public GenericViewHolder(V view) {
        super(view);
    }
}
