/*
 * Mutable record of one subscription, filled field by field through setters; nothing is derived or
 * checked here, so every value reads back exactly as it was stored. Object fields start null, and
 * the number and the flag start at 0 and false, until a caller sets them, so readers must handle a
 * null title, plan, status or date.
 */
package com.galridex.reader.entities;

/**
 * One of the user's subscriptions: the course or membership it is for, the plan, its status, the
 * number of paid cycles, when it started and the next billing date. memv1 marks a first-version
 * membership plan.
 */
public class SubscriptionEntity {

    private String id;
    private String subscriptionId;
    private String title;
    /**
     * Counts billing cycles already paid; it is 0 both for a new subscription and for one never
     * filled in.
     */
    private int paidCount;
    private String plan;
    private String status;
    private boolean memv1;
    /**
     * Kept as text in whatever format the caller stores; no date parsing or comparison happens in
     * this class.
     */
    private String nextBillingDate;
    /**
     * The start date, also kept as plain text.
     */
    private String date;
    private String thumbnailUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPaidCount() {
        return paidCount;
    }

    public void setPaidCount(int paidCount) {
        this.paidCount = paidCount;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isMemv1() {
        return memv1;
    }

    public void setMemv1(boolean memv1) {
        this.memv1 = memv1;
    }

    public String getNextBillingDate() {
        return nextBillingDate;
    }

    public void setNextBillingDate(String nextBillingDate) {
        this.nextBillingDate = nextBillingDate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
