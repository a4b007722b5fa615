/*
 * Maps an event's country code to a flag drawable in two steps, code to country key and key to
 * flag id. Both maps are filled once in the constructor through add. Rows look up the key first
 * and fall back to a default flag when the code is not listed.
 */
package com.zenmeno.finance.m1006.model;

import com.zenmeno.finance.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Country flags of the calendar rows: the country code an event carries (its currency) gives a
 * country key, and the key gives the flag drawable. A code not listed has no flag of its own.
 */
public class CalendarCache {
    private final Map<String, String> codeMap = new HashMap<String, String>();
    private final Map<String, Integer> flagMap = new HashMap<String, Integer>();

    public CalendarCache() {
        add("USD", "usa", R.drawable.flag_usa);
        add("EUR", "euro", R.drawable.flag_euro);
        add("JPY", "japan", R.drawable.flag_japan);
        add("GBP", "uk", R.drawable.flag_uk);
        add("CNY", "china", R.drawable.flag_china);
        add("AUD", "australia", R.drawable.flag_australia);
    }

    private void add(String code, String key, int flag) {
        codeMap.put(code, key);
        flagMap.put(key, flag);
    }

    /** Country code -> country key. */
    public Map<String, String> getCodeMap() {
        // Returns the live map, not a copy, so a caller's change shows in every later lookup.
        return codeMap;
    }

    /** Country key -> flag drawable id. */
    public Map<String, Integer> getFlagMap() {
        return flagMap;
    }
}
