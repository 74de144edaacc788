/*
 * Authentication manager that accepts any username/password token without checking its
 * credentials. It builds a new token whose principal is a User with the submitted name and
 * password and the authorities from getAuthorities(), and it returns null for every other token
 * type.
 */
package fr.ixvitix.toni.starter.security.web.core.authent;

import java.util.Collections;
import java.util.List;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

public class NoCheckAuthenticationManager implements AuthenticationManager {
	
	@Override
	public Authentication authenticate(Authentication authentication) {

		if (authentication instanceof UsernamePasswordAuthenticationToken) {
			// The three-argument constructor marks the returned token as authenticated.
			return new UsernamePasswordAuthenticationToken(
					User.withUsername(authentication.getName())
							.password((String) authentication.getCredentials())
							.authorities(getAuthorities())
							.build(),
					authentication.getCredentials(), getAuthorities());
		}

		// Autres types d'authentification non pris en charge
		return null;
	}

	/**
	 * Empty by default; subclasses override it to grant authorities. It is called twice per
	 * authentication, once for the User and once for the token.
	 */
	protected List<GrantedAuthority> getAuthorities() {
		return Collections.emptyList();
	}
}
