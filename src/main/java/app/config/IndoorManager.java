/*
 * Runs one indoor measurement session on a floor-plan image. A measurement is built on a map
 * image, and a scripted test is handed to the connectivity controller. While the session is
 * STARTED, timestamped pins are appended to the current Indoor from three sources:
 * registered-cell, lite-scanner and wifi-scan observers, and test start and end callbacks. Only
 * user pins carry map coordinates; the others get positions by time interpolation between user
 * pins. The expected order of calls is createIndoor, startMeasurement, addUserPin any number of
 * times, finishIndoor, then saveMeasurement, and the state field checked under the manager's lock
 * enforces it. Stored map images and indoors are fetched from parseStore and posted to LiveData.
 */
package app.config;

import app.bootstrap.FileSources;
import app.cell.CellInfo;
import app.factory.CellFileFactory;
import app.injection.ContextManager;
import app.livedata.MainThreadDispatcher;
import app.log.Logger2;
import app.network.ConnectivityController;
import app.signal.SignalStore2;
import app.upload.CellFileUploader;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;

import bolts.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.parse.Indoor;
import pl.rendator.rfcore.parse.MapImage;
import pl.rendator.rfcore.parse.Script;
import pl.rendator.rfcore.parse.check.BaseParseSpeedTest;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.TestState;
import pl.rendator.rfcore.parse.check.template.creator.TestOriginator;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.sdk.TestParams;
import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v1.ReasonedException;
import pl.rendator.sdk.v2.ISpeedtestManager;
import pl.rendator.sdk.v2.litescanner.LiteScannerMeasurement;
import pl.rendator.sdk.v2.wifi.WifiScanResult;
import pl.rendator.sdk.v2.wifi.WifiScanResultHelper;
import scripts.ScriptWrapper;

public class IndoorManager {
    private static final String TAG = "Indoor";
    private final CellFileFactory indoorFactory;
    private final CellFileUploader parseStore;
    private final ConnectivityController testRunner;
    private final MainThreadDispatcher liveDataObserverBinder;
    private final SignalStore2 cellDataSource;
    private final ContextManager contextManager;
    private final SignalStore signalStore;
    /**
     * Filled only by loadMapImages through postValue, so it can be updated from whatever thread
     * the fetch continuation runs on.
     */
    private final MutableLiveData<List<ISpeedtestManager.IMapImage>> mapImagesLiveData;
    /**
     * Filled only by loadIndoors; receives an empty list, not null, when the fetch fails.
     */
    private final MutableLiveData<List<ISpeedtestManager.IIndoorMeasurement>> measurementsLiveData;
    /**
     * Written under the manager's lock in startMeasurement and read from observer and test
     * callbacks.
     */
    private volatile Indoor currentIndoor;
    /**
     * Every read and write happens inside synchronized(this). It moves from NEW or FINISHED to
     * STARTED in startMeasurement and from STARTED to FINISHED in finishIndoor; nothing sets it
     * back to NEW.
     */
    private IndoorState state;
    /**
     * Allows one gated save at a time. A saveIndoor call made while a save is pending returns at
     * once, so pins added meanwhile are persisted by the next save that gets through.
     */
    private final AtomicBoolean isSaving;

    @Inject
    public IndoorManager(final CellFileFactory indoorFactory, final CellFileUploader parseStore,
                         final ConnectivityController testRunner,
                         final MainThreadDispatcher liveDataObserverBinder,
                         final SignalStore2 cellDataSource,
                         final ContextManager contextManager,
                         final SignalStore signalStore) {
        this.indoorFactory = indoorFactory;
        this.parseStore = parseStore;
        this.testRunner = testRunner;
        this.signalStore = signalStore;
        this.liveDataObserverBinder = liveDataObserverBinder;
        this.cellDataSource = cellDataSource;
        this.contextManager = contextManager;
        mapImagesLiveData = new MutableLiveData<>();
        measurementsLiveData = new MutableLiveData<>();
        // A fresh manager accepts only startMeasurement among the session calls; finishIndoor and
        // addUserPin need STARTED, and saveMeasurement needs FINISHED.
        state = IndoorState.NEW;
        isSaving = new AtomicBoolean(false);
    }

    /**
     * Each non-null registered-cell update becomes a RADIO pin stamped with the current wall-clock
     * time. The pin has no x or y until interpolatePins assigns them. `this` inside the lambda is
     * the manager, so the lock is the same one used by the public methods.
     */
    private final Observer<CellInfo> cellObserver = cellInfo -> {
        if (cellInfo == null) {
            return;
        }
        Logger2.debug(TAG, "Registered cell signal updated " + cellInfo);
        synchronized (this) {
            // An update that arrives after the session left STARTED detaches all three observers
            // instead of recording a pin.
            if (state != IndoorState.STARTED) {
                removeObservers();
                Logger2.error(TAG, "Error adding pinpoint for registered cell - indoor not started");
                return;
            }
            try {
                appendPin(currentIndoor, radioJson(new Date().getTime(), cellInfo.getRegisteredCellJson()));
                saveIndoor();
            } catch (JSONException e) {
                Logger2.error(TAG, "Error adding pinpoint for registered cell", e);
            }
        }
    };

