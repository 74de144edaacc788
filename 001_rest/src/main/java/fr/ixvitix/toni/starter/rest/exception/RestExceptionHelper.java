/*
 * Builds problem responses from application exceptions. It looks up response data by the exception
 * type's name, falls back to the client or service default depending on whether the exception is a
 * ClientException, and takes the HTTP status, code and message pattern from that data. It also
 * decides whether an upstream REST error body may be forwarded unchanged, maps SOAP error codes to
 * statuses when that option is on, and extracts the first problem from JSON error bodies. The
 * constructor validates the REST configuration, and the post-construct check requires both default
 * entries.
 */
package fr.ixvitix.toni.starter.rest.exception;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.ixvitix.toni.starter.core.exceptions.ApplicationException;
import fr.ixvitix.toni.starter.core.exceptions.ClientException;
import fr.ixvitix.toni.starter.core.exceptions.CommonProblemType;
import fr.ixvitix.toni.starter.rest.exception.ProblemProperties.ForwardRestClientErrors;
import fr.ixvitix.toni.starter.rest.exception.ProblemProperties.Properties;
import fr.ixvitix.toni.starter.rest.exception.ProblemProperties.ResponseData;
import fr.ixvitix.toni.starter.rest.exception.ProblemProperties.RestOptions;
import fr.ixvitix.toni.starter.rest.exception.ProblemProperties.TranslateSoapSiramErrors;
import fr.ixvitix.toni.starter.rest.responses.Problem;
import fr.ixvitix.toni.starter.rest.responses.ProblemResponse;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpStatusCodeException;

public class RestExceptionHelper {

    private static final Logger log = LoggerFactory.getLogger(RestExceptionHelper.class);
    /**
     * Client errors are logged with SLF4J placeholders and no stack trace. The service message is
     * pre-built with String.format so that the exception can be passed as the throwable that
     * prints its stack trace.
     */
    private static final String CLIENT_ERROR_MSG = "Une erreur client a eu lieu : {} (id = {})";
    private static final String SERVICE_ERROR_MSG = "Une erreur interne du service a eu lieu : %s (id = %s)";

    /**
     * Keyed by problem type name, e.g. "DEFAULT_CLIENT_PROBLEM" or any other CommonProblemType
     * name.
     */
    private final Map<String, ResponseData> errorResponses;
    private final RestOptions restOptions;
    private final ResponseData defaultClientProblemResponseData;
    private final ResponseData defaultServiceProblemResponseData;
    private final ObjectMapper objectMapper;

    public RestExceptionHelper(ProblemProperties errorProperties, ObjectMapper objectMapper) {
        errorProperties.checkConfigurationForRest();
        this.errorResponses = errorProperties.getResponses();
        this.restOptions = errorProperties.getRestOptions();

        // Either default may be null here; checkConfig rejects that once the container has built
        // the bean. An instance created outside the container skips that check.
        this.defaultClientProblemResponseData = this.errorResponses.get(CommonProblemType.DEFAULT_CLIENT_PROBLEM.name());
        this.defaultServiceProblemResponseData = this.errorResponses.get(CommonProblemType.DEFAULT_SERVICE_PROBLEM.name());
        this.objectMapper = objectMapper;
    }


    /**
     * Fails startup with an IllegalStateException that names the missing responses key.
     */
    @PostConstruct
    private void checkConfig(){
        if(this.defaultClientProblemResponseData == null ){
            throw new IllegalStateException("Configuration toni.problem.responses['DEFAULT_CLIENT_PROBLEM'] manquante");
        }
        if(this.defaultServiceProblemResponseData == null ){
            throw new IllegalStateException("Configuration toni.problem.responses['DEFAULT_SERVICE_PROBLEM'] manquante");
        }
    }


    public ResponseEntity<ProblemResponse> responseEntity(ApplicationException e) {
        return this.responseEntity(e, e instanceof ClientException
                ? this.defaultClientProblemResponseData
                : this.defaultServiceProblemResponseData);
    }

    /**
     * Produces the same status and problem as responseEntity, but with the body serialized to a
     * JSON string. If serialization fails, the error is logged and the body stays an empty string
     * with the status unchanged.
     */
    public ResponseEntity<String> responseEntityWithStringBody(ApplicationException e) {
        ResponseEntity<ProblemResponse> responseEntityProblem = this.responseEntity(e, e instanceof ClientException
                ? this.defaultClientProblemResponseData
                : this.defaultServiceProblemResponseData);
        String bodyAsString = "";
        try {
            bodyAsString = this.objectMapper.writeValueAsString(responseEntityProblem.getBody());
        } catch (JsonProcessingException ex) {
            log.error(ex.getMessage(), ex);
        }
        return ResponseEntity.status(responseEntityProblem.getStatusCode()).body(bodyAsString);
    }

