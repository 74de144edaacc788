/*
 * Catches every exception that no higher-precedence advice handles and wraps it in a
 * ServiceException. RestExceptionHelper then logs it at error level with its stack trace and
 * answers with the response data configured for that exception's type, or with the default service
 * problem when none is configured.
 */
package fr.ixvitix.toni.starter.rest.exception;

import fr.ixvitix.toni.starter.core.exceptions.ServiceException;
import fr.ixvitix.toni.starter.rest.responses.ProblemResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
@Order(Ordered.LOWEST_PRECEDENCE)
public class FallBackExceptionHandler {

    private final RestExceptionHelper restExceptionHelper;
    
    @Autowired
    public FallBackExceptionHandler(RestExceptionHelper restExceptionHelper) {
        this.restExceptionHelper = restExceptionHelper;
    }

    @ExceptionHandler({Exception.class})
    public ResponseEntity<ProblemResponse> handleAnyException(Exception exception) {
        return this.restExceptionHelper.responseEntity(new ServiceException(exception));
    }
}
