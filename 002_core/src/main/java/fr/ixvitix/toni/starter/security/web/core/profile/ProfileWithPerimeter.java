/*
 * Profile that also carries the perimeters its granted roles apply to.
 */
package fr.ixvitix.toni.starter.security.web.core.profile;

import java.util.Set;

public interface ProfileWithPerimeter extends Profile {

	Set<String> perimeters();
}
