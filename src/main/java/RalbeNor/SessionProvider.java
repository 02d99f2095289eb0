/*
 * Creates an AisSession from a base URL, credentials and environment.
 */
package RalbeNor;

public interface SessionProvider {

    AisSession createSession(String baseUrl, String user, String password,
            String env) throws Exception;
}
