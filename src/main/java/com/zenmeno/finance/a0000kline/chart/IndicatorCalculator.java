/*
 * Computes technical indicators from a list of K-line bars, reading only their close, high and low
 * fields. Each static method is independent: it takes the whole list, shares no state with the
 * others, and returns a float[rows][size] array whose columns line up with the bar indices. Bars
 * too early for a full window mostly stay at 0, the array default. Every indicator fills its
 * leading window first, then slides it forward by adding the newest bar and removing the oldest.
 */
package com.zenmeno.finance.a0000kline.chart;

import com.zenmeno.finance.a0000kline.bean.KLineBean;

import java.util.List;

/**
 * 指标计算器
 */
public class IndicatorCalculator {

    // 计算 MACD(12,26,9)
    public static float[][] calcMacd(List<KLineBean> klineBeans) {
        // ff[0] = DIFF
        // ff[1] = DEA
        // ff[2] = MACD
        int[] params = {12,26,9};
        float[][] ff = new float[3][klineBeans.size()];
        // stores[0] and stores[1] sum the first 12 and 26 closes to seed the two EMAs with simple
        // averages; stores[2] sums the first nine DIFF values to seed DEA.
        float[] stores = new float[]{0,0,0};
        // The EMA multipliers are 2/(N+1): 2/13 ≈ 0.1538 for the short EMA and 2/27 ≈ 0.0741 for
        // the long one; the DEA update below uses a fixed 0.2, which equals 2/(9+1).
        float[] pp = new float[]{2f/(params[0]+1),2f/(params[1]+1),2f/(params[2]+1)};
        float emaS = 0, emaL = 0;
        for(int i=0; i<klineBeans.size(); i++) {
            float c = klineBeans.get(i).close;
            if(i < params[0]) {
                stores[0] += c;
                // emaS stays 0 until index 11, where it becomes the mean of closes 0..11; from
                // index 12 each close pulls it by 2/13 of the gap, e.g. emaS 10 and close 11.3
                // give 10.2.
                emaS = (i == params[0]-1) ? (stores[0]/params[0]) : 0.0f;
            } else {
                emaS += (c - emaS) * pp[0];
            }
            if(i < params[1]) {
                stores[1] += c;
                emaL = (i == params[1]-1) ? (stores[1]/params[1]) : 0.0f;
            } else {
                emaL += (c - emaL) * pp[1];
            }
            // DIFF is written only from index 26, one bar after the long EMA is seeded at 25;
            // earlier entries stay 0.
            ff[0][i] = (i >= params[0]-1 && i >= params[1]) ? (emaS - emaL) : 0.0f;
            // Since DIFF is nonzero only from index 26, the sum at index 34 covers exactly the
            // nine DIFFs at 26..34, and their mean seeds DEA; DEA stays 0 below index 34.
            if(i < params[1]+params[2]) {
                stores[2] += ff[0][i];
                ff[1][i] = (i == params[1]+params[2]-1) ? (stores[2]/params[2]) : 0.0f;
            } else {
                ff[1][i] = (ff[0][i] - ff[1][i-1]) * 0.2f + ff[1][i-1];
            }
            // Because DEA is 0 before index 34, MACD there equals twice DIFF.
            ff[2][i] = 2 * (ff[0][i] - ff[1][i]);
        }
        return ff;
    }

