package fr.ixvitix.toni.starter.rest.exception;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.http.HttpStatus;

/**
 * Propriétés toni.problem : la réponse (statut, code, message) de chaque type de problème, par nom
 * de type, et les options REST.
 */
@Data
@ConfigurationProperties(prefix = "toni.problem")
public class ProblemProperties {

	private Map<String, ResponseData> responses = new HashMap<>();

	private RestOptions restOptions = new RestOptions();

	/**
	 * Refuse une réponse sans statut, code ou message.
	 */
	public void checkConfigurationForRest() {
		this.responses.forEach((type, data) -> {
			if (data.getRest() == null || data.getRest().getStatus() == null || data.getProperties() == null
					|| data.getProperties().getCode() == null || data.getProperties().getMessage() == null) {
				throw new IllegalStateException(String.format(
						"Configuration toni.problem.responses['%s'] incomplète : status, code et message sont obligatoires", type));
			}
		});
	}

	@Data
	public static class ResponseData {
		private Rest rest;
		private Properties properties;
	}

	@Data
	public static class Rest {
		private HttpStatus status;
	}

	@Data
	public static class Properties {
		private String code;
		private String message;
	}

	@Data
	public static class RestOptions {
		private ForwardRestClientErrors forwardRestClientErrors = new ForwardRestClientErrors();
		private TranslateSoapSiramErrors translateSoapSiramErrors = new TranslateSoapSiramErrors();
	}

	/**
	 * Relais des erreurs client d'un service appelé, pour les statuts listés.
	 */
	@Data
	public static class ForwardRestClientErrors {
		private boolean enabled;
		private List<HttpStatus> status = new ArrayList<>();
	}

	/**
	 * Traduction des codes d'erreur SOAP SIRAM en statut HTTP.
	 */
	@Data
	public static class TranslateSoapSiramErrors {
		private boolean enabled;
		private Map<String, HttpStatus> status = new HashMap<>();
	}
}
