/*
 * Passes each result list to its DataLoader through DataLoader.dispatchResults, after the
 * inherited onResults handling has run.
 */
package app.listener.data;

import shared.core.api.base.app.callback.ResultCallback;

import java.util.List;

class ResultListener extends ResultCallback {

    final DataLoader outer;

    ResultListener(DataLoader loader) {
        outer = loader;
    }

    @Override
    public void onResults(List<String> list) {
        super.onResults(list);
        DataLoader.dispatchResults(outer, list);
    }

}
