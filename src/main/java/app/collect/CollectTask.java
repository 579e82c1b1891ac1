package app.collect;

/**
 * Handed to BaseCollector.collect(CollectTask) to hear when the collection is done.
 */
public interface CollectTask {
}
