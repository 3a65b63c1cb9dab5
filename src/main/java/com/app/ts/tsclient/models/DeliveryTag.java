/*
 * Holds the ten text fields of an order, read and set through plain getters and setters, and
 * copies them into and out of a Parcel. Any field may be null, since Parcel.writeString and
 * readString carry null through, so a partly filled form comes back with the same nulls.
 */
package com.app.ts.tsclient.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The details of one order. Prices are kept as the typed text. priceDelivery and
 * productChangesRemark are filled by the delivery service's administrator. Parcelable so forms
 * and orders can be kept in Bundles; the reading constructor and writeToParcel list the fields
 * in the same order.
 */
public class DeliveryTag implements Parcelable {

    private String fromAddress;
    private String toAddress;
    private String nameOfRecipient;
    private String phone;
    private String secondPhone;
    /**
     * Kept as the typed text, for example "200"; nothing here parses it, so text that is not a
     * number is stored unchanged.
     */
    private String priceProduct;
    private String priceDelivery;
    private String productType;
    private String note;
    private String productChangesRemark;

    /**
     * Leaves every field null; a form fills them one setter at a time.
     */
    public DeliveryTag() {
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getNameOfRecipient() {
        return nameOfRecipient;
    }

    public void setNameOfRecipient(String nameOfRecipient) {
        this.nameOfRecipient = nameOfRecipient;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSecondPhone() {
        return secondPhone;
    }

    public void setSecondPhone(String secondPhone) {
        this.secondPhone = secondPhone;
    }

    public String getPriceProduct() {
        return priceProduct;
    }

    public void setPriceProduct(String priceProduct) {
        this.priceProduct = priceProduct;
    }

    public String getPriceDelivery() {
        return priceDelivery;
    }

    public void setPriceDelivery(String priceDelivery) {
        this.priceDelivery = priceDelivery;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getProductChangesRemark() {
        return productChangesRemark;
    }

    public void setProductChangesRemark(String productChangesRemark) {
        this.productChangesRemark = productChangesRemark;
    }

    /**
     * Reads the ten strings in exactly the order writeToParcel wrote them. A Parcel carries no
     * field names, so adding, removing or reordering a field in only one of the two methods shifts
     * every later value into the wrong field.
     */
    protected DeliveryTag(Parcel in) {
        fromAddress = in.readString();
        toAddress = in.readString();
        nameOfRecipient = in.readString();
        phone = in.readString();
        secondPhone = in.readString();
        priceProduct = in.readString();
        priceDelivery = in.readString();
        productType = in.readString();
        note = in.readString();
        productChangesRemark = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fromAddress);
        dest.writeString(toAddress);
        dest.writeString(nameOfRecipient);
        dest.writeString(phone);
        dest.writeString(secondPhone);
        dest.writeString(priceProduct);
        dest.writeString(priceDelivery);
        dest.writeString(productType);
        dest.writeString(note);
        dest.writeString(productChangesRemark);
    }

    /**
     * Android rebuilds parcelled objects through a public static field that must be named CREATOR;
     * renaming it stops DeliveryTag being read back from a Bundle.
     */
    public static final Parcelable.Creator<DeliveryTag> CREATOR = new Parcelable.Creator<DeliveryTag>() {
        @Override
        public DeliveryTag createFromParcel(Parcel in) {
            return new DeliveryTag(in);
        }

        @Override
        public DeliveryTag[] newArray(int size) {
            // Only allocates an array of nulls of the given size; the entries are filled in
            // afterwards, one createFromParcel call each.
            return new DeliveryTag[size];
        }
    };
}
