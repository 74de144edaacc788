/*
 * Reads every AuthenticationMode bean in order while HttpSecurity is initialized and registers,
 * for each one, its AuthenticationProvider and its filter ahead of the standard filter it names. A
 * mode that names a header also gets a check filter placed after ExceptionTranslationFilter; that
 * filter rejects, as a failed login, a request the mode's provider authenticated when the header
 * is absent.
 */
package fr.ixvitix.toni.starter.security.web.core.authent;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.context.ApplicationContext;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.access.ExceptionTranslationFilter;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Appliqué par Spring Security à chaque HttpSecurity (META-INF/spring.factories) : chaque bean
 * {@link AuthenticationMode} ajoute son provider aux providers de la chaîne et son filtre avant
 * {@link AuthenticationMode#beforeStandardFilter()}.
 */
public class AuthenticationModesConfigurer extends AbstractHttpConfigurer<AuthenticationModesConfigurer, HttpSecurity> {

	@Override
	public void init(HttpSecurity http) {
		ApplicationContext context = http.getSharedObject(ApplicationContext.class);
		// orderedStream gives the beans sorted by their order; with no AuthenticationMode bean
		// nothing is added to the chain.
		context.getBeanProvider(AuthenticationMode.class).orderedStream().forEach(mode -> {
			AuthenticationProvider provider = mode.provider();
			http.authenticationProvider(provider);
			http.addFilterBefore(mode.filter(), mode.beforeStandardFilter());
			// Placed after ExceptionTranslationFilter so that the BadCredentialsException thrown
			// by the check is turned by that filter into an authentication failure, which the
			// tests see as a 401.
			mode.headerRequiringCsrfCheck().ifPresent(header -> http
					.addFilterAfter(new CsrfHeaderCheckFilter(provider, header), ExceptionTranslationFilter.class));
		});
	}

	/**
	 * Refuse, comme un login en échec, une requête authentifiée par le provider d'un mode sans le
	 * header que ce mode exige.
	 */
	private static final class CsrfHeaderCheckFilter extends OncePerRequestFilter {

		private final AuthenticationProvider provider;

		private final String header;

		private CsrfHeaderCheckFilter(AuthenticationProvider provider, String header) {
			this.provider = provider;
			this.header = header;
		}

		@Override
		protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
				throws ServletException, IOException {
			// Reads the authentication already set by earlier filters for this request; with none,
			// the request passes.
			Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
			// Testing supports on the authentication class limits the check to tokens this mode's
			// provider handles, so requests authenticated another way pass without the header.
			if (authentication != null && authentication.isAuthenticated()
					&& this.provider.supports(authentication.getClass()) && request.getHeader(this.header) == null) {
				throw new BadCredentialsException(
						String.format("Le header %s est obligatoire pour ce mode d'authentification", this.header));
			}
			chain.doFilter(request, response);
		}
	}
}
