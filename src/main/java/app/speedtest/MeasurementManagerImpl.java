/*
 * Exposes measurement, connectivity and cell data to SDK v2 callers by wrapping a v1 measurement
 * manager, a SignalStore and cell-file services. Service binding and start/stop calls go straight
 * to the v1 manager. Cell data is turned into JSON through LiveData transformations. Uploads build
 * a cell file from a path and hand it to the uploader. The nested MeasurementLiveData listens for
 * local "newGsmSignal" broadcasts only while it has observers, and re-reads the last measurement
 * from the v1 manager each time one arrives.
 */
package app.speedtest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bootstrap.FileSources;
import app.injection.ContextManager;
import app.livedata.ActivationAwareLiveData;
import app.livedata.ActivationCounter;

import bolts.Task;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONObject;

import upload.CellFileUploader;
import cellfile.CellFileFactory;
import cells.CellData;
import pl.rendator.rfcore.parse.cellfile.ParseCellFile;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.sdk.Measurement;
import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v1.ReasonedException;
import pl.rendator.sdk.v2.CellFile;
import pl.rendator.sdk.v2.IMeasurementManager;
import logging.Logger;

@Singleton
public class MeasurementManagerImpl implements IMeasurementManager {
    private final pl.rendator.sdk.v1.IMeasurementManager measurementManager;
    private final MeasurementLiveData measurementSource;
    private final SignalStore signalStore;
    private final CellFileFactory cellFileFactory;
    private final ContextManager contextProvider;
    private final CellFileUploader cellFileUploader;
    private final CellFileRepository cellFileRepository;

    @Inject
    public MeasurementManagerImpl(pl.rendator.sdk.v1.IMeasurementManager measurementManager, MeasurementLiveData measurementSource, SignalStore signalStore, CellFileFactory cellFileFactory, ContextManager contextProvider, CellFileUploader cellFileUploader, CellFileRepository cellFileRepository) {
        this.measurementManager = measurementManager;
        this.measurementSource = measurementSource;
        this.signalStore = signalStore;
        this.cellFileFactory = cellFileFactory;
        this.contextProvider = contextProvider;
        this.cellFileUploader = cellFileUploader;
        this.cellFileRepository = cellFileRepository;
    }

    @Override
    public LiveData<Measurement> getMeasurement() {
        return measurementSource.getMeasurementLiveData();
    }

    @Override
    public LiveData<Boolean> isConnected() {
        // Returns the store's live value directly with no mapping, so callers see connectivity
        // changes as the store emits them.
        return signalStore.IS_CONNECTED.getValue();
    }

    @Override
    public LiveData<JSONArray> getCells() {
        // The map runs again on every emission of the latest cell list, building a fresh JSONArray
        // each time in the list's iteration order.
        return Transformations.map(signalStore.LAST_10_CELLS.getValue(), cells -> {
            JSONArray result = new JSONArray();
            for (CellData cell : cells) {
                result.put(cell.toJson());
            }
            return result;
        });
    }

    @Override
    public LiveData<JSONObject> getRegisteredCell() {
        return Transformations.map(signalStore.REGISTERED_CELL.getValue(), registeredCell -> {
            // A missing registered cell comes through to observers as a null JSONObject instead of
            // being filtered out.
            if (registeredCell == null) {
                return null;
            } else {
                return registeredCell.toJson();
            }
        });
    }

    @Override
    public void bindService(Activity activity) {
        measurementManager.bindService(activity);
    }

    @Override
    public void unbindService(Activity activity) {
        measurementManager.unbindService(activity);
    }

    @Override
    public void start() {
        measurementManager.start();
    }

    @Override
    public void stop() {
        measurementManager.stop();
    }

    @Override
    public Task<CellFile> getLastCellFile() {
        // Fails fast with a faulted Task and does not touch the repository while the context is
        // not ready.
        if (!contextProvider.getContext().isReady()) {
            return Task.forError(new Exception("Context not ready"));
        }

        return cellFileRepository.getLastCellFile();
    }

    @Override
    public Task<Void> uploadCellFile(String filepath) {
        try {
            String strippedUri = stripPrefix(filepath, "file://");

            ParseCellFile cellFile = cellFileFactory.create();
            cellFile.setFile(
                    new FileSources.FileSource(
                            new File(strippedUri),
                            "cellFile" + fileExtension(filepath),
                            false
                    )
            );

            // Attaches the context owner to the cell file before uploading.
            cellFile.add(contextProvider.getContext().getOwner());

            return cellFileUploader.upload(cellFile).continueWithTask(task -> {
                // Any upload failure is replaced by a SAVE_FAILED ReasonedException, so callers
                // never see the original cause.
                if (task.isFaulted()) {
                    return Task.forError(new ReasonedException(Reason.SAVE_FAILED));
                }

                return Task.forResult(null);
            });
        } catch (Throwable throwable) {
            // Any throwable from building the file, checked exceptions included, reaches the
            // caller unchanged. The throw keyword only satisfies the compiler, since rethrow never
            // returns.
            throw rethrow(throwable);
        }
    }

    /**
     * Returns the input unchanged when either argument is null or the prefix does not match.
     */
    private String stripPrefix(String input, String prefix) {
        if (input == null || prefix == null) {
            return input;
        }
        if (input.startsWith(prefix)) {
            return input.substring(prefix.length());
        }
        return input;
    }

    /**
     * Returns the text from the last dot on, for example ".csv" for "a/b.csv", or "" when there is
     * no dot.
     */
    private String fileExtension(String path) {
        int dotIndex = path.lastIndexOf(".");
        if (dotIndex < 0) {
            return "";
        }
        return path.substring(dotIndex);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is,
        // without wrapping.
        throw (T) thrown;
    }

    @Singleton
    public static class MeasurementLiveData extends ActivationCounter {
        private final LocalBroadcastManager broadcastManager;
        private final pl.rendator.sdk.v1.IMeasurementManager measurementManager;
        private final ActivationAwareLiveData<Measurement> measurementValue = new ActivationAwareLiveData<>(this, null);
        /**
         * Ignores the intent's contents and re-reads the last measurement from the v1 manager on
         * each broadcast.
         */
        private final BroadcastReceiver measurementReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                publishMeasurement();
            }
        };

        @Inject
        public MeasurementLiveData(LocalBroadcastManager broadcastManager,
                            pl.rendator.sdk.v1.IMeasurementManager measurementManager) {
            this.broadcastManager = broadcastManager;
            this.measurementManager = measurementManager;
        }

        @Override
        protected void onFirstObserver() {
            registerForUpdates();
            // Publishes at once, so a new first observer gets the current measurement without
            // waiting for the next broadcast.
            publishMeasurement();
        }

        @Override
        protected void onLastObserver() {
            unregisterForUpdates();
        }

        public LiveData<Measurement> getMeasurementLiveData() {
            return measurementValue;
        }

        private Measurement fetchMeasurement() {
            return measurementManager.getLastMeasurement();
        }

        private void registerForUpdates() {
            Logger.log(TAG, "Registering for measurement changes");
            IntentFilter measurementFilter = new IntentFilter();
            measurementFilter.addAction("newGsmSignal");
            broadcastManager.registerReceiver(measurementReceiver, measurementFilter);
        }

        protected void unregisterForUpdates() {
            Logger.log(TAG, "Unregistering from measurement changes");
            broadcastManager.unregisterReceiver(measurementReceiver);
        }

        private void publishMeasurement() {
            // postValue can be called from any thread and delivers the value later on the main
            // thread.
            measurementValue.postValue(fetchMeasurement());
        }
    }
}
