package fr.ixvitix.toni.starter.security.web.core.authent;

import jakarta.servlet.Filter;

import java.util.Optional;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

/**
 * Describes an authentication mechanism by its name, filter, provider and the standard filter
 * class it is placed before.
 */
public interface AuthenticationMode {

	String name();

	Filter filter();

	AuthenticationProvider provider();

	Class<? extends Filter> beforeStandardFilter();

	/**
	 * Optionnel, si renseigné l'application vérifiera de manière stricte que la requête courante contient le Header spécifié si l'utlisateur s'est authentifié via ce {@link AuthenticationMode}.
	 * Sinon, refuser la requête comme si le login avait échoué.
	 * Par exemple, on utilisera cette propriété pour signaler qu'une application informatique (/proxy/gateway etc) soumet une requête authentifiée par une autre mécanique et cette propriété garantira une protection basique contre les frauduleux tests CSRF usant l'authentification supportée par l'autre mécanique.
	 * À noter que cette vérification ne se déclenchera que si une authentification déjà existe dans le Context. Ainsi, ce {@link AuthenticationMode} ne fonctionne que si il est couplé à au moins une autre méthode d'authentification..
	 * 
	 * @return l'éventuel Header nécessitant un contrôle CSRF
	 */
	default Optional<String> headerRequiringCsrfCheck() {
		// No header by default, so no extra check applies to this mode.
		return Optional.empty();
	}

	/**
	 * Surchageable. Par défaut, {@link #filter() } associera cet {@link AuthenticationManager} temporaire lors de la construction.
	 * Ainsi le changement de l'{@link AuthenticationManager} reste à la charge de l'implementation du filter().
	 * 
	 * @return un AuthenticationManager temporaire
	 */
	default AuthenticationManager noopManager() {
		// Placeholder manager: every call throws IllegalStateException, so a filter that still
		// holds it fails on its first authentication attempt instead of authenticating anyone.
		return new AuthenticationManager() {

			@Override
			public Authentication authenticate(Authentication authentication) throws AuthenticationException {
				throw new IllegalStateException(String.format(
						"l'AuthenticationManager temporaire associé par défaut lors de la construction du filtre %s doit être modifié par l'AuthenticationManager final",
						AuthenticationMode.this.name()));
			}
		};
	}
}
