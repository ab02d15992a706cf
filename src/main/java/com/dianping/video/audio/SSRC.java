package com.dianping.video.audio;

import com.dianping.video.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * Sample-rate converter for raw PCM, as the audio decoders call it: the constructor reads the
 * samples of {@code in} (at most {@code length} bytes, {@code bps} bytes a sample, {@code nch}
 * channels interleaved, in the byte order of {@link Variable#isBigEnding}; one byte is a signed
 * sample), converts them from {@code sfrq} to {@code dfrq} Hz through a Kaiser-windowed sinc
 * filter ({@link I0Bessel}) and writes them to {@code out} at {@code dbps} bytes a sample.
 * {@code att} lowers the level by that many dB, a nonzero {@code dither} adds triangular dither
 * before rounding, and {@code twopass} scales the whole result down when its peak would clip.
 */
public class SSRC {

    /** Zero crossings of the filter on each side of a sample. */
    private static final int ZEROS = 16;
    /** Stop-band attenuation of the filter, in dB. */
    private static final double STOPBAND_DB = 96;
    /** Filter values kept per input sample of distance. */
    private static final int TABLE_STEPS = 256;

    public SSRC(InputStream in, OutputStream out, int sfrq, int dfrq, int bps, int dbps, int nch,
                int length, double att, int dither, boolean twopass) throws IOException {
        double[][] src = read(in, bps, nch, length);
        double[][] dst = sfrq == dfrq ? src : convert(src, sfrq, dfrq);
        double gain = Math.pow(10, -att / 20);
        if (twopass) {
            double peak = 0;
            for (double[] channel : dst) {
                for (double v : channel) {
                    peak = Math.max(peak, Math.abs(v * gain));
                }
            }
            if (peak > 1) {
                gain /= peak;
            }
        }
        write(out, dst, gain, dbps, dither != 0);
    }

    private static double[][] read(InputStream in, int bps, int nch, int length) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int total = 0;
        int n;
        while (total < length && (n = in.read(buf, 0, (int) Math.min(buf.length, (long) length - total))) > 0) {
            bytes.write(buf, 0, n);
            total += n;
        }
        byte[] data = bytes.toByteArray();
        int frames = data.length / (bps * nch);
        double[][] samples = new double[nch][frames];
        for (int i = 0; i < frames; i++) {
            for (int c = 0; c < nch; c++) {
                samples[c][i] = sample(data, (i * nch + c) * bps, bps);
            }
        }
        return samples;
    }

    /** One sample as a value in [-1, 1). */
    private static double sample(byte[] data, int at, int bps) {
        if (bps == 1) {
            return data[at] / 128.0;
        }
        long v = 0;
        for (int k = 0; k < bps; k++) {
            int b = data[at + (Variable.isBigEnding ? k : bps - 1 - k)];
            v = k == 0 ? b : (v << 8) | (b & 0xff);
        }
        return v / (double) (1L << (8 * bps - 1));
    }

    private static double[][] convert(double[][] src, int sfrq, int dfrq) {
        double ratio = (double) dfrq / sfrq;
        // Below the lower of the two Nyquist frequencies, in input cycles a sample.
        double cutoff = Math.min(1.0, ratio);
        double halfWidth = ZEROS / cutoff;
        double[] filter = filterTable(cutoff, halfWidth);
        int frames = src.length == 0 ? 0 : (int) ((long) src[0].length * dfrq / sfrq);
        double[][] dst = new double[src.length][frames];
        for (int i = 0; i < frames; i++) {
            double t = i / ratio;
            int first = Math.max((int) Math.ceil(t - halfWidth), 0);
            int last = Math.min((int) Math.floor(t + halfWidth), src.length == 0 ? -1 : src[0].length - 1);
            for (int k = first; k <= last; k++) {
                int at = (int) Math.round(Math.abs(t - k) * TABLE_STEPS);
                double weight = at < filter.length ? filter[at] : 0;
                for (int c = 0; c < src.length; c++) {
                    dst[c][i] += src[c][k] * weight;
                }
            }
        }
        return dst;
    }

    /** The Kaiser-windowed sinc low-pass at distances 0 to halfWidth, TABLE_STEPS a sample. */
    private static double[] filterTable(double cutoff, double halfWidth) {
        double beta = 0.1102 * (STOPBAND_DB - 8.7);
        double norm = I0Bessel.value(beta);
        double[] table = new double[(int) Math.ceil(halfWidth * TABLE_STEPS) + 1];
        for (int i = 0; i < table.length; i++) {
            double d = (double) i / TABLE_STEPS;
            double w = d / halfWidth;
            double window = I0Bessel.value(beta * Math.sqrt(Math.max(0, 1 - w * w))) / norm;
            double arg = Math.PI * cutoff * d;
            double sinc = d == 0 ? 1 : Math.sin(arg) / arg;
            table[i] = cutoff * sinc * window;
        }
        return table;
    }

    private static void write(OutputStream out, double[][] dst, double gain, int dbps, boolean dither)
            throws IOException {
        int nch = dst.length;
        int frames = nch == 0 ? 0 : dst[0].length;
        long max = (1L << (8 * dbps - 1)) - 1;
        long min = -(1L << (8 * dbps - 1));
        Random random = new Random(0);
        byte[] frame = new byte[nch * dbps];
        for (int i = 0; i < frames; i++) {
            for (int c = 0; c < nch; c++) {
                double v = dst[c][i] * gain * (max + 1);
                if (dither) {
                    v += random.nextDouble() - random.nextDouble();
                }
                long q = Math.max(min, Math.min(max, Math.round(v)));
                int at = c * dbps;
                if (dbps == 1) {
                    frame[at] = (byte) q;
                } else if (dbps == 2) {
                    byte[] b = CommonUtil.getBytes((short) q, Variable.isBigEnding);
                    frame[at] = b[0];
                    frame[at + 1] = b[1];
                } else {
                    for (int k = 0; k < dbps; k++) {
                        frame[at + (Variable.isBigEnding ? dbps - 1 - k : k)] = (byte) (q >> (8 * k));
                    }
                }
            }
            out.write(frame);
        }
        out.flush();
    }
}
