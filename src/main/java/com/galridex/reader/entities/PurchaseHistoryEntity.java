/*
 * Holds one past transaction in mutable fields that all start null, passed between screens as one
 * Serializable object. Amount and date are strings, so any arithmetic or date handling happens in
 * callers. paymentMode can be set but has no getter.
 */
package com.galridex.reader.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One past transaction: its ids, payment mode, amount (with the currency symbol), date (ISO),
 * promo code and discount, the items bought (as one line of titles and as a list), the cover of
 * the first item and the courier tracking of shipped items. Serializable, so the order summary
 * screen receives it as an extra.
 */
public class PurchaseHistoryEntity implements Serializable {

    private String transactionId;
    private String orderId;
    private String paymentMode;
    /**
     * Because amount is a String that carries its currency symbol, any sum or comparison needs the
     * caller to strip the symbol and parse the number.
     */
    private String amount;
    private String date;
    /**
     * promoDiscount is a boxed Double, so it is null when no discount is set, and unboxing it to a
     * double without a null check throws NullPointerException.
     */
    private Double promoDiscount;
    private String promoCode;
    private String pickrrTrackingId;
    /**
     * Both lists start null and are stored by reference. So the getters may return null, and a
     * list shared with the caller changes for both.
     */
    private ArrayList<TrackItem> trackItemList;
    /**
     * items is one string kept apart from purchasedItemsList, and nothing here keeps the two in
     * step.
     */
    private String items;
    private ArrayList<PurchaseItemEntity> purchasedItemsList;
    /**
     * thumbnailUrl is set on its own; nothing here derives it from the first entry of
     * purchasedItemsList. Java serialization of this record also needs every TrackItem in
     * trackItemList to be serializable.
     */
    private String thumbnailUrl;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Double getPromoDiscount() {
        return promoDiscount;
    }

    public void setPromoDiscount(Double promoDiscount) {
        this.promoDiscount = promoDiscount;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getPickrrTrackingId() {
        return pickrrTrackingId;
    }

    public void setPickrrTrackingId(String pickrrTrackingId) {
        this.pickrrTrackingId = pickrrTrackingId;
    }

    public ArrayList<TrackItem> getTrackItemList() {
        return trackItemList;
    }

    public void setTrackItemList(ArrayList<TrackItem> trackItemList) {
        this.trackItemList = trackItemList;
    }

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public ArrayList<PurchaseItemEntity> getPurchasedItemsList() {
        return purchasedItemsList;
    }

    public void setPurchasedItemsList(ArrayList<PurchaseItemEntity> purchasedItemsList) {
        this.purchasedItemsList = purchasedItemsList;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
