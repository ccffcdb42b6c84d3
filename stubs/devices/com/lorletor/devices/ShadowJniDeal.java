package com.lorletor.devices;

import com.dalnetra.user.jni.JniDeal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身：心电分析本地库 libhellofit_cyf_jni (JniDeal.diseaseDiagnose) 的 Robolectric shadow，
 * 在 src/test/resources/robolectric.properties 的 shadows= 中登记。不加载本地库；
 * 按 125 Hz 的采样点找 R 波峰，平平地算出心率、RR 间期、QRS 宽度和几项节律标志。
 * 结果：respondParam = {心率 次/分, RR 毫秒, QRS 毫秒}；respondCount 16 项，-1 为无此项，
 * 12 长间期 (RR > 2 秒)、13 窦性心动过速 (> 100)、14 窦性心动过缓 (< 60)、15 心律不齐 (RR 差 > 120 毫秒) 置 1。
 * 找到的 R 波少于两个时返回 0 (诊断失败)，否则返回 1。
 */
@Implements(JniDeal.class)
public class ShadowJniDeal {

    private static final int SAMPLE_RATE = 125;

    /**
     * Robolectric runs this empty body in place of JniDeal's own static initializer, so none of
     * that initializer's work happens under test.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int diseaseDiagnose(int[] samples, int count, int[] respond, int[] flags) {
        for (int i = 0; i < flags.length; i++) {
            flags[i] = -1;
        }
        count = Math.min(count, samples.length);
        if (count < SAMPLE_RATE) {
            return 0;
        }
        int baseline = median(samples, count);
        int[] dev = new int[count];
        int max = 0;
        for (int i = 0; i < count; i++) {
            dev[i] = Math.abs(samples[i] - baseline);
            max = Math.max(max, dev[i]);
        }
        // R 波：超过最大偏离 60% 的局部最高点，相隔至少 0.2 秒
        List<Integer> peaks = new ArrayList<>();
        int refractory = SAMPLE_RATE / 5;
        for (int i = 1; i < count - 1; i++) {
            if (max > 0 && dev[i] * 10 >= max * 6 && dev[i] >= dev[i - 1] && dev[i] > dev[i + 1]) {
                int last = peaks.isEmpty() ? -refractory : peaks.get(peaks.size() - 1);
                if (i - last >= refractory) {
                    peaks.add(i);
                } else if (dev[i] > dev[last]) {
                    peaks.set(peaks.size() - 1, i);
                }
            }
        }
        if (peaks.size() < 2) {
            return 0;
        }
        int sum = 0, shortest = Integer.MAX_VALUE, longest = 0;
        for (int k = 1; k < peaks.size(); k++) {
            int rr = (peaks.get(k) - peaks.get(k - 1)) * 1000 / SAMPLE_RATE;
            sum += rr;
            shortest = Math.min(shortest, rr);
            longest = Math.max(longest, rr);
        }
        int rr = sum / (peaks.size() - 1);
        int rate = Math.round(60000f / rr);
        // QRS：R 波两侧偏离仍大于峰值 15% 的宽度
        int width = 0;
        for (int peak : peaks) {
            int from = peak, to = peak;
            while (from > 0 && dev[from - 1] * 100 > dev[peak] * 15) {
                from--;
            }
            while (to < count - 1 && dev[to + 1] * 100 > dev[peak] * 15) {
                to++;
            }
            width += to - from + 1;
        }
        respond[0] = rate;
        respond[1] = rr;
        respond[2] = width * 1000 / SAMPLE_RATE / peaks.size();
        if (longest > 2000) {
            flags[12] = 1;
        }
        if (rate > 100) {
            flags[13] = 1;
        }
        if (rate < 60) {
            flags[14] = 1;
        }
        if (longest - shortest > 120) {
            flags[15] = 1;
        }
        return 1;
    }

    private static int median(int[] samples, int count) {
        int[] sorted = new int[count];
        System.arraycopy(samples, 0, sorted, 0, count);
        java.util.Arrays.sort(sorted);
        return sorted[count / 2];
    }
}
