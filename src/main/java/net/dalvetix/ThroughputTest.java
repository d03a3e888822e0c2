/*
 * Measures throughput with threadCount worker threads that all run this object. execute allocates
 * one byte counter per 100 ms of durationUs, starts the workers, joins them, then hands the start
 * date, the last used bin and the bins to the SpeedReporter. Each worker opens a connection,
 * handshakes, waits at a barrier for the others, runs the subclass's warmup and then its
 * transferData. recordBytes and recordSample are the synchronized points where progress is
 * counted; they share the counters, bins and bufferSize, and the failed flag lets any thread stop
 * the rest.
 */
package net.dalvetix;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import connection.TransferConnection;
import util.Logger2;

public abstract class ThroughputTest extends NetworkTest implements TransferResults {
   private static final String TAG = "c";
   private final String description = "";
   /**
    * Compared in recordBytes with the microseconds elapsed since the first byte.
    */
   private long warmupDuration;
   /**
    * Also fixes the number of bins in execute.
    */
   private long durationUs;
   /**
    * recordSample stops once bytesWritten plus bytesRead exceed this.
    */
   private int maxBytes;
   /**
    * Set by the first recordBytes call; while 0, getProgress reports 0.
    */
   private long firstByteTimeUs = 0L;
   private long elapsedUs = 0L;
   private int bytesRead = 0;
   private int bytesWritten;
   /**
    * Adapted by recordSample to the bytes of the last second.
    */
   private int bufferSize;
   private final SpeedReporter reporter;
   private Thread[] threads;
   /**
    * Warmup ends for a thread once bytesRead reaches this.
    */
   private int byteLimit;
   /**
    * Incremented each time a recordBytes call sees the warmup end.
    */
   private int finishedThreads;
   private int threadCount;
   /**
    * Number of threads that have reached awaitThreads.
    */
   private int barrierCount = 0;
   private int sampleCount;
   /**
    * Origin of the bins, taken once by the first thread past warmup.
    */
   private long startTimeUs = 0L;
   private long lastSampleUs = 0L;
   private Date startDate;
   /**
    * Bytes counted per 100 ms bin.
    */
   private long[] bins;
   private String status;
   private String target;
   private int port;
   private int binCount;
   protected AtomicBoolean failed;
   private final boolean debugEnabled = false;

   public ThroughputTest(SpeedReporter reporter) {
      this.warmupDuration = 0L;
      this.durationUs = 0L;
      this.maxBytes = 0;
      this.bytesWritten = 0;
      this.bufferSize = 0;
      this.byteLimit = 0;
      this.finishedThreads = 0;
      this.sampleCount = 0;
      this.status = "FAIL";
      this.target = "";
      this.port = 0;
      this.failed = new AtomicBoolean(false);
      this.reporter = reporter;
   }

   private int binIndex(long timeUs) {
      // 100,000 microseconds per bin: 250,000 maps to bin 2.
      return (int)(timeUs / 100000L);
   }

   protected static long nowUs() {
      return System.nanoTime() / 1000L;
   }

   /**
    * Only the first caller sets the start; later calls leave it unchanged.
    */
   private synchronized void markStart() {
      if (this.startDate == null) {
         this.startDate = new Date();
         this.startTimeUs = nowUs();
      }

   }

   private synchronized void awaitThreads() {
      ++this.barrierCount;
      // Every thread but the last waits; the last to arrive wakes all. With 3 threads, the first
      // two wait and the third notifies.
      if (this.barrierCount < this.threadCount) {
         try {
            this.wait();
         } catch (InterruptedException e) {
            this.failed.set(true);
         }
      } else {
         this.notifyAll();
      }

   }

   private int clampBin(int bin) {
      // With 51 bins, 60 becomes 50 and -2 becomes 0.
      if (bin <= 0) {
         return 0;
      } else {
         return bin >= this.binCount ? this.binCount - 1 : bin;
      }
   }

