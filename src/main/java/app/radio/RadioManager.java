/*
 * Implements the SDK radio interface by delegation. The LiveData getters return the observable
 * values held in the signal store. The refresh, select, reset and RAT-preference calls forward to
 * the band service and return its tasks. The class keeps no state beyond its two dependencies, and
 * it does not itself push refreshed bands into the observed values.
 */
package app.radio;

import androidx.lifecycle.LiveData;

import bolts.Task;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.sdk.v2.IRadioManager;
import pl.rendator.sdk.v2.radio.RadioAccessTechnology;
import pl.rendator.sdk.v2.radio.RadioBand;

@Singleton
public class RadioManager implements IRadioManager {
  private final BandService bandService;
  private final SignalStore signalStore;

  @Inject
  public RadioManager(BandService bandService, SignalStore signalStore) {
    this.bandService = bandService;
    this.signalStore = signalStore;
  }

  @Override
  public LiveData<List<RadioBand>> getCurrentBands() {
    return this.signalStore.RADIO_BANDS_CURRENT.getValue();
  }

  @Override
  public LiveData<Boolean> getQmiAvailable() {
    return this.signalStore.API_QMI.getValue();
  }

  @Override
  public LiveData<List<RadioBand>> getSelectedBands() {
    return this.signalStore.RADIO_BANDS_SELECTED.getValue();
  }

  @Override
  public LiveData<List<RadioBand>> getSupportedBands() {
    return this.signalStore.RADIO_BANDS_SUPPORTED.getValue();
  }

  @Override
  public Task<List<RadioBand>> refreshCurrentBands() {
    return this.bandService.getCurrentBands();
  }

  @Override
  public Task<List<RadioBand>> refreshSelectedBands() {
    return this.bandService.getSelectedBands();
  }

  @Override
  public Task<List<RadioBand>> refreshSupportedBands() {
    return this.bandService.getSupportedBands();
  }

  @Override
  public Task<Void> resetToDefaults() {
    return this.bandService.resetBands();
  }

  @Override
  public Task<Void> selectBands(List<RadioBand> list) {
    return this.bandService.selectBands(list);
  }

  @Override
  public Task<Void> setRatSelectionPreference(List<RadioAccessTechnology> list) {
    return this.bandService.setRatPreference(list);
  }
}