    /**
     * Same flow as cellObserver, recording a LITE_SCANNER pin that holds the whole batch of
     * measurements.
     */
    private final Observer<List<LiteScannerMeasurement>> liteScannerObserver = liteScannerMeasurements -> {
        if (liteScannerMeasurements == null) {
            return;
        }
        Logger2.debug(TAG, "LiteScanner measurements updated " + liteScannerMeasurements);
        synchronized (this) {
            if (state != IndoorState.STARTED) {
                removeObservers();
                Logger2.error(TAG, "Error adding pinpoint for lite scanner measurements - indoor not started");
                return;
            }
            try {
                appendPin(currentIndoor, liteScannerJson(new Date().getTime(), liteScannerMeasurements));
                saveIndoor();
            } catch (JSONException e) {
                Logger2.error(TAG, "Error adding pinpoint for lite scanner measurements", e);
            }
        }
    };

    private final Observer<List<WifiScanResult>> wifiScannerObserver = wifiScannerMeasurements -> {
        // Unlike the other two observers, an empty list is skipped here, so no pin is written for
        // a scan with no results.
        if (wifiScannerMeasurements == null || wifiScannerMeasurements.isEmpty()) {
            Logger2.debug(TAG, "No wifi scanner measurements");
            return;
        }
        Logger2.debug(TAG, "LiteScanner measurements updated " + wifiScannerMeasurements);
        synchronized (this) {
            if (state != IndoorState.STARTED) {
                removeObservers();
                Logger2.error(TAG, "Error adding pinpoint for wifi scanner measurements - indoor not started");
                return;
            }
            try {
                appendPin(currentIndoor, wifiScanJson(new Date().getTime(), wifiScannerMeasurements));
                saveIndoor();
            } catch (JSONException e) {
                Logger2.error(TAG, "Error adding pinpoint for wifi scanner measurements", e);
            }
        }
    };

    /**
     * Detaches from whatever sources signalStore's three fields hold at call time. It is called
     * from finishIndoor and from any observer that fires outside a session.
     */
    private void removeObservers() {
        liveDataObserverBinder.removeObserver(signalStore.REGISTERED_CELL.getValue(), cellObserver);
        liveDataObserverBinder.removeObserver(signalStore.LITE_SCANNER_MEASUREMENTS.getValue(), liteScannerObserver);
        liveDataObserverBinder.removeObserver(signalStore.WIFI_SCANNER_MEASUREMENTS.getValue(), wifiScannerObserver);
    }

    /**
     * The first attempt waits with a limit of 2000. On a SaveTimeoutException that carries the
     * still-running task, it waits on that task again with a limit of 10000 and clears isSaving
     * only when that wait ends, whatever the outcome. Other failures are logged. Every path
     * finally clears the flag, so a later pin can start a new save.
     */
    private void saveIndoor() {
        if (!isSaving.compareAndSet(false, true)) {
            return;
        }
        parseStore.save(currentIndoor, 2000).continueWith(task -> {
            if (task.isFaulted()) {
                final Exception exception = task.getError();
                if (exception instanceof CellFileUploader.SaveTimeoutException) {
                    Logger2.debug(TAG, "Timeout error while saving indoor");
                    final Task saveTask = ((CellFileUploader.SaveTimeoutException) exception).pendingTask;
                    // A timeout with no pending task has nothing left to wait for, so the gate is
                    // released at once.
                    if (saveTask == null) {
                        isSaving.set(false);
                    } else {
                        parseStore.save(saveTask, 10000).continueWith(task1 -> {
                            Logger2.debug(TAG, "Long timeout error while saving indoor");
                            isSaving.set(false);
                            return Task.forResult(null);
                        });
                    }
                    // Returning here skips the flag reset at the end, which leaves the gate held
                    // until the longer wait completes.
                    return Task.forResult(null);
                }
                Logger2.debug(TAG, "Error saving indoor");
            }
            isSaving.set(false);
            return Task.forResult(null);
        });
    }

    /**
     * Goes straight to Indoor.saveEventually and does not use the isSaving gate. finishIndoor and
     * addUserPin use it for their structural changes.
     */
    private void saveIndoorEventually() {
        currentIndoor.saveEventually();
    }