   private void transferLoop(int threadIndex) {
      TransferConnection conn = this.openConnection();
      boolean connected;
      if (conn.isOpen()) {
         connected = this.handshake(conn);
      } else {
         connected = false;
      }

      if (!connected) {
         this.logFailure("Download failed");
         this.failed.set(true);
      }

      // A thread whose connection failed still reaches the barrier, so the others are not left
      // waiting for it; all of them then see failed and close.
      this.awaitThreads();
      if (this.failed.get()) {
         conn.close();
      } else {
         ThroughputTest.TransferBuffer buffer = new ThroughputTest.TransferBuffer(this.bufferSize);
         this.warmup(threadIndex, conn, buffer);
         if (this.failed.get()) {
            conn.close();
         } else {
            // The start is taken after warmup, so bins count from the end of the first thread's
            // warmup.
            this.markStart();
            this.transferData(threadIndex, conn, buffer);
            conn.close();
         }
      }
   }

   protected abstract void transferData(int threadIndex, TransferConnection connection, ThroughputTest.TransferBuffer buffer);

   protected abstract boolean handshake(TransferConnection connection);

   protected abstract void warmup(int threadIndex, TransferConnection connection, ThroughputTest.TransferBuffer buffer);

   protected void resizeBuffer(ThroughputTest.TransferBuffer buffer) {
      // TransferBuffer keeps its array unless the new size is larger.
      buffer.resize(this.bufferSize);
   }

   protected abstract TransferConnection openConnection();

   @Override
   public void cancel() {
   }

   protected void logException(String message, Exception exception) {
      this.reportException(message, exception);
      Logger2.logException(TAG, message, exception);
   }

   protected void logFailure(String message) {
      this.reportError(message);
      Logger2.log(TAG, message);
   }

   @Override
   public void done() {
   }

   @Override
   public void execute() {
      this.onStart();
      this.threads = new Thread[this.threadCount];
      // durationUs 5,000,000 gives 51 bins; a durationUs of 0 gives one bin.
      this.binCount = this.binIndex(this.durationUs) + 1;
      this.bins = new long[this.binCount];

      for(int bin = 0; bin < this.binCount; ++bin) {
         this.bins[bin] = 0L;
      }

      for(int index = 0; index < this.threadCount; ++index) {
         // Every thread runs this object; run finds its own index by thread id.
         this.threads[index] = new Thread(this);
         this.threads[index].start();
      }

      try {
         for(int index = 0; index < this.threadCount; ++index) {
            this.threads[index].join();
         }
      } catch (Exception e) {
         this.logException("Thread join exception: ", e);
         this.status = "FAIL";
         this.failed.set(true);
      }

      // The reporter receives the bin index of the last sample, clamped into range.
      this.reporter.reportSamples(this.startDate, this.clampBin(this.binIndex(this.lastSampleUs)), this.bins);
      this.finish();
   }

   @Override
   public int getBufferSize() {
      return this.bufferSize;
   }

   @Override
   public synchronized int getBytes() {
      return this.bytesRead;
   }

   @Override
   public int getElapsedUs() {
      return (int)this.elapsedUs;
   }

   @Override
   public int getLastSampleTime() {
      return (int)this.lastSampleUs;
   }

   public int getMaxBytes() {
      return this.maxBytes;
   }

   public int getPort() {
      return this.port;
   }

   @Override
   public int getProgress() {
      synchronized (this) {
         long firstByte = this.firstByteTimeUs;
         double clamped = 0.0D;
         double progress;
         // Time-based when durationUs is set, otherwise byte-based. With warmup 2 s, duration 10 s
         // and 6 s since the first byte this is 50; the result is capped at 99.
         if (firstByte == 0L) {
            progress = 0.0D;
         } else {
            double current;
            double total;
            if (this.durationUs != 0L) {
               current = nowUs() - this.firstByteTimeUs;
               total = this.warmupDuration + this.durationUs;
            } else {
               current = this.bytesRead + this.bytesWritten;
               total = this.byteLimit + this.maxBytes;
            }

            progress = current / total;
         }

         if (!(progress < 0.0D)) {
            clamped = progress;
         }

         return (int)((clamped >= 1.0D ? 0.99D : clamped) * 100.0D);
      }
   }

