/*
 * Turns a configuration value written as an integer, such as 400, into the matching HttpStatus
 * while properties are bound.
 */
package fr.ixvitix.toni.starter.rest.exception;

import org.springframework.boot.context.properties.ConfigurationPropertiesBinding;
import org.springframework.core.convert.converter.Converter;
import org.springframework.http.HttpStatus;

/**
 * Lit un statut écrit comme un nombre (400).
 */
@ConfigurationPropertiesBinding
public class HttpStatusIntConverter implements Converter<Integer, HttpStatus> {

	@Override
	public HttpStatus convert(Integer source) {
		// HttpStatus.valueOf throws IllegalArgumentException for a number with no matching
		// constant, so binding such a value fails.
		return HttpStatus.valueOf(source);
	}
}
