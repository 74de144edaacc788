/*
 * Listens for Spring Security authentication events and, when the event's authentication is
 * authenticated, adds an MD5 hex digest of the user name to the logging context through the
 * injected LogHelper.
 */
package fr.ixvitix.toni.starter.security.web.core.authent;

import fr.ixvitix.toni.starter.core.logging.LogHelper;

import java.nio.charset.StandardCharsets;

import org.springframework.context.event.EventListener;
import org.springframework.security.authentication.event.AbstractAuthenticationEvent;
import org.springframework.util.DigestUtils;

public class AuthenticationEventsListener {

	private final LogHelper helper;

	public AuthenticationEventsListener(final LogHelper logHelper) {
		helper = logHelper;
	}

	/**
	 * The SpEL condition reads the authenticated flag of the event's authentication, so events
	 * carrying an unauthenticated token never reach this method.
	 */
	@EventListener(condition = "#authEvent.authentication.authenticated")
	public void handleAuthenticationSuccessEvent(final AbstractAuthenticationEvent authEvent) {

		helper.addLoginToContext(hash(authEvent.getAuthentication().getName()));
	}

	/**
	 * Returns null for a null name; otherwise the 32-character hex MD5 of the UTF-8 bytes, so a
	 * given name always yields the same digest.
	 */
	protected static String hash(final String toHash) {
		return toHash == null ? null
				: DigestUtils.md5DigestAsHex(toHash.getBytes(StandardCharsets.UTF_8));
	}
}
