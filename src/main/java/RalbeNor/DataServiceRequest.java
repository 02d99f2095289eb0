package RalbeNor;

/**
 * An AIS call: execute posts the body, send requests the URL with no body (a next-page link); the
 * response is read into the PagedResult, which with auto-advance set follows the next links.
 */
public class DataServiceRequest {

    private final HttpRequest request;
    private final PagedResult result;
    private String body;

    public DataServiceRequest(HttpRequest request, PagedResult result) {
        this.request = request;
        this.result = result;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void execute() throws ApiException {
        result.read(request.send(body == null ? "" : body));
        advance();
    }

    public void send() throws ApiException {
        result.read(request.send(null));
        advance();
    }

    private void advance() throws ApiException {
        while (result.isAutoAdvance() && !StringUtil.isEmpty(result.getNextLink())) {
            request.setUrl(result.getNextLink());
            result.read(request.send(null));
        }
    }
}
