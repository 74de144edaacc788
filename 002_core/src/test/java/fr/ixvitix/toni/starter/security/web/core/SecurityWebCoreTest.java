/*
 * Loads the test application with MockMvc and checks the security core end to end: an
 * authentication mode joins the filter chain ahead of basic authentication, its header rule is
 * enforced, the login hash sits in the log context only during the request, profiles map to
 * authorities from properties, and perimeter expressions guard a service. Tests that put an
 * authentication or MDC values on the test thread have both cleared after each test, so no state
 * crosses tests. Two profile mappings are given as test properties.
 */
package fr.ixvitix.toni.starter.security.web.core;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import fr.ixvitix.toni.starter.security.web.core.SecurityWebCoreTestApplication.GuardedService;
import fr.ixvitix.toni.starter.security.web.core.authent.NoCheckAuthenticationManager;
import fr.ixvitix.toni.starter.security.web.core.model.AuthorityWithPerimeter;
import fr.ixvitix.toni.starter.security.web.core.model.UserDetailsWithPerimeters;
import fr.ixvitix.toni.starter.security.web.core.profile.ApplicationProfile;
import fr.ixvitix.toni.starter.security.web.core.profile.ProfilesMappingService;
import fr.ixvitix.toni.starter.security.web.core.profile.UserProfile;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.util.DigestUtils;

/**
 * Le socle de sécurité web tel qu'une application le charge.
 */
@SpringBootTest(properties = { "toni.security.profile.usr&ADMIN.perms=R1,R2", "toni.security.profile.app&BATCH.perms=R3" })
@AutoConfigureMockMvc
class SecurityWebCoreTest {

	@Autowired
	private MockMvc mvc;

	@Autowired
	private FilterChainProxy filterChainProxy;

	@Autowired
	private GuardedService guardedService;

	@Autowired
	private ProfilesMappingService profilesMappingService;

	@AfterEach
	void clear() {
		// The method-level tests put an authentication directly into the thread-local context;
		// clearing it keeps it out of the next test.
		SecurityContextHolder.clearContext();
		MDC.clear();
	}

	@Test
	void authenticationModeJoinsTheChainAndTheLoginHashStaysInTheLogContextUntilTheRequestEnds() throws Exception {
		// The mode's header is sent, so the request passes; the endpoint returns the MD5 hex of
		// the login, and X-Mode shows the mode handled it.
		this.mvc.perform(get("/moi").with(httpBasic("agent", "n'importe")).header(SecurityWebCoreTestApplication.HEADER, "1"))
				.andExpect(status().isOk())
				.andExpect(content().string(DigestUtils.md5DigestAsHex("agent".getBytes(StandardCharsets.UTF_8))))
				.andExpect(header().string("X-Mode", "passerelle"));
		// MockMvc traite la requête sur ce thread : la requête suivante n'y trouvera aucun login.
		assertThat(MDC.get("login")).isNull();

		// Takes the first security chain and finds the index of BasicAuthenticationFilter in it.
		List<?> filters = this.filterChainProxy.getFilterChains().get(0).getFilters();
		int basicFilter = filters.stream().filter(BasicAuthenticationFilter.class::isInstance).map(filters::indexOf)
				.findFirst().orElseThrow();
		// The mode filter must come strictly before basic authentication: its index must lie
		// between 0 and basicFilter - 1.
		assertThat(filters.indexOf(SecurityWebCoreTestApplication.MODE_FILTER)).isBetween(0, basicFilter - 1);
	}

	@Test
	void requestAuthenticatedByTheModeWithoutItsHeaderIsRefused() throws Exception {
		// Same kind of request but without the mode's header, so the header check refuses it with
		// 401.
		this.mvc.perform(get("/moi").with(httpBasic("agent", "secret"))).andExpect(status().isUnauthorized());
	}

	@Test
	void noCheckAuthenticationManagerAcceptsUsernamePasswordTokensOnly() {
		NoCheckAuthenticationManager manager = new NoCheckAuthenticationManager();
		// A UsernamePasswordAuthenticationToken comes back authenticated; any other token type,
		// here a TestingAuthenticationToken, gives null.
		assertThat(manager.authenticate(new UsernamePasswordAuthenticationToken("agent", "secret")).isAuthenticated())
				.isTrue();
		assertThat(manager.authenticate(new TestingAuthenticationToken("agent", "secret"))).isNull();
	}

