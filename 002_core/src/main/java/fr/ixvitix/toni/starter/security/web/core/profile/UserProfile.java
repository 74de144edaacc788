/*
 * Profile with perimeters whose type is fixed to "usr", giving ids like "usr&name".
 */
package fr.ixvitix.toni.starter.security.web.core.profile;

public interface UserProfile extends ProfileWithPerimeter {

	default String type() {
		return "usr";
	}
}
