/*
 * Reads Spring environment properties named "toni.security.profile.<id>.perms" into a map from
 * profile id to role names, and uses it to turn profile lists into authorities. The map is built
 * once in the constructor and only read afterwards. For example,
 * "toni.security.profile.admin.perms=R1,R2" maps "admin" to {R1, R2}.
 */
package fr.ixvitix.toni.starter.security.web.core.profile;

import fr.ixvitix.toni.starter.security.web.core.model.AuthorityWithPerimeter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.logging.log4j.util.Strings;
import org.springframework.core.env.AbstractEnvironment;
import org.springframework.core.env.MapPropertySource;

public class PropertiesProfilesMappingService implements ProfilesMappingService {

	private static final String PROPS_PREFIX = "toni.security.profile.";

	private static final String PROPS_PREFIX_PATTERN = "toni.security\\.profile\\.";

	private static final String PROPS_PERM_SUFFIX = ".perms";

	/**
	 * The dots are escaped so that replaceFirst matches the suffix literally rather than as "any
	 * character".
	 */
	private static final String PROPS_PERM_SUFFIX_PATTERN = PROPS_PERM_SUFFIX.replace(".", "\\.");

	private static final String PROPS_LIST_SEP = ",";

	private final Map<String, Set<String>> profilesToRolesMap;

	public PropertiesProfilesMappingService(final AbstractEnvironment env) {
		// Only MapPropertySource sources are read. If two sources hold the same key, the first one,
		// which takes precedence in the environment, wins. Values are split on "," without trimming,
		// so "R1, R2" yields " R2".
		profilesToRolesMap = StreamSupport
				.stream(env.getPropertySources().spliterator(), false)
				.filter(ps -> ps instanceof MapPropertySource).flatMap(ps -> ((Map<String, Object>) ps.getSource())
						.entrySet().stream())
				.filter(e -> e.getKey().startsWith(PROPS_PREFIX)).filter(e -> e.getKey().endsWith(PROPS_PERM_SUFFIX))
				.collect(Collectors.toMap(
						e -> e.getKey().replaceFirst(PROPS_PREFIX_PATTERN, "")
								.replaceFirst(PROPS_PERM_SUFFIX_PATTERN, ""),
						e -> new HashSet<>(Arrays.asList(String.valueOf(e.getValue()).split(PROPS_LIST_SEP))),
						(first, overridden) -> first));
	}

	@Override
	public Set<AuthorityWithPerimeter> authorities(final List<? extends Profile> profiles) {
		if (profiles == null || profiles.isEmpty()) {
			return Collections.emptySet();
		}

		// Roles of every known profile are merged; empty role names from inputs such as "R1,,R2"
		// are dropped, and each remaining role becomes an authority without a perimeter.
		return profiles
				.stream()
				.filter(Objects::nonNull)
				.filter(p -> Strings.isNotEmpty(p.id())).filter(p -> profilesToRolesMap.get(p.id()) != null)
				.flatMap(p -> profilesToRolesMap.get(p.id()).stream())
				.filter(Strings::isNotEmpty)
				.distinct()
				.map(authority -> AuthorityWithPerimeter.of(authority))
				.collect(Collectors.toSet());
	}

	@Override
	public Set<AuthorityWithPerimeter> authoritiesWithPerimeter(final List<? extends ProfileWithPerimeter> profiles) {
		if (profiles == null || profiles.isEmpty()) {
			return Collections.emptySet();
		}

		// Maps each role to its merged perimeters, where an empty set means the role is
		// unrestricted.
		final Map<String, Set<String>> rolePerimetersMap = new HashMap<>();

		profiles.stream().filter(Objects::nonNull).filter(p -> Strings.isNotEmpty(p.id()))
				.filter(p -> profilesToRolesMap.get(p.id()) != null).forEach(p -> {
					for (final String role : profilesToRolesMap.get(p.id())) {
						final boolean roleExist = rolePerimetersMap.containsKey(role);
						final boolean roleExistWithPerim = roleExist && !rolePerimetersMap.get(role).isEmpty();
						// A profile without perimeters makes the role unrestricted and replaces
						// any perimeters gathered before.
						if (p.perimeters().isEmpty()) {
							rolePerimetersMap.put(role, new HashSet<>());
						} else if (roleExistWithPerim) {
							rolePerimetersMap.get(role).addAll(p.perimeters());
						} else if (!roleExist) {
							rolePerimetersMap.put(role, new HashSet<>(p.perimeters()));
						}
					}
				});

		// Each role yields exactly one authority carrying its merged perimeters.
		return rolePerimetersMap.entrySet().stream()
				.map(e -> new AuthorityWithPerimeter(e.getKey(), e.getValue()))
				.collect(Collectors.toSet());
	}
}
