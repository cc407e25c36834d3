/*
 * Holds one course object: mostly filled from JSON by Gson, with a few fields set by the screens.
 * It keeps no rules between fields, and each getter returns the stored value, lists included,
 * without copying. PackageCourse holds the per-course entries of a package in the same way.
 */
package com.galridex.reader.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A course, package or book as the store, the library, the wishlist and the home feed list it.
 * The JSON names are those of the backend's course object (read by Gson for the home feed and by
 * AppUtils.parseBookEntity elsewhere). discount and priceWithoutTax are null when the backend sends
 * none; bookIdExist, bookType, donloadStatus and bookJsonObject are set by the screens that use
 * them.
 */
public class BookEntity {
    /**
     * The class has an implicit no-argument constructor, so Gson runs these initializers. A key
     * missing from the JSON leaves the empty string, zero, false or an empty list.
     */
    @SerializedName("id")
    private String bookId = "";
    private String bookIdExist = "";
    @SerializedName("title")
    private String title = "";
    private String bookType = "";
    @SerializedName("author")
    private String author = "";
    @SerializedName("cover")
    private String thumbnailUrl = "";
    private String bookJsonObject = "";
    private String donloadStatus = "";
    /**
     * Filled from the JSON key courseUrl.
     */
    @SerializedName("courseUrl")
    private String webUrlId = "";
    /**
     * Prices are kept as the strings the backend sent. Nothing here parses them or checks them
     * against each other or against discount.
     */
    @SerializedName("price")
    private String price = "";
    @SerializedName("mrp")
    private String mrp = "";
    /**
     * These two have no initializer, so they stay null when the key is missing.
     */
    @SerializedName("discount")
    private String discount;
    @SerializedName("priceWithoutTax")
    private String priceWithoutTax;
    @SerializedName("priceEndingLabel")
    private String priceEndingLabel = "";
    @SerializedName("type")
    private String courseType = "";
    @SerializedName("productType")
    private String productType = "";
    @SerializedName("category")
    private String category = "";
    @SerializedName("validityType")
    private String validityType = "";
    @SerializedName("publisher")
    private String publisher = "";
    /**
     * A missing or null key leaves primitive fields at 0 or false.
     */
    @SerializedName("userCount")
    private int userCount;
    @SerializedName("totalRatings")
    private int totalRatings;
    @SerializedName("rating")
    private double rating;
    @SerializedName("allowReview")
    private boolean allowReview;
    /**
     * Filled from the key freeTrial.
     */
    @SerializedName("freeTrial")
    private boolean freeTrialAvailableForHome;
    @SerializedName("availableForMembership")
    private boolean availableForMembership;
    @SerializedName("isProductVariant")
    private boolean productVariant;
    /**
     * Declared as List of Object, so Gson turns each element into its generic form: maps for
     * objects, lists, strings, doubles or booleans.
     */
    @SerializedName("productVariants")
    private List<Object> productVariants = new ArrayList<>();
    /**
     * Filled from the key availableForAndroid; a setter lets screens change it after parsing.
     */
    @SerializedName("availableForAndroid")
    private boolean availableOnAndroid;
    @SerializedName("availableForMarket")
    private boolean availableForMarket;
    @SerializedName("expired")
    private boolean expired;
    @SerializedName("allowOffline")
    private boolean allowOffLine;
    /**
     * The count comes from coursesCount and is not derived from the courses list, so the two can
     * disagree.
     */
    @SerializedName("coursesCount")
    private int coursesCountPackage;
    /**
     * A null value for courses in the JSON overwrites the initializer with null, like the other
     * non-primitive fields.
     */
    @SerializedName("courses")
    private List<PackageCourse> coursesPackage = new ArrayList<>();
    @SerializedName("isSample")
    private boolean sample;
    /**
     * Neither array string is read from the backend under these names; both start empty and are
     * set by the screens.
     */
    private String sampleSectionJsonArray = "";
    private String courseTocItemsJsonArray = "";

    /**
     * Only bookId's getter has no matching setter among the id fields; it changes only through
     * deserialization.
     */
    public String getBookId() {
        return bookId;
    }

    public String getBookIdExist() {
        return bookIdExist;
    }

    public void setBookIdExist(String bookIdExist) {
        this.bookIdExist = bookIdExist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBookJsonObject() {
        return bookJsonObject;
    }

    public void setBookJsonObject(String bookJsonObject) {
        this.bookJsonObject = bookJsonObject;
    }

    public String getDonloadStatus() {
        return donloadStatus;
    }

    public void setDonloadStatus(String donloadStatus) {
        this.donloadStatus = donloadStatus;
    }

    public String getWebUrlId() {
        return webUrlId;
    }

    public void setWebUrlId(String webUrlId) {
        this.webUrlId = webUrlId;
    }

    public String getPrice() {
        return price;
    }

    public String getMrp() {
        return mrp;
    }

    public String getDiscount() {
        return discount;
    }

    public String getPriceWithoutTax() {
        return priceWithoutTax;
    }

    public String getPriceEndingLabel() {
        return priceEndingLabel;
    }

    public String getCourseType() {
        return courseType;
    }

    public String getProductType() {
        return productType;
    }

    public String getCategory() {
        return category;
    }

    public String getValidityType() {
        return validityType;
    }

    public String getPublisher() {
        return publisher;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getTotalRatings() {
        return totalRatings;
    }

    public double getRating() {
        return rating;
    }

    public boolean isAllowReview() {
        return allowReview;
    }

    public boolean isFreeTrialAvailableForHome() {
        return freeTrialAvailableForHome;
    }

    public boolean isAvailableForMembership() {
        return availableForMembership;
    }

    public boolean isProductVariant() {
        return productVariant;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this entity.
     */
    public List<Object> getProductVariants() {
        return productVariants;
    }

    public boolean isAvailableOnAndroid() {
        return availableOnAndroid;
    }

    public void setAvailableOnAndroid(boolean availableOnAndroid) {
        this.availableOnAndroid = availableOnAndroid;
    }

    public boolean isAvailableForMarket() {
        return availableForMarket;
    }

    public void setAvailableForMarket(boolean availableForMarket) {
        this.availableForMarket = availableForMarket;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isAllowOffLine() {
        return allowOffLine;
    }

    public int getCoursesCountPackage() {
        return coursesCountPackage;
    }

    /**
     * Also returned without copying, so any caller that changes it changes this entity too.
     */
    public List<PackageCourse> getCoursesPackage() {
        return coursesPackage;
    }

    public boolean isSample() {
        return sample;
    }

    public String getSampleSectionJsonArray() {
        return sampleSectionJsonArray;
    }

    public void setSampleSectionJsonArray(String sampleSectionJsonArray) {
        this.sampleSectionJsonArray = sampleSectionJsonArray;
    }

    public String getCourseTocItemsJsonArray() {
        return courseTocItemsJsonArray;
    }

    public void setCourseTocItemsJsonArray(String courseTocItemsJsonArray) {
        this.courseTocItemsJsonArray = courseTocItemsJsonArray;
    }

    /** One course of a package: its id, title, cover version and default cover. */
    public static class PackageCourse {
        /**
         * No initializers here, so any missing key stays null, including version, which is a boxed
         * Integer.
         */
        @SerializedName("id")
        private String id;
        @SerializedName("title")
        private String title;
        @SerializedName("version")
        private Integer version;
        @SerializedName("defaultCover")
        private String defaultCover;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Integer getVersion() {
            return version;
        }

        public String getDefaultCover() {
            return defaultCover;
        }
    }
}
