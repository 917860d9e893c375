// Stand-in for the Facebook SDK's GameRequestContent: a game request's text, object, data, action
// and filter, and the recipients ("to") or suggested recipients ("suggestions") when set.
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent implements ShareModel {

    /**
     * The SDK's ActionType also has TURN, which this stub leaves out.
     */
    public enum ActionType {
        SEND,
        ASKFOR
    }

    public enum Filters {
        APP_USERS,
        APP_NON_USERS
    }

    private final Bundle bundle;

    private GameRequestContent(Builder builder) {
        bundle = new Bundle(builder.bundle);
    }

    @Override
    public Bundle toBundle() {
        return new Bundle(bundle);
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Builder setTitle(String title) {
            bundle.putString("title", title);
            return this;
        }

        public Builder setMessage(String message) {
            bundle.putString("message", message);
            return this;
        }

        public Builder setObjectId(String objectId) {
            bundle.putString("object_id", objectId);
            return this;
        }

        public Builder setData(String data) {
            bundle.putString("data", data);
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            bundle.putSerializable("action_type", actionType);
            return this;
        }

        public Builder setFilters(Filters filters) {
            bundle.putSerializable("filters", filters);
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            bundle.putStringArrayList("to", new ArrayList<>(recipients));
            return this;
        }

        public Builder setSuggestions(List<String> suggestions) {
            bundle.putStringArrayList("suggestions", new ArrayList<>(suggestions));
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
