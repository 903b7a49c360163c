/*
 * A chat question with an order flag and a list of nested sub-questions.
 */
package com.alrovik.models;

import java.util.ArrayList;

public class ChatMainQuestion {
    
    public String question;
    public boolean forOrder;
    public ArrayList<ChatSubQuestion> questions; 
    
}
