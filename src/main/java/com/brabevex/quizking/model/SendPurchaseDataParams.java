/*
 * Carries the details of one purchase as a body for Gson, which writes each field under the
 * snake_case key in its SerializedName rather than under its Java name. Fields are filled one by
 * one through setters; nothing here checks or requires any of them.
 */
package com.brabevex.quizking.model;

import com.google.gson.annotations.SerializedName;

public class SendPurchaseDataParams {
    @SerializedName("user_id")
    private String userId;

    @SerializedName("subscription_package_id")
    private String subscriptionPackageId;

    /**
     * Dates are plain strings, so their format is whatever the caller sets; nothing here parses or
     * validates them.
     */
    @SerializedName("valid_till")
    private String validTill;

    @SerializedName("subscription_date")
    private String subscriptionDate;

    /**
     * A short, so the application id must fit in -32768 to 32767; Gson writes it as a JSON number.
     */
    @SerializedName("application_id")
    private short applicationId;

    /**
     * Sent as a JSON number under payment_amount; the spelling of the Java name never reaches the
     * JSON.
     */
    @SerializedName("payment_amount")
    private double paymentAmmount;

    /**
     * The JSON key is payment_identity even though the accessors are named PaymentId.
     */
    @SerializedName("payment_identity")
    private String paymentId;

    @SerializedName("payment_method")
    private String paymentMethod;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSubscriptionPackageId() {
        return subscriptionPackageId;
    }

    public void setSubscriptionPackageId(String subscriptionPackageId) {
        this.subscriptionPackageId = subscriptionPackageId;
    }

    public String getValidTill() {
        return validTill;
    }

    public void setValidTill(String validTill) {
        this.validTill = validTill;
    }

    public String getSubscriptionDate() {
        return subscriptionDate;
    }

    public void setSubscriptionDate(String subscriptionDate) {
        this.subscriptionDate = subscriptionDate;
    }

    public short getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(short applicationId) {
        this.applicationId = applicationId;
    }

    public double getPaymentAmmount() {
        return paymentAmmount;
    }

    public void setPaymentAmmount(double paymentAmmount) {
        this.paymentAmmount = paymentAmmount;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

}
