/*
 * Registers a provider health check with Spring Boot Actuator when the "provider" health indicator
 * is enabled, building one ProviderHealthIndicator per entry of the configured urls map and
 * grouping them under a single composite contributor. A nested Condition reports whether any
 * provider urls are bound under management.health.provider.
 */
package fr.ixvitix.toni.starter.rest.autoconfigure;

import fr.ixvitix.toni.starter.rest.actuator.ProviderHealthIndicator;

import org.springframework.boot.actuate.autoconfigure.health.ConditionalOnEnabledHealthIndicator;
import org.springframework.boot.actuate.health.CompositeHealthContributor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.type.AnnotatedTypeMetadata;

@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties(ProviderHealthProperties.class)
@ConditionalOnEnabledHealthIndicator("provider")
public class ProviderHealthIndicatorAutoConfiguration {

	/**
	 * Backs off if the context already defines a CompositeHealthContributor.
	 */
	@Bean
	@ConditionalOnMissingBean
	public CompositeHealthContributor providerHealthIndicator(ProviderHealthProperties providerHealthProperties) {
		// Each map key becomes a child contributor name and its value is passed to the
		// ProviderHealthIndicator constructor, so urls {a: x, b: y} yields children "a" and "b".
		return CompositeHealthContributor.fromMap(providerHealthProperties.getUrls(), ProviderHealthIndicator::new);
	}

	@SuppressWarnings("ConstantConditions")
	public static class ProviderHealthIndicatorCondition implements Condition {
		@Override
		public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {

			// Binds the properties straight from the Environment, because Conditions run before
			// configuration-properties beans exist.
			ProviderHealthProperties config = Binder.get(context.getEnvironment())
					.bind("management.health.provider", ProviderHealthProperties.class)
					.orElse(null);
			// Fails when nothing is bound under the prefix (orElse gives null) or when the urls
			// map is null or empty.
			return config != null && config.getUrls() != null && !config.getUrls().isEmpty();
		}
	}
}
