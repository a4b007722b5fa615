package com.zenmeno.stub;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in quote server state: the instruments of stubs/data/quote (exchanges.csv, instruments.csv), whose prices
 * move on every tick(), and the quote, K-line and intraday JSON built from them.
 * <p>
 * Quote object (list.php / custom.php items and UDP quote pushes), every value a string:
 * code, name, excode, decimal, last, open, high, low, lastclose, updown, updownrate (no "%"),
 * quotetime (epoch seconds), volume, average, p_start, p_middle, p_end, p_draw.
 * K-line bar (kline.php, time.php): UpdateTime (epoch seconds), Open, Close, High, Low, Volume, Average.
 */
public class QuoteBook {
    static final TimeZone MARKET_ZONE = TimeZone.getTimeZone("GMT+8");

    /** One instrument and its state for the current session. */
    public static class Instrument {
        public final String excode, code, name;
        public final int decimal;
        public final double lastClose;
        final String[] session;
        double open, high, low, last, average, volume;
        long time;
        int ticks;

        Instrument(String excode, String code, String name, int decimal, double lastClose, String[] session, Random r) {
            this.excode = excode;
            this.code = code;
            this.name = name;
            this.decimal = decimal;
            this.lastClose = lastClose;
            this.session = session;
            open = round(lastClose * (1 + r.nextGaussian() * 0.004));
            last = round(open * (1 + r.nextGaussian() * 0.004));
            high = round(Math.max(open, last) * (1 + Math.abs(r.nextGaussian()) * 0.002));
            low = round(Math.min(open, last) * (1 - Math.abs(r.nextGaussian()) * 0.002));
            average = round((open + high + low + last) / 4);
            volume = 1000 + r.nextInt(50000);
            time = System.currentTimeMillis() / 1000;
            ticks = 1;
        }

        double round(double v) {
            return new BigDecimal(v).setScale(decimal, RoundingMode.HALF_UP).doubleValue();
        }

        String fmt(double v) {
            return new BigDecimal(v).setScale(decimal, RoundingMode.HALF_UP).toPlainString();
        }

        synchronized void move(Random r, long now) {
            double unit = Math.pow(10, -decimal);
            double step = Math.max(unit, Math.abs(r.nextGaussian()) * last * 0.0006);
            last = Math.max(unit, round(last + (r.nextBoolean() ? step : -step)));
            high = Math.max(high, last);
            low = Math.min(low, last);
            average = round(average + (last - average) / ++ticks);
            volume += 1 + r.nextInt(200);
            time = Math.max(now, time + 1);
        }

        public synchronized double last() {
            return last;
        }

        /** The quote object of this instrument as the server sends it. */
        public synchronized String json() {
            double updown = last - lastClose;
            String rate = new BigDecimal(lastClose == 0 ? 0 : updown / lastClose * 100).setScale(2, RoundingMode.HALF_UP).toPlainString();
            StringBuilder b = new StringBuilder("{");
            field(b, "code", code).append(',');
            field(b, "name", name).append(',');
            field(b, "excode", excode).append(',');
            field(b, "decimal", String.valueOf(decimal)).append(',');
            field(b, "last", fmt(last)).append(',');
            field(b, "open", fmt(open)).append(',');
            field(b, "high", fmt(high)).append(',');
            field(b, "low", fmt(low)).append(',');
            field(b, "lastclose", fmt(lastClose)).append(',');
            field(b, "updown", fmt(updown)).append(',');
            field(b, "updownrate", rate).append(',');
            field(b, "quotetime", String.valueOf(time)).append(',');
            field(b, "volume", String.valueOf((long) volume)).append(',');
            field(b, "average", fmt(average)).append(',');
            field(b, "p_start", session[0]).append(',');
            field(b, "p_middle", session[1]).append(',');
            field(b, "p_end", session[2]).append(',');
            field(b, "p_draw", session[3]);
            return b.append('}').toString();
        }
    }

    private final Map<String, Instrument> byCode = new LinkedHashMap<>();
    private final Map<String, List<Instrument>> byExchange = new LinkedHashMap<>();
    private final Random random = new Random(20180601L);

    public QuoteBook(File dir) throws IOException {
        Map<String, String[]> sessions = new HashMap<>();
        for (String[] row : csv(new File(dir, "exchanges.csv"))) {
            sessions.put(row[0], new String[] {row[1], row[2], row[3], row[4]});
        }
        for (String[] row : csv(new File(dir, "instruments.csv"))) {
            String[] session = sessions.containsKey(row[0]) ? sessions.get(row[0]) : new String[] {"06:00", "18:00", "06:00", "288"};
            Instrument in = new Instrument(row[0], row[1], row[2], Integer.parseInt(row[3]), Double.parseDouble(row[4]), session, random);
            byCode.put(in.code, in);
            List<Instrument> list = byExchange.get(in.excode);
            if (list == null) byExchange.put(in.excode, list = new ArrayList<>());
            list.add(in);
        }
    }

