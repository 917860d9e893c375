/* Stand-in for Google+ PlusShare (com.google.android.gms.plus): builds the Intent of the Google+
 * share screen (ACTION_SEND to the Google+ app), which the app starts for result. */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {
    private static final String EXTRA_CALL_TO_ACTION_LABEL = "call_to_action_label";
    private static final String EXTRA_CALL_TO_ACTION_URL = "call_to_action_url";
    private static final String EXTRA_CALL_TO_ACTION_DEEP_LINK_ID = "call_to_action_deep_link_id";
    private static final String EXTRA_CONTENT_DEEP_LINK_ID = "content_deep_link_id";
    private static final String EXTRA_CONTENT_URL = "content_url";

    private PlusShare() {
    }

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.google.android.apps.plus");

        public Builder(Activity activity) {
            intent.putExtra("calling_package", activity.getPackageName());
        }

        public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
            intent.putExtra(EXTRA_CALL_TO_ACTION_LABEL, label).putExtra(EXTRA_CALL_TO_ACTION_URL, uri).putExtra(EXTRA_CALL_TO_ACTION_DEEP_LINK_ID, deepLinkId);
            return this;
        }

        public Builder setContentDeepLinkId(String deepLinkId, String title, String description, Uri thumbnailUri) {
            intent.putExtra(EXTRA_CONTENT_DEEP_LINK_ID, deepLinkId).putExtra("content_title", title).putExtra("content_description", description).putExtra("content_thumbnail", thumbnailUri);
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            intent.putExtra(EXTRA_CONTENT_URL, uri);
            return this;
        }

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        /**
         * Returns the same intent on every call, with no checks, whereas the Google Play services
         * builder rejects a call-to-action button when neither a content URL nor a content
         * deep-link id is set.
         */
        public Intent getIntent() {
            return intent;
        }
    }
}
