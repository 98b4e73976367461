/*
 * Declares no fields or methods; instances convey meaning only by type.
 */
package com.velsavex.offline.phone.bean;

public class RestoreDataResultBean {
}
