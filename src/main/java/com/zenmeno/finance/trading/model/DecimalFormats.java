/*
 * Shared formats that always print a fixed number of decimal places, from 0 to 4; for example
 * FORMAT_2 prints 1.5 as "1.50".
 */
package com.zenmeno.finance.trading.model;

import java.text.DecimalFormat;

public class DecimalFormats {
    public static final DecimalFormat FORMAT_4 = new DecimalFormat(
            "0.0000");
    public static final DecimalFormat FORMAT_3 = new DecimalFormat("0.000");
    public static final DecimalFormat FORMAT_2 = new DecimalFormat("0.00");
    public static final DecimalFormat FORMAT_1 = new DecimalFormat("0.0");
    public static final DecimalFormat FORMAT_0 = new DecimalFormat("0");
}
