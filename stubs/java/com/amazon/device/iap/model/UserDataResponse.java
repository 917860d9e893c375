/* Stand-in for Amazon's In-App Purchasing API (com.amazon.device.iap.model.UserDataResponse): nothing reads it. */
package com.amazon.device.iap.model;

/**
 * Empty here; Amazon's carries a request status and UserData.
 */
public final class UserDataResponse {
}
