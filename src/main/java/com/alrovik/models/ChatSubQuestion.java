/*
 * A typed chat question that can nest further sub-questions to any depth.
 */
package com.alrovik.models;

import java.util.ArrayList;

public class ChatSubQuestion {

    public String question;
    public String type;
    public ArrayList<ChatSubQuestion> sub_question;

}
