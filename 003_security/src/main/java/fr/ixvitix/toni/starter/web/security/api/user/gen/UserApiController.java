package fr.ixvitix.toni.starter.web.security.api.user.gen;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.web.bind.annotation.RestController;

/**
 * Contrôleur de {@link UserApi} : sert GET /user par le bean {@link UserApiDelegate}, ou par le
 * délégué par défaut quand il n'y en a pas.
 */
@RestController
public class UserApiController implements UserApi {

    private final UserApiDelegate delegate;

    public UserApiController(ObjectProvider<UserApiDelegate> delegate) {
        this.delegate = delegate.getIfAvailable(UserApi.super::getDelegate);
    }

    @Override
    public UserApiDelegate getDelegate() {
        return this.delegate;
    }
}
