/*
 * Measures round-trip latency over a single TCP connection to host and port. run connects, lets
 * the subclass perform a handshake through the socket's reader and writer, then runs pingCount
 * rounds of pingsPerRound calls to the subclass's sendPing, keeping each round's fastest
 * successful ping in pings. After the rounds it closes the connection, derives a calculatedRtt for
 * every successful ping from the client and server timestamps in computeRttEstimate, and hands
 * (requestTime, calculatedRtt) pairs to processSamples in LatencyTest. Any setup failure closes
 * what is open and calls fail instead.
 */
package net.dalvetix;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.Logger2;

public abstract class HttpLatencyTest extends LatencyTest {
   public static final String LOG_TAG = "d";
   private final boolean keepAlive = true;
   private final int retryCount = 0;
   private final int pauseMs = 0;
   /**
    * Attempts per round; the default of 1 makes every round a single ping.
    */
   private int pingsPerRound = 1;
   /**
    * Held around each sendPing and inside getProgress, so a progress read never runs while a ping
    * is in flight.
    */
   private final Object lock = new Object();
   /**
    * One slot per round, holding that round's best ping; allocated afresh by each run.
    */
   private HttpLatencyTest.PingData[] pings = null;
   /**
    * RTT of each round's best ping, or 0 if the round had no successful ping.
    */
   private long[] bestRtts = null;

   /**
    * Accepts nulls so it can be called from any failure point; the first IOException ends the
    * closing and is dropped.
    */
   private void closeAll(Socket socket, InputStream input, OutputStream output) {
      try {
         if (input != null) {
            input.close();
         }

         if (output != null) {
            output.close();
         }

         if (socket != null) {
            socket.close();
         }
      } catch (IOException e) {
         // ignored while closing
      }

   }

   /**
    * LatencyTest.fail marks the test unsuccessful and finishes it, so the test ends after the
    * resources are closed.
    */
   private void closeAndStop(Socket socket, InputStream input, OutputStream output) {
      this.closeAll(socket, input, output);
      super.fail();
   }

   /**
    * TCP_NODELAY sends small ping requests at once instead of letting Nagle's algorithm hold them
    * back; readTimeout bounds each blocking read and connectTimeout bounds the connect. Returns
    * null after reporting any failure, and records the peer's address on success.
    */
   private Socket connect() {
      Socket socket;
      try {
         socket = new Socket();
         socket.setTcpNoDelay(true);
         socket.setSoTimeout(this.readTimeout);
         socket.connect(new InetSocketAddress(this.host, this.port), this.connectTimeout);
         this.remoteAddress = socket.getInetAddress().getHostAddress();
      } catch (Exception e) {
         this.reportException("Couldn't get socket", e);
         socket = null;
      }

      return socket;
   }

   /**
    * Pairs are in round order; rounds that failed or were skipped by the time limit still carry
    * calculatedRtt 0, which LatencyTest.filterAndSort later drops.
    */
   private List<Pair<Long, Long>> toSamples() {
      List<Pair<Long, Long>> samples = new ArrayList<>(this.pings.length);

      for (HttpLatencyTest.PingData ping : this.pings) {
         samples.add(new Pair<>(ping.requestTime, ping.calculatedRtt));
      }

      return samples;
   }

   @Override
   public int getProgress() {
      // Shares the lock with sendPing in run so progress is read only between pings.
      synchronized(this.lock) {
         return super.getProgress();
      }
   }

   /**
    * Runs once before any ping; returning false ends the test as failed with "Incorrect answer".
    */
   protected abstract boolean performHandshake(BufferedReader reader, PrintWriter writer) throws IOException;

   /**
    * run ignores the return value and reads pingData.success instead.
    */
   protected abstract boolean sendPing(BufferedReader reader, PrintWriter writer, HttpLatencyTest.PingData pingData) throws IOException;

