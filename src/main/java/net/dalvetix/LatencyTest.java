/*
 * Shared base of latency tests: holds the settings from the setters, checks them in isReady,
 * tracks sent and received counts and the start time, and turns a subclass's samples into
 * statistics. A subclass's run is expected to call onStart, raise sent and received, and end with
 * processSamples and finish, or with fail. processSamples keeps the fastest percentile of non-zero
 * samples and derives the minimum, maximum, average, standard deviation and threshold shares from
 * them, reading all sample values on the nanosecond scale.
 */
package net.dalvetix;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.Logger2;

public abstract class LatencyTest extends NetworkTest implements LatencyResults, ProgressTask {
   public static final String TAG = "b";
   protected String remoteAddress;
   protected String host = "";
   protected int port = 0;
   /**
    * Share of the fastest samples that processSamples keeps; isReady requires 0 to 100.
    */
   private double percentile = 90.0D;
   protected int pingCount = 0;
   private long minRtt = 0L;
   private long rttMax = 0L;
   protected double rttAvg = 0.0D;
   private double rttStdDev = 0.0D;
   private List<Pair<Long, Long>> samples;
   /**
    * Target length of each ping round, applied by throttle.
    */
   private int timeoutMs = 0;
   /**
    * 0 disables both isTimedOut and the time share of getProgress.
    */
   private long timeLimitNs = 0L;
   protected int connectTimeout = 10000;
   protected int readTimeout = 0;
   protected int sent = 0;
   protected int received = 0;
   private long startTimeNs = 0L;
   private boolean successful = false;
   /**
    * Percentages of the kept samples at or below 200, 150, 50 and 30 ms.
    */
   private int threshold200ms;
   private int threshold150ms;
   private int threshold50ms;
   private int threshold30ms;

   protected void sleepNanos(long millis, int nanos) {
      try {
         Thread.sleep(millis, nanos);
      } catch (InterruptedException e) {
         // An interrupt is reported and only ends the sleep early; the caller carries on.
         this.reportException("Sleep interrupted", e);
      }

   }

   protected void throttle(long elapsedNs) {
      // With timeoutMs 1000 and a 300 ms round, 700,000,000 ns remain and the sleep is 700 ms;
      // after a 1,200 ms round the floor of 20,000,000 ns gives 20 ms.
      long remaining = Math.max(this.timeoutMs * 1000000L - elapsedNs, 20000000L);
      this.sleepNanos((long)Math.floor(remaining / 1000000L), (int)(remaining % 1000000L));
   }

   @Override
   public void cancel() {
   }

   @Override
   public void done() {
   }

   @Override
   public void execute() {
      this.run();
   }

   @Override
   public long getMinRtt() {
      return this.minRtt;
   }

   @Override
   public int getProgress() {
      double sentRatio;
      double timeRatio;
      if (this.startTimeNs > 0L && this.timeLimitNs > 0L) {
         // Progress is the larger of the sent share and the elapsed share of the time limit,
         // capped at 100: 3 of 10 sent after half the limit gives 50.
         timeRatio = (double)(System.nanoTime() - this.startTimeNs) / (double)this.timeLimitNs;
      } else {
         timeRatio = 0.0D;
      }

      sentRatio = (double)this.sent / (double)this.pingCount;
      if (timeRatio > sentRatio) {
         sentRatio = timeRatio;
      }

      if (sentRatio > 1.0D) {
         sentRatio = 1.0D;
      }

      return (int)(sentRatio * 100.0D);
   }

   @Override
   public int getReceived() {
      return this.received;
   }

   @Override
   public double getRttAvg() {
      return this.rttAvg;
   }

   @Override
   public long getRttMax() {
      return this.rttMax;
   }

   @Override
   public double getRttStdDev() {
      return this.rttStdDev;
   }

   @Override
   public List<Pair<Long, Long>> getSamples() {
      return this.samples;
   }

   @Override
   public int getSent() {
      return this.sent;
   }

   @Override
   public boolean getSuccess() {
      return this.isSuccessful();
   }

   @Override
   public int getThreshold150ms() {
      return this.threshold150ms;
   }

   @Override
   public int getThreshold200ms() {
      return this.threshold200ms;
   }

   @Override
   public int getThreshold30ms() {
      return this.threshold30ms;
   }

   @Override
   public int getThreshold50ms() {
      return this.threshold50ms;
   }

   protected void fail() {
      // Cleared before finish so results read during finishing already show failure.
      this.successful = false;
      this.finish();
   }

   @Override
   protected synchronized void onStart() {
      // Counters are cleared before the base start and the clock is taken after it, so time limits
      // and progress start from this point.
      this.sent = 0;
      this.received = 0;
      super.onStart();
      this.startTimeNs = System.nanoTime();
   }

