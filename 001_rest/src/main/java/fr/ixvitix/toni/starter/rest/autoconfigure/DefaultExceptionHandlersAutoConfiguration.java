/*
 * In web applications, registers a single RestExceptionHelper and the two controller advices that
 * share it, each only when the application declares no bean of that type itself. Being ordered
 * after ProblemPropertiesAutoConfiguration makes the bound ProblemProperties bean available when
 * the helper is built, and the helper's constructor validates it.
 */
package fr.ixvitix.toni.starter.rest.autoconfigure;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.ixvitix.toni.starter.rest.exception.DefaultExceptionHandler;
import fr.ixvitix.toni.starter.rest.exception.FallBackExceptionHandler;
import fr.ixvitix.toni.starter.rest.exception.ProblemProperties;
import fr.ixvitix.toni.starter.rest.exception.RestExceptionHelper;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
@ConditionalOnWebApplication
@AutoConfigureAfter(ProblemPropertiesAutoConfiguration.class)
public class DefaultExceptionHandlersAutoConfiguration {

	@Bean
	@ConditionalOnMissingBean
	public RestExceptionHelper restExceptionHelper(ProblemProperties problemProperties
			, ObjectMapper objectMapper) {
		return new RestExceptionHelper(problemProperties, objectMapper);
	}

	@Bean
	@ConditionalOnMissingBean
	public DefaultExceptionHandler defaultExceptionHandler(RestExceptionHelper restExceptionHelper) {
		return new DefaultExceptionHandler(restExceptionHelper);
	}

	/**
	 * This advice catches Exception at lowest precedence, so it only sees exceptions that
	 * DefaultExceptionHandler, at order 0, does not handle.
	 */
	@Bean
	@ConditionalOnMissingBean
	public FallBackExceptionHandler fallbackExceptionHandler(RestExceptionHelper restExceptionHelper) {
		return new FallBackExceptionHandler(restExceptionHelper);
	}
}
