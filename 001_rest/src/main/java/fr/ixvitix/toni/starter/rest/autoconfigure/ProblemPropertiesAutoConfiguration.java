/*
 * In web applications, loads default problem settings from a classpath YAML file, binds them into
 * ProblemProperties and registers the two HTTP status converter beans, each unless the application
 * already defines one.
 */
package fr.ixvitix.toni.starter.rest.autoconfigure;

import fr.ixvitix.toni.starter.core.tools.tools.YamlPropertySourceFactory;
import fr.ixvitix.toni.starter.rest.exception.HttpStatusIntConverter;
import fr.ixvitix.toni.starter.rest.exception.HttpStatusStrConverter;
import fr.ixvitix.toni.starter.rest.exception.ProblemProperties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration(proxyBeanMethods = false)
@ConditionalOnWebApplication
@PropertySource(value = { "classpath:toni-problem-defaults.yml" }, factory = YamlPropertySourceFactory.class)
@EnableConfigurationProperties(ProblemProperties.class)
public class ProblemPropertiesAutoConfiguration {

	@Bean
	@ConditionalOnMissingBean
	public HttpStatusIntConverter httpStatusIntConverter() {
		return new HttpStatusIntConverter();
	}

	@Bean
	@ConditionalOnMissingBean
	public HttpStatusStrConverter httpStatusStrConverter() {
		return new HttpStatusStrConverter();
	}



}
