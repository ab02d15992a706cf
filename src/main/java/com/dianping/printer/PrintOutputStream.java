/*
 * Wraps an OutputStream to pace data sent to the printer, counting bytes written and sleeping
 * after large writes and on throttle.
 */
package com.dianping.printer;

import java.io.IOException;
import java.io.OutputStream;

public class PrintOutputStream {
    private int bytesWritten = 0;
    private OutputStream out;

    static {
        com.meituan.android.paladin.b.a("d48a4fae0a8743d93ce8bb2a4c8cef91");
    }

    public PrintOutputStream(OutputStream outputStream) {
        out = outputStream;
        bytesWritten = 0;
    }

    public void write(byte[] bytes) throws IOException {
        bytesWritten += bytes.length;//打印字节数
        Long now = System.nanoTime();
        out.write(bytes);
        Long then = System.nanoTime();
        // for sending large amounts of data
        int sleep = 0;
        // Only writes over 4000 bytes pause: a write taking 200 ms sleeps 800 ms, a remainder of
        // 50 ms or less becomes 500 ms, and writes lasting a second or more don't pause.
        if (bytes.length > 4000) {
            Long delay = then - now;
            if(delay < 1000000000){ //小于一秒
                try {
                    sleep = (int)((1000000000 - delay) / 1000000);
                    if(sleep <= 50){
                        sleep = 500;
                    }
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void throttle() {
        // Integer division: 20000 bytes sleep 4000 ms, while 9000 bytes give 1000, raised to the
        // 3000 ms floor; the counter then restarts.
        long sleep = bytesWritten / 4800 * 1000L;
        if (sleep < 3000) {
            sleep = 3000;
        }
        try {
            Thread.sleep(sleep);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        bytesWritten = 0;
    }
}
