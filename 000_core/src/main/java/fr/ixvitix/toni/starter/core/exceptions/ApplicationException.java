package fr.ixvitix.toni.starter.core.exceptions;

import java.util.Arrays;
import java.util.UUID;

/**
 * Erreur applicative typée. Le type est une constante d'énumération (par exemple
 * {@link CommonProblemType}) dont le nom désigne la réponse configurée ; les paramètres servent à
 * formater le message configuré.
 */
public abstract class ApplicationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Identifiant propre à chaque occurrence, repris dans la réponse et dans la trace.
	 */
	private final String id = UUID.randomUUID().toString();

	private final Enum<?> type;

	private final Object[] parameters;

	protected ApplicationException(Enum<?> type, Throwable cause, Object... parameters) {
		super(parameters == null || parameters.length == 0 ? type.name()
				: type.name() + " " + Arrays.toString(parameters), cause);
		this.type = type;
		this.parameters = parameters == null || parameters.length == 0 ? null : parameters;
	}

	public String getId() {
		return id;
	}

	public Enum<?> getType() {
		return type;
	}

	/**
	 * @return les paramètres du message, null quand il n'y en a pas
	 */
	public Object[] getParameters() {
		return parameters;
	}
}
