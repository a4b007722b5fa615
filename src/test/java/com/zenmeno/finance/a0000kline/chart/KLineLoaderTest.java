package com.zenmeno.finance.a0000kline.chart;

import static org.junit.Assert.assertEquals;

import com.zenmeno.finance.a0000kline.bean.DataParse;
import com.zenmeno.finance.a0000kline.bean.KLineBean;
import com.zenmeno.finance.a0000kline.listener.TextCallback;
import com.zenmeno.finance.testing.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class KLineLoaderTest {

    private String answer;

    @Test
    public void fifteenMinuteBarsOfAnInstrumentComeFromTheQuoteServer() throws Exception {
        StubServers.start();
        new KLineLoader().requestKLine("hq", "WGJS", "XAU", "min15", RuntimeEnvironment.getApplication(), new TextCallback() {
            @Override
            public void onResult(String text) {
                answer = text;
            }
        });
        StubServers.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer != null;
            }
        });

        // What KLineF does with the answer.
        DataParse parse = new DataParse();
        parse.parseKLine(answer);
        List<KLineBean> bars = parse.getKLineDatas();
        assertEquals(150, bars.size());
        long first = Long.parseLong(bars.get(0).date);
        assertEquals(first + 149 * 900, Long.parseLong(bars.get(149).date));
    }
}
