/*
 * Wraps one User under the value field, so GET /user's JSON reads $.value.username; value stays
 * null until set.
 */
package fr.ixvitix.toni.starter.web.security.api.user.gen.model;

import lombok.Getter;

/**
 * Réponse de GET /user
 */
@Getter
public class UserResponse {

    private User value;

    public UserResponse value(User value) {
        this.value = value;
        return this;
    }
}