    // 计算 RSI(6,12,24)
    public static float[][] calcRsi(List<KLineBean> klineBeans) {
        int[] params = {6,12,24};
        float[][] rsis = new float[3][klineBeans.size()];
        float[] depRaises = new float[]{0,0,0};
        float[] depFalls = new float[]{0,0,0};
        // For each period p that fits the list, sums the rises and falls of the first p−1
        // close-to-close changes and writes the first RSI at index p−1. The loop stops at the
        // first period that doesn't fit, and the longer periods after it can't fit either. A tie
        // counts as a fall of 0.
        for(int i = 0; i < 3 && klineBeans.size() >= params[i]; i++) {
            for(int j = 1; j < params[i]; j++) {
                if(klineBeans.get(j).close > klineBeans.get(j-1).close) {
                    depRaises[i] += klineBeans.get(j).close - klineBeans.get(j-1).close;
                } else {
                    depFalls[i] += klineBeans.get(j-1).close - klineBeans.get(j).close;
                }
            }
            if((depRaises[i] + depFalls[i]) == 0) {
                rsis[i][params[i] - 1] = 50f;
            } else {
                // Example: rises totalling 3 and falls totalling 1 give 3/(3+1)*100 = 75.
                rsis[i][params[i] - 1] = (depRaises[i] / (depRaises[i] + depFalls[i])) * 100.0f;
            }
        }
        // These hold the oldest change in each window; it is subtracted at the start of the next
        // step so that each sum slides by one change.
        float[] delRaises = new float[]{0,0,0};
        float[] delFalls = new float[]{0,0,0};
        for(int j = 1; j < klineBeans.size(); j++) {
            for(int i = 0; i < 3; i++) {
                // From j = p onward, each step drops the oldest change and adds change j, so the
                // window holds exactly p changes.
                if(j < params[i]) continue;
                if(j >= klineBeans.size()) continue;
                depRaises[i] -= delRaises[i];
                depFalls[i] -= delFalls[i];
                if(klineBeans.get(j).close > klineBeans.get(j-1).close) {
                    depRaises[i] += klineBeans.get(j).close - klineBeans.get(j-1).close;
                } else {
                    depFalls[i] += klineBeans.get(j-1).close - klineBeans.get(j).close;
                }
                if((depRaises[i] + depFalls[i]) == 0) {
                    // When the window has no movement at all, the previous RSI is carried forward.
                    rsis[i][j] = rsis[i][j-1];
                } else {
                    rsis[i][j] = (depRaises[i] / (depRaises[i] + depFalls[i])) * 100.0f;
                }
                delRaises[i] = 0;
                delFalls[i] = 0;
                // Records change j−p+1 (close j−p+1 against close j−p), the oldest one in the
                // current window, for removal on the next step.
                if(klineBeans.get(j-params[i]+1).close > klineBeans.get(j-params[i]).close) {
                    delRaises[i] = klineBeans.get(j-params[i]+1).close - klineBeans.get(j-params[i]).close;
                } else {
                    delFalls[i] = klineBeans.get(j-params[i]).close - klineBeans.get(j-params[i]+1).close;
                }
            }
        }
        return rsis;
    }

    // 计算 BOLL(26,2)
    public static float[][] calcBoll(List<KLineBean> klineBeans) {
        int[] params = {26, 2};
        float[][] boll = new float[3][klineBeans.size()];
        float[] mbs = boll[0];
        float[] ubs = boll[1];
        float[] lbs = boll[2];
        for(int i=0; i < klineBeans.size(); i++) {
            float ma;
            // The middle line is the 26-bar simple average of closes ending at i; indices 0..24
            // stay 0.
            if (i >= params[0]-1) {
                // 以 i 为结尾的 params[0] 个收盘价的平均值
                float sum = 0;
                for (int j = 0; j < params[0]; j++) {
                    sum += klineBeans.get(i - j).close;
                }
                ma = sum / params[0];
            } else {
                ma = 0.0f;
            }
            mbs[i] = ma;
        }
        float temp = 0;
        // Pre-sums the squared deviations for indices 25..49 (25 terms). Each deviation is
        // measured from that bar's own middle value, not the current one.
        for(int i=params[0]-1; i < params[0]+params[0]-2 && i < klineBeans.size(); i++) {
            temp += (klineBeans.get(i).close - mbs[i])*(klineBeans.get(i).close - mbs[i]);
        }
        float prev = 0;
        // From index 50 the window holds 26 squared deviations. At i = 50, prev is still 0, so
        // indices 25..50 are summed; each later step removes the one stored in prev. The bands
        // stay 0 below index 50.
        for(int i = params[0]+params[0]-2; i < klineBeans.size(); i++) {
            temp = temp - prev + (klineBeans.get(i).close - mbs[i])*(klineBeans.get(i).close - mbs[i]);
            // The band half-width is 2·sqrt(sum/26); e.g. a sum of 104 gives 2·sqrt(4) = 4, so a
            // middle value of 50 gives bands at 54 and 46.
            float stdev = params[1]*(float)Math.sqrt(temp / params[0]);
            ubs[i] = mbs[i] + stdev;
            lbs[i] = mbs[i] - stdev;
            // prev keeps the squared deviation of bar i−25, the oldest in this window, to be
            // subtracted on the next step.
            float accum = klineBeans.get(i-params[0]+1).close - mbs[i-params[0]+1];
            prev = accum * accum;
        }
        return boll;
    }

