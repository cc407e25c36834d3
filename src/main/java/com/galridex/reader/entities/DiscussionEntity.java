/*
 * Holds one feed post in mutable scalar fields, plus a comments list that starts empty and has no
 * setter. Callers therefore add comments through getComments, and the list is never null. Each
 * nested Comment is fixed at construction.
 */
package com.galridex.reader.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One post of the community feed (or of a hashtag feed) with its author and comments. Kept in a
 * Bundle by TrendingFeedsActivity, hence Serializable.
 */
public class DiscussionEntity implements Serializable {

    private String id;
    private String text;
    private String userId;
    private String userName;
    private String courseId;
    /**
     * createdAt is plain text, and no date parsing happens here.
     */
    private String createdAt;
    /**
     * For Java serialization of a post to succeed, everything it holds must be serializable.
     * ArrayList, String and Comment all are, so the whole post can go into a Bundle.
     */
    private ArrayList<Comment> comments = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    /** A comment on the post. */
    public static class Comment implements Serializable {

        /**
         * These fields are final and have no setters, so a comment's id, text and author never
         * change after construction; null arguments are stored as given.
         */
        private final String id;
        private final String text;
        private final String userName;

        public Comment(String id, String text, String userName) {
            this.id = id;
            this.text = text;
            this.userName = userName;
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public String getUserName() {
            return userName;
        }
    }
}
