package com.zenmeno.finance.a1006.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceDataTest {

    @Test
    public void aQuoteCrossesABroadcastWhole() {
        // The quote receivers read a pushed quote back with getSerializableExtra("PriceData").
        PriceData quote = new PriceData();
        quote.setPrice_code("Au100g");
        quote.setPrice_last("356.95");
        quote.setPrice_lastclose("338.00");
        quote.setP_start("2");
        quote.setLast_textcolor(0xFFFF0000);
        quote.setUdp_flag(true);
        Intent sent = new Intent("quote").putExtra("PriceData", quote);

        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        PriceData read = (PriceData) received.getSerializableExtra("PriceData");
        assertEquals("Au100g", read.getPrice_code());
        assertEquals("356.95", read.getPrice_last());
        assertEquals("338.00", read.getPrice_lastclose());
        assertEquals("2", read.getP_start());
        assertEquals(0xFFFF0000, read.getLast_textcolor());
        assertTrue(read.isUdp_flag());
    }
}
