// Stand-in for the Facebook SDK's FacebookRequestError: the error of a Graph API response, or of a
// request that never got one (code -1). The category follows the Graph API's documented codes:
// 102 and 190 mean the user must log in again, 1, 2, 4, 17 and 341 are temporary.
package com.facebook;

public final class FacebookRequestError {

    public enum Category {
        LOGIN_RECOVERABLE,
        OTHER,
        TRANSIENT
    }

    private final int errorCode;
    private final int subErrorCode;
    private final String errorMessage;
    private final Category category;

    FacebookRequestError(int errorCode, int subErrorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
        this.errorMessage = errorMessage;
        // The category here rests on the code alone, while the SDK's classification also weighs
        // the subcode.
        switch (errorCode) {
            case 102: case 190: category = Category.LOGIN_RECOVERABLE; break;
            case 1: case 2: case 4: case 17: case 341: category = Category.TRANSIENT; break;
            default: category = Category.OTHER;
        }
    }

    public Category getCategory() {
        return category;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSubErrorCode() {
        return subErrorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
