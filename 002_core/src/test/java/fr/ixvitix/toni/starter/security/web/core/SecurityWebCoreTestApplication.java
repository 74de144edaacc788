/*
 * Boots a test application that adds a "passerelle" authentication mode to the security setup,
 * serves /moi and registers a service guarded per perimeter. The mode bean bundles four things:
 * one shared filter, a provider that hands tokens to a NoCheckAuthenticationManager, the standard
 * filter the mode is tied to and the header linked to the CSRF check. @EnableMethodSecurity is
 * what makes the @PreAuthorize rules on GuardedService get evaluated.
 */
package fr.ixvitix.toni.starter.security.web.core;

import fr.ixvitix.toni.starter.core.logging.LogHelper;
import fr.ixvitix.toni.starter.security.web.core.authent.AuthenticationMode;
import fr.ixvitix.toni.starter.security.web.core.authent.NoCheckAuthenticationManager;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Optional;

import org.slf4j.MDC;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Application de test : la chaîne de sécurité par défaut de Spring Boot, un mode d'authentification
 * « passerelle » sans contrôle du mot de passe, /moi qui répond le login du contexte de log et un
 * service gardé par périmètre.
 */
@SpringBootApplication
@EnableMethodSecurity
@RestController
public class SecurityWebCoreTestApplication {

	/**
	 * Header name that this mode reports through headerRequiringCsrfCheck.
	 */
	static final String HEADER = "X-Passerelle";

	/**
	 * Because this is a single static instance, filter() hands back the same object on every call.
	 * OncePerRequestFilter keeps it to at most one run per request.
	 */
	static final Filter MODE_FILTER = new OncePerRequestFilter() {
		@Override
		protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
				throws IOException, jakarta.servlet.ServletException {
			// The header is set before chain.doFilter, while the response is not yet committed, so
			// every response passing through carries X-Mode: passerelle.
			response.setHeader("X-Mode", "passerelle");
			chain.doFilter(request, response);
		}
	};

	@GetMapping("/moi")
	public String moi() {
		// Reads the login from the logging MDC of the current thread. It returns null when nothing
		// put LogHelper.LOGIN_KEY there for this request.
		return MDC.get(LogHelper.LOGIN_KEY);
	}

	@Bean
	AuthenticationMode passerelle() {
		NoCheckAuthenticationManager manager = new NoCheckAuthenticationManager();
		// Wraps the manager so it can be registered as an AuthenticationProvider. authenticate
		// passes each token straight to the manager.
		AuthenticationProvider provider = new AuthenticationProvider() {
			@Override
			public Authentication authenticate(Authentication authentication) {
				return manager.authenticate(authentication);
			}

			@Override
			public boolean supports(Class<?> authentication) {
				// Accepts UsernamePasswordAuthenticationToken and its subclasses only. For any
				// other token type it answers false, and a ProviderManager then skips this
				// provider.
				return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
			}
		};
		return new AuthenticationMode() {
			public String name() {
				return "passerelle";
			}

			public Filter filter() {
				return MODE_FILTER;
			}

			public AuthenticationProvider provider() {
				return provider;
			}

			// Names BasicAuthenticationFilter as the standard filter this mode's filter is tied to
			// in the chain.
			public Class<? extends Filter> beforeStandardFilter() {
				return BasicAuthenticationFilter.class;
			}

			public Optional<String> headerRequiringCsrfCheck() {
				return Optional.of(HEADER);
			}
		};
	}

	@Service
	public static class GuardedService {

		/**
		 * #perimetre binds the method argument by name, so the check is made against the perimeter
		 * the caller asked for. The return value echoes it, so a caller can see that the call went
		 * through.
		 */
		@PreAuthorize("hasAuthorityForPerimeter('LECTURE', #perimetre)")
		public String lire(String perimetre) {
			return perimetre;
		}

		@PreAuthorize("hasRoleForPerimeter('ADMIN', #perimetre)")
		public String administrer(String perimetre) {
			return perimetre;
		}
	}
}
