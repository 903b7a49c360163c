/*
 * A named FAQ group with a sort position, status and its FAQ entries.
 */
package com.alrovik.models;

import java.util.ArrayList;

public class FAQCategory {

    public String id;
    public String name;
    public int sortorder;
    public int status;
    public ArrayList<FAQ> account_answer;

}
