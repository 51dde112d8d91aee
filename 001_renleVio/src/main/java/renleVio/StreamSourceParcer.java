/*
 * Declares no members, so implementing it adds no required methods.
 */
package renleVio;

public interface StreamSourceParcer {
}
