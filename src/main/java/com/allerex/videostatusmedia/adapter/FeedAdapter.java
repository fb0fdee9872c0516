/*
 * Builds a mixed feed of video rows, a loading footer and three kinds of ads, all hosted in one
 * FrameLayout subclass. getItemViewType turns each item's slot into a view type.
 * onCreateViewHolder builds a FeedItemHolder for that type and wraps it in a GenericViewHolder,
 * and the holder's constructor inflates the matching layout and, for ads, starts the ad request at
 * once. Only video rows are bound with data; footers and ads are set up entirely when they are
 * created. The constructor measures the screen once so that ad images can be sized to the row
 * width.
 */
package com.allerex.videostatusmedia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.allerex.videostatusmedia.R;
import com.allerex.videostatusmedia.helper.GenericViewHolder;
import com.allerex.videostatusmedia.helper.Utility;
import com.allerex.videostatusmedia.model.VideoItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<VideoItem> items;
    /**
     * Set through setClickListener and read when a video row is tapped, so it must be set before
     * the first tap.
     */
    private FeedClickListener clickListener;
    //Available item width, used to size ad images
    private int width;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    /**
     * context must be an Activity, because it is cast to read the window's display metrics; any
     * other Context throws ClassCastException.
     */
    public FeedAdapter(Context context, List<VideoItem> items) {
        this.context = context;
        this.items = items;
        //Config width
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Subtracts a 22 dp margin, converted to pixels by Utility.dpToPx, so the result is in the
        // same pixel units as widthPixels.
        width = displaymetrics.widthPixels - Utility.dpToPx(22, context);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is the video row and serves any slot not matched below, such as 0 or 2.
        int viewType = 2;
        // The null check keeps null entries from being dereferenced; those entries are then given
        // type 6.
        int slot = items.get(position) != null ? items.get(position).getSlot() : 0;
        // FeedItemHolder inflates nothing for type 6, so a null entry becomes an empty
        // FrameLayout.
        if(items.get(position) == null){
            viewType = 6;
        }else if(slot == 1){
            viewType = 1;
        }else if(slot == 3){
            viewType = 3;
        }else if(slot == 4){
            viewType = 4;
        }else if(slot == 5){
            viewType = 5;
        }

        return viewType;
    }

    /**
     * onBindViewHolder later casts holder.itemView back to FeedItemHolder, so GenericViewHolder
     * must use the view passed here as its itemView.
     */
    public GenericViewHolder<FeedItemHolder> createItemHolder(ViewGroup parent, int viewType) {
        return new GenericViewHolder<>(new FeedItemHolder(context,viewType));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedItemHolder itemHolder = (FeedItemHolder) holder.itemView;
        // Only video rows need data for each position. Footers, ads and empty rows keep what their
        // constructor set up, so recycling them changes nothing.
        if (holder.getItemViewType() == 2) {
            itemHolder.bind(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Every view type uses this one class, whose constructor inflates the layout for its type into
     * itself. Only type 2 assigns container, image and the text fields, so they stay null for
     * other types, and bind is only reached for type 2.
     */
    private class FeedItemHolder extends FrameLayout {
        RelativeLayout container;
        ImageView image;
        TextView title, viewCount;

        public FeedItemHolder(Context context, int viewType) {
            super(context);
            // Type 1 only shows the progress footer and needs no view lookups.
            if (viewType == 1) {
                inflate(context, R.layout.progress_footer, this);
            } else if (viewType == 2){
                inflate(context, R.layout.row_video_new, this);
                container = (RelativeLayout) findViewById(R.id.video_container);
                image = (ImageView) findViewById(R.id.video_thumbnail);
                title = (TextView) findViewById(R.id.video_title);
                viewCount = (TextView) findViewById(R.id.video_view_count);
            }
            else if(viewType == 3)
            {
                inflate(context, R.layout.row_item_banner_ad,this);
                AdView adView = (AdView) this.findViewById(R.id.row_ad_banner);
                // The request starts as soon as the holder is built, so each newly created banner
                // row loads its own ad, and later binds leave it alone.
                adView.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
            }
            else if(viewType == 4)
            {
                inflate(context,R.layout.row_item_adv_native_ad,this);
                RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.row_ad_native_container);

                AdLoader.Builder adBuilder = new AdLoader.Builder(context, context.getString(R.string.ad_native_advance));
                // Inflated without a parent and then added to the native container below.
                final NativeAppInstallAdView installAdView = (NativeAppInstallAdView) LayoutInflater.from(context).inflate(R.layout.view_item_native_install, null);

                ViewGroup.LayoutParams layoutParams = installAdView.findViewById(R.id.native_install_image).getLayoutParams();
                // The row width divided by 1.78, roughly 16:9. For a width of 1000 px this gives
                // (int)561.8 = 561 px.
                layoutParams.height = (int)(width/1.78);
                layout.addView(installAdView);
                // INVISIBLE rather than GONE, so the view keeps its space while the ad loads; only
                // the loaded callback makes it visible.
                installAdView.setVisibility(INVISIBLE);
                //Listen for the app install ad being loaded
                adBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        installAdView.setVisibility(VISIBLE);
                        populateInstallAd(appInstallAd,installAdView);
                    }
                });

                //Set video config
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();

                // Video creatives in this native unit start muted.
                NativeAdOptions.Builder adOptionBuilder = new NativeAdOptions.Builder().setVideoOptions(videoOptions);
                adBuilder.withNativeAdOptions(adOptionBuilder.build());
                //Set Ad listener

                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Load failures are ignored; the ad view stays hidden
                    }
                };

                // The options and listener must be attached to the builder before build(). The
                // loader then requests one ad for this holder.
                AdLoader adLoader = adBuilder.withAdListener(adListener).build();
                adLoader.loadAd(new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID")
                        .build());
            }else if(viewType == 5)
            {
                inflate(context,R.layout.row_item_adv_native_ad,this);
                RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.row_ad_native_container);

                AdLoader.Builder adBuilder = new AdLoader.Builder(context, context.getString(R.string.ad_native_advance));
                // Follows the same flow as the install ad, but uses a content ad view and does not
                // resize the image here.
                final NativeContentAdView contentAdView = (NativeContentAdView) LayoutInflater.from(context).inflate(R.layout.view_item_native_content, null);

                layout.addView(contentAdView);
                contentAdView.setVisibility(INVISIBLE);
                //Listen for the content ad being loaded
                adBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        contentAdView.setVisibility(VISIBLE);
                        populateContentAd(nativeContentAd,contentAdView);
                    }
                });

                //Set video config
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();

                NativeAdOptions.Builder adOptionBuilder = new NativeAdOptions.Builder().setVideoOptions(videoOptions);
                adBuilder.withNativeAdOptions(adOptionBuilder.build());
                //Set Ad listener

                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Load failures are ignored; the ad view stays hidden
                    }
                };

                AdLoader adLoader = adBuilder.withAdListener(adListener).build();
                adLoader.loadAd(new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID")
                        .build());
            }
        }

        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            // Forces MATCH_PARENT width whatever params RecyclerView assigns, so every feed row
            // spans the list width; the height from params is kept.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            super.setLayoutParams(params);
        }

        //Bind data
        public void bind(final RecyclerView.ViewHolder viewHolder, int pos) {
            // Each bind reloads the thumbnail and replaces the listener, so a recycled row shows
            // only its new item.
            VideoItem item = items.get(pos);
            Picasso.with(context).load(item.getThumb()).fit().centerCrop().into(image);
            title.setText(item.getTitle());
            viewCount.setText(Utility.formatCount(item.getViewCount()).concat(" views"));
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the holder's position at click time rather than pos, so the item
                    // reported is correct even if rows moved after binding.
                    clickListener.onItemClick(viewHolder.getAdapterPosition());
                }
            });
        }

    }

    //Populate ad data to view onscreen
    private void populateInstallAd(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView) {
        // The asset views are registered with the ad view first, so the typed getters below return
        // them for filling.
        adView.setHeadlineView(adView.findViewById(R.id.native_install_headline));
        adView.setBodyView(adView.findViewById(R.id.native_install_body));
        adView.setIconView(adView.findViewById(R.id.native_install_app_icon));
        adView.setPriceView(adView.findViewById(R.id.native_install_price));
        adView.setStarRatingView(adView.findViewById(R.id.native_install_rating));
        adView.setStoreView(adView.findViewById(R.id.native_install_store));
        adView.setCallToActionView(adView.findViewById(R.id.native_install_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());

        ImageView imageView = (ImageView) adView.findViewById(R.id.native_install_image);

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Applies again the same width/1.78 height that was set when the holder was built.
        layoutParams.height = (int)(width/1.78);

        RatingBar ratingBar = ((RatingBar) adView.findViewById(R.id.native_install_rating));
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        // Tints the third layer of the rating bar's LayerDrawable with the accent colour, so the
        // drawable must have at least three layers.
        stars.getDrawable(2).setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        adView.setImageView(imageView);

        List<NativeAd.Image> images = appInstallAd.getImages();
        // When images is null or empty, the image view is left as it is.
        if (images != null && images.size() > 0) {
            imageView.setImageDrawable(images.get(0).getDrawable());
        }

        // A missing price, store or rating hides its view with INVISIBLE, keeping the layout's
        // spacing; a present value makes the view visible again.
        if (appInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(appInstallAd.getPrice());
        }

        if (appInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(appInstallAd.getStore());
        }

        if (appInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(appInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Called last, after every asset view is registered and filled.
        adView.setNativeAd(appInstallAd);
    }

    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        // Unlike the install ad, the list is not checked for null here, so getImages() must return
        // a list.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = nativeContentAd.getLogo();

        // A missing logo uses GONE, so it takes no space, unlike the INVISIBLE used for the
        // install-ad fields.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Called after all assets are set, in the same order as for the install ad.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Implemented by the caller; it receives the adapter position of the tapped video row.
     */
    public interface FeedClickListener {
        public void onItemClick(int pos);
    }

    public void setClickListener(FeedClickListener listener) {
        clickListener = listener;
    }
}
