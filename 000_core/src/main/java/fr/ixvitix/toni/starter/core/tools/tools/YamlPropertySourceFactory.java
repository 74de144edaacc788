package fr.ixvitix.toni.starter.core.tools.tools;

import java.io.IOException;

import org.springframework.boot.env.YamlPropertySourceLoader;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.core.io.support.PropertySourceFactory;

/**
 * Permet à {@link org.springframework.context.annotation.PropertySource} de charger un fichier YAML.
 * La source obtenue est une MapPropertySource, de plus faible priorité que la configuration de
 * l'application.
 */
public class YamlPropertySourceFactory implements PropertySourceFactory {

	@Override
	public PropertySource<?> createPropertySource(String name, EncodedResource resource) throws IOException {
		String sourceName = name != null ? name : resource.getResource().getFilename();
		return new YamlPropertySourceLoader().load(sourceName, resource.getResource()).get(0);
	}
}
