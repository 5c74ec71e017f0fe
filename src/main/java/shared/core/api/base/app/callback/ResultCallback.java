package shared.core.api.base.app.callback;

import java.util.List;

/**
 * Receives lists of results; a subclass decides where they go.
 */
public abstract class ResultCallback {

    public void onResults(List<String> list) {
    }
}
