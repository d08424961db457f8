/*
 * The answer to the status request: a development flag and a language value.
 */
package com.solvador.toomics.lezhin.entity;

public class RequestStatusReponse extends BaseResponse<RequestStatusReponse.Status> {

    public static class Status {
        /**
         * Boxed, so getDevelopment returns null when the field is absent.
         */
        private Boolean development;
        private String language;

        public Boolean getDevelopment() {
            return development;
        }

        public String getLanguage() {
            return language;
        }
    }
}
