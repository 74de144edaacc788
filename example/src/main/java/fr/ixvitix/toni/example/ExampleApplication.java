/*
 * Hosts the starters in one runnable application with three endpoints: a squaring calculation, an
 * agent echo behind bean validation, and a route guarded by a fixed perimeter.
 */
package fr.ixvitix.toni.example;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Application hôte des trois starters.
 */
@SpringBootApplication
@RestController
public class ExampleApplication {

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	@GetMapping("/carres")
	public int carre(@RequestParam int nombre) {
		// int arithmetic wraps for values past 46340: 46341 squared is 2147488281, which comes
		// back as -2147479015.
		return nombre * nombre;
	}

	@PostMapping("/agents")
	public Agent creer(@Valid @RequestBody Agent agent) {
		return agent;
	}

	@GetMapping("/administration")
	@PreAuthorize("hasAuthorityForPerimeter('ADMIN', 'NATIONAL')")
	public String administrer() {
		return "administration autorisée";
	}

	/**
	 * Only nom is constrained; prenom may be blank or null.
	 */
	public record Agent(@NotBlank String nom, String prenom) {
	}
}
