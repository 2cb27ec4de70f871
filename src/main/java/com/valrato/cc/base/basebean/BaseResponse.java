package com.valrato.cc.base.basebean;

/**
 * A server reply around its data: a is the status code (200 when the request succeeded), d the
 * data itself.
 */
public class BaseResponse<T> {

    /**
     * Only a value of 200 marks success; d holds the payload.
     */
    public int a;
    public T d;
}