   @Override
   public void run() {
      int count = this.pingCount;
      this.pings = new HttpLatencyTest.PingData[count];
      this.bestRtts = new long[count];

      for(int i = 0; i < this.pingCount; ++i) {
         this.pings[i] = new HttpLatencyTest.PingData();
         this.bestRtts[i] = 0L;
      }

      // Resets the sent and received counters and the start time before connecting, so the time
      // limit also covers the connect.
      this.onStart();
      Socket socket = this.connect();
      InputStream input = null;
      if (socket != null) {
         OutputStream output = null;
         try {
            output = socket.getOutputStream();
         } catch (IOException e) {
            this.reportException("IOexception while reading http: ", e);
            this.closeAndStop(socket, input, output);
            return;
         }

         PrintWriter writer;
         BufferedReader reader;
         try {
            input = socket.getInputStream();
            // Without auto-flush, output reaches the server only when the subclass flushes the
            // writer.
            writer = new PrintWriter(output, false);
            reader = new BufferedReader(new InputStreamReader(input));
            if (!this.performHandshake(reader, writer)) {
               this.reportError("Incorrect answer");
               this.closeAndStop(socket, input, output);
               return;
            }
         } catch (IOException e) {
            this.reportException("IOexception while reading http: ", e);
            this.closeAndStop(socket, input, output);
            return;
         }

         // One scratch record is reused for every attempt and reset before each.
         HttpLatencyTest.PingData current = new HttpLatencyTest.PingData();

         for(int i = 0; i < this.pingCount; ++i) {
            long roundStart = System.nanoTime();
            // The time limit is checked at the start of each round; rounds left after a timeout
            // keep their empty records.
            if (this.isTimedOut()) {
               break;
            }

            HttpLatencyTest.PingData best = this.pings[i];
            // Counts rounds, not attempts, so sent can reach at most pingCount.
            ++this.sent;

            for(int attempt = 0; attempt < this.pingsPerRound; ++attempt) {
               Logger2.log(LOG_TAG, "Ping " + i + "." + attempt);
               if (this.isTimedOut()) {
                  break;
               }

               current.reset();
               synchronized(this.lock) {
                  try {
                     this.sendPing(reader, writer, current);
                  } catch (IOException e) {
                     // The error is reported but the round goes on; current stays unsuccessful
                     // unless sendPing set success before throwing.
                     this.reportException("IOexception while reading http: ", e);
                  }
               }

               // keep the fastest successful ping of the round
               if (!best.success || current.success && best.getRtt() > current.getRtt()) {
                  // While best has no success any attempt replaces it; after that, only a faster
                  // successful one does. Attempts of 12 ms, 9 ms and a failure leave 9 ms.
                  best.copyFrom(current);
               }

               // Pauses 50 ms between attempts of the same round.
               this.sleepNanos(50L, 0);
            }

            this.bestRtts[i] = best.getRtt();
            if (best.success) {
               ++this.received;
            }

            // Pads the round out to timeoutMs, or at least 20 ms, counting from roundStart.
            this.throttle(System.nanoTime() - roundStart);
         }

         this.closeAll(socket, input, output);
         // Must run before toSamples, since it fills calculatedRtt, which the samples read.
         this.computeRttEstimate(this.pings);
         this.processSamples(this.toSamples());
         this.finish();
         return;
      }

      // Reached only when connect returned null.
      this.reportError("Null socket ");
      this.closeAndStop(socket, null, null);
   }

   public void setPingsPerRound(int pingsPerRound) {
      this.pingsPerRound = pingsPerRound;
   }

   /**
    * Returns only successful pings, ascending by getRtt, so index 0 is the fastest.
    */
   private List<HttpLatencyTest.PingData> selectValidPings(HttpLatencyTest.PingData[] pings) {
      List<HttpLatencyTest.PingData> valid = new ArrayList<>();

      for (HttpLatencyTest.PingData ping : pings) {
         if (ping.success) {
            valid.add(ping);
         }
      }

      Collections.sort(valid, (firstPing, secondPing) -> {
         long firstRtt = firstPing.getRtt();
         long secondRtt = secondPing.getRtt();

         return firstRtt < secondRtt ? -1 : (firstRtt == secondRtt ? 0 : 1);
      });
      return valid;
   }

