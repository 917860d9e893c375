/* Stand-in for Amazon's In-App Purchasing API (com.amazon.device.iap.model.PurchaseResponse). */
package com.amazon.device.iap.model;

public final class PurchaseResponse {
    /**
     * Unlike the Amazon API, this stub lacks the NOT_SUPPORTED status.
     */
    public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED }

    private final RequestStatus requestStatus;
    private final Receipt receipt;
    private final UserData userData;

    public PurchaseResponse(RequestStatus requestStatus, Receipt receipt, UserData userData) {
        this.requestStatus = requestStatus;
        this.receipt = receipt;
        this.userData = userData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public UserData getUserData() {
        return userData;
    }

    @Override
    public String toString() {
        return "PurchaseResponse(" + requestStatus + ", " + (receipt == null ? null : receipt.getReceiptId()) + ")";
    }
}
