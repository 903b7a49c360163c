/*
 * Menu category record with colours, images and sequence. Its subcategories are Children entries,
 * not further categories.
 */
package com.alrovik.models.DineinModels;

import java.util.ArrayList;

public class DineinCategories {
    public int id;
    public String name;
    public String parent_id;
    public String title;
    public String key;
    public int sequence;
    public String image;
    public String description;
    public String image_url;
    public String thumb_url;
    public String disabled;
    public String font_color;
    public String top_color;
    public String bottom_color;
    public String created_at;
    /**
     * Starts empty, so a category with no subcategories still has a list to loop over or add to.
     */
    public ArrayList<Children> children = new ArrayList<>();
}
