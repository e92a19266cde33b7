/*
 * Pairs the fixed request URL with a mutable response that HttpClient fills in. isSuccess needs
 * both no error text and status 200, so a response never filled in (status 0) counts as a failure.
 */
package cn.peldarel.adp.lib.network.http;

/**
 * One HTTP exchange: the URL asked for and what came back.
 */
public class HttpContext {
    private final Request request;
    private final Response response = new Response();

    public HttpContext(String url) {
        request = new Request(url);
    }

    public Request getRequest() {
        return request;
    }

    public Response getResponse() {
        return response;
    }

    public static class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Response {
        public int statusCode;
        public byte[] body;
        /**
         * Null unless something went wrong; HttpClient sets it for exceptions and for codes other
         * than 200.
         */
        public String error;

        public boolean isSuccess() {
            return error == null && statusCode == 200;
        }
    }
}
