package fr.ixvitix.toni.starter.core.exceptions;

/**
 * Erreur interne du service, de type {@link CommonProblemType#DEFAULT_SERVICE_PROBLEM}.
 */
public class ServiceException extends ApplicationException {

	private static final long serialVersionUID = 1L;

	public ServiceException(Throwable cause) {
		super(CommonProblemType.DEFAULT_SERVICE_PROBLEM, cause);
	}
}
