/*
 * Wraps a cloud response map and reads its "id" entry through the inherited getString.
 */
package app.installation;

import java.util.Map;

import app.cloud.ParseMap;

public class IdResponse extends ParseMap {
  public IdResponse(Map<String, Object> map) {
    super(map);
  }

  public String getId() {
    return getString("id");
  }
}
