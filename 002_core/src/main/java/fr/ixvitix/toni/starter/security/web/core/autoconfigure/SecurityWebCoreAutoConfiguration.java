/*
 * Declares the web security core beans: a LogHelper unless one exists, a listener for
 * authentication events, a servlet filter that removes the login from the log context, a
 * profiles-to-authorities mapping read from the environment, and the method-security expression
 * handler with perimeter checks.
 */
package fr.ixvitix.toni.starter.security.web.core.autoconfigure;

import fr.ixvitix.toni.starter.core.logging.LogHelper;
import fr.ixvitix.toni.starter.security.web.core.authent.AuthenticationEventsListener;
import fr.ixvitix.toni.starter.security.web.core.expression.ExtendedMethodSecurityExpressionHandler;
import fr.ixvitix.toni.starter.security.web.core.profile.ProfilesMappingService;
import fr.ixvitix.toni.starter.security.web.core.profile.PropertiesProfilesMappingService;

import jakarta.servlet.Filter;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.core.Ordered;
import org.springframework.core.env.AbstractEnvironment;
import org.springframework.security.access.expression.method.MethodSecurityExpressionHandler;

/**
 * Branche le socle de sécurité web : login haché dans le contexte de log, correspondance
 * profils / autorisations et expressions de sécurité avec périmètre.
 */
@AutoConfiguration
public class SecurityWebCoreAutoConfiguration {

	@Bean
	@ConditionalOnMissingBean
	public LogHelper logHelper() {
		return new LogHelper();
	}

	@Bean
	public AuthenticationEventsListener authenticationEventsListener(LogHelper logHelper) {
		// The listener gets the same LogHelper that the clearing filter uses.
		return new AuthenticationEventsListener(logHelper);
	}

	/**
	 * Retire le login du contexte de log à la fin de chaque requête, chaîne de sécurité comprise.
	 */
	@Bean
	public FilterRegistrationBean<Filter> loginLogContextFilter(LogHelper logHelper) {
		// Removing the login in finally runs even when the chain throws, so a login set on a
		// pooled thread does not stay in the MDC for the next request on that thread.
		FilterRegistrationBean<Filter> registration = new FilterRegistrationBean<>((request, response, chain) -> {
			try {
				chain.doFilter(request, response);
			} finally {
				logHelper.removeLoginFromContext();
			}
		});
		// Highest precedence wraps this filter around every other one, the security chain
		// included, so the login is removed only after all of them have finished.
		registration.setOrder(Ordered.HIGHEST_PRECEDENCE);
		return registration;
	}

	@Bean
	@ConditionalOnMissingBean
	public ProfilesMappingService profilesMappingService(AbstractEnvironment environment) {
		// Reads mappings from the environment, with keys such as
		// toni.security.profile.usr&ADMIN.perms.
		return new PropertiesProfilesMappingService(environment);
	}

	@Bean
	@ConditionalOnMissingBean
	public static MethodSecurityExpressionHandler methodSecurityExpressionHandler() {
		return new ExtendedMethodSecurityExpressionHandler();
	}
}
