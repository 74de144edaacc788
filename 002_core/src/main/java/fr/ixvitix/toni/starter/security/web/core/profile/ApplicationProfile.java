/*
 * Profile whose type is fixed to "app", giving ids like "app&name".
 */
package fr.ixvitix.toni.starter.security.web.core.profile;

public interface ApplicationProfile extends Profile {

	default String type() {
		return "app";
	}
}
