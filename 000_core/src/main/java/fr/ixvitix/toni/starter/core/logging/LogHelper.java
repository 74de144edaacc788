package fr.ixvitix.toni.starter.core.logging;

import org.slf4j.MDC;

/**
 * Alimente le contexte de log (MDC) ; un pattern de log affiche le login par %X{login}.
 */
public class LogHelper {

	public static final String LOGIN_KEY = "login";

	public void addLoginToContext(String login) {
		MDC.put(LOGIN_KEY, login);
	}

	public void removeLoginFromContext() {
		MDC.remove(LOGIN_KEY);
	}
}
