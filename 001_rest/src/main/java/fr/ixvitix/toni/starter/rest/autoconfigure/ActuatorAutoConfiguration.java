/*
 * Loads default actuator settings from a classpath YAML file through the YAML property source
 * factory. It is ordered before Spring Boot's endpoint, web endpoint and JMX endpoint
 * auto-configurations so that these defaults are already in the environment when those
 * configurations bind their properties.
 */
package fr.ixvitix.toni.starter.rest.autoconfigure;

import fr.ixvitix.toni.starter.core.tools.tools.YamlPropertySourceFactory;

import org.springframework.boot.actuate.autoconfigure.endpoint.EndpointAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.jmx.JmxEndpointAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.web.WebEndpointAutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.context.annotation.PropertySource;

@PropertySource(value = { "classpath:toni-actuator-defaults.yml" }
	, factory = YamlPropertySourceFactory.class)
@AutoConfigureBefore({EndpointAutoConfiguration.class
						, WebEndpointAutoConfiguration.class
						, JmxEndpointAutoConfiguration.class})
public class ActuatorAutoConfiguration {
}
