/*
 * Measures download throughput on a background thread by fetching each URL in a fixed list of
 * public web pages four times, and publishes both running and final averages. runTest picks the
 * domestic or foreign list from ExperimentFlags and times each download with
 * getDeltaTimeAndLength. It sends interim values (what 2) and the final average (what 1) to a
 * Handler. The Handler sets the instance field speed, which posts SpeedUpdatedEvent, and the
 * static networkSpeed. After queuing the final message, runTest posts SpeedTestFinishedEvent.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dravabex.security.application.SecurityApplication;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

public class SpeedTester {
    public float speed;
    public Context context;
    public static float networkSpeed;
    private static String[] foreignUrls = {"https://www.yahoo.com", "https://www.msn.com", "http://www.cnn.com", "http://www.amazon.com", "http://www.walmart.com"};
    private static String[] domesticUrls = {"http://www.qq.com", "http://news.163.com/", "http://www.jd.com", "http://www.sina.com.cn/", "https://www.taobao.com/"};
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the SpeedTester, and both setters run there. Both message kinds set the same two
     * fields.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    setNetworkSpeed(((Float) msg.obj).floatValue());
                    setSpeed(((Float) msg.obj).floatValue());
                    break;
                case 2:
                    setSpeed(((Float) msg.obj).floatValue());
                    setNetworkSpeed(((Float) msg.obj).floatValue());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Each call starts a new thread running runTest, so the network work stays off the calling
     * thread.
     */
    public void startTest() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                runTest();
            }
        }).start();
    }

    public void runTest() {
        String[] urls;
        if (ExperimentFlags.isDomestic(this.context)) {
            urls = domesticUrls;
        } else {
            urls = foreignUrls;
        }
        float avgNetworkSpeed;
        float[] networkSpeeds = new float[urls.length];
        for (int urlIndex = 0; urlIndex < urls.length; urlIndex++) {
            float avgSingleSpeed;
            float[] singleSpeeds = new float[4];
            for (int i = 0; i < singleSpeeds.length; i++) {
                // Appending the current time as a query parameter gives each attempt a different
                // URL.
                long[] deltaTimeAndLength = getDeltaTimeAndLength(urls[urlIndex] + "?t=" + System.currentTimeMillis());
                // A failed or non-200 fetch records 0, which averageSpeed later skips.
                if (deltaTimeAndLength == null) {
                    singleSpeeds[i] = 0;
                    Log.d("xyz", "deltaTimeAndLength == null");
                } else {
                    long deltaLength = deltaTimeAndLength[1];
                    // Bytes per second, computed as bytes * 1e9 / nanoseconds. The int argument is
                    // a rounding mode, and the result keeps the dividend's scale of zero, so it is
                    // whole. Example: 51,200 bytes in 500,000,000 ns gives 102,400. Zero elapsed
                    // time gives 0.
                    singleSpeeds[i] = deltaTimeAndLength[0] != 0 ? new BigDecimal(deltaLength).multiply(new BigDecimal(1000000000)).divide(new BigDecimal(deltaTimeAndLength[0]), 5).floatValue() : 0;

                    Log.d("xyz", "singleSpeed=" + singleSpeeds[i]);
                }
                // Blend the average of the finished URLs with the running average of the current one
                float finishedSpeed = averageSpeed(networkSpeeds, urlIndex);
                float currentSpeed = finishedSpeed > 0 ? (finishedSpeed / 2) + (averageSpeed(singleSpeeds, i + 1) / 2) : averageSpeed(singleSpeeds, i + 1);
                Log.d("xyz", "singleSpeed=" + singleSpeeds[i]);
                // Until a finished URL has an average, the value is the current average: samples
                // {300} give 300. Later, a finished average of 100 and a current average of 300
                // give 200.
                Message message = new Message();
                message.what = 2;
                message.obj = Float.valueOf(currentSpeed);
                handler.sendMessage(message);
            }
            // The per-URL value is the mean of its positive samples; for samples {0, 200, 400, 0}
            // it is 300.
            avgSingleSpeed = averageSpeed(singleSpeeds, singleSpeeds.length);
            networkSpeeds[urlIndex] = avgSingleSpeed;
            Log.d("xyz", "singleNetworkSpeed=" + networkSpeeds[urlIndex]);
        }
        avgNetworkSpeed = averageSpeed(networkSpeeds, networkSpeeds.length);
        Log.d("xyz", "networkSpeed=" + avgNetworkSpeed);
        Message message = new Message();
        message.what = 1;
        message.obj = Float.valueOf(avgNetworkSpeed);
        handler.sendMessage(message);
        SecurityApplication.getEventBus().post(new SpeedTestFinishedEvent());
    }

    /**
     * Returns {nanoseconds, bytes} for a 200 response, or null for any other status or an
     * Exception. Connect and read timeouts are 5 s each. Timing starts after the response code is
     * read and the stream is opened, so connection setup is not counted.
     */
    private long[] getDeltaTimeAndLength(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                long start = System.nanoTime();
                int bytesRead = 0;
                byte[] buffer = new byte[1024];
                while (true) {
                    if (in == null) {
                        break;
                    }
                    int read = in.read(buffer);
                    if (read > 0) {
                        bytesRead += read;
                    } else {
                        break;
                    }
                }
                long end = System.nanoTime();
                long deltaTime = end - start;
                Log.d("xyz", "xyz=" + deltaTime + ", endFileLen=" + bytesRead);
                long[] result = new long[]{deltaTime, bytesRead};
                if (connection != null) {
                    connection.disconnect();
                }
                return result;
            }
            if (connection != null) {
                connection.disconnect();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            if (connection != null) {
                connection.disconnect();
            }
            return null;
        } catch (Throwable throwable) {
            if (connection != null) {
                connection.disconnect();
            }
            throw throwable;
        }
    }

    /**
     * Averages the first min(length, size) entries, counting only positive ones: {0, 200, 400}
     * gives 300. If none are positive, or size is 0, it returns 0.
     */
    private float averageSpeed(float[] speeds, int size) {
        int testCount = Math.min(speeds.length, size);
        float sum = 0;
        int positiveCount = testCount;
        for (int i = 0; i < testCount; i++) {
            if (speeds[i] <= 0) {
                positiveCount--;
            } else {
                sum += speeds[i];
            }
        }
        if (positiveCount > 0) {
            return sum / positiveCount;
        }
        return 0;
    }

    /**
     * Posts SpeedUpdatedEvent on every call, interim or final.
     */
    public float setSpeed(float speed) {
        this.speed = speed;
        SecurityApplication.getEventBus().post(new SpeedUpdatedEvent(this.speed));
        return this.speed;
    }

    /**
     * networkSpeed is static, so every instance shares the last value set by any of them.
     */
    public float setNetworkSpeed(float speed) {
        networkSpeed = speed;
        return networkSpeed;
    }
}
