/*
 * A ViewPager adapter with one page per PostcodeViewPager model, each showing that model's image,
 * title and subtitle. instantiateItem inflates a page and adds it to the container. It returns the
 * view itself as the page key, which isViewFromObject compares by identity and destroyItem
 * removes.
 */
package com.alrovik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alrovik.R;
import com.alrovik.models.PostcodeViewPager;

import java.util.ArrayList;

public class EnterPostCodeViewPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<PostcodeViewPager> postcodearraylist;

    public EnterPostCodeViewPagerAdapter(Context context, ArrayList<PostcodeViewPager> postcodearraylist) {
        this.context = context;
        this.postcodearraylist = postcodearraylist;
    }

    @Override
    public int getCount() {
        return postcodearraylist.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with a null parent, so the page is attached by the explicit addView below.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.viewpager_enter_postcode, null);

        PostcodeViewPager modelClass = postcodearraylist.get(position);

        ImageView ivImage = view.findViewById(R.id.ivViewpagerImg1);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvSubtitle = view.findViewById(R.id.tvSubtitle);

        ivImage.setImageResource(modelClass.image);
        tvTitle.setText(modelClass.title);
        tvSubtitle.setText(modelClass.subtitle);

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Assumes the container is the ViewPager and removes exactly the view that instantiateItem
        // returned as the key.
        ViewPager vp = (ViewPager) container;
        View view = (View) object;
        vp.removeView(view);
    }
}