    // 计算 KDJ
    public static float[][] calcKdj(List<KLineBean> klineBeans) {
        int[] kdParams = {9,3,3};
        float[][] kdjDatas = new float[3][klineBeans.size()];
        int n = kdParams[0];
        int m1 = kdParams[1];
        int m2 = kdParams[2];
        float[] k = kdjDatas[0];
        float[] d = kdjDatas[1];
        float[] j = kdjDatas[2];
        // With fewer than 9 bars, all three rows are returned as zeros.
        if(klineBeans.size() < n) {
            return kdjDatas;
        }
        if(m1 <= 0) {
            m1 = 3;
        }
        if(m2 <= 0) {
            m2 = 3;
        }
        // Takes the highest high and lowest low over bars 0..8 for the first RSV, measured at the
        // close of bar 8; a flat range gives 50.
        float highn = klineBeans.get(0).high;
        float lown = klineBeans.get(0).low;
        int preIndex = n-1;
        int curIndex = n-1;
        for(int i = n-1; i >= 0; i--) {
            if(i < klineBeans.size()) {
                if(highn < klineBeans.get(i).high) {
                    highn = klineBeans.get(i).high;
                }
                if(lown > klineBeans.get(i).low) {
                    lown = klineBeans.get(i).low;
                }
            }
        }
        float rsv;
        if(highn <= lown){
            rsv = 50.00f;
        } else {
            rsv = (klineBeans.get(curIndex).close - lown) / (highn - lown) * 100.0f;
        }
        k[curIndex] = rsv;
        d[curIndex] = rsv;
        j[curIndex] = rsv;
        // Clears indices 0..8 of all three rows, including index 8 just written, so the smoothing
        // from bar 9 starts from K and D of 0.
        for(int i = 0; i < n; i++) {
            k[i] = 0.0f;
            d[i] = 0.0f;
            j[i] = 0.0f;
        }
        // 上一个有效 RSV，区间无波动时沿用
        float prevRsv = rsv;
        for(int m = n; m < klineBeans.size(); m++) {
            curIndex = m;
            preIndex = m-1;
            highn = klineBeans.get(curIndex).high;
            lown = klineBeans.get(curIndex).low;
            // Scans back over bars m−8..m, so each RSV uses a nine-bar high and low.
            for(int i = curIndex-1; i > curIndex-n; i--) {
                if(highn < klineBeans.get(i).high) {
                    highn = klineBeans.get(i).high;
                }
                if(lown > klineBeans.get(i).low) {
                    lown = klineBeans.get(i).low;
                }
            }
            // A flat window reuses prevRsv. Otherwise prevRsv is set to the RSV being replaced
            // before rsv takes the new value.
            if(highn <= lown){
                rsv = prevRsv;
            } else {
                float newRsv = 100.0f * ((klineBeans.get(curIndex).close - lown) / (highn - lown));
                prevRsv = rsv;
                rsv = newRsv;
            }
            // K = 2/3 of the previous K plus 1/3 of RSV, D = 1/3 of K plus 2/3 of the previous D,
            // and J = 3K − 2D. Example: previous K and D of 0 with RSV 60 give K 20, D ≈ 6.67 and
            // J ≈ 46.67.
            k[curIndex] = k[preIndex] * (m1 - 1)/m1 + rsv / m1;
            d[curIndex] = k[curIndex] / m2 + d[preIndex] * (m2 - 1)/m2;
            j[curIndex] = 3 * k[curIndex] - 2 * d[curIndex];
        }
        return kdjDatas;
    }

