// Stand-in for the Facebook SDK's AppInviteContent: the app link an invite opens, its preview
// image and a promotion (extras "app_link_url", "preview_image_url", "promo_text", "promo_code").
package com.facebook.share.model;

import android.os.Bundle;

public final class AppInviteContent implements ShareModel {

    private final Bundle bundle;

    private AppInviteContent(Builder builder) {
        bundle = new Bundle(builder.bundle);
    }

    @Override
    public Bundle toBundle() {
        return new Bundle(bundle);
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Builder setApplinkUrl(String applinkUrl) {
            bundle.putString("app_link_url", applinkUrl);
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            bundle.putString("preview_image_url", previewImageUrl);
            return this;
        }

        /**
         * Both values are stored unchecked, where the SDK's builder rejects a promotion text over
         * 80 characters or a code over 10.
         */
        public Builder setPromotionDetails(String promotionText, String promotionCode) {
            bundle.putString("promo_text", promotionText);
            bundle.putString("promo_code", promotionCode);
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
