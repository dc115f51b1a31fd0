/*
 * Has no fields; only its type carries meaning to subscribers.
 */
package com.fenbevo.indo.java.common.event;

public class LogoutEvent {
}
