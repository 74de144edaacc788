/*
 * Immutable problem entry holding an id, a code, a message and optional details; the tests read it
 * under $.problems[n].
 */
package fr.ixvitix.toni.starter.rest.responses;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class Problem {

    private final String id;
    private final String code;
    private final String message;
    private final Map<String, Object> details;

    /**
     * Builds an entry without details, leaving details null.
     */
    public static Problem of(String id, String code, String message) {
        return new Problem(id, code, message, null);
    }
}
