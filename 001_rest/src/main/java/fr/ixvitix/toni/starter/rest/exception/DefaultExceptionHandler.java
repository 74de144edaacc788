/*
 * Turns exceptions escaping controllers into problem responses. Application exceptions pass
 * straight to RestExceptionHelper, while Spring MVC request errors and bean-validation failures
 * are first wrapped in a ClientException carrying a CommonProblemType plus the relevant arguments
 * or violation details. The helper then picks status, code and message from the configuration for
 * that type. Client errors from outgoing REST calls are either forwarded with their upstream body
 * or wrapped as a ServiceException.
 */
package fr.ixvitix.toni.starter.rest.exception;

import fr.ixvitix.toni.starter.core.exceptions.ApplicationException;
import fr.ixvitix.toni.starter.core.exceptions.ClientException;
import fr.ixvitix.toni.starter.core.exceptions.CommonProblemType;
import fr.ixvitix.toni.starter.core.exceptions.ServiceException;
import fr.ixvitix.toni.starter.rest.responses.ProblemResponse;

import jakarta.validation.ConstraintViolationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;

@ControllerAdvice
@Order(DefaultExceptionHandler.ORDER)
public class DefaultExceptionHandler{
    /**
     * Lower values mean higher precedence, so this advice is consulted before
     * FallBackExceptionHandler, which sits at lowest precedence.
     */
    public static final int ORDER = 0;
    private final RestExceptionHelper restExceptionHelper;
    
    @Autowired
    public DefaultExceptionHandler(RestExceptionHelper restExceptionHelper) {
        this.restExceptionHelper = restExceptionHelper;
    }

    /**
     * The exception already carries its type, id and parameters; whether it is a ClientException
     * decides which default response data the helper falls back to.
     */
    @ExceptionHandler({ ApplicationException.class })
    public ResponseEntity<ProblemResponse> handleApplicationException(ApplicationException exception) {
        return this.restExceptionHelper.responseEntity(exception);
    }

    /**
     * The method that was used and the supported methods are handed to the ClientException with
     * the problem type, for use in the configured message.
     */
    @ExceptionHandler({ HttpRequestMethodNotSupportedException.class })
    public ResponseEntity<ProblemResponse> handleHttpRequestMethodNotSupportedException(HttpRequestMethodNotSupportedException exception) {
        return this.restExceptionHelper.responseEntity(
                new ClientException(CommonProblemType.HTTP_METHODE_NON_AUTORISEE, exception,
                        exception.getMethod(), exception.getSupportedHttpMethods()));
    }

    /**
     * The missing parameter's name and expected type are passed along with the problem type.
     */
    @ExceptionHandler({ MissingServletRequestParameterException.class })
    public ResponseEntity<ProblemResponse> handleMissingServletRequestParameterException(MissingServletRequestParameterException exception) {
        return this.restExceptionHelper.responseEntity(
                new ClientException(CommonProblemType.HTTP_PARAMETRE_MANQUANT, exception,
                        exception.getParameterName(), exception.getParameterType()));
    }

    /**
     * Only the expected type's class name is passed along; the rejected value is not included.
     */
    @ExceptionHandler({ MethodArgumentTypeMismatchException.class })
    public ResponseEntity<ProblemResponse> handleMethodArgumentTypeMismatchException(MethodArgumentTypeMismatchException exception) {
        return this.restExceptionHelper.responseEntity(
                new ClientException(CommonProblemType.HTTP_TYPE_PARAMETRE_INCORRECT, exception,
                        exception.getRequiredType().getName()));
    }

    /**
     * Each violation becomes its own single-entry map of property path to message, listed under
     * "violations"; e.g. two failures on the same path "create.arg0.name" stay as two entries
     * instead of one overwriting the other.
     */
    @ExceptionHandler({ ConstraintViolationException.class })
    public ResponseEntity<ProblemResponse> handleConstraintViolationException(ConstraintViolationException exception) {
        Map<String, Object> details = new HashMap<>();
        List<Map<String,String>> detailsViolations = new ArrayList<>();
        details.put("violations", detailsViolations);
        // The list is already stored in details, so entries added here reach the response through
        // the same reference.
        exception.getConstraintViolations().forEach(violation->{
            Map<String, String> map = new HashMap<>();
            map.put(violation.getPropertyPath().toString(),violation.getMessage());
            detailsViolations.add(map);
        });
        return this.restExceptionHelper.responseEntity(
                new ClientException(CommonProblemType.DONNEES_INVALIDES, exception, details));
    }

    /**
     * Only field errors are collected, each keyed as objectName.field, e.g. "userDto.email" mapped
     * to its default message; object-level errors add no entry.
     */
    @ExceptionHandler({ MethodArgumentNotValidException.class })
    ResponseEntity<ProblemResponse> handleMethodArgumentNotValidException(MethodArgumentNotValidException exception) {
        Map<String, Object> details = new HashMap<>();
        List<Map<String,String>> detailsViolations = new ArrayList<>();
        details.put("violations", detailsViolations);
        exception.getBindingResult().getFieldErrors().forEach(fieldError->{
            Map<String, String> map = new HashMap<>();
            map.put(fieldError.getObjectName() + "." + fieldError.getField(),fieldError.getDefaultMessage());
            detailsViolations.add(map);
        });
        return this.restExceptionHelper.responseEntity(
                new ClientException(CommonProblemType.DONNEES_INVALIDES, exception, details));
    }

    /**
     * Handles 4xx errors raised by outgoing RestTemplate calls.
     */
    @ExceptionHandler({ HttpClientErrorException.class })
    public ResponseEntity<ProblemResponse> handleHttpClientErrorException(HttpClientErrorException exception) {
        // If forwarding is enabled for this status and the upstream body holds a problem with an
        // id and a code, that problem is returned with the upstream status; otherwise the error is
        // wrapped as a ServiceException and answered with the service response data.
        return this.restExceptionHelper
                .responseEntityIfCanForward(
                        HttpStatus.valueOf(exception.getStatusCode().value())
                        , exception.getResponseBodyAsString())
                .orElse(this.restExceptionHelper.responseEntity(new ServiceException(exception)));
    }

}