    /**
     * Requires the chosen response data to have non-null properties and rest sections, since both
     * are dereferenced below.
     */
    private ResponseEntity<ProblemResponse> responseEntity(ApplicationException e, ResponseData defaultResponseData) {
        if (e instanceof ClientException) {
            log.info(CLIENT_ERROR_MSG, e.getMessage(), e.getId());
        } else {
            log.error(String.format(SERVICE_ERROR_MSG, e.getMessage(), e.getId()), e);
        }

        // A configured entry for the exception's own type wins, and the default is used only when
        // that entry is absent; e.g. HTTP_PARAMETRE_MANQUANT with no entry falls back to the
        // client default.
        ResponseData responseData = this.errorResponses.getOrDefault(e.getType().name(), defaultResponseData);
        Properties responseProperties = responseData.getProperties();

        HttpStatus status = responseData.getRest().getStatus();
        String id = e.getId();
        String code = responseProperties.getCode();

        // With parameters, the configured message serves as a format pattern. With null parameters
        // it is returned untouched, so any %s stays literal.
        String message = Optional.ofNullable(e.getParameters())
                .map(params -> String.format(responseProperties.getMessage(), params))
                .orElse(responseProperties.getMessage());

        // Only a ClientException contributes details; every other exception produces a Problem
        // with null details.
        return ResponseEntity.status(status).body(ProblemResponse
                .of(new Problem(id, code, message, (e instanceof ClientException)
                                            ? ((ClientException) e).getDetails()
                                            : null)));
    }

    /**
     * Yields a response only if forwarding is enabled, the status is in the configured list and
     * the body yields a Problem with an id and a code. For example, a 404 that is listed, with
     * body {"problems":[{"id":"a1","code":"C1","message":"m"}]}, gives 404 with problem a1/C1/m.
     * In every other case the result is empty.
     */
    public Optional<ResponseEntity<ProblemResponse>> responseEntityIfCanForward(HttpStatus status, String body) {
        return Optional.of(this.restOptions.getForwardRestClientErrors())
                .filter(ForwardRestClientErrors::isEnabled)
                .filter(feat -> feat.getStatus().contains(status))
                .flatMap(feat -> extractProblemErrorBody(body))
                .map(ProblemResponse::of)
                .map(pr -> ResponseEntity.status(status).body(pr));
    }

    /**
     * Yields the status configured for the SOAP error code when translation is enabled and the
     * code is a key. A key mapped to null also ends up empty, because map drops null results.
     */
    public Optional<HttpStatus> statusIfTranslatableSiramError(String errorCode) {
        return Optional.of(this.restOptions.getTranslateSoapSiramErrors())
                .filter(TranslateSoapSiramErrors::isEnabled)
                .filter(feat -> feat.getStatus().containsKey(errorCode))
                .map(feat -> feat.getStatus().get(errorCode));
    }

    /**
     * A null, empty or unparseable body, or one with no problems or errors list, gives an empty
     * result. Missing fields in the first entry read as "", so the filter demands a non-empty id
     * and code while the message may stay empty.
     */
    public Optional<Problem> extractProblemErrorBody(String body) {
        return Optional.ofNullable(body)
                .map(this::asJsonNode)
                .map(this::getFirstError)
                .map(node -> Problem.of(node.path("id").asText(),
                            node.path("code").asText(),
                            node.path("message").asText()))
                .filter(pb -> StringUtils.hasLength(pb.getId()) && StringUtils.hasLength(pb.getCode()));
    }

    public JsonNode getBody(ResponseEntity<String> httpResponse) {
        return this.asJsonNode(httpResponse.getBody());
    }

    public JsonNode getBody(HttpStatusCodeException errorResponse) {
        return this.asJsonNode(errorResponse.getResponseBodyAsString());
    }

    /**
     * Returns null, rather than throwing, for a null or empty string and for text Jackson cannot
     * parse.
     */
    public JsonNode asJsonNode(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return this.objectMapper.readTree(json);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * "problems" is preferred, and "errors" is used only when it is absent. Only the first element
     * is returned; an empty array yields null.
     */
    public JsonNode getFirstError(JsonNode responseBody){
        if (responseBody == null) {
            return null;
        }
        JsonNode pbList = responseBody.get("problems");
        if(pbList == null){
            pbList = responseBody.get("errors");
        }
        return pbList == null ? null : pbList.get(0);
    }
}
