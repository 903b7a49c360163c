/*
 * Lists gallery items in a vertical RecyclerView, copied from the static MyApp.restaurantGallery
 * list.
 */
package com.alrovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.adapters.RestaurantGalleryAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.models.RestaurantGallery;

import java.util.ArrayList;

public class GalleryFragment extends BaseFragment {

    /**
     * Local list that the adapter displays; it is refilled on each initViews call.
     */
    private ArrayList<RestaurantGallery> galleryFeed = new ArrayList<>();
    private RestaurantGalleryAdapter galleryAdapter;
    private RecyclerView rvGallery;

    public static GalleryFragment getInstance() {
        return new GalleryFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        try {
            // Clearing first keeps a repeated initViews from appending the gallery twice.
            galleryFeed.clear();
            // If MyApp.restaurantGallery is null, addAll throws and the catch below swallows it;
            // the RecyclerView is then left without an adapter or layout manager, so nothing is
            // listed.
            galleryFeed.addAll(MyApp.restaurantGallery);
            rvGallery = view.findViewById(R.id.rvGallery);

            galleryAdapter = new RestaurantGalleryAdapter(galleryFeed);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            rvGallery.setLayoutManager(layoutManager);
            rvGallery.setAdapter(galleryAdapter);
        } catch (Exception e) {
            // Errors are only printed; the fragment still shows, just without the list.
            e.printStackTrace();
        }
    }

}
