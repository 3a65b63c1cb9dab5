/*
 * Holds one delivery order's user and delivery identifiers, status, tag, date and user names, and
 * lets it pass between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the six fields in the same order. The platform calls that constructor
 * through CREATOR when it rebuilds single orders or arrays of them.
 */
package com.app.ts.tsclient.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DeliveryOrder implements Parcelable {

    private String userID;
    private String deliveryID;
    private String deliveryStatus;
    private DeliveryTag deliveryTag;
    private String date;
    private String userNames;

    /**
     * Starts with an empty DeliveryTag so that getDeliveryTag on a freshly built order returns an
     * object rather than null.
     */
    public DeliveryOrder() {
        deliveryTag = new DeliveryTag();
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getDeliveryID() {
        return deliveryID;
    }

    public void setDeliveryID(String deliveryID) {
        this.deliveryID = deliveryID;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public DeliveryTag getDeliveryTag() {
        return deliveryTag;
    }

    public void setDeliveryTag(DeliveryTag deliveryTag) {
        this.deliveryTag = deliveryTag;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUserNames() {
        return userNames;
    }

    public void setUserNames(String userNames) {
        this.userNames = userNames;
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. The tag goes through
     * readValue, which restores the type that writeValue recorded, using DeliveryTag's class
     * loader, and gives null if a null tag was written.
     */
    protected DeliveryOrder(Parcel in) {
        userID = in.readString();
        deliveryID = in.readString();
        deliveryStatus = in.readString();
        deliveryTag = (DeliveryTag) in.readValue(DeliveryTag.class.getClassLoader());
        date = in.readString();
        userNames = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any added field or change of order here must be made in the Parcel constructor too, or
        // every later field is read from the wrong position.
        dest.writeString(userID);
        dest.writeString(deliveryID);
        dest.writeString(deliveryStatus);
        dest.writeValue(deliveryTag);
        dest.writeString(date);
        dest.writeString(userNames);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<DeliveryOrder> CREATOR = new Parcelable.Creator<DeliveryOrder>() {
        @Override
        public DeliveryOrder createFromParcel(Parcel in) {
            return new DeliveryOrder(in);
        }

        @Override
        public DeliveryOrder[] newArray(int size) {
            return new DeliveryOrder[size];
        }
    };
}
