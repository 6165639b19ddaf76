// Stand-in for the Facebook SDK's GameRequestContent: what a game request dialog sends.
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent {
    public enum ActionType { SEND, ASKFOR, TURN }

    public enum Filters { APP_USERS, APP_NON_USERS }

    private final Bundle fields;

    private GameRequestContent(Bundle fields) {
        this.fields = fields;
    }

    public List<String> getRecipients() {
        return fields.getStringArrayList("to");
    }

    /** The content as the dialog screen's request extras. */
    public Bundle toBundle() {
        // The SDK's GameRequestContent has no such method; this stub adds it and returns a copy,
        // so changes to the extras leave the content's own fields as they are.
        return new Bundle(fields);
    }

    public static class Builder {
        private final Bundle fields = new Bundle();

        public Builder setData(String data) { fields.putString("data", data); return this; }
        public Builder setTitle(String title) { fields.putString("title", title); return this; }
        public Builder setMessage(String message) { fields.putString("message", message); return this; }
        public Builder setObjectId(String objectId) { fields.putString("object_id", objectId); return this; }
        public Builder setRecipients(List<String> recipients) {
            fields.putStringArrayList("to", new ArrayList<>(recipients));
            return this;
        }
        public Builder setSuggestions(List<String> suggestions) {
            fields.putStringArrayList("suggestions", new ArrayList<>(suggestions));
            return this;
        }
        public Builder setFilters(Filters filters) { fields.putString("filters", filters.name()); return this; }
        public Builder setActionType(ActionType actionType) {
            fields.putString("action_type", actionType.name());
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(new Bundle(fields));
        }
    }
}
