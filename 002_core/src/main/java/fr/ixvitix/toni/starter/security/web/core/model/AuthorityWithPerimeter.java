/*
 * Granted authority that carries a set of perimeters alongside its name. The public constructor
 * rejects a blank name and stores the perimeters as an unmodifiable view, turning null into an
 * empty set. The varargs factory also yields that empty set when no perimeter is passed. Equality
 * and hash code cover both name and perimeters, so the same authority with different perimeters
 * counts as distinct in a set.
 */
package fr.ixvitix.toni.starter.security.web.core.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.util.Assert;

public class AuthorityWithPerimeter implements GrantedAuthority {

	private static final long serialVersionUID = -2918650588173682613L;

	private final String authority;

	private final Set<String> perimeters;

	/**
	 * Leaves both fields null and skips the text check; being private, only this class can call
	 * it.
	 */
	private AuthorityWithPerimeter() {
		this.authority = null;
		this.perimeters = null;
	}

	public AuthorityWithPerimeter(final String authority, final Set<String> perimeters) {
		// Assert.hasText throws IllegalArgumentException for a null, empty or whitespace-only
		// name.
		Assert.hasText(authority, "Une authority doit être non vide");
		this.authority = authority;
		this.perimeters = perimeters == null ? Collections.emptySet()
				: Collections
						.unmodifiableSet(perimeters);
	}

	public static AuthorityWithPerimeter of(final String authority, final String... perimeter) {
		// of("R") gives an empty set, and of("R", "A", "A") gives {"A"} because the HashSet drops
		// duplicates.
		final Set<String> perimeters = perimeter.length == 0 ? null : new HashSet<>(Arrays.asList(perimeter));
		return new AuthorityWithPerimeter(authority, perimeters);
	}

	@Override
	public String getAuthority() {
		return authority;
	}

	public Set<String> getPerimeters() {
		return perimeters;
	}

	@Override
	public String toString() {
		return String.format("GrantedAuthorityWithPerimeter [authority=%s, perimeters=%s]", authority, perimeters);
	}

	@Override
	public int hashCode() {
		return Objects.hash(authority, perimeters);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final AuthorityWithPerimeter other = (AuthorityWithPerimeter) obj;
		return Objects.equals(authority, other.authority) && Objects.equals(perimeters, other.perimeters);
	}
}
