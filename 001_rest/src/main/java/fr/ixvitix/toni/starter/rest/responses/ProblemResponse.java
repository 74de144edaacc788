/*
 * Gathers Problem entries into one response, skipping nulls, so of(null) yields an empty list;
 * callers read them only through an unmodifiable view.
 */
package fr.ixvitix.toni.starter.rest.responses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProblemResponse {

    private final List<Problem> problems = new ArrayList<>();

    public static ProblemResponse of(Problem problem) {
        ProblemResponse response = new ProblemResponse();
        if (problem != null) response.addProblem(problem);
        return response;
    }

    public void addProblem(Problem problem) {
        if (problem != null) this.problems.add(problem);
    }

    public List<Problem> getProblems() {
        // The view is live, so problems added later still show through it.
        return Collections.unmodifiableList(problems);
    }
}
