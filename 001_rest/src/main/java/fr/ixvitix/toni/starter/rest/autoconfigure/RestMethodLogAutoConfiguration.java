/*
 * Binds the method-log properties and turns on AspectJ auto-proxying with class-based proxies, so
 * beans are proxied by subclassing even when they implement interfaces. In web applications it
 * also registers RestMethodLogAspect unless one is already defined.
 */
package fr.ixvitix.toni.starter.rest.autoconfigure;

import fr.ixvitix.toni.starter.core.logging.autoconfigure.MethodLogProperties;
import fr.ixvitix.toni.starter.rest.logging.RestMethodLogAspect;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties(MethodLogProperties.class)
@EnableAspectJAutoProxy(proxyTargetClass = true)
public class RestMethodLogAutoConfiguration {

	@Bean
	@ConditionalOnWebApplication
	@ConditionalOnMissingBean
	public RestMethodLogAspect restMethodLogAspect() {
		return new RestMethodLogAspect();
	}
}
