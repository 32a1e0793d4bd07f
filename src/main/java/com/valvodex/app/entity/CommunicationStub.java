/*
 * Callback that MYLayout invokes on a down touch while its menu shows.
 */
package com.valvodex.app.entity;

public interface CommunicationStub {
    void dometh();
}
