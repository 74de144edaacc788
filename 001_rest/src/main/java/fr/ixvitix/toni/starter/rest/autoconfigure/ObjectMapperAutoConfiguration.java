/*
 * Adds a Jackson builder customizer that leaves null-valued properties out of serialized JSON. It
 * is active only when Jackson2ObjectMapperBuilder is on the classpath and is ordered before
 * JacksonAutoConfiguration. Its highest precedence makes it the first customizer applied, so a
 * later customizer that sets another inclusion rule still wins.
 */
package fr.ixvitix.toni.starter.rest.autoconfigure;

import com.fasterxml.jackson.annotation.JsonInclude;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

@Configuration
@ConditionalOnClass(Jackson2ObjectMapperBuilder.class)
@AutoConfigureBefore(JacksonAutoConfiguration.class)
public class ObjectMapperAutoConfiguration {

	/**
	 * Exclut les valeurs nulles de la sérialisation JSON.
	 */
	@Bean
	@Order(Ordered.HIGHEST_PRECEDENCE)
	public Jackson2ObjectMapperBuilderCustomizer mapperCustomizer() {
		return builder ->
				builder.serializationInclusion(JsonInclude.Include.NON_NULL);
	}

}
