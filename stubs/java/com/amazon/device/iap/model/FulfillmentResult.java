/* Stand-in for Amazon's In-App Purchasing API (com.amazon.device.iap.model.FulfillmentResult). */
package com.amazon.device.iap.model;

/**
 * Only FULFILLED here; Amazon's also has UNAVAILABLE.
 */
public enum FulfillmentResult {
    FULFILLED
}
