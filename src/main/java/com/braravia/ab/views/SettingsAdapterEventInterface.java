/*
 * One-method callback that SettingsAdapterEvent invokes on its registered listener.
 */
package com.braravia.ab.views;

public interface SettingsAdapterEventInterface {
    void allSettingsAlreadyRead();
}
