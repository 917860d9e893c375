/* Stand-in for Amazon's In-App Purchasing API (com.amazon.device.iap.model.UserData): the customer. */
package com.amazon.device.iap.model;

/**
 * Amazon's also has marketplace.
 */
public final class UserData {
    private final String userId;

    public UserData(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