   // Estimates the clock offset to the server from the fastest ping and derives a ping time per sample.
   private void computeRttEstimate(HttpLatencyTest.PingData[] pings) {
      List<HttpLatencyTest.PingData> valid = this.selectValidPings(pings);
      if (valid.size() != 0) {
         int endCount = 0;
         HttpLatencyTest.PingData fastest = valid.get(0);
         // The fastest RTT divided by 1,000,000, so it is compared on the same scale as the
         // requestTime, responseTime and serverTime differences below.
         double minRttMs = fastest.getRtt() / 1000000.0D;
         // Assumes the server stamped the fastest ping halfway between request and response.
         // Request 1000, response 1020 and server 5010 give a midpoint of 1010 and a delta of
         // -4000.
         double initialDelta = (fastest.requestTime + fastest.responseTime) / 2.0D - fastest.serverTime;
         Logger2.log(LOG_TAG, String.format("Initial delta: %.2f", initialDelta));
         int startCount = 0;
         double endSum = 0.0D;
         double startSum = 0.0D;

         for (HttpLatencyTest.PingData ping : valid) {
            double serverTime = ping.serverTime + initialDelta;
            // Shifted onto the client clock, startOffset is the time from sending the request to
            // the server stamp and endOffset the time from the stamp to the response; only offsets
            // in (0, minRttMs) enter the averages.
            double startOffset = serverTime - ping.requestTime;
            if (startOffset > 0.0D && startOffset < minRttMs) {
               startSum += startOffset;
               ++startCount;
            }

            double endOffset = ping.responseTime - serverTime;
            if (endOffset > 0.0D && endOffset < minRttMs) {
               endSum += endOffset;
               ++endCount;
            }

            Logger2.log(LOG_TAG, String.format("rtt: %d, cs: %.2f, ce: %.2f", ping.getRtt(), startOffset, endOffset));
         }

         double averageStart = startSum / startCount;
         double averageEnd = endSum / endCount;
         Logger2.log(LOG_TAG, String.format("Final csa: %.2f, cea: %.2f", averageStart, averageEnd));
         // Places the fastest ping's server stamp at the fraction |averageStart| / (|averageStart|
         // + |averageEnd|) of minRttMs after its request. Averages of 3 and 1 with minRttMs 8 put
         // it 6 after requestTime.
         double finalDelta = fastest.requestTime + Math.abs(averageStart / (Math.abs(averageStart) + Math.abs(averageEnd))) * minRttMs - fastest.serverTime;
         Logger2.log(LOG_TAG, String.format("Final delta: %.2f", finalDelta));

         for (HttpLatencyTest.PingData ping : valid) {
            double serverTime = ping.serverTime + finalDelta;
            double startOffset = serverTime - ping.requestTime;
            double endOffset = ping.responseTime - serverTime;
            Logger2.log(LOG_TAG, String.format("minRttMs: %.2f, cs: %.2f, ce: %.2f", minRttMs, startOffset, endOffset));
            double start;
            // Offsets recomputed with finalDelta; any outside (0, minRttMs) count as 0.
            if (startOffset > 0.0D && startOffset < minRttMs) {
               start = startOffset;
            } else {
               start = 0.0D;
            }

            double end;
            if (endOffset > 0.0D && endOffset < minRttMs) {
               end = endOffset;
            } else {
               end = 0.0D;
            }

            // first is start, or end when start is 0, and start then becomes end whenever end is
            // positive. Start 2 and end 3 give 5; start 2 and end 0 give 4; start 0 and end 3 give
            // 6; both 0 give 0.
            double first = start > 0.0D ? start : end;
            if (end > 0.0D) {
               start = end;
            }

            double estimate = first + start;
            // If both offsets fell outside the window, the raw offsets clipped at 0 are used with
            // no upper bound, and twice the smaller one counted is taken. Offsets 15 and 20 give
            // 30; offsets 12 and -1 give 24.
            if (estimate == 0.0D) {
               if (!(startOffset > 0.0D)) {
                  startOffset = 0.0D;
               }

               if (!(endOffset > 0.0D)) {
                  endOffset = 0.0D;
               }

               double firstOffset = startOffset > 0.0D ? startOffset : endOffset;
               if (endOffset > 0.0D) {
                  startOffset = endOffset;
               }

               estimate = Double.min(firstOffset, startOffset) * 2.0D;
            }

            if (ping.getRtt() > 0L) {
               // The estimate never exceeds the ping's own measured RTT on the same scale.
               estimate = Double.min(estimate, ping.getRtt() / 1000000.0D);
            }

            // Scaled back by 1,000,000 and reduced by 5%: an estimate of 5 becomes 4,750,000.
            double calculated = estimate * 1000000.0D * 0.95D;
            Logger2.log(LOG_TAG, String.format("Calculated ping: %.2f", calculated));
            ping.calculatedRtt = Math.round(calculated);
         }

      }
   }

   /**
    * Mutable record of one ping that sendPing fills. The timestamp fields give getRtt;
    * requestTime, responseTime and serverTime feed the clock estimate.
    */
   public static class PingData {
      public long calculatedRtt;
      public long requestTime;
      public long requestTimestamp;
      public long responseTime;
      public long responseTimestamp;
      public long sendTimestamp;
      public long serverTime;
      public boolean success;

      public PingData() {
         this.reset();
      }

      /**
       * Copies every field, so best keeps its values after current is reset for the next attempt.
       */
      public void copyFrom(HttpLatencyTest.PingData other) {
         this.success = other.success;
         this.calculatedRtt = other.calculatedRtt;
         this.requestTimestamp = other.requestTimestamp;
         this.responseTimestamp = other.responseTimestamp;
         this.sendTimestamp = other.sendTimestamp;
         this.requestTime = other.requestTime;
         this.responseTime = other.responseTime;
         this.serverTime = other.serverTime;
      }

      /**
       * Returns 0 when no response was stamped or it precedes the request; request 100 and
       * response 130 give 30.
       */
      public long getRtt() {
         long response = this.responseTimestamp;
         return response != 0L && response >= this.requestTimestamp ? response - this.requestTimestamp : 0L;
      }

      /**
       * Zeroes every field and clears success, leaving getRtt at 0.
       */
      public void reset() {
         this.success = false;
         this.calculatedRtt = 0L;
         this.requestTimestamp = 0L;
         this.responseTimestamp = 0L;
         this.sendTimestamp = 0L;
         this.requestTime = 0L;
         this.responseTime = 0L;
         this.serverTime = 0L;
      }

      @Override
      public String toString() {
         StringBuilder builder = new StringBuilder();
         builder.append("PingData{success=");
         builder.append(this.success);
         builder.append(", calculatedRtt=");
         builder.append(this.calculatedRtt);
         builder.append(", requestTimestamp=");
         builder.append(this.requestTimestamp);
         builder.append(", responseTimestamp=");
         builder.append(this.responseTimestamp);
         builder.append(", sendTimestamp=");
         builder.append(this.sendTimestamp);
         builder.append(", requestTime=");
         builder.append(this.requestTime);
         builder.append(", responseTime=");
         builder.append(this.responseTime);
         builder.append(", serverTime=");
         builder.append(this.serverTime);
         builder.append('}');
         return builder.toString();
      }
   }

}
