/*
 * Declares the GET /user endpoint, which returns JSON described by UserResponse and is documented
 * as requiring the OAuth2 scheme. The default read method holds no logic and hands each call to
 * whatever UserApiDelegate getDelegate returns.
 */
package fr.ixvitix.toni.starter.web.security.api.user.gen;

import fr.ixvitix.toni.starter.web.security.api.user.gen.model.UserResponse;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Port OpenAPI des ressources REST sur l'agent CNAM authentifié
 */
@Validated
@Tag(name = "user", description = "Opérations sur l'agent CNAM authentifié")
public interface UserApi {

    /**
     * By default this is an anonymous delegate carrying only UserApiDelegate's own default
     * methods. An implementation overrides it to route requests to a real delegate bean such as
     * DefaultUserApiDelegate.
     */
    default UserApiDelegate getDelegate() {
        return new UserApiDelegate() {
        };
    }


    @Operation(
            operationId = "read",
            summary = "Récupère les habilitations de l’agent CNAM authentifié",
            description = "Récupère le username, le prénom, le nom et les habilitations de l'agent CNAM authentifié",
            tags = {"user",},
            responses = { @ApiResponse(responseCode = "200", description = "Opération en succès",
                    content = @Content(mediaType = "application/json", schema = @Schema(implementation = UserResponse.class))) },
            security = { @SecurityRequirement(name = "OAuth2") }
    )

    @RequestMapping(
            method = RequestMethod.GET,
            value = "/user",
            produces = { "application/json" }
    )
    default ResponseEntity<UserResponse> read() {
        // getDelegate is called on every request, so the delegate supplied by an override answers
        // it.
        return getDelegate().read();
    }

}
