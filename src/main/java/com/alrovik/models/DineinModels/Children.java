/*
 * Subcategory record held in a category's children list. Its own children field is a single string
 * rather than a list.
 */
package com.alrovik.models.DineinModels;

public class Children {
        public int id;
        public String key;
        public String name;
        public String title;
        public String parent_id;
        public String image;
        public String font_color;
        public String top_color;
        public String bottom_color;
        public String disabled;
        public String children;
        public String sequence;
}