   public int getSampleCount() {
      return this.sampleCount;
   }

   @Override
   public int getSpeed() {
      return SpeedReporter.calculateSpeed(this.lastSampleUs, this.bytesWritten);
   }

   @Override
   public boolean getSuccess() {
      return !this.failed.get();
   }

   public String getTarget() {
      return this.target;
   }

   @Override
   public synchronized int getTotalBytes() {
      return this.bytesRead + this.bytesWritten;
   }

   @Override
   public SpeedReporter getReporter() {
      return this.reporter;
   }

   @Override
   public boolean isReady() {
      // Needs a target, a port, a warmup time or byte limit, a duration or maxBytes, 1 to 100
      // threads and a buffer size, reporting the first one missing.
      if (this.target != null && this.target.length() != 0) {
         if (this.port == 0) {
            this.reportValidationError("Port is zero");
            return false;
         } else if (this.warmupDuration == 0L && this.byteLimit == 0) {
            this.reportValidationError("No warmup parameter defined");
            return false;
         } else if (this.durationUs == 0L && this.maxBytes == 0) {
            this.reportValidationError("No transfer parameter defined");
            return false;
         } else if (this.threadCount < 1 || this.threadCount > 100) {
            this.reportValidationError("Number of threads error, current is: " + this.threadCount + ". Min 1 Max 100.");
            return false;
         } else if (this.bufferSize == 0) {
            this.reportValidationError("Buffer size missing");
            return false;
         } else {
            return true;
         }
      } else {
         this.reportValidationError("Target empty");
         return false;
      }
   }

   @Override
   public void setBufferSize(int bufferSize) {
      this.bufferSize = bufferSize;
   }

   @Override
   public void setByteLimit(int byteLimit) {
      this.byteLimit = byteLimit;
   }

   @Override
   public void setDuration(int duration) {
      this.durationUs = duration;
   }

   @Override
   public void setMaxBytes(int maxBytes) {
      this.maxBytes = maxBytes;
   }

   @Override
   public void setPort(int port) {
      this.port = port;
   }

   // Counts warmup bytes; returns true once warmup is over for all threads or the test failed.
   synchronized boolean recordBytes(int count) {
      boolean finished = false;
      boolean result = true;
      // A count of -1 marks a read error: the test fails and the call adds no bytes.
      if (count == -1) {
         this.logFailure("read error");
         this.failed.set(true);
         count = 0;
      }

      this.bytesRead += count;
      if (this.firstByteTimeUs == 0L) {
         this.firstByteTimeUs = nowUs();
      }

      this.elapsedUs = nowUs() - this.firstByteTimeUs;
      // With warmupDuration 2,000,000 and 2,100,000 elapsed, the time limit is reached.
      boolean timeReached = this.warmupDuration > 0L && this.elapsedUs >= this.warmupDuration;
      boolean bytesReached = this.byteLimit > 0 && this.bytesRead >= this.byteLimit;
      if (timeReached || bytesReached) {
         ++this.finishedThreads;
         finished = true;
      }

      if (this.failed.get()) {
         this.notifyAll();
      } else {
         // A thread that finishes warmup waits until the last thread finishes or one fails; that
         // thread wakes the rest.
         if (finished && this.finishedThreads < this.threadCount) {
            try {
               this.wait();
            } catch (InterruptedException e) {
               this.failed.set(true);
               this.notifyAll();
               return result;
            }
         } else if (finished) {
            this.notifyAll();
         }

         // On failure the result stays true, so every caller stops.
         result = finished;
      }

      return result;
   }

   @Override
   public void run() {
      long id = Thread.currentThread().getId();
      int index = 0;

      while(true) {
         if (index >= this.threadCount) {
            // -1 when the calling thread is not in threads.
            index = -1;
            break;
         }

         Thread thread = this.threads[index];
         if (thread != null && thread.getId() == id) {
            break;
         }

         ++index;
      }

      this.transferLoop(index);
   }

   @Override
   public void setSampleCount(int sampleCount) {
      this.sampleCount = sampleCount;
   }

   @Override
   public void setTarget(String target) {
      this.target = target;
   }

