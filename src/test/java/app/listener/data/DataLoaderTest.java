/*
 * Checks that each list handed to a DataLoader's listener is kept by the loader, one entry per
 * call, in the order the calls came.
 */
package app.listener.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class DataLoaderTest {

    @Test
    public void resultsGivenToTheLoadersListenerReachTheLoader() {
        DataLoader loader = new DataLoader();
        List<String> first = Arrays.asList("a", "b");
        List<String> second = Arrays.asList("c");
        loader.listener.onResults(first);
        loader.listener.onResults(second);
        // results holds the two lists as two elements, not their items joined into one list.
        assertEquals(Arrays.asList(first, second), loader.results);
    }
}
