/*
 * Feeds DataParse K-line replies, either as JSON text or as a JSONObject, and checks the KLineBean
 * list it builds and the largest volume it records. Fields may arrive as strings or as numbers. A
 * reply that is not an array, has no data, or has an empty volume must leave a short or empty list
 * and must not throw.
 */
package com.zenmeno.finance.a0000kline.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenmeno.finance.a0000kline.chart.KLineLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataParseTest {

    @Test
    public void kLineRowsBecomeBarsInOrderWithTheLargestVolume() {
        DataParse parse = new DataParse();
        // The first row gives its values as strings and the second as numbers; both parse the same
        // way, and getVolmax keeps 300 over 120.
        parse.parseKLine("[{\"UpdateTime\":\"1700000000\",\"Open\":\"10.5\",\"Close\":\"11\",\"High\":\"11.2\",\"Low\":\"10.1\",\"Volume\":\"300\"},"
                + "{\"UpdateTime\":\"1700000060\",\"Open\":11,\"Close\":10.8,\"High\":11.5,\"Low\":10.7,\"Volume\":120}]");

        List<KLineBean> bars = parse.getKLineDatas();
        assertEquals(2, bars.size());
        assertEquals("1700000000", bars.get(0).date);
        assertEquals(10.5f, bars.get(0).open, 0f);
        assertEquals(11f, bars.get(0).close, 0f);
        assertEquals(11.2f, bars.get(0).high, 0f);
        assertEquals(10.1f, bars.get(0).low, 0f);
        assertEquals("1700000060", bars.get(1).date);
        assertEquals(10.8f, bars.get(1).close, 0f);
        assertEquals(300f, parse.getVolmax(), 0f);
    }

    @Test
    public void anAnswerThatIsNoArrayGivesNoBars() {
        // KLineLoader hands "{}" on when there is no network; KLineF then shows its no-data text.
        DataParse parse = new DataParse();
        parse.parseKLine("{}");
        assertTrue(parse.getKLineDatas().isEmpty());
    }

    @Test
    public void aRowWithAnEmptyVolumeEndsTheBarsWithoutACrash() {
        String reply = "[{\"UpdateTime\":\"1700000000\",\"Open\":10,\"Close\":11,\"High\":12,\"Low\":9,\"Volume\":5},"
                + "{\"UpdateTime\":\"1700086400\",\"Open\":11,\"Close\":12,\"High\":13,\"Low\":10,\"Volume\":\"\"}]";
        DataParse parse = new DataParse();
        // The second row's empty Volume stops parsing there, so only the first bar, with close 11,
        // is kept.
        parse.parseKLine(reply);
        assertEquals(1, parse.getKLineDatas().size());
        assertEquals(11f, parse.getKLineDatas().get(0).close, 0f);
        // KLineLoader parses the same kline.php reply after handing it on.
        new KLineLoader().parseKLineJson(reply);
    }

    @Test
    public void anAnswerWithoutDataForTheCodeGivesNoBars() throws Exception {
        DataParse parse = new DataParse();
        // Neither a missing data key nor an empty data object adds any bars.
        parse.parseKLine2(new JSONObject("{}"));
        parse.parseKLine2(new JSONObject("{\"data\":{}}"));
        assertTrue(parse.getKLineDatas().isEmpty());
    }
}
