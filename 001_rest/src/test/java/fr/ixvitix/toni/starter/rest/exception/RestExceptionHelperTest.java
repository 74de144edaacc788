/*
 * Runs small web contexts holding Jackson and the problem auto-configurations to call
 * RestExceptionHelper directly and to check that startup fails on an incomplete problem
 * configuration. A last test checks that the provider health indicator can be turned off by a
 * property.
 */
package fr.ixvitix.toni.starter.rest.exception;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.ixvitix.toni.starter.core.exceptions.ClientException;
import fr.ixvitix.toni.starter.core.exceptions.CommonProblemType;
import fr.ixvitix.toni.starter.rest.autoconfigure.DefaultExceptionHandlersAutoConfiguration;
import fr.ixvitix.toni.starter.rest.autoconfigure.ProblemPropertiesAutoConfiguration;
import fr.ixvitix.toni.starter.rest.autoconfigure.ProviderHealthIndicatorAutoConfiguration;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Appels publics de RestExceptionHelper et contrôle de la configuration des problèmes au démarrage.
 */
class RestExceptionHelperTest {

	/**
	 * Only the listed auto-configurations are loaded; each test adds its own properties or beans.
	 */
	private final WebApplicationContextRunner runner = new WebApplicationContextRunner()
			.withConfiguration(AutoConfigurations.of(JacksonAutoConfiguration.class,
					ProblemPropertiesAutoConfiguration.class, DefaultExceptionHandlersAutoConfiguration.class));

	@Test
	void publicCallsForwardTranslateAndReadProblems() {
		// Enables relaying only for 404 and maps the SOAP code SIR-01 to CONFLICT.
		this.runner.withPropertyValues("toni.problem.rest-options.forward-rest-client-errors.enabled=true",
				"toni.problem.rest-options.forward-rest-client-errors.status=404",
				"toni.problem.rest-options.translate-soap-siram-errors.enabled=true",
				"toni.problem.rest-options.translate-soap-siram-errors.status.SIR-01=CONFLICT").run(context -> {
					RestExceptionHelper helper = context.getBean(RestExceptionHelper.class);
					String body = "{\"errors\":[{\"id\":\"7\",\"code\":\"ABSENT\",\"message\":\"absent\"}]}";

					// 404 is in the relay list, so a response is built with that status; 400 is
					// not listed, so the next call gives an empty Optional.
					ResponseEntity<?> forwarded = helper.responseEntityIfCanForward(HttpStatus.NOT_FOUND, body).orElseThrow();
					assertThat(forwarded.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
					assertThat(helper.responseEntityIfCanForward(HttpStatus.BAD_REQUEST, body)).isEmpty();
					// A problem without an id is not accepted as a problem body, so the extraction
					// is empty.
					assertThat(helper.extractProblemErrorBody("{\"problems\":[{\"code\":\"SANS_ID\"}]}")).isEmpty();
					// Text that is not JSON gives null rather than an exception.
					assertThat(helper.asJsonNode("pas du json")).isNull();

					// Only configured codes are translated; SIR-02 has no entry, so its Optional
					// is empty.
					assertThat(helper.statusIfTranslatableSiramError("SIR-01")).contains(HttpStatus.CONFLICT);
					assertThat(helper.statusIfTranslatableSiramError("SIR-02")).isEmpty();

					// The parameters "nombre" and "int" fill the configured message of
					// HTTP_PARAMETRE_MANQUANT; the 400 response has a string body that is read
					// back as JSON to check its first problem.
					ResponseEntity<String> asString = helper.responseEntityWithStringBody(
							new ClientException(CommonProblemType.HTTP_PARAMETRE_MANQUANT, null, "nombre", "int"));
					assertThat(asString.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
					assertThat(helper.getFirstError(helper.getBody(asString)).path("message").asText())
							.isEqualTo("Le paramètre nombre de type int est manquant");
				});
	}

	@Test
	void startupIsRefusedWhenTheConfigurationIsIncomplete() {
		// A response with a status but no code or message makes checkConfigurationForRest throw,
		// so the context fails to start.
		this.runner.withPropertyValues("toni.problem.responses.A_MOITIE.rest.status=400")
				.run(context -> assertThat(context).hasFailed());
		// Without ProblemPropertiesAutoConfiguration the bare ProblemProperties bean has no
		// responses, and startup fails with a message naming DEFAULT_CLIENT_PROBLEM.
		new WebApplicationContextRunner()
				.withConfiguration(AutoConfigurations.of(JacksonAutoConfiguration.class,
						DefaultExceptionHandlersAutoConfiguration.class))
				.withBean(ProblemProperties.class)
				.run(context -> assertThat(context.getStartupFailure()).rootCause()
						.hasMessageContaining("DEFAULT_CLIENT_PROBLEM"));
	}

	@Test
	void providerHealthCanBeDisabled() {
		// With enabled=false no providerHealthIndicator bean exists, even though a provider URL is
		// configured.
		new WebApplicationContextRunner()
				.withConfiguration(AutoConfigurations.of(ProviderHealthIndicatorAutoConfiguration.class))
				.withPropertyValues("management.health.provider.urls.idp=http://localhost/",
						"management.health.provider.enabled=false")
				.run(context -> assertThat(context).doesNotHaveBean("providerHealthIndicator"));
	}
}
