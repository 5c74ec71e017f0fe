package app.listener.data;

import shared.core.api.base.app.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns a ResultListener and keeps every result list handed to it.
 */
public class DataLoader {

    final ResultCallback listener = new ResultListener(this);
    final List<List<String>> results = new ArrayList<>();

    static void dispatchResults(DataLoader loader, List<String> list) {
        loader.results.add(list);
    }
}
