/*
 * Runs the starter against signed JWTs from an in-process MockOAuth2Server. The server starts when
 * the class loads, and its "toni" issuer URL is fed into the Spring context. Each test sends
 * tokens with chosen realm roles through MockMvc. The roles-map properties turn token role codes
 * into role lists, which the tests check through /autorites and /administration. Other tests cover
 * /user, the open endpoints and rejected requests.
 */
package fr.ixvitix.toni.starter.web.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;
import java.util.Map;

import no.nav.security.mock.oauth2.MockOAuth2Server;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Le starter OAuth2 face à de vrais jetons, émis par mock-oauth2-server.
 */
@SpringBootTest(properties = { "toni.security.oauth2.roles-map.PA_ADMIN=admin,lecteur",
		"toni.security.oauth2.roles-map.PA_LECTEUR=lecteur" })
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class Oauth2SecurityTest {

	private static final MockOAuth2Server IDP = new MockOAuth2Server();

	static {
		// The server starts in the static initializer because the DynamicPropertySource supplier
		// calls issuerUrl while the context is being built, before any test method runs.
		IDP.start();
	}

	@Autowired
	private MockMvc mvc;

	@DynamicPropertySource
	static void issuer(DynamicPropertyRegistry registry) {
		registry.add("toni.security.oauth2.oauth2-issuer-uri", () -> IDP.issuerUrl("toni").toString());
	}

	@AfterAll
	static void stop() {
		// Stops the server after the last test of the class.
		IDP.shutdown();
	}

	private static MockHttpServletRequestBuilder withToken(MockHttpServletRequestBuilder request, String issuer,
			String... roles) {
		// Issues a token from the given issuer with subject dupont and audience toni. Its claims
		// carry the username, the first and last names, and realm_access.roles, which are what
		// /user answers back.
		String token = IDP.issueToken(issuer, "dupont", "toni", Map.of("preferred_username", "dupont",
				"given_name", "Jean", "family_name", "Dupont", "realm_access", Map.of("roles", List.of(roles))))
				.serialize();
		return request.header("Authorization", "Bearer " + token);
	}

	@Test
	void userEndpointAnswersTheAgentOfTheTokenWithoutTheHeaderOfTheBasicMode(CapturedOutput output) throws Exception {
		this.mvc.perform(withToken(get("/user"), "toni", "PA_LECTEUR")).andExpect(status().isOk())
				.andExpect(jsonPath("$.value.username").value("dupont"))
				.andExpect(jsonPath("$.value.prenom").value("Jean"))
				.andExpect(jsonPath("$.value.nom").value("Dupont"));
		// The call to the controller is expected to show up in the captured output under this
		// text.
		assertThat(output).contains("Appel REST UserApiController.read");
	}

	@Test
	void principalThatIsNoAgentGetsAnAuthenticationProblem() throws Exception {
		// The user() post-processor supplies a plain Spring Security user rather than an
		// AgentUserDetails, and the request also carries the Basic mode's header. /user must then
		// answer 401 with an ECHEC_AUTHENTIFICATION problem.
		this.mvc.perform(get("/user").with(user("interops")).header(Oauth2TestApplication.HEADER, "1"))
				.andExpect(status().isUnauthorized())
				.andExpect(jsonPath("$.problems[0].code").value("ECHEC_AUTHENTIFICATION"));
	}

	@Test
	void onlyHealthAndApiDocsAreOpenWithoutAValidToken() throws Exception {
		this.mvc.perform(get("/user")).andExpect(status().isUnauthorized());
		// This token is signed by the same server but comes from an issuer other than the
		// configured toni, so it is refused just like a request with no token.
		this.mvc.perform(withToken(get("/user"), "autre-emetteur", "PA_ADMIN")).andExpect(status().isUnauthorized());
		this.mvc.perform(get("/actuator/health")).andExpect(status().isOk());
		this.mvc.perform(get("/v3/api-docs")).andExpect(status().isOk())
				.andExpect(content().string(containsString("\"/user\"")));
	}

	@Test
	void authoritiesAreTheUpperCasedRolesOfTheKnownCodes() throws Exception {
		// Through roles-map, PA_ADMIN yields admin and lecteur, PA_LECTEUR yields lecteur again
		// and PA_INCONNU yields nothing. Upper-cased and merged, this gives exactly ADMIN and
		// LECTEUR, in the order /autorites sorts them.
		this.mvc.perform(withToken(get("/autorites"), "toni", "PA_ADMIN", "PA_LECTEUR", "PA_INCONNU"))
				.andExpect(jsonPath("$", contains("ADMIN", "LECTEUR")));
		this.mvc.perform(withToken(get("/administration"), "toni", "PA_ADMIN")).andExpect(status().isOk());
		// LECTEUR alone does not satisfy @Secured("ADMIN"), and the test expects that denial to
		// come back as 500.
		this.mvc.perform(withToken(get("/administration"), "toni", "PA_LECTEUR"))
				.andExpect(status().isInternalServerError());
	}
}
