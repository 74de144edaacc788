package fr.ixvitix.toni.starter.web.security;

import java.util.List;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Application de test : les autorités de l'agent et une ressource réservée à ADMIN.
 */
@SpringBootApplication
@RestController
public class Oauth2TestApplication {

	@GetMapping("/autorites")
	public List<String> autorites(Authentication authentication) {
		return authentication.getAuthorities().stream().map(GrantedAuthority::getAuthority).sorted().toList();
	}

	@GetMapping("/administration")
	@Secured("ADMIN")
	public String administration() {
		return "ok";
	}
}
