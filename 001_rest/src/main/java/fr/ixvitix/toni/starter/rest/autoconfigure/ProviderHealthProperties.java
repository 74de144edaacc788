/*
 * Binds the management.health.provider settings into a name-to-URL map, with Lombok-generated
 * accessors letting Spring Boot fill it.
 */
package fr.ixvitix.toni.starter.rest.autoconfigure;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Propriétés management.health.provider : urls.NOM=URL, une vérification par fournisseur.
 */
@Data
@ConfigurationProperties(prefix = "management.health.provider")
public class ProviderHealthProperties {

	/**
	 * Starts empty, so without any configured entries callers get an empty map instead of null.
	 */
	private Map<String, String> urls = new HashMap<>();
}
