/*
 * Holds the blocked-users reply: a list of user ids with their names.
 */
package com.galridex.reader.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The users the signed-in user has blocked, as the backend lists them: {"data": [{userId, name}]}.
 */
public class BlockedUsersList {

    /**
     * Starts as an empty list, so a new instance returns an empty list rather than null before
     * anything fills it.
     */
    private List<BlockedUser> data = new ArrayList<>();

    public List<BlockedUser> getData() {
        return data;
    }

    /** One blocked user. */
    public static class BlockedUser {

        private String userId;
        private String name;

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }
    }
}
