/*
 * Serves the authenticated agent's identity. read takes the current Authentication from the
 * SecurityContextHolder and requires its principal to be an AgentUserDetails. It then copies the
 * username, first name and last name into a User, wraps it in a UserResponse and returns it with
 * status 200. That principal is the object built by the JWT converter in Oauth2AutoConfiguration,
 * so this works only for requests authenticated by that chain.
 */
package fr.ixvitix.toni.starter.web.security.api.user;

import fr.ixvitix.toni.starter.core.exceptions.ClientException;
import fr.ixvitix.toni.starter.core.exceptions.CommonProblemType;
import fr.ixvitix.toni.starter.web.security.api.user.gen.UserApiDelegate;
import fr.ixvitix.toni.starter.web.security.api.user.gen.model.User;
import fr.ixvitix.toni.starter.web.security.api.user.gen.model.UserResponse;
import fr.ixvitix.toni.starter.web.security.api.user.model.AgentUserDetails;

import java.util.Optional;

import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * Implémentation REST de l'endpoint d'accès à l'agent CNAM authentifié
 */
@Component
public class DefaultUserApiDelegate implements UserApiDelegate {

    /**
     * Request injected by Spring through the constructor and exposed to the generated interface
     * through getRequest.
     */
    private final NativeWebRequest request;

    public DefaultUserApiDelegate(NativeWebRequest request) {
        this.request = request;
    }

    @Override
    public Optional<NativeWebRequest> getRequest() {
        // ofNullable turns a missing request into an empty Optional rather than a null.
        return Optional.ofNullable(this.request);
    }


    @Override
    public ResponseEntity<UserResponse> read() {
        //Récupérer l'authentification du user courant
        Authentication authentication = SecurityContextHolder
                .getContext()
                .getAuthentication();

        // Any principal not built as an AgentUserDetails, such as one from another authentication
        // mode, is rejected here before the cast below.
        if (!(authentication.getPrincipal() instanceof AgentUserDetails)) {
            throw new ClientException(
                    CommonProblemType.ECHEC_AUTHENTIFICATION,
                    "Type d'authenficiation invalide. L'API User est seulement disponible " +
                            "pour une authentification interne de type Agent ; l'authenfication via InterOPS n'est pas valide."
            );
        }

        //Récupération de l'agent connecté
        AgentUserDetails agentCnamUserDetails = (AgentUserDetails) authentication.getPrincipal();


        //Construction du DTO
        User user = new User()
                .username(agentCnamUserDetails.getUsername())
                .prenom(agentCnamUserDetails.getPrenom())
                .nom(agentCnamUserDetails.getNom());

        // Construction de la réponse
        UserResponse userReponse = new UserResponse().value(user);
        // Only the three identity fields reach the DTO; the agent's authorities are not copied.
        return ResponseEntity.ok(userReponse);
    }
}
