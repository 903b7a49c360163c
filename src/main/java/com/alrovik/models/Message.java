/*
 * Represents one chat message tied to an order, a restaurant and a user, with an optional
 * attachment and the sender's image. Each constructor fills more fields than the last. Anything
 * not passed keeps Java's default, so admin is 0, created is null and order_help is false unless
 * given.
 */
package com.alrovik.models;

public class Message {
    public int id;
    public int status;
    public int order_id;
    public int restaurant_id;
    public int user_id;
    public int admin;
    public String created;
    public String modified;
    public String message;
    public String image_url;
    public int is_attach;
    public UserImage user;
    public boolean order_help;

    public Message() {

    }

    public Message(String message, int user_id) {
        this.message = message;
        this.user_id = user_id;
    }

    public Message(String message, int user_id, int admin) {
        this.message = message;
        this.user_id = user_id;
        this.admin = admin;
    }

    public Message(String message, int user_id, int admin, String created) {
        this.message = message;
        this.user_id = user_id;
        this.admin = admin;
        this.created = created;
    }

    public Message(boolean order_help, String message, int user_id, int admin, String created) {
        this.order_help = order_help;
        this.message = message;
        this.user_id = user_id;
        this.admin = admin;
        this.created = created;
    }

    /**
     * A non-static inner class, so creating one directly needs an enclosing Message instance.
     */
    public class UserImage {
        public String image_url;
    }
}
