package com.mivorio.dev86290.app221307;

/**
 * Progress of a load, save or expansion, and how much of an item is on the device.
 */
public enum TaskState {

    PENDING,
    RUNNING,
    DONE,
    ERROR,
    CANCELLED;

    final boolean isComplete() {
        // Only DONE is complete. ERROR and CANCELLED ended without it.
        return this == DONE;
    }
}
