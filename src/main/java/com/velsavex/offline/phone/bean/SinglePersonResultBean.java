/*
 * Holds one public int result field, 0 until a caller assigns it.
 */
package com.velsavex.offline.phone.bean;

public class SinglePersonResultBean {

    public int result;
}
