package fr.ixvitix.toni.starter.web.security.api.user.gen;

import fr.ixvitix.toni.starter.web.security.api.user.gen.model.UserResponse;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * Délégué de {@link UserApi} : une implémentation en bean porte la logique de GET /user.
 */
public interface UserApiDelegate {

    default Optional<NativeWebRequest> getRequest() {
        return Optional.empty();
    }

    /**
     * Sans implémentation, GET /user répond 501 Not Implemented.
     */
    default ResponseEntity<UserResponse> read() {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }
}
