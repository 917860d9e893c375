// Stand-in for the Facebook SDK's ShareOpenGraphAction: an Open Graph action type (e.g.
// "games.celebrate") and its properties, which are the parameters of the action's post.
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphAction {

    private final String actionType;
    private final Bundle properties;

    private ShareOpenGraphAction(Builder builder) {
        actionType = builder.actionType;
        properties = new Bundle(builder.properties);
    }

    public String getActionType() {
        return actionType;
    }

    public Bundle getProperties() {
        return new Bundle(properties);
    }

    public static final class Builder {
        private String actionType;
        private final Bundle properties = new Bundle();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putString(String key, String value) {
            properties.putString(key, value);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}
