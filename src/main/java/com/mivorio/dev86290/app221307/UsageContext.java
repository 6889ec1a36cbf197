package com.mivorio.dev86290.app221307;

/**
 * The owner of a ranking and of the entries it ranks.
 */
interface UsageContext {
}
