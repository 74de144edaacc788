/*
 * Turns a list of profiles into the set of authorities they grant. The result either ignores
 * perimeters or carries each profile's perimeters onto its authorities.
 */
package fr.ixvitix.toni.starter.security.web.core.profile;

import fr.ixvitix.toni.starter.security.web.core.model.AuthorityWithPerimeter;

import java.util.List;
import java.util.Set;

public interface ProfilesMappingService {

	Set<AuthorityWithPerimeter> authorities(final List<? extends Profile> profiles);

	Set<AuthorityWithPerimeter> authoritiesWithPerimeter(final List<? extends ProfileWithPerimeter> profiles);
}
