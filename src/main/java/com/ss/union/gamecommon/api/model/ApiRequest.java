package com.ss.union.gamecommon.api.model;

import java.util.Map;

/**
 * A request of BaseGameApi: sent as a form POST unless its method is "get".
 */
public class ApiRequest {
    public String url;
    /**
     * The builder never changes method, so a built request stays a POST; params stays null if
     * never set.
     */
    public String method = "post";
    public Map<String, String> params;

    public static class Builder {
        private final ApiRequest request = new ApiRequest();

        public Builder setUrl(String url) {
            request.url = url;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            request.params = params;
            return this;
        }

        public ApiRequest build() {
            return request;
        }
    }
}
