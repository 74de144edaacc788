/*
 * Boots the test application with MockMvc and checks the problem responses for application
 * exceptions, Spring MVC errors, validation failures and unexpected exceptions, plus the provider
 * health entries and the call trace. A small JDK HttpServer held in a static field plays the
 * provider; its port is only known once it runs, so the provider URLs are added through a
 * DynamicPropertySource and the server is stopped after all tests. The status of DONNEES_INVALIDES
 * is set to 422 by the test property.
 */
package fr.ixvitix.toni.starter.rest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Le starter REST tel qu'une application le charge : réponses problème, santé des fournisseurs et
 * trace des appels.
 */
@SpringBootTest(properties = "toni.problem.responses.DONNEES_INVALIDES.rest.status=422")
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class RestStarterTest {

	/**
	 * Created during class initialization, before Spring reads the dynamic properties, so
	 * providerUrls can already read its port.
	 */
	private static final HttpServer PROVIDER = startProvider();

	@Autowired
	private MockMvc mvc;

	private static HttpServer startProvider() {
		try {
			// Port 0 lets the system pick a free port; only /ok is mapped, so any other path gets
			// a 404 from the server.
			HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			server.createContext("/ok", exchange -> {
				// A length of -1 sends the 200 status with no body.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			});
			server.start();
			return server;
		} catch (IOException e) {
			// Wraps the checked IOException because a static field initializer cannot throw it.
			throw new IllegalStateException(e);
		}
	}

	@DynamicPropertySource
	static void providerUrls(DynamicPropertyRegistry registry) {
		String base = "http://localhost:" + PROVIDER.getAddress().getPort();
		// "present" points to the mapped /ok path and "absent" to an unmapped one, which gives one
		// UP and one DOWN entry in the health test.
		registry.add("management.health.provider.urls.present", () -> base + "/ok");
		registry.add("management.health.provider.urls.absent", () -> base + "/absent");
	}

	@AfterAll
	static void stopProvider() {
		PROVIDER.stop(0);
	}

	@Test
	void applicationExceptionIsAnsweredWithItsConfiguredProblem() throws Exception {
		// The 401 and the message come from the response configured for ECHEC_AUTHENTIFICATION;
		// the parameter "jeton absent" fills its placeholder.
		this.mvc.perform(get("/echec")).andExpect(status().isUnauthorized())
				.andExpect(jsonPath("$.problems[0].id").isNotEmpty())
				.andExpect(jsonPath("$.problems[0].code").value("ECHEC_AUTHENTIFICATION"))
				.andExpect(jsonPath("$.problems[0].message").value("Échec de l'authentification : jeton absent"));
		// NON_CONFIGURE has no configured response, so the answer falls back to
		// DEFAULT_CLIENT_PROBLEM with 400.
		this.mvc.perform(get("/non-configure")).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.problems[0].code").value("DEFAULT_CLIENT_PROBLEM"));
	}

	@Test
	void springMvcErrorsAreAnsweredAsProblems() throws Exception {
		// /carre only accepts GET, so POST is answered with 405 and a message listing the
		// supported methods.
		this.mvc.perform(post("/carre")).andExpect(status().isMethodNotAllowed())
				.andExpect(jsonPath("$.problems[0].message")
						.value("La méthode HTTP POST n'est pas autorisée, méthodes supportées : [GET]"));
		// A missing required int parameter: the message names both the parameter and its type.
		this.mvc.perform(get("/carre")).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.problems[0].message").value("Le paramètre nombre de type int est manquant"));
		// "deux" cannot be converted to int, which gives HTTP_TYPE_PARAMETRE_INCORRECT.
		this.mvc.perform(get("/carre").param("nombre", "deux")).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.problems[0].code").value("HTTP_TYPE_PARAMETRE_INCORRECT"));
		// The 404 raised by /aval as a called service's client error is not relayed here; it ends
		// as a 500 DEFAULT_SERVICE_PROBLEM.
		this.mvc.perform(get("/aval")).andExpect(status().isInternalServerError())
				.andExpect(jsonPath("$.problems[0].code").value("DEFAULT_SERVICE_PROBLEM"));
	}

	@Test
	void invalidBodyListsItsViolationsWithTheStatusWrittenAsText() throws Exception {
		// An empty JSON object breaks @NotBlank on nom; the 422 comes from the status written as
		// text in the test property, and each violation is keyed by its path, here agent.nom.
		this.mvc.perform(post("/agents").contentType(MediaType.APPLICATION_JSON).content("{}"))
				.andExpect(status().isUnprocessableEntity())
				.andExpect(jsonPath("$.problems[0].code").value("DONNEES_INVALIDES"))
				.andExpect(jsonPath("$.problems[0].details.violations[0]['agent.nom']").isNotEmpty());
	}

	@Test
	void anyOtherExceptionIsAServiceProblemWithoutNullFields() throws Exception {
		// An IllegalStateException is not an application exception, so it becomes
		// DEFAULT_SERVICE_PROBLEM; the body must not contain "details", which shows null fields
		// are left out of the JSON.
		this.mvc.perform(get("/panne")).andExpect(status().isInternalServerError())
				.andExpect(jsonPath("$.problems[0].code").value("DEFAULT_SERVICE_PROBLEM"))
				.andExpect(content().string(not(containsString("details"))))
				.andExpect(jsonPath("$.problems[0].message").value("Une erreur interne du service a eu lieu"));
	}

	@Test
	void healthShowsEachProviderWithItsUrl() throws Exception {
		// Each URL key becomes a component under provider; the unreachable path is DOWN and
		// reports its url in its details.
		this.mvc.perform(get("/actuator/health"))
				.andExpect(jsonPath("$.components.provider.components.present.status").value("UP"))
				.andExpect(jsonPath("$.components.provider.components.absent.status").value("DOWN"))
				.andExpect(jsonPath("$.components.provider.components.absent.details.url").isNotEmpty());
	}

	@Test
	void eachHandlerCallIsLogged(CapturedOutput output) throws Exception {
		this.mvc.perform(get("/carre").param("nombre", "3")).andExpect(status().isOk());
		// The trace line joins the controller's simple class name, the method name and
		// Arrays.toString of the arguments, here [3], then the outcome.
		assertThat(output).contains("Appel REST RestTestApplication.carre[3] terminé");
	}
}
