package app.radio;

import bolts.Task;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.sdk.v2.radio.RadioAccessTechnology;
import pl.rendator.sdk.v2.radio.RadioBand;

/**
 * Facade over RadioBandRepository. User-initiated band changes first call cancelByUser on
 * RadioCommandHandler.
 */
@Singleton
public class BandService {

    /**
     * Repository used for band operations.
     */
    private final RadioBandRepository radioBandRepository;

    private final RadioCommandHandler bandController;

    /**
     * Creates the service with its dependencies.
     *
     * @param radioBandRepository repository for band operations
     */
    @Inject
    public BandService(RadioBandRepository radioBandRepository, RadioCommandHandler bandController) {
        this.radioBandRepository = radioBandRepository;
        this.bandController = bandController;
    }

    /**
     * Gets the current active bands from the modem.
     *
     * @return Task that completes with list of active RadioBands
     */
    public Task<List<RadioBand>> getCurrentBands() {
        // Delegates to the repository's refresh call each time; nothing is cached here.
        return radioBandRepository.refreshCurrentBands();
    }

    /**
     * Gets the selected bands in the modem configuration.
     *
     * @return Task that completes with list of selected RadioBands
     */
    public Task<List<RadioBand>> getSelectedBands() {
        return radioBandRepository.refreshSelectedBands();
    }

    /**
     * Gets the supported bands.
     *
     * @return Task that completes with list of supported RadioBands
     */
    public Task<List<RadioBand>> getSupportedBands() {
        return radioBandRepository.refreshSupportedBands();
    }

    /**
     * Resets the bands to the default configuration.
     *
     * @return Task that completes when operation is finished
     */
    public Task<Void> resetBands() {
        // cancelByUser runs synchronously before the reset starts, so it takes effect even if the
        // returned task later fails.
        bandController.cancelByUser();
        return radioBandRepository.resetToDefaults();
    }

    /**
     * Selects specified bands on the modem.
     *
     * @param bands list of RadioBands to select
     * @return Task that completes when operation is finished
     */
    public Task<Void> selectBands(List<RadioBand> bands) {
        // As with reset, cancelByUser runs before the selection starts, whatever the task's
        // outcome.
        bandController.cancelByUser();
        return radioBandRepository.selectBands(bands);
    }

    /**
     * Sets RAT selection preference.
     *
     * @param rats list of RadioAccessTechnology
     * @return Task that completes when operation is finished
     */
    public Task<Void> setRatPreference(List<RadioAccessTechnology> rats) {
        // Unlike the band changes, a RAT change does not call cancelByUser.
        return radioBandRepository.setRatSelectionPreference(rats);
    }

}
