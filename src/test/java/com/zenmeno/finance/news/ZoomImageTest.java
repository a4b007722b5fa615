/*
 * Opens ZoomImageActivity with an "ImgUrls" list of src/alt entries and a "CurrentUrl", then
 * checks which page the pager shows and the page number, count and alt text on it. The first test
 * passes the quoted, escaped form, and the second passes a plain array with an entry missing its
 * alt.
 */
package com.zenmeno.finance.news;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.m1010.ui.ZoomImageActivity;
import com.zenmeno.finance.m1010.view.ZoomableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ZoomImageTest {

    /**
     * Both extras are strings, and setup runs the whole start-up, so the pager is filled by the
     * time this returns.
     */
    private ZoomImageActivity open(String imgUrls, String current) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoomImageActivity.class)
                .putExtra("ImgUrls", imgUrls).putExtra("CurrentUrl", current);
        return Robolectric.buildActivity(ZoomImageActivity.class, intent).setup().get();
    }

    /** The quoted, escaped list a web page hands on opens on the tapped image, with its number and text. */
    @Test
    public void opensOnTheTappedImage() {
        // After Java unescaping, the extra is a JSON array written as a quoted string with
        // backslash-escaped inner quotes. b.png is the second entry, so the pager should open at
        // index 1.
        ZoomImageActivity screen = open("\"[{\\\"src\\\":\\\"http://x/a.png\\\",\\\"alt\\\":\\\"A\\\"},"
                + "{\\\"src\\\":\\\"http://x/b.png\\\",\\\"alt\\\":\\\"B\\\"}]\"", "http://x/b.png");
        ViewPager pager = (ViewPager) screen.findViewById(R.id.id_viewpager);
        assertEquals(1, pager.getCurrentItem());
        // Pager children are not kept in adapter order, so the page showing "2" in currPag (a
        // 1-based number) is found by its text.
        android.view.View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.view.View child = pager.getChildAt(i);
            if ("2".equals(((TextView) child.findViewById(R.id.currPag)).getText().toString())) page = child;
        }
        assertNotNull((ZoomableImageView) page.findViewById(R.id.zoom_img));
        assertEquals("2", ((TextView) page.findViewById(R.id.currPag)).getText().toString());
        assertEquals("2", ((TextView) page.findViewById(R.id.countPage)).getText().toString());
        assertEquals("B", ((TextView) page.findViewById(R.id.alt_text)).getText().toString());
    }

    /** An entry without alt ends the list: the images before it stay, the pager opens on the first. */
    @Test
    public void keepsImagesBeforeABrokenEntry() {
        // The second entry has no alt, so only "a" is kept. "c" is then not in the list, and the
        // pager stays at index 0.
        ZoomImageActivity screen = open("[{\"src\":\"a\",\"alt\":\"A\"},{\"src\":\"b\"},{\"src\":\"c\",\"alt\":\"C\"}]", "c");
        ViewPager pager = (ViewPager) screen.findViewById(R.id.id_viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }
}