    /**
     * Fetches the stored "indoors" collection and wraps each entry. A failed fetch or a null
     * result posts an empty list, so observers always get a value. Each indoor's map image is
     * refreshed before wrapping so the wrapper sees its loaded fields.
     */
    public void loadIndoors() {
        parseStore.fetch("indoors").continueWith(task -> {
            List<ISpeedtestManager.IIndoorMeasurement> indoorMeasurements = new ArrayList<>();
            if (!task.isFaulted()) {
                final List indoors = task.getResult();
                if (indoors != null) {
                    for (Indoor indoor : (List<Indoor>) indoors) {
                        MapImage mapImage = indoor.getMapImage();
                        if (mapImage != null) {
                            mapImage.refreshFromObject();
                        }
                        indoorMeasurements.add(new IndoorMeasurementWrapper(indoor));
                    }
                }
            }
            measurementsLiveData.postValue(indoorMeasurements);
            return null;
        });
    }

    /**
     * Allowed only after finishIndoor; any other state gives BUSY. currentIndoor is read under the
     * lock, and the marking and queued save happen outside it. The returned task is already
     * complete. Because state stays FINISHED, a second call repeats the marking and queues another
     * save.
     */
    public Task<ISpeedtestManager.IIndoorMeasurement> saveMeasurement() throws ReasonedException {
        final Indoor indoor;
        synchronized (this) {
            if (state != IndoorState.FINISHED) {
                throw new ReasonedException(Reason.BUSY);
            }
            indoor = currentIndoor;
        }
        indoor.setIsSaved();
        indoor.saveEventually();
        return Task.forResult(new IndoorMeasurementWrapper(indoor));
    }

    /**
     * A closing user pin is added first so that pins recorded after the last user tap have a later
     * user pin to interpolate toward. For example, pins [USER (10,10) at t=0, RADIO at t=5] gain
     * USER (10,10) at about t=10, and the RADIO pin gets x=10, y=10. State becomes FINISHED before
     * observers are removed. Any callback waiting on this lock therefore sees the session as
     * ended.
     */
    public ISpeedtestManager.IIndoorMeasurement finishIndoor() throws ReasonedException {
        synchronized (this) {
            if (state != IndoorState.STARTED) {
                throw new ReasonedException(Reason.INDOOR_NOT_STARTED);
            }
            addLastUserPin(currentIndoor);
            currentIndoor.setPins(interpolatePins(currentIndoor.getPins()));
            saveIndoorEventually();
            state = IndoorState.FINISHED;
            removeObservers();
            // Resets the test runner so the running test ends with the session, and reloads the
            // list so the finished indoor appears in measurementsLiveData.
            testRunner.reset();
            loadIndoors();
            return new IndoorMeasurementWrapper(currentIndoor);
        }
    }

    /**
     * Map images whose image is null after refresh are left out of the posted list. A failed fetch
     * posts an empty list.
     */
    public void loadMapImages() {
        parseStore.fetch("mapImage").continueWith(task -> {
            List<ISpeedtestManager.IMapImage> result = new ArrayList<>();
            if (!task.isFaulted()) {
                final List mapImages = task.getResult();
                if (mapImages != null) {
                    for (MapImage mapImage : (List<MapImage>) mapImages) {
                        mapImage.refreshFromObject();
                        if (mapImage.getImage() == null) {
                            continue;
                        }
                        result.add(new MapImageWrapper(mapImage));
                    }
                }
            }
            mapImagesLiveData.postValue(result);
            return null;
        });
    }

    /**
     * Fetches all map images and renames the first one whose objectId equals id, then saves it. A
     * failed fetch, a null result or no match all give INDOOR_MAP_NOT_FOUND. The second stage logs
     * any failure and passes it on unchanged; on success it reloads map images before completing
     * with null.
     */
    public Task<Void> renameMapImage(String id, String name) {
        return parseStore.fetch("mapImage").continueWithTask(task -> {
            if (task.isFaulted()) {
                return Task.forError(new ReasonedException(Reason.INDOOR_MAP_NOT_FOUND));
            }
            final List mapImages = task.getResult();
            if (mapImages == null) {
                return Task.forError(new ReasonedException(Reason.INDOOR_MAP_NOT_FOUND));
            }
            for (MapImage mapImage : (List<MapImage>) mapImages) {
                mapImage.refreshFromObject();
                if (mapImage.getObjectId().equals(id)) {
                    mapImage.setName(name);
                    return parseStore.save(mapImage);
                }
            }
            return Task.forError(new ReasonedException(Reason.INDOOR_MAP_NOT_FOUND));
        }).continueWithTask(task -> {
            if (task.isFaulted()) {
                Logger2.warning(TAG, "Error renaming map image", task.getError());
                return Task.forError(task.getError());
            }
            loadMapImages();
            return Task.forResult(null);
        });
    }

