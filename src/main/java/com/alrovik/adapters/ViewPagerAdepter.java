/*
 * Supplies ViewPager pages, each an image resource and a title taken from a PostcodeViewPager
 * model. instantiateItem inflates a page, fills it, adds it to the container and returns the view
 * itself as the page key. Because the key is the view, isViewFromObject compares by identity and
 * destroyItem removes that same view.
 */
package com.alrovik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alrovik.R;
import com.alrovik.models.PostcodeViewPager;

import java.util.ArrayList;

public class ViewPagerAdepter extends PagerAdapter {
private Context context;
private LayoutInflater layoutInflater;
private ArrayList<PostcodeViewPager> partnerarraylist;
        public ViewPagerAdepter(Context context, ArrayList<PostcodeViewPager> partnerarraylist) {
            this.context = context;
            this.partnerarraylist = partnerarraylist;

        }

        @Override
        public int getCount() {
            return partnerarraylist.size();
        }


        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Matches only because instantiateItem returns the page view as its key object.
            return view == o;
        }


        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            // The inflater is fetched again for every page and kept in the field.
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent, so the root's layout_* attributes are not applied; addView
            // then attaches it with the container's default params.
            View view = layoutInflater.inflate(R.layout.viewpager_layout, null);
            PostcodeViewPager model = partnerarraylist.get(position);
            ImageView imageView = view.findViewById(R.id.ivViewpagerImg1);
           TextView tvTitle = view.findViewById(R.id.tvTitle);


            // model.image must be a drawable resource id, since it goes straight to
            // setImageResource.
            imageView.setImageResource(model.image);
            tvTitle.setText(model.title);



            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            ((ViewPager) container).removeView((View) object);
        }



    }
