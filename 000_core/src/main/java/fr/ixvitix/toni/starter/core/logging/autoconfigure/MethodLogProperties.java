package fr.ixvitix.toni.starter.core.logging.autoconfigure;

import lombok.Data;

import org.slf4j.event.Level;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Propriétés toni.logging.method : trace des appels de méthodes.
 */
@Data
@ConfigurationProperties(prefix = "toni.logging.method")
public class MethodLogProperties {

	/**
	 * Active la trace de chaque appel.
	 */
	private boolean enabled = true;

	/**
	 * Niveau de la trace.
	 */
	private Level level = Level.INFO;
}
