package com.valrato.cc.base.basebean;

import java.util.List;

/**
 * One page of a list reply: a says whether more pages follow, c holds this page's rows.
 */
public class ListInfoResponse<T> {

    /**
     * False means this is the last page, so no further page is requested.
     */
    public boolean a;
    public List<T> c;
}
