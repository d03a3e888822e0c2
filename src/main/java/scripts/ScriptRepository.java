/*
 * Keeps a LiveData list of scripts fetched from the cloud and saves created or edited scripts.
 * loadScripts fetches all "scripts" records, wraps each in ScriptWrapper and posts the list.
 * getScripts triggers that load and returns the same LiveData each time. Every successful save
 * triggers the load again, so observers see the change.
 */
package scripts;

import cloud.CellFileUploader;
import tests.CellFileFactory;

import androidx.lifecycle.MutableLiveData;

import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

import pl.rendator.rfcore.parse.Script;
import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v1.ReasonedException;
import pl.rendator.sdk.v2.ISpeedtestManager;

public class ScriptRepository {

    private final CellFileFactory scriptFactory;
    private final CellFileUploader parseClient;

    private final MutableLiveData<List<ISpeedtestManager.IScript>> scriptsLiveData;

    @Inject
    public ScriptRepository(CellFileFactory scriptFactory, CellFileUploader parseClient) {
        this.scriptFactory = scriptFactory;
        this.parseClient = parseClient;
        this.scriptsLiveData = new MutableLiveData<>();
    }

    public void loadScripts() {
        parseClient.fetchAll("scripts").continueWith(task -> {
            // On a failed fetch the LiveData keeps its previous value and nothing is reported.
            if (task.isFaulted()) {
                return null;
            }
            List<Script> result = task.getResult();
            List<ISpeedtestManager.IScript> scriptList = new ArrayList<>();
            for (Script script : result) {
                scriptList.add(new ScriptWrapper(script));
            }
            // postValue lets this run off the main thread; observers get the list later, not
            // during this call.
            scriptsLiveData.postValue(scriptList);
            return null;
        });
    }

    /**
     * Every call starts a fresh fetch. Until it completes, the returned LiveData may still hold
     * the older list, or no value at all.
     */
    public MutableLiveData<List<ISpeedtestManager.IScript>> getScripts() {
        loadScripts();
        return scriptsLiveData;
    }

    private Task<ISpeedtestManager.IScript> saveScript(Script script, JSONObject json) {
        TaskCompletionSource<ISpeedtestManager.IScript> source = new TaskCompletionSource<>();
        // The JSON is set before saving, so the object keeps it even if the save fails.
        script.setScript(json);
        script.saveInBackground().continueWith(task -> {
            if (task.isFaulted()) {
                // The save's own exception is replaced with a ReasonedException carrying
                // SAVE_FAILED.
                source.setError(new ReasonedException(Reason.SAVE_FAILED));
            } else {
                loadScripts();
                source.setResult(new ScriptWrapper(script));
            }
            return null;
        });
        return source.getTask();
    }

    public Task<ISpeedtestManager.IScript> createScript(JSONObject json) {
        Script scriptObj = scriptFactory.newScript();
        return saveScript(scriptObj, json);
    }

    public Task<ISpeedtestManager.IScript> updateScript(ISpeedtestManager.IScript scriptWrapper, JSONObject json) {
        // The argument must be a ScriptWrapper, as produced by this repository; any other IScript
        // throws ClassCastException.
        Script scriptObj = ((ScriptWrapper) scriptWrapper).script;
        return saveScript(scriptObj, json);
    }
}
