/*
 * Exercises JsonParser and QuoteUtils against the StubServers quote server: quote lists, a custom
 * code selection and K-line bars are fetched through signed URLs built by the url helper, then
 * failure inputs and the colour codes set per quote field are checked. The helper needs a
 * timestamp, token and key from RequestSigner and HQ_NET, so the servers are started before each
 * test.
 */
package com.zenmeno.finance.a1006.tools;

import com.zenmeno.finance.a1006.data.HQ_NET;
import com.zenmeno.finance.a1006.data.KData;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.common.util.QuoteUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuoteDataTest {
    private final JsonParser parser = new JsonParser();

    @Before
    public void setUp() throws Exception {
        StubServers.start();
    }

    /** A quote request as the list fragments build it: signed over first + encodeTime(time) + token + md5 key. */
    private static String url(String file, String first, String params) {
        String time = RequestSigner.getTimestamp(RuntimeEnvironment.getApplication());
        String token = HQ_NET.getToken("hq");
        return HQ_NET.getDomain("hq") + file + "?excode=" + first + params + "&time=" + time + "&token=" + token
                + "&key=" + RequestSigner.sign(first + RequestSigner.encodeTime(time) + token + HQ_NET.getMd5Key("hq"));
    }

    @Test
    public void quoteListCustomListAndKLineBarsComeFromTheQuoteServer() {
        List<PriceData> gold = parser.parsePriceList(url("list.php", "WGJS", ""));
        assertEquals(4, gold.size());
        assertEquals("XAU", gold.get(0).getPrice_code());
        assertEquals("WGJS", gold.get(0).getPrice_excode());
        assertEquals("3", gold.get(1).getPrice_Decimal());
        assertTrue(Long.parseLong(gold.get(0).getPrice_quotetime()) > 1500000000L);

        // Pipes in the selection are percent-encoded as %7C, and results come back in selection
        // order.
        String selection = "WH|EURUSD,WGJS|XAU,NYMEX|CONC".replace("|", "%7C");
        List<PriceData> custom = parser.parsePriceList(url("custom.php", "custom", "&code=" + selection));
        assertEquals(3, custom.size());
        assertEquals("EURUSD", custom.get(0).getPrice_code());
        assertEquals("XAU", custom.get(1).getPrice_code());
        assertEquals("CONC", custom.get(2).getPrice_code());

        List<KData> bars = parser.parseKLineList(url("kline.php", "WGJS", "&code=XAU&type=min15"));
        assertEquals(150, bars.size());
        // min15 bars are 900 seconds apart, so 150 bars span 149 steps: last time = first time +
        // 149 * 900.
        assertEquals(Long.parseLong(bars.get(0).getK_timeLong()) + 149 * 900, Long.parseLong(bars.get(149).getK_timeLong()));
    }

    @Test
    public void failuresGiveEmptyListsNotErrors() {
        // A request with a wrong key and no token yields an empty list, not an exception.
        assertTrue(parser.parsePriceList(HQ_NET.getDomain("hq") + "list.php?excode=WGJS&time=1&key=0").isEmpty());
        // parsePriceList also accepts JSON text in place of a URL; an object with only a code
        // gives no quotes, and null gives an empty list.
        assertTrue(parser.parsePriceList("{\"code\":\"1\"}").isEmpty());
        assertTrue(parser.parsePriceList(null).isEmpty());
        // An unsupported K-line type also comes back empty.
        assertTrue(parser.parseKLineList(url("kline.php", "WGJS", "&code=XAU&type=year")).isEmpty());
    }

    @Test
    public void quotesGetColourCodesAgainstTheLastClose() {
        List<PriceData> stored = parser.parsePriceList("[{\"code\":\"XAG\",\"last\":\"16.9\",\"open\":\"17.3\","
                + "\"high\":\"17.3\",\"low\":\"16.8\",\"lastclose\":\"17.0\",\"updown\":\"-0.1\"}]");
        PriceData silver = stored.get(0);
        // Each field is coloured against lastclose 17.0: 1 when below it (last 16.9, low 16.8), 0
        // when above it (open and high 17.3), and 2 when equal.
        assertEquals(1, silver.getLast_textcolor());
        assertEquals(1, silver.getUpdown_textcolor());
        assertEquals(1, silver.getUpdownrate_bgcolor());
        assertEquals(0, silver.getOpen_textcolor());
        assertEquals(0, silver.getHigh_textcolor());
        assertEquals(1, silver.getLow_textcolor());
        // parsePriceJson updates the quote passed in and returns that same object; a flat last of
        // 17.0 turns the colours to 2.
        PriceData flat = new QuoteUtils().parsePriceJson("{\"last\":\"17.0\",\"lastclose\":\"17.0\",\"updown\":\"0\"}", silver);
        assertSame(silver, flat);
        assertEquals(2, flat.getLast_textcolor());
        assertEquals(2, flat.getUpdown_textcolor());
        // Text that is not JSON with no quote to update gives null.
        assertNull(new QuoteUtils().parsePriceJson("newstitle", null));
    }
}
