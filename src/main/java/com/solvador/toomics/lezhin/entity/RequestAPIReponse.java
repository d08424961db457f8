/*
 * The answer to the endpoint request: data holds the Android and iOS endpoint URLs, still encoded.
 */
package com.solvador.toomics.lezhin.entity;

/**
 * The endpoints, each Base64 (NO_WRAP) of a UTF-8 URL.
 */
public class RequestAPIReponse extends BaseResponse<RequestAPIReponse.EndPoint> {

    /**
     * Filled from the answer's data object; either field is null when the answer lacks it.
     */
    public static class EndPoint {
        private String endPoint;
        private String endPointIOS;

        public String getEndPoint() {
            return endPoint;
        }

        public String getEndPointIOS() {
            return endPointIOS;
        }
    }
}
