package RalbeNor;

/** A logged-in AIS session: the token sent in every later request body. */
public class AisSession {

    private final String token;

    public AisSession(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
