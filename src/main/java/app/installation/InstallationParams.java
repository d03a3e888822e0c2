/*
 * Builds the parameters for the id request: a version, the current date and the installation's
 * object id.
 */
package app.installation;

import java.util.Date;

import app.cloud.ParseParams;
import pl.rendator.rfcore.parse.Installation;

public class InstallationParams extends ParseParams {
  public InstallationParams(Installation installation, boolean create) {
    put("version", 1);
    put("date", new Date());
    if (installation != null) {
      put("installationId", installation.getObjectId());
    }
    // Sent inverted, so create=true yields dontCreate=false.
    put("dontCreate", Boolean.valueOf(!create));
  }
}