    // 计算 CCI
    public static float[][] calcCci(List<KLineBean> klineBeans) {
        int[] cciParams = {14};
        // Row 0 holds CCI and row 1 holds the 14-bar mean of the typical price (high+low+close)/3.
        float[][] cciData = new float[2][klineBeans.size()];
        float[] cci = cciData[0];
        float[] ma = cciData[1];
        int n = cciParams[0];
        double tp;
        cci[0] = 0.0f;
        if(n > klineBeans.size()) {
            return cciData;
        }
        double totalTp = 0.0f;
        // totalTp starts with the typical prices of bars 0..12, so adding bar 13 completes the
        // first 14-bar window.
        for (int i = 0; i < n-1; i++) {
            tp = (klineBeans.get(i).high + klineBeans.get(i).low + klineBeans.get(i).close) / 3.0f;
            totalTp += tp;
        }
        float p = 0.0f;
        for (int i = n-1; i < klineBeans.size(); i++) {
            tp = (klineBeans.get(i).high + klineBeans.get(i).low + klineBeans.get(i).close) / 3.0f;
            // p is the typical price of the bar that left the window (0 on the first pass), so
            // totalTp covers bars i−13..i.
            totalTp = totalTp - p + tp;
            ma[i] = (float) (totalTp / n);
            p = (klineBeans.get(i-n+1).high + klineBeans.get(i-n+1).low + klineBeans.get(i-n+1).close) / 3.0f;
        }
        double md;
        cci[n-2] = 0.0f;
        for (int i = n-1; i < klineBeans.size(); i++) {
            md = 0.0f;
            // md sums the absolute deviations from this bar's mean; dividing by n in the formula
            // below turns it into the mean deviation.
            for (int j = i-n+1; j <= i; j++) {
                tp = (klineBeans.get(j).high + klineBeans.get(j).low + klineBeans.get(j).close) / 3.0f;
                md += Math.abs((float) tp - ma[i]);
            }
            if (md == 0) {
                // With no deviation, the previous CCI is carried; for index 13 that is cci[12],
                // which is 0.
                cci[i] = cci[i-1];
            } else {
                tp = (klineBeans.get(i).high + klineBeans.get(i).low + klineBeans.get(i).close) / 3.0f;
                // CCI = (TP − MA)/(0.015 × mean deviation); e.g. TP 103, MA 100 and a mean
                // deviation of 2 give 3/0.03 = 100.
                cci[i] = (float) (((float) tp - ma[i]) / (md * 0.015 / n));
            }
        }
        return cciData;
    }

    // 计算 PSY
    public static float[][] calcPsy(List<KLineBean> klineBeans) {
        int[] params = {12,24};
        float[][] psy = new float[1][klineBeans.size()];
        double temp = 0;
        // Counts the rising closes among changes 1..11.
        for (int i = 1; i < params[0] && i < klineBeans.size(); i++) {
            if (klineBeans.get(i).close > klineBeans.get(i - 1).close) {
                temp++;
            }
        }
        // At each index from 12, adding change i makes the count cover 12 changes; change i−11 is
        // then removed before the next bar. Indices 0..11 stay 0.
        for (int i = params[0]; i < klineBeans.size(); i++) {
            if(klineBeans.get(i).close > klineBeans.get(i-1).close) {
                temp++;
            }
            // Example: 7 rises out of 12 changes give 7/12*100 ≈ 58.33.
            psy[0][i] = (float) (temp / (float) params[0] * 100.0f);
            if(klineBeans.get(i-params[0]+1).close > klineBeans.get(i-params[0]).close) {
                temp--;
            }
        }
        return psy;
    }

    // 计算 WR
    public static float[][] calcWr(List<KLineBean> klineBeans) {
        // wr1 对应参数 10,
        // wr2 对应参数 6
        int[] params = {10,6};
        float[][] datas = new float[2][klineBeans.size()];
        // Row 0 uses a 10-bar window and row 1 a 6-bar window.
        for(int k = 0; k < 2; k++) {
            for (int i = params[k] - 1; i < klineBeans.size(); i++) {
                float high = klineBeans.get(i).high;
                float low = klineBeans.get(i).low;
                float close = klineBeans.get(i).close;
                for (int j = i - params[k] + 1; j <= i; j++) {
                    high = high < klineBeans.get(j).high ? klineBeans.get(j).high : high;
                    low = low > klineBeans.get(j).low ? klineBeans.get(j).low : low;
                }
                // WR is 0 at the window's high and 100 at its low; e.g. high 12, low 8 and close 9
                // give 100*3/4 = 75.
                datas[k][i] = 100.0f * (high - close) / (high - low);
            }
        }
        return datas;
    }

