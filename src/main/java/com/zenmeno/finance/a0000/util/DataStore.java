package com.zenmeno.finance.a0000.util;

/**
 * Held by the quote-list tab; the tab only creates it, so it has no members of its own.
 */
public class DataStore {
}
