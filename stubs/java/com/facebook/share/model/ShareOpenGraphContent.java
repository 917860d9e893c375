// Stand-in for the Facebook SDK's ShareOpenGraphContent: an Open Graph action and the name of its
// property that the preview shows (extras "action_type", "action" and "preview_property_name").
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphContent extends ShareContent {

    private final ShareOpenGraphAction action;
    private final String previewPropertyName;

    private ShareOpenGraphContent(Builder builder) {
        action = builder.action;
        previewPropertyName = builder.previewPropertyName;
    }

    @Override
    public Bundle toBundle() {
        // Content built without an action throws NullPointerException here, not the
        // FacebookException that the SDK's share validation raises.
        Bundle bundle = new Bundle();
        bundle.putString("action_type", action.getActionType());
        bundle.putBundle("action", action.getProperties());
        bundle.putString("preview_property_name", previewPropertyName);
        return bundle;
    }

    public static final class Builder {
        private ShareOpenGraphAction action;
        private String previewPropertyName;

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        public Builder setPreviewPropertyName(String previewPropertyName) {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(this);
        }
    }
}
