/*
 * Supplies the endpoints and the Basic authentication mode that the OAuth2 tests rely on.
 * /autorites echoes the caller's authority strings in sorted order, and /administration is
 * reserved to the ADMIN authority. The basic mode bean supplies a BasicAuthenticationFilter, a
 * provider and the header that Oauth2SecurityTest sends along with its non-agent principal.
 */
package fr.ixvitix.toni.starter.web.security;

import fr.ixvitix.toni.starter.security.web.core.authent.AuthenticationMode;
import fr.ixvitix.toni.starter.security.web.core.authent.NoCheckAuthenticationManager;

import jakarta.servlet.Filter;

import java.util.List;
import java.util.Optional;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Application de test : les autorités de l'agent, une ressource réservée à ADMIN et un mode
 * d'authentification Basic qui exige son header.
 */
@SpringBootApplication
@RestController
public class Oauth2TestApplication {

	static final String HEADER = "X-Requested-By";

	@Bean
	AuthenticationMode basic() {
		return new AuthenticationMode() {
			public String name() {
				return "basic";
			}

			public Filter filter() {
				// Builds a new filter and a new manager on each call, unlike a shared constant.
				return new BasicAuthenticationFilter(new NoCheckAuthenticationManager());
			}

			public AuthenticationProvider provider() {
				// The user store is empty, so this provider finds no username to check a password
				// against.
				return new DaoAuthenticationProvider(new InMemoryUserDetailsManager());
			}

			public Class<? extends Filter> beforeStandardFilter() {
				return UsernamePasswordAuthenticationFilter.class;
			}

			public Optional<String> headerRequiringCsrfCheck() {
				return Optional.of(HEADER);
			}
		};
	}

	@GetMapping("/autorites")
	public List<String> autorites(Authentication authentication) {
		// Sorting keeps the list order independent of the order of roles in the token; for
		// example, LECTEUR then ADMIN comes out as ADMIN, LECTEUR.
		return authentication.getAuthorities().stream().map(GrantedAuthority::getAuthority).sorted().toList();
	}

	@GetMapping("/administration")
	@Secured("ADMIN")
	public String administration() {
		return "ok";
	}
}
