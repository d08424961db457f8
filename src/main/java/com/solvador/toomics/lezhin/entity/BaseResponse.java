/*
 * The envelope that answers are read into; getData is null when the answer has no data.
 */
package com.solvador.toomics.lezhin.entity;

/**
 * The API wraps every answer in a "data" field.
 */
public class BaseResponse<T> {
    private T data;

    public T getData() {
        return data;
    }
}