   @Override
   public boolean isReady() {
      // Host, port, pingCount, readTimeout and timeoutMs must all be set and percentile must lie
      // in 0 to 100; the time limit and connect timeout are not checked.
      if (this.host != null && !this.host.isEmpty()) {
         if (this.port == 0) {
            return false;
         } else if (this.pingCount == 0) {
            return false;
         } else if (this.readTimeout == 0) {
            return false;
         } else if (this.timeoutMs == 0) {
            return false;
         } else {
            return !(this.percentile < 0.0D) && !(this.percentile > 100.0D);
         }
      } else {
         return false;
      }
   }

   public boolean isSuccessful() {
      return this.successful;
   }

   public boolean isTimedOut() {
      return this.timeLimitNs > 0L && System.nanoTime() - this.startTimeNs > this.timeLimitNs;
   }

   public void setConnectTimeout(int connectTimeout) {
      this.connectTimeout = connectTimeout;
   }

   @Override
   public void setHost(String host) {
      this.host = host;
   }

   @Override
   public void setPingCount(int pingCount) {
      this.pingCount = pingCount;
   }

   @Override
   public void setPort(int port) {
      this.port = port;
   }

   @Override
   public void setReadTimeout(int readTimeout) {
      // Stored divided by 1000, and this is the value connect passes to setSoTimeout: 5,000,000
      // becomes 5000.
      this.readTimeout = readTimeout / 1000;
   }

   @Override
   public void setTimeLimit(long timeLimit) {
      // Stored times 1000 and compared against System.nanoTime differences.
      this.timeLimitNs = timeLimit * 1000L;
   }

   @Override
   public void setTimeoutSeconds(int timeoutSeconds) {
      // Seconds become milliseconds: 2 becomes 2000.
      this.timeoutMs = timeoutSeconds * 1000;
   }

   /**
    * Drops samples whose second value is 0 and sorts the rest ascending by it.
    */
   private List<Pair<Long, Long>> filterAndSort(List<Pair<Long, Long>> samples) {
      List<Pair<Long, Long>> filtered = new ArrayList<>();

      for (Pair<Long, Long> sample : samples) {
         if (sample.second.longValue() != 0L) {
            filtered.add(sample);
         }
      }

      Collections.sort(filtered, (first, second) -> {
         long firstRtt = first.second;
         long secondRtt = second.second;
         return firstRtt < secondRtt ? -1 : (firstRtt == secondRtt ? 0 : 1);
      });

      return filtered;
   }

   protected void processSamples(List<Pair<Long, Long>> samples) {
      // The raw list is kept for getSamples even when no statistics are computed; successful is
      // set only when some non-zero sample exists.
      this.samples = samples;
      if (this.received > 0) {
         List<Pair<Long, Long>> sorted = this.filterAndSort(samples);
         int size = sorted.size();
         if (size > 0) {
            this.successful = true;
            int within200ms = 0;
            int within150ms = 0;
            int within50ms = 0;
            int within30ms = 0;
            // number of fastest samples covered by the percentile; the average, shares and spread
            // use only these
            int count = (int)Math.ceil(this.percentile / 100.0D * (double)size);
            if (size > 0) {
               this.rttAvg = 0.0D;

               for (Pair<Long, Long> sample : sorted.subList(0, count)) {
                  long rtt = sample.second;
                  this.rttAvg += (double)rtt;
                  // Limits are in nanoseconds and nested, so a 25 ms sample counts toward all four
                  // thresholds.
                  if (rtt <= 200000000L) {
                     ++within200ms;
                     if (rtt <= 150000000L) {
                        ++within150ms;
                        if (rtt <= 50000000L) {
                           ++within50ms;
                           if (rtt <= 30000000L) {
                              ++within30ms;
                           }
                        }
                     }
                  }
               }

               // rttMax is the largest kept sample, not the largest overall.
               this.minRtt = sorted.get(0).second;
               int last = count - 1;
               this.rttMax = sorted.get(last).second;
               // 7 of 9 kept samples within 50 ms give round(77.8) = 78.
               this.threshold30ms = (int)Math.round((double)within30ms * 100.0D / (double)count);
               this.threshold50ms = (int)Math.round((double)within50ms * 100.0D / (double)count);
               this.threshold150ms = (int)Math.round((double)within150ms * 100.0D / (double)count);
               this.threshold200ms = (int)Math.round((double)within200ms * 100.0D / (double)count);
               this.rttAvg /= (double)count;
               Logger2.log(TAG, String.format("Average: %.2f", this.rttAvg));
               this.rttStdDev = 0.0D;
               // Sample standard deviation with divisor count - 1; with a single kept sample it
               // stays 0.
               if (last > 0) {
                  for (Pair<Long, Long> sample : sorted.subList(0, count)) {
                     this.rttStdDev += Math.pow(sample.second.longValue() - this.rttAvg, 2.0D);
                  }

                  this.rttStdDev = Math.sqrt(this.rttStdDev / last);
               }

               Logger2.log(TAG, String.format("Stddev: %.2f", this.rttStdDev));
            }
         }
      }
   }
}
