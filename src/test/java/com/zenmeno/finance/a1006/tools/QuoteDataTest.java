package com.zenmeno.finance.a1006.tools;

import com.zenmeno.finance.a1006.data.HQ_NET;
import com.zenmeno.finance.a1006.data.KData;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.common.util.QuoteUtils;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuoteDataTest {
    private final String domain = HQ_NET.getDomain("hq");
    private final String query = "&time=1528000000&token=" + HQ_NET.getToken("hq") + "&key=k";

    @Before
    public void setUp() throws Exception {
        StubServers.start();
    }

    @Test
    public void quoteListCustomListAndKLineBarsComeFromTheQuoteServer() {
        JsonParser parser = new JsonParser();
        List<PriceData> gold = parser.parsePriceList(domain + "list.php?excode=WGJS" + query);
        assertEquals(4, gold.size());
        assertEquals("XAU", gold.get(0).getPrice_code());
        assertEquals("WGJS", gold.get(0).getPrice_excode());
        assertEquals("3", gold.get(1).getPrice_Decimal());
        assertTrue(Long.parseLong(gold.get(0).getPrice_quotetime()) > 1500000000L);

        String selection = "WH|EURUSD,WGJS|XAU,NYMEX|CONC".replace("|", "%7C");
        List<PriceData> custom = parser.parsePriceList(domain + "custom.php?excode=custom&code=" + selection + query);
        assertEquals(3, custom.size());
        assertEquals("EURUSD", custom.get(0).getPrice_code());
        assertEquals("XAU", custom.get(1).getPrice_code());
        assertEquals("CONC", custom.get(2).getPrice_code());

        List<KData> bars = parser.parseKLineList(domain + "kline.php?excode=WGJS&code=XAU&type=min15" + query);
        assertEquals(150, bars.size());
        long first = Long.parseLong(bars.get(0).getK_timeLong());
        assertEquals(first + 149 * 900, Long.parseLong(bars.get(149).getK_timeLong()));
        float high = Float.parseFloat(bars.get(10).getK_high());
        assertTrue(high >= Float.parseFloat(bars.get(10).getK_low()));
    }

    @Test
    public void failuresGiveEmptyListsNotErrors() {
        JsonParser parser = new JsonParser();
        assertTrue(parser.parsePriceList(domain + "nothing.php?excode=WGJS" + query).isEmpty());
        assertTrue(parser.parsePriceList("{\"code\":\"1\"}").isEmpty());
        assertTrue(parser.parsePriceList(null).isEmpty());
        assertTrue(parser.parseKLineList(domain + "kline.php?excode=WGJS&code=XAU&type=year" + query).isEmpty());
    }

    @Test
    public void quotesGetColourCodesAgainstTheLastClose() {
        List<PriceData> stored = new JsonParser().parsePriceList("[{\"code\":\"XAG\",\"last\":\"16.9\",\"open\":\"17.3\","
                + "\"high\":\"17.3\",\"low\":\"16.8\",\"lastclose\":\"17.0\",\"updown\":\"-0.1\"}]");
        PriceData silver = stored.get(0);
        assertEquals(1, silver.getLast_textcolor());
        assertEquals(1, silver.getUpdown_textcolor());
        assertEquals(1, silver.getUpdownrate_bgcolor());
        assertEquals(0, silver.getOpen_textcolor());
        assertEquals(0, silver.getHigh_textcolor());
        assertEquals(1, silver.getLow_textcolor());
        PriceData flat = new QuoteUtils().parsePriceJson("{\"last\":\"17.0\",\"lastclose\":\"17.0\",\"updown\":\"0\"}", silver);
        assertSame(silver, flat);
        assertEquals(2, flat.getLast_textcolor());
        assertEquals(2, flat.getUpdown_textcolor());
        assertNull(new QuoteUtils().parsePriceJson("newstitle", null));
    }
}