    // 计算 DMI(MTR,HD,LD,ATR,DMP,DMM,PDI,MDI,DX,ADX,ADXR)
    public static float[][] calcDmi(List<KLineBean> klineBeans) {
        // adxr,adx 为参数6
        // mdi,pdi 为参数 14
        int[] params = {14, 6};
        float[][] datas = new float[4][klineBeans.size()];
        float[] pdi = datas[0];
        float[] mdi = datas[1];
        float[] adx = datas[2];
        float[] adxr = datas[3];

        float[] tr = new float[klineBeans.size()];
        float[] pdm = new float[klineBeans.size()];
        float[] mdm = new float[klineBeans.size()];
        float[] dx = new float[klineBeans.size()];
        int adxLog = params[0] + params[1];
        // From bar 1, the true range is the largest of the bar's own range and the gaps between
        // its high or low and the previous close.
        for (int i = 1; i < klineBeans.size(); i++) {
            float a = Math.abs(klineBeans.get(i).high - klineBeans.get(i).low);
            float b = Math.abs(klineBeans.get(i).high - klineBeans.get(i-1).close);
            float c = Math.abs(klineBeans.get(i).low - klineBeans.get(i-1).close);
            tr[i] = a > b ? a : b;
            tr[i] = tr[i] > c ? tr[i] : c;
            pdm[i] = klineBeans.get(i).high - klineBeans.get(i-1).high;
            mdm[i] = klineBeans.get(i-1).low - klineBeans.get(i).low;
            pdm[i] = pdm[i] < 0 ? (float) 0 : pdm[i];
            mdm[i] = mdm[i] < 0 ? (float) 0 : mdm[i];
            // Only the larger directional move is kept, and a tie zeroes both; e.g. an up move of
            // 2 and a down move of 1 give pdm 2 and mdm 0.
            if(pdm[i] == mdm[i]) {
                pdm[i] = 0.0f;
                mdm[i] = 0.0f;
            } else if(pdm[i] < mdm[i]) {
                pdm[i] = 0.0f;
            } else {
                mdm[i] = 0.0f;
            }
            // From index 13, the sums span the 14 bars i−13..i; at 13 this includes index 0, whose
            // tr, pdm and mdm are 0.
            if(i > (params[0]-2)) {
                float trIndex = 0;
                float pdmIndex = 0;
                float mdmIndex = 0;
                for (int j = i-params[0]+1; j <= i; j++) {
                    trIndex += tr[j];
                    pdmIndex += pdm[j];
                    mdmIndex += mdm[j];
                }
                pdi[i] = pdmIndex / trIndex * 100;
                mdi[i] = mdmIndex / trIndex * 100;
                dx[i] = Math.abs(pdi[i] - mdi[i]) / (pdi[i] + mdi[i]) * 100;
                float dxIndex = 0;
                // ADX averages dx[i−5..i], and dx is 0 below index 13, so early ADX values include
                // zeros. ADXR averages ADX with the value six bars back, which is 0 when that
                // index is below 13.
                for (int j = 0; j < params[1]; j++) {
                    dxIndex += dx[i-j];
                }
                adx[i] = dxIndex / params[1];
                adxr[i] = (adx[i] + adx[i-params[1]]) / 2;
            }
        }
        return datas;
    }

