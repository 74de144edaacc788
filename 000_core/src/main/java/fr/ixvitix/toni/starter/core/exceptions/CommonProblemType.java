package fr.ixvitix.toni.starter.core.exceptions;

/**
 * Types de problème communs ; le nom de chaque type est la clé de toni.problem.responses.
 */
public enum CommonProblemType {
	DEFAULT_CLIENT_PROBLEM,
	DEFAULT_SERVICE_PROBLEM,
	HTTP_METHODE_NON_AUTORISEE,
	HTTP_PARAMETRE_MANQUANT,
	HTTP_TYPE_PARAMETRE_INCORRECT,
	DONNEES_INVALIDES,
	ECHEC_AUTHENTIFICATION
}
