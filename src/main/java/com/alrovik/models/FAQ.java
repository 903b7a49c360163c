/*
 * One question and answer with an account id, sort position and status.
 */
package com.alrovik.models;

public class FAQ {

    public String id;
    public String account_id;
    public int sortorder;
    public String question;
    public String answer;
    public int status;

}
