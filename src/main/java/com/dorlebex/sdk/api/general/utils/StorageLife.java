/*
 * Lifetimes of stored data; SdkCookieManager acts only on SESSION.
 */
package com.dorlebex.sdk.api.general.utils;

public enum StorageLife { SESSION }
