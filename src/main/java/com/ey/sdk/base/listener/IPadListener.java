/*
 * A listener type that declares no callbacks.
 */
package com.ey.sdk.base.listener;

public interface IPadListener {
}
