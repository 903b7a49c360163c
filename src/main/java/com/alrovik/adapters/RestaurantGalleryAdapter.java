/*
 * Shows a restaurant's gallery as image tiles. Entries flagged as video get a play icon and a
 * YouTube thumbnail built from the id in the link's v query parameter. Tapping a video tile opens
 * that id in the YouTube app, or in the browser when nothing handles the app scheme; tapping a
 * plain image does nothing. extractYoutubeId is the one parser used by both the thumbnail and the
 * click path, and a null or empty id means placeholder art and no click action.
 */
package com.alrovik.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.alrovik.R;
import com.alrovik.common.Validators;
import com.alrovik.models.RestaurantGallery;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class RestaurantGalleryAdapter extends RecyclerView.Adapter<RestaurantGalleryAdapter.GalleryViewHolder> {

    private ArrayList<RestaurantGallery> galleryArrayList;

    public RestaurantGalleryAdapter(ArrayList<RestaurantGallery> galleryArrayList) {
        this.galleryArrayList = galleryArrayList;

    }

    @NonNull
    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GalleryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
        final RestaurantGallery gallery = galleryArrayList.get(position);
        if (gallery.isVideo) {
            holder.ivPlay.setVisibility(View.VISIBLE);
            if (!Validators.isNullOrEmpty(extractYoutubeId(gallery.url))) {
                String youtubeThumb = "https://img.youtube.com/vi/" + extractYoutubeId(gallery.url) + "/0.jpg";
                Glide.with(holder.itemView.getContext()).load(youtubeThumb).placeholder(R.drawable.banner_placeholder).dontAnimate().error(R.drawable.banner_placeholder).into(holder.ivImage);

            } else {
                Glide.with(holder.itemView.getContext()).load(R.drawable.banner_placeholder).into(holder.ivImage);

            }
        } else {
            holder.ivPlay.setVisibility(View.GONE);
            Glide.with(holder.itemView.getContext()).load(gallery.url).placeholder(R.drawable.banner_placeholder).error(R.drawable.banner_placeholder).dontAnimate().into(holder.ivImage);

        }
        // The listener is set on every tile but acts only for videos whose URL yields an id, and
        // it parses the URL again at tap time.
        holder.ivImage.setOnClickListener(view -> {
            if (gallery.isVideo) {
                String videoId = extractYoutubeId(gallery.url);
                if (!Validators.isNullOrEmpty(videoId)) {
                    watchYoutubeVideo(holder.itemView.getContext(), videoId);
                }
            }
        });
    }

    /**
     * The app Intent is tried first. Only when no activity handles the vnd.youtube scheme is
     * ActivityNotFoundException caught and the watch URL opened instead. A failure of that second
     * start is not caught here.
     */
    public static void watchYoutubeVideo(Context context, String id) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
        try {
            context.startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(webIntent);
        }
    }

    /**
     * Returns the value of the last "v=..." pair in the query, or null. A link with no query, such
     * as the youtu.be short form, returns null. So does a bare "v=", because split drops the empty
     * trailing part and leaves one element. Text that is not a valid URL prints a stack trace and
     * returns null.
     */
    public String extractYoutubeId(String url) {
        String id = null;
        try {
            URL myUrl = new URL(url); // url is the string to check
            String query = myUrl.getQuery();
            // no query string means no "v" parameter
            if (query == null) {
                return null;
            }

            String[] param = query.split("&");

            for (String row : param) {

                String[] param1 = row.split("=");
                if (param1[0].equals("v") && param1.length > 1) {
                    id = param1[1];
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public int getItemCount() {
        return galleryArrayList.size();
    }

    /**
     * Static because it needs nothing from the adapter.
     */
    protected static class GalleryViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivPlay;
        private RoundedImageView ivImage;

        public GalleryViewHolder(View view) {
            super(view);
            ivPlay = (ImageView) view.findViewById(R.id.ivPlay);
            ivImage = (RoundedImageView) view.findViewById(R.id.ivImage);
        }
    }
}
