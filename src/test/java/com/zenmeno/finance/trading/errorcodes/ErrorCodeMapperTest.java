/*
 * Checks translateErrorCode: listed codes become their message, while unlisted ones such as -1035
 * and positive 1000 come back unchanged, and null gives an empty string.
 */
package com.zenmeno.finance.trading.errorcodes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorCodeMapperTest {

    @Test
    public void knownCodesGetTheirMessageOthersStayAsTheyCame() {
        ErrorCodeMapper mapper = new ErrorCodeMapper();
        assertEquals("手数不合法", mapper.translateErrorCode("-1000"));
        assertEquals("您的交易金额不足", mapper.translateErrorCode("-1008"));
        assertEquals("账户被删除", mapper.translateErrorCode("-1034"));
        assertEquals("-1035", mapper.translateErrorCode("-1035"));
        assertEquals("1000", mapper.translateErrorCode("1000"));
        assertEquals("", mapper.translateErrorCode(null));
    }
}
