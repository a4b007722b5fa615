/*
 * Gson target for an account answer. The top level holds code and message; user holds the account
 * concerned, and the chat_user key holds an optional second account of the same User shape.
 */
package com.zenmeno.finance.mxxxx.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of every account request (AccountApi): a result code ("0" = done), a message for the user, and the account
 * the request concerns; chat_user is present only for advisers that also have a chat identity.
 */
public class LoginData {
    /**
     * Kept as text, so success is tested as the string "0", not as a number; any field missing
     * from the JSON stays null.
     */
    private String code;
    private String message;
    private User user;
    /**
     * Null when the answer has no chat_user key.
     */
    @SerializedName("chat_user")
    private User chatUser;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }

    public User getChatUser() {
        return chatUser;
    }

    /** An account as the server describes it; type "1" is an adviser, "21" a plain user. */
    public static class User {
        private String type;
        /**
         * Gson reads the underscored keys into the camel-case fields named here.
         */
        @SerializedName("user_id")
        private String userId;
        @SerializedName("adviser_id")
        private String adviserId;
        private String name;
        @SerializedName("avatar_small")
        private String avatarSmall;
        @SerializedName("avatar_original")
        private String avatarOriginal;
        private String avatar;
        private String token;
        private String key;
        /**
         * Filled by answers that send a password, such as those of retrievePassword and
         * updatePassword; null otherwise.
         */
        private String password;

        public String getType() {
            return type;
        }

        public String getUserId() {
            return userId;
        }

        public String getAdviserId() {
            return adviserId;
        }

        public String getName() {
            return name;
        }

        public String getAvatarSmall() {
            return avatarSmall;
        }

        public String getAvatarOriginal() {
            return avatarOriginal;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getToken() {
            return token;
        }

        public String getKey() {
            return key;
        }

        public String getPassword() {
            return password;
        }
    }
}