    /**
     * Builds an Indoor in memory only. Nothing is saved here and the state is not touched. The
     * arguments must be the wrapper types produced by this manager, or the casts throw
     * ClassCastException. The pins start with a single USER pin at (x, y) with id 0, which gives
     * interpolation its first anchor. Unlike addUserPin, x and y are not checked against the image
     * size.
     */
    public ISpeedtestManager.IIndoorMeasurement createIndoor(final ISpeedtestManager.IMapImage mapImage,
                                                             final ISpeedtestManager.IScript script,
                                                             final TestParams params,
                                                             final int x, final int y) throws ReasonedException {
        final Indoor indoor = indoorFactory.newIndoor();
        indoor.setMapImage(((MapImageWrapper) mapImage).mapImage);
        indoor.setScript(((ScriptWrapper) script).script);
        // Null params leave project, location and tags unset on the new indoor.
        if (params != null) {
            indoor.setProject(params.project);
            indoor.setLocation(params.location);
            indoor.setTags(params.tags);
        }
        indoor.setPins(new JSONArray());
        try {
            appendPin(indoor, userPinJson(x, y));
        } catch (JSONException e) {
            throw new ReasonedException(Reason.WRONG_PINPOINT);
        }
        return new IndoorMeasurementWrapper(indoor);
    }

    /**
     * Every call starts a new fetch and returns the same LiveData object, so the data arrives
     * later through postValue.
     */
    public MutableLiveData<List<ISpeedtestManager.IMapImage>> getMapImages() {
        loadMapImages();
        return mapImagesLiveData;
    }

    private String removePrefix(String fullString, String prefix) {
        if (fullString == null || prefix == null || !fullString.startsWith(prefix)) {
            return fullString;
        }
        return fullString.substring(prefix.length());
    }

    /**
     * Keeps the dot: "/sdcard/plan.jpg" gives ".jpg". The search is for the last dot anywhere, so
     * "/a.b/plan" gives ".b/plan". A path with no dot makes lastIndexOf return -1, and substring
     * then throws.
     */
    private String getFileExtension(final String filePath) {
        return filePath.substring(filePath.lastIndexOf("."));
    }

    public Task<ISpeedtestManager.IMapImage> addMapImage(final String file,
                                                         final int width, final int height) {
        // Same as the four-argument form with a null name.
        return addMapImage(file, width, height, null);
    }

    @SneakyThrows
    public Task<ISpeedtestManager.IMapImage> addMapImage(final String file,
                                                         final int width, final int height,
                                                         final String name) {
        final MapImage mapImage = indoorFactory.newMapImage();
        mapImage.setHeight(height);
        mapImage.setWidth(width);
        mapImage.setLastUsed(new Date());
        mapImage.setName(name);
        mapImage.setImage(new FileSources.FileSource(new File(removePrefix(file, "file://")),
                "mapImage" + getFileExtension(file), false));
        mapImage.add(contextManager.getCurrentContext().getUser());
        // A failed save is reported as INDOOR_MAP_EMPTY whatever its cause. A successful save
        // reloads the map list and wraps the object that the save task returned.
        return parseStore.save(mapImage)
                .continueWithTask(task -> {
                    if (task.isFaulted()) {
                        return Task.forError(new ReasonedException(Reason.INDOOR_MAP_EMPTY));
                    }
                    loadMapImages();
                    return Task.forResult(new MapImageWrapper(task.getResult()));
                });
    }

