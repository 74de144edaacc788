/*
 * Test Spring Boot application whose endpoints each trigger one kind of failure for
 * RestStarterTest: a ClientException of a configured type and of an unconfigured type, a missing
 * or badly typed request parameter, an invalid request body, a client error from a called service
 * and a plain runtime exception.
 */
package fr.ixvitix.toni.starter.rest;

import fr.ixvitix.toni.starter.core.exceptions.ClientException;
import fr.ixvitix.toni.starter.core.exceptions.CommonProblemType;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import java.nio.charset.StandardCharsets;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Application de test : des contrôleurs qui lèvent chaque sorte d'erreur.
 */
@SpringBootApplication
@RestController
public class RestTestApplication {

	/**
	 * An enum type with no entry in toni.problem.responses, used to reach the default client
	 * problem.
	 */
	enum TestProblemType { NON_CONFIGURE }

	record Agent(@NotBlank String nom) {
	}

	@GetMapping("/echec")
	public void echec() {
		throw new ClientException(CommonProblemType.ECHEC_AUTHENTIFICATION, "jeton absent");
	}

	@GetMapping("/non-configure")
	public void nonConfigure() {
		throw new ClientException(TestProblemType.NON_CONFIGURE, "sans réponse configurée");
	}

	@GetMapping("/carre")
	public int carre(@RequestParam int nombre) {
		// Also the target of the trace test; mapped to GET only, so a POST gets 405.
		return nombre * nombre;
	}

	@PostMapping("/agents")
	public Agent creer(@Valid @RequestBody Agent agent) {
		return agent;
	}

	@GetMapping("/aval")
	public void aval() {
		// Builds a 404 HttpClientErrorException whose body is a problem JSON, as a called service
		// would answer.
		throw HttpClientErrorException.create(HttpStatus.NOT_FOUND, "Not Found", null,
				"{\"problems\":[{\"id\":\"1\",\"code\":\"INCONNU\",\"message\":\"absent\"}]}".getBytes(StandardCharsets.UTF_8),
				StandardCharsets.UTF_8);
	}

	@GetMapping("/panne")
	public void panne() {
		throw new IllegalStateException("panne");
	}
}
