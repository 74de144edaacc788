package fr.ixvitix.toni.starter.core.exceptions;

import java.util.Map;

/**
 * Erreur due à la requête du client ; elle peut porter des détails renvoyés au client.
 */
public class ClientException extends ApplicationException {

	private static final long serialVersionUID = 1L;

	private final transient Map<String, Object> details;

	public ClientException(Enum<?> type, Throwable cause, Object... parameters) {
		super(type, cause, parameters);
		this.details = null;
	}

	public ClientException(Enum<?> type, Throwable cause, Map<String, Object> details) {
		super(type, cause);
		this.details = details;
	}

	public ClientException(Enum<?> type, String message) {
		super(type, null, message);
		this.details = null;
	}

	public Map<String, Object> getDetails() {
		return details;
	}
}
