/*
 * Logs each service action through Logger2 with a "serviceAction: " prefix; its @Inject
 * constructor lets the injector create it.
 */
package servicelog;

import javax.inject.Inject;

import logging.Logger2;
import service.ServiceActionListener;

public class ServiceActionLogger implements ServiceActionListener {

    private static final String TAG = "b";

    @Inject
    public ServiceActionLogger() {
    }

    @Override
    public void logServiceAction(String action) {
        Logger2.log(TAG, "serviceAction: " + action);
    }

}
