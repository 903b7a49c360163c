/*
 * One key-value setting with its label, hint, group and editability. The value is a string
 * whatever its data_type says.
 */
package com.alrovik.models.DineinModels;

public class DineinSiteSettings {
    public int id;
    public String key;
    public String value;
    public String name;
    public String hint;
    public String data_type;
    public String setting_group;
    public String comment;
    public String is_editable;
    public String sequence;
    public String expected_values;
    public String created_at;
}
