/*
 * Gets an id from the "getId" cloud function and keeps it in memory after the first success. A
 * call returns the kept id at once if one is set. Otherwise it fails at once when the device state
 * is not ready, or sends the installation parameters and stores the id from the reply before
 * completing. The public entry point always asks for creation.
 */
package app.installation;

import app.cloud.CellFileUploader;

import app.injection.ContextManager;

import bolts.Task;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.logging.Logger2;

@Singleton
public class ParseIdFetcher {
  public static final String TAG = "a";
  private final ContextManager contextManager;
  private final CellFileUploader cellFileUploader;
  // Id cached after the first successful response
  private String id;

  @Inject
  public ParseIdFetcher(ContextManager contextManager, CellFileUploader cellFileUploader) {
    this.cellFileUploader = cellFileUploader;
    this.contextManager = contextManager;
  }

  public Task<String> fetchId() {
    return fetchId(true);
  }

  private Task<String> fetchId(boolean create) {
    String cachedId = this.id;
    if (cachedId != null) {
      return Task.forResult(cachedId);
    }
    Logger2.log(TAG, "Getting id from parse");
    ContextManager.DeviceStateSnapshot deviceState = this.contextManager.getDeviceState();
    if (!deviceState.isReady()) {
      return Task.forError(new Exception("Context not ready"));
    }
    InstallationParams installationParams =
        new InstallationParams(deviceState.getInstallation(), create);
    return this.cellFileUploader.callCloudFunction("getId", installationParams.toMap())
        .continueWithTask(task -> {
          Logger2.log(TAG, "GetId response " + task.toString());
          // A faulted call passes its error on and leaves the field unset, so the next call asks
          // the cloud again.
          if (task.isFaulted()) {
            return Task.forError(task.getError());
          }
          IdResponse idResponse = new IdResponse(task.getResult());
          this.id = idResponse.getId();
          return Task.forResult(this.id);
        });
  }
}