   @Override
   public void setThreadCount(int threadCount) {
      this.threadCount = threadCount;
   }

   @Override
   public void setWarmupDuration(int warmupDuration) {
      this.warmupDuration = warmupDuration;
   }

   // Spreads the transferred bytes over the time bins; returns true when the transfer should stop.
   synchronized boolean recordSample(int threadIndex, long startUs, long endUs, int count) {
      boolean finished = false;
      boolean failedResult = true;
      if (count == -1) {
         this.failed.set(true);
         count = 0;
      }

      this.bytesWritten += count;
      // Offsets are taken from startTimeUs. A start at 150,000 and an end at 420,000 span bins 1
      // to 4, so 4000 bytes add 1000 to each; the remainder of the division is dropped.
      int startBin = this.binIndex(startUs - this.startTimeUs);
      int firstBin = this.clampBin(startBin);
      // Also records the end of this sample as lastSampleUs.
      int endBin = this.binIndex(this.lastSampleUs = endUs - this.startTimeUs);
      int lastBin = this.clampBin(endBin);
      int perBin = count / (Math.abs(startBin - endBin) + 1);

      for(int bin = firstBin; bin <= lastBin; ++bin) {
         this.bins[bin] += (long)perBin;
      }

      Logger2.log(TAG, this.lastSampleUs + ": " + threadIndex + " -> " + startBin + ", " + firstBin + ", " + endBin + ", " + lastBin + " -> " + perBin + " (" + count + ")");

      // bytes of the last ten bins drive the buffer size
      int sum = 0;
      // The last ten bins cover the most recent second.
      for(int bin = Math.max(0, lastBin - 9); bin <= lastBin; ++bin) {
         sum = (int)((long)sum + this.bins[bin]);
      }

      int size = this.bufferSize;
      // Over 64 times the buffer size the buffer grows fourfold: size 1024 with a sum of 70,000
      // becomes 4096. After ten bins, a sum under 4 times the size shrinks it fourfold, but never
      // below 128.
      if (sum > size * 64) {
         this.bufferSize = size * 4;
         Logger2.log(TAG, this.lastSampleUs + ": " + threadIndex + " -> Sum is: " + sum + ", increasing buffersize to: " + this.bufferSize);
      } else if (lastBin >= 10 && sum < size * 4 && size > 128) {
         this.bufferSize = size / 4;
         if (this.bufferSize < 128) {
            this.bufferSize = 128;
         }

         Logger2.log(TAG, this.lastSampleUs + ": " + threadIndex + " -> Sum is: " + sum + ", decreasing buffersize to: " + this.bufferSize);
      }

      long duration = this.durationUs;
      // The transfer stops past durationUs or past maxBytes counted across both phases.
      if (duration > 0L && this.lastSampleUs > duration) {
         finished = true;
      }

      int limit = this.maxBytes;
      if (limit > 0 && this.bytesWritten + this.bytesRead > limit) {
         finished = true;
      }

      if (this.bytesWritten > 0) {
         // Status stays "FAIL" until some bytes have been written.
         this.status = "OK";
      }

      return !this.failed.get() ? finished : failedResult;
   }

   /**
    * Reusable byte array whose logical size can be smaller than its capacity; capacity never
    * shrinks.
    */
   protected static class TransferBuffer {
      private byte[] buffer;
      private int capacity;
      private int size;

      public TransferBuffer(int size) {
         this.allocate(size);
      }

      private void allocate(int size) {
         this.size = size;
         // A new array is made only when growing: capacity 4096 resized to 1024 keeps the array
         // and sets size 1024.
         if (this.capacity < size) {
            this.buffer = new byte[size];
            this.capacity = size;
         }

      }

      public byte[] getData() {
         return this.buffer;
      }

      public int getSize() {
         return this.size;
      }

      public boolean hasSize(int size) {
         return size == this.size;
      }

      public boolean isWithinWindow(long start, long end) {
         // True when the span is at most 5000 in the caller's units.
         return end - start <= 5000L;
      }

      public void resize(int size) {
         this.allocate(size);
      }
   }
}
