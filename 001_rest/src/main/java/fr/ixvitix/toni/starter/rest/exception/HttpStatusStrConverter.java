package fr.ixvitix.toni.starter.rest.exception;

import org.springframework.boot.context.properties.ConfigurationPropertiesBinding;
import org.springframework.core.convert.converter.Converter;
import org.springframework.http.HttpStatus;

/**
 * Lit un statut écrit comme un nom (BAD_REQUEST) ou comme un nombre dans une chaîne ("400").
 */
@ConfigurationPropertiesBinding
public class HttpStatusStrConverter implements Converter<String, HttpStatus> {

	@Override
	public HttpStatus convert(String source) {
		String status = source.trim();
		return status.chars().allMatch(Character::isDigit) ? HttpStatus.valueOf(Integer.parseInt(status))
				: HttpStatus.valueOf(status.toUpperCase());
	}
}
