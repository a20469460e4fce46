package com.mivorio.dev304875.app305576;

/**
 * Owner of AppEntry rows.
 */
final class AppRecord {
}
