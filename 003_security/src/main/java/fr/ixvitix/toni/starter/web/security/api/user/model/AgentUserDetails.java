package fr.ixvitix.toni.starter.web.security.api.user.model;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Agent CNAM authentifié, lu depuis son jeton JWT ; il n'a pas de mot de passe.
 */
@Getter
@AllArgsConstructor
public class AgentUserDetails implements UserDetails {

    private static final long serialVersionUID = 1L;

    private final String username;

    private final String prenom;

    private final String nom;

    private final Collection<? extends GrantedAuthority> authorities;

    @Override
    public String getPassword() {
        return null;
    }
}