    /**
     * Produces one WIFI_SCANNER event holding a measurements array with one object per scan
     * result. Capabilities and security types pass through WifiScanResultHelper.parseList. The
     * event has no x or y, so interpolatePins positions it.
     */
    private JSONObject wifiScanJson(final long timestamp,
                                    final List<WifiScanResult> wifiScanResults) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("type", IndoorEventType.WIFI_SCANNER.name());
        json.put("timestamp", timestamp);
        final JSONArray measurements = new JSONArray();
        for (final WifiScanResult scanResult : wifiScanResults) {
            final JSONObject measurement = new JSONObject();
            measurement.put("ssid", scanResult.getSsid());
            measurement.put("bssid", scanResult.getBssid());
            measurement.put("capabilities", WifiScanResultHelper.INSTANCE.parseList(scanResult.getCapabilities()));
            measurement.put("channelWidth", scanResult.getChannelWidth());
            measurement.put("centerFreq0", scanResult.getCenterFreq0());
            measurement.put("centerFreq1", scanResult.getCenterFreq1());
            measurement.put("signalStrength", scanResult.getSignalStrength());
            measurement.put("securityTypes", WifiScanResultHelper.INSTANCE.parseList(scanResult.getSecurityTypes()));
            measurement.put("frequency", scanResult.getFrequency());
            measurement.put("timestamp", scanResult.getTimestamp());
            measurement.put("timestampText", scanResult.getTimestampText());
            measurement.put("wifiStandard", scanResult.getWifiStandard());
            measurement.put("wifiStandardText", scanResult.getWifiStandardText());
            measurement.put("ipAddress", scanResult.getIpAddress());
            measurement.put("linkSpeed", scanResult.getLinkSpeed());
            measurement.put("networkId", scanResult.getNetworkId());
            measurement.put("latitude", scanResult.getLatitude());
            measurement.put("longitude", scanResult.getLongitude());
            measurement.put("project", scanResult.getProject());
            measurement.put("tags", scanResult.getTags());
            measurement.put("location", scanResult.getLocation());
            measurements.put(measurement);
        }
        json.put("measurements", measurements);
        return json;
    }

    /**
     * The only builder that writes coordinates. Its timestamp is the wall-clock time of the call,
     * and appendPin assigns the id.
     */
    private JSONObject userPinJson(final int x, final int y) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("x", x);
        json.put("y", y);
        json.put("timestamp", new Date().getTime());
        json.put("type", IndoorEventType.USER.name());
        return json;
    }

    /**
     * Every call starts a new fetch of stored indoors and returns the shared LiveData.
     */
    public MutableLiveData<List<ISpeedtestManager.IIndoorMeasurement>> getMeasurements() {
        loadIndoors();
        return measurementsLiveData;
    }

    /**
     * Scans backward starting at startIndex inclusive and returns the nearest USER pin, or null
     * when there is none. A startIndex below 0 also gives null.
     */
    private JSONObject findLastUserPin(final JSONArray pins, final int startIndex) {
        for (int i = startIndex; i >= 0; i--) {
            JSONObject pin = pins.optJSONObject(i);
            if (IndoorEventType.USER.name().equals(pin.optString("type"))) {
                return pin;
            }
        }
        return null;
    }

    /**
     * Only STARTED is rejected, so a NEW or FINISHED manager can start again, and currentIndoor is
     * replaced with the given measurement once the runner takes its test. The argument must be an
     * IndoorMeasurementWrapper, or the cast throws ClassCastException.
     */
    public ISpeedtestManager.IIndoorMeasurement startMeasurement(
            final ISpeedtestManager.IIndoorMeasurement indoor_) throws ReasonedException {
        final Indoor indoor = ((IndoorMeasurementWrapper) indoor_).indoor;
        synchronized (this) {
            if (state == IndoorState.STARTED) {
                throw new ReasonedException(Reason.BUSY);
            }
            Script script = indoor.getScript();
            if (script == null) {
                throw new ReasonedException(Reason.UNKNOWN_TEST);
            }
            // The test inherits project, location and tags from the indoor record and is marked as
            // started by the user.
            pl.rendator.rfcore.parse.check.template.creator.TestParams params =
                    new pl.rendator.rfcore.parse.check.template.creator.TestParams.Builder()
                            .setOriginator(TestOriginator.USER)
                            .setProject(indoor.getProject())
                            .setLocation(indoor.getLocation())
                            .setTags(indoor.getTags())
                            .build();
            final BaseParseTest indoorTest = indoorFactory.createTest(script.getScript(), params, true);
            // Only measurable tests write pins. TEST_START and TEST_END use the test's own start
            // and end times rather than the wall clock. run is called while this method holds the
            // lock, so an event delivered on another thread waits until state is STARTED. An
            // INDOOR_NOT_STARTED failure raised inside is caught below and resets the runner.
            boolean started = testRunner.run(indoorTest,
                    (testEvent, test) -> {
                        try {
                            switch (testEvent) {
                                case STARTED: {
                                    if (test.getType().measurable) {
                                        synchronized (this) {
                                            if (state != IndoorState.STARTED) {
                                                throw new ReasonedException(Reason.INDOOR_NOT_STARTED);
                                            }
                                            appendPin(currentIndoor,
                                                    testEventJson(IndoorEventType.TEST_START,
                                                            test, test.getStartTime().getTime()));
                                            saveIndoor();
                                        }
                                    }
                                    break;
                                }
                                case FINISHED: {
                                    if (test.getType().measurable) {
                                        synchronized (this) {
                                            if (state != IndoorState.STARTED) {
                                                throw new ReasonedException(Reason.INDOOR_NOT_STARTED);
                                            }
                                            appendPin(currentIndoor,
                                                    testEventJson(IndoorEventType.TEST_END,
                                                            test, test.getEndTime().getTime()));
                                            // After the TEST_END pin, the test's per-sample
                                            // results are merged into the pins by timestamp, which
                                            // renumbers every pin id.
                                            addTestResults(test);
                                            saveIndoor();
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            Logger2.error(TAG, "Error adding pinpoint", e);
                        } catch (ReasonedException e) {
                            Logger2.error(TAG, "Error adding pinpoint", e);
                            if (e.reason == Reason.INDOOR_NOT_STARTED) {
                                testRunner.reset();
                            }
                        }
                    });

            // A false result from run means the runner would not take the test. State and
            // currentIndoor stay as they were and no observers are attached.
            if (!started) {
                throw new ReasonedException(Reason.BUSY);
            }
            // currentIndoor is replaced only after the runner accepted the test. The observers
            // attached next write into this record.
            currentIndoor = indoor;

            state = IndoorState.STARTED;
            liveDataObserverBinder.observe(signalStore.REGISTERED_CELL.getValue(),
                    ProcessLifecycleOwner.get(), cellObserver);
            liveDataObserverBinder.observe(signalStore.LITE_SCANNER_MEASUREMENTS.getValue(),
                    ProcessLifecycleOwner.get(), liteScannerObserver);
            liveDataObserverBinder.observe(signalStore.WIFI_SCANNER_MEASUREMENTS.getValue(),
                    ProcessLifecycleOwner.get(), wifiScannerObserver);
            indoor.setStartTime(new Date());
            // The created test must be a Composite, or this cast throws ClassCastException after
            // the test was already handed to the runner.
            indoor.setComposite((Composite) indoorTest);
            // The first save of a started session goes through the gated path.
            saveIndoor();
            return indoor_;
        }
    }

    /**
     * The registered cell JSON is embedded unchanged under "registeredCell". The outer timestamp
     * is when the update was received.
     */
    private JSONObject radioJson(final long timestamp,
                                 final JSONObject registeredCell) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("type", IndoorEventType.RADIO.name());
        json.put("timestamp", timestamp);
        json.put("registeredCell", registeredCell);
        return json;
    }

    private JSONObject liteScannerJson(final long timestamp,
                                       final List<LiteScannerMeasurement> liteScannerMeasurements) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("type", IndoorEventType.LITE_SCANNER.name());
        json.put("timestamp", timestamp);
        final JSONArray measurements = new JSONArray();
        for (final LiteScannerMeasurement liteScannerMeasurement : liteScannerMeasurements) {
            final JSONObject measurement = new JSONObject();
            measurement.put("signalStrength", liteScannerMeasurement.getSignalStrength());
            measurement.put("signalQuality", liteScannerMeasurement.getSignalQuality());
            measurement.put("rat", liteScannerMeasurement.getRat());
            measurement.put("freq", liteScannerMeasurement.getFreq());
            measurement.put("ci", liteScannerMeasurement.getCi());
            measurement.put("lac", liteScannerMeasurement.getLac());
            measurement.put("bsicPsc", liteScannerMeasurement.getBsicPsc());
            measurement.put("operatorName", liteScannerMeasurement.getOperatorName());
            measurement.put("operatorCode", liteScannerMeasurement.getOperatorCode());
            measurement.put("isCellBarred", liteScannerMeasurement.isCellBarred());
            measurement.put("latitude", liteScannerMeasurement.getLatitude());
            measurement.put("longitude", liteScannerMeasurement.getLongitude());
            measurement.put("project", liteScannerMeasurement.getProject());
            measurement.put("tags", liteScannerMeasurement.getTags());
            measurement.put("location", liteScannerMeasurement.getLocation());
            // Each measurement keeps its own timestamp as epoch milliseconds, separate from the
            // event's receive time.
            measurement.put("timestamp", liteScannerMeasurement.getTimestamp().getTime());
            measurements.put(measurement);
        }
        json.put("measurements", measurements);
        return json;
    }

    /**
     * testSuccess is written only once the test is FINISHED, so a TEST_START event usually carries
     * just type, testType, testId and timestamp. result and description are added only for
     * successful DOWNLOAD, UPLOAD and LATENCY tests. Other types, or a failed test, get no result
     * fields.
     */
    private JSONObject testEventJson(final IndoorEventType eventType,
                                     final BaseParseTest<?> test, final long timestamp)
            throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("type", eventType.name());
        json.put("testType", test.getType().name());
        json.put("testId", test.getObjectId());
        json.put("timestamp", timestamp);
        Boolean testSuccess = null;
        if (test.getState() == TestState.FINISHED) {
            testSuccess = test.getSuccess();
            json.put("testSuccess", testSuccess);
        }
        if (testSuccess != null && testSuccess) {
            switch (test.getType()) {
                case DOWNLOAD:
                case UPLOAD: {
                    // Only DOWNLOAD and UPLOAD reach this cast, so a test of either type must be a
                    // BaseParseSpeedTest.
                    BaseParseSpeedTest<?> speedTest = (BaseParseSpeedTest<?>) test;
                    json.put("result", speedTest.getSpeed());
                    json.put("description", speedTest.getSuccess() ?
                            cellDataSource.formatSpeed(speedTest.getSpeed() * 1.0) : "err");
                    break;
                }
                case LATENCY: {
                    Latency latency = ((Latency) test);
                    json.put("result", latency.getRttAvg());
                    json.put("description", latency.getSuccess() ?
                            cellDataSource.formatRtt(Double.valueOf(latency.getRttAvg())) : "err");
                    break;
                }
            }
        }
        return json;
    }

    /**
     * Turns one sample from the test's endInfo into a TEST_RESULT event. The sample's timestamp
     * and value are read with optLong, so a missing field becomes 0.
     */
    private JSONObject testResultJson(final BaseParseTest<?> test,
                                      final JSONObject testResult) throws JSONException {
        final JSONObject json = testEventJson(
                IndoorEventType.TEST_RESULT, test, testResult.optLong("timestamp"));
        json.put("testValue", testResult.optLong("value"));
        return json;
    }

    /**
     * Forward counterpart of findLastUserPin. It starts at startIndex inclusive and returns null
     * when no USER pin follows.
     */
    private JSONObject findUserPinFrom(final JSONArray pins, final int startIndex) {
        for (int i = startIndex; i < pins.length(); i++) {
            JSONObject pin = pins.optJSONObject(i);
            if (IndoorEventType.USER.name().equals(pin.optString("type"))) {
                return pin;
            }
        }
        return null;
    }

    // Positions pins without coordinates by linear interpolation in time between the surrounding user pins
    private JSONArray interpolatePins(final JSONArray pins) {
        JSONObject pin;
        JSONObject prevUserPin = null;
        JSONObject nextUserPin = null;
        // These values are computed once per span between two user pins and reused for every pin
        // in that span. Clearing nextUserPin at each user pin forces a recomputation.
        double timeDiff = 1;
        double xDiff = 0;
        double yDiff = 0;
        for (int i = 0; i < pins.length(); i++) {
            pin = pins.optJSONObject(i);
            if (pin == null) {
                continue;
            }
            if (IndoorEventType.USER.name().equals(pin.optString("type"))) {
                prevUserPin = pin;
                nextUserPin = null;
                continue;
            }
            if (pin.optInt("x", -1) == -1 && prevUserPin != null) {
                if (nextUserPin == null) {
                    nextUserPin = findUserPinFrom(pins, i + 1);
                    if (nextUserPin == null) {
                        // With no later user pin, the method stops here and leaves this pin and
                        // all later ones unpositioned. This is why finishIndoor appends a closing
                        // user pin.
                        return pins;
                    }
                    timeDiff = timeDifference(nextUserPin, prevUserPin, "timestamp");
                    xDiff = timeDifference(nextUserPin, prevUserPin, "x");
                    yDiff = timeDifference(nextUserPin, prevUserPin, "y");
                }
                // If both bounding user pins share a timestamp, timeDiff is 0 and the ratio is not
                // a finite number.
                double timeRatio = timeDifference(pin, prevUserPin, "timestamp") / timeDiff;
                try {
                    pin.put("x", Math.round(prevUserPin.optLong("x") + (timeRatio * xDiff)));
                    pin.put("y", Math.round(prevUserPin.optLong("y") + (timeRatio * yDiff)));
                } catch (JSONException e) {
                    Logger2.error(TAG, "Error adding calculated pinpoint", e);
                }
            }
        }
        return pins;
    }

    // Merges the test results into the pins ordered by timestamp and renumbers their ids
    private void addTestResults(final BaseParseTest<?> test) {
        if (test == null) {
            return;
        }
        final JSONObject testEndInfo = test.getEndInfo();
        if (testEndInfo == null) {
            return;
        }
        final JSONArray testResults = testEndInfo.optJSONArray("testResults");
        if (testResults == null) {
            return;
        }
        final JSONArray pins = currentIndoor.getPins();
        final JSONArray events = new JSONArray();
        int testResultIndex = 0;
        int pinIndex = 0;
        int i = 0;
        JSONObject testResult = testResults.optJSONObject(testResultIndex);
        JSONObject pin = pins.optJSONObject(pinIndex);
        JSONObject event;
        while (testResult != null || pin != null) {
            if ((testResult != null) && ((pin == null)
                    || (pin.optLong("timestamp") > testResult.optLong("timestamp")))) {
                try {
                    event = testResultJson(test, testResult);
                    event.put("id", i++);
                    events.put(event);
                } catch (JSONException e) {
                    Logger2.error(TAG, "Error adding test result", e);
                }
                testResultIndex++;
                if (testResultIndex >= testResults.length()) {
                    testResult = null;
                    continue;
                }
                testResult = testResults.optJSONObject(testResultIndex);
                continue;
            }
            // Reached only with a non-null pin. A null pin together with a null result has already
            // ended the loop, and a null pin with a result takes the branch above.
            try {
                pin.put("id", i++);
                events.put(pin);
            } catch (JSONException e) {
                Logger2.error(TAG, "Error adding user point", e);
            }
            pinIndex++;
            if (pinIndex >= pins.length()) {
                pin = null;
                continue;
            }
            pin = pins.optJSONObject(pinIndex);
        }
        // Result events are built without coordinates, so interpolation runs over the merged array
        // to place them.
        currentIndoor.setPins(interpolatePins(events));
    }

    /**
     * The id is the array length before insertion, so ids match indices as long as pins are only
     * appended. The same array object is changed and written back. The return value is not used by
     * the callers shown.
     */
    private JSONArray appendPin(final Indoor indoor, final JSONObject pin) throws JSONException {
        final JSONArray pins = indoor.getPins();
        pin.put("id", pins.length());
        pins.put(pin);
        indoor.setPins(pins);
        return pins;
    }

    /**
     * Also used for the x and y deltas, not just time. It returns A minus B as a double, and a
     * missing key counts as 0.
     */
    private double timeDifference(final JSONObject pinA, final JSONObject pinB, final String key) {
        return pinA.optLong(key) - pinB.optLong(key);
    }

    /**
     * A segment is added only when the last pin is a USER pin and an earlier USER pin exists. For
     * example, user taps at (10,20) and then (30,40) add a path from (10,20) to (30,40). A null
     * paths array is replaced by a new one. Missing coordinates make getInt throw, which is
     * logged, and no path is added.
     */
    private JSONArray addPath(final JSONArray pins, final JSONArray paths_) {
        JSONArray paths = paths_;
        if (paths == null) {
            paths = new JSONArray();
        }
        final JSONObject lastPin = pins.optJSONObject(pins.length() - 1);
        if (!IndoorEventType.USER.name().equals(lastPin.optString("type"))) {
            return paths;
        }
        final JSONObject prevUserPin = findLastUserPin(pins, pins.length() - 2);
        if (prevUserPin == null) {
            return paths;
        }
        final JSONObject path = new JSONObject();
        try {
            path.put("id", paths.length());
            path.put("startX", prevUserPin.getInt("x"));
            path.put("startY", prevUserPin.getInt("y"));
            path.put("startColor", "#3d423e");
            path.put("endX", lastPin.getInt("x"));
            path.put("endY", lastPin.getInt("y"));
            path.put("endColor", "#3d423e");
            paths.put(path);
        } catch (JSONException e) {
            Logger2.warning(TAG, "Error adding path", e);
        }
        return paths;
    }

    /**
     * The bounds are inclusive at both ends: on an 800-wide image, x=800 is accepted and x=801
     * gives WRONG_PINPOINT. After the pin is appended, interpolation places the pins recorded
     * since the previous tap, a path segment is added, and the record is queued with
     * saveEventually.
     */
    public ISpeedtestManager.IIndoorMeasurement addUserPin(final int x, final int y) throws ReasonedException {
        synchronized (this) {
            if (state != IndoorState.STARTED) {
                throw new ReasonedException(Reason.INDOOR_NOT_STARTED);
            }
            MapImage mapImage = currentIndoor.getMapImage();
            if (!isInRange(x, 0, mapImage.getWidth()) || !isInRange(y, 0, mapImage.getHeight())) {
                throw new ReasonedException(Reason.WRONG_PINPOINT);
            }
            try {
                appendPin(currentIndoor, userPinJson(x, y));
            } catch (JSONException e) {
                throw new ReasonedException(Reason.WRONG_PINPOINT);
            }
            currentIndoor.setPins(interpolatePins(currentIndoor.getPins()));
            currentIndoor.setPaths(addPath(currentIndoor.getPins(), currentIndoor.getPaths()));
            saveIndoorEventually();
            return new IndoorMeasurementWrapper(currentIndoor);
        }
    }

    /**
     * Repeats the last user position with a fresh timestamp. optInt turns missing coordinates into
     * 0. With no user pin at all, it only logs a warning and appends nothing.
     */
    private void addLastUserPin(final Indoor indoor) {
        final JSONArray pins = indoor.getPins();
        final JSONObject lastUserPin = findLastUserPin(pins, pins.length() - 1);
        if (lastUserPin == null) {
            Logger2.warning(TAG, "No user pinpoint found");
            return;
        }
        try {
            appendPin(indoor, userPinJson(lastUserPin.optInt("x"), lastUserPin.optInt("y")));
        } catch (JSONException e) {
            Logger2.warning(TAG, "Eroor creating last user pinpoint", e);
        }
    }

    /**
     * Both bounds are inclusive, so min and max themselves pass.
     */
    private boolean isInRange(final int number, final int min, final int max) {
        return number >= min && number <= max;
    }

    /**
     * There is no transition back to NEW, so a finished manager can start again only through
     * startMeasurement's check, which rejects just STARTED.
     */
    private enum IndoorState {
        NEW, STARTED, FINISHED
    }

    /**
     * The constant's name() is the string stored under each pin's "type" key. USER is the only
     * type created with coordinates.
     */
    private enum IndoorEventType {
        USER, TEST_START, TEST_END, TEST_RESULT, RADIO, LITE_SCANNER, WIFI_SCANNER
    }
}
