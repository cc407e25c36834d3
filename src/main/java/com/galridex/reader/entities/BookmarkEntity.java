/*
 * Holds one bookmark record as six string fields, each with a getter and setter, and does no
 * parsing or validation, so every value reads back exactly as set and is null until a setter runs.
 */
package com.galridex.reader.entities;

/**
 * A saved bookmark: its id, the document (chapter, page or course item) it points to, the
 * selected text, an optional title (segments JSON for e-books), when it was made and, for a book
 * bookmark, the book.
 */
public class BookmarkEntity {

    private String id;
    private String courseId;
    private String itemTitle;
    private String notes;
    /**
     * createdDate is kept as text, not a date type, so any sorting or formatting of it is left to
     * whoever reads it.
     */
    private String createdDate;
    private String bookId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