	@Test
	void profilesMapToAuthoritiesFromTheProperties() {
		// ADMIN with perimeter P1 maps to R1 and R2 through the usr& key, and BATCH to R3 through
		// the app& key.
		UserProfile adminP1 = profile("ADMIN", Set.of("P1"));
		UserProfile adminP2 = profile("ADMIN", Set.of("P2"));
		ApplicationProfile batch = () -> "BATCH";
		// app&BATCH est aussi dans application.properties : la propriété du test l'emporte.
		assertThat(this.profilesMappingService.authorities(List.of(adminP1, batch)))
				.containsExactlyInAnyOrder(AuthorityWithPerimeter.of("R1"), AuthorityWithPerimeter.of("R2"),
						AuthorityWithPerimeter.of("R3"));
		// For two ADMIN profiles with P1 and P2, R1 carries both perimeters.
		assertThat(this.profilesMappingService.authoritiesWithPerimeter(List.of(adminP1, adminP2)))
				.contains(AuthorityWithPerimeter.of("R1", "P1", "P2"));
		// Joining the same profile with an empty perimeter set yields plain R1, with no perimeter.
		assertThat(this.profilesMappingService.authoritiesWithPerimeter(List.of(adminP1, profile("ADMIN", Set.of()))))
				.contains(AuthorityWithPerimeter.of("R1"));
	}

	@Test
	void perimeterExpressionsAskThePrincipalOrFallBackToAuthorities() {
		// PerimeterUser answers perimeter checks itself and grants LECTURE and ROLE_ADMIN only on
		// P1.
		authenticate(new PerimeterUser(), "LECTURE");
		assertThat(this.guardedService.lire("P1")).isEqualTo("P1");
		assertThat(this.guardedService.administrer("P1")).isEqualTo("P1");
		// P2 is refused even though the token holds LECTURE: for a principal that implements
		// UserDetailsWithPerimeters, its own answer decides.
		assertThatThrownBy(() -> this.guardedService.lire("P2")).isInstanceOf(AccessDeniedException.class);

		// A plain String principal has no perimeter logic, so the check falls back to the token's
		// authorities: LECTURE passes for any perimeter, while administrer is refused because the
		// token does not hold what it requires.
		authenticate("agent", "LECTURE");
		assertThat(this.guardedService.lire("P2")).isEqualTo("P2");
		assertThatThrownBy(() -> this.guardedService.administrer("P1")).isInstanceOf(AccessDeniedException.class);
	}

	// A TestingAuthenticationToken built with an authority list is already authenticated, so
	// method security evaluates it with no login step.
	private static void authenticate(Object principal, String authority) {
		SecurityContextHolder.getContext().setAuthentication(
				new TestingAuthenticationToken(principal, null, AuthorityUtils.createAuthorityList(authority)));
	}

	// Anonymous UserProfile with a fixed name and a fixed perimeter set.
	private static UserProfile profile(String name, Set<String> perimeters) {
		return new UserProfile() {
			public String name() {
				return name;
			}

			public Set<String> perimeters() {
				return perimeters;
			}
		};
	}

	/**
	 * Principal qui n'a LECTURE et ROLE_ADMIN que sur le périmètre P1.
	 */
	private static class PerimeterUser implements UserDetailsWithPerimeters {

		@Override
		public boolean hasAuthorityForPerimeter(String authority, String perimeter) {
			// Grants only LECTURE or ROLE_ADMIN, and only on P1; its own getAuthorities is empty,
			// while the token carries the authorities.
			return Set.of("LECTURE", "ROLE_ADMIN").contains(authority) && "P1".equals(perimeter);
		}

		@Override
		public Collection<? extends GrantedAuthority> getAuthorities() {
			return List.of();
		}

		@Override
		public String getPassword() {
			return null;
		}

		@Override
		public String getUsername() {
			return "perimetre";
		}
	}
}