    // 计算 SAR(4,2,20)：row 0 is the stop-and-reverse value, row 1 the point colour as a float
    // (red while rising, green while falling). Bars 0..3 only seed it and stay 0.
    public static float[][] calcSar(List<KLineBean> klineBeans) {
        int[] params = {4,2,20};
        float[][] sarData = new float[2][klineBeans.size()];
        // At least 5 bars are needed: 4 to seed and one to produce a value.
        if(klineBeans.size() < (params[0]+1)) {
            return sarData;
        }
        // step is 0.02 and the cap is 0.2, so af grows by 0.02 with each new extreme and reaches
        // the cap after nine increases.
        float step = params[1] / 100f;
        float max = params[2] / 100f;
        int n = params[0];
        // The first n bars set the trend (last close against first), the start value (their low
        // when rising, their high when falling) and the extreme point.
        boolean up = klineBeans.get(n-1).close >= klineBeans.get(0).close;
        float low = klineBeans.get(0).low, high = klineBeans.get(0).high;
        for (int i = 1; i < n; i++) {
            low = Math.min(low, klineBeans.get(i).low);
            high = Math.max(high, klineBeans.get(i).high);
        }
        float sar = up ? low : high;
        float ep = up ? high : low;
        float af = step;
        for (int i = n; i < klineBeans.size(); i++) {
            KLineBean bean = klineBeans.get(i);
            if (up ? bean.low < sar : bean.high > sar) {
                // Price crossed the value: the trend turns, and the old extreme becomes the value.
                up = !up;
                sar = ep;
                ep = up ? bean.high : bean.low;
                af = step;
            } else if (up ? bean.high > ep : bean.low < ep) {
                ep = up ? bean.high : bean.low;
                af = Math.min(af + step, max);
            }
            // The stored value is the one carried in from the seed or the previous iteration,
            // before it is moved for the next bar.
            sarData[0][i] = sar;
            sarData[1][i] = up ? 0xFFE32222 : 0xFF119E11;
            // Next bar's value moves af of the way to the extreme, but not past this or the
            // previous bar's range.
            sar += af * (ep - sar);
            KLineBean prev = klineBeans.get(i-1);
            sar = up ? Math.min(sar, Math.min(bean.low, prev.low)) : Math.max(sar, Math.max(bean.high, prev.high));
        }
        return sarData;
    }

    // 计算 ROCMA
    public static float[][] calcRocMa(List<KLineBean> klineBeans) {
        int[] params = {24,20,44};
        float[][] datas = new float[2][klineBeans.size()];
        float[] roc = datas[0];
        float[] rocMa = datas[1];
        // ROC is the percent change of the close against 24 bars earlier; e.g. 110 against 100
        // gives 10.
        for (int i = params[0]; i < klineBeans.size(); i++) {
            roc[i] = (klineBeans.get(i).close - klineBeans.get(i - params[0]).close) / klineBeans.get(i - params[0]).close * 100;
            float temp = 0;
            // ROCMA averages roc[i−19..i]; until index 43, some of those are the zero entries
            // below index 24.
            for (int j = 0; j < params[1]; j++) {
                temp += roc[i - j];
            }
            rocMa[i] = temp / params[1];
        }
        return datas;
    }

    // 计算 TRIX
    public static float[][] calcTrix(List<KLineBean> klineBeans) {
        int[] params = {12, 20};// TR EMA12,MATR常数20
        float[][] datas = new float[2][klineBeans.size()];
        float[] tr1 = new float[klineBeans.size()];
        float[] tr2 = new float[klineBeans.size()];
        float[] tr3 = new float[klineBeans.size()];
        float[] traix = datas[0];
        float[] matraix = datas[1];
        // At least one bar is required; all three EMAs start at the first close.
        tr1[0] = klineBeans.get(0).close;
        tr2[0] = tr1[0];
        tr3[0] = tr2[0];
        for (int i = 1; i < klineBeans.size(); i++) {
            // Each EMA weights the new value 2/13 and the previous value 11/13, which sum to 1.
            // tr2 smooths tr1, and tr3 smooths tr2.
            tr1[i] = ((klineBeans.get(i).close * 2) / (params[0] + 1)) + (tr1[i-1] * (params[0] - 1) / (params[0] + 1));
            tr2[i] = ((tr1[i] * 2) / (params[0] + 1))+(tr2[i-1] * (params[0] - 1) / (params[0] + 1));
            tr3[i] = ((tr2[i] * 2) / (params[0] + 1))+(tr3[i-1] * (params[0] - 1) / (params[0] + 1));
            // From index 12, TRIX is the percent change of the triple EMA from the previous bar.
            if (i > 11) {
                traix[i] = (tr3[i] - tr3[i-1]) / tr3[i-1] * 100;
            }
            // From index 20, MATRIX is the mean of traix[i−19..i], where indices below 12
            // contribute zeros.
            if (i > (params[1] - 1)) {
                float temp = 0;
                for (int j = 0; j < params[1]; j++) {
                    temp += traix[i - j];
                }
                matraix[i] = temp / params[1];
            }
        }
        return datas;
    }
}
