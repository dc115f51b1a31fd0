/*
 * Stand-in for the vendor's liveness engine result (ai.advance.liveness.lib), which no package
 * serves: only the member the app reads.
 */
package ai.advance.liveness.lib.http.entity;

public class ResultEntity {
    public boolean success;
}
