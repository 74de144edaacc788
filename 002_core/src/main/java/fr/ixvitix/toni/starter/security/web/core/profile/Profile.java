/*
 * Named, typed profile whose default id joins type and name with "&", e.g. "usr&admin".
 */
package fr.ixvitix.toni.starter.security.web.core.profile;

public interface Profile {

	String name();

	String type();

	default String id() {
		return String.format("%s&%s", type(), name());
	}
}
