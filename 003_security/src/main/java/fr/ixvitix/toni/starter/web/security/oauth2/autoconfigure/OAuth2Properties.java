package fr.ixvitix.toni.starter.web.security.oauth2.autoconfigure;

import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Implémentation de l'automate d'abstraction des propriétés
 * toni.security.oauth2
 */
@Component
@ConfigurationProperties(prefix = "toni.security.oauth2")
@Data
public class OAuth2Properties {

    /**
     *  Propriété appartenant à Spring security :
     *  url de base du fournisseur d'OAuth2 nécessaire pour la validation du jeton JWT
     */
    private String oauth2IssuerUri;

    /**
     *  Propriétés de correspondance des codes PA et Role
     *  définie via une liste de pairs identiques :
     *  '{codePa}' = {role_1}, {role_2}, ...
     */
    private Map<String, List<String>> rolesMap;

}