    private static List<String[]> csv(File file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) rows.add(line.trim().split(","));
        }
        return rows;
    }

    /** The instruments of one exchange, in file order (empty for an unknown exchange). */
    public List<Instrument> exchange(String excode) {
        List<Instrument> list = excode == null ? null : byExchange.get(excode.toUpperCase());
        return list == null ? new ArrayList<Instrument>() : list;
    }

    public Instrument find(String code) {
        return code == null ? null : byCode.get(code);
    }

    /** Moves every price one step; returns the instruments that moved. */
    public synchronized List<Instrument> tick() {
        long now = System.currentTimeMillis() / 1000;
        List<Instrument> moved = new ArrayList<>(byCode.values());
        for (Instrument in : moved) in.move(random, now);
        return moved;
    }

    /**
     * The instruments a UDP subscription names. Entries are separated by ',' and each is "EX|CODE" (one instrument)
     * or tokens joined by '|', each an exchange key (all its instruments) or an instrument code.
     */
    public Set<Instrument> select(String subscription) {
        Set<Instrument> set = new LinkedHashSet<>();
        if (subscription == null) return set;
        for (String entry : subscription.split(",")) {
            String[] parts = entry.trim().split("\\|");
            Instrument pair = parts.length == 2 ? find(parts[1]) : null;
            if (pair != null && pair.excode.equals(parts[0])) {
                set.add(pair);
                continue;
            }
            for (String token : parts) {
                if (byExchange.containsKey(token)) set.addAll(byExchange.get(token));
                else if (find(token) != null) set.add(find(token));
            }
        }
        return set;
    }

    /** Bar length in seconds of a kline.php type; 0 for "month" (calendar months), -1 for an unknown type. */
    static long periodSeconds(String type) {
        if (type == null) return -1;
        switch (type) {
            case "min1": return 60;
            case "min5": return 300;
            case "min15": return 900;
            case "min30": return 1800;
            case "min60": return 3600;
            case "hr2": return 7200;
            case "hr4": return 14400;
            case "day": return 86400;
            case "week": return 7 * 86400;
            case "month": return 0;
            default: return -1;
        }
    }

    /**
     * K-line bars, oldest first, stepping by the period, the newest one holding the current price (minute and hour bars
     * dated by the end of their period, day, week and month bars by their start). For "day" the
     * bar before the newest closes at the instrument's last close. Returns null for an unknown type.
     */
    public String kline(Instrument in, String type, int count) {
        long step = periodSeconds(type);
        if (step < 0) return null;
        long now = System.currentTimeMillis() / 1000;
        long offset = MARKET_ZONE.getRawOffset() / 1000;
        long[] times = new long[count];
        if (step == 0) {
            Calendar c = Calendar.getInstance(MARKET_ZONE);
            c.setTimeInMillis(now * 1000);
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            for (int i = count - 1; i >= 0; i--) {
                times[i] = c.getTimeInMillis() / 1000;
                c.add(Calendar.MONTH, -1);
            }
        } else {
            long base = step == 7 * 86400 ? 4 * 86400 : 0; // weeks start on Monday (1970-01-05 was a Monday)
            long newest = Math.floorDiv(now + offset - base, step) * step + base - offset;
            if (step < 86400) newest += step; // minute and hour bars are dated by their end, as KLineF reads them
            for (int i = 0; i < count; i++) times[i] = newest - (count - 1 - i) * step;
        }
        double volatility = Math.min(0.05, 0.0015 * Math.sqrt((step == 0 ? 30 * 86400 : step) / 300.0));
        return bars(in, times, volatility, "day".equals(type));
    }

    /** Intraday points of the current session, 300 s apart, oldest first. */
    public String intraday(Instrument in) {
        long now = System.currentTimeMillis() / 1000;
        String[] hm = in.session[0].split(":");
        Calendar c = Calendar.getInstance(MARKET_ZONE);
        c.setTimeInMillis(now * 1000);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        c.set(Calendar.SECOND, 0);
        if (c.getTimeInMillis() / 1000 > now) c.add(Calendar.DAY_OF_MONTH, -1);
        long start = c.getTimeInMillis() / 1000;
        int count = (int) Math.min(Long.parseLong(in.session[3]), (now - start) / 300 + 1);
        long[] times = new long[count];
        for (int i = 0; i < count; i++) times[i] = start + i * 300L;
        return bars(in, times, 0.0012, false);
    }

    private String bars(Instrument in, long[] times, double volatility, boolean closeAtLastClose) {
        int n = times.length;
        double[] open = new double[n], close = new double[n], high = new double[n], low = new double[n];
        long[] volume = new long[n];
        double last, firstOpen;
        synchronized (in) {
            last = in.last;
            firstOpen = in.open;
        }
        for (int i = n - 1; i >= 0; i--) {
            Random r = new Random((in.code + "/" + times[i]).hashCode() * 31L + n);
            if (i == n - 1) close[i] = last;
            else if (i == n - 2 && closeAtLastClose) close[i] = in.lastClose;
            else close[i] = in.round(open[i + 1] * (1 + r.nextGaussian() * volatility * 0.3));
            open[i] = i == n - 1 && closeAtLastClose ? firstOpen : in.round(close[i] / (1 + r.nextGaussian() * volatility));
            high[i] = in.round(Math.max(open[i], close[i]) * (1 + Math.abs(r.nextGaussian()) * volatility * 0.5));
            low[i] = in.round(Math.min(open[i], close[i]) * (1 - Math.abs(r.nextGaussian()) * volatility * 0.5));
            volume[i] = 100 + r.nextInt(5000);
        }
        StringBuilder b = new StringBuilder("[");
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += close[i];
            if (i > 0) b.append(',');
            b.append('{');
            field(b, "UpdateTime", String.valueOf(times[i])).append(',');
            field(b, "Open", in.fmt(open[i])).append(',');
            field(b, "Close", in.fmt(close[i])).append(',');
            field(b, "High", in.fmt(high[i])).append(',');
            field(b, "Low", in.fmt(low[i])).append(',');
            field(b, "Volume", String.valueOf(volume[i])).append(',');
            field(b, "Average", in.fmt(sum / (i + 1))).append('}');
        }
        return b.append(']').toString();
    }

    static StringBuilder field(StringBuilder b, String name, String value) {
        return b.append('"').append(name).append("\":\"").append(escape(value)).append('"');
    }

    /** JSON string escaping of a value. */
    public static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.toString();
    }
}
