/*
 * Sets up Spring Security as an OAuth2 resource server that authenticates each request from its
 * JWT bearer token. Health, Swagger UI and API docs requests are open, all others need
 * authentication, and CSRF is off. For each token, PA codes are read from realm_access.roles and
 * mapped through the roles map in OAuth2Properties to uppercase authorities. An AgentUserDetails
 * built from the name claims then becomes the principal. Method security is enabled for @Secured
 * and JSR-250 annotations, so these authorities also guard annotated methods.
 */
package fr.ixvitix.toni.starter.web.security.oauth2.autoconfigure;

import fr.ixvitix.toni.starter.core.tools.tools.YamlPropertySourceFactory;
import fr.ixvitix.toni.starter.web.security.api.user.DefaultUserApiDelegate;
import fr.ixvitix.toni.starter.web.security.api.user.model.AgentUserDetails;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.autoconfigure.security.servlet.EndpointRequest;
import org.springframework.boot.actuate.health.HealthEndpoint;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.annotation.web.configurers.AuthorizeHttpRequestsConfigurer;
import org.springframework.security.config.annotation.web.configurers.oauth2.server.resource.OAuth2ResourceServerConfigurer;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationConverter;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * Autoconfiguration pour la gestion de la sécurité via un Identity Provider tel que Keycloak
 */
@EnableWebSecurity
@EnableMethodSecurity(securedEnabled = true, jsr250Enabled = true)
@Configuration
@PropertySource(value = {"classpath:toni-security-oauth2-defaults.yml"}, factory = YamlPropertySourceFactory.class)
@AutoConfigureBefore(value = {SecurityAutoConfiguration.class})
@ComponentScan(basePackageClasses = {OAuth2Properties.class, DefaultUserApiDelegate.class})
public class Oauth2AutoConfiguration {

	// Read on every token conversion through mapCodePaToRoles, so authorities come from whatever
	// roles map the properties hold at that moment.
	@Autowired
	private OAuth2Properties oauth2Properties;


    // Request rules are matched in the order given and the first match wins, so
    // anyRequest().authenticated() must stay last or it would shadow the permitAll paths.
    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity httpSecurity) throws Exception {

        // Spécification du gestionnaire d'authentification
        httpSecurity
                .oauth2ResourceServer(oauth2 -> oauth2.jwt(jwtCustomizer()))
                .authorizeHttpRequests(authorized ->
                        authorized
                                .requestMatchers(EndpointRequest.to(HealthEndpoint.class)).permitAll()
                                .requestMatchers("/swagger-ui/**").permitAll()
                                .requestMatchers("/v3/api-docs/**").permitAll()
                                .anyRequest().authenticated())
                .csrf(AbstractHttpConfigurer::disable);
        return httpSecurity.build();
    }

    /**
     * Personnalise le JwtConfigurer.
     *
     * @return Customizer<JwtConfigurer>, une interface permettant la personnalisation du JwtConfigurer.
     */
    private Customizer<OAuth2ResourceServerConfigurer<HttpSecurity>.JwtConfigurer> jwtCustomizer() {
        // Le principal authentifié est l'agent lu depuis le JWT, avec les autorités de ses codes PA.
        JwtAuthenticationConverter authoritiesConverter = jwtAuthenticationConverter();
        // The authorities converter is created once when the chain is built and is shared by every
        // request.
        return jwtConfigurer -> jwtConfigurer.jwtAuthenticationConverter(jwt -> {
            // The inner converter builds a complete token only so its authorities can be taken;
            // the rest of that token is discarded.
            Collection<GrantedAuthority> authorities = authoritiesConverter.convert(jwt).getAuthorities();
            // getClaimAsString yields null for a missing claim, so any of the three names can be
            // null on the agent.
            AgentUserDetails agent = new AgentUserDetails(jwt.getClaimAsString("preferred_username"),
                    jwt.getClaimAsString("given_name"), jwt.getClaimAsString("family_name"), authorities);
            // Un type propre au JWT, qu'aucun provider username/password d'un AuthenticationMode ne supporte.
            return new JwtAuthenticationToken(jwt, authorities, agent.getUsername()) {
                // Overriding getPrincipal makes the security context expose the AgentUserDetails,
                // while getToken still returns the raw Jwt.
                @Override
                public Object getPrincipal() {
                    return agent;
                }
            };
        });
    }

    /**
     * Crée un JwtAuthenticationConverter.
     *
     * @return JwtAuthenticationConverter, une instance qui convertit un Jwt (JSON Web Token)
     * en un objet JwtAuthenticationToken.
     */
    private JwtAuthenticationConverter jwtAuthenticationConverter() {
        JwtAuthenticationConverter jwtAuthenticationConverter = new JwtAuthenticationConverter();
        // Example: roles ["PA1","PA2"] with a map of PA1 to [admin, user] and PA2 to [user]
        // flattens to admin, user, user. distinct keeps admin and user, which become ADMIN and
        // USER. distinct runs before uppercasing, so it compares names in their original case.
        jwtAuthenticationConverter.setJwtGrantedAuthoritiesConverter(jwt -> {
            // Récupération de la liste des codes PA de l'utilisateur
            Collection<String> codesPa = getListeCodePa(jwt);

            // Création d'une collection d'autorités
            return codesPa.stream()
                    .flatMap(codePa -> mapCodePaToRoles(codePa).stream())
                    .distinct()
                    .map(role -> (GrantedAuthority) new SimpleGrantedAuthority(role.toUpperCase()))
                    .toList();
        });
        return jwtAuthenticationConverter;
    }

    // Gives the roles configured for one PA code, or an empty list when the map is absent or lacks
    // the code.
    public List<String> mapCodePaToRoles(String codePa) {

        Map<String, List<String>> rolesMap = oauth2Properties.getRolesMap();

        if (rolesMap == null || !rolesMap.containsKey(codePa))
            return Collections.emptyList();

        // Returns the list held in the map itself.
        return rolesMap.get(codePa);
    }

    // Reads the PA codes from the realm_access claim of the token.
    public List<String> getListeCodePa(Jwt jwt) {

        // Expects the Keycloak-style claim realm_access: a map whose roles entry is the list of PA
        // codes. Without the claim or its roles entry, the list is empty.
        Map<String, List<String>> realmAccess = jwt.getClaim("realm_access");

        // Example: a claim of {"roles": ["PA1"]} yields [PA1], while a claim without a roles entry
        // yields an empty list, so the token ends up with no authorities.
        return realmAccess == null ? Collections.emptyList()
                : realmAccess.getOrDefault("roles", Collections.emptyList());
    }
}
