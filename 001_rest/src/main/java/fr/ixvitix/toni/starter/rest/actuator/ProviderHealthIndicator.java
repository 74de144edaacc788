/*
 * Reports a remote service's health by sending a GET to one fixed URL. A 200 reply marks it up;
 * any other status that comes back is logged as a warning and marks it down. The URL is added as a
 * detail before the call, so it appears in the report even when the call itself fails.
 */
package fr.ixvitix.toni.starter.rest.actuator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthContributor;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.Assert;
import org.springframework.web.client.RestTemplate;

public class ProviderHealthIndicator extends AbstractHealthIndicator implements HealthContributor {
	private static final Logger LOG = LogManager.getLogger();
	private static final String DETAIL_URL = "url";
	/**
	 * Not final, so setRestTemplate can replace the client that the constructor creates.
	 */
	private RestTemplate restTemplate;
	private final String url;

	public ProviderHealthIndicator(String url) {
		super();
		Assert.notNull(url, "L'URL du service ne peut pas être nul");
		this.url = url;
		this.restTemplate = new RestTemplate();
	}

	@Override
	protected void doHealthCheck(Health.Builder builder) {
		builder.withDetail(DETAIL_URL, this.url);
		// The body is read as Object and ignored; only the status code decides the result.
		ResponseEntity<Object> response = this.restTemplate.exchange(this.url, HttpMethod.GET, null, Object.class);
		if (HttpStatus.OK.equals(response.getStatusCode())) {
			builder.up();
		} else {
			LOG.warn("Le statut du service avec URL {} renvoit le code HTTP {} comme réponse", this.url,
					response.getStatusCodeValue());
			builder.down();
		}
	}

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

}
