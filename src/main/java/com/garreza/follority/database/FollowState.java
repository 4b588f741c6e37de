/*
 * Follow state of a stored user, saved by its enum name in the user_state column.
 */
package com.garreza.follority.database;

public enum FollowState {
    pending, followed, error, user_not_found,
}
