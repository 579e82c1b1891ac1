package data.storage;

/**
 * Value type of a DataRegistry entry; every StorageKey takes it from its name prefix.
 */
public enum DataType {
    STRING, LONG, INT, BOOLEAN, DOUBLE
}
