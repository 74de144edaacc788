/*
 * User details able to tell whether the user holds an authority on a given perimeter.
 */
package fr.ixvitix.toni.starter.security.web.core.model;

import org.springframework.security.core.userdetails.UserDetails;

public interface UserDetailsWithPerimeters extends UserDetails {

    public boolean hasAuthorityForPerimeter(final String authority, final String perimeter);

}
