/*
 * Holds an authenticated agent's identity as three strings, set through chained calls such as new
 * User().username("dupont").prenom("Jean") and read through Lombok getters; any field left unset
 * stays null.
 */
package fr.ixvitix.toni.starter.web.security.api.user.gen.model;

import lombok.Getter;

/**
 * Agent CNAM authentifié
 */
@Getter
public class User {

    private String username;

    private String prenom;

    private String nom;

    public User username(String username) {
        this.username = username;
        return this;
    }

    public User prenom(String prenom) {
        this.prenom = prenom;
        return this;
    }

    public User nom(String nom) {
        this.nom = nom;
        return this;
    }
}
