/*
 * Names five job states: PENDING, RUNNING, DONE, FAILED and CANCELLED.
 */
package com.mivorio.dev304875.app305576;

public enum JobState {
    PENDING, RUNNING, DONE, FAILED, CANCELLED
}
